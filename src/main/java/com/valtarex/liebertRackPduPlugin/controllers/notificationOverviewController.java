/*
 * Shows the notification list card and hands the selected rows on to a setNotifications card.
 * manipulateDataBeforeDisplay filters the list rows and blanks the first column of rows typed
 * "other", executeNotification moves the chosen keys onto the deck form and switches cards, and
 * executeBack returns here.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class notificationOverviewController extends BaseOverviewController {
	@SuppressWarnings("unused")
	private final String TRACE_CONTEXT = getShortClassName(this);
	public static final String FORMID = "notificationOverview";
	/**
	 * hidePrompts outlives each call of populateCard.
	 */
	private List<String> hidePrompts = new ArrayList<String>();
	/**
	 * Static and shared by every instance; nothing in this class adds to it.
	 */
	private static List<String> hidePromptAndSection = new ArrayList<String>();
	
	// this will load the XML definition into memory
	static
	{
		// Loads both panels once when the class loads.
		PanelDefinition.loadXmlPanel(FORMID);
		PanelDefinition.loadXmlPanel("notificationSettings");
	}
	
	public notificationOverviewController(){
		super();
	}

	@Override
	public void populateCard() {
		getControllerData();
		
		Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
				
		hidePrompts.remove("warning");
		hidePrompts.remove("errorMessage");
		
		// The base class fills the card from both form ids, using the two hide lists.
		populateCard(FORMID, "notificationSettings", hidePrompts, hidePromptAndSection);
		return;
	}


	public void executeNotification() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		//Get selected items
		String selectedItems = Utils.listToString(fd.getPropertyValues("notificationList"));
		// An empty selection leaves the current card unchanged.
		if(selectedItems.length() > 0){
			
			cd.setCardId("setNotifications");
			// The keys go on the deck form, not the card form, after the card id has been
			// switched.
			cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
		}
						
		return;
	}	
	
	@Override
	public void executeSave(){
		// Saves the card's values under this form id.
		super.executeSaveValues(FORMID);
		
		return;
	}
	
	public void executeBack() {
		ControllerData cd = getControllerData();	
		cd.setCardId(FORMID);
		return;
	}
	
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues){
	
		// Only the overview form's rows are rewritten; other forms pass through.
		if(cd.getFormId().equals(FORMID))
		{
			
			@SuppressWarnings("rawtypes")
			Map subMap = (Map) mibValues.get("notificationList");
			//filters mib values based on the appliance type
			subMap = filterByTargetResource(cd, subMap);
						
			@SuppressWarnings("rawtypes")
			Iterator iter = subMap.keySet().iterator();
			
			String key;
			ArrayList al;
			
			while(iter.hasNext()){
				
				key = (String) iter.next();
				al = (ArrayList) subMap.get(key);
				
				splitMibIndex(key);
	
				// A row whose column 2 is exactly "other" gets "---" in column 0; "other1" would
				// not match.
				if(al.get(2).toString().matches("other")){
					al.set(0, "---");
				}	
						
			}					
		}
		return mibValues;
	}
}
