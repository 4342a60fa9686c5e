/*
 * Drives the phase overview card and the phaseSettings form opened from it, with one instance
 * serving both forms and telling them apart by the form id in ControllerData. For the overview,
 * manipulateDataBeforeDisplay rewrites each table row into display text and caches each row's
 * first index part and line label in m_MibValues. When thresholds are requested, checkScope maps
 * the selected rows, through that cache, to PDU and phase tags. The phaseSettings branch then
 * reads those tags to decide what to show. The overview must therefore be displayed before a
 * threshold request, or the line-based phase tags stay empty.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Overview card for the phase table; it also serves the phaseSettings form reached from it. Its
 * cache and scope lists belong to this instance, the deck it serves.
 */
public class phaseOverviewController extends BaseOverviewController
{
    private final String TRACE_CONTEXT = getShortClassName( this );
    public final static String FORMID = "phaseOverview";
    /**
     * Per-row cache keyed as "phaseID[rowKey]" and "phaseLine[rowKey]". It is written on every
     * overview display and read only by checkScope, and entries for rows that are no longer listed
     * are never removed.
     */
    private HashMap<String, String> m_MibValues = new HashMap<String, String>(  );
    /**
     * Distinct selected PDU tags from "pdu1" to "pdu4", followed by "multiple" when more than one
     * PDU is selected. It is rebuilt by checkScope and read by the phaseSettings display branch.
     */
    private ArrayList<String> m_pduIdx = new ArrayList<String>();
    /**
     * Distinct selected phase tags from "phase1" to "phase3", followed by "multiple" when more
     * than one phase is selected, with the same lifecycle as m_pduIdx.
     */
    private ArrayList<String> m_phaseIdx = new ArrayList<String>();
    private List<String> hidePrompts = new ArrayList<String>(  );
    /**
     * A shared, immutable empty list, so no prompt is hidden together with its section label.
     */
    private static List<String> hidePromptAndSection = Collections.emptyList(  );
 
    
    // load the panel definitions once
    static
    {
        // The static block runs once per class load, so both panel layouts are registered before
        // any instance builds a card.
        PanelDefinition.loadXmlPanel( FORMID );
        PanelDefinition.loadXmlPanel( "phaseSettings" );
    }



    /**
     * Populates the current card based on currentFormID defined in base classe
     */
    @Override
    public void populateCard()
    {
        ControllerData cd = getControllerData(  );

        Trace.logInfo( TRACE_CONTEXT + ":populateCard", "Entered" );
        // hidePrompts outlives each call, so these two names are dropped before the list goes to
        // hideThresholdRule.
        hidePrompts.remove("warning");
        hidePrompts.remove("errorMessage");
        hideThresholdRule(hidePrompts);
        // Both form ids are passed so the base class can populate whichever of the two forms is
        // current, hiding the listed prompts on it.
        super.populateCard(FORMID, "phaseSettings", hidePrompts, hidePromptAndSection);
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
        // This branch runs when the settings form is shown, and it relies on checkScope having run
        // on the same instance during executeThresholds.
        if ( cd.getFormId(  ).equals( "phaseSettings") )
        {
            ResourceHandler rh = ResourceHandler.getInstance(  );
            ArrayList<String> mibIdx = splitMibIndex( idx );

            // With two selected PDUs, for example rows 1.x and 2.x, the scope is [pdu1, pdu2,
            // multiple], so the field shows the table-select symbol instead of one PDU number.
            if ( m_pduIdx.contains( "multiple" ) )
            {
                mibValues.put( "pdu", rh.getResource( "data.symbols.tableSelect" ) );
            }
            else
            {
                // For a single PDU, the field shows the first dot-separated part of the row index,
                // so an index beginning "2." displays 2.
                mibValues.put( "pdu", mibIdx.get( 0 ) );
            }

            // "line" is replaced only when several phases are selected; otherwise the value read
            // from the device is kept.
            if ( m_phaseIdx.contains( "multiple" ) )
            {
                mibValues.put( "line", rh.getResource( "data.symbols.tableSelect" ) );
            }


        }

        // This branch handles the overview table: it caches identity values for checkScope and
        // converts readings in place, so the lists inside mibValues are changed directly.
        if ( cd.getFormId(  ).equals( FORMID ) )
        {
            /*
             *  Get submap directly from list call
             */
            Map subMap = ( Map )mibValues.get( "phaseList" );
            // The return value is ignored here, so the loop below iterates over whatever map
            // object "phaseList" still refers to.
            filterByTargetResource( cd, subMap );

            Iterator iter = subMap.keySet(  ).iterator(  );

            while ( iter.hasNext(  ) )
            {
                // get values form subTableMap
                String key = ( String )iter.next(  );
                ArrayList row = ( ArrayList )subMap.get( key );
                ArrayList<String> mibIdx = splitMibIndex( key );

                // Column 0 is replaced with the first index part, so a row key such as "3.1.2"
                // shows PDU 3.
                row.set( 0, mibIdx.get( 0 ) );
                m_MibValues.put( "phaseID[" + key + "]", row.get( 0 ).toString(  ) );
                m_MibValues.put( "phaseLine[" + key + "]", row.get( 1 ).toString(  ) );

                /*
                 *  Do the conversions to human readable;
                 *  65535 marks an unavailable reading
                 */

                if ( ( row.get( 2 ) != null ) && row.get( 2 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 2);

                    // The check is made on intValue(), and 65535 means the reading is unavailable,
                    // so that reading is shown as "---".
                    if ((value).intValue() == 65535 )
                    {
                        row.set( 2, "---" );
                    }
                    else
                    {
                        // Columns 2 and 3 go through the tenths conversion, while columns 4, 11
                        // and 12 further down go through the hundredths conversion.
                        row.set( 2, BaseOverviewController.convertReadingTenths( value ));
                    }
                }    
                else
                {
                    // without this reading the dependent columns are blanked too
                    row.set( 7, "---" );
                    row.set( 9, "---" );
                    row.set( 11, "---" );

                }                

                // If column 3 is not a Long, columns 8, 10 and 12 become "---". Because those are
                // now strings, the Long checks further down skip them.
                if ( ( row.get( 3 ) != null ) && row.get( 3 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 3);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 3, "---" );
                    }
                    else
                    {
                        row.set( 3, BaseOverviewController.convertReadingTenths( value ));
                    }
                }    
                else
                {
                    // without this reading the dependent columns are blanked too
                    row.set( 8, "---" );
                    row.set( 10, "---" );
                    row.set( 12, "---" );

                }                

                // Column 4 uses the hundredths conversion, and a missing or non-Long value is left
                // as it is.
                if ( ( row.get( 4 ) != null ) && row.get( 4 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 4);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 4, "---" );
                    }
                    else
                    {
                        row.set( 4, BaseOverviewController.convertReadingHund( value ));
                    }
                }    

                // Columns 5 and 6 follow the same rule as column 2, except that they blank no
                // other columns.
                if ( ( row.get( 5 ) != null ) && row.get( 5 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 5);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 5, "---" );
                    }
                    else
                    {
                        row.set( 5, BaseOverviewController.convertReadingTenths( value ));
                    }
                }    

                if ( ( row.get( 6 ) != null ) && row.get( 6 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 6);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 6, "---" );
                    }
                    else
                    {
                        row.set( 6, BaseOverviewController.convertReadingTenths( value ));
                    }
                }    

                // For columns 7 to 10, only the 65535 sentinel is rewritten; any other Long is
                // displayed unconverted. A column already set to "---" by the blanking above is
                // not a Long and is left alone.
                if ( ( row.get( 7 ) != null ) && row.get( 7 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 7);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 7, "---" );
                    }
                }    

                if ( ( row.get( 8 ) != null ) && row.get( 8 ) instanceof Long )
                {
                    Long value = ( Long )row.get( 8);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 8, "---" );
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

                if ( ( row.get( 10 ) != null ) && row.get( 10) instanceof Long )
                {
                    Long value = ( Long )row.get( 10);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 10, "---" );
                    }
                }    

                // Columns 11 and 12 use the hundredths conversion unless they were already blanked
                // because column 2 or 3 was missing.
                if ( ( row.get( 11) != null ) && row.get( 11) instanceof Long )
                {
                    Long value = ( Long )row.get( 11);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 11, "---" );
                    }
                    else
                    {
                        row.set( 11, BaseOverviewController.convertReadingHund( value ));
                    }
                }

                if ( ( row.get( 12) != null ) && row.get( 12) instanceof Long )
                {
                    Long value = ( Long )row.get( 12);

                    if ((value).intValue() == 65535 )
                    {
                        row.set( 12, "---" );
                    }
                    else
                    {
                        row.set( 12, BaseOverviewController.convertReadingHund( value ));
                    }
                }    

                
            } // end while

        }
        // The same map instance is returned, carrying the in-place row changes.
        return mibValues;
    }

    public void hideFormFields( ControllerData cd, FormData fd, String idx, Map mibValues )
    {
        if ( cd.getFormId(  ).equals( "phaseSettings" ) )
        {
            if ( !m_pduIdx.isEmpty() )
            {
            }

            if ( !m_phaseIdx.isEmpty() )
            {
            }
        }
    }

    public void executeThresholds()
    {
        /*
         *  evaluate current selection and update counters
         */
        checkScope(  );
 
        // The scope must be rebuilt before the base class moves to the threshold form, because the
        // phaseSettings display reads m_pduIdx and m_phaseIdx.
        super.executeThresholds( "phaseList" );
    }

 
    ////////////////// SUBMIT / BACK FOR OVERVIEW FORMS
    /**
     * Saves the threshold values if they pass the threshold rule check
     */
    public void executeSaveThresholds()
    {
        // The save happens only if the threshold rule check passes; on failure, nothing is
        // written.
        if (thresholdRuleCheck()) {
            super.executeSaveValues(FORMID);
        } 
    }

    /* 
     *  Setup back button action
     */
    public void executeBack()
    {
        ControllerData cd = getControllerData(  );
        // Back returns to the overview card by its form id.
        cd.setCardId( FORMID );
    }


    /**
     * checkScope updates the pdu and phase index arrays stored in this controller
     */
    public void checkScope(  )
    {
        ControllerData cd = getControllerData(  );
        FormData fd = cd.getCardForm(  );
        String sSelectedIdx = null;
        String tmp = null;

        // Get selected phases
        Collection cSelectedIdx = fd.getPropertyValues( "phaseList" );

        /*
         *  Clear scope
         */
        if ( ! m_pduIdx.isEmpty() )
        {
            // Calling removeAll on the list itself empties it, so the scope holds only the current
            // selection.
            m_pduIdx.removeAll( m_pduIdx );
        }

        if( ! m_phaseIdx.isEmpty() )
        {
            m_phaseIdx.removeAll( m_phaseIdx );
        }

        // Each selected value is a row key in the same form as the keys of the overview table map.
        Iterator iter = cSelectedIdx.iterator(  );

        while ( iter.hasNext(  ) )
        {
            sSelectedIdx = ( String )iter.next(  );
            ArrayList<String> mibIdx = splitMibIndex( sSelectedIdx );
            if ( null != sSelectedIdx )
            {
                 // The first index part decides the PDU tag. Because matches() needs a
                 // whole-string match, only the exact strings "1" to "4" add a tag, and "12" adds
                 // none.
                 tmp = mibIdx.get( 0 );
                 if ( null != tmp  )
                 {
                     // Get device plugin id maps to PDU id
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
                 // The phase tag comes from the cached line label, so rows that were not cached by
                 // an earlier overview display add no phase tag.
                 tmp = m_MibValues.get( "phaseLine[" + sSelectedIdx + "]" );
                 if ( null != tmp  )
                 {
                     // Map the line label to the phase id
                     if ( tmp.matches( "Line 1" ) && ! m_phaseIdx.contains( "phase1" ) )
                     {
                         m_phaseIdx.add( "phase1" );
                     }
                     if ( tmp.matches( "Line 2" ) && ! m_phaseIdx.contains( "phase2" ) )
                     {
                         m_phaseIdx.add( "phase2" );
                     }
                     if ( tmp.matches( "Line 3" ) && ! m_phaseIdx.contains( "phase3" ) )
                     {
                         m_phaseIdx.add( "phase3" );
                     }
                 } 
            }
        }

        // For a selection on PDUs 1 and 2, the list becomes [pdu1, pdu2, multiple], which callers
        // test with contains("multiple").
        if ( ! m_pduIdx.isEmpty() && m_pduIdx.size() > 1 )
        {
            // easier to compare stable strings later, than counting every time
            m_pduIdx.add( "multiple" );
        }

        if( ! m_phaseIdx.isEmpty() && m_phaseIdx.size() > 1 )
        {
            // easier to compare stable strings later, than counting every time
            m_phaseIdx.add( "multiple" );
        }

        // Trim array to the actual size
        m_pduIdx.trimToSize();
        // This only shrinks the backing array's capacity; the contents stay the same.
        m_phaseIdx.trimToSize();
    }

}
