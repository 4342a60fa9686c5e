/*
 * Handles firmware pushes for a rack PDU. pushFile reads the target unit's address and OBWI
 * credentials from the controller map and hands the named file to a PushFirmwareFiles updater. It
 * then turns the updater's text result into a status key in the returned map. A unit that is
 * already upgrading is reported at once, and no new push is started. Any exception is logged and
 * then falls through to the same status mapping, with an empty result.
 */
package com.valtarex.liebertRackPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.genericPduPlugin;
import com.valtarex.genericPduPlugin.genericPduPluginConfigInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.liebertRackPduPlugin.nmms.pushpull.PushFirmwareFiles;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class liebertPluginConfigManagement extends genericPduPluginConfigInterface
{  
    /**
     * These are compared with the text that updateFirmware returns: the first and third must match
     * exactly, while COMPLETE_100 only has to appear somewhere in the result.
     */
    private static final String FW_UPDATING = "FirmwareIsUpgrading";
    private static final String COMPLETE_100 = "Percent Complete: 100%";
    private static final String UNAUTHORIZED = "401 Unauthorized";

    public liebertPluginConfigManagement(genericPduPlugin plugInAddOn)
    {
        super(plugInAddOn);
    } 

    public Map pushFile(Map controllerMap, Map targetMap, Map fileMap)
            throws DSViewException
    {
        String fileName = (String)fileMap.get("AvctFileName");
        // The Unit wraps the controller map and supplies the IP address and OBWI user name and
        // password that the updater is built with.
        Unit cUnit = new Unit(null, controllerMap);
        String updateResult = "";
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("AvctClassification", "avctFileOperation");
        
        PushFirmwareFiles firmwareupdate = null;
        String ipAddress = "";
        try
        {
            ipAddress = cUnit.getIpAddress();
            firmwareupdate = new PushFirmwareFiles(ipAddress, cUnit.getOBWIUserName(), cUnit.getOBWIPassword(), cUnit);
            
            /*
             * If it is already upgrading just return
             */
            if (firmwareupdate.isUpgrading())
            {
                // This uses the same status key as an FW_UPDATING result from updateFirmware, but
                // returns before any update is attempted.
                resultMap.put("AvctFileStatus", "task.migrate.status.flash.result.18");
                return resultMap;
            }
            
            /*
             * Try to update firmware.
             */
            updateResult = firmwareupdate.updateFirmware(fileName);
        }
        catch (Exception e)
        {
            // On failure, the unit's address is taken off the updater's IP list if it is there.
            // updateResult is still empty, so the mapping below reports failed.noreason.
            CopyOnWriteArrayList iplist = firmwareupdate.getIPList();
            if (iplist != null)
            {
                if (iplist.contains(ipAddress))
                {
                    iplist.remove(ipAddress);
                }
            }
            Trace.logError("pushFile", e.getMessage(), e);
        }
        
        /*
         * Map known results to a status; anything short of 100% complete
         * is reported as a failure.
         */
        if (updateResult.equals(UNAUTHORIZED))
        {
            resultMap.put("AvctFileStatus", "task.migrate.status.flash.result.43");    
        }
        else if (updateResult.equals(FW_UPDATING))
        {
            resultMap.put("AvctFileStatus", "task.migrate.status.flash.result.18");
        }
        else
        {
            // A result such as "... Percent Complete: 100%" adds no AvctFileStatus, so the
            // returned map holds only the classification entry.
            if (!updateResult.contains(COMPLETE_100))
                resultMap.put("AvctFileStatus", "task.migrate.status.flash.failed.noreason");
        }
        
        return resultMap;
    }
}
