/*
 * Fits a rack PDU family into the generic PDU plugin. It returns the names of its MIB files and
 * internal definition files, its resource base directory and its properties file name. It also
 * installs a config manager that handles firmware pushes for these units.
 */
package com.valtarex.liebertRackPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.genericPduPlugin;

import java.util.ArrayList;
import java.util.Map;

public class liebertRackPduPlugin extends genericPduPlugin
{
    public ArrayList<String> getMibFiles()
    {
        ArrayList<String> al = new ArrayList<String>();
        al.add("RFC1213-MIB.xml");            
        al.add("LIEBERT-GP-PDU-MIB.xml");
        al.add("LIEBERT-GP-AGENT-MIB.xml");
        return al;
    }
    
    public ArrayList<String> getInternalNmmFiles()
    {
        ArrayList<String> al = new ArrayList<String>();
        al.add("liebert_mpc_pdu.xml");
        al.add("liebert_mpm_pdu.xml");   
        al.add("liebert_mphnb_pdu.xml");
        al.add("liebert_mphnc_pdu.xml");
        al.add("liebert_mpx_pdu.xml");
        return al;
    }
    
    /**
     * Provide base plugin directory, with a trailing /.
     */
    public String getPluginBaseDir()
    {
        // A slash-separated path that mirrors this class's package and ends with the trailing
        // slash the method's contract asks for.
        return "com/valtarex/liebertRackPduPlugin/";
    }
    
    /**
     * Provide the plugin Properties file (including the '.properties' extension)
     */
    public String getPluginPropertiesFile()
    {
        return "liebertRackPduPlugin.properties";
    }

    public liebertRackPduPlugin()
    {
        // Sets the inherited config-management field to the PDU-specific manager, so firmware
        // pushes use its status mapping.
        m_ConfigManagement = new liebertPluginConfigManagement(this);
    }

    @Override
    public void setup(@SuppressWarnings("rawtypes") Map setupMap) throws DSViewException
    {
        // Adds nothing beyond the parent's setup.
        super.setup(setupMap);
    }
}
