/*
 * Controls the settings form for a single power supply. On each display,
 * manipulateDataBeforeDisplay sets the label from the row index and rebuilds the scope from that
 * label and the wiring value. hideFormFields uses that scope to hide the neutral-dependent fields.
 * Saving goes through this class's own over-current threshold check, which sends the user back to
 * the threshold card with an error when the values are out of order.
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

/**
 * Settings form for a single power supply. It rebuilds its own scope from the displayed row on
 * every display.
 */
public class psSettingsController extends BaseOverviewController
{
    private final String TRACE_CONTEXT = getShortClassName( this );
    public final static String FORMID = "psSettings";
    private ArrayList<String> m_psScope = new ArrayList<String>();
    private List<String> hidePrompts = new ArrayList<String>(  );
    private static List<String> hidePromptAndSection = Collections.emptyList(  );

    
    // load the panel definition once
    static
    {
        PanelDefinition.loadXmlPanel( FORMID );
    }
    

    /**
     * Populates the current card based on currentFormID defined in DynamicCard
     */
    @Override
    public void populateCard()
    {
        ControllerData cd = getControllerData(  );
        FormData fd = cd.getCardForm(  );

        Trace.logInfo( TRACE_CONTEXT + ":populateCard", "Entered" );
        // hidePrompts outlives each call, so these names are dropped before the list goes to
        // hideThresholdRule.
        hidePrompts.remove("warning");
        hidePrompts.remove("errorMessage");
        hideThresholdRule(hidePrompts);
        // The base class fills the form first, so the hide calls below act on fields it has
        // already populated.
        super.populateCard();
        for(String prompt: hidePrompts) 
        {
            hidePrompt(fd, prompt);
        }
        // The static list is immutable and empty, so this loop hides nothing.
        for(String prompt: hidePromptAndSection) 
        {
            hidePromptAndSectionLabel(fd, prompt);
        }
    }

    /**
     * Allows each controller to change mibdata read before
     * the current formData is populated, Allowing value alteration
     *
     * @param cd
     * @param fd
     * @param idx
     * @param mibValues as Map <String mibValueLabel, String mibValue>
     * @return mibValues altered
     */
    public Map manipulateDataBeforeDisplay( ControllerData cd, FormData fd, String idx, Map mibValues )
    {
        ArrayList<String> mibIdx = splitMibIndex( idx );
        // The label is the first index part of the row, for example 2 for an index beginning "2.".
        mibValues.put( "label", mibIdx.get( 0 ) );


        // Reset the scope
        if ( !m_psScope.isEmpty() )
        {
            // The scope is reset on every display, so it reflects only the row currently shown.
            m_psScope.removeAll( m_psScope );
        }

        String val = (String)mibValues.get( "label" );
        if ( null != val  )
        {
            if (!m_psScope.isEmpty() )
            {
                m_psScope.add(  "multiple"  );
            }
            // Check which powerSupply this represent
            if ( val.matches( "1" ) )
            {
                // Only the exact labels "1" to "4" add a tag, because matches() needs the whole
                // string to match.
                m_psScope.add( "ps1" );
            }
            if ( val.matches( "2" ) )
            {
                m_psScope.add( "ps2" );
            }
            if ( val.matches( "3" ) )
            {
                m_psScope.add( "ps3" );
            }
            if ( val.matches( "4" ) )
            {
                m_psScope.add( "ps4" );
            }

        }
        
        /*
         *  Check if this configuration has Neutral support
         */

        Map subMap = ( Map )mibValues.get( "wiring" );
        // mibValues must hold "wiring" as a map with a "SelectedValue" entry, because the map is
        // read here without a null check.
        val = (String)subMap.get( "SelectedValue" );
        if ( null != val  )
        {
            // Wiring without "-N" adds the marker that hideFormFields uses to hide the
            // neutral-dependent fields.
            if ( ! val.contains( "-N" ) )
            {
                m_psScope.add( "neutral not supported" );
            }
        }
    

        return mibValues;
    }

   public void hideFormFields( ControllerData cd, FormData fd, String idx, Map mibValues )
   {
    	if ( ! m_psScope.isEmpty()  )
    	{
            if ( m_psScope.contains( "neutral not supported" ) )
            {
                hidePromptAndSectionLabel(fd, "unbalancedLoadAlarm");

                hidePrompt(fd,"currentOverAlarm");
                hidePrompt(fd,"currentOverWarn");                                                
            }

        }
    }

    @Override
    protected boolean thresholdRuleCheck()
	{
		ControllerData cd = getControllerData( );
		FormData fd = cd.getCardForm( );
		String currentOverAlarm = fd.getPropertyValue( "currentOverAlarm" );
		String currentOverWarn = fd.getPropertyValue( "currentOverWarn" );
		// If a field is absent or not a number, its default is kept: alarm 0, warning -1, with a
		// fixed under-alarm bound of -2. With both fields missing, 0 > -1 > -2 holds, so the check
		// passes.
		float OverAlarm = 0.0f, OverWarn = -1f, UnderAlarm = -2f;
		if ( null != currentOverAlarm ) {
			try{OverAlarm = Float.parseFloat( currentOverAlarm );} catch ( NumberFormatException e ){}
		}
		if ( null != currentOverWarn ) {
			try{OverWarn = Float.parseFloat( currentOverWarn );} catch ( NumberFormatException e ){}
		}

		// The three values must strictly decrease from alarm to warning to -2. For example, an
		// alarm of 80 with a warning of 90 fails, because 80 <= 90.
		if ( OverAlarm <= OverWarn || OverWarn <= UnderAlarm || OverAlarm <= UnderAlarm ) {
			// On failure, the user is sent to the threshold card, which receives the selection, a
			// warning on this form and the message text on the deck form.
			cd.setCardId( "setThresholds" );
			String selectedItems = fd.getPropertyValue( "selectedItems" );
			cd.getDeckForm( ).setPropertyValue( "selectedItems", selectedItems );
			fd.setPropertyValue( "warning", "Threshold setting error occured" );
			cd.getDeckForm( ).setPropertyValue(
					"errorMessage",
					"Over Current Alarm Threshold (%) > Over Current Warning Threshold (%)"
				);
			return false;
		}
		return true;
    }


    public void executeSaveThresholds()
    {
        if (thresholdRuleCheck()) {
            // The values are written only when the rule check passes.
            super.executeSave();
        }
        
    }

    public Map manipulateDataBeforeSet( ControllerData cd, FormData fd, String idx, Map mibValueMap )
    {
        // The values are written exactly as the form produced them.
        return mibValueMap;
    }

}
