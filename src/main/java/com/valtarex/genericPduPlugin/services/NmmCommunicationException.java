package com.valtarex.genericPduPlugin.services;

/**
 * Failure to talk to the appliance.
 */
public class NmmCommunicationException extends NmmOperationException
{
    public NmmCommunicationException(Throwable cause)
    {
        super(cause);
    }
}
