package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.List;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends one SNMPv3 request through SNMP4J with its own USM session, which disconnect closes.
 */
public class SNMPv3Provider
{
    private Snmp m_snmp;

    /**
     * Opens a session holding the target's user and sends the request to UDP port 161 of the
     * target's address: a get or get-next of the target's OIDs, or a set of the given bindings.
     * The event's response is null when no answer came.
     */
    public ResponseEvent sentEvent(SNMPv3SecureTargetAddress target, List<VariableBinding> bindings) throws IOException
    {
        SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
        USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID(new OctetString("SNMPv3Provider"))), 0);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        m_snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());

        // The security name defaults to the user name.
        String szSecurityName = (target.getSecurityName() != null) ? target.getSecurityName() : target.getUserName();
        OID authProtocol = null;
        OctetString authPassword = null;
        OID privProtocol = null;
        OctetString privPassword = null;
        if (target.getSecureLevel() >= SecurityLevel.AUTH_NOPRIV)
        {
            authProtocol = "MD5".equals(target.getAuthType()) ? AuthMD5.ID : AuthSHA.ID;
            authPassword = new OctetString(target.getAuthPassword());
        }
        if (target.getSecureLevel() >= SecurityLevel.AUTH_PRIV)
        {
            privProtocol = privProtocol(target.getPrivDES());
            privPassword = new OctetString(target.getPrivPassword());
        }
        usm.addUser(new OctetString(target.getUserName()),
                new UsmUser(new OctetString(szSecurityName), authProtocol, authPassword, privProtocol, privPassword));
        m_snmp.listen();

        UserTarget userTarget = new UserTarget();
        userTarget.setAddress(new UdpAddress(target.getIp() + "/161"));
        userTarget.setVersion(SnmpConstants.version3);
        userTarget.setSecurityLevel(target.getSecureLevel());
        userTarget.setSecurityName(new OctetString(szSecurityName));
        userTarget.setTimeout(target.getTimeoutMs());
        userTarget.setRetries(target.getRetries());

        ScopedPDU pdu = new ScopedPDU();
        pdu.setType(target.getPduType());
        if (target.getPduType() == ScopedPDU.SET)
        {
            pdu.addAll(bindings.toArray(new VariableBinding[0]));
        }
        else
        {
            for (String szOid : target.getOids())
            {
                pdu.add(new VariableBinding(new OID(szOid)));
            }
        }
        Trace.logInfo("SNMPv3Provider:sentEvent", "Sending SNMPv3 request to " + target.getIp());
        return(m_snmp.send(pdu, userTarget));
    }

    /**
     * Closes the session of the last request.
     */
    public void disconnect() throws IOException
    {
        m_snmp.close();
    }

    /**
     * The SNMP4J privacy protocol of DES, AES_128, AES_192 or AES_256.
     */
    private static OID privProtocol(String szPrivType)
    {
        switch (szPrivType)
        {
            case "DES":
                return(PrivDES.ID);
            case "AES_192":
                return(PrivAES192.ID);
            case "AES_256":
                return(PrivAES256.ID);
            default:
                return(PrivAES128.ID);
        }
    }
}
