// Stand-in for the management server's API: the exception that plug-in entry points throw to the server.
package com.valtarex.dsview.external.nmmapi;

public class DSViewException extends Exception
{
    public DSViewException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
