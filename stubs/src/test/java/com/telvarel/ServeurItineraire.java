/*
 * Stand-in for the Géoplateforme's itinerary service, part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurItineraire implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
