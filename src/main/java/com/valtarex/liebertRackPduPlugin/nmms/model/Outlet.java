/*
 * Models one rack PDU outlet from a dotted index, which the constructor splits into PDU, bank and
 * outlet numbers. Switching and metering come from keywords in the capabilities string, and the
 * connection state comes from the status string.
 */
package com.valtarex.liebertRackPduPlugin.nmms.model;

import java.util.StringTokenizer;

public class Outlet extends com.valtarex.genericPduPlugin.nmms.model.Outlet
{
    protected String m_capabilities;
    protected String m_outletID;
    protected int m_nBank;
    protected String m_lockedState;

    public Outlet(String index, String id, String name, String status, String capabilities)
    {
        super(index, 0, 0, 0, name, status);
        m_outletID = id;
        m_capabilities = capabilities;

        // index has the form "pdu.bank.outlet"
        StringTokenizer st = new StringTokenizer(m_index, ".");
        // The index needs at least three numeric tokens: fewer throws NoSuchElementException,
        // non-digits throw NumberFormatException, and extra tokens are ignored.
        m_pduNo = Integer.parseInt( st.nextToken() );
        m_nBank = Integer.parseInt( st.nextToken() );
        m_nOutletNumber = Integer.parseInt( st.nextToken() );
    }

    public int getPduNo()
    {
        return m_pduNo;
    }

    public String getBank()
    {
        return m_nBank+"";
    }

    public String getOutletID()
    {
        return m_outletID;
    }

    public int getNormalOutlet()
    {
        // This is a product, not a running position: bank 2, outlet 3 gives 6.
        return (m_nBank * m_nOutletNumber);
    }

    public boolean isSwitched()
    {
        return m_capabilities.toLowerCase().contains("control");
    }

    public boolean isMetered()
    {
        return (m_capabilities.toLowerCase().contains("measurement") || m_capabilities.toLowerCase().contains("no-optional"));
    }

    public int getUnitStatus()
    {
        return 2;
    }

    // 1 = unknown, 2 = on, 3 = off, 4 = locked on, 5 = locked off
    public int getConnectionStatus()
    {
        int result = 1;

        if( m_status != null )
        {
            // Locked values are tested first because "lockedoff" also contains "off". These tests
            // ignore case, but the later contains tests are case-sensitive.
            if( m_status.equalsIgnoreCase("lockedoff") )
                result = 5;
            else if( m_status.equalsIgnoreCase("lockedon") )
                result = 4;
            else if( m_status.contains("off") )
                result = 3;
            else if( m_status.contains("on") )
                result = 2;
        }

        return result;
    }

    public boolean isDefaultName()
    {
        // This matches only the whole name, such as "Receptacle 12", so the dashed standard name
        // is never treated as default.
        return m_szName.matches("Receptacle ([0-9]+)");
    }

    public String getStandardName()
    {
        return "Receptacle "+m_pduNo+"-"+m_nBank+"-"+m_nOutletNumber;
    }


}
