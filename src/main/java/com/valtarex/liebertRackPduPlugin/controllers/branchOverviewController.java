/*
 * Drives the branch overview card and the branchSettings form opened from it for the selected
 * branches. manipulateDataBeforeDisplay reshapes each branchList row for display and, while doing
 * so, records every row's model and capability strings in m_MibValues. checkCapabilities later
 * reads those entries for the selected rows and rebuilds m_capabilities, which the branchSettings
 * display and hideFormFields use to relabel the form and hide fields. So the card must have been
 * displayed before thresholds are opened, or the lookups find nothing. executeReset writes zero to
 * the energy accumulator of every selected branch in one SNMP set.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class branchOverviewController extends BaseOverviewController {
	@SuppressWarnings("unused")
	private final String TRACE_CONTEXT = getShortClassName(this);
	/**
	 * Id of the card; executeBack returns to it and executeSaveThresholds saves under it.
	 */
	public static final String FORMID = "branchOverview";
	/**
	 * Filled per row by manipulateDataBeforeDisplay on the overview card and read by
	 * checkCapabilities, so only rows already displayed can be looked up.
	 */
	private HashMap<String, String> m_MibValues = new HashMap<String, String>();
	/**
	 * Rebuilt by checkCapabilities and read when the branchSettings form is displayed or its
	 * fields are hidden.
	 */
	private ArrayList<String> m_capabilities = new ArrayList<String>();
	private List<String> hidePrompts = new ArrayList<String>();

	//@formatter:off
	private static List<String> hidePromptAndSection = Collections.emptyList();
	
	// this will load the XML definitions into memory
	static
	{
		// Runs once when the class loads, so both panel definitions, the card's and the settings
		// form's, are in memory before any instance is built.
		PanelDefinition.loadXmlPanel(FORMID);
		PanelDefinition.loadXmlPanel("branchSettings");
	}
	
	public branchOverviewController(){
		super();
	}

	//@formatter:on
	public void populateCard() {
		getControllerData();
		
		Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
				
		// hidePrompts outlives each call, so these two prompts are taken off the hide list every
		// time the card is filled.
		hidePrompts.remove("warning");
		hidePrompts.remove("errorMessage");
		// Delete the header label for the thresholdRule if not supported by firmware

		hideThresholdRule(hidePrompts);
				
		// The base class fills the card from both form ids; hidePromptAndSection is an empty
		// immutable list, so no prompt with its section label is hidden here.
		populateCard(FORMID, "branchSettings", hidePrompts, hidePromptAndSection);
		return;
	}

	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
		// Precondition: the entity map must hold AvctType, or toString throws a
		// NullPointerException.
		String prodType = cd.getControllerEntityMap().get("AvctType").toString();

		// Label is only rewritten for non-MPH2 products
		if(cd.getFormId().equals("branchSettings")){
			
			ResourceHandler rh = ResourceHandler.getInstance();
			ArrayList<String> mibIdx = splitMibIndex(idx);
			
			// Multiple branches are selected
			if(m_capabilities.contains("multiple")){
				// When more than one branch is selected, the table-select resource text replaces
				// the per-branch label.
				mibValues.put("label", rh.getResource("data.symbols.tableSelect"));				
			}else{
				// Single branch is selected on Branch settings
				if(prodType.contains("MPH2") == false){
					// Joins the first two index parts with a hyphen, so parts 2 and 5 give the
					// label 2-5; an index with fewer than two parts makes get(1) throw.
					mibValues.put("label", mibIdx.get(0) + "-" + mibIdx.get(1));
				}
			}	
		}
		// Row reshaping keys on the card id, unlike the form-id test above, so it runs for
		// whichever form is shown on the branchOverview card.
		if(cd.getCardId().equals("branchOverview") ){
						
			@SuppressWarnings("rawtypes")
			Map subMap = (Map) mibValues.get("branchList");
			// Rows are changed in place through their list objects; the filtered map is not put
			// back into mibValues.
			subMap = filterByTargetResource(cd, subMap);
			
			@SuppressWarnings("rawtypes")
			Iterator iter = subMap.keySet().iterator();
			
			while(iter.hasNext()){
				
				String key = (String) iter.next();
				// Each row is positional: column 0 label, 3 model, 8 capabilities, 12 power, 14 to
				// 17 voltages and currents, 19 to 22 low power limits and reactive values.
				ArrayList al = (ArrayList) subMap.get(key);
				
				ArrayList<String> mibIdx = splitMibIndex(key);
				
				// Branch model
				m_MibValues.put("branchModel[" + key + "]", al.get(3).toString());
				
				// Branch capabilities
				m_MibValues.put("branchCapabilities[" + key + "]", al.get(8).toString());
				
				if(prodType.contains("MPH2") == false){
					// Column 0 gets the same hyphenated index as the settings label, e.g. 2-5.
					al.set(0, mibIdx.get(0) + "-" + mibIdx.get(1));
				}
				
				// Power Total A
				if((al.get(12) != null) && (al.get(12) instanceof Long)){
					// Integer division truncates, so 1234 becomes 123; a value that is not a Long
					// is left alone.
					al.set(12, (Long) al.get(12) / 10);
				}
				// Voltage A
				if((al.get(14) != null) && (al.get(14) instanceof Long)){
					Long value = (Long) al.get(14);
					// A reading of exactly 65535 is shown as "---" instead of being converted;
					// null or non-Long values pass through unchanged.
					if(value.intValue() == 65535){
						al.set(14, "---");
					}else{
						// Voltages go through the tenths converter, while currents below go
						// through the hundredths converter.
						al.set(14, BaseController.convertReadingTenths(value));
					}
				}
				// Voltage B
				if((al.get(15) != null) && (al.get(15) instanceof Long)){
					Long value = (Long) al.get(15);
					if(value.intValue() == 65535){
						al.set(15, "---");
					}else{
						al.set(15, BaseController.convertReadingTenths(value));
					}
				}
				// Current A
				if((al.get(16) != null) && (al.get(16) instanceof Long)){
					Long value = (Long) al.get(16);
					if(value.intValue() == 65535){
						al.set(16, "---");
					}else{
						al.set(16, BaseController.convertReadingHund(value));
					}
				}
				// Current B
				if((al.get(17) != null) && (al.get(17) instanceof Long)){
					Long value = (Long) al.get(17);
					if(value.intValue() == 65535){
						al.set(17, "---");
					}else{
						al.set(17, BaseController.convertReadingHund(value));
					}
				}
				// Low Power Alarm A
				if((al.get(19) !=null) && (al.get(19) instanceof Long)){
					// Low power alarm and warning only get the 65535 substitution; any other value
					// stays an unscaled Long.
					Long value = (Long) al.get(19);
					if(value.intValue() == 65535){
						al.set(19, "---");
					}
				}
				//Low Power Warning A
				if((al.get(20) !=null) && (al.get(20) instanceof Long)){
					Long value = (Long) al.get(20);
					if(value.intValue() == 65535){
						al.set(20, "---");
					}
				}
				// Reactive Current A
				if((al.get(21) !=null) && (al.get(21) instanceof Long)){
					Long value = (Long) al.get(21);
					if(value.intValue() == 65535){
						al.set(21, "---");
					}else{
						al.set(21, BaseController.convertReadingHund(value));
					}
				}
				// Reactive Power A
				if((al.get(22) !=null) && (al.get(22) instanceof Long)){
					Long value = (Long) al.get(22);
					if(value.intValue() == 65535){
						al.set(22, "---");
					}else{
					// Reactive power uses the tenths converter, like the voltages.
					al.set(22, BaseController.convertReadingTenths(value));
					}
				}
			}
		}
		
		// The same map object comes back, with its rows edited in place.
		return mibValues;
	}
	
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues) {		
		
		// Acts only on branchSettings, and only after checkCapabilities has filled the list; an
		// empty list hides nothing.
		if(cd.getFormId().equals("branchSettings") && !m_capabilities.isEmpty()){
			if(m_capabilities.contains("multiple")){
				// For a selection of more than one branch, the name and both user tag prompts are
				// hidden.
				hidePrompt(fd, "name" );
				hidePrompt(fd, "userTag1" );
				hidePrompt(fd, "userTag2" );
			}
			// If "swocp not supported" - hide prompt and section label
			if(m_capabilities.contains("swocp not supported"))
				hidePromptAndSectionLabel(fd, "swocp");
		}
		
		return;
	}
	
	public void executeReset() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		
		// Holds the keys of the selected rows, the same keys that index branchList rows and
		// m_MibValues.
		Collection cSelectedBranch = fd.getPropertyValues("branchList");
		// Reset energy acum
		String sSelectedBranch;
		HashMap mibValueMap = new HashMap();
		Iterator iter = cSelectedBranch.iterator();
		while(iter.hasNext()){

			sSelectedBranch = (String) iter.next();	
			// Null entries are skipped rather than written.
			if(sSelectedBranch != null) 
				mibValueMap.put("branchEnergyAcum[" + sSelectedBranch + "]", "0");
		}
		// With no usable selection no SNMP set is sent.
		if(!mibValueMap.keySet().isEmpty()){
			try{
				// A single set call carries every branchEnergyAcum[key] entry with the value "0".
				PluginSnmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
				// Pauses two seconds after a successful set; an InterruptedException from the
				// sleep also goes to handleException.
				Thread.sleep(2000);
			}catch(Exception ex){
				handleException(ex);
				return;
			}
		}
	}
	
	public void executeThresholds()
	{
		// Rebuilds m_capabilities from the current selection before the base class opens
		// thresholds for branchList.
		checkCapabilities();
		super.executeThresholds("branchList");			
	}
	
	public void executeSaveThresholds()
	{
		// Saves only when thresholdRuleCheck passes; otherwise nothing is written.
		if(thresholdRuleCheck())
			super.executeSaveValues(FORMID);
	}

	public void executeBack() {
		ControllerData cd = getControllerData();	
		cd.setCardId(FORMID);
		return;
	}

	/**
	 * Builds m_capabilities from the selected rows using the strings stored by
	 * manipulateDataBeforeDisplay. Two selected Metered branches whose models contain MPHR give
	 * [metered, multiple, metered].
	 */
	public void checkCapabilities()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection cSelectedBranch = fd.getPropertyValues("branchList");

		String sSelectedBranch;
		String model;
		String capabilities;
		
		// removeAll with the list itself empties it, so no entry from the previous selection
		// survives.
		if(!m_capabilities.isEmpty())
			m_capabilities.removeAll(m_capabilities);
		
		Iterator iter = cSelectedBranch.iterator();
		
		while(iter.hasNext()){		
			
			sSelectedBranch = (String) iter.next();				
			if(sSelectedBranch != null){	

				// Null when the selected row was never displayed on the card, so that branch adds
				// no capability.
				capabilities = m_MibValues.get("branchCapabilities[" + sSelectedBranch + "]");
				
				if(capabilities != null){
				
					// Add multiple entry in list
					if(!m_capabilities.isEmpty()){
						// Added whenever the list already holds any entry, including an earlier
						// "swocp not supported", so it can appear more than once.
						m_capabilities.add("multiple");
					}
						
					// matches tests the whole string, so "Metered & Switched" adds only its own
					// entry and not "metered" or "switched".
					if(capabilities.matches("No Options"))
						m_capabilities.add("no options");
					
					if(capabilities.matches("Metered"))
						m_capabilities.add("metered");
			
					if(capabilities.matches("Switched"))
						m_capabilities.add("switched");
				
					if(capabilities.matches("Metered & Switched"))
						m_capabilities.add("metered & switched");
					}
						
				model = m_MibValues.get("branchModel[" + sSelectedBranch + "]");
				
				// A model containing none of MPHR, MPXBRM-NR or MPXBRM-ER adds "swocp not
				// supported"; a null model adds nothing.
				if(model != null && !model.contains("MPHR")) 
					if(!model.contains("MPXBRM-NR")) 
						if(!model.contains("MPXBRM-ER")) 
								m_capabilities.add("swocp not supported");	
			}
		}
		// Only shrinks the list's capacity; its contents stay as built.
		m_capabilities.trimToSize();
		
		return;
	}
	
}
