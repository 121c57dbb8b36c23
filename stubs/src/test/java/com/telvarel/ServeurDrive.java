/*
 * Stand-in for Google Drive v3, part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurDrive implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
