package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The panel of a form: what a card shows and where each value comes from.
 * <p>
 * One plain XML file per form, named after the form id, in the classpath folder that the plug-in's
 * properties give under {@code panel.dir} (for this plug-in
 * {@code /com/valtarex/liebertRackPduPlugin/panels/pduOverview.xml}):
 * <pre>
 * &lt;panel&gt;
 *   &lt;list name="pduList"&gt;                         a list: its rows are the table's rows
 *     &lt;column name="label" var="pduLabel"/&gt;       a column read from the device
 *     &lt;column name="status"/&gt;                      a computed column (no var): null until the
 *   &lt;/list&gt;                                         controller sets it
 *   &lt;section name="thresholdHeader" label="Thresholds"&gt;
 *     &lt;prompt name="label" kind="label"/&gt;
 *     &lt;prompt name="name" var="pduName" kind="text"/&gt;
 *     &lt;prompt name="wiring" var="psWiring" kind="choice"/&gt;
 *     &lt;prompt name="nameAutoIndexStart" kind="text" default="1"/&gt;
 *   &lt;/section&gt;
 * &lt;/panel&gt;
 * </pre>
 * A var is a MIB object name or alias without index; an instance is named {@code var[idx]}. A
 * column is read as {@code var[]} through PluginSnmpHelper.getMibTableData and the controller reads
 * it by position; a prompt is read as {@code var[idx]} for the selected rows (deck property
 * selectedItems) and saved under that same name, so a controller's manipulateDataBeforeSet finds it
 * as {@code var[idx]}.
 * Enumerated values are shown as their display symbols. Prompt kinds:
 * <ul>
 * <li>{@code label}: shown, never saved (the default kind);</li>
 * <li>{@code text}: an editable value, saved when it has a var and is not hidden;</li>
 * <li>{@code choice}: an enumerated value, saved like text; it reaches manipulateDataBeforeDisplay as
 * a Map holding {@code SelectedValue} (the display symbol).</li>
 * </ul>
 * A prompt without var is filled by the controller, or starts with its {@code default}. A section's
 * name is the form property of its label, which hidePromptAndSectionLabel hides. Prompt and section
 * names are unique within a panel.
 */
public class PanelDefinition
{
    private static final String TRACE_CONTEXT = "PanelDefinition";

    private static HashMap<String, PanelDefinition> m_panels = new HashMap<String, PanelDefinition>();

    /**
     * A list column or a prompt.
     */
    public static class Item
    {
        private String m_name;
        private String m_var;
        private String m_kind;
        private String m_default;
        private Section m_section;

        public String getName()
        {
            return m_name;
        }

        /**
         * The MIB object name or alias, or null for a computed value.
         */
        public String getVar()
        {
            return m_var;
        }

        public String getKind()
        {
            return m_kind;
        }

        public String getDefault()
        {
            return m_default;
        }

        public Section getSection()
        {
            return m_section;
        }
    }

    public static class Section
    {
        private String m_name;
        private String m_label;
        private List<Item> m_prompts;

        public String getName()
        {
            return m_name;
        }

        public String getLabel()
        {
            return m_label;
        }

        public List<Item> getPrompts()
        {
            return m_prompts;
        }
    }

    private LinkedHashMap<String, List<Item>> m_lists = new LinkedHashMap<String, List<Item>>();
    private List<Section> m_sections = new ArrayList<Section>();

    /**
     * Reads the panel file of the form, once.
     */
    public static synchronized void loadXmlPanel(String formId)
    {
        if (m_panels.containsKey(formId))
        {
            return;
        }
        String szFile = ResourceHandler.getInstance().getResource("panel.dir") + formId + ".xml";
        try
        {
            Element root;
            try (InputStream is = PanelDefinition.class.getResourceAsStream(szFile))
            {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
            }
            PanelDefinition panel = new PanelDefinition();
            NodeList lists = root.getElementsByTagName("list");
            for (int i = 0; i < lists.getLength(); i++)
            {
                Element list = (Element) lists.item(i);
                panel.m_lists.put(list.getAttribute("name"), readItems(list, "column", null));
            }
            NodeList sections = root.getElementsByTagName("section");
            for (int i = 0; i < sections.getLength(); i++)
            {
                Element element = (Element) sections.item(i);
                Section section = new Section();
                section.m_name = element.getAttribute("name");
                section.m_label = element.getAttribute("label");
                section.m_prompts = readItems(element, "prompt", section);
                panel.m_sections.add(section);
            }
            m_panels.put(formId, panel);
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT + ":loadXmlPanel", "Cannot read " + szFile, e);
        }
    }

    private static List<Item> readItems(Element parent, String tag, Section section)
    {
        List<Item> items = new ArrayList<Item>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element element = (Element) nodes.item(i);
            Item item = new Item();
            item.m_name = element.getAttribute("name");
            item.m_var = element.hasAttribute("var") ? element.getAttribute("var") : null;
            item.m_kind = element.hasAttribute("kind") ? element.getAttribute("kind") : "label";
            item.m_default = element.hasAttribute("default") ? element.getAttribute("default") : null;
            item.m_section = section;
            items.add(item);
        }
        return items;
    }

    /**
     * The loaded panel of the form, or null.
     */
    public static synchronized PanelDefinition getPanel(String formId)
    {
        return m_panels.get(formId);
    }

    /**
     * List name to its columns, in file order.
     */
    public Map<String, List<Item>> getLists()
    {
        return m_lists;
    }

    public List<Section> getSections()
    {
        return m_sections;
    }

    /**
     * The prompt of that name, or null.
     */
    public Item getPrompt(String name)
    {
        for (Section section : m_sections)
        {
            for (Item prompt : section.m_prompts)
            {
                if (prompt.m_name.equals(name))
                {
                    return prompt;
                }
            }
        }
        return null;
    }
}
