package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address made from its text form.
 */
public class IpAddress
{
    private final InetAddress m_address;

    /**
     * Throws ExceptionInvalidArgument when the text does not give an address.
     */
    public IpAddress(String szAddress) throws ExceptionInvalidArgument
    {
        try
        {
            m_address = InetAddress.getByName(szAddress);
        }
        catch (UnknownHostException ex)
        {
            throw new ExceptionInvalidArgument("Invalid IP address: " + szAddress);
        }
    }

    public InetAddress getInetAddress()
    {
        return(m_address);
    }

    /**
     * The address in its numeric text form.
     */
    @Override
    public String toString()
    {
        return(m_address.getHostAddress());
    }
}
