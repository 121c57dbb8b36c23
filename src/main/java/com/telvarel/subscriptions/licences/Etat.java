/*
 * Automaton states, saved as ordinals, so their order must not change.
 */
package com.telvarel.subscriptions.licences;

public enum Etat {
    AUCUNE_LICENCE,
    LICENCE_PERIME,
    VALIDE,
    SURSIT_LONG,
    SURSIT_COURT,
    TRANSIT,
}
