/*
 * Stand-in for the news pages, part of ServeursLocaux.
 */
package com.telvarel;

final class ServeurNouvelles implements ServeursLocaux.Service {

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        return null;
    }
}
