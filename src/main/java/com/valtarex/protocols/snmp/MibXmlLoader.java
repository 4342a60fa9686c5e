package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Registry of the MIB objects read from MIB files. A file is one mib element holding object
 * elements (name, optional alias, oid, syntax, access) with optional enum children (value, label).
 * Objects are found by name, alias or OID.
 */
public final class MibXmlLoader
{
    private static final Map<String, MibObject> m_byName = new HashMap<>();
    private static final Map<String, MibObject> m_byOid = new HashMap<>();

    private MibXmlLoader()
    {
    }

    /**
     * Reads one MIB file into the registry; a later object with the same name or OID replaces the
     * earlier one, so loading a file twice changes nothing. A null stream throws
     * NullPointerException; an unreadable or malformed file throws IOException.
     */
    public static synchronized void loadMib(InputStream is) throws IOException
    {
        Objects.requireNonNull(is, "MIB stream");
        Document doc;
        try
        {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        }
        catch (ParserConfigurationException | SAXException ex)
        {
            throw new IOException("Invalid MIB file: " + ex.getMessage(), ex);
        }
        finally
        {
            is.close();
        }

        NodeList objects = doc.getDocumentElement().getElementsByTagName("object");
        for (int i = 0; i < objects.getLength(); i++)
        {
            Element element = (Element) objects.item(i);
            String szAlias = element.getAttribute("alias");
            MibObject object = new MibObject(element.getAttribute("name"),
                    szAlias.isEmpty() ? null : szAlias,
                    stripDot(element.getAttribute("oid")),
                    element.getAttribute("syntax"),
                    "read-write".equals(element.getAttribute("access")));

            NodeList enums = element.getElementsByTagName("enum");
            for (int j = 0; j < enums.getLength(); j++)
            {
                Element enumElement = (Element) enums.item(j);
                object.addEnum(Integer.parseInt(enumElement.getAttribute("value")), enumElement.getAttribute("label"));
            }

            m_byName.put(object.getName(), object);
            if (object.getAlias() != null)
            {
                m_byName.put(object.getAlias(), object);
            }
            m_byOid.put(object.getOid(), object);
        }
        Trace.logInfo("MibXmlLoader:loadMib", "Loaded " + objects.getLength() + " objects of MIB " + doc.getDocumentElement().getAttribute("name"));
    }

    /**
     * The object with this name or alias, or null.
     */
    public static synchronized MibObject find(String szNameOrAlias)
    {
        return(m_byName.get(szNameOrAlias));
    }

    /**
     * The object whose OID is the longest leading part of the given dotted OID, or null.
     */
    public static synchronized MibObject findByOid(String szOid)
    {
        String szPrefix = stripDot(szOid);
        while (!szPrefix.isEmpty())
        {
            MibObject object = m_byOid.get(szPrefix);
            if (object != null)
            {
                return(object);
            }
            int nDot = szPrefix.lastIndexOf('.');
            szPrefix = (nDot < 0) ? "" : szPrefix.substring(0, nDot);
        }
        return(null);
    }

    private static String stripDot(String szOid)
    {
        return(szOid.startsWith(".") ? szOid.substring(1) : szOid);
    }
}
