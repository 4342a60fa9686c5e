/*
 * Drives the receptacle overview card and the settings card opened from it. Displaying the list
 * runs manipulateDataBeforeDisplay, which rewrites each row and records every receptacle's label
 * and capability text in m_MibValues. checkCapabilities later turns the current selection into
 * tags in m_capabilities, which the settings branches of display, set and hideFormFields read.
 * Each execute action writes values for the selected receptacles through PluginSnmpHelper in a
 * single batch and then pauses two seconds. A failed power write triggers a lock check that
 * decides which error is shown.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.liebertRackPduPlugin.nmms.model.Outlet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class receptacleOverviewController extends BaseOverviewController
{
    private final String TRACE_CONTEXT = getShortClassName(this);

    /**
     * Used both as the card id executeBack returns to and to recognise overview-form calls in
     * manipulateDataBeforeDisplay.
     */
    public final static String FORMID = "receptacleOverview";

    /**
     * Both panel definitions are loaded once, when the class is initialised, including the
     * settings panel whose form id this controller hands to populateCard.
     */
    static
    {
        PanelDefinition.loadXmlPanel(FORMID);
        PanelDefinition.loadXmlPanel(receptacleSettingsController.FORMID);
    }

    /**
     * Keys are "rcpLabel[idx]" and "rcpCapabilities[idx]" of this instance's deck.
     * Display of the overview list fills it, and nothing here removes entries.
     * executeSaveThresholds and checkCapabilities can only see receptacles that have been listed
     * at least once.
     */
    private HashMap<String, String> m_MibValues = new HashMap<String, String>();
    /**
     * Tags describing the current selection, rebuilt by checkCapabilities. The settings
     * branches of manipulateDataBeforeDisplay, manipulateDataBeforeSet and hideFormFields all read
     * it.
     */
    private ArrayList<String> m_capabilities =  new ArrayList<String>();
    /**
     * Auto-index state carried between calls to manipulateDataBeforeSet: the next number to append
     * and the base name of the save.
     */
    private Integer m_indexStart = new Integer(0);
    private String m_nameBase = null;

    //Hide Prompts
    private List<String> hidePrompts = new ArrayList<String>();

    //Hide Prompt and Section
    private static List<String> hidePromptAndSection = new ArrayList<String>();

    //Receptacle Control states
    public static final String STATE_ON = "on";
    /**
     * Passed unchanged by the power actions as the value written to rcpControl.
     */
    public static final String STATE_OFF = "off";
    public static final String STATE_CYCLE = "cycle-power";

    /**
     * Orders dash-separated labels part by part: each part is left-padded with zeros to three
     * characters, the padded parts are concatenated, and the two strings are compared as text. For
     * "1-10" against "1-2" this gives "001010" and "001002", so "1-2" sorts first, as in numeric
     * order. Parts longer than three characters are not cut, so they shift the positions of every
     * later part.
     */
    public static Comparator<String> dashAlphaComparator = new Comparator<String>()
    {
        public int compare(String arg0, String arg1)
        {
            String[] parts0 = arg0.split("\\-"), parts1 = arg1.split("\\-");

            String result0 = "", result1 = "";

            // A label with fewer parts gets "000" for each part it lacks, so "1-2" sorts before
            // "1-2-3" instead of comparing equal to it.
            for (int i = 0; i < Math.max(parts0.length, parts1.length); i++)
            {
                // replace turns every space into '0', both the padding and any space already
                // inside a part; an empty part becomes "000".
                result0 = result0.concat(String.format("%3s", i < parts0.length ? parts0[i] : "")
                        .replace(' ', '0'));
                result1 = result1.concat(String.format("%3s", i < parts1.length ? parts1[i] : "")
                        .replace(' ', '0'));
            }

            // A result of zero makes the two labels the same key in a TreeMap, which keeps a
            // single entry for both.
            return result0.compareTo(result1);
        }
    };

    /**
     * Drops the two message prompts from the hide list before hideThresholdRule and the base
     * populateCard run; the list is a field kept across calls, so entries left by an earlier
     * display would otherwise still be in it.
     */
    public void populateCard()
    {
        getControllerData();

        Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");

        /* clear warning and errors form elements */
        hidePrompts.remove("warning");
        hidePrompts.remove("errorMessage");
        hideThresholdRule(hidePrompts);

        // The base overload gets both form ids and both hide lists; hidePromptAndSection is
        // static, so its contents are shared by every instance.
        populateCard(FORMID, receptacleSettingsController.FORMID, hidePrompts,
                hidePromptAndSection);
    }

    /**
     * checkCapabilities has to run before the threshold card opens, so that the settings branches
     * below see tags for the receptacles selected now rather than for an earlier selection.
     */
    public void executeThresholds()
    {
        checkCapabilities();
        super.executeThresholds("receptacleList");
    }

    /**
     * Rewrites the comma-separated selectedItems so the receptacle indexes come in label order,
     * then saves. Example: idx 3 labelled "1-10" and idx 7 labelled "1-2" are saved as "7,3".
     */
    public void executeSaveThresholds()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String selectedItems = fd.getPropertyValue("selectedItems");
        List<String> indexes = Utils.stringToStringList(selectedItems);
        HashMap<String, String> sysIndexes = new HashMap<String, String>();

        // Keyed by index, so an index listed twice in selectedItems counts once.
        for (String idx : indexes)
            sysIndexes.put(idx, m_MibValues.get("rcpLabel[" + idx + "]"));

        // Keyed by label and ordered by dashAlphaComparator, with the index as value; indexes
        // whose labels compare equal leave only the one put last.
        TreeMap<String, String> sortedMap = new TreeMap<String, String>(
                dashAlphaComparator);

        for (Map.Entry<String, String> entry : sysIndexes.entrySet())
            sortedMap.put(entry.getValue(), entry.getKey());

        // values() follows key order, so the join yields indexes sorted by label; the form keeps
        // this order even when the rule check below fails.
        selectedItems = String.join(",", sortedMap.values());
        fd.setPropertyValue("selectedItems", selectedItems);

        if (thresholdRuleCheck())
            super.executeSaveValues(FORMID);
    }

    /**
     * Returns to the overview list by switching the card id; nothing is written to the device.
     */
    public void executeBack()
    {
        ControllerData cd = getControllerData();
        cd.setCardId(FORMID);
    }

    /**
     * Works per form: for the settings card it adjusts the single receptacle's label and name, or
     * blanks them for a multiple selection; for the overview card it rewrites every row of
     * receptacleList in place and records label and capability text in m_MibValues. The map passed
     * in is changed and returned.
     */
    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd,
            String idx, Map mibValues)
    {
        if (cd.getFormId().equals(receptacleSettingsController.FORMID))
        {
            ResourceHandler rh = ResourceHandler.getInstance();

            splitMibIndex(idx);

            // SET MAP Capabilities Depending on the Receptacles Selected
            if (m_capabilities.contains("multiple"))
            {
                // A multiple selection shows the tableSelect symbol in place of a label and an
                // empty nameMultiple, since no single receptacle's values apply.
                mibValues.put("label", rh.getResource("data.symbols.tableSelect"));
                mibValues.put("nameMultiple", "");
            }
            else
            {
                // Products whose AvctType contains "MPH2" keep letters in the label; all others
                // get the letter-to-digit mapping below.
                String prodType = cd.getControllerEntityMap().get("AvctType").toString();

                if (!prodType.contains("MPH2"))
                {
                    //Replacing characters with numbers (i.e. A replaced with 1, B with 2...)
                    String idSys = (String) mibValues.get("label");
                    idSys = idSys.replaceAll("[A]", "1");
                    idSys = idSys.replaceAll("[B]", "2");
                    idSys = idSys.replaceAll("[C]", "3");
                    idSys = idSys.replaceAll("[D]", "4");
                    idSys = idSys.replaceAll("[E]", "5");
                    idSys = idSys.replaceAll("[F]", "6");
                    idSys = idSys.replaceAll("[G]", "7");
                    idSys = idSys.replaceAll("[H]", "8");
                    idSys = idSys.replaceAll("[I]", "9");
                    mibValues.put("label", idSys);
                }

                // The Outlet is built from the index and the current name; when it reports the
                // name as a default one, its standard name is shown instead.
                Outlet outlet = new Outlet(idx, idx, mibValues
                        .get("nameSingle").toString(), null, null);

                if (outlet.isDefaultName())
                    mibValues.put("nameSingle", outlet.getStandardName());
            }
        }

        if (cd.getFormId().equals(receptacleOverviewController.FORMID))
        {
            // Each entry maps a receptacle index to its row; only the map that
            // filterByTargetResource returns is rewritten.
            Map subMap = (Map) mibValues.get("receptacleList");
            subMap = filterByTargetResource(cd, subMap);

            // Row columns used here: 0 label, 1 name, 3 to 5 set to dashes for receptacles without
            // options, 9 capability text, 11 to 19 readings.
            for (Iterator iter = subMap.keySet().iterator(); iter.hasNext();)
            {
                String key = (String) iter.next();
                ArrayList al = (ArrayList) subMap.get(key);

                splitMibIndex(key);

                //Check for GIComex-MPH2 units
                String prodType = cd.getControllerEntityMap().get("AvctType").toString();

                // Column 0 goes through the same letter mapping as the settings branch unless the
                // product is MPH2.
                String idSys = (String) al.get(0);

                if (!prodType.contains("MPH2"))
                {
                    //Replacing characters with numbers (i.e. A replaced with 1, B with 2...)
                    idSys = idSys.replaceAll("[A]", "1");
                    idSys = idSys.replaceAll("[B]", "2");
                    idSys = idSys.replaceAll("[C]", "3");
                    idSys = idSys.replaceAll("[D]", "4");
                    idSys = idSys.replaceAll("[E]", "5");
                    idSys = idSys.replaceAll("[F]", "6");
                    idSys = idSys.replaceAll("[G]", "7");
                    idSys = idSys.replaceAll("[H]", "8");
                    idSys = idSys.replaceAll("[I]", "9");

                    al.set(0, idSys);

                }

                // The stored label is the one shown, after any letter mapping, so
                // executeSaveThresholds sorts by digits; a raw "A-10" is stored as "1-10".
                m_MibValues.put("rcpLabel[" + key + "]", idSys);

                // Column 1 holds the name; a default name is replaced by the Outlet's standard
                // name, as in the settings branch.
                Outlet outlet = new Outlet(key, key, al.get(1).toString(), null, null);

                if (outlet.isDefaultName())
                    al.set(1, outlet.getStandardName());

                //Remember the capabilities of each receptacle
                m_MibValues.put("rcpCapabilities[" + key + "]", al.get(9)
                        .toString());

                //Show "---" in the fields that don't apply when "No Options"
                if (al.get(9).toString().matches("No Options"))
                {
                    // matches needs the whole text to equal "No Options"; any other text keeps
                    // columns 3 to 5 as they are.
                    al.set(3, "---");
                    al.set(4, "---");
                    al.set(5, "---");
                }

                //Show "---" for unavailable readings (65535)
                if (al.get(11) != null && (al.get(11) instanceof Long))
                {
                    // Only Long cells are checked; a cell of any other type is left untouched. A
                    // value of 65535 becomes dashes and any other value goes through a conversion
                    // helper.
                    Long value = (Long) (al.get(11));

                    if (value.intValue() == 65535)
                    {
                        al.set(11, "---");                        
                    }
                    else
                    {
                        // Columns 11, 14 and 18 use convertReadingTenths; columns 12, 13, 17 and
                        // 19 use convertReadingHund.
                        al.set(11, BaseController.convertReadingTenths(value));
                    }
                }

              
                if (al.get(12) != null && (al.get(12) instanceof Long))
                {
                    Long value = (Long) (al.get(12));

                    if (value.intValue() == 65535)
                    {
                        al.set(12, "---");                        
                    }
                    else
                    {
                        al.set(12, BaseController.convertReadingHund(value));
                    }
                }

             
                if (al.get(13) != null && (al.get(13) instanceof Long))
                {
                    Long value = (Long) (al.get(13));

                    if (value.intValue() == 65535)
                    {
                        al.set(13, "---");
                    }
                    else
                    {
                        al.set(13, BaseController.convertReadingHund(value));
                    }
                }

           
                if (al.get(14) != null && (al.get(14) instanceof Long))
                {
                    Long value = (Long) (al.get(14));

                    if (value.intValue() == 65535)
                    {
                        al.set(14, "---");                        
                    }
                    else
                    {
                        al.set(14, BaseController.convertReadingTenths(value));
                    }
                }

               
                if (al.get(15) != null && (al.get(15) instanceof Long))
                {
                    // Columns 15 and 16 only get the dash replacement; their other Long values
                    // stay as numbers.
                    Long value = (Long) (al.get(15));

                    if (value.intValue() == 65535)
                    {
                        al.set(15, "---");                        
                    }
                    //Leave the value as is: this field may contain a reading or a string                    
                }

                if (al.get(16) != null && (al.get(16) instanceof Long))
                {
                    Long value = (Long) (al.get(16));

                    if (value.intValue() == 65535)
                    {
                        al.set(16, "---");                        
                    }
                    //Leave the value as is: this field may contain a reading or a string
                }

                if (al.get(17) != null && (al.get(17) instanceof Long))
                {
                    Long value = (Long) (al.get(17));

                    if (value.intValue() == 65535)
                    {
                        al.set(17, "---");                        
                    }
                    else
                    {
                        al.set(17, BaseController.convertReadingHund(value));
                    }
                }

                if (al.get(18) != null && (al.get(18) instanceof Long))
                {
                    Long value = (Long) (al.get(18));

                    if (value.intValue() == 65535)
                    {
                        al.set(18, "---");                        
                    }
                    else
                    {
                        al.set(18, BaseController.convertReadingTenths(value));
                    }
                }

            
                if (al.get(19) != null && (al.get(19) instanceof Long))
                {
                    Long value = (Long) (al.get(19));

                    if (value.intValue() == 65535)
                    {
                        al.set(19, "---");
                    }
                    else
                    {
                        al.set(19, BaseController.convertReadingHund(value));
                    }
                }
            }
        }

        return mibValues;
    }

    /**
     * Acts only on a settings save over several receptacles; any other call returns the map
     * untouched. m_indexStart persists between calls, so successive calls with auto-indexing on
     * get successive numbers.
     */
    public Map manipulateDataBeforeSet(ControllerData cd, FormData fd,
            String idx, Map mibValues)
    {
        if (cd.getFormId().equals(receptacleSettingsController.FORMID)
                && m_capabilities.contains("multiple"))
        {
            // A non-zero start value begins a new numbering run; a start of 0 carries on with the
            // number of the last run. The base name is the name being set in this save. A
            // non-numeric start value makes parseInt throw.
            m_nameBase = (String) mibValues.get("rcpName[" + idx + "]");

            if (fd.getPropertyNames().contains("nameAutoIndexStart")
                    && !(fd.getPropertyValue("nameAutoIndexStart")
                            .equalsIgnoreCase("0")))
            {
                m_indexStart = Integer
                        .parseInt(fd.getPropertyValue("nameAutoIndexStart"));

                // Setting the form field back to "0" makes the next call skip the parse and keep
                // counting from m_indexStart.
                fd.setPropertyValue("nameAutoIndexStart", "0");
            }

            // Without a nameAutoIndexEnable property the name is written as entered; with it but
            // not "true", rcpName is dropped from the map so no name is set.
            if (fd.getPropertyNames().contains("nameAutoIndexEnable"))
            {
                if (fd.getPropertyValue("nameAutoIndexEnable")
                        .equalsIgnoreCase("true"))
                {
                    // Example: base "Srv" and start 5 give "Srv~5" here, then "Srv~6" on the next
                    // call.
                    mibValues.put("rcpName[" + idx + "]", m_nameBase + "~"
                            + m_indexStart.toString());
                    m_indexStart++;
                }

                else
                    mibValues.remove("rcpName[" + idx + "]");
            }
        }
        return mibValues;
    }

    /**
     * Acts only on the settings form and only when tags exist, so a selection with no recorded
     * capability text hides nothing.
     */
    public void hideFormFields(ControllerData cd, FormData fd, String idx,
            Map mibValues)
    {
        if (cd.getFormId().equals(receptacleSettingsController.FORMID)
                && !m_capabilities.isEmpty())
        {
            // A multiple selection hides the single-receptacle name and user tags; a single
            // selection hides the auto-index name fields instead.
            if (m_capabilities.contains("multiple"))
            {                
                hidePrompt(fd, "nameSingle");
                hidePrompt(fd, "userTag1");
                hidePrompt(fd, "userTag2");
            }
            else
            {
                hidePrompt(fd, "nameAutoIndexEnable");
                hidePrompt(fd, "nameAutoIndexStart");
                hidePrompt(fd, "nameMultiple");
            }

            // Since "metered & switched" is a separate tag, such a receptacle keeps both the
            // current thresholds and the delay fields visible.
            if (m_capabilities.contains("switched")
                    || m_capabilities.contains("no options"))
            {
                hidePromptAndSectionLabel(fd, "currentOverAlarm");
                hidePrompt(fd, "currentOverWarn");
                hidePrompt(fd, "currentUnderAlarm");
            }

            // In a mixed selection both groups can be hidden, for example with one Metered and one
            // Switched receptacle.
            if (m_capabilities.contains("metered")
                    || m_capabilities.contains("no options"))
            {
                hidePromptAndSectionLabel(fd, "onDelay");
                hidePrompt(fd, "postOnDelay");
                hidePrompt(fd, "postOffDelay");
                hidePrompt(fd, "pwrUpState");
                hidePrompt(fd, "criticality");
                hidePrompt(fd, "swotp");
            }
        }
    }

    /**
     * Writes "2" to rcpBlinkLED of every selected receptacle in one setMibData call; null entries
     * are skipped and an empty selection writes nothing.
     */
    public void executeBlinkLED()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");

        HashMap mibValueMap = new HashMap();

        // Blink the LED of the selected receptacles
        String sSelectedRcpt = null;

        Iterator iter = cSelectedReceptacle.iterator();

        while (iter.hasNext())
        {
            sSelectedRcpt = (String) iter.next();

            if (sSelectedRcpt != null)
                mibValueMap.put("rcpBlinkLED[" + sSelectedRcpt + "]", "2");
        }

        if (!mibValueMap.keySet().isEmpty())
        {
            try
            {
                // The two-second sleep runs inside the try, so an interruption goes to
                // handleException like a write failure.
                PluginSnmpHelper.setMibData(cd.getControllerEntityMap(),
                        mibValueMap);

                // Generic delay 
                Thread.sleep(2000);
            }
            catch (Exception ex)
            {
                handleException(ex);
            }
        }
    }

    /**
     * Same flow as executeBlinkLED, with rcpEnergyAcum as the value written for each selected
     * receptacle.
     */
    public void executeReset() throws DSViewException
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");

        HashMap mibValueMap = new HashMap();

        //Reset energy consumption to 0
        String sSelectedRcpt = null;

        Iterator iter = cSelectedReceptacle.iterator();

        while (iter.hasNext())
        {
            sSelectedRcpt = (String) iter.next();

            if (sSelectedRcpt != null)
                mibValueMap.put("rcpEnergyAcum[" + sSelectedRcpt + "]", "0");
        }

        if (!mibValueMap.keySet().isEmpty())
        {
            try
            {
                PluginSnmpHelper.setMibData(cd.getControllerEntityMap(),
                        mibValueMap);

                // Generic delay 
                Thread.sleep(2000);
            }
            catch (Exception ex)
            {
                handleException(ex);
            }
        }
    }

    /**
     * The three power actions pass locked=false, so setPower does not fill its lock map from these
     * calls.
     */
    public void executeOn() throws DSViewException
    {
        setPower(STATE_ON, false);
    }

    public void executeOff() throws DSViewException
    {
        setPower(STATE_OFF, false);
    }

    public void executeCycle() throws DSViewException
    {
        setPower(STATE_CYCLE, false);
    }

    /**
     * Sets the receptacle to locked. Control of receptacle power state will not 
     * be possible until receptacle is unlocked.
     * 
     * @throws DSViewException
     */
    public void executeLockon() throws DSViewException
    {
        setLock(true);
    }

    /**
     * Sets the receptacle to unlocked. Control of receptacle power state will 
     * be possible.
     * 
     * @throws DSViewException
     */
    public void executeLockoff() throws DSViewException
    {
        setLock(false);
    }

    /**
     * Sets the power state of the selected receptacles
     * 
     * @param value on, off, cycle-power
     * @param locked whether to collect the corresponding lock values
     * @throws DSViewException
     */
    private void setPower(String value, boolean locked) throws DSViewException
    {
        // Writes the same control value to rcpControl of each selected receptacle in one batch. If
        // the write or the pause throws, the lock states are read: a locked receptacle sends the
        // user to the error card, and otherwise the exception goes to handleException.
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");

        HashMap mibValueMap = new HashMap();
        HashMap lockedValueMap = new HashMap();

        String sSelectedRcpt = null;

        Iterator iter = cSelectedReceptacle.iterator();

        while (iter.hasNext())
        {

            sSelectedRcpt = (String) iter.next();

            if (sSelectedRcpt != null)
            {
                mibValueMap.put("rcpControl[" + sSelectedRcpt + "]", value);
                
                if (locked)
                    lockedValueMap.put("rcpControlLock[" + sSelectedRcpt + "]",
                            value);                
            }
        }

        // An empty or all-null selection skips both the write and the lock check.
        if (!mibValueMap.keySet().isEmpty())
        {
            try
            {
                PluginSnmpHelper.setMibData(cd.getControllerEntityMap(),
                        mibValueMap);

                // Generic delay 
                Thread.sleep(2000);

                if (!lockedValueMap.isEmpty()) {
                }                
            }
            catch (Exception ex)
            {
                // checkLockedReceptacles switches the card itself when it returns true, so
                // handleException is skipped only in that case.
                if (!checkLockedReceptacles(cd, cSelectedReceptacle))
                    handleException(ex);
            }
        }
    }
    
    /**
     * Check the status of the selected receptacles. 
     * Receptacle power must be unlocked for it to be changed
     * 
     * @param cd Controller data object.
     * @param cSelectedReceptacle A collection of selected receptacles. 
     * @return boolean true if a receptacle is locked, else false.
     */
    private boolean checkLockedReceptacles(ControllerData cd, Collection cSelectedReceptacle) 
    {
        // Reads rcpControlLock of each selected receptacle with a separate getMibData call. Read
        // failures are ignored, so a receptacle whose state cannot be read counts as not locked.
        // The message is one fixed text, however many receptacles are locked.
        ArrayList<String> lockList = null;
        String errorMessage = "";
     
        Iterator iter = cSelectedReceptacle.iterator();

        String sSelectedRcpt = null;
        while (iter.hasNext())
        {
            sSelectedRcpt = (String) iter.next();
            lockList = new ArrayList<String>();
            lockList.add("rcpControlLock[" + sSelectedRcpt + "]");

            if (lockList.size() != 0)
            {
                Map lockMap = null;
                
                try
                {
                    // Get receptacle lock state
                    lockMap = PluginSnmpHelper.getMibData(cd
                            .getControllerEntityMap(), lockList);
                    
                    if (null != lockMap)
                    {
                        for (Object lockkey : lockMap.keySet())
                        {
                            // The value has to equal "locked" exactly, the same text setLock
                            // writes.
                            if (lockMap.get(lockkey).equals("locked")) 
                                errorMessage = "Action cannot be performed because at least one receptacle was locked!";
                        }
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }
        
        if (!errorMessage.equals(""))
        {
            // redirect to error general card
            cd.setCardId(CARD_ERROR);
            // The message goes on the deck form, while the card id has been switched to
            // CARD_ERROR.
            FormData fd = cd.getDeckForm();
            fd.setPropertyValue("errorMessage", errorMessage);
            return true; 
        }
        
        return false;
    }
    
    /**
     * Sets the lock state of the selected receptacles.
     * 
     * @param locked true to set locked, else false.
     * @throws DSViewException
     */
    private void setLock(boolean locked) throws DSViewException
    {
        // Writes "locked" or "unlocked" to rcpControlLock for each selected receptacle in one
        // batch; failures go to handleException with no lock check.
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");

        HashMap lockedValueMap = new HashMap();

        String sSelectedRcpt = null;

        Iterator iter = cSelectedReceptacle.iterator();

        while (iter.hasNext())
        {

            sSelectedRcpt = (String) iter.next();

            if (sSelectedRcpt != null)
            {
                if (locked)
                    lockedValueMap.put("rcpControlLock[" + sSelectedRcpt + "]",
                        "locked");
                else
                    lockedValueMap.put("rcpControlLock[" + sSelectedRcpt + "]", "unlocked");
                    
            }
        }

        if (!lockedValueMap.keySet().isEmpty())
        {
            try
            {
                PluginSnmpHelper.setMibData(cd.getControllerEntityMap(),
                        lockedValueMap);

                // Generic delay 
                Thread.sleep(2000);
                
            }
            catch (Exception ex)
            {
                handleException(ex);
            }
        }
    }

    /**
     * Rebuilds the tags from the current selection using the capability text recorded at
     * display time. Receptacles without a recorded entry add no tag.
     */
    public void checkCapabilities()
    {        
        // Called by executeThresholds before the settings card opens; the tags it builds stay
        // until its next call, and the overview's settings branches read them in the meantime.
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");

        if (!m_capabilities.isEmpty())
            m_capabilities.removeAll(m_capabilities);

        String sSelectedRcpt = null;

        Iterator iter = cSelectedReceptacle.iterator();

        while (iter.hasNext())
        {
            sSelectedRcpt = (String) iter.next();

            if (sSelectedRcpt != null)
            {
                String capabilities = m_MibValues.get("rcpCapabilities["
                        + sSelectedRcpt + "]");

                if (capabilities != null)
                {
                    // "multiple" is added when an earlier receptacle already produced a tag, so it
                    // appears once per extra receptacle: two Metered receptacles give metered,
                    // multiple, metered. A first receptacle whose text matches none of the four
                    // values adds no tag, so a second one then adds no "multiple".
                    if (!m_capabilities.isEmpty())
                        m_capabilities.add("multiple");

                    // matches compares the whole text, so at most one of these four tests succeeds
                    // for a given text, and "Metered & Switched" adds neither "metered" nor
                    // "switched".
                    if (capabilities.matches("No Options"))
                        m_capabilities.add("no options");

                    if (capabilities.matches("Metered"))
                        m_capabilities.add("metered");
                        
                    if (capabilities.matches("Switched"))
                        m_capabilities.add("switched");

                    if (capabilities.matches("Metered & Switched"))
                        m_capabilities.add("metered & switched");
                }
            }
        }
        m_capabilities.trimToSize();
    }
}
