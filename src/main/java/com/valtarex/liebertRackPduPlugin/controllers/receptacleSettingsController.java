/*
 * Backs the settings card for one or more receptacles. manipulateDataBeforeDisplay maps the
 * label's letters to digits except on MPH2 products, swaps a default name for the standard one,
 * and rebuilds m_capabilities from this receptacle's capability text and the selectedItems count.
 * hideFormFields then hides prompts by those tags, so it depends on a display having run first.
 * Saving goes through thresholdRuleCheck, and values pass through manipulateDataBeforeSet
 * unchanged.
 */
package com.valtarex.liebertRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.liebertRackPduPlugin.nmms.model.Outlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class receptacleSettingsController extends BaseOverviewController
{
    private final String TRACE_CONTEXT = getShortClassName(this);
    /**
     * Also used by the overview controller to load this panel and to recognise settings-form
     * calls.
     */
    public final static String FORMID = "receptacleSettings";

    static
    {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    //Hide Prompts
    private List<String> hidePrompts = new ArrayList<String>();

    //Hide Prompt and Section
    private static List<String> hidePromptAndSection = new ArrayList<String>();

    /**
     * Rebuilt from scratch on every display.
     */
    private ArrayList<String> m_capabilities = new ArrayList<String>();

    /**
     * Unlike the overview, this calls the base populateCard with no arguments and then hides every
     * prompt in both lists itself; warning and errorMessage are dropped first, so they are hidden
     * only if re-added before the loops.
     */
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");

        /* clear warning form element */
        hidePrompts.remove("warning");
        hidePrompts.remove("errorMessage");
        hideThresholdRule(hidePrompts);

        super.populateCard();

        for (String prompt : hidePrompts)
            hidePrompt(fd, prompt);

        for (String prompt : hidePromptAndSection)
            hidePromptAndSectionLabel(fd, prompt);
    }

    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd,
            String idx, Map mibValues)
    {

        splitMibIndex(idx);

        //Check for GICommex-MPH2 Units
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

        // When Outlet reports the stored name as a default one, the card shows its standard name.
        Outlet outlet = new Outlet(idx, idx, mibValues
                .get("nameSingle").toString(), null, null);

        if (outlet.isDefaultName())
            mibValues.put("nameSingle", outlet.getStandardName());

        //SET MAP Capabilities Depending on the Receptacles Selected 
        if (!m_capabilities.isEmpty())
            m_capabilities.removeAll(m_capabilities);

        // The list is cleared first, so it holds the one tag matching this receptacle's capability
        // text, and "multiple" when more than one receptacle is selected.
        String capabilities = (String) mibValues.get("capabilities");

        // A missing capabilities value leaves the list empty, and hideFormFields then hides
        // nothing.
        if (capabilities != null)
        {
            // selectedItems is the comma-separated list of indexes; more than one adds "multiple"
            // whatever the capability text.
            if (Utils.stringToStringList(fd.getPropertyValue("selectedItems")).size() > 1)
                m_capabilities.add("multiple");

            // These are whole-text matches: at most one of the four adds a tag, and "Metered &
            // Switched" hides neither field group.
            if (capabilities.matches("No Options"))
                m_capabilities.add("no options");

            if (capabilities.matches("Metered"))
                m_capabilities.add("metered");

            if (capabilities.matches("Switched"))
                m_capabilities.add("switched");

            if (capabilities.matches("Metered & Switched"))
                m_capabilities.add("metered & switched");
        }

        return mibValues;
    }

    /**
     * Example: a single Switched receptacle gives ["switched"], which hides the auto-index name
     * fields and the current threshold prompts but keeps the delay prompts.
     */
    @SuppressWarnings("unchecked")
	public void hideFormFields(ControllerData cd, FormData fd, String idx,
            Map mibValues)
    {
        if (!m_capabilities.isEmpty())
        {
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

            if (m_capabilities.contains("switched")
                    || m_capabilities.contains("no options"))
            {
                hidePromptAndSectionLabel(fd, "currentOverAlarm");
                hidePrompt(fd, "currentOverWarn");
                hidePrompt(fd, "currentUnderAlarm");
            }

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
     * Saves through the base executeSave only when thresholdRuleCheck passes; otherwise nothing is
     * written.
     */
    @SuppressWarnings("unchecked")
    public void executeSaveThresholds()
    {
        if (thresholdRuleCheck())
            super.executeSave();
    }

    /**
     * Returns the map as given, so a save from this controller writes names exactly as entered.
     */
    public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap)
    {
        return mibValueMap;
    }
}
