/*
 * Stand-in for Data-Avalanche's API, part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurAvalanches implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
