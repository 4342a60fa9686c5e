/*
 * Drives the power supply overview card and the psSettings form opened from it, choosing its
 * behaviour by the current form id. On overview display, it converts readings in each psList row,
 * blanks product-dependent columns, and caches each row's id and wiring text. checkScope turns the
 * selected rows into "psN" tags, a "multiple" marker and a "neutral not supported" marker. The
 * psSettings branches then use these to relabel the form and hide neutral-dependent fields.
 * executeReset writes zero to the accumulated energy of every selected row in a single SNMP set.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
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

/**
 * Overview card for the power supply table; it also serves the psSettings form. Its cache and
 * scope belong to this instance, the deck it serves.
 */
public class psOverviewController extends BaseOverviewController
{
    private final String TRACE_CONTEXT = getShortClassName( this );
    public final static String FORMID = "psOverview";
    /**
     * Cache keyed as "psID[rowKey]" and "psWiring[rowKey]". It is filled on each overview display
     * and read by checkScope.
     */
    private HashMap<String, String> m_MibValues = new HashMap<String, String>(  );
    /**
     * Scope for the settings form: "psN" tags, "multiple", and "neutral not supported" entries, in
     * the order checkScope adds them.
     */
    private ArrayList<String> m_psScope = new ArrayList<String>();
    private List<String> hidePrompts = new ArrayList<String>(  );
    private static List<String> hidePromptAndSection = Collections.emptyList(  );
 
    
    // load the panel definitions once
    static
    {
        // Both panel layouts are registered once, when the class loads.
        PanelDefinition.loadXmlPanel( FORMID );
        PanelDefinition.loadXmlPanel( "psSettings" );    
    }
    

    /**
     * Populates the current card based on currentFormID defined in base classe
     */
    @Override
    public void populateCard()
    {

        Trace.logInfo( TRACE_CONTEXT + ":populateCard", "Entered" );
        // hidePrompts outlives each call, so these names are dropped before the list goes to
        // hideThresholdRule.
        hidePrompts.remove("warning");
        hidePrompts.remove("errorMessage");
        hideThresholdRule(hidePrompts);
        // Both form ids are passed so the base class can fill whichever one is current.
        super.populateCard(FORMID, "psSettings", hidePrompts, hidePromptAndSection);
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
        if ( cd.getFormId(  ).equals( "psSettings") )
        {
            ResourceHandler rh = ResourceHandler.getInstance(  );
            ArrayList<String> mibIdx = splitMibIndex( idx );

            // If the scope holds "multiple", the label shows the table-select symbol; otherwise it
            // shows the first index part of the row.
            if ( m_psScope.contains( "multiple" ) )
            {
                mibValues.put( "label", rh.getResource( "data.symbols.tableSelect" ) );
            }
            else
            {
                mibValues.put( "label", mibIdx.get( 0 ) );
            }


        }

        if ( cd.getFormId(  ).equals( FORMID ) )
        {
            /*
             *  Get submap directly from list call
             */
            Map subMap = ( Map )mibValues.get( "psList" );
            // Here the filtered map replaces the one read from mibValues before the loop runs.
            subMap = filterByTargetResource(cd, subMap);

            Iterator iter = subMap.keySet(  ).iterator(  );

            while ( iter.hasNext(  ) )
            {
                // get values form subTableMap
                String key = ( String )iter.next(  );
                ArrayList row = ( ArrayList )subMap.get( key );
                ArrayList<String> mibIdx = splitMibIndex( key );
                // The second index part is dropped, but only part 0 is used below.
                mibIdx.remove( 1 );

                row.set( 0, mibIdx.get( 0 ) );
                m_MibValues.put( "psID[" + key + "]", row.get( 0 ).toString(  ) );
                // Column 2 holds the wiring text, and checkScope searches it for "-N".
                m_MibValues.put( "psWiring[" + key + "]", row.get( 2 ).toString(  ) );

                /*
                 *  Do the conversions to human readable;
                 *  65535 marks an unavailable reading
                 */

                if ( ( row.get( 4 ) != null ) && row.get( 4 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 4);

                    // The value 65535 marks an unavailable reading.
                    if ((value).intValue() == 65535 )
                    {
                        row.set( 4, "---" );
                    }
                    else
                    {
                        // This is integer division. For example, 2305 becomes 230.
                        row.set( 4, value / 10 );
                    }
                }    

                // Column 8 uses the tenths conversion, while columns 9 and 10 only have the
                // sentinel replaced and otherwise stay raw.
                if ( ( row.get( 8 ) != null ) && row.get( 8 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 8);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 8, "---" );
                    }
                    else
                    {
                        row.set( 8, BaseOverviewController.convertReadingTenths( value ));
                    }
                }    

                if ( ( row.get( 9 ) != null ) && row.get( 9 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 9);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 9, "---" );
                    }
                }    

                if ( ( row.get( 10 ) != null ) && row.get( 10 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 10);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 10, "---" );
                    }
                }    

                // Column 11 uses the tenths conversion.
                if ( ( row.get( 11) != null ) && row.get( 11) instanceof Long )
                {
                    Long value = ( Long )row.get( 11);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 11, "---" );
                    }
                    else
                    {
                        row.set( 11, BaseOverviewController.convertReadingTenths( value ));
                    }
                }    
                
                // column 12 is only shown for MPH2 products
                String prodType = cd.getControllerEntityMap().get("AvctType").toString();
                // The product type must be present in the entity map, since toString is called on
                // it. For other products, column 12 is always "---", whatever value was read.
                if (!prodType.contains("MPH2"))
                {
                    row.set( 12, "---" );
                }
                else{ 
			        if ( ( row.get( 12) != null ) && row.get( 12) instanceof Long )
			        {
				        Long value = ( Long )row.get( 12);
				
				        if ((value).intValue() == 65535 )
				        {
					        row.set( 12, "---" );
				        }
				        else
				        {
					        // For MPH2 products, column 12 uses the hundredths conversion.
					        row.set( 12, BaseOverviewController.convertReadingHund( value ));
				        }
		            }    

                }
                
            } // end while

        }
        // The same map is returned, with the rows changed in place.
        return mibValues;
    }

    public void hideFormFields( ControllerData cd, FormData fd, String idx, Map mibValues )
    {

        if ( cd.getFormId(  ).equals( "psSettings" ) )
        {
            if ( ! m_psScope.isEmpty() )
            {
                // When any selected supply has wiring without "-N", the unbalanced-load section
                // and both over-current prompts are hidden.
                if ( m_psScope.contains( "neutral not supported" ) )
                {
                    hidePromptAndSectionLabel(fd, "unbalancedLoadAlarm");

                    hidePrompt(fd,"currentOverAlarm");
                    hidePrompt(fd,"currentOverWarn");                                                
                }

            }
        }

    }

    public void executeThresholds()
    {
        /*
         *  evaluate current selection and update counters
         */
        checkScope(  );
 
        // The scope is rebuilt first so the psSettings form opened next sees the current
        // selection.
        super.executeThresholds( "psList" );
    }


    ////////////////// SUBMIT / BACK FOR OVERVIEW FORMS
    /**
     * Saves the threshold values if they pass the threshold rule check
     */
    public void executeSaveThresholds()
    {
        if (thresholdRuleCheck()) {
            // The save happens only if the threshold rule check passes.
            super.executeSaveValues(FORMID);
        }
            
    }

    /* 
     *  Setup back button action
     */
    public void executeBack()
    {
        ControllerData cd = getControllerData(  );
        // Back returns to the overview card.
        cd.setCardId( FORMID );
    }

    /*
     *  Resets the accumulated energy of the selected power supplies
     */
    public void executeReset()
    {
        ControllerData cd = getControllerData(  );
        FormData fd = cd.getCardForm(  );
        String sSelectedPs = null;

        Collection cSelectedPs = fd.getPropertyValues( "psList" );
        HashMap mibValueMap = new HashMap(  );
        Iterator iter = cSelectedPs.iterator(  );

        while ( iter.hasNext(  ) )
        {
            sSelectedPs = ( String )iter.next(  );

            if ( null != sSelectedPs )
            {
                // Each selected row gets the value "0" written to its accumulated-energy entry,
                // all in one map.
                mibValueMap.put( "psEnergyAcum[" + sSelectedPs + "]", "0" );
            }
        }

        // If nothing is selected, no SNMP set is sent.
        if ( !mibValueMap.keySet(  ).isEmpty(  ) )
        {
            try
            {
                PluginSnmpHelper.setMibData( cd.getControllerEntityMap(  ), mibValueMap );
                // After a successful set, the code pauses for two seconds before returning.
                Thread.sleep( 2000 );
            }

            catch ( Exception ex )
            {
                // Any failure from the set or the sleep goes to the base exception handler.
                handleException( ex );
            }
        }
    }


    /*
     *  Setup scope from the selected power supplies
     */
    public void checkScope(  )
    {
        ControllerData cd = getControllerData(  );
        FormData fd = cd.getCardForm(  );
        String sSelectedIdx = null;

        // Get selected power supplies
        Collection cSelectedIdx = fd.getPropertyValues( "psList" );

        if ( ! m_psScope.isEmpty() )
        {
            // Calling removeAll on the list itself clears it.
            m_psScope.removeAll( m_psScope );
        }

        Iterator iter = cSelectedIdx.iterator(  );

        while ( iter.hasNext(  ) )
        {
            sSelectedIdx = ( String )iter.next(  );

            if ( null != sSelectedIdx )
            {
                String val = m_MibValues.get( "psID[" + sSelectedIdx + "]" );

                if ( null != val  )
                {
                    // "multiple" is added before the tag of any row met while the scope is already
                    // non-empty. For example, two selected rows with ids 1 and 2 and "-N" wiring
                    // give [ps1, multiple, ps2].
                    if( ! m_psScope.isEmpty() )
                    {
                        m_psScope.add( "multiple" );
                    }    

                    // Get device plugin id maps to PDU id
                    if ( val.matches( "1" ) )
                    {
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

                val = m_MibValues.get( "psWiring[" + sSelectedIdx + "]" );

                /*
                 *  Check if this configuration has Neutral support
                 */
                if ( null != val  )
                {
                    // Wiring text without "-N" adds the neutral marker, and it is added once for
                    // each such row.
                    if ( ! val.contains( "-N" ) )
                    {
                        m_psScope.add( "neutral not supported" );
                    }
                }

            }

        }

        // Trim array to the actual size
        m_psScope.trimToSize();
    }

}
