package com.valtarex.genericPduPlugin.nmms.model;

/**
 * An outlet of a PDU as read from the device: its table index, PDU and outlet numbers, name and
 * power state label. The bank number given to the constructor is not kept.
 */
public class Outlet
{
    protected String m_index;
    protected int m_pduNo;
    protected int m_nOutletNumber;
    protected String m_szName;
    protected String m_status;

    public Outlet(String index, int pduNo, int bankNumber, int outletNumber, String name, String status)
    {
        m_index = index;
        m_pduNo = pduNo;
        m_nOutletNumber = outletNumber;
        m_szName = name;
        m_status = status;
    }

    public String getIndex()
    {
        return m_index;
    }

    public String getName()
    {
        return m_szName;
    }
}
