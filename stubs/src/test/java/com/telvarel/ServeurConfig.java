/*
 * Stand-in for Firebase Remote Config's fetch, answered from stubs/data, part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurConfig implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
