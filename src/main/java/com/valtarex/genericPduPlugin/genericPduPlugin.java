package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmServer;
import com.valtarex.genericPduPlugin.nmms.discover.AbstractDiscoverSupport;
import com.valtarex.genericPduPlugin.nmms.discover.NmmDefinition;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the PDU plug-ins. setup loads the plug-in's MIB files, properties and appliance
 * definitions, creates the features that the properties key plugin.features names (class names,
 * comma separated; a discover feature once per appliance definition) and hands them to the server.
 */
public abstract class genericPduPlugin
{
    protected genericPduPluginConfigInterface m_ConfigManagement;

    /**
     * MIB files, read from the classpath root.
     */
    public abstract ArrayList<String> getMibFiles();

    /**
     * Appliance definition files, under getPluginBaseDir().
     */
    public abstract ArrayList<String> getInternalNmmFiles();

    /**
     * Classpath folder of the plug-in's files, with a trailing /.
     */
    public abstract String getPluginBaseDir();

    /**
     * The properties file under getPluginBaseDir().
     */
    public abstract String getPluginPropertiesFile();

    public genericPduPluginConfigInterface getConfigManagement()
    {
        return m_ConfigManagement;
    }

    /**
     * A missing file gives a null stream, which fails in its loading; every failure ends in a
     * DSViewException naming the file.
     */
    public void setup(Map setupMap) throws DSViewException
    {
        String szFile = null;
        try
        {
            for (String szMib : getMibFiles())
            {
                szFile = "/" + szMib;
                Trace.logInfo("genericPduPlugin:setup", "Loading MIB " + szFile);
                loadMib(szFile);
            }

            szFile = "/" + getPluginBaseDir() + getPluginPropertiesFile();
            Trace.logInfo("genericPduPlugin:setup", "Loading properties " + szFile);
            try (InputStream is = getClass().getResourceAsStream(szFile))
            {
                ResourceHandler.getInstance().load(is);
            }

            List<NmmDefinition> alNmms = new ArrayList<NmmDefinition>();
            for (String szNmm : getInternalNmmFiles())
            {
                szFile = "/" + getPluginBaseDir() + szNmm;
                Trace.logInfo("genericPduPlugin:setup", "Loading appliance definition " + szFile);
                try (InputStream is = getClass().getResourceAsStream(szFile))
                {
                    alNmms.add(new NmmDefinition(is));
                }
            }

            List<Object> alFeatures = new ArrayList<Object>();
            for (String szClass : ResourceHandler.getInstance().getResource("plugin.features").split(","))
            {
                szFile = szClass.trim();
                Trace.logInfo("genericPduPlugin:setup", "Creating feature " + szFile);
                Class featureClass = Class.forName(szFile);
                if (AbstractDiscoverSupport.class.isAssignableFrom(featureClass))
                {
                    for (NmmDefinition nmm : alNmms)
                    {
                        AbstractDiscoverSupport discoverSupport = (AbstractDiscoverSupport) featureClass.getDeclaredConstructor().newInstance();
                        discoverSupport.setNmm(nmm);
                        alFeatures.add(discoverSupport);
                    }
                }
                else
                {
                    alFeatures.add(featureClass.getDeclaredConstructor().newInstance());
                }
            }
            NmmServer.setFeatures(alFeatures);
        }
        catch (Exception ex)
        {
            Trace.logError("genericPduPlugin:setup", "Setup failed at " + szFile, ex);
            throw new DSViewException("Setup failed at " + szFile, ex);
        }
    }

    private void loadMib(String szFile) throws Exception
    {
        try (InputStream is = getClass().getResourceAsStream(szFile))
        {
            MibXmlLoader.loadMib(is);
        }
    }
}
