package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.smi.SMIConstants;

/**
 * A card controller. The server hands it the ControllerData of the card, calls populateCard to fill
 * the card's form and an execute method for each action pressed on it, then shows the card that
 * ControllerData names.
 * <p>
 * populateCard fills the form from its panel (see PanelDefinition): a list's rows from the device's
 * table, the prompts from the device's values for the first row of the deck's selectedItems. The
 * hooks manipulateDataBeforeDisplay (values by list or prompt name: a list is a Map of row key to
 * ArrayList of columns, a choice a Map holding SelectedValue) and hideFormFields run on every fill
 * of a list form and of a settings form with a selected row; manipulateDataBeforeSet runs for each
 * selected row on save, with the values keyed var[idx].
 */
public class BaseController
{
    private static final String TRACE_CONTEXT = "BaseController";

    public static final String CARD_THRESHOLDS = "setThresholds";
    public static final String CARD_ERROR = "errorGeneral";

    private ControllerData m_controllerData;

    public ControllerData getControllerData()
    {
        return m_controllerData;
    }

    public void setControllerData(ControllerData cd)
    {
        m_controllerData = cd;
    }

    protected static String getShortClassName(Object obj)
    {
        return obj.getClass().getSimpleName();
    }

    /**
     * Fills the form that ControllerData names.
     */
    public void populateCard()
    {
        populateForm(getControllerData().getFormId(), new ArrayList<String>(), new ArrayList<String>());
    }

    /**
     * Fills the form on the card, then hides the prompts of the lists (those of hidePromptAndSection
     * with their section labels). The warning and errorMessage prompts are added to hidePrompts
     * unless the form holds a warning; then errorMessage shows the deck's errorMessage. The
     * errorGeneral card shows the deck's errorMessage only.
     */
    protected void populateForm(String formId, List<String> hidePrompts, List<String> hidePromptAndSection)
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        FormData deck = cd.getDeckForm();

        if (CARD_ERROR.equals(cd.getCardId()))
        {
            fd.setPropertyValue("errorMessage", deck.getPropertyValue("errorMessage"));
            return;
        }
        cd.setFormId(formId);
        fd.clearHidden();
        PanelDefinition panel = PanelDefinition.getPanel(formId);
        Map mibValues = new HashMap();
        String idx = null;
        try
        {
            for (Map.Entry<String, List<PanelDefinition.Item>> list : panel.getLists().entrySet())
            {
                mibValues.put(list.getKey(), readRows(cd, list.getValue()));
            }
            if (!panel.getSections().isEmpty())
            {
                List<String> selectedItems = Utils.stringToStringList(deck.getPropertyValue("selectedItems"));
                fd.setPropertyValue("selectedItems", Utils.listToString(selectedItems));
                if (!selectedItems.isEmpty())
                {
                    idx = selectedItems.get(0);
                    readPrompts(cd, panel, idx, mibValues);
                }
            }
        }
        catch (Exception e)
        {
            handleException(e);
            return;
        }

        boolean bHooks = !panel.getLists().isEmpty() || idx != null;
        if (bHooks)
        {
            mibValues = manipulateDataBeforeDisplay(cd, fd, idx, mibValues);
        }
        writeForm(fd, panel, mibValues);
        if (bHooks)
        {
            hideFormFields(cd, fd, idx, mibValues);
        }

        String warning = fd.getPropertyValue("warning");
        if (warning == null || warning.length() == 0)
        {
            hidePrompts.add("warning");
            hidePrompts.add("errorMessage");
        }
        else
        {
            fd.setPropertyValue("errorMessage", deck.getPropertyValue("errorMessage"));
        }
        for (String prompt : hidePrompts)
        {
            hidePrompt(fd, prompt);
        }
        for (String prompt : hidePromptAndSection)
        {
            hidePromptAndSectionLabel(fd, prompt);
        }
    }

    /**
     * The rows of the list: row key to an ArrayList with a value for each column (null for a
     * computed column).
     */
    private Map readRows(ControllerData cd, List<PanelDefinition.Item> columns) throws Exception
    {
        List<String> vars = new ArrayList<String>();
        for (PanelDefinition.Item column : columns)
        {
            if (column.getVar() != null)
            {
                vars.add(column.getVar() + "[]");
            }
        }
        Map table = PluginSnmpHelper.getMibTableData(cd.getControllerEntityMap(), vars);
        LinkedHashMap rows = new LinkedHashMap();
        Iterator iter = table.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            List values = (List) table.get(key);
            ArrayList row = new ArrayList();
            int nVar = 0;
            for (PanelDefinition.Item column : columns)
            {
                row.add(column.getVar() == null ? null : displayValue(column.getVar(), values.get(nVar++)));
            }
            rows.put(key, row);
        }
        return rows;
    }

    /**
     * The values of the prompts for row idx, by prompt name.
     */
    private void readPrompts(ControllerData cd, PanelDefinition panel, String idx, Map mibValues) throws Exception
    {
        List<String> vars = new ArrayList<String>();
        for (PanelDefinition.Section section : panel.getSections())
        {
            for (PanelDefinition.Item prompt : section.getPrompts())
            {
                if (prompt.getVar() != null)
                {
                    vars.add(prompt.getVar() + "[" + idx + "]");
                }
            }
        }
        Map values = PluginSnmpHelper.getMibData(cd.getControllerEntityMap(), vars);
        for (PanelDefinition.Section section : panel.getSections())
        {
            for (PanelDefinition.Item prompt : section.getPrompts())
            {
                if (prompt.getVar() != null)
                {
                    Object value = displayValue(prompt.getVar(), values.get(prompt.getVar() + "[" + idx + "]"));
                    if ("choice".equals(prompt.getKind()))
                    {
                        HashMap choice = new HashMap();
                        choice.put("SelectedValue", value);
                        value = choice;
                    }
                    mibValues.put(prompt.getName(), value);
                }
            }
        }
    }

    /**
     * An enumerated label as its display symbol; any other value as it is.
     */
    private static Object displayValue(String var, Object value)
    {
        MibObject mo = MibXmlLoader.find(var);
        if (value instanceof String && mo != null && mo.isEnumerated())
        {
            return getDataSymbol(var, (String) value);
        }
        return value;
    }

    /**
     * Writes the lists' rows, the section labels and the prompts that mibValues holds; a prompt that
     * it lacks and the form does not hold yet gets its default.
     */
    private void writeForm(FormData fd, PanelDefinition panel, Map mibValues)
    {
        for (String list : panel.getLists().keySet())
        {
            fd.setRows(list, (Map) mibValues.get(list));
        }
        for (PanelDefinition.Section section : panel.getSections())
        {
            fd.setPropertyValue(section.getName(), section.getLabel());
            for (PanelDefinition.Item prompt : section.getPrompts())
            {
                if (mibValues.containsKey(prompt.getName()))
                {
                    Object value = mibValues.get(prompt.getName());
                    if (value instanceof Map)
                    {
                        value = ((Map) value).get("SelectedValue");
                    }
                    fd.setPropertyValue(prompt.getName(), value == null ? "" : value.toString());
                }
                else if (!fd.getPropertyNames().contains(prompt.getName()))
                {
                    fd.setPropertyValue(prompt.getName(), prompt.getDefault() == null ? "" : prompt.getDefault());
                }
            }
        }
    }

    /**
     * Lets a controller change the values read before they fill the form.
     */
    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues)
    {
        return mibValues;
    }

    /**
     * Lets a controller hide prompts of the filled form.
     */
    public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues)
    {
    }

    /**
     * Lets a controller change the values (var[idx] to value) that a save writes for row idx.
     */
    public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap)
    {
        return mibValueMap;
    }

    protected void hidePrompt(FormData fd, String prompt)
    {
        fd.setHidden(prompt);
    }

    /**
     * Hides the prompt and the label of the section that holds it.
     */
    protected void hidePromptAndSectionLabel(FormData fd, String prompt)
    {
        fd.setHidden(prompt);
        PanelDefinition.Item item = PanelDefinition.getPanel(getControllerData().getFormId()).getPrompt(prompt);
        if (item != null)
        {
            fd.setHidden(item.getSection().getName());
        }
    }

    /**
     * Adds the thresholdRule prompt to the hide list when the device gives no value for
     * thresholdRule (firmware without the rule), and removes it when the device gives one.
     */
    protected void hideThresholdRule(List<String> hidePrompts)
    {
        List<String> vars = new ArrayList<String>();
        vars.add("thresholdRule");
        try
        {
            Map values = PluginSnmpHelper.getMibData(getControllerData().getControllerEntityMap(), vars);
            if (values.get("thresholdRule") == null)
            {
                if (!hidePrompts.contains("thresholdRule"))
                {
                    hidePrompts.add("thresholdRule");
                }
            }
            else
            {
                hidePrompts.remove("thresholdRule");
            }
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT + ":hideThresholdRule", e.toString());
        }
    }

    /**
     * The parts of a dotted index.
     */
    protected static ArrayList<String> splitMibIndex(String idx)
    {
        return new ArrayList<String>(Arrays.asList(idx.split("\\.")));
    }

    /**
     * Keeps, in place, the rows whose first index part is the PDU of the unit the card is opened for;
     * on the appliance's own card every row.
     */
    protected Map filterByTargetResource(ControllerData cd, Map subMap)
    {
        Map entityMap = cd.getControllerEntityMap();
        if (!Integer.valueOf(1).equals(entityMap.get(Unit.KEY_CATEGORY)))
        {
            String pduIndex = new Unit(null, entityMap).getPduIndex();
            Iterator iter = subMap.keySet().iterator();
            while (iter.hasNext())
            {
                if (!splitMibIndex((String) iter.next()).get(0).equals(pduIndex))
                {
                    iter.remove();
                }
            }
        }
        return subMap;
    }

    /**
     * A reading in tenths as its decimal text: 1234 gives "123.4".
     */
    public static String convertReadingTenths(Long value)
    {
        return new BigDecimal(value).movePointLeft(1).toPlainString();
    }

    /**
     * A reading in hundredths as its decimal text: 1234 gives "12.34".
     */
    public static String convertReadingHund(Long value)
    {
        return new BigDecimal(value).movePointLeft(2).toPlainString();
    }

    /**
     * The display symbol of an enumerated label (properties key data.symbols.&lt;alias or
     * name&gt;.&lt;label&gt;), or the label when none is defined.
     */
    public static String getDataSymbol(String var, String label)
    {
        MibObject mo = MibXmlLoader.find(var);
        String szName = (mo == null) ? var : (mo.getAlias() != null ? mo.getAlias() : mo.getName());
        String symbol = ResourceHandler.getInstance().getResource("data.symbols." + szName + "." + label);
        return symbol == null ? label : symbol;
    }

    /**
     * Shows the errorGeneral card with the exception's message as the deck's and the card form's
     * errorMessage.
     */
    protected void handleException(Exception ex)
    {
        Trace.logError(TRACE_CONTEXT + ":handleException", ex.toString(), ex);
        ControllerData cd = getControllerData();
        cd.setCardId(CARD_ERROR);
        String message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        cd.getDeckForm().setPropertyValue("errorMessage", message);
        cd.getCardForm().setPropertyValue("errorMessage", message);
    }

    /**
     * Writes the form's values for the selected rows and stays on the card.
     */
    public void executeSave()
    {
        save();
    }

    /**
     * Writes, for each row of the form's selectedItems, the values of the prompts that have a var,
     * are editable and are not hidden, as the controller's manipulateDataBeforeSet leaves them; all
     * in one set. A blank or non-numeric value of a numeric, non-enumerated object adds no key, so
     * the others are written. A failure shows the errorGeneral card; a save that works clears the
     * card's warning.
     *
     * @return true when the values were written
     */
    protected boolean save()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanel(cd.getFormId());
        LinkedHashMap values = new LinkedHashMap();

        for (String idx : Utils.stringToStringList(fd.getPropertyValue("selectedItems")))
        {
            Map mibValueMap = new LinkedHashMap();
            for (PanelDefinition.Section section : panel.getSections())
            {
                for (PanelDefinition.Item prompt : section.getPrompts())
                {
                    if (prompt.getVar() != null && !"label".equals(prompt.getKind()) && !fd.isHidden(prompt.getName())
                        && !(isNumeric(prompt.getVar()) && Float.isNaN(parse(fd, prompt.getName(), Float.NaN))))
                    {
                        mibValueMap.put(prompt.getVar() + "[" + idx + "]", fd.getPropertyValue(prompt.getName()));
                    }
                }
            }
            values.putAll(manipulateDataBeforeSet(cd, fd, idx, mibValueMap));
        }
        try
        {
            if (!values.isEmpty())
            {
                PluginSnmpHelper.setMibData(cd.getControllerEntityMap(), values);
            }
        }
        catch (Exception e)
        {
            handleException(e);
            return false;
        }
        // the warning and the rule that a failed threshold check left no longer apply
        fd.setPropertyValue("warning", "");
        cd.getDeckForm().setPropertyValue("errorMessage", "");
        return true;
    }

    /**
     * True for an object that takes a number only: INTEGER without enumeration, Counter32, Gauge32,
     * Unsigned32 or TimeTicks.
     */
    private static boolean isNumeric(String var)
    {
        MibObject mo = MibXmlLoader.find(var);
        return mo != null && !mo.isEnumerated() && Arrays.asList(SMIConstants.SYNTAX_INTEGER, SMIConstants.SYNTAX_COUNTER32, SMIConstants.SYNTAX_GAUGE32, SMIConstants.SYNTAX_TIMETICKS).contains(mo.getSyntax());
    }

    /**
     * The current thresholds must keep Over Alarm &gt; Over Warning &gt; Under Alarm; a missing or
     * non-numeric value counts as 0, -1 and -2. On failure the thresholds card stays with a warning
     * and the rule as the deck's errorMessage.
     */
    protected boolean thresholdRuleCheck()
    {
        FormData fd = getControllerData().getCardForm();
        float overAlarm = parse(fd, "currentOverAlarm", 0f);
        float overWarn = parse(fd, "currentOverWarn", -1f);
        float underAlarm = parse(fd, "currentUnderAlarm", -2f);

        if (overAlarm <= overWarn || overWarn <= underAlarm || overAlarm <= underAlarm)
        {
            ruleFailed("Over Current Alarm Threshold (%) > Over Current Warning Threshold (%) > Under Current Alarm Threshold (%)");
            return false;
        }
        return true;
    }

    /**
     * Each sensor threshold group (tempF, tempC, humidity, diffPressure) must keep Over Alarm &gt;
     * Over Warning &gt; Under Warning &gt; Under Alarm; a missing or non-numeric value counts as 0,
     * -1, -2 and -3, so a hidden group (whose prompts hold no value) passes. On failure the
     * thresholds card stays as with thresholdRuleCheck.
     */
    protected boolean sensorRuleCheck()
    {
        FormData fd = getControllerData().getCardForm();
        for (String group : new String[] {"tempF", "tempC", "humidity", "diffPressure"})
        {
            float overAlarm = parse(fd, group + "OverAlarm", 0f);
            float overWarning = parse(fd, group + "OverWarning", -1f);
            float underWarning = parse(fd, group + "UnderWarning", -2f);
            float underAlarm = parse(fd, group + "UnderAlarm", -3f);
            if (overAlarm <= overWarning || overWarning <= underWarning || underWarning <= underAlarm)
            {
                ruleFailed("Over Alarm Threshold > Over Warning Threshold > Under Warning Threshold > Under Alarm Threshold");
                return false;
            }
        }
        return true;
    }

    private static float parse(FormData fd, String prompt, float defaultValue)
    {
        String value = fd.getPropertyValue(prompt);
        if (value != null)
        {
            try
            {
                return Float.parseFloat(value);
            }
            catch (NumberFormatException e)
            {
                // a non-numeric value counts as the default
            }
        }
        return defaultValue;
    }

    private void ruleFailed(String rule)
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        cd.setCardId(CARD_THRESHOLDS);
        cd.getDeckForm().setPropertyValue("selectedItems", fd.getPropertyValue("selectedItems"));
        fd.setPropertyValue("warning", "Threshold setting error occured");
        cd.getDeckForm().setPropertyValue("errorMessage", rule);
    }
}
