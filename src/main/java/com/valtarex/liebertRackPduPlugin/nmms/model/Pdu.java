package com.valtarex.liebertRackPduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDU of the appliance as read from the PDU table: id, label, system status bits, and the
 * outlets and model merged in from the other tables.
 */
public class Pdu
{
    protected int m_nPduID;
    protected String m_szName;
    protected long m_lSysStatus;
    protected String m_szModel;
    protected List<Outlet> m_alOutlets = new ArrayList<Outlet>();

    /**
     * The serial number and branch count are not kept.
     */
    public Pdu(int pduID, String name, Long sysStatus, String serialNumber, Long rbCount)
    {
        m_nPduID = pduID;
        m_szName = name;
        m_lSysStatus = sysStatus.longValue();
    }

    public Pdu(int pduID, String name, int sysStatus)
    {
        m_nPduID = pduID;
        m_szName = name;
        m_lSysStatus = sysStatus;
    }

    public int getPduID()
    {
        return m_nPduID;
    }

    /**
     * The PDU's table index, which is its id.
     */
    public String getIndex()
    {
        return "" + m_nPduID;
    }

    public String getName()
    {
        return m_szName;
    }

    public String getModel()
    {
        return m_szModel;
    }

    public void setModel(String model)
    {
        m_szModel = model;
    }

    public void setWiringType(String wiringType)
    {
        // the wiring type is not kept
    }

    /**
     * Keeps the outlets whose PDU number is this PDU's id.
     */
    public void mergeOutlets(List<Outlet> outlets)
    {
        m_alOutlets.clear();
        for (Outlet outlet : outlets)
        {
            if (outlet.getPduNo() == m_nPduID)
            {
                m_alOutlets.add(outlet);
            }
        }
    }

    public List<Outlet> getOutlets()
    {
        return m_alOutlets;
    }

    public boolean isSwitched()
    {
        for (Outlet outlet : m_alOutlets)
        {
            if (outlet.isSwitched())
                return true;
        }
        return false;
    }

    public boolean isMetered()
    {
        for (Outlet outlet : m_alOutlets)
        {
            if (outlet.isMetered())
                return true;
        }
        return false;
    }

    // 1 = unknown, 2 = normal, 3 = warning, 4 = alarm; from the status bits in the order that
    // pduOverviewController.convertPduStatus reads them: bit 0 normal, bit 1 startup, bit 3
    // normal with warning, bit 4 normal with alarm, none of them abnormal operation.
    public int getUnitStatus()
    {
        if ((m_lSysStatus & 0x0001) == 0x0001)
            return 2;
        if ((m_lSysStatus & 0x0002) == 0x0002)
            return 3;
        if ((m_lSysStatus & 0x0008) == 0x0008)
            return 3;
        return 4;
    }

    // 1 = unknown, 2 = on: a PDU that reports normal, startup, warning or alarm operation is on,
    // one in abnormal operation unknown.
    public int getConnectionStatus()
    {
        if ((m_lSysStatus & 0x001B) != 0)
            return 2;
        return 1;
    }
}
