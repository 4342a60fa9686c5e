package com.valtarex.genericPduPlugin.network;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibXmlLoader;
import com.valtarex.protocols.snmp.SnmpHelper;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.smi.SMIConstants;

/**
 * SNMP session on the appliance of a unit. A variable is a MIB name, its alias or a dotted OID:
 * "name" is the scalar (.0), "name[idx]" one instance, "name[]" the whole column and "name[1][]",
 * "name[1][][]" the column under the fixed leading index part. A dotted OID without brackets is the
 * instance itself. Values follow the syntax of the answer: INTEGER gives Integer (the label when the
 * MIB object is enumerated), Counter32, Gauge32 and TimeTicks give Long, strings, OIDs and IP
 * addresses give String (a PhysAddress as colon-separated hex, "00:09:F5:01:02:03"), a missing
 * instance gives null.
 */
public class PluginSnmpConnection
{
    protected SnmpPeer m_peer;

    public PluginSnmpConnection()
    {
    }

    public PluginSnmpConnection(Unit unit) throws SnmpOperationException
    {
        openConnection(unit);
    }

    protected PluginSnmpConnection(SnmpPeer peer)
    {
        m_peer = peer;
    }

    /**
     * Prepares the peer from the unit's address and SNMP settings.
     */
    public void openConnection(Unit unit) throws SnmpOperationException
    {
        m_peer = createPeer(unit.getEntityMap());
    }

    public void closeConnection()
    {
        m_peer = null;
    }

    public String getAddress()
    {
        return m_peer.getAddress().getHostAddress();
    }

    /**
     * The peer for an entity map's AvctIpAddress and SNMP settings (see Unit).
     */
    public static SnmpPeer createPeer(Map entityMap) throws SnmpOperationException
    {
        SnmpPeer peer;
        try
        {
            peer = new SnmpPeer(InetAddress.getByName((String) entityMap.get(Unit.KEY_IP_ADDRESS)));
        }
        catch (UnknownHostException uhe)
        {
            throw new SnmpOperationException(uhe);
        }
        if ("v3".equals(entityMap.get(Unit.KEY_SNMP_VERSION)))
        {
            peer.setSnmpVersion(SnmpPeer.enumSNMPversion.v3);
            peer.setV3UserName((String) entityMap.get(Unit.KEY_V3_USER));
            peer.setV3SecurityName((String) entityMap.get(Unit.KEY_V3_USER));
            String szAuthType = (String) entityMap.get(Unit.KEY_V3_AUTH_TYPE);
            String szPrivType = (String) entityMap.get(Unit.KEY_V3_PRIV_TYPE);
            peer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.noAuthNoPriv);
            peer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.MD5);
            peer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.DES);
            if (szAuthType != null)
            {
                peer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.authNoPriv);
                peer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.valueOf(szAuthType));
                peer.setV3AuthPassword((String) entityMap.get(Unit.KEY_V3_AUTH_PASSWORD));
                if (szPrivType != null)
                {
                    peer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.authPriv);
                    peer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.valueOf(szPrivType));
                    peer.setV3PrivPassword((String) entityMap.get(Unit.KEY_V3_PRIV_PASSWORD));
                }
            }
        }
        else
        {
            peer.setCommunity((String) entityMap.get(Unit.KEY_READ_COMMUNITY));
            peer.setWriteCommunity((String) entityMap.get(Unit.KEY_WRITE_COMMUNITY));
        }
        return peer;
    }

    /**
     * The value of one variable (a name, "table[row]" or a bare dotted OID), or null when missing.
     */
    public Object get(String szVar) throws SnmpOperationException
    {
        return get(Collections.singletonList(szVar)).get(szVar);
    }

    /**
     * Reads the variables: the instances in one get, the columns in one walk. The answer holds each
     * instance under its requested name and each column's rows as "name[idx]" (full index), in walk order.
     */
    public MibMap get(Collection vars) throws SnmpOperationException
    {
        MibMap mibMap = new MibMap();
        List<String> alInstanceOids = new ArrayList<String>();
        List<String> alInstanceNames = new ArrayList<String>();
        List<String> alColumnNames = new ArrayList<String>();
        List<String> alColumnOids = new ArrayList<String>();
        List<String> alColumnPrefixes = new ArrayList<String>();

        Iterator iter = vars.iterator();
        while (iter.hasNext())
        {
            String szVar = (String) iter.next();
            int nBracket = szVar.indexOf('[');
            if (nBracket < 0)
            {
                // a name is the scalar, a dotted OID the instance itself
                MibObject mo = MibXmlLoader.find(szVar);
                alInstanceNames.add(szVar);
                alInstanceOids.add(mo != null ? mo.getOid() + ".0" : resolveOid(szVar));
                continue;
            }
            String szBase = szVar.substring(0, nBracket);
            String szOid = resolveOid(szBase);
            // "[1][][]" gives the parts "1", "", ""
            String[] parts = szVar.substring(nBracket + 1, szVar.length() - 1).split("\\]\\[", -1);
            String szIndex = "";
            boolean bColumn = false;
            for (String szPart : parts)
            {
                if (szPart.length() == 0)
                {
                    bColumn = true;
                    break;
                }
                szIndex = (szIndex.length() == 0) ? szPart : szIndex + "." + szPart;
            }
            if (bColumn)
            {
                alColumnNames.add(szBase);
                alColumnOids.add(szOid);
                alColumnPrefixes.add((szIndex.length() == 0) ? szOid : szOid + "." + szIndex);
            }
            else
            {
                alInstanceNames.add(szVar);
                alInstanceOids.add(szOid + "." + szIndex);
            }
        }

        if (!alInstanceOids.isEmpty())
        {
            List<VarBind> alAnswer = request(alInstanceOids, false);
            for (int i = 0; i < alInstanceNames.size(); i++)
            {
                mibMap.put(alInstanceNames.get(i), alAnswer.get(i) == null ? null : toValue(alAnswer.get(i)));
            }
        }

        // Walk the columns side by side; a column ends when get-next leaves its prefix.
        List<String> alCursors = new ArrayList<String>(alColumnPrefixes);
        List<Integer> alActive = new ArrayList<Integer>();
        for (int i = 0; i < alCursors.size(); i++)
        {
            alActive.add(Integer.valueOf(i));
        }
        while (!alActive.isEmpty())
        {
            List<String> alNext = new ArrayList<String>();
            for (Integer column : alActive)
            {
                alNext.add(alCursors.get(column.intValue()));
            }
            List<VarBind> alAnswer = request(alNext, true);
            List<Integer> alStillActive = new ArrayList<Integer>();
            for (int i = 0; i < alActive.size(); i++)
            {
                int nColumn = alActive.get(i).intValue();
                VarBind vb = alAnswer.get(i);
                if (vb == null || vb.getSyntax() == SMIConstants.SYNTAX_NULL || !vb.getName().startsWith(alColumnPrefixes.get(nColumn) + "."))
                {
                    continue;
                }
                String szOid = vb.getName();
                mibMap.put(alColumnNames.get(nColumn) + "[" + szOid.substring(alColumnOids.get(nColumn).length() + 1) + "]", toValue(vb));
                alCursors.set(nColumn, szOid);
                alStillActive.add(Integer.valueOf(nColumn));
            }
            alActive = alStillActive;
        }
        return mibMap;
    }

    /**
     * Sends a get or get-next of the OIDs and answers one varbind per OID, null for an OID that the
     * appliance lacks (noSuchName, error status 2: the request is sent again without it). Any other
     * error status (100: no answer) becomes an SnmpOperationException.
     */
    private List<VarBind> request(List<String> alOids, boolean bNext) throws SnmpOperationException
    {
        List<VarBind> alAnswer = new ArrayList<VarBind>(Collections.nCopies(alOids.size(), (VarBind) null));
        List<Integer> alAsked = new ArrayList<Integer>();
        for (int i = 0; i < alOids.size(); i++)
        {
            alAsked.add(Integer.valueOf(i));
        }
        while (!alAsked.isEmpty())
        {
            VarBindList vbList = new VarBindList();
            for (Integer asked : alAsked)
            {
                vbList.addVarBind(new VarBind(alOids.get(asked.intValue())));
            }
            SnmpResponse response = bNext ? SnmpHelper.getNext(vbList, m_peer) : SnmpHelper.get(vbList, m_peer);
            if (response.getErrorStatus() == PDU.noSuchName && response.getErrorIndex() > 0)
            {
                alAsked.remove(response.getErrorIndex() - 1);
                continue;
            }
            if (response.getErrorStatus() != PDU.noError || response.getVarBindList() == null)
            {
                Trace.logError("PluginSnmpConnection:request", "SNMP request to " + getAddress() + " failed, error status " + response.getErrorStatus());
                throw new SnmpOperationException("SNMP request to " + getAddress() + " failed, error status " + response.getErrorStatus());
            }
            List<VarBind> alReturned = Collections.list(response.getVarBindList().varbinds());
            for (int i = 0; i < alAsked.size(); i++)
            {
                alAnswer.set(alAsked.get(i).intValue(), alReturned.get(i));
            }
            break;
        }
        return alAnswer;
    }

    /**
     * The Java value of a returned varbind: Integer (or the enumeration label of its MIB object),
     * Long, String, or null for a missing instance.
     */
    private static Object toValue(VarBind vb) throws SnmpOperationException
    {
        try
        {
            switch (vb.getSyntax())
            {
                case SMIConstants.SYNTAX_INTEGER:
                    int nValue = vb.getIntegerValue();
                    MibObject mo = MibXmlLoader.findByOid(vb.getName());
                    if (mo != null && mo.isEnumerated() && mo.getLabel(nValue) != null)
                    {
                        return mo.getLabel(nValue);
                    }
                    return Integer.valueOf(nValue);
                case SMIConstants.SYNTAX_COUNTER32:
                case SMIConstants.SYNTAX_GAUGE32:
                case SMIConstants.SYNTAX_TIMETICKS:
                    return Long.valueOf(vb.getUnsignedValue());
                case SMIConstants.SYNTAX_OCTET_STRING:
                    MibObject moString = MibXmlLoader.findByOid(vb.getName());
                    if (moString != null && "PhysAddress".equals(moString.getSyntaxName()))
                    {
                        return HexFormat.ofDelimiter(":").withUpperCase().formatHex(vb.getOctetStringValue());
                    }
                    return vb.getStringValue();
                case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                case SMIConstants.SYNTAX_IPADDRESS:
                    return vb.getStringValue();
                default:
                    return null;
            }
        }
        catch (Exception ex)
        {
            throw new SnmpOperationException(ex);
        }
    }

    private static String resolveOid(String szBase) throws SnmpOperationException
    {
        MibObject mo = MibXmlLoader.find(szBase);
        if (mo != null)
        {
            return mo.getOid();
        }
        if (szBase.matches("\\.?[0-9]+(\\.[0-9]+)*"))
        {
            return szBase.startsWith(".") ? szBase.substring(1) : szBase;
        }
        Trace.logError("PluginSnmpConnection:resolveOid", "Unknown MIB name " + szBase);
        throw new SnmpOperationException("Unknown MIB name " + szBase);
    }
}
