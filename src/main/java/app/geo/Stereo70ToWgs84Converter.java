/*
 * Reads the shared northing and easting and inverts the oblique stereographic projection to a
 * latitude on the ellipsoid, refining it with a fixed series of correction steps. It then applies
 * the datum shift through geocentric coordinates and writes the resulting latitude and longitude
 * back into SelectedLocation. projectCurrent is the only public entry point; the two private steps
 * run in sequence and keep no state of their own. Each call overwrites any latitude and longitude
 * stored earlier.
 */
package app.geo;

import static java.lang.Math.*;

/**
 * Turns the shared easting and northing into latitude and longitude, using the projection centre,
 * scale and offset of Wgs84ToStereo70Converter.
 */
public final class Stereo70ToWgs84Converter {

    public static final Stereo70ToWgs84Converter instance = new Stereo70ToWgs84Converter();

    private Stereo70ToWgs84Converter() {
    }

    private final void transformLatLng(double latitude, double longitude) {
        double deg = 180;
        // Inputs arrive in degrees from inverseStereographic and are turned back into radians
        // here.
        double lon = longitude * PI / deg;
        double lat = PI * latitude / deg;
        // geodetic to geocentric coordinates
        double N = 6378245 / sqrt(1 - sin(lat) * 0.006693421552039777 * sin(lat));
        // Height is taken as zero, so only the horizontal position is converted.
        double h = 0;
        double Z = (0.9933065784479602 * N + h) * sin(lat);
        double Nh = N + h;
        double Y = cos(lat) * Nh * sin(lon);
        double X = Nh * cos(lat) * cos(lon);
        // seven-parameter datum shift
        double Z2 = (toRadians(-9.022829166666667e-05) * X - toRadians(8.590230555555555e-05) * Y + Z)
                * 1.00000568906266 + -92.0802;
        // Rotations are degrees passed through toRadians; rotations, scale and translations mirror
        // those in Wgs84ToStereo70Converter with opposite signs.
        double Y2 = (-X * toRadians(-0.00013813870555555555) + Y + toRadians(8.590230555555555e-05) * Z)
                * 1.00000568906266 + -147.0425;
        double X2 = (X + toRadians(-0.00013813870555555555) * Y - toRadians(-9.022829166666667e-05) * Z)
                * 1.00000568906266 + 2.3287;

        // geocentric back to geodetic coordinates
        double a = 6378137;
        // e2A has the form (a² − b²)/b², built from a and the axis 6.3567523142E06 used in the
        // next lines.
        double e2A = (pow(a, 2.0) - pow(6.3567523142E06, 2.0)) / 6.3567523142E06 / 6.3567523142E06;
        double p = sqrt(X2 * X2 + Y2 * Y2);
        double BetaA = atan2(Z2 * a, p * 6.3567523142E06);
        // Latitude comes from a single closed-form step using BetaA, with no iteration; longitude
        // needs only atan2.
        double latitudeRadA = atan2(Z2 + e2A * 6.3567523142E06 * sin(BetaA) * sin(BetaA) * sin(BetaA),
                p - a * 0.006694380004260835 * cos(BetaA) * cos(BetaA) * cos(BetaA));
        // atan2 keeps longitude within −π to π, so the degrees written below lie within −180 to
        // 180.
        double longitudeRadA = atan2(Y2, X2);

        double latA = toDegrees(latitudeRadA);
        double lonA = toDegrees(longitudeRadA);

        // Only latitude and longitude are overwritten; the stored northing and easting stay as
        // they were.
        SelectedLocation.instance.setLatitude(latA);
        SelectedLocation.instance.setLongitude(lonA);
    }

    /**
     * x and y receive northing and easting; both carry the 500000 offset removed below.
     */
    private final void inverseStereographic(double x, double y) {
        double deg = 180;
        // 144.51326206513048 is 46·π, so fi is 46° in radians; l is 25°, matching fi0 and l0 in
        // Wgs84ToStereo70Converter.
        double fi = 144.51326206513048 / deg;
        double l = 78.53981633974483 / deg;
        double one = 1;
        // N, W, t2, t, psi and psi_ depend only on the fixed centre, so each call recomputes the
        // same values that projectStereographic derives with the same formulas.
        double N = 6.378245E06 / sqrt(one - sin(fi) * 0.006693421622965951 * sin(fi));
        double oneMinusE2 = one - 0.006693421622965951;
        double W = sqrt(N
                * (6.378245E06 * oneMinusE2 / pow(one - sin(fi) * 0.006693421622965951 * sin(fi), 1.5)));
        double t2 = sqrt(pow(cos(fi), 4.0) * 0.006693421622965951 / oneMinusE2 + one);
        double t = pow((sin(fi) + one) / (one - sin(fi)) * pow((one
                - sin(fi) * 0.0818133340169312) / (one + sin(fi) * 0.0818133340169312), 0.0818133340169312),
                t2);
        double ratio = (t - one) / (t + one);
        double psi = (t2 + sin(fi)) * (one - ratio) / ((t2 - sin(fi)) * (ratio + one));
        double t_ = t * psi;
        double psi_ = asin((t_ - one) / (t_ + one));
        // N0 is twice W times the scale factor 0.99975, the same product the forward projection
        // uses.
        double N0 = 2.0 * W * 0.99975;
        double two = 2;
        double Ni = tan(0.7853981633974483 - psi_ / two) * N0;
        double N2 = W * 4.0 * 0.99975 * tan(psi_) + Ni;
        // A point at (500000, 500000) sits at the projection centre: eastOffset and gamma are 0,
        // gamma_ is 0, fi_ equals psi_, and lon comes out as l, i.e. 25°.
        double eastOffset = y - 500000.0;
        double gamma = atan(eastOffset / (N2 + x - 500000.0));
        double gamma_ = atan(eastOffset / (Ni - x + 500000.0)) - gamma;
        double fi_ = psi_ + atan((x - 500000.0 - eastOffset * tan(gamma_ / two)) / N0) * two;
        double S_ = log((sin(fi_) + one) / (psi * (one - sin(fi_)))) * 0.5 / t2;
        // successive corrections of the latitude
        double fiFix = atan(pow(exp(1.0), S_)) * two - 1.5707963267948966;
        double tanFix = tan(fiFix / two + 0.7853981633974483);
        double ratioFix = (one - sin(fiFix) * 0.0818133340169312) / (one + sin(fiFix) * 0.0818133340169312);
        double halfE = 0.0818133340169312 / two;
        // Each of fi1 to fi4 applies the same correction to the previous estimate: the gap between
        // the log expression and S_, scaled by cos·(1 − k·sin²)/(1 − k). Exactly four steps run,
        // with no convergence test.
        double fi1 = fiFix - (log(tanFix * pow(ratioFix, halfE)) - S_) * cos(fiFix)
                * (one - sin(fiFix) * 0.006693421622965951 * sin(fiFix)) / oneMinusE2;
        double fi2 = fi1 - (log(tan(fi1 / two + 0.7853981633974483)
                * pow((one - sin(fi1) * 0.0818133340169312) / (one + sin(fi1) * 0.0818133340169312), halfE))
                - S_) * cos(fi1) * (one - sin(fi1) * 0.006693421622965951 * sin(fi1)) / oneMinusE2;
        double fi3 = fi2 - (log(tan(fi2 / two + 0.7853981633974483)
                * pow((one - sin(fi2) * 0.0818133340169312) / (one + sin(fi2) * 0.0818133340169312), halfE))
                - S_) * cos(fi2) * (one - sin(fi2) * 0.006693421622965951 * sin(fi2)) / oneMinusE2;
        double fi4 = fi3 - (log(tan(fi3 / two + 0.7853981633974483)
                * pow((one - sin(fi3) * 0.0818133340169312) / (sin(fi3) * 0.0818133340169312 + one), halfE))
                - S_) * cos(fi3) * (one - 0.006693421622965951 * sin(fi3) * sin(fi3)) / oneMinusE2;

        // The trailing l − l cancels, so lon is l plus (gamma_ + 2·gamma)/t2.
        double lon = l + (gamma_ + gamma * two + l - l) / t2;

        // fi4 and lon are in radians here and are handed over in degrees.
        transformLatLng(fi4 * deg / PI, lon * deg / PI);
    }

    public final void projectCurrent() {
        SelectedLocation current = SelectedLocation.instance;
        inverseStereographic(current.getNorthing(), current.getEasting());
    }

}
