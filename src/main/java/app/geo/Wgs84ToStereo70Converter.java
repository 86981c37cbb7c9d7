/*
 * Converts the shared latitude and longitude into northing and easting. The point is moved to
 * geocentric coordinates, given the datum shift and brought back to latitude and longitude on the
 * second ellipsoid. It is then projected with the oblique stereographic formulas and stored in
 * SelectedLocation. projectCurrent starts the chain, and transformToLatLng always hands its result
 * to projectStereographic, the counterpart of the steps in Stereo70ToWgs84Converter.
 */
package app.geo;

import static java.lang.Math.*;

public final class Wgs84ToStereo70Converter {

    public static final Wgs84ToStereo70Converter instance = new Wgs84ToStereo70Converter();

    private Wgs84ToStereo70Converter() {
    }

    private final void projectStereographic(double latitude, double longitude) {
        double deg = 180;
        // The projection centre must match fi and l in Stereo70ToWgs84Converter for the round trip.
        double fi0 = 46 * PI / deg;
        double l0 = 25 * PI / deg;
        // Only l and fi depend on the input; every other term up to psi0_ comes from the fixed
        // centre.
        double l = PI * longitude / deg;
        double a = 6378245;
        double one = 1;
        double N = a / sqrt(one - sin(fi0) * 0.006693421622965951 * sin(fi0));
        double oneMinusE1 = one - 0.006693421622965951;
        double w2 = one - sin(fi0) * 0.006693421622965951 * sin(fi0);
        double fi = latitude * PI / deg;
        double W = sqrt(N * (a * oneMinusE1 / pow(w2, 1.5)));
        double t2 = sqrt(0.006693421622965951 * pow(cos(fi0), 4.0) / oneMinusE1 + one);
        double t = pow((sin(fi0) + one) / (one - sin(fi0)) * pow((one
                - sin(fi0) * 0.0818133340169312) / (one + sin(fi0) * 0.0818133340169312), 0.0818133340169312),
                t2);
        double ratio = (t - one) / (t + one);
        double psi = (t2 + sin(fi0)) * (one - ratio) / ((t2 - sin(fi0)) * (ratio + one));
        double t_ = t * psi;
        // psi0_ is the centre's latitude on the sphere the point is mapped onto next.
        double psi0_ = asin((t_ - one) / (t_ + one));

        // conformal latitude of the point
        double tG = psi * pow((sin(fi) + one) / (one - sin(fi)) * pow((one
                - sin(fi) * 0.0818133340169312) / (one + sin(fi) * 0.0818133340169312), 0.0818133340169312),
                t2);
        // tG applies to the point the same expression t applies to the centre, scaled by psi;
        // asin((tG − 1)/(tG + 1)) maps it into −π/2 to π/2.
        double fi_ = asin((tG - one) / (tG + one));

        // stereographic projection
        double denomA = sin(fi_) * sin(psi0_) + 1.0;
        double denomB = cos(fi_) * cos(psi0_);
        // The + l0 − l0 cancels, so lambda is the longitude difference scaled by t2; at longitude
        // 25° it is 0 and Y equals the 500000 offset.
        double lambda = (l - l0) * t2 + l0 - l0;
        // denom is 1 + sin fi_·sin psi0_ + cos fi_·cos psi0_·cos lambda, and it nears zero only
        // for a point opposite the centre on the sphere.
        double denom = denomA + denomB * cos(lambda);
        double offset = 500000;
        // Scale 0.99975 and offset 500000 must match inverseStereographic.
        double N0 = 2.0 * W * 0.99975;
        double Y = cos(fi_) * N0 * sin(lambda) / denom + offset;
        double X = offset
                + N0 * (sin(fi_) * cos(psi0_) - cos(fi_) * sin(psi0_) * cos(lambda)) / denom;

        // X, the north value, is stored as northing and Y as easting; inverseStereographic reads them
        // back as x and y in that order.
        SelectedLocation.instance.setNorthing(X);
        SelectedLocation.instance.setEasting(Y);
    }

    private final void transformToLatLng(double latitude, double longitude) {
        double two = 2;
        // e1 has the form 2f − f², with 1.1241339401143772e-05 equal to 0.0033528106718309896
        // squared.
        double e1 = 0.0033528106718309896 * two - 1.1241339401143772e-05;
        double deg = 180;
        double l = longitude * PI / deg;
        double fi = PI * latitude / deg;
        double one = 1;

        // geodetic to geocentric coordinates
        double N = 6.378137E06 / sqrt(one - sin(fi) * e1 * sin(fi));
        // Height is 0.0, so every point is treated as lying on the ellipsoid surface.
        double Nh = N + 0.0;
        double X = cos(fi) * Nh * cos(l);
        double Y = Nh * cos(fi) * sin(l);
        double Z = (N * (one - e1) + 0.0) * sin(fi);

        // seven-parameter datum shift
        double alpha = one + -5.68906266e-06;
        // Rotations are given in arc seconds and divided by 3600 into degrees before toRadians;
        // for example, 0.49729934/3600 ≈ 0.000138138706°, the magnitude used in the inverse class.
        double sec = 3600;
        double ax = 0.49729934 / sec;
        double X1 = toRadians(ax) * Y + X;
        double ay = 0.32482185 / sec;
        double X2 = (X1 - toRadians(ay) * Z) * alpha + -2.3287;
        double Y1 = -X * toRadians(ax) + Y;
        double az = -0.3092483 / sec;
        double Y2 = (Y1 + toRadians(az) * Z) * alpha + 147.0425;
        // Z2 uses the original X, Y and Z, while X2 and Y2 build on the partial sums X1 and Y1.
        double Z2 = alpha * (X * toRadians(ay) - Y * toRadians(az) + Z) + 92.0802;

        // geocentric back to geodetic coordinates
        double p = sqrt(X2 * X2 + Y2 * Y2);
        // BetaA and latitudeRadA follow the same single-step closed form as the inverse class,
        // here with axes 6.378245E06 and 6.356863019E06.
        double BetaA = atan2(Z2 * 6.378245E06, 6.356863019E06 * p);
        double latitudeRadA = atan2(Z2 + 42835.88255422861 * sin(BetaA) * sin(BetaA) * sin(BetaA),
                p - (two * 0.0033523298336767685 - 1.123811531375931e-05) * 6.378245E06 * cos(BetaA)
                * cos(BetaA) * cos(BetaA));
        double longitudeRadA = atan2(Y2, X2);

        double lta = toDegrees(latitudeRadA);
        double lla = toDegrees(longitudeRadA);

        // The values are passed in degrees because projectStereographic converts from degrees
        // itself.
        projectStereographic(lta, lla);
    }

    public final void projectCurrent() {
        SelectedLocation current = SelectedLocation.instance;
        transformToLatLng(current.getLatitude(), current.getLongitude());
    }
}
