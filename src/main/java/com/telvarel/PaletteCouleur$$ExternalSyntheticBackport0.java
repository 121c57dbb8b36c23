/*
 * Declares an empty public final class with no members or behavior.
 */
package com.telvarel;

public final class PaletteCouleur$$ExternalSyntheticBackport0 {}
