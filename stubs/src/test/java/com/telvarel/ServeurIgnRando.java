/*
 * Stand-in for IGNrando's partner API and uploads, part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurIgnRando implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
