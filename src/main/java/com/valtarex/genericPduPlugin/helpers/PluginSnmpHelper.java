package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibXmlLoader;
import com.valtarex.protocols.snmp.SnmpHelper;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.smi.SMIConstants;

/**
 * SNMP reads and writes on the appliance of a unit's entity map. Variables are named as
 * PluginSnmpConnection.get(Collection) reads them.
 */
public class PluginSnmpHelper
{
    /**
     * Reads the variables (each a name or name[idx]) and answers each requested name with its value,
     * or null when the appliance lacks it.
     */
    public static Map getMibData(Map entityMap, List vars) throws SnmpOperationException
    {
        MibMap mibMap = read(entityMap, vars);
        HashMap values = new HashMap();
        Iterator iter = vars.iterator();
        while (iter.hasNext())
        {
            String szVar = (String) iter.next();
            values.put(szVar, mibMap.get(szVar));
        }
        return values;
    }

    /**
     * Reads the columns (name[], name[1][], name[1][][]) and answers the rows keyed by dotted index,
     * each a List of the requested columns' values in request order (null where a column lacks the row).
     */
    public static Map getMibTableData(Map entityMap, List vars) throws SnmpOperationException
    {
        MibMap mibMap = read(entityMap, vars);
        LinkedHashMap rows = new LinkedHashMap();
        for (int i = 0; i < vars.size(); i++)
        {
            String szVar = (String) vars.get(i);
            // the column's rows, keyed "[idx]"
            Map column = (Map) mibMap.get(szVar.substring(0, szVar.indexOf('[')) + "[]");
            Iterator iter = column.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String szKey = (String) entry.getKey();
                String szIndex = szKey.substring(1, szKey.length() - 1);
                List row = (List) rows.get(szIndex);
                if (row == null)
                {
                    row = new ArrayList();
                    for (int j = 0; j < vars.size(); j++)
                    {
                        row.add(null);
                    }
                    rows.put(szIndex, row);
                }
                row.set(i, entry.getValue());
            }
        }
        return rows;
    }

    /**
     * Writes every entry (name or name[idx] to its value) in one set. The value of an enumerated
     * object may be its display symbol (data.symbols.&lt;alias or name&gt;.&lt;label&gt;), its
     * label or its number; others take text, a number, a dotted OID or an address as their
     * syntax wants. An unknown name, a value that does not fit or an error status throws.
     */
    public static void setMibData(Map entityMap, Map values) throws SnmpOperationException
    {
        VarBindList vbList = new VarBindList();
        Iterator iter = values.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            vbList.addVarBind(toVarBind((String) entry.getKey(), entry.getValue().toString()));
        }
        SnmpResponse response = SnmpHelper.set(vbList, PluginSnmpConnection.createPeer(entityMap));
        if (response.getErrorStatus() != PDU.noError)
        {
            throw new SnmpOperationException("SNMP set of " + values.keySet() + " failed with error status "
                    + response.getErrorStatus());
        }
    }

    private static VarBind toVarBind(String szVar, String szValue) throws SnmpOperationException
    {
        int nBracket = szVar.indexOf('[');
        String szBase = (nBracket < 0) ? szVar : szVar.substring(0, nBracket);
        String szIndex = (nBracket < 0) ? "0" : szVar.substring(nBracket + 1, szVar.length() - 1).replace("][", ".");
        MibObject mo = MibXmlLoader.find(szBase);
        if (mo == null)
        {
            throw new SnmpOperationException("Unknown MIB name " + szBase);
        }
        VarBind vb = new VarBind(mo.getOid() + "." + szIndex);
        try
        {
            switch (mo.getSyntax())
            {
                case SMIConstants.SYNTAX_INTEGER:
                    vb.setIntegerValue(mo.isEnumerated() ? enumValue(mo, szValue) : Integer.parseInt(szValue));
                    break;
                case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                    String[] parts = szValue.split("\\.");
                    int[] oid = new int[parts.length];
                    for (int i = 0; i < parts.length; i++)
                    {
                        oid[i] = Integer.parseInt(parts[i]);
                    }
                    vb.setOidValue(oid);
                    break;
                case SMIConstants.SYNTAX_IPADDRESS:
                    vb.setIpAddressValue(new IpAddress(szValue));
                    break;
                case SMIConstants.SYNTAX_COUNTER32:
                case SMIConstants.SYNTAX_UNSIGNED_INTEGER32:
                case SMIConstants.SYNTAX_TIMETICKS:
                    vb.setUnsignedValue(Long.parseLong(szValue), mo.getSyntax());
                    break;
                default:
                    vb.setStringValue(szValue);
            }
        }
        catch (Exception e)
        {
            throw new SnmpOperationException("Invalid value " + szValue + " for " + szVar);
        }
        return vb;
    }

    /**
     * The number of a display symbol, a label or a number of the enumerated object.
     */
    private static int enumValue(MibObject mo, String szValue)
    {
        ResourceHandler rh = ResourceHandler.getInstance();
        String szPrefix = "data.symbols." + ((mo.getAlias() != null) ? mo.getAlias() : mo.getName()) + ".";
        String szLabel = szValue;
        // the label is the end of the symbol's key data.symbols.<alias or name>.<label>
        for (String szKey : rh.getKeys())
        {
            if (szKey.startsWith(szPrefix) && szValue.equals(rh.getResource(szKey)))
            {
                szLabel = szKey.substring(szPrefix.length());
            }
        }
        Integer value = mo.getEnumValue(szLabel);
        return (value != null) ? value : Integer.parseInt(szValue);
    }

    private static MibMap read(Map entityMap, List vars) throws SnmpOperationException
    {
        PluginSnmpConnection session = new PluginSnmpConnection(new Unit(null, entityMap));
        try
        {
            return session.get(vars);
        }
        finally
        {
            session.closeConnection();
        }
    }
}
