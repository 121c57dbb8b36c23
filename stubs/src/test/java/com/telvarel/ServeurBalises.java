/*
 * Stand-in for the beacon servers (share and follow a position), part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurBalises implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
