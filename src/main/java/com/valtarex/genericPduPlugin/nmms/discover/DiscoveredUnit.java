/*
 * Holds what discovery learns about one unit in mutable fields that callers fill through setters
 * after construction. The name and MAC address are read from the same Properties object that
 * setProperties replaces, and the getters hand out the stored Properties and connection list
 * themselves, so edits made through them change this unit.
 */
package com.valtarex.genericPduPlugin.nmms.discover;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A unit found by discovery: its properties (name, type, addresses, ...), extended properties,
 * category (1 appliance, 2 target device, 3 cascade unit) and the connections of its ports.
 */
public class DiscoveredUnit
{
    private Properties m_properties;
    /**
     * Starts empty so setExtProperty works without any earlier setup.
     */
    private Properties m_extProperties = new Properties();
    private int m_nCategory;
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean m_bIsDefaultName;
    private boolean m_bIsManagable;
    private List<DiscoveredConnection> m_alConnections = new ArrayList<DiscoveredConnection>();

    /**
     * An appliance with the given properties.
     */
    public DiscoveredUnit(Properties properties)
    {
        m_properties = properties;
        m_nCategory = 1;
    }

    public DiscoveredUnit(String name, int category)
    {
        m_properties = new Properties();
        // Stored under "name", the key getFullName reads.
        m_properties.setProperty("name", name);
        m_nCategory = category;
    }

    public int getCategory()
    {
        return m_nCategory;
    }

    public String getFullName()
    {
        return m_properties.getProperty("name");
    }

    /**
     * The macAddress1 property, or "" when there is none.
     */
    public String getMacAddress()
    {
        return m_properties.getProperty("macAddress1", "");
    }

    public Properties getProperties()
    {
        return m_properties;
    }

    public void setProperties(Properties properties)
    {
        // Replaces the whole set, so getFullName and getMacAddress read the new object afterwards.
        m_properties = properties;
    }

    public void setProperty(String name, String value)
    {
        m_properties.setProperty(name, value);
    }

    public Properties getExtProperties()
    {
        return m_extProperties;
    }

    public void setExtProperty(String name, String value)
    {
        m_extProperties.setProperty(name, value);
    }

    public boolean isDefaultName()
    {
        return m_bIsDefaultName;
    }

    public void setIsDefaultName(boolean isDefaultName)
    {
        m_bIsDefaultName = isDefaultName;
    }

    public boolean isManagable()
    {
        return m_bIsManagable;
    }

    public void setIsManagable(boolean isManagable)
    {
        m_bIsManagable = isManagable;
    }

    public void addConnection(DiscoveredConnection connection)
    {
        m_alConnections.add(connection);
    }

    public List<DiscoveredConnection> getConnections()
    {
        // The live list, in the order connections were added.
        return m_alConnections;
    }
}
