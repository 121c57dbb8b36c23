/*
 * Stand-in for the app's account server (backend.example): accounts, tokens, profiles, entitlements, part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurComptes implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
