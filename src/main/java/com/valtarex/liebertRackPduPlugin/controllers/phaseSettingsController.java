package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings form for a single phase row. It rebuilds its own scope from the row index on every
 * display, separate from the overview controller's lists.
 */
public class phaseSettingsController extends BaseOverviewController
{
    private final String TRACE_CONTEXT = getShortClassName( this );
    public final static String FORMID = "phaseSettings";
    private ArrayList<String> m_pduIdx = new ArrayList<String>();
    private ArrayList<String> m_phaseIdx = new ArrayList<String>();
    private List<String> hidePrompts = new ArrayList<String>(  );
    private static List<String> hidePromptAndSection = new ArrayList<String>(  );
      
    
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
	// The prompts are hidden only after super.populateCard() has filled fd.
	super.populateCard();
        for(String prompt: hidePrompts) 
        {
            hidePrompt(fd, prompt);
        }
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
	// idx must split into at least three parts; otherwise get(2) throws IndexOutOfBoundsException.
	ArrayList<String> mibIdx = splitMibIndex( idx );
        mibValues.put( "pdu", mibIdx.get( 0 ) );
        mibValues.put( "line", mibIdx.get( 2 ) );


	// Reset the scope
	if ( ! m_pduIdx.isEmpty() )
	{
	    m_pduIdx.removeAll( m_pduIdx );
	}


	if ( ! m_phaseIdx.isEmpty() )
	{
	    m_phaseIdx.removeAll( m_phaseIdx );
	}

        String tmp = (String) mibValues.get( "pdu" );
        // Get device plugin id maps to PDU id
        if ( null != tmp  )
	{
   	    // String.matches needs the whole value to match, so only "1" to "4" add a PDU id.
   	    if ( tmp.matches( "1" ) && ! m_pduIdx.contains( "pdu1" ) )
   	    {
                 m_pduIdx.add( "pdu1" );
   	    }
            if ( tmp.matches( "2" ) && ! m_pduIdx.contains( "pdu2" ) )
   	    {
                 m_pduIdx.add( "pdu2" );
   	    }
   	    if ( tmp.matches( "3" ) && ! m_pduIdx.contains( "pdu3" ) )
   	    {
                 m_pduIdx.add( "pdu3" );
   	    }
            if ( tmp.matches( "4") && ! m_pduIdx.contains( "pdu4" ) )
   	    {
                 m_pduIdx.add( "pdu4" );
   	    }
   	} 
        tmp = (String) mibValues.get( "line" ); 
        if ( null != tmp  )
   	{
            // Map the line number, the third index part, to the phase id
            if ( tmp.matches( "1" ) && ! m_phaseIdx.contains( "phase1" ) )
            {
                 m_phaseIdx.add( "phase1" );
            }
            if ( tmp.matches( "2" ) && ! m_phaseIdx.contains( "phase2" ) )
            {
                 m_phaseIdx.add( "phase2" );
            }
            if ( tmp.matches( "3" ) && ! m_phaseIdx.contains( "phase3" ) )
            {
                 m_phaseIdx.add( "phase3" );
            }
         } 
         return mibValues;
    }

    public void hideFormFields( ControllerData cd, FormData fd, String idx, Map mibValues )
    {
    	if ( ! m_pduIdx.isEmpty() )
    	{
        }

	if( ! m_phaseIdx.isEmpty() )
	{
	}

    }

   public void executeSaveThresholds()
   {
       if (thresholdRuleCheck()) {
           // The save runs only if the threshold rule check passes.
           super.executeSave();
       }
        
   }

    /**
     * Use this method to re-format the MIBs values based on the values from the web mask
     *
     * By default returns same MIB MAP, place here any manipulation that is necessary
     * before updating the mibs.
     * @return mibValueMap
     */
    public Map manipulateDataBeforeSet( ControllerData cd, FormData fd, String idx, Map mibValueMap )
    {
	// The MIB values are passed through unchanged.
	return mibValueMap;
    }

    
}
