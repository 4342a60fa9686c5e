package com.valtarex.lib.exceptions;

/**
 * Thrown when an argument has a value the method cannot use.
 */
public class ExceptionInvalidArgument extends Exception
{
    public ExceptionInvalidArgument(String szMessage)
    {
        super(szMessage);
    }
}
