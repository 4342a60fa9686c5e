/*
 * Discovers a rack PDU over SNMP and turns it into a DiscoveredUnit tree with power and cascade
 * connections. discover reads system and agent properties, then rejects the unit if its
 * sysObjectId is not in the set the Nmm reports or its agent reports the RPC2K type. It then reads
 * the PDU and power-source tables into Pdu objects and the receptacle table into Outlet objects.
 * createDiscoveredUnit lets each Pdu take its outlets through mergeOutlets, connects the outlets
 * of the PDU with ID 1 straight to the appliance, and models every other PDU as a cascade unit
 * that holds its own outlet connections. SNMP failures in the property and table readers are
 * rethrown as NmmCommunicationException, while getRPCType absorbs its failures and falls back to
 * RPC1K.
 */
package com.valtarex.liebertRackPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.nmms.discover.AbstractDiscoverSupport;
import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.liebertRackPduPlugin.nmms.model.Outlet;
import com.valtarex.liebertRackPduPlugin.nmms.model.Pdu;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Relies on state inherited from AbstractDiscoverSupport: m_nmm supplies the supported IDs, and
 * m_szApplianceNamePattern with m_nApplianceMacIndex drive the default-name test; none of these
 * are set in this class.
 */
public class liebertRackPduDiscoverSupport extends AbstractDiscoverSupport
{
   private static final String METERED_ONLY = "powerMonitoringConnection";
   
   /***********************************************************************
     Discovery entry function
     @param session - SNMP Session
     @param info - discovery info
     @return DiscoveredUnit - the discovered appliance
    ***********************************************************************/
   protected DiscoveredUnit discover (ApplianceSnmpSession session, Map info) throws NmmOperationException
   {
      // The properties are read first because they carry the sysObjectId tested below, and the
      // support check runs before any table walk, so an unsupported unit costs only the property
      // and device-ID requests.
      Trace.logInfo ("LiebertDiscoverSupport:discover", "Getting basic appliance info");
     // Get major appliance properties
      Properties applianceProperties = getApplianceProperties (session);

      // getRPCType sends its own SNMP request, catches every exception and never returns null, so
      // rpcType.equals below cannot hit a null and this step cannot abort discovery.
      String rpcType = getRPCType(session);
      
      // Get the sysObjectID value
      String szSysObjectId = applianceProperties.getProperty ("sysObjectId");
      
      // Check to see if this sysObjectID is something which we support
      Set setSupportedSysObjectIds = m_nmm.getIds ("snmp");
      // A null supported-ID set, an ID missing from it, or an RPC2K agent each reject the unit;
      // the null test comes first so contains is never called on null.
      if (setSupportedSysObjectIds == null || (setSupportedSysObjectIds.contains (szSysObjectId) == false) || rpcType.equals("RPC2K"))
      {
         Trace.logError ("LiebertDiscoverSupport:discover","The sysObjectId=" + szSysObjectId + " returned by address=" + session.getAddress() + " is not supported by the Nmm"); 
         // Rejection is signalled only by this exception, so callers get no DiscoveredUnit for
         // unsupported hardware.
         throw new NmmOperationException (null, 101);
      }

      // Get PDU info
      Trace.logInfo ("LiebertDiscoverSupport:discover","Getting Tower info: " + session.getAddress());
      // One Pdu per lgpPduEntryId row, with model and wiring type filled from the power-source
      // table; outlets are read separately and only grouped per PDU later in createDiscoveredUnit.
      List<Pdu> alPdus = getPduInfo (session, applianceProperties);
      
      // Get outlet info
      Trace.logInfo ("LiebertDiscoverSupport:discover","Getting Outlet info: " + session.getAddress());
      List alOutletInfo = getOutletInfo (session, applianceProperties); 
      
      // Create connections and target devices for this discovered Liebert.
      Trace.logInfo ("LiebertDiscoverSupport:discover", "Creating connections and target devices for discovered Liebert");
      return createDiscoveredUnit (applianceProperties, alPdus, alOutletInfo);
   }

   /**
    * Removes the AvctLicenseType key in place from the nested AvctExtendedProperties map; a null
    * outer map or an absent nested map leaves everything unchanged, and a nested value that is not
    * a Map makes the cast throw ClassCastException.
    */
   public void adjustData(Map map) {
       Trace.logInfo("liebertRackPduDiscoverSupport:adjustData", "Removing request for 3rd party PMD license.");
       
       if (null == map) {
           Trace.logInfo("liebertRackPduDiscoverSupport:adjustData", "Map data is null.  Returning.");
           return;
       }
       Map unitExtendedProps  =  (Map) map.get("AvctExtendedProperties");
       if (null != unitExtendedProps) {
           unitExtendedProps.remove("AvctLicenseType");
       }
   }

   
   /***********************************************************************
    * Gets the appliance properties for the discovered Liebert PDU
    * @param session - SNMP Session
    * @return properties of the appliance
    ***********************************************************************/
   protected Properties getApplianceProperties (ApplianceSnmpSession session) throws NmmCommunicationException
   {
      // All nine scalar objects go out in one SNMP get; values are cast to String, or Long for
      // lgpPduTableCount, so a different runtime type ends in ClassCastException, which the catch
      // below does not handle.
      try
      {
         // System MIB-2 and Liebert agent information
         HashSet hs = new HashSet();
         hs.add ("sysDescr");
         hs.add ("sysObjectID");
         hs.add ("sysContact");
         hs.add ("sysName");
         hs.add ("sysLocation");
         hs.add ("lgpAgentIdentModel");
         hs.add ("lgpPduTableCount");
         hs.add ("lgpAgentIdentFirmwareVersion");
         hs.add ("lgpAgentIdentSerialNumber");
         
         // Send SNMP request to get appliance properties
         Trace.logInfo ("LiebertDiscoverSupport:getApplianceProperties", "Sending SNMP request to get appliance properties");
         MibMap mibMap = session.get (hs);

         // Get needed information from the response
         Trace.logInfo ("LiebertDiscoverSupport:getApplianceProperties", "Getting values from response");
         String szSysDescr = (String) mibMap.get ("sysDescr");
         String szSysObjectId = (String) mibMap.get ("sysObjectID");
         String szSysContact = (String) mibMap.get ("sysContact");
         String szSysName = (String) mibMap.get ("sysName");
         String szSysLocation = (String) mibMap.get ("sysLocation");
         String model = (String) mibMap.get ("lgpAgentIdentModel");
         Long pduCount = (Long) mibMap.get("lgpPduTableCount");
         String version = (String) mibMap.get("lgpAgentIdentFirmwareVersion");
         String serialNumber = (String) mibMap.get("lgpAgentIdentSerialNumber");
         
         // Get the MAC address of the appliance.
         Trace.logInfo ("LiebertDiscoverSupport:getApplianceProperties", "Getting the MAC address of the appliance");
         // getMacAddress is inherited and its result has length() called on it, so it must be
         // non-null; an empty string means no MAC, which switches naming to the session address
         // and leaves macAddress1 unset.
         String szMacAddress = getMacAddress (session);                                                 
         
         // If this appliance has no name configured, create one from the model and the appliance
         // MAC address. If no MAC is available, use its IP address.
         String szApplianceName = szSysName;
         // An unset name is either empty or "uninitialized" in any letter case; it is replaced by
         // the model, a space and the MAC, or the model, a space and the session address when the
         // MAC is empty. A configured sysName is kept unchanged, and szSysName must be non-null
         // here.
         if ((szSysName.length() == 0) || szSysName.equalsIgnoreCase("uninitialized"))
         {
            if (szMacAddress.length() != 0)
            {
               szApplianceName = model + " " + szMacAddress;
            }
            else
            {
               szApplianceName = model + " " + session.getAddress();
            }
         }

         // Create properties for this discovered appliance
         Trace.logInfo ("LiebertDiscoverSupport:getApplianceProperties", "Creating properties for the information found");
         // Properties is a Hashtable, so setProperty throws NullPointerException for a null value;
         // every MIB value written below, serialNumber included, has to be present in the
         // response.
         Properties properties = new Properties();
         properties.setProperty ("name", szApplianceName);
         properties.setProperty ("category", Integer.toString (1));
         properties.setProperty ("ipAddress1", session.getAddress());
         properties.setProperty ("sysDescr", szSysDescr);
         properties.setProperty ("sysObjectId", szSysObjectId);
         properties.setProperty ("sysContact", szSysContact);
         properties.setProperty ("sysName", szSysName);
         properties.setProperty ("sysLocation", szSysLocation);
         properties.setProperty ("serialNumber", serialNumber);
      
         Trace.logInfo ("LiebertDiscoverSupport:getApplianceProperties", "Sending SNMP request to get Power Sources properties");
         
         // The request set is cleared and reused to walk the power-source model column, and the
         // appliance type comes from that response alone through getType.
         hs.clear();
         hs.add("lgpPduPsEntryModel[]");
         mibMap = session.get(hs);
         properties.setProperty("type", getType(mibMap));
         // macAddress1 is only set when a MAC was found, so readers of these properties must treat
         // that key as optional.
         if (szMacAddress.length() != 0)
         {
            properties.setProperty ("macAddress1", szMacAddress);
         }
     
         
         Trace.logInfo ("LiebertDiscoverSupport:getApplianceProperties", "Found the following properties: " + properties);
         return properties;
      }
      catch (SnmpOperationException soe)
      {
         Trace.logError ("LiebertDiscoverSupport:getApplianceProperties", "Mib Access failed", soe);
         // Wrapping the SNMP error makes discover report a communication failure instead of an
         // operation failure.
         throw new NmmCommunicationException(soe);
      }
   }

   /**
    * Picks a type string from power-source model values, matching case-insensitively: a value
    * starting with MPH gives the NC type if NC appears anywhere in it and the NB type otherwise,
    * and one starting with MPX gives the MPX type. An entry whose key starts with
    * lgpPduPsEntryModel[1. and matches decides the result at once; other matching entries only
    * replace the fallback, so the last one visited wins, and with no match the NB default is
    * returned. For example, value mph 3 nc under key lgpPduPsEntryModel[1.1] returns the MPHNC
    * type immediately.
    */
   protected String getType(MibMap mibMap)
   {
       String type = "liebertMPHNB";
       
       Iterator iter = mibMap.keySet().iterator();
       while(iter.hasNext())
       {
           String key = (String) iter.next();
           String value = (String)mibMap.get(key);
           if (key.startsWith("lgpPduPsEntryModel[1."))
           {
               if (value.toUpperCase().startsWith("MPH"))
               {
                   if (value.toUpperCase().contains("NC"))
                       return "liebertMPHNC";
                   else
                       return "liebertMPHNB";
               }
               else if (value.toUpperCase().startsWith("MPX"))
                   return "liebertMPX";
           }
           else if (value.toUpperCase().startsWith("MPH"))
           {
               if (value.toUpperCase().contains("NC"))
                   type = "liebertMPHNC";
               else
                   type = "liebertMPHNB";
           }
           else if (value.toUpperCase().startsWith("MPX"))
           {
               type = "liebertMPX";
           }
               
       }
       
       return type;
    
   }
   
   /**
    * Applies the same case-insensitive prefix rules as getType to one model string and returns the
    * NB type for anything starting with neither MPH nor MPX; a null model throws
    * NullPointerException.
    */
   protected String getTypeFromModel(String model)
   {
       if (model.toUpperCase().startsWith("MPH"))
       {
           if (model.toUpperCase().contains("NC"))
           {
               return "liebertMPHNC";
           }
           else
           {
               return "liebertMPHNB";
           }
       }
       else if (model.toUpperCase().startsWith("MPX"))
       {
           return "liebertMPX";
       }
       
       return "liebertMPHNB";
       
   }
          
   /**
    * Same prefix rules as getTypeFromModel, but returning the avct-prefixed cascade type names, so
    * a model such as MPX200 gives the MPX cascade type. createDiscoveredUnit stores this result as
    * both unitType and type of every cascade unit, and the model must be non-null.
    */
   protected String getCascadeTypeFromModel(String model)
   {
       if (model.toUpperCase().startsWith("MPH"))
       {
           if (model.toUpperCase().contains("NC"))
           {
               return "avctLiebertMPHNC";
           }
           else
           {
               return "avctLiebertMPHNB";
           }
       }
       else if (model.toUpperCase().startsWith("MPX"))
       {
           return "avctLiebertMPX";
       }
       
       return "avctLiebertMPHNB";
       
   }
   
   
   /***********************************************************************
    Get PDU info
    @param session - SNMP Session
    @return list of the PDUs found, with their power source model and wiring type
***********************************************************************/
   protected List<Pdu> getPduInfo (ApplianceSnmpSession session, Properties applianceProperties) throws NmmCommunicationException 
   {

       ResourceHandler.getInstance();
       try
       {
           List<Pdu> pduInfoList = new ArrayList<Pdu>();
          
           // Send SNMP request to get the PDU table
           HashSet hs = new HashSet();
           // Five PDU-table columns come back in one get; the lgpPduEntryId[] entry of the
           // response is itself a MibMap keyed by bracketed row index, and only that column drives
           // the row loop.
           hs.add ("lgpPduEntryId[]");
           hs.add ("lgpPduEntryUsrLabel[]");
           hs.add ("lgpPduEntrySysStatus[]");
           hs.add ("lgpPduEntrySerialNumber[]");
           hs.add ("lgpPduEntryRbCount[]");
           MibMap mibMap = session.get (hs);
           MibMap mibMapIndexes = (MibMap) mibMap.get("lgpPduEntryId[]");
           
           // For each PDU found, create a Pdu object using the found information 
           Trace.logInfo ("LiebertDiscoverSupport: getPduInfo", "Evaluating the data returned...");
           Iterator iter = mibMapIndexes.entrySet().iterator();
           while (iter.hasNext())
           {  
               Map.Entry mapEntry = (Map.Entry) iter.next();
               // Keys such as [2] lose their brackets to give the bare index 2, which is spliced
               // into each column key such as lgpPduEntryUsrLabel[2].
               String szKey = (String) mapEntry.getKey();

               // PDU index
               szKey = szKey.replace ("[", "").replace ("]", "");

               // Get the PDU label
               String szName = (String) mibMap.get ("lgpPduEntryUsrLabel[" + szKey + "]");
               Trace.logInfo ("AbstractDiscoverSupport:getSpcSocketInfo", "Discovered Outlet=" + szKey + " Name=" + szName);

               // Each column is read by exact key, so a row missing a column fails: the Long
               // unboxing of id and toString on the serial number throw NullPointerException, and
               // an unexpected type throws ClassCastException. intValue keeps only the low 32 bits
               // of the ID.
               Long id = (Long) mibMap.get("lgpPduEntryId[" + szKey + "]");
               Long status = (Long) mibMap.get("lgpPduEntrySysStatus[" + szKey + "]");
               String serialNum = mibMap.get("lgpPduEntrySerialNumber[" + szKey + "]").toString();
               Long rbCount = (Long) mibMap.get("lgpPduEntryRbCount[" + szKey + "]");               
               
               // Create a Pdu object and save the data.
               Pdu pdu = new Pdu(id.intValue(), szName, status, serialNum, rbCount);               

               // Add the object to the list
               pduInfoList.add(pdu);
           }
           
           hs.clear();
           hs.add ("lgpPduPsEntryModel[]");
           hs.add ("lgpPduPsEntryWiringType[]");
           mibMap = session.get (hs);
           // This pass walks power sources, not PDUs, so a PDU with no power-source row keeps
           // whatever model and wiring type Pdu starts with, and rows naming an unknown PDU change
           // nothing.
           mibMapIndexes = (MibMap) mibMap.get("lgpPduPsEntryModel[]");
           
           // For each power source found, set its model and wiring type on the owning PDU 
           Trace.logInfo ("LiebertDiscoverSupport: getPduInfo", "Evaluating the data returned for power sources...");
           iter = mibMapIndexes.entrySet().iterator();
           while (iter.hasNext())
           {  
               Map.Entry mapEntry = (Map.Entry) iter.next();
               String szKey = (String) mapEntry.getKey();

               // Power source index, the first part is the PDU index
               szKey = szKey.replace ("[", "").replace ("]", "");
              
               // Power-source keys carry a dotted index such as 2.1 whose first part is the PDU
               // index. Dots become colons before splitting because split takes a regular
               // expression, in which a bare dot matches any character; 2.1 thus yields the parts
               // 2 and 1.
               String[] idx = szKey.replace(".", ":").split(":");
               
               for(Pdu pdu : pduInfoList)
               {
            	   
                   // equals against the string part needs getIndex to return an equal String; the
                   // first matching PDU takes the values and the loop breaks, and when one PDU has
                   // several power sources the last one visited sets its model and wiring type.
                   if (pdu.getIndex().equals(idx[0]))
                   {
                       // Both columns are read through toString, so a power source missing either
                       // value throws NullPointerException.
                       pdu.setModel(mibMap.get ("lgpPduPsEntryModel[" + szKey + "]").toString());
                       pdu.setWiringType(mibMap.get ("lgpPduPsEntryWiringType[" + szKey + "]").toString());
                       
                       break;
                   }
               }
           }

           return pduInfoList;
       }
       catch (SnmpOperationException soe)
       {
           Trace.logError ("LiebertDiscoverSupport:getSpcSocketInfo", "Mib Access failed", soe);
           throw new NmmCommunicationException (soe);
       }
   }
   /***********************************************************************
     Get outlet info
     @param session - SNMP Session
     @return list of the outlets found
   ***********************************************************************/
   protected List<Outlet> getOutletInfo (ApplianceSnmpSession session, Properties applianceProperties) throws NmmCommunicationException 
   {

      ResourceHandler.getInstance();
      try
      {
         // Create an empty collection
         
         List<Outlet> outletInfoList = new ArrayList<Outlet>();
          
         // Send SNMP request to get the outlet table
         HashSet set = new HashSet();
         // All four receptacle-table columns come back in one get, and the lgpPduRcpEntryId[]
         // column alone enumerates the rows.
         set.add ("lgpPduRcpEntryId[]");
         set.add ("lgpPduRcpEntryUsrLabel[]");
         set.add ("lgpPduRcpEntryCapabilities[]");
         set.add ("lgpPduRcpEntryPwrState[]");
         Trace.logInfo ("LiebertDiscoverSupport:getSpcSocketInfo", "Sending SNMP request to get outlet information");
         MibMap mibMapTable = session.get (set);

         MibMap mibMapIndexes = (MibMap) mibMapTable.get("lgpPduRcpEntryId[]");
         
         // For each outlet found, create an Outlet object using the found information 
         Trace.logInfo ("LiebertDiscoverSupport:getSpcSocketInfo", "Evaluating the data returned...");
         Iterator iter = mibMapIndexes.entrySet().iterator();
         while (iter.hasNext())
         {  
             Map.Entry mapEntry = (Map.Entry) iter.next();
             String szKey = (String) mapEntry.getKey();
            
             // Outlet index
             szKey = szKey.replace ("[", "").replace ("]", "");
            
             // Get the outlet name
             String szName = (String) mibMapTable.get ("lgpPduRcpEntryUsrLabel[" + szKey + "]");
             Trace.logInfo ("AbstractDiscoverSupport:getSpcSocketInfo", "Discovered Outlet=" + szKey + " Name=" + szName);
            
            // Get Power Status
            String status = mibMapTable.get ("lgpPduRcpEntryPwrState[" + szKey + "]").toString();
             
           
             // Status, ID and capabilities are turned into strings with toString whatever their
             // SNMP type, and a missing column throws NullPointerException. The stripped row index
             // is passed apart from the ID column value, which createPowerConnections later parses
             // as the socket number.
             String id = mibMapTable.get ("lgpPduRcpEntryId[" + szKey + "]").toString();
             String capabilities = mibMapTable.get ("lgpPduRcpEntryCapabilities[" + szKey + "]").toString();
             
   
             
             // Create an Outlet object and save the data.
             Outlet outletInfo = new Outlet(szKey, id, szName, status, capabilities);
             
            // Add the object to the list
            outletInfoList.add(outletInfo);
         }

         // The list mixes outlets of all PDUs in the order the MibMap yields its rows; nothing
         // here assigns outlets to PDUs.
         return outletInfoList;
      }
      catch (SnmpOperationException soe)
      {
         Trace.logError ("LiebertDiscoverSupport:getSpcSocketInfo", "Mib Access failed", soe);
         throw new NmmCommunicationException (soe);
      }
   }   
   
   
   
   
   
   /***********************************************************************
     Creates the discovered unit for a discovered Liebert PDU
     @param applianceProperties properties of the discovered unit
     @param pdus PDUs of the appliance
     @param outlets outlets of the appliance
     @return DiscoveredUnit the created DiscoveredUnit object
    ***********************************************************************/
   protected DiscoveredUnit createDiscoveredUnit (Properties applianceProperties, List<Pdu> pdus, List<Outlet> outlets)
   {
      // Create this appliance and set its fullname and default name status
      DiscoveredUnit duAppliance = new DiscoveredUnit (applianceProperties);
      
      // Get the appliance MAC, if one is available
      String szMacAddress = duAppliance.getMacAddress();
      // Determine if this appliance has been given a name by the user
      boolean bIsDefaultName = isDefaultName (szMacAddress, 
                                              m_szApplianceNamePattern, 
                                              duAppliance.getFullName(), 
                                              m_nApplianceMacIndex);
      duAppliance.setIsDefaultName (bIsDefaultName);
      // The appliance is marked manageable without any check of the values read.
      duAppliance.setIsManagable (true);
      
      Trace.logInfo ("LiebertDiscoverSupport:createDiscoveredUnit", "Appliance name=" + duAppliance.getFullName() + " isDefaultName=" + duAppliance.isDefaultName() + " isManagable=" + duAppliance.isManagable());
      // With a null outlet list the bare appliance is returned with no cascade or power
      // connections; when outlets is non-null, pdus must be too, or the loop throws.
      if(outlets != null)
      {
          Trace.logInfo ("LiebertDiscoverSupport:createDiscoveredUnit", "Creating cascade and power connections...");

        
          for(Pdu pdu : pdus)
          {
              // Every PDU gets the full outlet list, so which outlets belong to it is decided
              // inside Pdu.
              pdu.mergeOutlets(outlets);
              
              // The PDU with ID 1 stands for the appliance itself: its switched and metered flags
              // and its index go on the appliance, and its outlets connect straight to it. If no
              // PDU has ID 1, the appliance gets none of these properties.
              if (pdu.getPduID() == 1)
              {
                  if(pdu.isSwitched())
                      duAppliance.setExtProperty("genericPduSwitched", "true");
              
                  if(pdu.isMetered())
                      duAppliance.setExtProperty("genericPduMonitored", "true");
                  
                  duAppliance.setExtProperty("genericPduOutletIdx", pdu.getIndex());
                  // create outlets for connections
                  
                  createPowerConnections (duAppliance, pdu);
              }
              else
              {
                  // Any other PDU becomes a category-3 unit named after the PDU, with modelNumber
                  // from its power-source model and the same cascade type string in unitType and
                  // type.
                  DiscoveredUnit duCascadeDevice = new DiscoveredUnit (pdu.getName(), 3);
                  
                  Properties props = new Properties();
                  props.put("name", pdu.getName());
                  props.put("modelNumber", pdu.getModel());
                  props.put("unitType", getCascadeTypeFromModel(pdu.getModel()));
                  props.put("type", getCascadeTypeFromModel(pdu.getModel()));
                  
                  duCascadeDevice.setProperties(props);
                  
                  if(pdu.isSwitched())
                      duCascadeDevice.setExtProperty("genericPduSwitched", "true");
              
                  if(pdu.isMetered())
                      duCascadeDevice.setExtProperty("genericPduMonitored", "true");
                  
                  duCascadeDevice.setExtProperty("genericPduOutletIdx", pdu.getIndex());
                  
                  // The appliance is flagged as having a switched cascade as soon as any one
                  // cascade PDU is switched, and nothing here clears the flag.
                  if(pdu.isSwitched())
                      duAppliance.setExtProperty("genericCascadeSwitched", "true");
              
                  // The cascade link uses the PDU ID as both port number and label, so PDU 2 sits
                  // on port 2 labelled 2, and carries the PDU index; the PDU's outlets are then
                  // connected to the cascade unit, not to the appliance.
                  DiscoveredConnection dcPower = new DiscoveredConnection(duAppliance, // target device
                                                                          pdu.getPduID(), // target device's port 
                                                                          "" + pdu.getPduID(), // target device's port label
                                                                          duCascadeDevice, // user device
                                                                          -1, // default user device port
                                                                          "", // default user device port label
                                                                          pdu.getIndex(),
                                                                          4, // cascade unit connection
                                                                          null);
              
                  duAppliance.addConnection (dcPower);
                  
                  createPowerConnections (duCascadeDevice, pdu);
              }
              
          }
   
      }

      // Only the top-level appliance is returned; cascade units and outlet target devices are
      // reached through its connections and theirs.
      return duAppliance;
   }
   
   
   /*******************************************************************************************************
    * Create the power connections, creating the target power outlet as required.
    *
    * @param duAppliance - Discovered Liebert PDU
    * @param pdu - PDU whose outlets get the power connections
    *******************************************************************************************************/
   protected void createPowerConnections (DiscoveredUnit duAppliance, Pdu pdu)
   {
      // For each outlet of this PDU, create a device and a connection for it.
      Iterator iterPowerPorts = pdu.getOutlets().iterator();
      // Each outlet becomes a category-2 target device; an outlet reporting a default name gets
      // its standard name and is marked default-named, any other keeps its own name and is marked
      // user-named.
      while (iterPowerPorts.hasNext())
      {
         // Get info about every power port, I.E. id, status, name etc.
         Outlet outletInfo =  (Outlet) iterPowerPorts.next();
            
         // Create a target device for this outlet
         DiscoveredUnit duTargetDevice = new DiscoveredUnit (outletInfo.getName(), 2);

         // Update the name of this target device and its default name status
         if(outletInfo.isDefaultName())
         {
            duTargetDevice.setProperty ("name", outletInfo.getStandardName());
            duTargetDevice.setIsDefaultName (true);
         }
         else
             duTargetDevice.setIsDefaultName (false);
         
         if(outletInfo.isSwitched())
             duTargetDevice.setExtProperty("genericPduSwitched", "true");
         
         if(outletInfo.isMetered())
             duTargetDevice.setExtProperty("genericPduMonitored", "true");
         
         duTargetDevice.setExtProperty("genericPduOutletIdx", outletInfo.getIndex());
         
         Trace.logInfo ("LiebertRpduDiscoverSupport:createPowerConnections", 
                        "Power TD name=" + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());
         
         // Create a connection from this discovered appliance's power port to this target device.
         String szUserSidePortLabel = "" + outletInfo.getOutletID();
         // getOutletID must be a decimal integer string, otherwise parseInt throws
         // NumberFormatException, which nothing in this class catches, so the whole discovery
         // fails. The same string is the port label, so ID 7 gives port 7 labelled 7.
         int nSocketNumber = Integer.parseInt(outletInfo.getOutletID());
         
         // Power connection, or metered-only power connection when the outlet cannot be switched
         int powerConnectionType = 3;
         
         // Only an outlet that is metered but not switched gets type 100; switched outlets and
         // outlets that are neither keep 3. So metered and not switched gives 100, metered and
         // switched gives 3.
         if(outletInfo.isMetered() && !outletInfo.isSwitched())
             powerConnectionType = 100;
         
         DiscoveredConnection dcPower = new DiscoveredConnection (duAppliance, 
                                                                  nSocketNumber, 
                                                                  szUserSidePortLabel, 
                                                                  duTargetDevice, 
                                                                  -1,
                                                                  "",
                                                                  outletInfo.getIndex(),
                                                                  powerConnectionType,
                                                                  null);
         // Connections go on the unit passed in, which is the appliance for PDU 1 and the cascade
         // unit otherwise.
         duAppliance.addConnection(dcPower);
      }

      // For the appliance this count also includes cascade connections added for earlier PDUs, not
      // just this PDU's outlets.
      Trace.logInfo ("AbstractDiscoverSupport:createPowerConnections", " total power connections=" + duAppliance.getConnections().size());
   }


   /**
    * Performs no range discovery: it logs the uniqueId from m_nmm and returns null rather than an
    * empty list, so callers must handle a null result.
    */
   public List<DiscoveredUnit> discoverByRange(Map entityMap, Map info) throws NmmOperationException
   {
    Trace.logInfo("LiebertDiscoverSupport:discoverByRange", "Entered for " +   m_nmm.getId("uniqueId"));
       return null;
   }
   
   /**
    * Starts from the full bit length, 32 for 4 bytes or 128 for 16, and subtracts one for each
    * zero bit below the lowest set bit, scanning from the last byte's least significant bit
    * upward. Bytes ending 0xF0, 0x00 give 32 - 8 - 4 = 28. The result equals a prefix length only
    * when the set bits run unbroken from the top, and an all-zero input gives 0.
    */
   public int computeNetPrefixLen(InetAddress ia) 
   {
		byte[] addr = ia.getAddress();
		int len = addr.length;
		int mask = len * 8;
		boolean found = false;
		for (int i = len-1; i >= 0; i--) {
			byte currByte = addr[i];
			byte checkMask = 0x1;
			for (int j = 0; j < 8; j++) {
				// Both operands widen to int with sign extension, so when checkMask has shifted to
				// (byte)0x80 the test still reduces to the top bit of currByte: 0xF0 passes, 0x7F
				// does not.
				if ((currByte & checkMask) == checkMask) {
					found = true;
					// The inner break leaves only the bit loop; setting i to -1 and the found
					// check below also stop the byte loop, so no more bits are subtracted.
					i = -1;
					break;
				}
				mask--;
				checkMask = (byte)(checkMask << 1);
			}
			
			if (found == true)
				break;
		}
		return mask;
	}

	/**
	 * Returns RPC2K when the device-ID entry with index 1, once trimmed, ends in the character 4,
	 * and RPC1K otherwise, so a value ending in 4 followed by a space still gives RPC2K. Any
	 * exception, including a failed request or a non-String value, is logged at info level and
	 * yields RPC1K.
	 */
	protected String getRPCType(ApplianceSnmpSession session)
	{
		String theRPCType = "RPC1K";
		HashSet hs = new HashSet();
        hs.add ("lgpAgentDeviceId[]");
		try{
			String lgpAgentDeviceId = null;
			MibMap mibMap = session.get(hs);

			
			if (mibMap != null)
			{
		        MibMap mibMapIndexes = (MibMap) mibMap.get("lgpAgentDeviceId[]");

		        if (mibMapIndexes != null)
		        {
		  	        Iterator iter = mibMapIndexes.entrySet().iterator();
		  	        while (iter.hasNext())
		  	        {  
		  	            Map.Entry mapEntry = (Map.Entry) iter.next();
		  	            String szKey = (String) mapEntry.getKey();
		  	    
		  	            // Entity
		  	            szKey = szKey.replace ("[", "").replace ("]", "");
		  	    
		  	            // Only the row with index 1 counts, and the loop stops there; without such
		  	            // a row lgpAgentDeviceId stays null and RPC1K is kept.
		  	            if("1".equals(szKey))
		  	            {
		  	            	// The value comes from the outer response map by its full column key,
		  	            	// not from the index map being walked.
		  	            	lgpAgentDeviceId = (String)mibMap.get("lgpAgentDeviceId[" + szKey + "]");
		  	            	break;
		  	            }
		  	        }
		        }

	        

	        if(lgpAgentDeviceId != null && lgpAgentDeviceId.trim().endsWith("4"))
	        {
	        	theRPCType = "RPC2K";
	        }
			}				
		}		
		catch(Exception e){
			Trace.logInfo("liebertRackPduDiscoverSupport:getRPCType", "AgentHardwareID is not supportive, returning RPC1K type.");			
		}
		
		return theRPCType;
	}
}
