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

    private static final String IPV4_OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";

    /**
     * Throws ExceptionInvalidArgument when the text is not a numeric IPv4 address or an IPv6
     * address (one with a colon); no host name is looked up.
     */
    public IpAddress(String szAddress) throws ExceptionInvalidArgument
    {
        if (!szAddress.contains(":") && !szAddress.matches(IPV4_OCTET + "(\\." + IPV4_OCTET + "){3}"))
        {
            throw new ExceptionInvalidArgument("Invalid IP address: " + szAddress);
        }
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
