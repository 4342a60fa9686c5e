package com.valtarex.genericPduPlugin.nmms.discover;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An appliance definition of the plug-in: a file of &lt;id type="..."&gt;value&lt;/id&gt; elements, such as
 * the uniqueId and the sysObjectIDs ("snmp") of the appliances it manages.
 */
public class NmmDefinition
{
    private NodeList m_ids;

    public NmmDefinition(InputStream is) throws Exception
    {
        m_ids = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName("id");
    }

    /**
     * The first id of that type, or null.
     */
    public String getId(String type)
    {
        Set<String> ids = getIds(type);
        return ids.isEmpty() ? null : ids.iterator().next();
    }

    /**
     * Every id of that type, in file order.
     */
    public Set<String> getIds(String type)
    {
        Set<String> ids = new LinkedHashSet<String>();
        for (int i = 0; i < m_ids.getLength(); i++)
        {
            Element id = (Element) m_ids.item(i);
            if (type.equals(id.getAttribute("type")))
            {
                ids.add(id.getTextContent().trim());
            }
        }
        return ids;
    }
}
