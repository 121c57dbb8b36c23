/*
 * Unchecked exception raised with a fixed message for an invalid IUID.
 */
package com.telvarel;

public class IUIDException extends RuntimeException
{
    IUIDException()
    {
        super("Illegal Iphigénie IUID");
    }
}
