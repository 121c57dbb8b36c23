/*
 * Converts positions between WGS84 latitude/longitude, spherical Web Mercator metres, map pixels,
 * Lambert conic and DFCI grid references, UTM and MGRS, and formats or parses them as text. A
 * Geo_coords instance holds a WGS84 point and its Mercator projection, and the two value
 * constructors fill both together. Static helpers turn Mercator metres into pixels by offsetting
 * from the projected world's top-left corner and dividing by a resolution. Lambert work reads the
 * projection index from SettingsRepository. When that index is above 0, it shifts between WGS84
 * and the Clarke datum through Earth-centred cartesian coordinates, then applies the conic
 * projection or its iterative inverse. Text parsing tries the DFCI, latitude/longitude, Lambert
 * and UTM/MGRS patterns in that order.
 */
package com.telvarel;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

import static java.lang.Math.*;

public class Geo_coords {
  private static final Logger logger = Logger.getLogger(Geo_coords.class);

  static final double M_PI = Math.PI;
  static final double M_PI_2 = Math.PI / 2.;
  static final double M_2PI = 2. * Math.PI;

  /**
   * Semi-major axis in metres of the WGS84 ellipsoid, also used as the sphere radius for Web
   * Mercator and for every great-circle distance here.
   */
  static final double A_ellipsoide = 6378137.0;
  /**
   * Half the projected world width: lon_to_x(180) = π × 6378137 ≈ 20037508.34 m, so Mercator x and
   * y both run from -demi_repere to +demi_repere.
   */
  static final double demi_repere = 20037508.343d;
  /**
   * Mercator point that maps to pixel (0,0): the west edge at the top, where y_to_lat(demi_repere)
   * ≈ 85.05°; pixel y grows southward from here.
   */
  private static final XY_proj originePixels = new XY_proj(-demi_repere, demi_repere);
  static final double D2R = M_PI / 180;
  static final double R2D = 180 / M_PI;
  public static final double EPSILON = 7.861635220125786e-08;

  /**
   * Read from settings once when the class loads; afterwards only setUtmActive and setMgrsActive
   * change these flags.
   */
  static boolean utm_actif = SettingsRepository.get(BooleanSetting.UTM_ENABLED);
  static boolean mgrs_actif = SettingsRepository.get(BooleanSetting.MGRS_ENABLED);
  /**
   * Ellipsoid given by its semi-major axis in metres, its first eccentricity, and the longitude in
   * radians that the Lambert gamma angle is measured from.
   */
  static class elipsoide {
    private final double semiMajorAxis;
    private final double eccentricity;
    private final double originLongitude;

    elipsoide(double a, double e, double l){
      semiMajorAxis = a;
      eccentricity = e;
      originLongitude = l;
    }
  }

  /**
   * Earth-centred cartesian coordinates in metres; the datum shifts edit X, Y and Z in place
   * between the two conversions.
   */
  static class cartesiennes {
    private double X;
    private double Y;
    private double Z;

    cartesiennes(double x, double y, double z){
      X = x;
      Y = y;
      Z = z;
    }
  }

    /**
     * Latitude and longitude pair held in radians during projection maths; convertToDegre scales
     * this same object to degrees, so it must run exactly once before toLocationCoordinate2D.
     */
    static class DLocationCoordinate2D{

      private double latitude;
      private double longitude;

      void convertToDegre(){
          latitude = latitude * R2D ;
          longitude = longitude * R2D ;
      }

      DLocationCoordinate2D(double l, double lg){latitude = l;longitude = lg;}
      double getLatitude(){return latitude;}
      double getLongitude(){return longitude;}

      LocationCoordinate2D toLocationCoordinate2D(){
          return new LocationCoordinate2D(latitude, longitude);
      }

    }

  /**
   * Lambert easting X and northing Y in metres for the projection chosen in settings; as an inner
   * class it needs a Geo_coords instance, which toLambert supplies.
   */
  class XY_lambert {
      private double X;
      private double Y;
      double getX(){return X;}
      double getY(){return Y;}

      XY_lambert(LocationCoordinate2D wgs84 ){

          // Index 6 selects the DFCI grid, which is built on projections_lambert[3], so both are
          // projected the same way.
          int n_lambert = SettingsRepository.get(IntSetting.LAMBERT);
          if (n_lambert == 6)
              n_lambert=3;
          proj_lamb proj = proj_lamb.projections_lambert[n_lambert];
          DLocationCoordinate2D coords = new DLocationCoordinate2D(wgs84.getLatitude() * D2R, wgs84.getLongitude() * D2R);
          // Any index above 0 first moves the radian coordinates to the Clarke datum through
          // wgs_geo_en_ntf_geo.
          if (n_lambert > 0)
              coords = wgs_geo_en_ntf_geo(coords);

          double esas = Geo_coords.elipsoides[proj.datum].eccentricity;
          double sin_lat = sin(coords.getLatitude());
          // Isometric latitude on the sphere, ln((1+sinφ)/(1−sinφ))/2; at φ = 0 it is 0.
          double l = (Math.log((1 + sin_lat) / (1 - sin_lat))) / 2.;
          // The eccentricity term turns it into the ellipsoidal isometric latitude that the cone
          // radius r depends on.
          double l5 = l - Math.log((1.0 + sin_lat * esas) / (1.0 - sin_lat * esas)) * esas / 2.;

          // The cone radius shrinks exponentially as latitude grows. gamma is the longitude
          // difference from the ellipsoid's origin longitude, scaled by proj.n.
          double r = proj.C * Math.exp(-proj.n * l5);
          double gamma = proj.n * ((coords.getLongitude()) - Geo_coords.elipsoides[proj.datum].originLongitude);

          // A point on the origin longitude gets gamma 0, so X = proj.Xs and Y = proj.Ys − r.
          X = proj.Xs + r * sin(gamma);
          Y = proj.Ys - r * cos(gamma);
      }

    /**
     * Inverts the constructor with the projection chosen in settings at call time, so changing the
     * setting between construction and this call gives a different point.
     */
    LocationCoordinate2D toWgs84(){
        int n_lambert = SettingsRepository.get(IntSetting.LAMBERT);
        if (n_lambert == 6)
            n_lambert=3;
        proj_lamb proj = proj_lamb.projections_lambert[n_lambert];

        double dx0, dy0, dxms, d2, dl2;

        dx0 = X - proj.Xs;
        dy0 = Y - proj.Ys;
        dxms = proj.Ys - Y;
        // d2 is the distance from (proj.Xs, proj.Ys), that is the cone radius r. Solving r =
        // proj.C·exp(−proj.n·L) gives the isometric latitude dl2.
        d2 = sqrt(dx0 * dx0 + dy0 * dy0);
        dl2 = -log(abs(d2 / proj.C)) / proj.n;

        // gamma is recovered as atan(dx0/dxms), because X − Xs = r·sin gamma and Ys − Y = r·cos
        // gamma.
        double lon = Geo_coords.elipsoides[proj.datum].originLongitude + atan((dx0) / (dxms)) / proj.n;
        double lat = latitude_depuis_lat_iso(dl2, Geo_coords.elipsoides[proj.datum].eccentricity);
        DLocationCoordinate2D coo = new DLocationCoordinate2D(lat, lon);
        // The datum shift is undone with the opposite translation before the radians are scaled to
        // degrees.
        if (proj.datum > 0)
            coo = ntf_geo_en_wgs_geo(coo);
        coo.convertToDegre();
        return coo.toLocationCoordinate2D();
    }

  }

  /**
   * proj.datum indexes this array in every Lambert formula; WGS84 and CLARKE80 below read fixed
   * positions 0 and 1, so the order must stay as it is.
   */
  public static elipsoide[] elipsoides = { new elipsoide(A_ellipsoide, 0.08181919112, 0.05235987755982989),//WGS84
          new elipsoide(6378249.2, 0.08248325676, 0.0407923443377944), // clarke
  };
  public static final elipsoide WGS84 = elipsoides[0];
  public static final elipsoide CLARKE80 = elipsoides[1];

  /**
   * Clamps to [−1, 1] before acos, since rounding in the spherical cosine formula can land just
   * past 1 for near-identical points and acos would then return NaN.
   */
  static double monAcos(double x) {
    if (x > 1.0)
      x = 1.0;
    else if (x < -1.0)
      x = -1.0;
    return acos(x);
  }


  /* Translation du clark80 vers WGS84 */
  public static final double Tx=-168;
  public static final double Ty=-60;
  public static final double Tz=320;
  /**
   * Ellipsoidal height in metres added in geographiques_en_cartesiennes for every datum
   * conversion, whatever the real height of the point.
   */
  public static final double he=200; //Parametres utilisés

  /**
   * Great-circle distance in metres on a sphere of radius A_ellipsoide by the spherical law of
   * cosines; two equator points 1° apart give 0.0174533 × 6378137 ≈ 111319 m.
   */
  public static double distance_de_wgs(LocationCoordinate2D wgs1, LocationCoordinate2D wgs2) {
    double lat1 = wgs1.getLatitude() * D2R;
    double lon1 = wgs1.getLongitude() * D2R;
    double lat2 = wgs2.getLatitude() * D2R;
    double lon2 = wgs2.getLongitude() * D2R;

    // Identical points return 0 at once instead of going through acos at the edge of its domain.
    if (lat1 == lat2 && lon1 == lon2)
      return 0;

    double d = monAcos(sin(lat1) * sin(lat2) + cos(lat1) * cos(lat2) * cos(lon1 - lon2));
    return d * A_ellipsoide;

  }


    /**
     * Writes the same spherical distance, cast to float, into ares[0]; the caller supplies an
     * array of at least one element.
     */
    static void distanceBetween(double lat1, double lon1, double lat2, double lon2, float ares[]) {
        lat1 = lat1 * D2R;
        lon1 = lon1 * D2R;
        lat2 = lat2 * D2R;
        lon2 = lon2 * D2R;

        if (lat1 == lat2 && lon1 == lon2) {
            ares[0] = 0;
        } else
            ares[0] = (float) (monAcos(sin(lat1) * sin(lat2) + cos(lat1) * cos(lat2) * cos(lon1 - lon2)) * A_ellipsoide);
    }

  /**
   * Distance from this object's WGS84 point to an Android Location by the same sphere formula;
   * wgs84 must already be set.
   */
  double distanceTo(Location loc) {
    double lat1 = this.wgs84.getLatitude() * D2R;
    double lon1 = this.wgs84.getLongitude() * D2R;
    double lat2 = loc.getLatitude() * D2R;
    double lon2 = loc.getLongitude() * D2R;

    if (lat1 == lat2 && lon1 == lon2)
      return 0;

    double d = monAcos(sin(lat1) * sin(lat2) + cos(lat1) * cos(lat2) * cos(lon1 - lon2));
    return d * A_ellipsoide;
  }

  static double distanceTo(Location loc1, Location loc2) {
    double lat1 = loc1.getLatitude() * D2R;
    double lon1 = loc1.getLongitude() * D2R;
    double lat2 = loc2.getLatitude() * D2R;
    double lon2 = loc2.getLongitude() * D2R;

    if (lat1 == lat2 && lon1 == lon2)
      return 0;

    double d = monAcos(sin(lat1) * sin(lat2) + cos(lat1) * cos(lat2) * cos(lon1 - lon2));
    return d * A_ellipsoide;
  }

  static XY_proj xy_coords(Geo_coords coo) {

    return coo.getMercator();
  }

  static Geo_coords coords_par_xy(XY_proj xy) {

    return new Geo_coords(xy);
  }

  static XY_proj xy_par_wgs(LocationCoordinate2D wgs) {
    return Geo_coords.wgs84_vers_mercator(wgs);
  }

  static LocationCoordinate2D wgs_par_xy(XY_proj xy) {
    return Geo_coords.mercator_vers_wgs84(xy);
  }

  /**
   * Snaps the Mercator position down to the 256-pixel tile grid at reso metres per pixel and
   * returns that single tile. With reso 1 and x 1000, res_256 is 256, xmin 768 and xmax 1024.
   */
  static Bbox bbox_par_coords(Geo_coords coords, double reso) {
    double res_256 = reso * 256;
    double xmin = floor(coords.getMercator().getX() / res_256) * res_256;
    double xmax = floor((coords.getMercator().getX() + 100.54321) / res_256) * res_256;
    logger.debug("%%%%%%%%%%%%%%%%      " + xmax + " " + xmin + " " + res_256);
    double ymin = floor(coords.getMercator().getY() / res_256) * res_256;
    // ymin is the tile's lower edge in Mercator metres, because y grows northward in this space.
    double ymax = ymin + res_256;
    xmax = xmin + res_256;
    return new Bbox(xmin, ymin, xmax, ymax);
  }

  static Point point_pour_xy(double xproj, double yproj) {

    // Uses the current map resolution from ModeleCartes, so the same Mercator point gives
    // different pixels at different zooms.
    return point_pour_xy(xproj, yproj, ModeleCartes.getInstance().getIGNResolution());
  }

  static Point point_pour_xy(double xproj, double yproj, double resolution) {
    double resolutionpx = resolution;
    // Pixel x counts east from −demi_repere and pixel y counts south from +demi_repere, both
    // rounded to nearest; x 0, y 0 at resolution 1 give (20037508, 20037508).
    return new Point((int) Math.round((xproj - originePixels.getX()) / resolutionpx),
        (int) Math.round((originePixels.getY() - yproj) / resolutionpx));
  }

  static XY_proj xy_pour_point(int xpx, int ypx) {
    return xy_pour_point(xpx, ypx, ModeleCartes.getInstance().getIGNResolution());
  }

  static XY_proj xy_pour_point(int xpx, int ypx, double resolution) {
    double resolutionpx = resolution;
    // Inverse of point_pour_xy: x = px·res − demi_repere and y = demi_repere − py·res; the forward
    // rounding is not recovered.
    return new XY_proj(xpx * resolutionpx + originePixels.getX(), -(ypx * resolutionpx - originePixels.getY()));
  }

  static Point point_pour_xy(XY_proj xy) {
    return point_pour_xy(xy.getX(), xy.getY(), ModeleCartes.getInstance().getIGNResolution());
  }

  static Point point_pour_xy(XY_proj xy, double reso) {
    return point_pour_xy(xy.getX(), xy.getY(), reso);
  }

  static XY_proj xy_pour_point(Point Pt) {
    return xy_pour_point(Pt.x, Pt.y, ModeleCartes.getInstance().getIGNResolution());
  }

  static XY_proj xy_pour_point(Point Pt, double reso) {
    return xy_pour_point(Pt.x, Pt.y, reso);
  }

  static Point point_pour_wgs84(LocationCoordinate2D wgs84) {
    XY_proj merc = Geo_coords.wgs84_vers_mercator(wgs84);
    return point_pour_xy(merc);
  }

  /**
   * Unlike point_pour_xy, each edge is truncated toward zero by the int cast. top maps to the
   * smaller pixel y because pixel rows grow southward.
   */
  static Rect rectangleMercator2Pixel(RectF RectMercator, double resolution) {
    Rect RectPixel;
    RectPixel = new Rect((int) ((RectMercator.left - originePixels.getX()) / resolution),
        (int) ((originePixels.getY() - RectMercator.top) / resolution),
        (int) ((RectMercator.right - originePixels.getX()) / resolution),
        (int) ((originePixels.getY() - RectMercator.bottom) / resolution));
    return RectPixel;
  }

  /**
   * Works like rectangleMercator2Pixel, but the RectF holds degrees. left and right are longitudes
   * and top and bottom are latitudes, projected first with lon_to_x and lat_to_y.
   */
  static Rect rectangleWGS2Pixel(RectF RectWGS, double resolution) {
    Rect RectPixel;
    RectPixel = new Rect((int) ((lon_to_x(RectWGS.left) - originePixels.getX()) / resolution),
        (int) ((originePixels.getY() - lat_to_y(RectWGS.top)) / resolution),
        (int) ((lon_to_x(RectWGS.right) - originePixels.getX()) / resolution),
        (int) ((originePixels.getY() - lat_to_y(RectWGS.bottom)) / resolution));
    return RectPixel;
  }


  static Point point_pour_coords(Geo_coords coo) {
    return point_pour_xy(xy_coords(coo), ModeleCartes.getInstance().getIGNResolution());
  }

  static Point point_pour_coords(Geo_coords coo, double reso) {
    return point_pour_xy(xy_coords(coo), reso);

  }

  /**
   * The resolution comes from PyramideWMTS for the given zoom level instead of from the current
   * map.
   */
  static Point point_pour_coords(Geo_coords coo, int zoom) {

    return point_pour_xy(xy_coords(coo), PyramideWMTS.reso_pour_zoom(zoom));

  }

  static Geo_coords coords_pour_point(int xpx, int ypx) {
    return new Geo_coords(xy_pour_point(xpx, ypx));
  }

  static Geo_coords coords_pour_point(int xpx, int ypx, double reso) {
    return new Geo_coords(xy_pour_point(xpx, ypx, reso));
  }

  static Geo_coords coords_pour_point(Point Pt) {
    return new Geo_coords(xy_pour_point(Pt.x, Pt.y));
  }

  static Geo_coords coords_pour_point(Point Pt, double reso) {
    return new Geo_coords(xy_pour_point(Pt.x, Pt.y, reso));
  }

  static Geo_coords coords_pour_xy(double x_proj, double y_proj) {
    return new Geo_coords(new XY_proj(x_proj, y_proj));
  }

  /**
   * Degrees from the stored WGS84 point; wgs84 must have been set by a constructor or setWgs84.
   */
  public double getLatitude() {
    return wgs84.getLatitude();
  }

  public double getLongitude() {
    return wgs84.getLongitude();
  }

  /**
   * Copies the leading run of digits, '.', '-' and '+', at most 20 characters, and stops at the
   * first other character. 12.5N gives 12.5, while N12 gives an empty string, which
   * Double.parseDouble rejects.
   */
  public static String extractNumber(String strInput) {
    int i, j = 0;
    char c;
    boolean numberfinished = false;

    char[] str = new char[20];
    for (i = 0; i < strInput.length() && numberfinished == false && j < 20; i++) {
      c = strInput.charAt(i);
      if ((c <= '9' && c >= '0') || c == '.' || c == '-' || c == '+') {
        str[j] = c;
        j++;
      } else
        numberfinished = true;
    }
    return new String(str, 0, j);
  }

  /**
   * Display unit index; change_prefs treats 2 as UTM and 3 as MGRS, matching the cases of
   * affiche_format.
   */
  static int unite_pos = 0;
  static int v_lambert = 0;

  public static void setDefaultCoordinates(int unite) {
    unite_pos = unite;
  }

  public static void setLambert(int lambert) {
    v_lambert = lambert;
  }

  /**
   * Disabling UTM while it is the current unit drops unite_pos back to 0 through change_prefs.
   */
  public static void setUtmActive(boolean active) {
    utm_actif = active;
    change_prefs();
  }

  public static void setMgrsActive(boolean active) {
    mgrs_actif = active;
  }

  /**
   * Falls back to unit 0 when the current unit is UTM (2) or MGRS (3) and that system is switched
   * off; other units are left alone.
   */
  public static void change_prefs(){
      if ((!utm_actif && Geo_coords.unite_pos == 2) || (!mgrs_actif && Geo_coords.unite_pos ==3)  )
          Geo_coords.unite_pos = 0;
  }


  /**
   * Absolute angle between two azimuths in radians, folded to at most π. For 0.1 and 6.2 the gap
   * is 6.1 > π, so the result is 2π − 6.1 ≈ 0.183.
   */
  public static double ecart_az_abs(double az1, double az2) {
    double gisement = abs(az1 - az2);
    if (gisement > M_PI)
      gisement = M_2PI - gisement;
    return gisement;
  }

  /**
   * Converts a math angle, counter-clockwise from east, into an azimuth clockwise from north in
   * [0, 2π). (0, 1) gives 0 and (1, 0) gives π/2; (−1, 0) gives atan 0 plus π, then π/2 − π + 2π =
   * 3π/2.
   */
  public static double az_par_delta_coord(double delta_x, double delta_y) {
    double az;
    // A zero horizontal delta is handled apart to avoid dividing by zero; (0, 0) counts as north.
    if (delta_x == 0)
      if (delta_y >= 0)
        az = M_PI_2;
      else
        az = -M_PI_2;
    else {
      az = atan(delta_y / delta_x);
      // atan only covers (−π/2, π/2), so westward deltas get π added to reach the other
      // half-plane.
      if (delta_x < 0)
        az += M_PI;
    }
    return (M_PI_2 - az + M_2PI) % M_2PI;
  }

  LocationCoordinate2D getWgs84() {
    return wgs84;
  }
  XY_proj getMercator() {
    return mercator;
  }


  /**
   * Each setter replaces only its own field, so a caller that sets one must also set the other to
   * keep wgs84 and mercator describing the same point.
   */
  void setWgs84(LocationCoordinate2D x) {
    wgs84 = x;
  }
  void setMercator(XY_proj m) {
    mercator = m;
  }


  /**
   * Spherical Mercator easting in metres; 180° gives demi_repere.
   */
  public static double lon_to_x(double lon) {
    return lon * D2R * A_ellipsoide;
  }

  /**
   * Spherical Mercator northing ln(tan(π/4 + φ/2))·R; 0° gives 0, and the value grows without
   * bound toward the poles.
   */
  public static double lat_to_y(double lat) {
    double lat2 = lat * D2R;
    return log(tan(M_PI / 4 + lat2 / 2)) * A_ellipsoide;
  }


  public static XY_proj wgs84_vers_mercator(LocationCoordinate2D wgs) {

    return new XY_proj(D2R * wgs.getLongitude() * A_ellipsoide,
        A_ellipsoide * log(tan(M_PI / 4 + D2R * wgs.getLatitude() / 2)));

  }

  public static XY_proj wgs84_vers_mercator(double lat, double lon) {

    return new XY_proj(D2R * lon * A_ellipsoide, A_ellipsoide * log(tan(M_PI / 4 + D2R * lat / 2)));

  }


  public static double x_to_lon(double x) {

    return x / A_ellipsoide * R2D;
  }


  /**
   * Inverse of lat_to_y through 2·atan(e^(y/R)) − π/2; y = 0 gives 0°.
   */
  public static double y_to_lat(double y) {


    return R2D * (2 * atan(exp(y / A_ellipsoide)) - M_PI_2);
  }

  /**
   * Inverse of wgs84_vers_mercator, combining the y_to_lat and x_to_lon formulas.
   */
  public static LocationCoordinate2D mercator_vers_wgs84(XY_proj merc) {

    double lat, lon;
    lat = R2D * (2 * atan(exp(merc.getY()/ A_ellipsoide)) - M_PI_2);
    lon = merc.getX() / A_ellipsoide * R2D;
    return new LocationCoordinate2D(lat, lon);
  }

  protected LocationCoordinate2D wgs84;
  protected XY_proj mercator;

  /**
   * Leaves wgs84 and mercator null until the setters run.
   */
  public Geo_coords() {
  }

  public Geo_coords(LocationCoordinate2D wgs) {
    wgs84 = wgs;
    mercator = Geo_coords.wgs84_vers_mercator(wgs);

  }

  public Geo_coords(XY_proj merc) {
    mercator = merc;
    wgs84 = Geo_coords.mercator_vers_wgs84(merc);

  }

  String description() {
    return affiche_format(0);

  }

  @Override
  public String toString() {
    return affiche_format(0);

  }

  /**
   * Formats the WGS84 point in unit n_unite: 0 decimal degrees, 1 degrees-minutes-seconds, 2 UTM,
   * 3 MGRS, and 4 to 8 through lambert_string. Any other value returns null.
   */
  public String affiche_format(int n_unite) {
    String coords = null;
    double lat_c = wgs84.getLatitude();
    double lon_c = wgs84.getLongitude();
    String sud_c = "S", ouest_c = "O";
    // Exactly 0° latitude is labelled S and 0° longitude O, because only strictly positive values
    // switch the letter; the signs are then dropped for display.
    if (lat_c > 0)
      sud_c = "N";
    if (lon_c > 0)
      ouest_c = "E";
    lat_c = abs(lat_c);
    lon_c = abs(lon_c);
    double latdms_s, londms_s, latdms_min, latdms_deg, londms_min, londms_deg;

    switch (n_unite) {
      case 0:
        coords = String.format("%.5f%s %.5f%s", lat_c, sud_c, lon_c, ouest_c);
        break;
      case 1:
        // calculs coordonnees dms
        latdms_min = (lat_c - floor(lat_c)) * 60;
        latdms_s = (latdms_min - floor(latdms_min)) * 60;
        londms_min = (lon_c - floor(lon_c)) * 60;
        londms_s = (londms_min - floor(londms_min)) * 60;
        coords = String.format("%.0f°%02.0f'%04.1f\"%s %.0f°%02.0f'%04.1f\"%s",
            floor(lat_c), floor(latdms_min), latdms_s, sud_c, floor(lon_c), floor(londms_min), londms_s,
            ouest_c);
        break;
      case 2:
        UTM position = UTMconversion.LLtoUTM(23, wgs84.getLatitude(), wgs84.getLongitude());
        coords = String.format("%s %.0f %.0f", position.getUTMZone(),
            position.getUTMEasting(), position.getUTMNorthing());
        break;
      case 3: // MGRS
        UTM position2 = UTMconversion.LLtoUTM(23, wgs84.getLatitude(), wgs84.getLongitude());
        // The 100 km square letters come from the UTM zone number and the hundred-kilometre digits
        // of easting and northing.
        int nz = Integer.parseInt(position2.getUTMZoneNum());
        int ne_utm = (int)rint(floor(position2.getUTMEasting()/100000));
        int nn_utm = (int)rint(floor(position2.getUTMNorthing()/100000));
        // Column letters repeat every three zones, eight per zone. Zone 31 with easting 448000
        // gives ne_utm 4 and ne = 0·8 + 4 = 4.
        int ne = ((nz-1)%3)*8+ne_utm;
        // Row letters cycle every 20 squares, with even zones shifted by five. Zone 31 with
        // northing 5411000 gives nn_utm 54 and nn = (0 + 1 + 54) % 20 = 15.
        int nn = (((nz-1)%2)*5+1+nn_utm)%20;
        logger.debug("commun UTM MGRS nz : " +nz+" UTMe : "+ne_utm+" UTMn : "+nn_utm+" "+ne+" "+nn);
        char ce=" ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(ne);
        char cn="VABCDEFGHJKLMNPQRSTUV".charAt(nn);
        // Prints the metres within the square as five digits each, so the example prints DQ 48000
        // 11000 after the zone.
        coords = String.format("%s %c%c %05d %05d",
            position2.getUTMZone(), ce, cn,(int)(rint(position2.getUTMEasting())%100000),
            (int)(rint(position2.getUTMNorthing())%100000));
        break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        coords = lambert_string(n_unite);
        break;
      default:
        break;

    }
    return coords;
  }


  /**
   * Prime vertical radius of curvature N = a / sqrt(1 − e²·sin²φ) for latitude φ in radians.
   */
  public static double grande_normale(double lat,  elipsoide datum)
  {
      double n= datum.semiMajorAxis/sqrt(1.-pow(datum.eccentricity,2.)*pow(sin(lat),2.));
      return n;
  }
  
  /**
   * Converts geodetic radians to Earth-centred metres on the given ellipsoid, using the fixed
   * height he; z uses N(1 − e²) because the polar axis is shorter.
   */
  public static cartesiennes geographiques_en_cartesiennes(DLocationCoordinate2D geo, elipsoide datum)
  {
      double n=grande_normale(geo.getLatitude(), datum);
    
      double x=(n+he)*cos(geo.getLatitude())*cos(geo.getLongitude());
      double y=(n+he)*cos(geo.getLatitude())*sin(geo.getLongitude());
      double z=(n*(1.-pow(datum.eccentricity,2.))+he)*sin(geo.getLatitude());
      
      return new cartesiennes(x,y,z);
  }
  
  /**
   * Closed-form inverse on the given ellipsoid. It takes an auxiliary angle theta from Z and the
   * equatorial distance, then finds latitude in one step with no iteration; the height is not
   * returned.
   */
  public static DLocationCoordinate2D cartesiennes_en_geographiques(cartesiennes xyz, elipsoide datum)
  {
      double e2=pow(datum.eccentricity,2.);
      double a_e2=datum.semiMajorAxis*e2;
      double sqxy=pow(xyz.X,2.)+pow(xyz.Y,2.);
      double sqxy_sqrt=sqrt(sqxy);
      double el_sqrt=sqrt(1.-e2);
      double r_sqrt=sqrt(sqxy+pow(xyz.Z,2.));
      double theta=atan(xyz.Z/sqxy_sqrt*(a_e2/r_sqrt+el_sqrt));
      double lat=atan((xyz.Z*el_sqrt+pow(sin(theta),3.)*a_e2)/el_sqrt/(sqxy_sqrt-a_e2*pow(cos(theta),3.)));
      // atan(Y/X) yields longitudes only within (−π/2, π/2).
      double lon=atan(xyz.Y/xyz.X);
      return new DLocationCoordinate2D(lat, lon);
  }
  
  /**
   * Goes from WGS84 to the Clarke datum: cartesian on WGS84, subtract the translation, then back
   * to geographic on CLARKE80. ntf_geo_en_wgs_geo runs the same steps the other way with the
   * translation added.
   */
  public static DLocationCoordinate2D wgs_geo_en_ntf_geo(DLocationCoordinate2D coo)
  {
      cartesiennes cart=geographiques_en_cartesiennes(coo, WGS84);
      cart.X -= Tx; cart.Y -= Ty; cart.Z -= Tz;
      return cartesiennes_en_geographiques(cart,CLARKE80);
  }

  public static DLocationCoordinate2D ntf_geo_en_wgs_geo(DLocationCoordinate2D coo)
  {
      cartesiennes cart=geographiques_en_cartesiennes(coo,CLARKE80);
      cart.X += Tx; cart.Y += Ty; cart.Z += Tz;
      return cartesiennes_en_geographiques(cart,WGS84);
  }
  
    // La fonction latitude_depuis_lat_iso essaie de convertir la latitude isometrique en latitude geographique,
    // si une convergence est atteinte.
  public static double latitude_depuis_lat_iso ( double lat_iso, double e)  {
      double lat1;
      double e2 = e / 2;

      // The starting value is the spherical inverse of the isometric latitude, that is the answer
      // for e = 0.
      double delta= 2.*atan(exp(lat_iso)) - M_PI_2;

      // Fixed-point iteration: each pass recomputes latitude from the previous pass's eccentricity
      // correction, until two passes differ by at most EPSILON radians.
      do {
          lat1 = delta;
          delta = 2 * atan(pow((1 + e * sin(delta)) / (1 - e * (sin(delta))), e2) * exp(lat_iso)) - M_PI_2;
      } while (abs(delta - lat1) > EPSILON);

      return delta;
    }

  XY_lambert toLambert(){
      return new XY_lambert(this.getWgs84());
  }

    /**
     * Inverts Lambert (x, y) in the projection currently set, then goes through Mercator to a
     * pixel at the current map resolution.
     */
    static Point lambertToPoint(double x, double y) {

        double dx0, dy0, dxms, d2, dl2;
        int n_lambert = SettingsRepository.get(IntSetting.LAMBERT);
        if (n_lambert == 6)
            n_lambert=3;
        proj_lamb proj = proj_lamb.projections_lambert[n_lambert];

        dx0 = x - proj.Xs;
        dy0 = y - proj.Ys;
        dxms = proj.Ys - y;
        d2 = sqrt(dx0 * dx0 + dy0 * dy0);
        dl2 = -Math.log(abs(d2 / proj.C)) / proj.n;

        double lon = Geo_coords.elipsoides[proj.datum].originLongitude + atan((dx0) / (dxms)) / proj.n;
        double lat = latitude_depuis_lat_iso(dl2, Geo_coords.elipsoides[proj.datum].eccentricity);
        DLocationCoordinate2D coo = new DLocationCoordinate2D(lat, lon);
        if (proj.datum > 0)
            coo = Geo_coords.ntf_geo_en_wgs_geo(coo);
        coo.convertToDegre();
        return point_pour_wgs84(coo.toLocationCoordinate2D());
    }
  
  /**
   * Same inverse Lambert as XY_lambert.toWgs84, but with the projection passed in, so DFCI parsing
   * can force projections_lambert[3] whatever the setting.
   */
  static LocationCoordinate2D lambert_XY_to_wgs84(XY_proj lamb, proj_lamb proj){

      double dx0, dy0, dxms, d2, dl2;

      dx0 = lamb.getX() - proj.Xs;
      dy0 = lamb.getY() - proj.Ys;
      dxms = proj.Ys - lamb.getY();
      d2 = sqrt(dx0 * dx0 + dy0 * dy0);
      dl2 = -Math.log(abs(d2 / proj.C)) / proj.n;

      double lon = Geo_coords.elipsoides[proj.datum].originLongitude + atan((dx0) / (dxms)) / proj.n;
      double lat = latitude_depuis_lat_iso(dl2, Geo_coords.elipsoides[proj.datum].eccentricity);
      DLocationCoordinate2D coo = new DLocationCoordinate2D(lat, lon);
      if (proj.datum > 0)
          coo = Geo_coords.ntf_geo_en_wgs_geo(coo);
      coo.convertToDegre();
      return coo.toLocationCoordinate2D();
  }

  /**
   * Parses DFCI text such as (DFCI) KD 04 G8.4 into the centre of the named square. The tokens are
   * first joined without spaces, with the (DFCI) prefix dropped.
   */
  static LocationCoordinate2D DFCI_string_to_wgs84(String dfci) {
      // Longitude 1000 is outside the valid range; this value is returned when splitting yields no
      // tokens.
      LocationCoordinate2D wgs84 = new LocationCoordinate2D(0, 1000);
      String[] array = dfci.split(" ");
      if (array.length == 0)
          return wgs84;
      if ("(DFCI)".equals(array[0]))
          array[0] = "";
      dfci = Geo_coords.join(array, "");

      String sl;
      proj_lamb proj = proj_lamb.projections_lambert[3];
      sl = dfci.substring(0, 2);
      double x = "ABCDEFGHKLMNOPQRSTUVWXYZ".indexOf(sl.substring(0, 1)) * 100000.0;
      double y = (15 + "ABCDEFGHKLMNOPQRSTUVWXYZ".indexOf(sl.substring(1, 2))) * 100000.0;
      // Two characters name only a 100 km square, whose centre lies 50 km in.
      if (dfci.length() == 2) {
          x += 50000;
          y += 50000;
          return lambert_XY_to_wgs84(new XY_proj(x,y), proj);
      }
      sl = dfci.substring(2, 4);
      // The digits are the even 20 km indices that DFCI_string prints, so each counts 10 km and
      // adding 10 km reaches the square's centre. 04 adds 0 to x and 40000 to y.
      x += Double.parseDouble(sl.substring(0, 1)) * 10000.0;
      y += Double.parseDouble(sl.substring(1, 2)) * 10000.0;
      if (dfci.length() == 4) {
          x += 10000;
          y += 10000;
          return lambert_XY_to_wgs84(new XY_proj(x,y), proj);
      }
      sl = dfci.substring(4, 6);
      // The 2 km letter and digit each add index·2000 plus 1000 to reach that square's centre. G8
      // adds 13000 and 17000, giving (813000, 1857000).
      x += "ABCDEFGHKLMNOPQRSTUVWXYZ".indexOf(sl.substring(0, 1)) * 2000 + 1000;
      y += Double.parseDouble(sl.substring(1, 2)) * 2000.0 + 1000;
      // Eight characters carry a quarter digit after the dot. Quarters 1 to 4 move the point 510 m
      // toward their corner, and 5 or above stays at the centre; 4 gives (812490, 1856490).
      if (dfci.length() == 8) {
          int q = Integer.parseInt(dfci.substring(7));
          if (q < 5) {
              if (q < 3) {
                  y += 510;
              } else {
                  y -= 510;
              }
              if (q == 2 || q == 3) {
                  x += 510;
              } else {
                  x -= 510;
              }
          }
      }
      return lambert_XY_to_wgs84(new XY_proj(x,y), proj);
  }

  /**
   * Builds the DFCI reference from this point's Lambert position. It is reached from
   * lambert_string for setting 6, which XY_lambert maps to projections_lambert[3].
   */
  String DFCI_string(int n_unite) {
      String dfci;
      XY_lambert lamb_coo = new XY_lambert(this.getWgs84());
      proj_lamb proj = proj_lamb.projections_lambert[3];

      double x= lamb_coo.getX(), y= lamb_coo.getY();
      // Points outside the accepted Lambert range return fixed text instead of a reference.
      if (x < 0 || y < 1500000 || x > 1200000 || y > 27000000)
          return "DFCI invalide";

      char lettres[] = "ABCDEFGHKLMNOPQRSTUVWXYZ".toCharArray();
      // carres de 100 km
      double x100 = x / 100000.;
      double y100 = y / 100000.;
      double col100 = (int) x100;
      double lig100 = (int) y100;
      // carres de 20 km
      double x20 = (x100 - col100) * 5;
      double y20 = (y100 - lig100) * 5;
      double col20 = (int) x20;
      double lig20 = (int) y20;
      // carres de 2 km
      double x2 = (x20 - col20) * 10;
      double y2 = (y20 - lig20) * 10;

      switch (n_unite) {
          case 5:
          case 6:
              // Units 5 and 6 print down to the 2 km square without a prefix, 7 stops at 20 km and
              // 8 at 100 km; the default, unit 4, adds the (DFCI) prefix.
              dfci = String.format("%c%c %01.0f%01.0f %c%01.0f", lettres[(int) col100], lettres[(int) lig100 - 15],
                      col20 * 2., lig20 * 2., lettres[(int) floor(x2)], floor(y2));
              break;
          case 7:
              dfci = String.format("%c%c %01.0f%01.0f", lettres[(int) col100], lettres[(int) lig100 - 15], col20 * 2.,
                      lig20 * 2.);
              break;
          case 8:
              dfci = String.format("%c%c", lettres[(int) col100], lettres[(int) lig100 - 15]);
              break;
          default:
              dfci = String.format("(DFCI) %c%c %01.0f%01.0f %c%01.0f", lettres[(int) col100], lettres[(int) lig100 - 15],
                      col20 * 2., lig20 * 2., lettres[(int) floor(x2)], floor(y2));
              break;
      }

      // quart du carre de 2 km
      double quart_x = (x2 - (int) x2) * 4;
      double quart_y = (y2 - (int) y2) * 4;
      int quart = 1;
      if (quart_x > 1 && quart_x < 3 && quart_y > 1 && quart_y < 3)
          quart = 5;
      else if (quart_x < 2 && quart_y < 2)
          quart = 4;
      else if (quart_x > 2 && quart_y < 2)
          quart = 3;
      else if (quart_x > 2)
          quart = 2;

      // Only units 4 and 5 append the quarter, as in (DFCI) KD 04 G8.4.
      if (n_unite != 4 && n_unite != 5)
          return dfci;
      return dfci + String.format(".%d", quart);

  }

  /**
   * Parses text like lambert_string's output. A three-token input is matched by its first token
   * against each projection's (L variante) prefix; otherwise the index comes from settings.
   */
  public static LocationCoordinate2D lambert_string_to_wgs84(String lamb){
      String[] a_coo = lamb.split(" ");
      int n_lamb=-1;
      if (a_coo.length == 3){
          String s_var = a_coo[0];
          for(int i=0; n_lamb==-1 && i<proj_lamb.projections_lambert.length; i++) {
              String var = String.format("(L%s)", proj_lamb.projections_lambert[i].variante);
              if (s_var.equals(var))
                  n_lamb=i;
          }
      }
      if (n_lamb<0)
          n_lamb = SettingsRepository.get(IntSetting.LAMBERT);
      // As in lambert_string, a negative setting gives no position; longitude Double.MAX_VALUE
      // marks that result.
      if (n_lamb<0)
          return new LocationCoordinate2D(0, Double.MAX_VALUE);
      if (n_lamb==6)
          n_lamb=3;
      proj_lamb proj = proj_lamb.projections_lambert[n_lamb];

      double x=0,y=0;
      // Tokens ending in X set x, and every other token loses its last character and sets y, so a
      // Y suffix is expected there.
      for(int i=(a_coo.length == 3 ? 1 : 0); i< a_coo.length; i++){
          String s_var=a_coo[i];
          if (s_var.endsWith("X"))
              x=Double.parseDouble(s_var.substring(0,s_var.length()-1));
          else
              y=Double.parseDouble(s_var.substring(0,s_var.length()-1));
      }

      double dx0, dy0, dxms, d2, dl2;

      dx0 = x - proj.Xs;
      dy0 = y - proj.Ys;
      dxms = proj.Ys - y;
      d2 = sqrt(dx0 * dx0 + dy0 * dy0);
      dl2 = -Math.log(abs(d2 / proj.C)) / proj.n;

      double lon = Geo_coords.elipsoides[proj.datum].originLongitude + atan((dx0) / (dxms)) / proj.n;
      double lat = latitude_depuis_lat_iso(dl2, Geo_coords.elipsoides[proj.datum].eccentricity);
      DLocationCoordinate2D coo = new DLocationCoordinate2D(lat, lon);
      // Any index above 0 is shifted back from the Clarke datum, and the radians become degrees in
      // the constructor call.
      if (n_lamb > 0)
          coo = Geo_coords.ntf_geo_en_wgs_geo(coo);
      return new LocationCoordinate2D(coo.getLatitude()*R2D,coo.getLongitude()*R2D);
  }

  /**
   * Gives Lambert text for this point, but only inside the FXX or EUR territories known to
   * ModeleCartes. A negative setting gives an empty string, and setting 6 gives the DFCI
   * reference.
   */
  public String lambert_string(int n_unite) {
      String coords ;
      if (ModeleCartes.getInstance().isLocationInTerritoire(wgs84, "FXX") || ModeleCartes.getInstance().isLocationInTerritoire(wgs84, "EUR"))
      {
          int n_lambert = SettingsRepository.get(IntSetting.LAMBERT);
          if (n_lambert <0)
              return "";
          if (n_lambert ==6)
              return this.DFCI_string(n_unite);
          proj_lamb proj = proj_lamb.projections_lambert[n_lambert];
          DLocationCoordinate2D coords_lamb = new DLocationCoordinate2D(wgs84.getLatitude() * D2R,
                  wgs84.getLongitude() * D2R);
          if (n_lambert > 0)
              coords_lamb = wgs_geo_en_ntf_geo(coords_lamb);
          double esas = Geo_coords.elipsoides[proj.datum].eccentricity;
          double sin_lat = sin(coords_lamb.getLatitude());
          // Same forward projection as the XY_lambert constructor, rounded to metres in the output
          // form (L variante) X-suffixed then Y-suffixed values, which lambert_string_to_wgs84
          // reads back.
          double l = (log((1.0 + sin_lat) / (1.0 - sin_lat))) / 2.0;
          double l5 = l - Math.log((1.0 + sin_lat * esas) / (1.0 - sin_lat * esas)) * esas / 2.0;
          double r = proj.C * exp(-proj.n * l5);
          double gamma = proj.n * ((coords_lamb.getLongitude()) - Geo_coords.elipsoides[proj.datum].originLongitude);
          double X = proj.Xs + r * sin(gamma);
          double Y = proj.Ys - r * cos(gamma);
          coords = String.format("(L%s) %.0fX %.0fY", proj.variante, X, Y);
      }
      else{
          coords= "Lambert invalid";
      }
      return coords;
  }

  /**
   * Signed difference az_ref − referentiel folded into [−π, π]; 0.1 and 6.2 give −6.1, plus 2π ≈
   * 0.183.
   */
  public static double ecart_az_signe(double  az_ref, double  referentiel){

    double difference = az_ref - referentiel;

    if (difference >  M_PI)
      difference = difference - M_2PI ;
    else if (difference < -M_PI)
      difference = difference + M_2PI ;
    return difference;
  }

    /**
     * Each correction is applied at most once, so only inputs within one turn of [0, 2π] land
     * inside it; the result is a float.
     */
    public static float  modulo2PI(double valeur) {
        float resultat = (float) valeur;
        if ( resultat < 0.0)
            resultat = resultat + (float) M_2PI;
        if (resultat > (float) M_2PI)
            resultat = resultat - (float) M_2PI;
        return resultat;
    }
/*
    -----------------------------------------------------------------------------------------
            Modulo 360
    ----------------------------------------------------------------------------------------- */
    public static float modulo360(double valeur) {
        float resultat = (float) valeur;
        while (resultat < 0.0)
            resultat = resultat + 360.f;
        while (resultat >= 360.f)
            resultat = resultat - 360.f;
        return resultat;
    }

    /**
     * Appends glue after every element, including the last, so a and b joined by a space end with
     * a space; the patterns in texte_vers_lat_lon allow that trailing space.
     */
    public static String join(String[] array , String glue) {
      StringBuffer sb = new StringBuffer();
      for (  String t :array) { sb.append(t ); sb.append( glue ); }
      
      return sb.toString();
    }

    public static boolean findChars(char ch, char[] car )
        {   boolean trouve = false;
            int i  = 0;
            while (i < car.length && !trouve) {
                trouve = (ch == car[i]);
                i++;
            }
            return trouve;
        }

    /**
     * Splits on any character of separateur and drops empty pieces; 45°30'15 split on ° and '
     * gives 45, 30 and 15. The buffer holds at most five pieces.
     */
    static public String[] split2( String ligne , char[] separateur)
        {
            char[] car = new char[ ligne.length() ];
            char[] l = ligne.toCharArray();
            String[] sortie = new String[5];

            int j = 0;
            int k = 0;

            for (int i = 0 ; i < l.length ; i++) {
                if (!findChars(l[i] , separateur ) ) {
                    car[j] = l[i];
                    j++;
                }
                else {
                    if( j > 0 ) {
                        sortie[k] = new String( car , 0 , j );
                        j = 0;
                        k++;
                    }
                }
            }
            if (j > 0) {
                sortie[k] = new String( car , 0 , j );
                k++;
            }
            String[] ares = new String[k];
            for(int i = 0 ; i < k ; i++) {
                ares[i] = sortie[i];
            }
            return ares;
        }

    /**
     * Returns true if the uppercased text fits any of four patterns. These are localized
     * hemisphere letters with digits and DMS marks, DFCI, Lambert, or UTM/MGRS with a two-digit
     * zone.
     */
    public static boolean estUnFormatDeCoordonnees(String txt){
        // teste si le txt peut etre interprete en coordonnees
        Resources res = TelvarelApplication.getInstance().getResources();
        String sud=res.getString(R.string.Sud);
        String nord=res.getString(R.string.Nord);
        String est=res.getString(R.string.Est);
        String ouest=res.getString(R.string.Ouest);


        String format = String.format("[%s%s%s%s 0123456789,.:°'\"-]+",nord,sud,est,ouest);
        txt=txt.toUpperCase() ;
        boolean b_wgs84=txt.matches(format);
        boolean b_dfci=txt.matches("(\\(DFCI\\) )? *[A-Z]{2} *([0-9]{2})? *([A-Z][0-9])?(\\.[1-5])?");
        boolean b_lambert=txt.matches("(\\(L.{1,3}\\))?[XY0-9 -]+");
        boolean b_mgrs_utm=txt.matches("[0-9]{2}[A-Z]( +[A-Z]{2})?( +[0-9]+){2} *");
        logger.debug("estUnFormatDeCoordonnees -"+txt+"- Wgs84 : "+b_wgs84 + " DFCI : "+b_dfci+" Lambert : "+b_lambert+" MGRS, UTM : "+b_mgrs_utm);
        return (b_wgs84||b_dfci||b_lambert||b_mgrs_utm);

    }

    /**
     * Tries DFCI, then two-token latitude/longitude, then Lambert, then UTM or MGRS. The order
     * matters because two numbers such as 45 5 also fit the Lambert pattern. Returns null on
     * unparsable numbers or when nothing matches.
     */
    public static LocationCoordinate2D texte_vers_lat_lon(String txt_in)
    {
        double lat = 0;
        // Longitude stays Double.MAX_VALUE when no token sets it.
        double lon = Double.MAX_VALUE;
        String[] s_coo;

        Resources res = TelvarelApplication.getInstance().getResources();
        String strSud=res.getString(R.string.Sud);
        String strNord=res.getString(R.string.Nord);
        String strEst=res.getString(R.string.Est);
        String strOuest=res.getString(R.string.Ouest);

        // Uppercasing lets lowercase hemisphere and grid letters match the patterns.
        s_coo = txt_in.toUpperCase().split(" ");
        String t = Geo_coords.join( s_coo," ");

        if (t.matches("(\\(DFCI\\) )? *[A-Z]{2} *([0-9]{2})? *([A-Z][0-9])?(\\.[1-5])? *")) {
            logger.debug("texte_vers_lat_lon : DFCI");
            return DFCI_string_to_wgs84(t);
        } else if (t.matches(String.format("[%s%s%s%s 0123456789,.:°'\"-]+",strNord,strSud,strEst,strOuest)) && s_coo.length == 2) {

            for (String texte1: s_coo) {
                // Decimal commas are accepted by turning them into dots.
                texte1 = texte1.replace(',','.');
                double val = 0;
                String[] str_tableau = Geo_coords.split2(texte1, ":°'\"".toCharArray());

                // Several pieces mean degrees, minutes and optional seconds: 45°30'15 gives 45 +
                // 30/60 + 15/3600 ≈ 45.50417. A negative degree value has its minutes and seconds
                // subtracted too.
                if (str_tableau.length > 1) {
                    try {
                        val = Double.parseDouble(extractNumber(str_tableau[0]));

                        double sgn;
                        if (val >= 0) {
                            sgn = 1;
                        } else {
                            sgn = -1;
                        }
                        if (str_tableau.length > 1)
                            val += sgn * Double.parseDouble(extractNumber(str_tableau[1])) / 60;
                        // The third piece may hold only a hemisphere letter; extractNumber then
                        // returns empty and the piece is skipped.
                        if (str_tableau.length > 2 && extractNumber(str_tableau[2]).length() > 0)
                            val += sgn * Double.parseDouble(extractNumber(str_tableau[2])) / 3600;
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                else {
                    try {
                        val = Double.parseDouble(extractNumber(texte1));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                // A token containing the localized south or west string is negated. An unlabelled
                // value goes to longitude once latitude is nonzero, otherwise to latitude.
                if (texte1.indexOf(strSud)>=0)
                    lat = - val;
                else if (texte1.indexOf(strNord)>=0)
                    lat = val;
                else if (texte1.indexOf(strOuest)>=0)
                    lon = - val;
                else if (texte1.indexOf(strEst)>=0)
                    lon = val;
                else if (lat != 0)
                    lon = val;
                else
                    lat = val;
            }
            return new LocationCoordinate2D(lat, lon);
        } else if (t.matches("(\\(L.{1,3}\\))?[XY0-9 -]+")) {
            return lambert_string_to_wgs84(t);
        }
        {
            logger.debug("convertion else -"+t+"-");
            if (t.matches("[0-9]{1,2}[A-Z]( +[A-Z]{2})?( +[0-9]+){2} *"))
            {
                logger.debug("convertion UTM ou MGRS ");
                // Plain UTM is zone, easting, northing; UTMtoLL takes the northing before the
                // easting.
                if (s_coo.length == 3) {
                    return UTMconversion.UTMtoLL(23, Double.parseDouble(s_coo[2]), Double.parseDouble(s_coo[1]),
                            s_coo[0]);
                }
                else if (s_coo.length == 4 && s_coo[1].length() == 2) {
                    String nmgrs = s_coo[1];
                    String nutm = s_coo[0];
                    int nz = Integer.parseInt(nutm.substring(0,nutm.length()-1));
                    int ne = "ABCDEFGHJKLMNPQRSTUVWXYZ".indexOf(nmgrs.charAt(0));
                    int nn = "ABCDEFGHJKLMNPQRSTUVWXYZ".indexOf(nmgrs.charAt(1));
                    int n_lat = "CDEFGHJKLMNPQRSTUVWXX".indexOf(nutm.charAt(nutm.length()-1));

                    logger.debug("convertion MGRS nz : " + nz+ " ne : "+ne+" nn : "+nn + "s_coo : "+s_coo[0]+" "+s_coo[1]+" "+s_coo[2]);

                    // Column letters repeat every eight, giving the 100 km easting digit 1 to 8; D
                    // gives 4.
                    ne = ne%8+1;
                    // Reduces row letters to 0..19, undoing the shift of five used for even zones;
                    // Q in zone 31 gives 14.
                    nn = (nn +20-(nz%2>0?0:5))%20;
                    // Approximate northing of the band in 100 km units, taking 90° as 100 units;
                    // band U gives (16·8 − 76)·100/90 ≈ 57.8, and indices 19 and up use 78°.
                    double lat_utm = (n_lat >= 19 ? 78 : n_lat * 8 - 76) * 100. / 90.;

                    double n_UTM=nn;
                    double e_UTM=ne;
                    logger.debug("UTM " + n_UTM + " " + e_UTM + " nlat : " + lat_utm);

                    // Adds the multiple of 20, one full cycle of row letters, that lands nearest
                    // the band estimate: 14 + round(43.8/20)·20 = 54.
                    n_UTM += Math.round((lat_utm - n_UTM) / 20.0) * 20.0;

                    // Full northing is 5400000 plus the given metres in the example; a negative
                    // total gets 10000000 m added.
                    n_UTM = n_UTM* 100000.0+Double.parseDouble(s_coo[3]);
                    if (n_UTM<0)
                        n_UTM += 10000000;
                    // Easting is 400000 plus the given metres for the D example.
                    e_UTM = e_UTM* 100000.0+ Double.parseDouble(s_coo[2]);
                    logger.debug("convertion MGRS " + n_UTM + " " + e_UTM+" "+nutm);
                    return UTMconversion.UTMtoLL(23, n_UTM, e_UTM, nutm);
                }
            }
        }

        // Reached when no pattern matches or the UTM/MGRS tokens fit neither form.
        return null;
    }
}
