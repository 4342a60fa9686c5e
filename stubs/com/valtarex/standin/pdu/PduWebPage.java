// Stand-in for the PDU's web page: the firmware page that PushFirmwareFiles reads and posts to.
package com.valtarex.standin.pdu;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

/**
 * Web page of the PDU stand-in, on TCP port 80 of the address in the system property pdu.address
 * (127.0.0.1 by default), behind Basic authentication with the data file's @webUser and
 * @webPassword. Every request to /firmware/tftpDownload answers the upgrade state as
 * "deviceInfo.name=value;" lines. The POST with Submit=Save keeps tftpServer and tftpFilename; the
 * POST with tftpUpdateFirmware fetches that file over TFTP and starts the upgrade, whose percentage
 * rises by 25 with each later GET up to 100. A file that cannot be fetched leaves the flash corrupt.
 * With "@webFwUpdateInProgress = true" in the data file an upgrade is running from the start.
 */
public class PduWebPage implements HttpHandler
{
    private static final int PERCENT_STEP = 25;

    private final String m_szAddress = System.getProperty("pdu.address", "127.0.0.1");
    private HttpServer m_server;
    private boolean m_bInProgress;
    private boolean m_bCorrupt;
    private int m_nPercent;
    private String m_szTftpServer;
    private String m_szTftpFilename;

    /**
     * Reads the @settings of the data file (the PduAgent's) and starts serving the page.
     */
    public static PduWebPage start(String dataFile) throws IOException
    {
        final Map<String, String> settings = PduAgent.readSettings(dataFile);
        PduWebPage page = new PduWebPage();
        page.m_bInProgress = "true".equals(settings.get("webFwUpdateInProgress"));
        page.m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(page.m_szAddress), 80), 0);
        page.m_server.createContext("/firmware/tftpDownload", page).setAuthenticator(new BasicAuthenticator("PDU")
        {
            public boolean checkCredentials(String user, String password)
            {
                return user.equals(settings.get("webUser")) && password.equals(settings.get("webPassword"));
            }
        });
        page.m_server.start();
        Trace.logInfo("PduWebPage:start", "Listening on " + page.m_szAddress + " tcp/80");
        return page;
    }

    public void stop()
    {
        m_server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        if ("POST".equals(exchange.getRequestMethod()))
        {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            {
                String[] nameValue = pair.split("=", 2);
                form.put(nameValue[0], nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
            if (form.containsKey("Submit"))
            {
                m_szTftpServer = form.get("tftpServer");
                m_szTftpFilename = form.get("tftpFilename");
            }
            if (form.containsKey("tftpUpdateFirmware"))
            {
                fetchFirmware();
            }
        }
        else if (m_bInProgress && !m_bCorrupt)
        {
            m_nPercent = Math.min(100, m_nPercent + PERCENT_STEP);
            m_bInProgress = m_nPercent < 100;
        }
        byte[] page = ("deviceInfo.fwUpdateInProgress=" + m_bInProgress + ";\n"
                       + "deviceInfo.fwFlashCorrupt=" + m_bCorrupt + ";\n"
                       + "deviceInfo.percentComplete=" + m_nPercent + ";\n"
                       + "deviceInfo.statusString=Percent Complete: " + m_nPercent + "%;\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, page.length);
        OutputStream out = exchange.getResponseBody();
        out.write(page);
        out.close();
    }

    /**
     * The url-decoded value; a value that is no valid url-encoding (an address with a zone suffix)
     * as sent.
     */
    private static String decode(String szValue)
    {
        try
        {
            return URLDecoder.decode(szValue, StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException ex)
        {
            return szValue;
        }
    }

    /**
     * Reads the saved file from the saved TFTP server and starts the upgrade at 0%. The stand-in
     * contacts loopback addresses only, so a server address that is not loopback is read on
     * 127.0.0.1 of this machine instead.
     */
    private void fetchFirmware()
    {
        m_bInProgress = true;
        m_nPercent = 0;
        TFTPClient client = new TFTPClient();
        try
        {
            InetAddress server = InetAddress.getByName(m_szTftpServer);
            if (!server.isLoopbackAddress())
            {
                server = InetAddress.getByName("127.0.0.1");
            }
            client.setDefaultTimeout(Duration.ofSeconds(1));
            client.open(0, InetAddress.getByName(m_szAddress));
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            client.receiveFile(m_szTftpFilename, TFTP.BINARY_MODE, image, server);
            m_bCorrupt = false;
            Trace.logInfo("PduWebPage:fetchFirmware", "Fetched " + m_szTftpFilename + " (" + image.size() + " bytes) from " + server.getHostAddress());
        }
        catch (IOException ex)
        {
            m_bCorrupt = true;
            Trace.logError("PduWebPage:fetchFirmware", "Cannot fetch " + m_szTftpFilename + ": " + ex.getMessage());
        }
        finally
        {
            client.close();
        }
    }
}
