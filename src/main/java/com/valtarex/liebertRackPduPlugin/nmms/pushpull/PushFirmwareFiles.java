/*
 * Upgrades a network unit's firmware through its web interface: the unit is told to fetch the file
 * over TFTP from a TFTP server run inside this process. The constructor records the unit's address
 * in a class-wide list, picks a non-loopback local address to give the unit as TFTP server, and
 * starts the shared server on a background thread. updateFirmware then reads the unit's web
 * protocol over SNMP and checks the status page for a running update. If none is running, it posts
 * the TFTP settings and an update command, and polls the same page until the percentage reaches
 * 100, the flash is reported corrupt, or the attempt limit passes. Its finally block removes the
 * address from the list, so a later instance for the same unit can proceed.
 */
package com.valtarex.liebertRackPduPlugin.nmms.pushpull;

import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.tftp.TFTPServer;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Upgrades the firmware of Pdu unit devices through their web interface.
 * The device is told to fetch the firmware file over TFTP from a local
 * TFTP server that serves the files in jetty.home\data\files.
 */
public class PushFirmwareFiles {

    /**
     * Directory the TFTP server reads from, built with backslash separators; if the jetty.home
     * property is unset, string concatenation yields "null\data\files".
     */
    private static final String READ_DIRECTORY;

    static {
        READ_DIRECTORY = System.getProperty("jetty.home") + "\\data\\files";
    }

    /**
     * Same path as READ_DIRECTORY; the server is created in GET_ONLY mode, so clients can only
     * download from it.
     */
    private static final String WRITE_DIRECTORY;

    static {
        WRITE_DIRECTORY = System.getProperty("jetty.home") + "\\data\\files";
    }

    /**
     * Markers searched for in the status page text; each value runs from the end of its tag up to
     * the next END_TAG, as in "deviceInfo.percentComplete=45;" giving "45".
     */
    private static final String PERCENTAGE_TAG = "deviceInfo.percentComplete=";
    private static final String STATUS_TAG = "deviceInfo.statusString=";
    private static final String INPROGRESS_TAG = "deviceInfo.fwUpdateInProgress=";
    private static final String CORRUPT_TAG = "deviceInfo.fwFlashCorrupt=";
    private static final String END_TAG = ";";
    private static final String FW_UPDATING = "FirmwareIsUpgrading";
    private static final String UNAUTHORIZED = "401 Unauthorized";
    /**
     * Result codes of checkUpgradingStatus that updateFirmware switches on.
     */
    private static final int READY4UPGRADE = 0;
    private static final int INPROGRESS = 1;
    private static final int IUNAUTHORIZED = 2;
    private static final String LOCAL_HOST = "127.0.0.1";
    /**
     * Addresses with an upgrade under way, shared by every instance; the check-then-add and the
     * removal run under the class lock, and the copy-on-write list lets getIPList callers iterate
     * without it.
     */
    private static CopyOnWriteArrayList<String> iplist = new CopyOnWriteArrayList<String>();
    private static final Integer HTTP_DEFAULT_PORT = 80;
    private static final Integer HTTPS_DEFAULT_PORT = 443;
    private String protocol = "https://";
    private Unit cUnit = null;

    /**
     * Single server shared by all instances; initializeTFTPServer reuses it while it reports
     * running.
     */
    private static TFTPServer ts;
    private String hostName = null;
    private String localIP;

    private String _OBWIUserName = null;
    private String _OBWIPassword = null;
    /**
     * Set to true only when the constructor finds the address already in iplist.
     */
    private boolean isUpgrading = false;
    /**
     * This method is the constructor of PushFirmwareFiles which assists to
     * manage and to handle each firmware upgrading activity.
     *
     * @param ipAddress Liebert unit ip address.
     * @param OBWIUserName Liebert web interface login username.
     * @param OBWIPassword Liebert web interface login password.
     * @param unit the unit whose firmware is upgraded.
     */

    public PushFirmwareFiles(String ipAddress, String OBWIUserName, String OBWIPassword, Unit unit) {

        hostName = ipAddress;
        cUnit = unit;

        // The class lock makes contains and add one step, so two constructors for the same address
        // cannot both register it.
        synchronized (PushFirmwareFiles.class) {
            if (iplist.contains(ipAddress)) {
                setUpgrading(true);
                Trace.logError("PushFirmwareFiles", "PDU " + ipAddress + "is Upgrading");
                // Returning here leaves credentials and localIP unset and starts no TFTP server;
                // callers can detect this case through isUpgrading().
                return;
            }
            iplist.add(ipAddress);
            Trace.logInfo("PushFirmwareFiles", "Upgrading PDUs ips: " + iplist);
        }

        _OBWIUserName = OBWIUserName;
        _OBWIPassword = OBWIPassword;
        try {
            // This address is what the unit is told to contact as its TFTP server; resolution
            // failure falls back to 127.0.0.1.
            localIP = getLocalHost();
        } catch (UnknownHostException e) {
            Trace.logError("PushFirmwareFiles()", e.getMessage(), e);
            localIP = LOCAL_HOST;
        }

        // The server starts on its own thread, so the constructor returns at once; nothing here
        // waits for the start to finish.
        new Thread() {
            public void run() {
                initializeTFTPServer();
            }
        }.start();
    }

    public String getLocalHost() throws UnknownHostException {

        String localHostAddress = null;

        InetAddress localHost = InetAddress.getLocalHost();

        boolean isLocalHostFound = false;

        if (localHost.isLoopbackAddress()) {
            InetAddress[] addrs = getAllLocalUsingNetworkInterface();
            for (int i = 0; i < addrs.length; i++) {
                Trace.logInfo("getLocalHost", "Address here: " + addrs[i]);
                if (!addrs[i].isLoopbackAddress() && !addrs[i].isAnyLocalAddress() && !addrs[i].isLinkLocalAddress()) {
                    localHost = addrs[i];
                    isLocalHostFound = true;
                    break;
                }
            }
        } else {
            isLocalHostFound = true;
        }

        if (isLocalHostFound) {
            Trace.logInfo("getLocalHost", "localHost.getHostAddress():" + localHost.getHostAddress());
            localHostAddress = localHost.getHostAddress();
        } else {
            localHostAddress = LOCAL_HOST;
        }

        return localHostAddress;
    }

    private static InetAddress[] getAllLocalUsingNetworkInterface() throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<InetAddress>(5);

        Enumeration<NetworkInterface> enumeration1 = null;
        try {
            enumeration1 = NetworkInterface.getNetworkInterfaces();
            while (enumeration1.hasMoreElements()) {
                NetworkInterface ni = enumeration1.nextElement();
                Enumeration<InetAddress> enumeration2 = ni.getInetAddresses();
                while (enumeration2.hasMoreElements()) {
                    addresses.add(enumeration2.nextElement());
                }
            }
        } catch (SocketException ex) {
            Trace.logInfo("getAllLocalUsingNetworkInterface", "Unknown host" + ex.getMessage());
            throw new UnknownHostException(LOCAL_HOST);
        }

        InetAddress[] iAddresses = new InetAddress[addresses.size()];
        for (int i = 0; i < iAddresses.length; i++) {
            iAddresses[i] = addresses.get(i);
        }
        return iAddresses;
    }

    /**
     * Returns the last site-local address seen across all interfaces, since each match overwrites
     * the previous one; null if there is none or enumeration fails.
     */
    private String getLocalIP() {

        String IPaddr = null;
        Enumeration<NetworkInterface> netInterfaces = null;
        try {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                Enumeration<InetAddress> ips = ni.getInetAddresses();
                while (ips.hasMoreElements()) {
                    InetAddress ip = ips.nextElement();
                    if (ip.isSiteLocalAddress()) {
                        Trace.logInfo("getLocalIP", "IP:" + ip.getHostAddress());
                        IPaddr = ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Trace.logError("getLocalIP", e.getMessage(), e);
        }

        return IPaddr;
    }

    private void initializeTFTPServer() {

        try {
            if (null != ts && ts.isRunning()) {
                Trace.logInfo("initializeTFTPServer", "Server is Running !!!!!!!!!!!!!!!!!");
                return;
            } else {
                // Constructing the server starts it serving READ_DIRECTORY; a 10000 ms socket
                // timeout follows.
                ts = new TFTPServer
                        (new File(READ_DIRECTORY), new File(WRITE_DIRECTORY)
                        , TFTPServer.ServerMode.GET_ONLY);
                ts.setSocketTimeout(10000);
                Trace.logInfo("initializeTFTPServer", "Server shut down.");
            }
        } catch (IOException e) {
            // Start-up errors are only logged, so updateFirmware still runs and the unit's TFTP
            // fetch then depends on whatever server is listening.
            Trace.logError("initializeTFTPServer", e.getMessage(), e);
        } catch (Exception e) {
            Trace.logError("initializeTFTPServer", e.getMessage(), e);
        }
    }

    /**
     * This method is for firmware upgrading based on provided file name
     *
     * @param fileName Liebert Firmware file name and it should not be null.
     * @return the status string reported by the device, FW_UPDATING if an
     * upgrade is already running, UNAUTHORIZED if the login was rejected,
     * or an empty string on error.
     */
    public String updateFirmware(String fileName) {
        // Stays empty when an exception occurs or the status code matches no case.
        String updateResult = "";
        ArrayList varList = new ArrayList();

        Map entityMap = cUnit.getEntityMap();
        Trace.logInfo("updateFirmware", cUnit.getName());

        varList.add("WebServerMode");

        // Starts as an empty map, so an SNMP failure leaves webServerMode null and protocol keeps
        // its previous value.
        Map valueMap = new HashMap();
        try {
            valueMap = PluginSnmpHelper.getMibData(entityMap, varList);
        } catch (Exception ex) {
            Logger.getLogger(PushFirmwareFiles.class.getName()).log(Level.SEVERE, null, ex);
        }

        Object webServerMode = valueMap.get("WebServerMode");
        String webServer = webServerMode != null ? webServerMode.toString() : null;

        if (webServer != null) {
            protocol = webServer + "://";
            Trace.logInfo("updateFirmware", "Web Server Mode = " + webServer);
        } else {
            Trace.logInfo("updateFirmware", webServer);
            Trace.logError("updateFirmware", "Unknown web server mode !");
        }

        String urlString = protocol + hostName + "//firmware/tftpDownload";
        HttpGet httpget = new HttpGet(urlString);

        try {
            switch (checkUpgradingStatus(httpget)) {
                case READY4UPGRADE:
                    updateResult = doFirmwareUpgrade(fileName, updateResult, urlString, httpget);
                    break;
                case INPROGRESS:
                    updateResult = FW_UPDATING;
                    break;
                case IUNAUTHORIZED:
                    updateResult = UNAUTHORIZED;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Trace.logError("updateFirmware", e.getMessage(), e);
        } finally {
            // Runs on success, failure or exception, so the address never stays registered after
            // this call.
            synchronized (PushFirmwareFiles.class) {
                if (iplist.contains(hostName)) {
                    iplist.remove(hostName);
                }
            }
        }
        return updateResult;
    }

    /**
     * Sends two POSTs in order, first saving the TFTP server and file name, then starting the
     * update, and ignores both responses. It then polls the status GET every 5 seconds and returns
     * the last statusString seen.
     */
    private String doFirmwareUpgrade(String fileName, String updateResult,
            String urlString, HttpGet httpget) throws Exception, InterruptedException {
        int retryTimes = 0;
        HttpPost postRequestSave = new HttpPost(urlString);
        // URLEncoder turns "fw 2.bin" into "fw+2.bin", so the body carries
        // "tftpFilename=%2Ffw+2.bin", which the unit decodes to "/fw 2.bin" relative to the served
        // directory.
        StringEntity saveBodyEntity
                = new StringEntity("Submit=Save&tftpServer=" + localIP + "&tftpFilename=%2F" + URLEncoder.encode(fileName, "UTF-8"), ContentType.create("application/x-www-form-urlencoded"));
        postRequestSave.setEntity(saveBodyEntity);
        executeRequest(postRequestSave);
        HttpPost postRequestUpdate = new HttpPost(urlString);
        StringEntity updateBodyEntity = new StringEntity("tftpUpdateFirmware=Update+Firmware", ContentType.create("application/x-www-form-urlencoded"));
        postRequestUpdate.setEntity(updateBodyEntity);
        executeRequest(postRequestUpdate);
        int attemptCount = 0;

        String percentage = "";
        String status = "";
        String isCorrupt = "";
        String resultFromOBWI;
        while (true) {

            Thread.sleep(5000);
            resultFromOBWI = executeRequest(httpget);

            // Short-circuiting means retryTimes grows only on a "retry$id" result: the first two
            // such polls are skipped uncounted, and from the third on they count as attempts.
            if (resultFromOBWI.startsWith("retry$id") && ++retryTimes < 3) {
                continue;
            }
            attemptCount++;

            // A page without the percentage (an empty page while the unit restarts) counts as an
            // attempt and is polled again.
            if (!resultFromOBWI.contains(PERCENTAGE_TAG) && attemptCount <= 120) {
                continue;
            }

            percentage = extractOBWIValue(resultFromOBWI, PERCENTAGE_TAG);
            status = extractOBWIValue(resultFromOBWI, STATUS_TAG);
            isCorrupt = extractOBWIValue(resultFromOBWI, CORRUPT_TAG);

            Trace.logInfo("doFirmwareUpgrade", "percentage == " + percentage);
            Trace.logInfo("doFirmwareUpgrade", "status == " + status);
            Trace.logInfo("doFirmwareUpgrade", "firmware corrupt? == " + isCorrupt);

            // With 5-second sleeps, 120 counted attempts is about ten minutes plus request time;
            // from attempt 121 the missing-tag guard no longer skips, so values are parsed
            // whatever the page holds.
            if (Float.valueOf(percentage) == 100 || attemptCount > 120
                    || isCorrupt.equalsIgnoreCase("true")) {
                break;
            }

        }

        updateResult = status;
        // After reaching 100 percent the call blocks a further 180000 ms (three minutes) before
        // returning.
        if (Float.valueOf(percentage) == 100) {
            Thread.sleep(180000);
        }

        if (Boolean.valueOf(isCorrupt)) {
            Trace.logInfo("doFirmwareUpgrade", "Firmware upgrade is corrupt");
        }
        return updateResult;
    }

    /**
     * Reads the status page twice, 10 seconds apart, and reports ready only when neither read
     * shows an update in progress; a 401 is detected on the first read only.
     */
    private int checkUpgradingStatus(HttpGet httpget) throws Exception, InterruptedException {

        String getResponse = executeRequest(httpget);

        // executeRequest returns exactly UNAUTHORIZED when the status line carries a 401.
        if (getResponse.contains(UNAUTHORIZED)) {
            return IUNAUTHORIZED;
        }

        if (!checkIfInProgress(getResponse)) {
            Thread.sleep(10000);
            getResponse = executeRequest(httpget);

            if (!checkIfInProgress(getResponse)) {
                return READY4UPGRADE;
            } else {
                return INPROGRESS;
            }
        } else {
            return INPROGRESS;
        }
    }

    /**
     * True only when fwUpdateInProgress is "true" and fwFlashCorrupt is not "true"; an in-progress
     * flag with corrupt flash counts as not in progress, so checkUpgradingStatus can report ready.
     */
    private boolean checkIfInProgress(String getResponse) {
        String inProgress = extractOBWIValue(getResponse, INPROGRESS_TAG);
        String isCorrupt = extractOBWIValue(getResponse, CORRUPT_TAG);
        Trace.logInfo("checkIfInProgress", "check inProgress == " + inProgress + " isCorrupt == " + isCorrupt);

        if (inProgress.equalsIgnoreCase("true") && !isCorrupt.equalsIgnoreCase("true")) {
            Trace.logInfo("checkIfInProgress", "Liebert firmware is upgrading, pleaes wait for current upgrading to be completed.");
            return true;
        } else {
            return false;
        }
    }

    private String extractOBWIValue(String resultFromOBWI, String tag) {

        // lastIndexOf picks the final occurrence of the tag, so a value repeated on the page is
        // read from its last copy.
        int valueStart = resultFromOBWI.lastIndexOf(tag) + tag.length();
        int valueEnd = resultFromOBWI.indexOf(END_TAG, valueStart);

        return resultFromOBWI.substring(valueStart, valueEnd);

    }

    /**
     * Builds a fresh client for each call and sends basic credentials. Returns the body,
     * UNAUTHORIZED on a 401, a "retry$id"-prefixed string on no response or connect timeout, and
     * an empty string on other errors or an empty body.
     */
    private String executeRequest(HttpRequestBase requestBase) {
        String responseString = "";
        DefaultHttpClient httpclient = null;
        InputStream responseStream = null;
        Integer port = HTTPS_DEFAULT_PORT;
        try {

            if ("https://".equalsIgnoreCase(protocol)) {
                // The unit's certificate and host name are checked against the JVM's trust store.
                SSLSocketFactory sslsf = SSLSocketFactory.getSocketFactory();
                Scheme httpsScheme = new Scheme("https", HTTPS_DEFAULT_PORT, sslsf);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(httpsScheme);
                ClientConnectionManager cm = new BasicClientConnectionManager(schemeRegistry);
                httpclient = new DefaultHttpClient(cm);
                port = HTTPS_DEFAULT_PORT;
            } else if ("http://".equalsIgnoreCase(protocol)) {
                httpclient = new DefaultHttpClient();
                port = HTTP_DEFAULT_PORT;
            }

            // AuthScope limits the credentials to this host and the chosen default port (443 or
            // 80).
            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(hostName, port),
                    new UsernamePasswordCredentials(_OBWIUserName, _OBWIPassword));
            Trace.logInfo("executeRequest", "executing request" + requestBase.getRequestLine());

            HttpResponse response = httpclient.execute(requestBase);

            HttpEntity responseEntity = response.getEntity();

            Trace.logInfo("executeRequest", "----------------------------------------");
            Trace.logInfo("executeRequest", response.getStatusLine().toString());

            // Matches status lines such as "HTTP/1.1 401 Unauthorized" before any body is read.
            if (response.getStatusLine().toString().contains(UNAUTHORIZED)) {
                return UNAUTHORIZED;
            }

            if (responseEntity != null) {
                Trace.logInfo("executeRequest", "Response content length: " + responseEntity.getContentLength());
            }

            if (responseEntity != null) {
                responseStream = responseEntity.getContent();
                if (responseStream != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
                    String responseLine = br.readLine();
                    String tempResponseString = "";
                    while (responseLine != null) {
                        // Each line gets the platform line separator appended, including the last,
                        // so a one-line body "a" becomes "a" plus one separator.
                        tempResponseString = tempResponseString + responseLine + System.getProperty("line.separator");
                        responseLine = br.readLine();
                    }
                    br.close();

                    if (tempResponseString.length() > 0) {
                        responseString = tempResponseString;
                    }
                }
            }

            // Consuming the entity releases the connection before the manager is shut down.
            EntityUtils.consume(responseEntity);
        } catch (Exception e) {
            if (!(e instanceof NoHttpResponseException) && !(e instanceof ConnectTimeoutException)) {
                Trace.logError("executeRequest", e.getMessage(), e);
            } else {
                // doFirmwareUpgrade checks this prefix to tell a dropped connection, as while the
                // unit restarts, from a real page.
                responseString = "retry$id" + responseString;
                Trace.logInfo("executeRequest :: confront exception", e.getMessage());
                return responseString;
            }
        } finally {
            // The connection manager is closed after every request, so no connection is reused
            // between calls.
            httpclient.getConnectionManager().shutdown();
        }

        return responseString;
    }

    public void setUpgrading(boolean isUpgrading) {
        this.isUpgrading = isUpgrading;
    }

    public boolean isUpgrading() {
        return this.isUpgrading;
    }

    /**
     * Returns the shared static list itself, so callers see and affect every instance's
     * registrations.
     */
    public CopyOnWriteArrayList getIPList() {
        return iplist;
    }
}
