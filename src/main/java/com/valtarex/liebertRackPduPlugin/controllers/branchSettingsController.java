/*
 * Backs the branchSettings form for one branch row. manipulateDataBeforeDisplay relabels the row
 * and rebuilds m_capabilities from that row's capabilities and model values; hideFormFields then
 * reads the list to hide fields, so it depends on the display step having run first for the same
 * row. populateCard lets the base class fill the card and then hides the prompts on the hide
 * lists.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class branchSettingsController extends BaseOverviewController {
	@SuppressWarnings("unused")
	private final String TRACE_CONTEXT = getShortClassName(this);

	public static final String FORMID = "branchSettings";
	/**
	 * Rebuilt on every display call from a single row and read by hideFormFields.
	 */
	private ArrayList<String> m_capabilities = new ArrayList<String>();
	private List<String> hidePrompts = new ArrayList<String>();

	//@formatter:off
	private static List<String> hidePromptAndSection = Collections.emptyList();
	
	// this will load the XML definition into memory
	static
	{
		// Loads only this form's panel, once when the class loads.
		PanelDefinition.loadXmlPanel(FORMID);
	}
	
	public branchSettingsController(){
		super();
	}

	//@formatter:on
	@Override
	public void populateCard() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");

		// hidePrompts outlives each call, so these two prompts are taken off it on every call.
		hidePrompts.remove("warning");
		hidePrompts.remove("errorMessage");
		// Delete the header label for the thresholdRule if not supported by firmware

		hideThresholdRule(hidePrompts);

		// Hiding runs after the base fill, on the card form fetched above.
		super.populateCard();

		for (String prompt : hidePrompts) {
			hidePrompt(fd, prompt);
		}
		// hidePromptAndSection is an empty immutable list, so this loop does nothing.
		for (String prompt : hidePromptAndSection) {
			hidePromptAndSectionLabel(fd, prompt);
		}
		return;
	}

	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
		// Precondition: the entity map must hold AvctType, or toString throws.
		String prodType = cd.getControllerEntityMap().get("AvctType").toString();
		
		ArrayList<String> mibIdx = splitMibIndex(idx);

		// Label is only rewritten for non-MPH2 products
		if(prodType.contains("MPH2") == false)
			mibValues.put("label", mibIdx.get(0) + "-" + mibIdx.get(1));

		// Clean the capabilities list
		if(!m_capabilities.isEmpty())
			m_capabilities.removeAll(m_capabilities);
		// Branch capabilities
		String capabilities = (String) mibValues.get("capabilities");
		// A missing capabilities value adds no capability entry, but the model check below still
		// runs.
		if(capabilities != null){
			// Add multiple entry in list
			if(!m_capabilities.isEmpty()){
				m_capabilities.add("multiple");
			}
			// Whole-string matches, so each known capability string adds exactly its own entry.
			if(capabilities.matches("No Options"))
				m_capabilities.add("no options");
			if(capabilities.matches("Metered"))
				m_capabilities.add("metered");
			if(capabilities.matches("Switched"))
				m_capabilities.add("switched");
			if(capabilities.matches("Metered & Switched"))
				m_capabilities.add("metered & switched");
			}
				
		String model = (String) mibValues.get("model");
		// Same model rule as the overview: a model containing none of the three substrings marks
		// swocp as not supported; a null model adds nothing.
		if(model != null && !model.contains("MPHR")) 
			if(!model.contains("MPXBRM-NR")) 
				if(!model.contains("MPXBRM-ER")) 
						m_capabilities.add("swocp not supported");
		
		return mibValues;
	}
	
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues) {		
		
		// An empty list hides nothing.
		if(!m_capabilities.isEmpty()){
			if(m_capabilities.contains("multiple")){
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
	
	public void executeSaveThresholds()
	{
		// Saves only when thresholdRuleCheck passes.
		if(thresholdRuleCheck())
			super.executeSave();
	}		
	
	public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap)
	{
		// Values are passed to the set unchanged.
		return mibValueMap;
	}
}
