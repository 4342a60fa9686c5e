package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;

import java.util.Map;

/**
 * Configuration management of a generic PDU plug-in: file pushes to the appliance. The plug-in
 * makes one in its constructor (m_ConfigManagement); the server reaches it through
 * genericPduPlugin.getConfigManagement().
 */
public abstract class genericPduPluginConfigInterface
{
    public genericPduPluginConfigInterface(genericPduPlugin plugInAddOn)
    {
    }

    /**
     * Pushes the file of fileMap (AvctFileName: its name in the server's data\files folder) to the
     * appliance of controllerMap (the entity map of the unit). Answers the server's file-status map:
     * AvctClassification, and AvctFileStatus unless the push succeeded.
     */
    public abstract Map pushFile(Map controllerMap, Map targetMap, Map fileMap) throws DSViewException;
}
