/*
 * Plain mutable holder whose fields are read and written directly.
 */
package com.telvarel;

/**
 * Point du profil d'une trace : x distance cumulée (m), y altitude (m).
 */
class point_XY {
    double x, y;
}
