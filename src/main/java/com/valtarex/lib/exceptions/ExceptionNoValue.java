package com.valtarex.lib.exceptions;

/**
 * Thrown when a value is asked for that was never set.
 */
public class ExceptionNoValue extends Exception
{
    public ExceptionNoValue(String szMessage)
    {
        super(szMessage);
    }
}
