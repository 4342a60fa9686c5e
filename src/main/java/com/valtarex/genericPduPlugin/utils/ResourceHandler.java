package com.valtarex.genericPduPlugin.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

/**
 * The plug-in's properties file, loaded by genericPduPlugin.setup. A key that the file lacks gives null.
 */
public class ResourceHandler
{
    private static final ResourceHandler m_instance = new ResourceHandler();

    private Properties m_properties = new Properties();

    private ResourceHandler()
    {
    }

    public static ResourceHandler getInstance()
    {
        return m_instance;
    }

    /**
     * Adds the properties of the stream to those already loaded.
     */
    public synchronized void load(InputStream is) throws IOException
    {
        m_properties.load(is);
    }

    public String getResource(String key)
    {
        return m_properties.getProperty(key);
    }

    /**
     * The keys of all properties loaded.
     */
    public Set<String> getKeys()
    {
        return m_properties.stringPropertyNames();
    }
}
