/*
 * Integer pixel point with value equality. rotation turns a screen point about a centre, rounding
 * each coordinate.
 */
package com.telvarel;

/**
 * Point en pixels (écran ou référentiel de la carte).
 */
public class Point {

    static final Point POINTZERO = new Point(0, 0);

    public int x, y;

    Point() {
    }

    Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Rotation d'angle (en degrés) de (x, y) autour du centre (xc, yc), arrondie au pixel. La carte
     * étant dessinée tournée de -angle, un toucher à l'écran revient ainsi dans le référentiel de la
     * carte non tournée (cf. DPoint.rotation, sans mise à l'échelle).
     */
    static Point rotation(int xc, int yc, float angle, int x, int y) {
        double theta = angle * (Math.PI / 180);
        double cos = Math.cos(theta), sin = Math.sin(theta);
        int dx = x - xc, dy = y - yc;
        // Centre (0,0), angle 90, point (10,0): cos 0 and sin 1 give (0,10).
        return new Point((int) Math.round(dx * cos - dy * sin) + xc, (int) Math.round(dx * sin + dy * cos) + yc);
    }

    double distance(Point p) {
        return Math.hypot(x - p.x, y - p.y);
    }

    Point cloner() {
        return new Point(x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal points share both x and y.
        return 31 * x + y;
    }
}
