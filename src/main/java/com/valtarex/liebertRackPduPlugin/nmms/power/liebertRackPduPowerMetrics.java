package com.valtarex.liebertRackPduPlugin.nmms.power;

import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.nmms.power.AbsPowerMetricsFeature;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/***
 * Class liebertRackPduPowerMetrics
 * extends AbsPowerMetricsFeature
 *
 * Provides methods to access power metrics and meta data for PDUs for Liebert RPA
 */
public class liebertRackPduPowerMetrics extends AbsPowerMetricsFeature
{
	/**
	 * Every log entry from this class starts with this prefix. Each method appends ":" and its own
	 * name.
	 */
	private final String TRACE_CONTEXT = "liebertRackPduPowerMetrics";

	/***
	 * getPduDataProperties - returns a map of basic PDU data
	 *   
     * @param controller -- used as the target of remote SNMP queries for PDU data.
     * @param target     -- the Unit object for which data is being requested.
     * @param info       -- associated information (not used).
	 * 
	 * @return - a map of PDU data
	 * 
	 */
	public Map getPduDataProperties(Unit controller, Unit target, Map info) throws NmmOperationException
	{
		try
		{
			// The PDU index is used as text both in the bracketed request names and when matching
			// the first part of each returned row index.
			String pduidx = target.getPduIndex();
			
			// params to include in this data gather request
			ArrayList mibVars = new ArrayList();
			mibVars.add("agentManufacture");
			// The model is read from row 1 of this PDU's power-supply table.
			mibVars.add("psModel[" + pduidx + ".1]");
			// get the data
		    HashMap pduValues = (HashMap) PluginSnmpHelper.getMibData(controller.getEntityMap(), mibVars );
		    scrubMap( pduValues );
	
		    // set default to empty string (if null)
		    String vendor = (String)pduValues.get("agentManufacture");
		    // A missing vendor or model becomes an empty string, so the returned map always holds
		    // all three keys.
		    if ( vendor == null )
		    {
		    	vendor = "";
		    }
		    String model = (String)pduValues.get("psModel[" + pduidx + ".1]");
		    if ( model == null)
		    {
		    	model = "";
		    }
		    
		   	// params to include in this data gather request - get number of receptacles per branch
		    mibVars.clear();
		    mibVars.add("branchReceptacleCount[" + pduidx + "][]");
		    // Rows are keyed pdu.branch, and each value list holds the single requested column.
		    Map branchData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
			long outletCount = 0;
		    Iterator<String> iter = branchData.keySet().iterator();  
		    while(iter.hasNext()) 
		    {
		    	String key = iter.next();
		    	// MIB index is the key of the data map.  key is the pdu id of this data
		    	ArrayList<String> mibIdx = splitMibIndex(key);

		    	// Index parts are compared to pduidx as strings, ignoring case. Branches reading
		    	// "---" add nothing, so branches of 8, "---" and 12 receptacles give 20.
		    	if( mibIdx.get(0).equalsIgnoreCase(pduidx) )
		    	{
		    		List data = (List) branchData.get(key); 
		    		// and for this pdu branch, get count of receptacles
		        	if(!data.get(0).toString().equalsIgnoreCase("---"))
		        	{
		        		// add the receptacles of this branch
		    			outletCount +=  (Long) data.get(0);
		        	}
		    	}
		    }
		     
		    // send the pdu data back now
			HashMap 	pduMap = new HashMap();
			pduMap.put("AvctDataPropertyVendor", vendor);
			pduMap.put("AvctDataPropertyModel", model);	
			// The count is sent as a decimal string. A PDU with no matching branch rows reports
			// "0".
			pduMap.put("AvctDataPropertyNumOutlets", "" + outletCount);
			return pduMap;

		}
		catch (Exception ex)
		{
			// Every exception ends here, including cast failures on unexpected SNMP value types.
			// It is logged and null is returned instead of throwing NmmOperationException.
			Trace.logError(TRACE_CONTEXT+":getPduDataProperties", "Exception gettings basic unit data", ex);
			// Note we dont do anything, just pass on
			return null;
		}
	}	
	
	/***
	 * getPduOverallPower - Get the overall PDU summary data
	 * Total watts come from the power supply table, volts and amps from the phase table
	 *   
     * @param controller -- used as the target of remote SNMP queries for PDU data.
     * @param target     -- the Unit object for which data is being requested.
     * @param info       -- associated information (not used).
	 * 
	 * @return the PDU data or null if we encounter exception 
	 * 
	 */      
	public Map getPduOverallPower(Unit controller, Unit target, Map info) throws NmmOperationException
	{
		try
		{
			// only monitored PDUs report data
			if (!target.isMonitoredPDU())
			{
				return null;
			}
			
			// params to include in this data gather request
		    ArrayList mibVars = new ArrayList();
		    
			String pduidx = target.getPduIndex(); // 1-n index of the RPM (containing the PDU)		    
			mibVars.add("psID[" + pduidx + ".1]");
			mibVars.add("psWattsTotal[" + pduidx + ".1]"); // get total watts
			
			Map psValues = PluginSnmpHelper.getMibData(controller.getEntityMap(), mibVars);
			scrubMap(psValues);
			
			// and from the phase table, get the amps and volts of each phase
			// first wipe out the old stuff
			mibVars.clear();
		    // get amps, volts-LL and volts-LN
		    mibVars.add("phaseAmpsHundredths[" + pduidx + "][][]");
		    mibVars.add("phaseVoltsLLTenths[" + pduidx + "][][]");
		    mibVars.add("phaseVoltsLNTenths[" + pduidx + "][][]");
		    Map phaseValues = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
		    scrubMap( phaseValues );

		    // combine the total watts with the phase data
			// Watts come from power-supply row 1 only, while volts and amps are combined from
			// every phase row of this PDU. A null from buildOverallPowerMap, meaning no voltage
			// was reported, is passed straight back.
		    return buildOverallPowerMap(pduidx, psValues.get("psWattsTotal[" + pduidx + ".1]"), phaseValues);
		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT+":getPduOverallPower", "Exception getting overall data", ex);
			// Note we dont do anything, just pass on
			return null;
		}
	}
		
	/***
	 * buildOverallPowerMap 
	 * Convert the native data types into the portion of the tree that will be expected
	 * 
	 * @return the PDU data, or null if no voltage is reported
	 */
	private HashMap buildOverallPowerMap(String pduidx, Object powerTotalWatts, Map phaseValues)
	{
		HashMap overallMap3rd = new HashMap();	

		// convert data into common structure
		// initialize the values
		Long amps = null, voltsLN = null, voltsLL = null;
		long psLN = 0, psLL = 0;
	    Set keys = phaseValues.keySet(); 
	    Iterator i = keys.iterator();    
	    while(i.hasNext()) 
	    {
	    	String key = (String)i.next();

	    	// mib index is the key of the data map.  key starts with the pdu id of this unit
	    	ArrayList<String> mibIdx = splitMibIndex(key);
	    		    	
	    	if( mibIdx.get(0).equalsIgnoreCase(pduidx) )
	    	{

	    		// iterate over the phases
				List data = (List) phaseValues.get(key); // [AmpsHund][VoltsLLTenths][VoltsLNTenths]
				
	    		// amps should be cumulative for this PDU
	        	if(!data.get(0).toString().equalsIgnoreCase("---"))
	        	{
	        		// make a set to zero if needed
	        		if (amps == null)
	        		{
	        			amps = 0L;
	        		}
	        		// sum the amps across the phases of this rpm
	    			amps += (Long) data.get(0);
	        	}
	    		// voltsLL should be average across the PDU
	    		// but only while data not unknown -- dont do count otherwise
	        	if(!data.get(1).toString().equalsIgnoreCase("---"))
	        	{
	        		// make a set to zero if needed
	        		if (voltsLL == null)
	        		{
	        			voltsLL = 0L;
	        		}
	        		// get average of voltsLL across all phases of this rpm
	    			voltsLL += (Long) data.get(1);
	    			// do increment count for this average
	    			psLL += 1;
	        	}
	    		// voltsLN should be average across the PDU
	    		// but only while data not unknown -- dont do count otherwise
	        	if(!data.get(2).toString().equalsIgnoreCase("---"))
	        	{
	        		// make a set to zero if needed
	        		if (voltsLN == null)
	        		{
	        			voltsLN = 0L;
	        		}
	        		// get average of voltsLN across all phases of this rpm
	    			voltsLN += (Long) data.get(2);
	    			// do increment count for this average
	    			psLN += 1;
	        	}
    		}
	    }

	    // LL voltage takes precedence, and LN is used only when no phase reported LL. A PDU with
	    // neither returns null rather than a map without volts.
	    if (voltsLL != null)
	    {
	    	// Integer division truncates: LL readings of 2080, 2090 and 2095 tenths sum to 6265,
	    	// and 6265 / 3 gives 2088. psLL is at least 1 whenever voltsLL is non-null, so this
	    	// never divides by zero.
	    	voltsLL = voltsLL / psLL;  // average...
	    	// set the data
			overallMap3rd.put("avctPowerVoltsRead", BaseController.convertReadingTenths(voltsLL));
			// Read and estimated volts both receive the same averaged value.
			overallMap3rd.put("avctPowerVoltsEst", BaseController.convertReadingTenths(voltsLL));
		}
	    else if (voltsLN != null)
	    {
	    	// This is reached only when no phase reported LL. The LN average truncates the same
	    	// way, and psLN is at least 1 here.
	    	voltsLN = voltsLN / psLN;  // average...
	    	// only line neutral voltage reported
	    	// summary field will contain this volts-ln value
			overallMap3rd.put("avctPowerVoltsRead", BaseController.convertReadingTenths(voltsLN));
			overallMap3rd.put("avctPowerVoltsEst", BaseController.convertReadingTenths(voltsLN));
	    }
	    else
	    {
	    	// no voltage reported
	    	return null;
	    }

	    // status is always reported as online here
		overallMap3rd.put("avctPowerPduStatus", "avctOnline");
	    
		// The total watts ("---" when unknown) are stored as a string under three keys: overall,
		// read and estimated all get the same value.
		overallMap3rd.put("avctPowerOverall", "" + powerTotalWatts);
		overallMap3rd.put("avctPowerWattsRead", "" + powerTotalWatts);
		overallMap3rd.put("avctPowerWattsEst", "" + powerTotalWatts);
	    

	    // store the overall amp reading summary
		overallMap3rd.put("avctPowerAmps", BaseController.convertReadingHund(amps));

	    return overallMap3rd;
	}
	
	/***
	 * getPduPhasePower - Get the data that summarizes by phase
     * @param controller -- used as the target of remote SNMP queries for PDU data.
     * @param target     -- the Unit object for which data is being requested.
     * @param info       -- associated information (not used).
	 * 
	 * @return a Map containing accumulated power data or null if problem occurs
	 * 
	 */       
	public Map getPduPhasePower(Unit controller, Unit target, Map info) throws NmmOperationException
	{
		try
		{
			// only monitored PDUs report data
			if (!target.isMonitoredPDU())
			{
				return null;
			}
			
			// params to include in this data gather request
		    ArrayList mibVars = new ArrayList();
		    
			String pduidx = target.getPduIndex(); // 1-n index of the RPM (containing the PDU)
			
			// columns: [Line][VoltsLLTenths][VoltsLNTenths][AmpsHund][WattsLN][WattsLL]
		    mibVars.add("phaseLine[" + pduidx + "][][]");  // Line descriptor
		    mibVars.add("phaseVoltsLLTenths[" + pduidx + "][][]"); // volts LL
		    mibVars.add("phaseVoltsLNTenths[" + pduidx + "][][]"); // volts LN
		    mibVars.add("phaseAmpsHundredths[" + pduidx + "][][]"); // amps
		    mibVars.add("phaseWattsLN[" + pduidx + "][][]"); // watts LN
		    mibVars.add("phaseWattsLL[" + pduidx + "][][]"); // watts LL
		    		    	    
		    Map phasePowerData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
		    scrubMap( phasePowerData );
		    
		    // the phase table may not report watts, so also get the branch watts per line source
		    mibVars.clear();
			// The phase table may not report watts, so branch line sources and watts are read as
			// well. buildPhasePowerMap uses them only for phase rows without watts.
			mibVars.add("branchLineSource[" + pduidx + "][]"); // L1-N, L2-N, L3-N, L1-L2, L2-L3, L3-L1, L1-L2 and L1-N, L2-L3 and L2-N, L3-L1 and L3-N
			mibVars.add("branchWatts[" + pduidx + "][]");  // branch power values

			Map branchPowerData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
			scrubMap(branchPowerData);
			// done gather of data soo prepare it for return
		    return buildPhasePowerMap(pduidx, phasePowerData, branchPowerData);

		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT+":getPduPhasePower", "Exception getting phase data", ex);
			// Note we dont do anything, just pass on
			return null;
		}
	}
		
	/***
	 * buildPhasePowerMap Convert the native data types into the portion of the tree that will be expected
	 * 
	 * @return the PDU data 
	 */
	private HashMap buildPhasePowerMap(String pduidx, Map phasePower, Map branchPower)
	{

		HashMap powerMap3rd = new HashMap();	
		HashMap powerMap4th = null;
		
	    // fetch the data from phase (by line)
	    Set keys = phasePower.keySet(); 
	    Iterator i = keys.iterator();    
	    while(i.hasNext()) 
	    {
	    	Long volts = null;
	    	Long amps = null;
	    	Long wattsLN = null;
	    	Long wattsLL = null;
	    	Long wattsAggregate = null;
	    	powerMap4th = new HashMap();
	    	String key = (String)i.next();

	    	// mib index is the key of the data map.  key starts with the pdu id of this unit
	    	ArrayList<String> mibIdx = splitMibIndex(key);
	    		    	
	    	if( mibIdx.get(0).equalsIgnoreCase(pduidx) )
	    	{

	    		// iterate over the phases
				List data = (List) phasePower.get(key);
				// the third part of the index is the phase
	    		int pduPhaseIndex = Integer.parseInt(mibIdx.get(2));

				if(!data.get(1).toString().equalsIgnoreCase("---"))
				{
					volts = (Long) data.get(1);
					// Only one voltage is stored per phase, LL when present and LN otherwise. It
					// goes under the read key and under its own LL or LN key.
					powerMap4th.put("avctPowerVoltsRead", BaseController.convertReadingTenths(volts));
					powerMap4th.put("avctPowerLLVolts", BaseController.convertReadingTenths(volts));
				}
				// so LN voltage is allowed if LL is not supported
				else if(!data.get(2).toString().equalsIgnoreCase("---"))
				{
					volts = (Long) data.get(2);
					powerMap4th.put("avctPowerVoltsRead", BaseController.convertReadingTenths(volts));
					powerMap4th.put("avctPowerLNVolts", BaseController.convertReadingTenths(volts));
				}
				else
				{
					// no voltage supplied, stop processing the phases
					break;
				}
				
				// characteristic is amps 
				if(!data.get(3).toString().equalsIgnoreCase("---"))
				{
					amps = (Long) data.get(3);
					powerMap4th.put("avctPowerAmps", BaseController.convertReadingHund(amps));
				}

				// not all RPM will support watts reporting on line N
				if(!data.get(4).toString().equalsIgnoreCase("---"))
				{
					if (wattsLN == null)
					{
						wattsLL = 0L;
					}
					if (wattsAggregate == null)
					{
						wattsAggregate = 0L;
					}
					wattsLN = (Long) data.get(4);
					wattsAggregate += (Long) data.get(4);
					powerMap4th.put("avctPowerLNWatts", "" + wattsLN);
				}

				// not all RPM will support watts reporting on line L
				if(!data.get(5).toString().equalsIgnoreCase("---"))
				{
					if (wattsLL == null)
					{
						wattsLL = 0L;
					}
					if (wattsAggregate == null)
					{
						wattsAggregate = 0L;
					}
					wattsLL = (Long) data.get(5);
					wattsAggregate += (Long) data.get(5);
					powerMap4th.put("avctPowerLLWatts", "" + wattsLL);
				}
				
				// if no watts (aggregate) then we have to take the watts from the rpm branch readings -- which are by phase as well (line)
				if (wattsAggregate != null)
				{
					powerMap4th.put("avctPowerWattsRead", "" + wattsAggregate);
				}
				else
				{
				    // use the branch watts of this line
				    Set keys2 = branchPower.keySet(); 
				    Iterator j = keys2.iterator();    
				    while(j.hasNext()) 
				    {
				    	String key2 = (String)j.next();
				    	// mib index is the key of the data map.  key starts with the pdu id of this unit
				    	ArrayList<String> mibIdx2 = splitMibIndex(key2);
				    		    	
				    	if( mibIdx2.get(0).equalsIgnoreCase(pduidx) )
				    	{
				    		// iterate over the specific rpm branch data
							List data2 = (List) branchPower.get(key2);
				    	
				        	if(!data2.get(0).toString().equalsIgnoreCase("---"))
				        	{
				        		String branchPhase = (String) data2.get(0);
				        		// eval the branch to see if this is being used for this line
								// then add the watts to existing totals
				        		if ( (branchPhase.equals("L1-N") && data.get(0).equals("Line 1")) ||
				        			 (branchPhase.equals("L2-N") && data.get(0).equals("Line 2")) ||
				        			 (branchPhase.equals("L3-N") && data.get(0).equals("Line 3")) )
				        		 {
				            		if (!data2.get(1).toString().equalsIgnoreCase("---"))
				            		{
				            			if (wattsLN == null)
				            			{
				            				wattsLN = 0L;
				            			}
				            			if (wattsAggregate == null)
				            			{
				            				wattsAggregate = 0L;
				            			}
					                	wattsLN += (Long) data2.get(1);
					                	wattsAggregate += (Long) data2.get(1);
										powerMap4th.put("avctPowerLNWatts", "" + wattsLN);
				            		}
				        		 }
				        		 
				        		if ( (branchPhase.equals("L1-L2") && data.get(0).equals("Line 1")) ||
			        			 	 (branchPhase.equals("L2-L3") && data.get(0).equals("Line 2")) ||
			        			 	 (branchPhase.equals("L3-L1") && data.get(0).equals("Line 3")) )
				        		 {
				            		if (!data2.get(1).toString().equalsIgnoreCase("---"))
				            		{
				            			if (wattsLL == null)
				            			{
				            				wattsLL = 0L;
				            			}
				            			if (wattsAggregate == null)
				            			{
				            				wattsAggregate = 0L;
				            			}
					                	wattsLL += (Long) data2.get(1);
					                	wattsAggregate += (Long) data2.get(1);
										powerMap4th.put("avctPowerLLWatts", "" + wattsLL);
				            		}
				            		
				        		 }
				        		 
				        		 // L1-L2 and L1-N may be lumped together; only the aggregate gets these watts
				        		if ( (branchPhase.equals("L1-L2 and L1-N") && data.get(0).equals("Line 1")) ||
			        			 	 (branchPhase.equals("L2-L3 and L2-N") && data.get(0).equals("Line 2")) ||
			        			 	 (branchPhase.equals("L3-L1 and L3-N") && data.get(0).equals("Line 3")) )
				        		 {
				            		if (!data2.get(1).toString().equalsIgnoreCase("---"))
				            		{
				            			if (wattsAggregate == null)
				            			{
				            				wattsAggregate = 0L;
				            			}
					                	wattsAggregate += (Long) data2.get(1);
				            		}
				        		 }
	        		}
				        }
				    }

	        		if (wattsLN != null)
					{
	        			powerMap4th.put("avctPowerLNWatts", "" + wattsLN);
					}
	        		if (wattsLL != null)
					{
	    				powerMap4th.put("avctPowerLLWatts", "" + wattsLL);
					}
	        		if (wattsAggregate != null)
					{
	    				powerMap4th.put("avctPowerWattsRead", "" + wattsAggregate);
					}
					else
					{
						// no watts found for this line
						powerMap4th.put("avctPowerWattsRead", "0");
					}
				}

				// mark the status
	    		// if we got phase data, we can set status
				powerMap4th.put("avctPowerPduStatus", "avctOnline");				

				// Each phase is stored under its phase number as a string, for example "2".
				powerMap3rd.put("" + pduPhaseIndex, powerMap4th.clone() );
	    	}

	    } 	    
		
	    // see if this is the kind of rpm we are looking for
	    if (powerMap3rd.isEmpty())
	    {
	    	// An empty result is returned as null. This happens when no key matched this PDU, or
	    	// when the loop broke before any phase was stored.
	    	return null;
	    }
		return powerMap3rd;
	}
	
	/***
	 * getPduBankPower - Get the bank (aka branch) summary information
     * @param controller -- used as the target of remote SNMP queries for PDU data.
     * @param target     -- the Unit object for which data is being requested.
     * @param info       -- associated information (not used).
	 * 
	 * @return a Map containing bank/branch power data or null if target rpm not valid
	 * 
	 */       
	public Map getPduBankPower(Unit controller, Unit target, Map info) throws NmmOperationException
	{
		try
		{
			// only monitored PDUs report data
			if (!target.isMonitoredPDU())
			{
				return null;
			}
			
			// params to include in this data gather request
		    ArrayList mibVars = new ArrayList();
		    
			String pduidx = target.getPduIndex(); // 1-n index of the RPM (containing the PDU)
		    
		    // index is pduId then branch aka bank id
		    mibVars.add("branchAmpsHundredths[" + pduidx + "][]");
		    mibVars.add("branchVoltsLLTenths[" + pduidx + "][]");
		    mibVars.add("branchVoltsLNTenths[" + pduidx + "][]");
		    mibVars.add("branchWatts[" + pduidx + "][]");
		    
			Map bankPowerData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
		    scrubMap( bankPowerData );
		    
		    // done gather of data soo create the data tree pieces
		    return buildBankPowerMap(pduidx, bankPowerData);

		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT+":getPduBankPower", "Exception getting Bank/Branch data", ex);
			// Note we dont do anything, just pass on
			return null;
		}
	}
		
	/***
	 * buildBankPowerMap Convert the native data types into the portion of the tree that will be expected
	 * 
	 * @return the Bank/Branch data 
	 *
	 */
	private HashMap buildBankPowerMap(String pduidx, Map bankPower)
	{

		HashMap powerMap3rd = new HashMap();	
		HashMap powerMap4th = new HashMap();
		
	    // fetch the data
	    Set keys = bankPower.keySet(); 
	    Iterator i = keys.iterator();    
	    while(i.hasNext()) 
	    {
	    	String key = (String)i.next();

	    	// mib index is the key of the data map.  key is the pdu id, branch id of this unit
	    	ArrayList<String> mibIdx = splitMibIndex(key);
	    		    	
	    	if( mibIdx.get(0).equalsIgnoreCase(pduidx) )
	    	{
				powerMap4th.clear();

	    		// iterate over the bank
				List data = (List) bankPower.get(key); // [ampsHundredths][voltsLLTenths][voltsLNTenths][wattsReading]
				
				if(!data.get(0).toString().equalsIgnoreCase("---"))
				{
					Long amps = (Long) data.get(0);
					powerMap4th.put("avctPowerAmps", BaseController.convertReadingHund(amps));
				}
				// LN voltage is used if LL is not supported
				if(!data.get(1).toString().equalsIgnoreCase("---"))
				{
					Long volts = (Long) data.get(1);
					powerMap4th.put("avctPowerVoltsRead", BaseController.convertReadingTenths(volts));
					powerMap4th.put("avctPowerLLVolts", BaseController.convertReadingTenths(volts));
				}
				else if(!data.get(2).toString().equalsIgnoreCase("---"))
				{
					Long volts = (Long) data.get(2);
					powerMap4th.put("avctPowerVoltsRead", BaseController.convertReadingTenths(volts));
					powerMap4th.put("avctPowerLNVolts", BaseController.convertReadingTenths(volts));
				}
				if(!data.get(3).toString().equalsIgnoreCase("---"))
				{
					Long watts = (Long) data.get(3);
					powerMap4th.put("avctPowerWattsRead", "" + watts);
				}

				// The second index part is the branch number and must parse as an integer. A
				// non-numeric part throws, and the caller returns null.
				int branchIndex =  Integer.parseInt(mibIdx.get(1));
				// powerMap4th is a single map reused for every branch and cleared at the start of each,
				// so each stored entry is a clone taken at this point.
				powerMap3rd.put("" + branchIndex, powerMap4th.clone() );

		    } // mpau id
		} // outer enum	    
	    
	    // see if this is the kind of rpm we are looking for
	    if (powerMap3rd.isEmpty())
	    {
	    	return null;
	    }
		return powerMap3rd;
	}
	
	/***
	 * getPduOutletPower - Get the Outlet (aka connector) summary information
     * @param controller -- used as the target of remote SNMP queries for PDU data.
     * @param target     -- the Unit object for which data is being requested.
     * @param info       -- associated information (not used).
	 * 
	 * @return a Map containing Outlet power data or null if target rpm not valid
	 * 
	 */       
	public Map getPduOutletPower(Unit controller, Unit target, Map info) throws NmmOperationException
	{
		try
		{
			// only monitored PDUs report data
			if (!target.isMonitoredPDU())
			{
				return null;
			}
			// params to include in this data gather request
		    ArrayList mibVars = new ArrayList();
		    
			String pduidx = target.getPduIndex(); // 1-n index of the RPM (containing the PDU)
			
			// [0]VoltsLNTenths				[1]AmpsHundredths		[2]PowerWatts			[3]PowerOnDelay		[4]CurrentOverAlarm		[5]ID
			mibVars.add("rcpVoltsLNTenths[" + pduidx + "][][]");
			mibVars.add("rcpAmpsHundredths[" + pduidx + "][][]");
			mibVars.add("rcpPowerWatts[" + pduidx + "][][]");
			mibVars.add("rcpPowerOnDelay[" + pduidx + "][][]");
			mibVars.add("rcpCurrentOverAlarm[" + pduidx + "][][]");
			mibVars.add("rcpID[" + pduidx + "][][]");
		    		    
			Map outletPowerData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
		    scrubMap( outletPowerData );
		    
		    // done gather of data soo create the data tree pieces
		    return buildOutletPowerMap(pduidx, outletPowerData);

		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT+":getPduOutletPower", "Exception getting outlet data", ex);
			// Note we dont do anything, just pass on
			return null;
		}
	}
	
	/***
	 * buildOutletPowerMap Convert the native data types into the portion of the tree that will be expected
	 * 
	 * @return the Outlet/Connector data 
	 *
	 */
	private HashMap buildOutletPowerMap(String pduidx, Map outletPower)
	{

		HashMap powerMap3rd = new HashMap();	
		HashMap powerMap4th = new HashMap();
		
	    // fetch the data
	    Set keys = outletPower.keySet(); 
	    Iterator i = keys.iterator();    
	    while(i.hasNext()) 
	    {
	    	String key = (String)i.next();

	    	// mib index is the key of the data map.  key is the pdu id, branch id, and outlet id of this unit
	    	ArrayList<String> mibIdx = splitMibIndex(key);
	    		    	
	    	if( mibIdx.get(0).equalsIgnoreCase(pduidx) )
	    	{
				powerMap4th.clear();

	    		// iterate over the Outlets
				List data = (List) outletPower.get(key);
				
	        	if(!data.get(0).toString().equalsIgnoreCase("---"))
	        	{
	    			Long volts = (Long) data.get(0);
	    			powerMap4th.put("avctPowerVoltsRead", BaseController.convertReadingTenths(volts));
	        	}
		        if(!data.get(1).toString().equalsIgnoreCase("---"))
				{
		        	Long amps = (Long) data.get(1);
		        	powerMap4th.put("avctPowerAmps", BaseController.convertReadingHund(amps));
				}
		        if(!data.get(2).toString().equalsIgnoreCase("---"))
		        {
		        	Long watts = (Long) data.get(2);
		        	powerMap4th.put("avctPowerWattsRead", "" + watts);
		        }
		        if(!data.get(3).toString().equalsIgnoreCase("---"))
		        {
		        	Long delay = (Long) data.get(3);
		        	powerMap4th.put("avctPowerTurnOnInterval", "" + delay);
		        }
		        if(!data.get(4).toString().equalsIgnoreCase("---"))
		        {
		        	Long overCurrent = (Long) data.get(4);
		        	// The over-current alarm value goes through the same tenths conversion as a
		        	// reading.
		        	powerMap4th.put("avctPowerOverCurrentState", BaseController.convertReadingTenths(overCurrent));
		        }
	    		// can set the overall status as pdu
		        powerMap4th.put("avctPowerPduStatus", "avctOnline");
		        
		        // outlet data is keyed by the full mib index
		        powerMap3rd.put("" + key, powerMap4th.clone() );
		        
	    	}

	   	}
	    
	    // see if this is the kind of rpm we are looking for
	    if (powerMap3rd.isEmpty())
	    {
	    	return null;
	    }
		return powerMap3rd;
	}
	
	/***
	 * getPduSensorData - Get the sensor summary information
     * @param controller -- used as the target of remote SNMP queries for PDU data.
     * @param target     -- the Unit object for which data is being requested.
     * @param info       -- associated information (not used).
	 * 
	 * @return a Map containing environmental sensor data for target rpm 
	 * 
	 */       
	public Map getPduSensorData(Unit controller, Unit target, Map info) throws NmmOperationException
	{
		try
		{
			// only monitored PDUs report data
			if (!target.isMonitoredPDU())
			{
				return null;
			}
			// params to include in this data gather request
		    ArrayList mibVars = new ArrayList();
		    
			String pduidx = target.getPduIndex(); // 1-n index of the RPM (containing the PDU)
		    
			// env sensors
			mibVars.add("envSensorTempC[" + pduidx + "][]");
			mibVars.add("envSensorHumidity[" + pduidx + "][]");
		    		    
			Map sensorData = PluginSnmpHelper.getMibTableData(controller.getEntityMap(), mibVars);
		    scrubMap( sensorData );
		    
		    // done gather of data soo create the data tree pieces
			return buildSensorMap(pduidx, sensorData);

		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT+":getPduSensorData", "Exception getting sensor data", ex);
			// Note we dont do anything, just pass on
			return null;
		}
	}
		
	/***
	 * buildSensorMap Convert the native data types into the portion of the tree that will be expected
	 * 
	 * @return the Sensor data 
	 *
	 */
	private HashMap buildSensorMap(String pduidx, Map sensorData)
	{
		HashMap sensorMap2nd = new HashMap();
		HashMap tempCMap = new HashMap();
		HashMap humidityMap = new HashMap();
		
	    // fetch the data
	    Set keys = sensorData.keySet(); 
	    Iterator i = keys.iterator();    
	    while(i.hasNext()) 
	    {
	    	String key = (String)i.next();

	    	// mib index is the key of the data map.  key is the pdu id and sensor id of this unit
	    	ArrayList<String> mibIdx = splitMibIndex(key);
	    		    	
	    	if( mibIdx.get(0).equalsIgnoreCase(pduidx) )
	    	{

	    		// iterate over the sensors
				List data = (List) sensorData.get(key);
	    		
	        	if(!data.get(0).toString().equalsIgnoreCase("---"))
	        	{
	        		Long tempC = (Long) data.get(0);
		    		// Readings are keyed by the sensor id, which is the second index part.
		    		// Temperature and humidity both pass through the tenths conversion.
		    		tempCMap.put("" + mibIdx.get(1), BaseController.convertReadingTenths(tempC));
	        	}
		        if(!data.get(1).toString().equalsIgnoreCase("---"))
				{
		            Long humidity = (Long) data.get(1);
		            humidityMap.put("" + mibIdx.get(1), BaseController.convertReadingTenths(humidity));
				}

	        	// readings are keyed by the sensor id from the mib index
		   }
	   	}

	   
	    // Each sensor group is added only when it holds at least one reading. The method returns
	    // null when neither group has any.
	    if(!tempCMap.isEmpty())
	    {
	    	sensorMap2nd.put("avctEnvTempC", tempCMap);
	    }
	    if(!humidityMap.isEmpty())
	    {
	    	sensorMap2nd.put("avctEnvHumidity", humidityMap);
	    }
	    
	    // see if this is the kind of sensor data we are looking for
	    if (sensorMap2nd.isEmpty())
	    {
	    	return null;
	    }
		return sensorMap2nd;
	}
	
	
	
	
	/***
	 * getSingleOutletPower - Get the data for a single outlet, to return counts/state/config data
	 *
     * @param controller -- used as the target of remote SNMP queries for PDU data.
     * @param target     -- the Unit object for which data is being requested.
     * @param info       -- associated information (not used).
	 * 
	 * @return the outlet data or null if not found 
	 * 
	 */        
	public Map getSingleOutletPower(Unit controller, Unit target, Map info) throws NmmOperationException
	{
		try
		{
			// only monitored PDUs report data
			if (!target.isMonitoredPDU())
			{
				return null;
			}
			
			// the receptacle index comes from the unit mapping connection (type 3)
		    List<UnitConnection> conns = target.getUserSideUnitMappings();
		    String connId = null;
		    Iterator i = conns.iterator();
		    while(i.hasNext())
		    {
		    	UnitConnection uc = (UnitConnection)i.next();
		    	// If several connections have type 3, the last one in list order wins. The
		    	// connection id is used as the whole table index, so it must already hold the full
		    	// dotted receptacle index.
		    	if ( uc.getType() == 3 )
		    	{
		    		connId = uc.getConnectionId();
		    	}
		    }
		    if (connId == null)
		    {
		    	Trace.logInfo(TRACE_CONTEXT, "getSingleOutletPower:  could not find connection ID for " + target.getName());
		    	return null;
		    }
		    
			// params to include in this data gather request
		    ArrayList mibVars = new ArrayList();
			// Each name is the column followed by the bracketed connection id. The getMibData
			// result is looked up with these same strings.
			String MIB_VOLTS = "rcpVoltsLNTenths[" + connId + "]";
			String MIB_AMPS  = "rcpAmpsHundredths[" + connId + "]";
			String MIB_WATTS = "rcpPowerWatts[" + connId + "]";
			String MIB_ON_DELAY = "rcpPowerOnDelay[" + connId + "]";
			String MIB_POWER_STATE = "rcpPowerState[" + connId + "]";
			mibVars.add(MIB_VOLTS);
			mibVars.add(MIB_AMPS);
			mibVars.add(MIB_WATTS);
			mibVars.add(MIB_ON_DELAY);
			mibVars.add(MIB_POWER_STATE);
		    
		    // get the data
		    Map receptacleData = PluginSnmpHelper.getMibData(controller.getEntityMap(), mibVars );
		    scrubMap(receptacleData);
		    
		    // done gather of data now create the data tree pieces
			HashMap singleOutletMap3rd = new HashMap();

		    // Voltage is required: a missing or unknown reading makes the whole result null. The
		    // fields below are simply left out when they are missing.
		    if (receptacleData.get(MIB_VOLTS) != null && !receptacleData.get(MIB_VOLTS).toString().equalsIgnoreCase("---"))
			{
				Long volts = (Long) receptacleData.get(MIB_VOLTS);
				singleOutletMap3rd.put("avctPowerVoltsRead", BaseController.convertReadingTenths(volts));
			}
			else
			{
				return null;
			}
		    if (receptacleData.get(MIB_AMPS) != null && !receptacleData.get(MIB_AMPS).toString().equalsIgnoreCase("---"))
			{
				Long amps = (Long) receptacleData.get(MIB_AMPS);
	        	singleOutletMap3rd.put("avctPowerAmps", BaseController.convertReadingHund(amps));
			}
		    if (receptacleData.get(MIB_WATTS) != null && !receptacleData.get(MIB_WATTS).toString().equalsIgnoreCase("---"))
			{
				Long watts = (Long) receptacleData.get(MIB_WATTS);
		       	singleOutletMap3rd.put("avctPowerWattsRead", "" + watts);
			}
		    if (receptacleData.get(MIB_ON_DELAY) != null && !receptacleData.get(MIB_ON_DELAY).toString().equalsIgnoreCase("---"))
			{
				Long delay = (Long) receptacleData.get(MIB_ON_DELAY);
	        	singleOutletMap3rd.put("avctPowerTurnOnInterval", "" + delay);
			}
		    if (receptacleData.get(MIB_POWER_STATE) != null && !receptacleData.get(MIB_POWER_STATE).toString().equalsIgnoreCase("---"))
			{
				String powerOnState = (String) receptacleData.get(MIB_POWER_STATE);
		        // Any state other than the "on" symbol reports offline. When the state itself is
		        // missing or unknown, no status key is set.
		        if (powerOnState.equalsIgnoreCase(BaseController.getDataSymbol("rcpPowerState", "on")))
		        {
		        	singleOutletMap3rd.put("avctPowerPduStatus", "avctOnline");
		        }
		        else 
		        {
		        	singleOutletMap3rd.put("avctPowerPduStatus", "avctOffline");
		        }
			}
			
			return singleOutletMap3rd;
		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT+":getSingleOutletPower", "Exception getting receptacle data", ex);
			// Note we dont do anything, just pass on
			return null;
		}
	}

	
	/***
	 * splitMibIndex  Util function used to split the dotted string into tokens
	 * 
	 * @param mibIndex  string to transform to array
	 * 
	 * @return array with strings split between dots
	 *
	 */
	public ArrayList<String> splitMibIndex(String mibIndex)
	{
		ArrayList<String> al = new ArrayList<String>();
		
		// guard
		if (mibIndex.indexOf(".") < 0)
		{
			// A key without dots becomes a one-element list, so callers can always use get(0).
			al.add(mibIndex);
			return al;
		}
		
		// StringTokenizer drops empty tokens, so "1..3" gives ["1", "3"] while "1.2.3" gives ["1",
		// "2", "3"]. A null mibIndex throws NullPointerException at the guard above.
		StringTokenizer st = new StringTokenizer(mibIndex, ".");
		while ( st.hasMoreTokens() )
		{
			al.add(st.nextToken());
		}
		return al;
	}

	
}
