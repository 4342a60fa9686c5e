/*
 * Tests SnmpHelper's get, get-next and set against the in-JVM agent, which is started here from
 * its own data file without the example server. Each operation goes through one shared helper for
 * both a community peer and a v3 peer built from the same settings, so both protocol paths must
 * give identical values. Sets change the agent's values until the agent is next restarted.
 * Failures are checked as status codes in the response, not as exceptions.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtarex.standin.pdu.PduAgentFixture;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SnmpHelper get, get-next and set against the PDU stand-in, through a community peer and an
 * authPriv (SHA/AES) v3 peer.
 */
public class SnmpHelperTest
{
    /**
     * The column OID without an instance: get-next from here returns the first row, and the same
     * string plus a dot is the prefix that keeps the walk inside the column.
     */
    private static final String IF_PHYS_ADDRESS = "1.3.6.1.2.1.2.2.1.6";

    @BeforeClass
    public static void startAgent() throws Exception
    {
        PduAgentFixture.start("src/test/resources/snmp-agent-data.txt");
    }

    @AfterClass
    public static void stopAgent() throws Exception
    {
        PduAgentFixture.stop();
    }

    private static void assertGet(SnmpPeer peer) throws Exception
    {
        // The second OID has a leading dot and the first has none; both must resolve, and answers
        // come back in request order.
        VarBindList vbList = new VarBindList();
        vbList.addVarBind(new VarBind("1.3.6.1.2.1.1.1.0"));
        vbList.addVarBind(new VarBind(".1.3.6.1.2.1.1.2.0"));
        SnmpResponse response = SnmpHelper.get(vbList, peer);
        assertEquals(0, response.getErrorStatus());
        assertEquals("Rack PDU stand-in", response.getVarBindList().varbindAt(0).getStringValue());
        // OID values are returned as int arrays, one element per arc.
        assertArrayEquals(new int[] {1, 3, 6, 1, 4, 1, 476, 1, 42}, response.getVarBindList().varbindAt(1).getOidValue());
    }

    /**
     * Walks the ifPhysAddress column with get-next until the answer leaves it.
     */
    private static List<String> walk(SnmpPeer peer) throws Exception
    {
        List<String> values = new ArrayList<>();
        String szOid = IF_PHYS_ADDRESS;
        while (true)
        {
            SnmpResponse response = SnmpHelper.getNext(new VarBind(szOid), peer);
            VarBind vb = response.getVarBindList().varbindAt(0);
            // The loop stops on an error status, on a varbind of syntax 5, or on a name outside
            // the column; without the prefix check the walk would run on into the next column.
            if (response.getErrorStatus() != 0 || vb.getSyntax() == 5 || !vb.getName().startsWith(IF_PHYS_ADDRESS + "."))
            {
                return(values);
            }
            // Strips "column." to leave the row index and prints the octet string as uppercase
            // colon-separated hex, e.g. "1=00:11:22:33:44:01".
            values.add(vb.getName().substring(IF_PHYS_ADDRESS.length() + 1) + "=" + HexFormat.ofDelimiter(":").withUpperCase().formatHex(vb.getOctetStringValue()));
            // Each request continues from the last name returned, so each row is visited once.
            szOid = vb.getName();
        }
    }

    private static void assertSetThenGet(SnmpPeer peer, String szOid, String szValue) throws Exception
    {
        VarBind vb = new VarBind(szOid);
        vb.setStringValue(szValue);
        // A zero status alone does not prove the write; the following get reads the value back.
        assertEquals(0, SnmpHelper.set(vb, peer).getErrorStatus());
        assertEquals(szValue, SnmpHelper.get(new VarBind(szOid), peer).getVarBindList().varbindAt(0).getStringValue());
    }

    @Test
    public void communityGet() throws Exception
    {
        assertGet(PduAgentFixture.communityPeer());
    }

    @Test
    public void v3Get() throws Exception
    {
        assertGet(PduAgentFixture.v3Peer());
    }

    @Test
    public void communityGetNextWalksColumn() throws Exception
    {
        assertEquals(List.of("1=00:11:22:33:44:01", "2=00:11:22:33:44:02", "3=00:11:22:33:44:03"),
                     walk(PduAgentFixture.communityPeer()));
    }

    @Test
    public void v3GetNextWalksColumn() throws Exception
    {
        assertEquals(List.of("1=00:11:22:33:44:01", "2=00:11:22:33:44:02", "3=00:11:22:33:44:03"),
                     walk(PduAgentFixture.v3Peer()));
    }

    @Test
    public void communitySetUsesWriteCommunity() throws Exception
    {
        // Fails if the set goes out with the read community instead of the write community.
        assertSetThenGet(PduAgentFixture.communityPeer(), "1.3.6.1.2.1.1.5.0", "pdu-renamed");
    }

    @Test
    public void v3Set() throws Exception
    {
        assertSetThenGet(PduAgentFixture.v3Peer(), "1.3.6.1.2.1.1.4.0", "noc");
    }

    @Test
    public void wrongCommunityGetsNoAnswer() throws Exception
    {
        SnmpPeer peer = new SnmpPeer(PduAgentFixture.getAddress());
        peer.setCommunity("wrong");
        // A 300 timeout with no retries keeps the test short, since this agent never answers.
        peer.setTimeout(300);
        peer.setRetryCount(0);
        SnmpResponse response = SnmpHelper.get(new VarBind("1.3.6.1.2.1.1.5.0"), peer);
        // SnmpHelper reports the missing answer as status 100 with no varbind list rather than
        // throwing.
        assertEquals(100, response.getErrorStatus());
        assertNull(response.getVarBindList());
    }

    @Test
    public void refusedSetReturnsErrorStatus() throws Exception
    {
        // sysDescr is read-only in the MIB file; the v1 agent answers noSuchName (2) for the first
        // varbind, the v3 agent notWritable (17).
        VarBind vb = new VarBind("1.3.6.1.2.1.1.1.0");
        vb.setStringValue("changed");
        SnmpResponse response = SnmpHelper.set(vb, PduAgentFixture.communityPeer());
        assertEquals(2, response.getErrorStatus());
        // The error index is the one-based position of the refused varbind, here the only one.
        assertEquals(1, response.getErrorIndex());
        response = SnmpHelper.set(vb, PduAgentFixture.v3Peer());
        assertEquals(17, response.getErrorStatus());
        assertEquals(1, response.getErrorIndex());
    }
}
