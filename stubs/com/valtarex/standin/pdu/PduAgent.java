// Stand-in for the PDU's SNMP agent: answers get, get-next and set on UDP port 161 from a data file.
package com.valtarex.standin.pdu;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMP agent of the PDU stand-in, on UDP port 161 of the address in the system property
 * pdu.address (127.0.0.1 by default). Requests with the read community may get and get-next, with
 * the write community also set; the USM user of the settings may do all three. Values come from a
 * data file of lines "@setting = value", "name = value" (the scalar .0), "name[idx] = value" and
 * "readonly name[idx] = value" ('#' starts a comment line), with names or aliases of the project's
 * MIB files; each value is typed through the syntax of its object there.
 */
public class PduAgent implements CommandResponder
{
    private static final String[] MIB_FILES = {"/RFC1213-MIB.xml", "/LIEBERT-GP-PDU-MIB.xml", "/LIEBERT-GP-AGENT-MIB.xml"};

    private final TreeMap<OID, Variable> m_values = new TreeMap<OID, Variable>();
    private final Set<OID> m_readOnly = new HashSet<OID>();
    private Map<String, String> m_settings;
    private Snmp m_snmp;

    /**
     * args[0] is the data file; starts the SNMP agent and the web page and runs until the process is killed.
     */
    public static void main(String[] args) throws Exception
    {
        start(args[0]);
        PduWebPage.start(args[0]);
        System.out.println("PduAgent listening on " + System.getProperty("pdu.address", "127.0.0.1") + " udp/161 and tcp/80 with " + args[0]);
        Thread.currentThread().join();
    }

    /**
     * Loads the MIB files and the data file and starts answering requests.
     */
    public static PduAgent start(String dataFile) throws IOException
    {
        for (String file : MIB_FILES)
        {
            InputStream in = PduAgent.class.getResourceAsStream(file);
            if (in != null)
            {
                try
                {
                    MibXmlLoader.loadMib(in);
                }
                finally
                {
                    in.close();
                }
            }
        }
        PduAgent agent = new PduAgent();
        agent.load(dataFile);
        agent.listen();
        return agent;
    }

    /**
     * The "@name = value" settings of a data file, keyed by name without the '@' (readCommunity,
     * v3User, webUser, ...).
     */
    public static Map<String, String> readSettings(String file) throws IOException
    {
        Map<String, String> settings = new HashMap<String, String>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8))
        {
            line = line.trim();
            if (line.startsWith("@") && line.indexOf('=') > 0)
            {
                settings.put(line.substring(1, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        return settings;
    }

    public void close() throws IOException
    {
        m_snmp.close();
    }

    private void load(String dataFile) throws IOException
    {
        m_settings = readSettings(dataFile);
        List<String> lines = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            int nEquals = line.indexOf('=');
            if (nEquals < 0)
            {
                throw new IOException(dataFile + ":" + (i + 1) + ": no '=' in " + line);
            }
            String szKey = line.substring(0, nEquals).trim();
            String szValue = line.substring(nEquals + 1).trim();
            if (szKey.startsWith("@"))
            {
                continue;
            }
            try
            {
                putInstance(szKey, szValue);
            }
            catch (RuntimeException ex)
            {
                throw new IOException(dataFile + ":" + (i + 1) + ": " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Stores one "[readonly ]name[idx]" entry; a name without an index is the scalar (.0).
     */
    private void putInstance(String szKey, String szValue)
    {
        boolean bReadOnly = szKey.startsWith("readonly ");
        if (bReadOnly)
        {
            szKey = szKey.substring("readonly ".length()).trim();
        }
        String szIndex = "0";
        int nBracket = szKey.indexOf('[');
        if (nBracket > 0)
        {
            szIndex = szKey.substring(nBracket + 1, szKey.lastIndexOf(']')).trim();
            szKey = szKey.substring(0, nBracket).trim();
        }
        MibObject mibObject = MibXmlLoader.find(szKey);
        if (mibObject == null)
        {
            throw new IllegalArgumentException("no MIB object named " + szKey);
        }
        OID oid = new OID(mibObject.getOid() + "." + szIndex);
        m_values.put(oid, toVariable(mibObject, szValue));
        if (bReadOnly || !mibObject.isWritable())
        {
            m_readOnly.add(oid);
        }
    }

    private static Variable toVariable(MibObject mibObject, String szValue)
    {
        switch (mibObject.getSyntax())
        {
            case SMIConstants.SYNTAX_INTEGER:
                Integer enumValue = mibObject.getEnumValue(szValue);
                return new Integer32(enumValue != null ? enumValue.intValue() : Integer.parseInt(szValue));
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                return new OID(szValue);
            case SMIConstants.SYNTAX_IPADDRESS:
                return new IpAddress(szValue);
            case SMIConstants.SYNTAX_COUNTER32:
                return new Counter32(Long.parseLong(szValue));
            case SMIConstants.SYNTAX_UNSIGNED_INTEGER32:
                return new UnsignedInteger32(Long.parseLong(szValue));
            case SMIConstants.SYNTAX_TIMETICKS:
                return new TimeTicks(Long.parseLong(szValue));
            default:
                // a physical address is written "00:09:F5:01:02:03" and sent as its six bytes
                return "PhysAddress".equals(mibObject.getSyntaxName()) ? OctetString.fromHexString(szValue, ':') : new OctetString(szValue);
        }
    }

    private void listen() throws IOException
    {
        String szAddress = System.getProperty("pdu.address", "127.0.0.1");
        SecurityProtocols.getInstance().addDefaultProtocols();
        OctetString engineId = new OctetString(MPv3.createLocalEngineID(new OctetString("PduAgent")));
        USM usm = new USM(SecurityProtocols.getInstance(), engineId, 0);
        String szUser = m_settings.get("v3User");
        if (szUser != null)
        {
            OID authProtocol = "SHA".equals(m_settings.get("v3AuthProtocol")) ? AuthSHA.ID : AuthMD5.ID;
            OID privProtocol = "AES_128".equals(m_settings.get("v3PrivProtocol")) ? PrivAES128.ID : PrivDES.ID;
            OctetString privPassword = m_settings.get("v3PrivPassword") == null ? null : new OctetString(m_settings.get("v3PrivPassword"));
            UsmUser user = new UsmUser(new OctetString(szUser), authProtocol, new OctetString(m_settings.get("v3AuthPassword")),
                                       privPassword == null ? null : privProtocol, privPassword);
            usm.addUser(new OctetString(szUser), engineId, user);
        }
        MessageDispatcher dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        m_snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(szAddress), SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT)));
        m_snmp.addCommandResponder(this);
        m_snmp.listen();
        Trace.logInfo("PduAgent:listen", "Listening on " + szAddress + " udp/161 with " + m_values.size() + " instances");
    }

    /**
     * Answers get, get-next and set. A community that is not the agent's (or the read community on a
     * set) gets no answer; v3 users are checked by the USM before a request gets here.
     */
    public void processPdu(CommandResponderEvent event)
    {
        PDU request = event.getPDU();
        int nType = request.getType();
        if (nType != PDU.GET && nType != PDU.GETNEXT && nType != PDU.SET)
        {
            return;
        }
        int nModel = event.getSecurityModel();
        if (nModel != SecurityModel.SECURITY_MODEL_USM)
        {
            String szCommunity = new String(event.getSecurityName(), StandardCharsets.UTF_8);
            if (!szCommunity.equals(m_settings.get("writeCommunity"))
                && (nType == PDU.SET || !szCommunity.equals(m_settings.get("readCommunity"))))
            {
                return;
            }
        }
        boolean bV1 = nModel == SecurityModel.SECURITY_MODEL_SNMPv1;
        PDU response = (PDU) request.clone();
        synchronized (m_values)
        {
            if (nType == PDU.SET)
            {
                set(response, bV1);
            }
            else
            {
                read(response, nType == PDU.GETNEXT, bV1);
            }
        }
        if (response.getErrorStatus() != PDU.noError)
        {
            // An error answer carries the request's own variable bindings.
            int nStatus = response.getErrorStatus();
            int nIndex = response.getErrorIndex();
            response = (PDU) request.clone();
            response.setErrorStatus(nStatus);
            response.setErrorIndex(nIndex);
        }
        response.setType(PDU.RESPONSE);
        try
        {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), nModel, event.getSecurityName(),
                                                          event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                                                          event.getStateReference(), new StatusInformation());
        }
        catch (MessageException ex)
        {
            Trace.logError("PduAgent:processPdu", "Cannot send the response", ex);
        }
        event.setProcessed(true);
    }

    /**
     * Get answers the instance itself, get-next the next instance in OID order. A missing one is
     * noSuchName in v1, noSuchInstance or endOfMibView in v3.
     */
    private void read(PDU response, boolean bNext, boolean bV1)
    {
        for (int i = 0; i < response.size(); i++)
        {
            OID oid = response.get(i).getOid();
            if (bNext)
            {
                oid = m_values.higherKey(oid);
            }
            Variable value = oid == null ? null : m_values.get(oid);
            if (value != null)
            {
                response.set(i, new VariableBinding(oid, (Variable) value.clone()));
            }
            else if (bV1)
            {
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                return;
            }
            else
            {
                response.set(i, new VariableBinding(response.get(i).getOid(), bNext ? Null.endOfMibView : Null.noSuchInstance));
            }
        }
    }

    /**
     * Checks every binding first (held instance, writable, same syntax), then stores them all. The
     * v1 answers are the v1 codes of RFC 3584: noSuchName for notWritable and noCreation, badValue
     * for wrongType.
     */
    private void set(PDU response, boolean bV1)
    {
        for (int i = 0; i < response.size(); i++)
        {
            VariableBinding vb = response.get(i);
            Variable current = m_values.get(vb.getOid());
            int nStatus = PDU.noError;
            if (current == null)
            {
                nStatus = bV1 ? PDU.noSuchName : PDU.noCreation;
            }
            else if (m_readOnly.contains(vb.getOid()))
            {
                nStatus = bV1 ? PDU.noSuchName : PDU.notWritable;
            }
            else if (current.getSyntax() != vb.getVariable().getSyntax())
            {
                nStatus = bV1 ? PDU.badValue : PDU.wrongType;
            }
            if (nStatus != PDU.noError)
            {
                response.setErrorStatus(nStatus);
                response.setErrorIndex(i + 1);
                return;
            }
        }
        for (int i = 0; i < response.size(); i++)
        {
            m_values.put(response.get(i).getOid(), (Variable) response.get(i).getVariable().clone());
        }
    }
}
