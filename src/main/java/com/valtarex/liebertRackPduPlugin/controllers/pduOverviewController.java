/*
 * Drives the PDU overview card and the pduSettings form opened from it.
 * manipulateDataBeforeDisplay turns each pduList row's status bits into text and records each
 * row's label in m_MibValues; checkScope reads those labels for the selected rows to build
 * m_pduScope. The settings display and hideFormFields then read m_pduScope to choose the label and
 * hide per-PDU fields, so the card must be displayed and checkScope run before the settings form
 * is built.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class pduOverviewController extends BaseOverviewController {
	@SuppressWarnings("unused")
	private final String TRACE_CONTEXT = getShortClassName(this);
	public static final String FORMID = "pduOverview";
	/**
	 * Holds "pduLabel[key]" from column 0 of each displayed row for checkScope.
	 */
	private HashMap<String, String> m_MibValues = new HashMap<String, String>();
	/**
	 * Rebuilt by checkScope and read when pduSettings is displayed or its fields are hidden.
	 */
	private ArrayList<String> m_pduScope = new ArrayList<String>();
	private List<String> hidePrompts = new ArrayList<String>();
	/**
	 * Static and shared by every instance; nothing in this class adds to it.
	 */
	private static List<String> hidePromptAndSection	= new ArrayList<String>();

	// this will load the XML definitions into memory
	static
	{
		PanelDefinition.loadXmlPanel(FORMID);
		PanelDefinition.loadXmlPanel("pduSettings");
	}
	
	public pduOverviewController(){
		super();
	}

	@Override
	public void populateCard() {
		getControllerData();
		
		Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
				
		hidePrompts.remove("warning");
		hidePrompts.remove("errorMessage");
		hideThresholdRule(hidePrompts);

		// The base class fills the card from both form ids, using the two hide lists.
		populateCard(FORMID, "pduSettings", hidePrompts, hidePromptAndSection);
		
		return;
	}

	@SuppressWarnings("unchecked")
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
		cd.getControllerEntityMap().get("AvctType").toString();
		
		// Settings label is the table-select text for more than one PDU, otherwise the first index
		// part.
		if(cd.getFormId().equals("pduSettings")){
			
			ResourceHandler rh = ResourceHandler.getInstance();	
			ArrayList<String> mibIdx = splitMibIndex(idx);
			
			if(m_pduScope.contains("multiple")){
				mibValues.put("label", rh.getResource("data.symbols.tableSelect"));
			}else{
				mibValues.put("label", mibIdx.get(0));
			}
		}
		
		if(cd.getFormId().equals(FORMID))
		{
			Map subMap = (Map) mibValues.get("pduList");
			
			Iterator iter = subMap.keySet().iterator();
			
			String key;
			ArrayList al;
			Long status;
			
			while(iter.hasNext()){
				
				key = (String) iter.next();
				al = (ArrayList) subMap.get(key);
				
				// Column 0 is the row's label; a null there makes toString throw.
				m_MibValues.put("pduLabel[" + key + "]", al.get(0).toString());
													
				// pduPlugStatus
				status = (Long)al.get(4);
				// Column 4 must be a non-null Long, or the cast or intValue throws.
				al.set(4, convertPduStatus(status.intValue()));
			}
		}			
		return mibValues;
	}
	
	// Defines the descriptive name of the status being returned by the agent
	public static String convertPduStatus(int status) {		
		
		// Bits are tested in the order 0, 1, 3, 4 and the first set bit wins, so 0x0009 gives
		// normal operation and not the warning text. Bit 2 alone, or 0, falls through to abnormal
		// operation.
		ResourceHandler rh = ResourceHandler.getInstance();
		
		// Bit 0 - Normal Operation
		if ((status & 0x0001) == 0x0001) {			
			return rh.getResource("data.symbols.pduStatus.normalOperation");
		}
		// Bit 1 - Startup		
		if ((status & 0x0002) == 0x0002) {
			return rh.getResource("data.symbols.pduStatus.startUp");
		}
		// Bit 3 - Normal Operation with Warning			
		if ((status & 0x0008) == 0x0008) {
			return rh.getResource("data.symbols.pduStatus.normalWithWarning");
		}
		// Bit 4 - Normal Operation with Alarm		
		if ((status & 0x0010) == 0x0010) {
			return rh.getResource("data.symbols.pduStatus.normalWithAlarm");
		}
		
		return rh.getResource("data.symbols.pduStatus.abnormalOperation");
	}	 	

	public void executeThresholds()
	{
		// Rebuilds m_pduScope from the current selection before the base class opens thresholds
		// for pduList.
		checkScope();
		super.executeThresholds("pduList");			
	}

	public void executeSaveThresholds()
	{
		// Unlike the branch overview, saves without a thresholdRuleCheck gate.
		super.executeSaveValues(FORMID);
	}
	
	public void executeBack() {
		ControllerData cd = getControllerData();	
		cd.setCardId(FORMID);
		return;
	}
	
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues) {		
		
		// Acts only on pduSettings and only when checkScope has found at least one PDU.
		if(cd.getFormId().equals("pduSettings") && !m_pduScope.isEmpty()){
			
			if(m_pduScope.contains("multiple")){	
				hidePrompt(fd, "name" );
				hidePrompt(fd, "userTag1" );
				hidePrompt(fd, "userTag2" );
			}
		}

		return;
	}
	
	/**
	 * Maps each selected row's label to a pdu entry: labels 2 and 3 give [pdu2, multiple, pdu3]. A
	 * label outside 1 to 4 adds nothing, so the next PDU does not count as multiple.
	 */
	public void checkScope()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection cSelectedPdu = fd.getPropertyValues("pduList");
		String sSelectedPdu;
		String id;
		
		if(!m_pduScope.isEmpty())
			m_pduScope.removeAll(m_pduScope);
		
		Iterator iter = cSelectedPdu.iterator();
		
		while(iter.hasNext()){		
			
			sSelectedPdu = (String) iter.next();				
			if(sSelectedPdu != null){	

				id = m_MibValues.get("pduLabel[" + sSelectedPdu + "]");
				
				if(id != null){
				
					// Add multiple entry in list
					if(!m_pduScope.isEmpty())
						m_pduScope.add("multiple");
						
					// matches tests the whole string, so a label of 12 matches none of the four
					// cases.
					if(id.matches("1"))
						  m_pduScope.add("pdu1");
					if(id.matches("2"))
						  m_pduScope.add("pdu2");		
					if(id.matches("3"))
						  m_pduScope.add("pdu3");	
					if(id.matches("4"))
						  m_pduScope.add("pdu4");	
				}
			}
		}
		m_pduScope.trimToSize();
		
		return;
	}
}
