/*
 * Translates incoming SNMP trap notifications from the device's enterprise subtree into event maps
 * for the end user. A static table, built once at class load, maps each full trap OID to the
 * ordered list of variable-binding OIDs whose values become event arguments.
 * getEventMapFromNotification builds the trap OID, gets the arguments from getArgsFromTraps, then
 * picks the event name and fills the result map. For configuration, module, outlet and condition
 * traps, getArgsFromTraps opens a short SNMP session to the unit to turn a table and row reference
 * into the referenced value.
 */
package com.valtarex.liebertRackPduPlugin.nmms.traps;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.traps.AbstractTrapSupport;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
   This module trap support plugin is responsible for fielding SNMP traps and translating
   the traps back into events for the end user.
   For this plugin the raw event strings look like this
   ".1.3.6.1.4.1.476.1.42" + ".3.3.0.23"

   The trapLookup map converts the raw trap string to a list of variable binding
   OIDs whose values become the event arguments. For some traps these arguments
   are references to table entries, which are resolved on the device so the
   actual values can be displayed when the event is sent to the end user.
*/

public class liebertRackPduTrapSupport extends AbstractTrapSupport{
    /**
     * Written without a leading dot because it is matched with startsWith against the
     * notification's enterprise id and stripped from it to form the event name, while the lookup
     * keys below carry a leading dot.
     */
    private static final String ENTERPRISE_OID = "1.3.6.1.4.1.476.1.42";
    /**
     * Shared by every instance and filled only in the static block; keys are full trap OIDs with a
     * leading dot, and values are lists of binding OIDs in argument order.
     */
    protected static Map       trapLookup = new HashMap();

    public static final String TRAP_MIB_BASE = ".1.3.6.1.4.1.476.1.42.";

    public static final String SYSUPTIME                  = ".1.3.6.1.4.1.476.1.1.3";
    public static final String EVENT_DESCRIPTION          = TRAP_MIB_BASE + "3.7.7";
    public static final String CONDITION_TABLE            = TRAP_MIB_BASE + "3.2.3.1.2";
    public static final String CONDITIONS_PRESENT         = TRAP_MIB_BASE + "3.2.2";
    public static final String CONN_DEVICE_CNT            = TRAP_MIB_BASE + "2.1.6";
    public static final String NETWORK_NAME               = TRAP_MIB_BASE + "3.2.6";
    public static final String CONDITION_ID               = TRAP_MIB_BASE + "3.2.3.1.1";
    public static final String CONDITION_DESCR            = TRAP_MIB_BASE + "3.2.3.1.2";
    public static final String CONDITION_TIME             = TRAP_MIB_BASE + "3.2.3.1.3";
    public static final String CONDITION_TABLE_REF        = TRAP_MIB_BASE + "3.2.3.1.5";
    public static final String CONDITION_TABLE_ROW_REF    = TRAP_MIB_BASE + "3.2.3.1.6";
    /**
     * With the row reference below, these take argument positions 1 and 2 in the event parameter
     * list, and getArgsFromTraps resolves them against the device.
     */
    public static final String EVENT_PARM_TABLE_REF       = TRAP_MIB_BASE + "3.3.10.5.0";
    public static final String EVENT_PARM_TABLE_ROW_REF   = TRAP_MIB_BASE + "3.3.10.6.0";

    //Trap traps
    public static final String lgpEventConfigModified          = TRAP_MIB_BASE + "3.3.0.18";
    public static final String lgpEventModuleAdded             = TRAP_MIB_BASE + "3.3.0.19";
    public static final String lgpEventModuleRemoved           = TRAP_MIB_BASE + "3.3.0.20";
    public static final String lgpEventRcpPowerStateChangeOn   = TRAP_MIB_BASE + "3.3.0.21";
    public static final String lgpEventRcpPowerStateChangeOff  = TRAP_MIB_BASE + "3.3.0.22";
    public static final String lgpEventRcpLoadAdded            = TRAP_MIB_BASE + "3.3.0.23";
    public static final String lgpEventRcpLoadRemoved          = TRAP_MIB_BASE + "3.3.0.24";
    public static final String lgpEventConditionEntryAdded     = TRAP_MIB_BASE + "3.3.0.1";
    public static final String lgpEventConditionEntryRemoved   = TRAP_MIB_BASE + "3.3.0.2";

    /**
     * Maps the generic trap id, as a decimal string, to a fixed event name; ids 2, 3 and 5 have no
     * entry, so such traps yield no event.
     */
    static HashMap genericEvents;

    static
    {
        ArrayList<String> sysUpTimeOnly = new ArrayList<String>();
        sysUpTimeOnly.add(SYSUPTIME);

        ArrayList<String> eventDescription = new ArrayList<String>();
        eventDescription.add(SYSUPTIME);
        eventDescription.add(EVENT_DESCRIPTION);

        ArrayList<String> conditionTable = new ArrayList<String>();
        conditionTable.add(CONDITION_TABLE);

        ArrayList<String> heartbeat = new ArrayList<String>();
        heartbeat.add(SYSUPTIME);
        heartbeat.add(CONDITIONS_PRESENT);
        heartbeat.add(CONN_DEVICE_CNT);

        ArrayList<String> dnsLookupFailure = new ArrayList<String>();
        dnsLookupFailure.add(SYSUPTIME);
        dnsLookupFailure.add(NETWORK_NAME);

        // Order matters: getArgsFromTraps reads the table reference at index 3 and the row at
        // index 4 of this list.
        ArrayList<String> conditionAddedRemoved = new ArrayList<String>();
        conditionAddedRemoved.add(CONDITION_ID);
        conditionAddedRemoved.add(CONDITION_DESCR);
        conditionAddedRemoved.add(CONDITION_TIME);
        conditionAddedRemoved.add(CONDITION_TABLE_REF);
        conditionAddedRemoved.add(CONDITION_TABLE_ROW_REF);

        // Order matters: getArgsFromTraps reads the table reference at index 1 and the row at
        // index 2 of this list.
        ArrayList<String> eventParams = new ArrayList<String>();
        eventParams.add(SYSUPTIME);
        eventParams.add(EVENT_PARM_TABLE_REF);
        eventParams.add(EVENT_PARM_TABLE_ROW_REF);

        ArrayList<String> sysNormal = new ArrayList<String>();
        sysNormal.add(SYSUPTIME);
        sysNormal.add(CONN_DEVICE_CNT);

        //System enterprise
        trapLookup.put(".1.3.6.1.4.1.476.1.42.2.3.0.1", sysUpTimeOnly);
        trapLookup.put(".1.3.6.1.4.1.476.1.42.2.3.0.5", sysUpTimeOnly);
        trapLookup.put(".1.3.6.1.4.1.476.1.42.2.3.0.6", sysUpTimeOnly);
        trapLookup.put(".1.3.6.1.4.1.476.1.42.2.3.0.7", heartbeat);      // heartbeat
        trapLookup.put(".1.3.6.1.4.1.476.1.42.2.3.0.8", dnsLookupFailure); // network name lookup failure
        //tower traps
        trapLookup.put(lgpEventConditionEntryAdded, conditionAddedRemoved);
        trapLookup.put(lgpEventConditionEntryRemoved, conditionAddedRemoved);
        trapLookup.put(lgpEventConfigModified, eventParams);
        trapLookup.put(lgpEventModuleAdded, eventParams);
        trapLookup.put(lgpEventModuleRemoved, eventParams);
        trapLookup.put(lgpEventRcpPowerStateChangeOn, eventParams);
        trapLookup.put(lgpEventRcpPowerStateChangeOff, eventParams);
        trapLookup.put(lgpEventRcpLoadAdded, eventParams);
        trapLookup.put(lgpEventRcpLoadRemoved, eventParams);

        trapLookup.put(".1.3.6.1.4.1.476.1.42.3.7.8.1", eventDescription);

        trapLookup.put(".1.3.6.1.4.1.476.1.42.3.7.8.2", sysNormal);

        genericEvents = new HashMap();
        genericEvents.put("0", "avctColdStart");
        genericEvents.put("1", "avctWarmStart");
        genericEvents.put("4", "avctAuthenticationFailure");
    }


    //All traps map to a standardized hashTable. So we look these values up
    //and find the corresponding event Name. The output of this function will be
    //a hash table that contains a valid AvctEventName, and an array of
    //arguments
    public Map getEventMapFromNotification(Map notificationMap) throws NmmOperationException {
        // Fields are read by fixed keys; the enterprise id and generic id are dereferenced below
        // without a null check, so a notification lacking either throws NullPointerException.
        Map unitMap = (Map)notificationMap.get("AvctUnit");
        Integer evtId = (Integer)notificationMap.get("AvctSpecificId");
        Map varBindings = (Map) notificationMap.get("AvctSnmpVarBindings");
        Long timeStamp = (Long) notificationMap.get("AvctTimeStamp");
        String enterpriseTrap = (String) notificationMap.get("AvctEnterpriseId");

        Integer genericId = (Integer) notificationMap.get("AvctGenericId");
        if (!enterpriseTrap.startsWith(ENTERPRISE_OID))
            return null;

        // Example: enterprise id "1.3.6.1.4.1.476.1.42.3.3.0" with specific id 23 gives
        // "1.3.6.1.4.1.476.1.42.3.3.0.23", and the lookup key ".1.3.6.1.4.1.476.1.42.3.3.0.23"
        // equals lgpEventRcpLoadAdded.
        String eventId = enterpriseTrap+ "." + evtId;

        // Arguments are computed before the generic-id check, so device lookups for a trap may run
        // even when the method then returns null.
        String[] args = getArgsFromTraps(unitMap, "."+eventId, varBindings);

        // Continuing the example, removing the enterprise prefix leaves ".3.3.0.23", so the event
        // name becomes "liebert.3.3.0.23".
        eventId = eventId.replace(ENTERPRISE_OID, "");
        String szEventName = "liebert" + eventId;

        // Generic ids 0 to 5 are the standard SNMP traps, and only those listed in genericEvents
        // produce an event under the generic name; id 6 keeps the enterprise-derived name.
        if (genericId.intValue() <= 5) {
            // check for generic event names: generic ids 0 to 5, 6 being enterprise-specific
            if (!genericEvents.containsKey(genericId.toString()))
                return null;

            szEventName = (String)genericEvents.get(genericId.toString());
        }

        Map eventMap = new HashMap();

        eventMap.put("AvctClassification", "avctEvent");
        eventMap.put("AvctEventName", szEventName);
        eventMap.put("AvctEventUnit", unitMap);

        // An empty argument array is left out of the map rather than stored.
        if (args.length != 0) {
            eventMap.put("AvctEventArgs", args);
        }

        eventMap.put("AvctTimeStamp", timeStamp);
        eventMap.put("AvctEnterpriseId", enterpriseTrap);
        eventMap.put("AvctGenericId", genericId);
        eventMap.put("AvctSpecificId", evtId);

        return eventMap;
    }

    public String[] getArgsFromTraps(Map unitMap, String evtId, Map varBindings) throws NmmOperationException {
        // Lookup is an exact match on the dotted OID string, so the caller must pass it with the
        // leading dot.
        ArrayList list = (ArrayList)trapLookup.get(evtId);
        // For an unknown trap there is one empty string per variable binding, so the argument
        // count still matches the trap payload.
        if (list == null)
        {
            String[] strs = new String[varBindings.size()] ;
            for(int i =0; i < strs.length; i++) {
                strs[i] = "";
            }
            return strs;
        }
        String[] strs = new String[list.size()] ;
        Iterator iter = list.iterator();
        int i=0;

        // Arguments follow the order of the lookup list, not the order of the bindings; a binding
        // missing from the trap gives an empty string at its position.
        while(iter.hasNext())
        {
            String key = (String) iter.next();
            if (varBindings.containsKey(key))
                strs[i++] = varBindings.get(key).toString();
            else
                strs[i++] = "";
        }
        /*
         * The event parameter table reference and row are resolved on the
         * device: the first get returns the OID of the parameter, the second
         * its value, which replaces the row argument.
         */
        if (evtId.equalsIgnoreCase(lgpEventConfigModified) ||
            evtId.equalsIgnoreCase(lgpEventModuleAdded) ||
            evtId.equalsIgnoreCase(lgpEventModuleRemoved) ||
            evtId.equalsIgnoreCase(lgpEventRcpPowerStateChangeOn) ||
            evtId.equalsIgnoreCase(lgpEventRcpPowerStateChangeOff) ||
            evtId.equalsIgnoreCase(lgpEventRcpLoadAdded) ||
            evtId.equalsIgnoreCase(lgpEventRcpLoadRemoved))
        {
            // Both the table and row values must be present; otherwise no session is opened and
            // the row argument keeps its raw binding value or stays empty.
            if ((strs[1].length() > 0) && (strs[2].length() > 0))
            {
                // Parsed outside the try, so a non-numeric unit id surfaces as
                // NumberFormatException instead of NmmOperationException.
                Long unitOID = Long.parseLong( unitMap.get( "AvctOid" ).toString() );
                Unit unit = new Unit( unitOID.longValue() );

                PluginSnmpConnection  session  = null;
                try
                {
                    session = new PluginSnmpConnection( unit );
                    // The first get reads the table reference indexed by the row, which yields an
                    // OID; the second reads that OID. Concatenating with "" turns a null result
                    // into the text "null" rather than an exception.
                    String paramOID = "" + session.get( strs[1] + "[" + strs[2] + "]");
                    String param = "" + session.get(paramOID);
                    strs[2] = param;
                }
                catch( Exception ex )
                {
                    // Any failure in opening or reading is rethrown, so the whole trap translation
                    // fails rather than sending a half-resolved argument.
                    Trace.logError("liebertRackPduTrapSupport.getArgsFromTraps", "Error Establishing a network session" + unit.getName(), ex);
                    throw new NmmOperationException( ex );
                }
                finally
                {
                    if( session != null )
                    {
                        try
                        {
                            // Closing errors are swallowed so they cannot replace the result or
                            // the exception from the try.
                            session.closeConnection();
                        }
                        catch( Exception e )
                        {
                          //we did the best we could
                        }
                    }
                }
            }

        }
        /*
         * The condition table reference and row are resolved the same way.
         */
        if (evtId.equalsIgnoreCase(lgpEventConditionEntryAdded) ||
                evtId.equalsIgnoreCase(lgpEventConditionEntryRemoved))
        {
            // Same rule as for the event parameters, but with the reference at index 3 and the row
            // at index 4.
            if ((strs[3].length() > 0) && (strs[4].length() > 0))
            {
                Long unitOID = Long.parseLong( unitMap.get( "AvctOid" ).toString() );
                Unit unit = new Unit( unitOID.longValue() );

                PluginSnmpConnection  session  = null;
                try
                {
                    session = new PluginSnmpConnection( unit );
                    String paramOID = "" + session.get( strs[3] + "[" + strs[4] + "]");
                    String param = "" + session.get(paramOID);
                    strs[4] = param;
                }
                catch( Exception ex )
                {
                    Trace.logError("liebertRackPduTrapSupport.getArgsFromTraps", "Error Establishing a network session" + unit.getName(), ex);
                    throw new NmmOperationException( ex );
                }
                finally
                {
                    if( session != null )
                    {
                        try
                        {
                            session.closeConnection();
                        }
                        catch( Exception e )
                        {
                          //we did the best we could
                        }
                    }
                }
            }
            else
            {
                // Here the row argument is cleared when either part is missing, unlike the
                // parameter case, which keeps the raw row value.
                strs[4] = "";
            }

        }
        // The length equals the lookup list size for known traps, or the binding count for unknown
        // ones.
        return strs;
    }
}
