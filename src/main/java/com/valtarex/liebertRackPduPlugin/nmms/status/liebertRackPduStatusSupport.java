package com.valtarex.liebertRackPduPlugin.nmms.status;

import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.ConnectionStatus;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.nmms.status.AbsUnitStatusFeature;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.liebertRackPduPlugin.nmms.model.Outlet;
import com.valtarex.liebertRackPduPlugin.nmms.model.Pdu;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Status feature for the rack PDU. It builds one UnitStatus tree: the PDU with ID 1 is the root,
 * every other PDU hangs off it as an "avctSpc" connection, and each outlet hangs off its own PDU
 * as a power connection.
 */
public class liebertRackPduStatusSupport extends AbsUnitStatusFeature{


    /**
     * Reads the PDU and outlet tables of the device and builds the UnitStatus
     * structure with its cascade and power connection statuses.
     *
     * @param unit unit to read the status from
     * @return status of the master PDU, or null if it could not be read
     */
   public UnitStatus getStatusInformation(Unit unit)
   {
        Trace.logInfo("liebertRackPduStatusSupport:status","Getting basic appliance info");
        // The session is created outside the try so the finally block can always close it.
        PluginSnmpConnection   session = new PluginSnmpConnection();
        UnitStatus avctPdu = null;
        try
        {
            session.openConnection(unit);

            Trace.logInfo("liebertRackPduStatusSupport:status","Getting Tower info: " + session.getAddress());
            List<Pdu> pdus = getPduInfo(session);
            List<Outlet> outlets = getOutletInfo(session);

            if(outlets == null){
                //we're screwed. We were unable to get the list of outlets we
                //had hoped to use to build the database representation.
            }else{
               Trace.logInfo("liebertRackPduStatusSupport:","Creating cascade and power connections...");
                /*
                 * Set up the cascades and avctTarget connections
                 * 1.) Find the Master PDU and create a new UnitStatus object for
                 * it then assign the avctTarget ConnectionStatuses to it.
                 * 2.) For each UnitStatus representing
                 *  an SPC pduing the Master Pdu assign an SPC connection status
                 */
                for(Pdu pdu : pdus){
                    // Outlets must be merged before createTargetStatus, because that method builds
                    // targets only from pdu.getOutlets().
                    pdu.mergeOutlets(outlets);
                    // avctPdu is set only in this branch, so the other PDUs rely on the master
                    // having come earlier in the list.
                    if(pdu.getPduID() == 1){
                        //this is the master pdu
                        avctPdu = new UnitStatus(0L,
                                "avctCategoryPdu",
                                pdu.getIndex(),
                                true,
                                pdu.getUnitStatus());
                        //create target connections
                        createTargetStatus(pdu, avctPdu);
                    }else{
                        UnitStatus tPdu = new UnitStatus(0L,
                                "avctCategoryPdu",
                                pdu.getIndex(),
                                true,
                                pdu.getUnitStatus());
                        // The connection ID is the PDU ID as text, so PDU ID 2 gives "2".
                        ConnectionStatus cs = new ConnectionStatus(""+pdu.getPduID(),
                                pdu.getIndex(),
                                "avctSpc",
                                pdu.getConnectionStatus(),
                                tPdu);
                        createTargetStatus(pdu,tPdu);
                        // This attaches the secondary PDU, with its outlets already added in the
                        // line above, to the master's tree.
                        avctPdu.addConnectionStatus(cs);
                    }
                }
            }
        }
        catch( Exception ex ){
            // A failed read gives no status, never a partly built tree.
            Trace.logError("liebertRackPduStatusSupport:status", "Cannot read the status", ex);
            avctPdu = null;
        }
        finally{
            try
            {
                // The close runs on every path. A close failure is only logged, so it never
                // replaces the status being returned.
                session.closeConnection();
            } catch (Exception e){
                Trace.logError("liebertRackPduStatusSupport:status", "sendPowerCmds close connection", e);
            }
        }
        // This is null if the outlets were not read, no PDU had ID 1, or any step threw; the
        // exception is logged above.
        return avctPdu;
    }

    /**
     * This method iterates through all the Outlets for a given Pdu and
     * creates an avctTarget device UnitStatus for them. Then creates a power connection
     * (switched or metered only) for them on the Pdu UnitStatus.
     * @param pdu Pdu to populate targets for
     * @param tPdu UnitStatus/PDU which the status for these outlets will be added to
     */
    public void createTargetStatus(Pdu pdu, UnitStatus tPdu){
        // Each outlet gets its own target UnitStatus. A PDU with no outlets adds no connections.
        for(Outlet outlet : pdu.getOutlets()){
            UnitStatus tgtStatus = new UnitStatus(0L,
                    "avctCategoryTargetDevice",
                    pdu.getIndex(),
                    outlet.getIndex(),
                    true,
                    outlet.getUnitStatus());
            // Switched outlets get an "avctPower" connection and all others get
            // "powerConnectionMeteredOnly", keyed by the outlet ID as text.
            ConnectionStatus cs = new ConnectionStatus(""+outlet.getOutletID(),
                    outlet.getIndex(),
                    outlet.isSwitched()?"avctPower":"powerConnectionMeteredOnly",
                    outlet.getConnectionStatus(),
                    tgtStatus);
            tPdu.addConnectionStatus(cs);
        }
    }

    /**
     * Reads the PDU entry table. The snmp connection must be opened previous
     * to calling this.
     * @param session open snmp connection
     * @return List of Pdu
     */
    protected List<Pdu> getPduInfo(PluginSnmpConnection   session)
            throws NmmCommunicationException{
        // The returned instance is discarded.
        ResourceHandler.getInstance();
        try
        {
            List<Pdu> pduInfoList = new ArrayList<Pdu>();

            HashSet hs = new HashSet();
            hs.add( "lgpPduEntryId[]" );
            hs.add( "lgpPduEntryUsrLabel[]" );
            hs.add( "lgpPduEntrySysStatus[]" );

            // A single get fetches all three columns. The result is keyed by column name with the
            // row index in brackets.
            MibMap mibMap = session.get(hs);
            // The keys of the Id column's sub-map list the rows that exist, and they drive the
            // loop below.
            MibMap mibMapIndexes = (MibMap) mibMap.get("lgpPduEntryId[]");

            //Now lets populate the objects...
            Trace.logInfo("LiebertstatusSupport: getPduInfo", "Evaluating the data returned...");
            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();
                // The key must reduce to a decimal row index, for example "[3]" becomes "3". It is
                // then used as "lgpPduEntryUsrLabel[3]" and parsed as an Integer below.
                szKey = szKey.replace("[", "").replace("]", "");
                String szName = (String)mibMap.get("lgpPduEntryUsrLabel[" + szKey + "]");
                Trace.logInfo("liebertRackPduStatusSupport:getOutletInfo", "Discovered Outlet=" + szKey + " Name=" + szName);
                Long status = (Long) mibMap.get("lgpPduEntrySysStatus[" +szKey+ "]");
                // The row index is the first Pdu argument. A key that is not decimal throws
                // NumberFormatException here.
                Pdu tower = new Pdu(new Integer(szKey).intValue(),
                        szName,
                        status.intValue());
                pduInfoList.add(tower);
            }
            return pduInfoList;
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError("liebertRackPduStatusSupport:getOutletInfo",
            "Mib Access failed", soe);
            // SNMP failures are wrapped so callers only see NmmCommunicationException.
            throw new NmmCommunicationException(soe);
        }
    }

    /**
     * Reads the PDU-RCP table and creates an Outlet object for each entry.
     * @param session open snmp connection
     * @return List of Outlet
     * @throws NmmCommunicationException
     */
    protected List<Outlet> getOutletInfo(PluginSnmpConnection   session)
            throws NmmCommunicationException{
        ResourceHandler.getInstance();
        try
        {
            List<Outlet> outletInfoList = new ArrayList<Outlet>();

            /*read the PDU-RCP table */
            HashSet set = new HashSet();
            set.add("lgpPduRcpEntryId[]");
            set.add("lgpPduRcpEntryUsrLabel[]");
            set.add("lgpPduRcpEntryPwrState[]");
            set.add("lgpPduRcpEntryCapabilities[]"); 

            Trace.logInfo("liebertRackPduStatusSupport:getOutletInfo", "Sending SNMP request to get outlet status information");
            // The four RCP columns are fetched in one request and indexed by row like the PDU
            // table.
            MibMap mibMapTable = session.get(set);
            MibMap mibMapIndexes = (MibMap) mibMapTable.get("lgpPduRcpEntryId[]");

            //Now lets populate the objects...
            Trace.logInfo("liebertRackPduStatusSupport:getOutletInfo", "Evaluating the data returned...");
            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();
                szKey = szKey.replace("[", "").replace("]", "");
                String szName = (String)mibMapTable.get("lgpPduRcpEntryUsrLabel[" + szKey + "]");
                Trace.logInfo("liebertRackPduStatusSupport:getOutletInfo", "Discovered Outlet=" + szKey + " Name=" + szName);
                // Values are turned into text with toString, so whatever value type the MibMap
                // holds is accepted.
                String status = mibMapTable.get("lgpPduRcpEntryPwrState[" +szKey+ "]").toString();
                String id = mibMapTable.get("lgpPduRcpEntryId[" +szKey+ "]").toString();
                String capabilities = mibMapTable.get("lgpPduRcpEntryCapabilities[" +szKey+ "]").toString();

                // The row index and the Id column value are passed separately.
                Outlet outletInfo = new Outlet(szKey, id, szName, status, capabilities);

                outletInfoList.add(outletInfo);
            }
            return outletInfoList;
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError("liebertRackPduStatusSupport:getOutletInfo",
            "Mib Access failed", soe);
            throw new NmmCommunicationException(soe);
        }
    }
}
