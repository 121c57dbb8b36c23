/*
 * Declares two purge callbacks: one carrying a long value, and one that signals the end.
 */
package com.telvarel;

interface MajInfoPurge {
    public void majInfoPurge(long k);

    public void majFinPurge();
}
