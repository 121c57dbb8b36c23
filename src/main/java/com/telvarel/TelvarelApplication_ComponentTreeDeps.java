/*
 * Declares an empty final class with no fields or methods.
 */
package com.telvarel;

public final class TelvarelApplication_ComponentTreeDeps {
}
