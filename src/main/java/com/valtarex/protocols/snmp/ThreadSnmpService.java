/*
 * Sends SNMPv1 community requests synchronously through one shared SNMP4J session and translates
 * between the package's VarBind values and SNMP4J variables. request builds a CommunityTarget and
 * a PDU from an SnmpRequest, converts each varbind with toVariable, sends through the session that
 * session() opens on first use, and copies the answer back with toVarBind. A missing answer and an
 * I/O failure both end in error status 100 and a false result, so callers learn of failure from
 * the request rather than from an exception.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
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
 * The one service that sends community requests: SNMPv1 through SNMP4J to UDP port 161 of the
 * request's address, with its community, timeout and retries.
 */
public class ThreadSnmpService
{
    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from each making
     * one.
     */
    private static ThreadSnmpService m_instance;

    /**
     * Set only while null, so every request shares the one UDP transport.
     */
    private Snmp m_snmp;

    private ThreadSnmpService()
    {
    }

    public static synchronized ThreadSnmpService getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new ThreadSnmpService();
        }
        return(m_instance);
    }

    /**
     * Sends the request and waits for the answer. On an answer, stores its error status, error
     * index and varbinds in the request and returns true; on none, sets error status 100 and
     * returns false.
     */
    public boolean request(SnmpRequest request)
    {
        // DEFAULT_COMMAND_RESPONDER_PORT is UDP 161.
        CommunityTarget target = new CommunityTarget(new UdpAddress(request.getAddress(), SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT), new OctetString(request.getCommunity()));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(request.getTimeout());
        target.setRetries(request.getRetries());

        // PDU types are signed bytes: 160 is -96.
        PDU pdu = new PDU();
        // Likewise 161 becomes -95 (get-next) and 163 becomes -93 (set).
        pdu.setType(request.getRequestType() - 256);
        for (int i = 0; i < request.getVarBindList().size(); i++)
        {
            VarBind vb = request.getVarBindList().varbindAt(i);
            // The value is converted even for a get; a varbind still holding the null value goes
            // out as Null.
            pdu.add(new VariableBinding(new OID(vb.getName()), toVariable(vb)));
        }

        try
        {
            // send without a listener blocks until the answer arrives or the timeout and retries
            // run out.
            ResponseEvent event = session().send(pdu, target);
            PDU response = event.getResponse();
            // A null response means SNMP4J gave up after all retries.
            if (response == null)
            {
                Trace.logError("ThreadSnmpService:request", "No answer from " + request.getAddress());
                request.setError(100, 0);
                return(false);
            }
            VarBindList vbList = new VarBindList();
            for (VariableBinding binding : response.getVariableBindings())
            {
                vbList.addVarBind(toVarBind(binding));
            }
            // The request's list is swapped for the returned varbinds, in the answer's order.
            request.setVarBindList(vbList);
            // Status 0 is noError; otherwise the index points at the offending varbind, counting
            // from 1.
            request.setError(response.getErrorStatus(), response.getErrorIndex());
            return(true);
        }
        catch (IOException ex)
        {
            Trace.logError("ThreadSnmpService:request", "Request to " + request.getAddress() + " failed", ex);
            request.setError(100, 0);
            return(false);
        }
    }

    /**
     * The SNMP4J session, opened on first use.
     */
    private synchronized Snmp session() throws IOException
    {
        // The method is synchronized so concurrent first requests open a single session; listen
        // must run before send can receive answers.
        if (m_snmp == null)
        {
            m_snmp = new Snmp(new DefaultUdpTransportMapping());
            m_snmp.listen();
        }
        return(m_snmp);
    }

    /**
     * The SNMP4J value of a varbind; the null value for a syntax without one.
     */
    private static Variable toVariable(VarBind vb)
    {
        // A conversion failure is logged and sent as Null, so one bad value does not stop the
        // request from going out.
        try
        {
            switch (vb.getSyntax())
            {
                case SMIConstants.SYNTAX_INTEGER:
                    return(new Integer32(vb.getIntegerValue()));
                case SMIConstants.SYNTAX_OCTET_STRING:
                    return(new OctetString(vb.getOctetStringValue()));
                case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                    return(new OID(vb.getOidValue()));
                case SMIConstants.SYNTAX_IPADDRESS:
                    return(new IpAddress(vb.getIpAddressValue().getInetAddress()));
                case SMIConstants.SYNTAX_COUNTER32:
                    return(new Counter32(vb.getUnsignedValue()));
                case SMIConstants.SYNTAX_GAUGE32:
                    return(new Gauge32(vb.getUnsignedValue()));
                case SMIConstants.SYNTAX_TIMETICKS:
                    return(new TimeTicks(vb.getUnsignedValue()));
                // Of the syntaxes a VarBind can hold, only null (5) reaches here.
                default:
                    return(new Null());
            }
        }
        catch (ExceptionVarBindIncompatibleSyntax | ExceptionInvalidArgument ex)
        {
            Trace.logError("ThreadSnmpService:toVariable", ex.getMessage());
            return(new Null());
        }
    }

    /**
     * The varbind of an SNMP4J binding; the null value for a syntax without a setter.
     */
    private static VarBind toVarBind(VariableBinding binding)
    {
        VarBind vb = new VarBind();
        vb.setName(binding.getOid().toDottedString());
        Variable variable = binding.getVariable();
        // SNMP4J reports noSuchObject, noSuchInstance and endOfMibView as their own syntaxes,
        // which fall to the default and become the null value.
        switch (variable.getSyntax())
        {
            case SMIConstants.SYNTAX_INTEGER:
                vb.setIntegerValue(variable.toInt());
                break;
            case SMIConstants.SYNTAX_OCTET_STRING:
                vb.setOctetStringValue(((OctetString) variable).getValue());
                break;
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                vb.setOidValue(((OID) variable).toIntArray());
                break;
            case SMIConstants.SYNTAX_IPADDRESS:
                vb.setIpAddressValue(toIpAddress(((IpAddress) variable).getInetAddress()));
                break;
            case SMIConstants.SYNTAX_COUNTER32:
            case SMIConstants.SYNTAX_GAUGE32:
            case SMIConstants.SYNTAX_TIMETICKS:
                // Counter32, Gauge32 and TimeTicks all extend UnsignedInteger32, so one cast
                // covers the three and the original syntax tag is kept.
                vb.setUnsignedValue(((UnsignedInteger32) variable).getValue(), variable.getSyntax());
                break;
            default:
                vb.setNullValue();
                break;
        }
        return(vb);
    }

    private static com.valtarex.lib.net.IpAddress toIpAddress(InetAddress address)
    {
        try
        {
            // getHostAddress returns the address as literal text for the package's IpAddress to
            // parse; a parse failure surfaces as IllegalStateException.
            return(new com.valtarex.lib.net.IpAddress(address.getHostAddress()));
        }
        catch (ExceptionInvalidArgument ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
