package com.valtarex.standin.pdu;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.standin.server.ExampleServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the PDU stand-in's SNMP agent inside the test JVM at the address of the system property
 * pdu.address (127.0.0.1 by default), and builds SnmpPeers and entity maps from the settings of its
 * data file. Starting it again reloads the data file, so a test class starts from the file's values.
 */
public final class PduAgentFixture
{
    public static final String DATA_FILE = "stubs/pdu-data.txt";

    private static PduAgent s_agent;
    private static Map<String, String> s_settings;

    private PduAgentFixture()
    {
    }

    /**
     * Stops a running agent, then starts one on the data file.
     */
    public static synchronized PduAgent start(String dataFile) throws IOException
    {
        stop();
        s_settings = PduAgent.readSettings(dataFile);
        s_agent = PduAgent.start(dataFile);
        return s_agent;
    }

    /**
     * Starts the agent on the data file, then the example server, which sets up the plug-in and
     * discovers the PDU with the settings of that file (system property pdu.data while it starts).
     */
    public static ExampleServer startWithServer(String dataFile) throws Exception
    {
        start(dataFile);
        ExampleServer server = new ExampleServer();
        System.setProperty("pdu.data", dataFile);
        try
        {
            server.start(getAddress().getHostAddress());
        }
        finally
        {
            System.clearProperty("pdu.data");
        }
        return server;
    }

    public static synchronized void stop() throws IOException
    {
        if (s_agent != null)
        {
            s_agent.close();
            s_agent = null;
        }
    }

    public static InetAddress getAddress() throws UnknownHostException
    {
        return InetAddress.getByName(System.getProperty("pdu.address", "127.0.0.1"));
    }

    /**
     * A setting of the running agent's data file without its '@' (readCommunity, v3User, ...).
     */
    public static String getSetting(String name)
    {
        return s_settings.get(name);
    }

    /**
     * An entity map with the agent's address and its read and write communities.
     */
    public static Map entityMap() throws UnknownHostException
    {
        Map entityMap = new HashMap();
        entityMap.put(Unit.KEY_IP_ADDRESS, getAddress().getHostAddress());
        entityMap.put(Unit.KEY_READ_COMMUNITY, getSetting("readCommunity"));
        entityMap.put(Unit.KEY_WRITE_COMMUNITY, getSetting("writeCommunity"));
        return entityMap;
    }

    /**
     * A v1 peer with the read and write communities.
     */
    public static SnmpPeer communityPeer() throws UnknownHostException
    {
        SnmpPeer peer = new SnmpPeer(getAddress());
        peer.setCommunity(getSetting("readCommunity"));
        peer.setWriteCommunity(getSetting("writeCommunity"));
        return peer;
    }

    /**
     * A v3 peer of the USM user: authPriv when the settings hold a privacy password, else authNoPriv.
     */
    public static SnmpPeer v3Peer() throws UnknownHostException
    {
        SnmpPeer peer = new SnmpPeer(getAddress());
        peer.setSnmpVersion(SnmpPeer.enumSNMPversion.v3);
        peer.setV3UserName(getSetting("v3User"));
        peer.setV3SecurityName(getSetting("v3User"));
        peer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.valueOf(getSetting("v3AuthProtocol")));
        peer.setV3AuthPassword(getSetting("v3AuthPassword"));
        peer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.valueOf(getSetting("v3PrivProtocol")));
        peer.setV3PrivPassword(getSetting("v3PrivPassword"));
        peer.setV3SecurityLevel(getSetting("v3PrivPassword") != null ? SnmpPeer.enumSNMPv3SecurityLevel.authPriv
                                                                     : SnmpPeer.enumSNMPv3SecurityLevel.authNoPriv);
        return peer;
    }
}
