/*
 * Holds a button condition's message; isValide here always returns false.
 */
package com.telvarel;

/**
 * Condition pour les boutons d'telvarel.
 *
 */
class ConditionBoutonTelvarel {

    String message;

    ConditionBoutonTelvarel(String message) {
        this.message = message;
    }

    public boolean isValide()
    {
        return false;
    }
}
