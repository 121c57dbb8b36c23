/*
 * Stand-in for the Géoplateforme's itinerary service, part of ServeursLocaux: GET /navigation/itineraire
 * answers the plainest route, the straight line from start to end ("longitude,latitude" each), with its
 * length in metres and the time it takes at a walker's 4 km/h, in seconds; its geometry is what the app reads.
 */
package com.telvarel;

import java.util.Locale;

final class ServeurItineraire implements ServeursLocaux.Service {

    private static final double RAYON_TERRE_M = 6_371_000;
    private static final double VITESSE_PIETON_M_S = 4 / 3.6;

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        // The profile, optimization and resource parameters are not read: every call gets the same
        // walked straight line, whereas the service routes along the network for the profile and
        // optimization asked.
        if (!appel.chemin.equals("/navigation/itineraire")) return null;
        double[] depart = lonLat(appel.parametre("start"));
        double[] arrivee = lonLat(appel.parametre("end"));
        if (depart == null || arrivee == null) {
            return ServeursLocaux.Reponse.json(400, "{\"error\":{\"message\":\"start and end are longitude,latitude\"}}");
        }
        double distance = distance(depart, arrivee);
        return ServeursLocaux.Reponse.json(200, String.format(Locale.ROOT, "{\"distance\":%.1f,\"duration\":%.0f,"
                + "\"distanceUnit\":\"meter\",\"timeUnit\":\"second\",\"geometry\":{\"type\":\"LineString\","
                + "\"coordinates\":[[%s,%s],[%s,%s]]}}", distance, distance / VITESSE_PIETON_M_S,
                depart[0], depart[1], arrivee[0], arrivee[1]));
    }

    /** "longitude,latitude" as {longitude, latitude}; null when it is not that. */
    private static double[] lonLat(String texte) {
        String[] parties = texte == null ? new String[0] : texte.split(",");
        try {
            return parties.length == 2 ? new double[]{Double.parseDouble(parties[0]), Double.parseDouble(parties[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance, in metres (haversine). */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * RAYON_TERRE_M * Math.asin(Math.sqrt(h));
    }
}
