/*
 * Callback interface with one no-argument method called when an action is performed.
 */
package com.telvarel;

interface ActionListener {
    void onActionPerformed();
}
