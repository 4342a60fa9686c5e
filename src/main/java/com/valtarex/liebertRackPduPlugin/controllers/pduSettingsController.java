/*
 * Backs the pduSettings form for one PDU row. manipulateDataBeforeDisplay sets the label from the
 * first index part and rebuilds m_pduScope from it; hideFormFields reads that list, so it depends
 * on the display step having run first. populateCard lets the base class fill the card and then
 * hides the prompts on the hide lists.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class pduSettingsController extends BaseOverviewController {
	@SuppressWarnings("unused")
	private final String TRACE_CONTEXT = getShortClassName(this);

	public static final String FORMID = "pduSettings";
	/**
	 * Rebuilt on every display call and read by hideFormFields.
	 */
	private ArrayList<String> m_pduScope = new ArrayList<String>();
	private List<String> hidePrompts = new ArrayList<String>();
	private static List<String> hidePromptAndSection	= new ArrayList<String>();

	// this will load the XML definition into memory
	static
	{
		PanelDefinition.loadXmlPanel(FORMID);
	}
	
	public pduSettingsController(){
		super();
	}
	
	@Override
	public void populateCard() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
		
		// hidePrompts outlives each call, so these two prompts are removed from it on every call.
		hidePrompts.remove("warning");
		hidePrompts.remove("errorMessage");
		
		// Delete the header label for the thresholdRule if not supported by firmware
		hideThresholdRule(hidePrompts);
		
		// Hiding runs after the base fill, on the card form fetched above.
		super.populateCard();
		
		for(String prompt : hidePrompts)
			hidePrompt(fd, prompt);
		
		// Static and shared by every instance; nothing in this class adds to it.
		for(String prompt : hidePromptAndSection)
			hidePromptAndSectionLabel(fd, prompt);	
		
		return;
	}
	
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
		
		ArrayList<String> mibIdx = splitMibIndex(idx);
		// The label is the first index part, e.g. 3, and is read back below as the PDU id.
		mibValues.put("label", mibIdx.get(0));
		
		// Clean the list
		if(!m_pduScope.isEmpty())
			m_pduScope.removeAll(m_pduScope);
		
		String id = (String)mibValues.get("label");
		
		if(id != null){
			
			// Add multiple entry in list
			if(!m_pduScope.isEmpty())
				m_pduScope.add("multiple");
				
			// Whole-string match: a label of 3 adds pdu3, while 5 or 13 adds nothing.
			if(id.matches("1"))
				  m_pduScope.add("pdu1");
			if(id.matches("2"))
				  m_pduScope.add("pdu2");		
			if(id.matches("3"))
				  m_pduScope.add("pdu3");	
			if(id.matches("4"))
				  m_pduScope.add("pdu4");	
		}
		
		return mibValues;
	}
	
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues) {		

		// Hides the three prompts only when "multiple" is present.
		if(!m_pduScope.isEmpty() && m_pduScope.contains("multiple")){
			hidePrompt(fd, "name" );
			hidePrompt(fd, "userTag1" );
			hidePrompt(fd, "userTag2" );
		}
		
		return;
	}
	
	public void executeSaveThresholds() {
		// Saves without a thresholdRuleCheck gate.
		super.executeSave();
	}

	public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap) {
		// Values are passed to the set unchanged.
		return mibValueMap;
	}
}
