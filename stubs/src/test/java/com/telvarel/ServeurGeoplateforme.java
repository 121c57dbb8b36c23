/*
 * Stand-in for the Géoplateforme's elevation and geocoding services, part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurGeoplateforme implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
