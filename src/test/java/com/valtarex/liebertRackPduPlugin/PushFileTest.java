/*
 * Runs a firmware push through the plug-in's config management against the agent started by
 * PduAgentFixture. setUp starts the agent, then builds and sets up one plug-in for the whole
 * class. push fills a controller map with the unit name, the fixture's web user and a chosen
 * password, and keeps a PduWebPage running only for the one pushFile call. The last test bypasses
 * the plug-in: it serves /firmware/tftpDownload itself from a queue of pages, so it can check how
 * PushFirmwareFiles.updateFirmware handles an empty reply.
 */
package com.valtarex.liebertRackPduPlugin;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.liebertRackPduPlugin.nmms.pushpull.PushFirmwareFiles;
import com.valtarex.standin.pdu.PduAgentFixture;
import com.valtarex.standin.pdu.PduWebPage;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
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
    /**
     * Set up once with an empty map and shared by every push in the class.
     */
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

    /**
     * Only the password and the page's data file vary between tests. The same map is passed as
     * both of pushFile's first two arguments. The page is stopped in finally, so a failed push
     * does not leave it running into the next test.
     */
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
        // The file holds the fixture's correct web credentials, so login succeeds and the push
        // then meets the firmware-update-in-progress flag. TemporaryFolder deletes the file after
        // the test.
        File data = m_folder.newFile("pdu-web.txt");
        Files.write(data.toPath(), Arrays.asList("@webUser = " + PduAgentFixture.getSetting("webUser"),
                                                 "@webPassword = " + PduAgentFixture.getSetting("webPassword"),
                                                 "@webFwUpdateInProgress = true"));
        Map result = push(data.getPath(), PduAgentFixture.getSetting("webPassword"));
        assertEquals("task.migrate.status.flash.result.18", result.get("AvctFileStatus"));
    }

    @Test
    public void pollOfAnEmptyPageWhileTheUnitRestartsPollsAgain() throws Exception
    {
        // the unit's page: idle for the two checks, then empty once, then the failed upgrade
        String idle = "deviceInfo.fwUpdateInProgress=false;deviceInfo.fwFlashCorrupt=false;deviceInfo.percentComplete=0;"
                      + "deviceInfo.statusString=Ready;";
        // Each GET takes the next page from this queue in order: idle, idle, an empty body, and
        // then a page with fwFlashCorrupt=true and statusString "Flash corrupt".
        Deque<String> pages = new ArrayDeque<String>(Arrays.asList(idle, idle, "", idle.replace("Corrupt=false", "Corrupt=true")
                                                                                    .replace("Ready", "Flash corrupt")));
        HttpServer server = HttpServer.create(new InetSocketAddress(PduAgentFixture.getAddress(), 80), 0);
        server.createContext("/firmware/tftpDownload", exchange -> {
            // Requests other than GET get an empty body and take no page, so only polls move
            // through the queue.
            byte[] page = ("GET".equals(exchange.getRequestMethod()) ? pages.poll() : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how the empty third
            // page is sent.
            exchange.sendResponseHeaders(200, page.length == 0 ? -1 : page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try
        {
            Map entityMap = PduAgentFixture.entityMap();
            PushFirmwareFiles push = new PushFirmwareFiles(PduAgentFixture.getAddress().getHostAddress(), "admin", "pass",
                                                           new Unit(null, entityMap));
            // Getting "Flash corrupt" back shows that the empty reply led to another poll instead
            // of ending the update.
            assertEquals("Flash corrupt", push.updateFirmware("firmware.bin"));
        }
        finally
        {
            server.stop(0);
        }
    }
}
