/*
 * A serializable track point that keeps a WGS84 position, an altitude, a time and two flags,
 * caillouVisible and navigable. Its Mercator projection xy and pixel point cgp are transient: the
 * position constructors compute them from loc2d, and after deserialization they are null until
 * recalcul() runs. The median and copy helpers build new points through the four-argument
 * constructor, so their projections are fresh. As an IModele3D, it exposes xy and no texture.
 */
package com.telvarel;

import android.graphics.Bitmap;

import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.Serializable;

//point d'une trace
public class point_trace implements Serializable, IModele3D
{
    private static final Logger logger = Logger.getLogger(Cont_trace.class);
    /**
     * Fixed so that points serialized earlier can still be read back.
     */
    static final long serialVersionUID = 2013L;

    public LocationCoordinate2D getLocationCoordinate2D() {
        return loc2d;
    }

    LocationCoordinate2D loc2d;    //position
    /**
     * Derived from loc2d and not serialized; recalcul rebuilds it together with cgp.
     */
    transient XY_proj xy;     //la même en projection carré
    transient Point cgp;      //la même en pixels (graphique)
    double alti;
    long temps;
    boolean caillouVisible;
    boolean navigable;


    /**
     * Averages latitude, longitude, altitude and time. Time uses integer division, so 1001 and
     * 1002 give 1001. The result has caillouVisible true from the constructor and navigable set to
     * nav.
     */
    point_trace createMedian(point_trace other, boolean nav) {
        point_trace tmp;
        tmp = new point_trace(
                (loc2d.getLatitude() + other.loc2d.getLatitude() ) / 2.0,
                (loc2d.getLongitude() + other.loc2d.getLongitude()) / 2.0,
                (alti + other.alti)/2.0,
                (temps + other.temps) / 2
        );
        tmp.navigable = nav;

        return tmp;
    };


    /**
     * Builds a new position object and copies both flags, so changing the copy leaves this point
     * untouched.
     */
    point_trace cloner() {
        point_trace tmp;
         tmp = new point_trace(
                loc2d.getLatitude(),
                loc2d.getLongitude(),
                alti, temps);
        tmp.caillouVisible = this.caillouVisible;
        tmp.navigable = this.navigable;
        return tmp;
    }

    /**
     * Same copy shifted by 0.0001 degree of latitude and 0.001 degree of longitude.
     */
    point_trace clonerDelta() {
        point_trace tmp;
         tmp = new point_trace(
                loc2d.getLatitude()+0.0001,
                loc2d.getLongitude()+0.001,
                alti, temps);
        tmp.caillouVisible = this.caillouVisible;
        tmp.navigable = this.navigable;
        return tmp;
    }




    /**
     * Needed after deserialization or after loc2d changes, because xy and cgp are not updated on
     * their own.
     */
    void recalcul() {
        xy = Geo_coords.wgs84_vers_mercator(loc2d);
        cgp = Geo_coords.point_pour_xy(xy);

    }

    boolean isNavigable() {
        return navigable;
    }

    void setNavigable(boolean nav) {
        navigable = nav;
    }

    void setCaillouVisible(boolean vis) {
        caillouVisible = vis;
    }

    void toggleNavigable() {
        navigable = !navigable;
    }


    /**
     * Sets the position to 0,0, but xy and cgp are fresh empty objects rather than its projection.
     * Altitude, time and both flags stay at their defaults.
     */
    point_trace() {
        loc2d = new LocationCoordinate2D(0, 0);
        xy = new XY_proj();
        cgp = new Point();
    }

    //constructeur à partir de position, altitude et temps
    point_trace(double latitude, double longitude, double alti, long temps) {
        loc2d = new LocationCoordinate2D(latitude, longitude);
        xy = Geo_coords.wgs84_vers_mercator(loc2d);
        cgp = Geo_coords.point_pour_xy(xy);
        this.alti = alti;
        this.temps = temps;
        caillouVisible = true;
        navigable = false;
    }


    //constructeur à partir de position, altitude et temps
    point_trace(LocationCoordinate2D p, double alti, long temps) {
        // The caller's object is kept, not copied, so it is shared with the caller.
        this.loc2d = p;
        this.alti = alti;
        this.temps = temps;
        xy = Geo_coords.wgs84_vers_mercator(this.loc2d);
        cgp = Geo_coords.point_pour_xy(xy);
        caillouVisible = true;
        navigable = false;
    }


    public String toString() {
        return loc2d.toString() + " " + caillouVisible + " " + isNavigable();
    }

    public String getInfoBulleLigne() {
        Geo_coords gc = new Geo_coords(loc2d);
        return "" + gc.affiche_format(SettingsRepository.get(IntSetting.DEFAULT_COORDINATES));
    }

    transient float dist;

    @Override
    public XY_proj getPositionMercator() {
        return xy;
    }

    @Override
    public Bitmap getTextureBitmap() {
        // No texture: always returns null.
        return null;
    }


}
