package com.valtarex.liebertRackPduPlugin;

import static org.junit.Assert.assertEquals;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.standin.pdu.PduAgentFixture;
import com.valtarex.standin.pdu.PduWebPage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Firmware push through the plug-in's liebertPluginConfigManagement.pushFile, as the server calls
 * it, against the PDU stand-in: its SNMP agent (stubs/pdu-data.txt) and its web page.
 */
public class PushFileTest
{
    private static liebertRackPduPlugin s_plugin;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception
    {
        PduAgentFixture.start(PduAgentFixture.DATA_FILE);
        s_plugin = new liebertRackPduPlugin();
        s_plugin.setup(new HashMap());
    }

    @AfterClass
    public static void stopAgent() throws Exception
    {
        PduAgentFixture.stop();
    }

    private static Map push(String webDataFile, String password) throws Exception
    {
        Map controllerMap = PduAgentFixture.entityMap();
        controllerMap.put(Unit.KEY_NAME, "Rack-A1-PDU");
        controllerMap.put(Unit.KEY_OBWI_USER, PduAgentFixture.getSetting("webUser"));
        controllerMap.put(Unit.KEY_OBWI_PASSWORD, password);
        Map fileMap = new HashMap();
        fileMap.put("AvctFileName", "firmware.bin");
        PduWebPage page = PduWebPage.start(webDataFile);
        try
        {
            return s_plugin.getConfigManagement().pushFile(controllerMap, controllerMap, fileMap);
        }
        finally
        {
            page.stop();
        }
    }

    @Test
    public void wrongPasswordGivesResult43() throws Exception
    {
        Map result = push(PduAgentFixture.DATA_FILE, "wrong");
        assertEquals("avctFileOperation", result.get("AvctClassification"));
        assertEquals("task.migrate.status.flash.result.43", result.get("AvctFileStatus"));
    }

    @Test
    public void upgradeInProgressGivesResult18() throws Exception
    {
        File data = m_folder.newFile("pdu-web.txt");
        Files.write(data.toPath(), Arrays.asList("@webUser = " + PduAgentFixture.getSetting("webUser"),
                                                 "@webPassword = " + PduAgentFixture.getSetting("webPassword"),
                                                 "@webFwUpdateInProgress = true"));
        Map result = push(data.getPath(), PduAgentFixture.getSetting("webPassword"));
        assertEquals("task.migrate.status.flash.result.18", result.get("AvctFileStatus"));
    }
}
