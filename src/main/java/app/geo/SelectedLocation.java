/*
 * Holds one selected point in two forms, projected northing and easting and geographic latitude
 * and longitude, which the two converters read and overwrite.
 */
package app.geo;

public final class SelectedLocation {

    public final static SelectedLocation instance = new SelectedLocation();

    /**
     * All four values are static, so every reference sees the same point; they start at 0.0, and
     * the setters neither check values nor keep the two forms in step.
     */
    private static double northing;
    private static double easting;

    private static double latitude;
    private static double longitude;

    private SelectedLocation() {
    }

    public final double getEasting() {
        return easting;
    }

    public final double getNorthing() {
        return northing;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setNorthing(double northing) {
        SelectedLocation.northing = northing;
    }

    public final void setEasting(double easting) {
        SelectedLocation.easting = easting;
    }

    public final void setLatitude(double latitude) {
        SelectedLocation.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        SelectedLocation.longitude = longitude;
    }

}
