package com.valtarex.protocols.snmp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of varbinds.
 */
public class VarBindList
{
    private final Vector<VarBind> m_varbinds = new Vector<>();

    public void addVarBind(VarBind vb)
    {
        m_varbinds.add(vb);
    }

    public int size()
    {
        return(m_varbinds.size());
    }

    /**
     * Throws ExceptionInvalidIndex when the list holds no varbind at that position.
     */
    public VarBind varbindAt(int nIndex)
    {
        if (nIndex < 0 || nIndex >= m_varbinds.size())
        {
            throw new ExceptionInvalidIndex("No varbind at " + nIndex + " of " + m_varbinds.size());
        }
        return(m_varbinds.get(nIndex));
    }

    public Enumeration<VarBind> varbinds()
    {
        return(m_varbinds.elements());
    }
}
