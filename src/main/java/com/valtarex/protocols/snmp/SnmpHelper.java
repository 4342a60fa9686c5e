/*
 * Sends SNMP get, get-next and set requests to one peer and wraps the outcome in an SnmpResponse.
 * Each single-VarBind overload puts its argument in a new one-element VarBindList and delegates to
 * the list overload. The list overload calls sendRequest with a request-type code. sendRequest
 * sends v3 peers to makeSNMPv3Request, which builds the request for SNMP4J and converts the
 * returned status codes and bindings back to local types. Every other peer gets an SnmpRequest
 * that the shared ThreadSnmpService instance carries out. The class keeps no state and cannot be
 * instantiated.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SnmpHelper
{
    private SnmpHelper() {}
    
    public static SnmpResponse get(VarBindList vbList, SnmpPeer peer)
    {
        // Code 160 is the one makeSNMPv3Request maps to PDU.GET. For non-v3 peers the same code is
        // passed unchanged into SnmpRequest.
        return(sendRequest(vbList, peer, 160));
    }

    public static SnmpResponse get(VarBind vb, SnmpPeer peer)
    {
        // A fresh list is built on each call, so the given VarBind is the only binding sent.
        VarBindList vbList = new VarBindList();
        vbList.addVarBind(vb);
        
        return get(vbList, peer);
    }

    public static SnmpResponse getNext(VarBindList vbList, SnmpPeer peer)
    {
        // Code 161 is mapped to PDU.GETNEXT on the v3 path.
        return SnmpHelper.sendRequest(vbList, peer, 161);
    }

    public static SnmpResponse getNext(VarBind vb, SnmpPeer peer)
    {
        VarBindList vbList = new VarBindList();
        vbList.addVarBind(vb);
        
        return getNext(vbList, peer);
    }

    public static SnmpResponse set(VarBindList vbList, SnmpPeer peer)
    {
        // Code 163 is mapped to PDU.SET on the v3 path. On the community path it is the only code
        // that switches to the write community.
        return SnmpHelper.sendRequest(vbList, peer, 163);
    }

    public static SnmpResponse set(VarBind vb, SnmpPeer peer)
    {
        VarBindList vbList = new VarBindList();
        vbList.addVarBind(vb);
        
        return set(vbList, peer);
    }

    /**
     * For non-v3 peers the error status and index are always read from the request. The returned
     * binding list is attached only when the service reports success. A failed request therefore
     * yields a response with a null list and whatever codes the request recorded.
     */
    private static SnmpResponse sendRequest(VarBindList vbList, SnmpPeer peer, int nRequestType)
    {
        // The version is checked first, so v3 peers never touch community strings or
        // ThreadSnmpService.
        if (SnmpPeer.enumSNMPversion.v3 == peer.getSnmpVersion()) {
            Trace.logInfo("SnmpHelper:sendRequest", "Executing SNMPv3 request.");
            return makeSNMPv3Request(vbList, peer, nRequestType);
        }

        String szCommunity = peer.getCommunity();
        // Only set requests use the write community. getWriteCommunity falls back to the read
        // community, so a peer with only setCommunity called sends that one community for every
        // request type.
        if (nRequestType == 163) {
            szCommunity = peer.getWriteCommunity();
        }
        
        // The timeout (in milliseconds) and the retry count come from the peer, which starts with
        // the SnmpPeer defaults unless they were changed.
        SnmpRequest request = new SnmpRequest(vbList, peer.getAddress(), szCommunity, nRequestType, peer.getTimeout(), peer.getRetryCount());
        
        Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info: IP Address " + peer.getAddress());
        // The log shows only whether the community is null, never its text.
        Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info: szCommunity " + (szCommunity == null ? "null" : "****"));
        Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info: nRequestType "  + nRequestType );
        Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info: vbList" );
        
        // Each getter sits in its own try block because getters for a syntax the binding does not
        // hold can throw. One failure is logged at SEVERE, and the remaining fields and bindings
        // are still logged.
        for (int i = 0; i < vbList.size(); i++) {
            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info OID NAME:" + vbList.varbindAt(i).getOidName());
            } catch (ExceptionInvalidIndex | ExceptionNoValue ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info NAME:" + vbList.varbindAt(i).getName());
            } catch (ExceptionInvalidIndex ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info IP ADDRESS:" + vbList.varbindAt(i).getIpAddressValue());
            } catch (ExceptionInvalidIndex | ExceptionVarBindIncompatibleSyntax | ExceptionInvalidArgument ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }

            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info OID Value:" + Arrays.toString(vbList.varbindAt(i).getOidValue()));
            } catch (ExceptionInvalidIndex | ExceptionVarBindIncompatibleSyntax ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        // The boolean from the shared service decides whether the request's binding list is taken
        // as the result.
        boolean bResult = ThreadSnmpService.getInstance().request(request);
        
        VarBindList vbListReturned = null;
        if (bResult) {
            Trace.logInfo("SnmpHelper:sendRequest", "SNMPRequest Info Returned");
            vbListReturned = request.getVarBindList();
        }
        SnmpResponse response = new SnmpResponse(vbListReturned, request.getErrorStatus(), request.getErrorIndex());
        // The null check in the loop condition skips response logging when the request failed and
        // no list was taken.
        for (int i = 0; vbListReturned != null && i < vbListReturned.size(); i++) {
            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPResponse Info OID NAME:" + vbListReturned.varbindAt(i).getOidName());
            } catch (ExceptionInvalidIndex | ExceptionNoValue ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPResponse Info NAME:" + vbListReturned.varbindAt(i).getName());
            } catch (ExceptionInvalidIndex ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPResponse Info IP ADDRESS:" + vbListReturned.varbindAt(i).getIpAddressValue());
            } catch (ExceptionInvalidIndex | ExceptionVarBindIncompatibleSyntax | ExceptionInvalidArgument ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }

            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPResponse Info OID Value:" + Arrays.toString(vbListReturned.varbindAt(i).getOidValue()));
            } catch (ExceptionInvalidIndex | ExceptionVarBindIncompatibleSyntax ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            try {
                Trace.logInfo("SnmpHelper:sendRequest", "SNMPResponse Info String Value:" + vbListReturned.varbindAt(i).getStringValue());
            } catch (ExceptionInvalidIndex | ExceptionVarBindIncompatibleSyntax ex) {
                Logger.getLogger(SnmpHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return response;
    }

    /**
     * Maps the local request code to an SNMP4J PDU type and copies the peer's v3 settings into a
     * target description. It then sends that target with the bindings through SNMPv3Provider and
     * rebuilds the reply as local VarBinds. A missing reply gives status 100 and index 0.
     * Otherwise the status passes through the conversion switch below.
     */
    private static SnmpResponse makeSNMPv3Request(
            VarBindList vbList, SnmpPeer peer, int nRequestType) {
        int pduType = PDU.GET;
        switch (nRequestType) {
            case 160:
                pduType = PDU.GET;
                break;
            case 161:
                pduType = PDU.GETNEXT;
                break;
            case 163:
                pduType = PDU.SET;
                break;
            // Any code other than 160, 161 or 163 returns before any network work, with a null
            // list, genErr and index 0.
            default:
                Trace.logError("SnmpHelper:makeSNMPv3Request", "Unsupported request type.");
                //Return a response with generic error:
                return new SnmpResponse(null, PDU.genErr, 0);
        }
        SNMPv3Provider provider = new SNMPv3Provider();
        // The target starts empty. Its fields are filled from the peer below, and OIDs are
        // appended in the binding loop.
        SNMPv3SecureTargetAddress secureTargetAddress = new SNMPv3SecureTargetAddress("", new ArrayList<String>());
        secureTargetAddress.setIp(peer.getAddress().getHostAddress());
        secureTargetAddress.setPduType(pduType);
        // The security level goes over as its number, 1 to 3. The auth and privacy types go over
        // as their enum constant names, such as SHA or AES_128.
        secureTargetAddress.setSecureLevel(peer.getV3SecurityLevel().getLevel());
        secureTargetAddress.setUserName(peer.getV3UserName());
        secureTargetAddress.setSecurityName(peer.getV3SecurityName());
        secureTargetAddress.setAuthPassword(peer.getV3AuthPassword());
        secureTargetAddress.setPrivPassword(peer.getV3PrivPassword());
        secureTargetAddress.setAuthType(peer.getV3AuthType().toString());
        secureTargetAddress.setPrivDES(peer.getV3PrivType().toString());
        // These are the same timeout and retry values the community path passes to SnmpRequest.
        secureTargetAddress.setTimeoutMs(peer.getTimeout());
        secureTargetAddress.setRetries(peer.getRetryCount());
        VarBindList vblToReturn = new VarBindList();
        Enumeration eVarbinds = vbList.varbinds();
        // Both stay 0 unless a reply or an IOException changes them, so a reply with no error
        // reports status 0 and index 0.
        int snmpErrorStatusRet = 0;
        int errorIndexRet = 0;

        //vbListSNMP4J will be used on SNMP Set request:
        ArrayList<VariableBinding> vbListSNMP4J = new ArrayList<>();

        // Every binding's OID name is added to the target whatever the request type. For get and
        // get-next that is all the request carries, and vbListSNMP4J stays empty.
        while (eVarbinds.hasMoreElements()) {
            try {
                VarBind varbind = (VarBind) eVarbinds.nextElement();
                secureTargetAddress.addOid(varbind.getOidName().getStringValue());

                Object o = null;
                VariableBinding snmp4jBinding = null;
                // Only a set needs values, so only then is each local value converted to the
                // SNMP4J type that matches its syntax constant.
                if (pduType == PDU.SET) { //Build the SNMP4J vbList:
                    switch (varbind.getSyntax()) {
                        case SMIConstants.SYNTAX_INTEGER:
                            try {
                                o = new Integer32(varbind.getIntegerValue());
                            } catch (ExceptionVarBindIncompatibleSyntax ex) {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                              }
                            break;
                        case SMIConstants.SYNTAX_OCTET_STRING:
                            try {
                                o = new OctetString(varbind.getOctetStringValue());
                            } catch (ExceptionVarBindIncompatibleSyntax ex) {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                              }
                            break;
                        case SMIConstants.SYNTAX_NULL:
                            try {
                                o = new Integer32(varbind.getIntegerValue());
                            } catch (ExceptionVarBindIncompatibleSyntax ex) {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                              }
                            break;
                        case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                            try {
                                o = new OID(varbind.getOidValue());
                            } catch (ExceptionVarBindIncompatibleSyntax ex) {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                              }
                            break;
                        case SMIConstants.SYNTAX_IPADDRESS:
                            try {
                                o = new IpAddress(varbind.getIpAddressValue().getInetAddress());
                            } catch (ExceptionVarBindIncompatibleSyntax ex) {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                              }
                            break;
                        // Counter32, UnsignedInteger32 and TimeTicks are all built from the
                        // binding's unsigned value, which is held as a long.
                        case SMIConstants.SYNTAX_COUNTER32:
                            try {
                                o = new Counter32(varbind.getUnsignedValue());
                            } catch (ExceptionVarBindIncompatibleSyntax ex) {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                              }
                            break;
                        case SMIConstants.SYNTAX_UNSIGNED_INTEGER32:
                            try {
                                o = new UnsignedInteger32(varbind.getUnsignedValue());
                            } catch (ExceptionVarBindIncompatibleSyntax ex) {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                              }
                            break;
                        case SMIConstants.SYNTAX_TIMETICKS:
                            try {
                                o = new TimeTicks(varbind.getUnsignedValue());
                            } catch (ExceptionVarBindIncompatibleSyntax ex) {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                              }
                            break;
                        default:
                            break;
                    }

                    // For the SNMP4J binding, the OID is parsed again from the name's dotted
                    // string.
                    OID oid = new OID(varbind.getOidName().getStringValue());
                    snmp4jBinding = new VariableBinding(oid, (Variable) o);
                    vbListSNMP4J.add(snmp4jBinding);
                }

            } catch (ExceptionNoValue ex) {
                // An error for one binding is logged and ends the work on that binding only; the
                // loop goes on with the next one.
                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
            } catch (ExceptionInvalidArgument ex) {
                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
            }
        }

        try {
            // The provider is disconnected as soon as the event comes back, and the PDU is then
            // read from that event.
            ResponseEvent responseEvent = provider.sentEvent(secureTargetAddress, vbListSNMP4J);
            provider.disconnect();

            PDU responsePDU = responseEvent.getResponse();
            if (null == responsePDU) {
                //Null means time out.
                return new SnmpResponse(null, 100, 0);
            }
            // Statuses 1 to 6 pass through unchanged, -1 becomes 100 like a timeout, and 13
            // becomes 101. Any other value, 0 included, passes through with its index.
            int errorStatus = responsePDU.getErrorStatus();
            int errorIndex = responsePDU.getErrorIndex();

            //Convert the error status from SNMP4J to the local error codes:
            switch (errorStatus) {
                case SnmpConstants.SNMP_ERROR_TIMEOUT:
                    snmpErrorStatusRet = 100;
                    errorIndexRet = errorIndex;
                    break;
                case PDU.tooBig:
                    snmpErrorStatusRet = PDU.tooBig;
                    errorIndexRet = errorIndex;
                    break;
                case PDU.noSuchName:
                    snmpErrorStatusRet = PDU.noSuchName;
                    errorIndexRet = errorIndex;
                    break;
                case PDU.badValue:
                    snmpErrorStatusRet = PDU.badValue;
                    errorIndexRet = errorIndex;
                    break;
                case PDU.readOnly:
                    snmpErrorStatusRet = PDU.readOnly;
                    errorIndexRet = errorIndex;
                    break;
                case PDU.genErr:
                    snmpErrorStatusRet = PDU.genErr;
                    errorIndexRet = errorIndex;
                    break;
                case PDU.noAccess:
                    snmpErrorStatusRet = PDU.noAccess;
                    errorIndexRet = errorIndex;
                    break;
                case PDU.resourceUnavailable:
                    snmpErrorStatusRet = 101; 
                    errorIndexRet = errorIndex;
                    break;
                default:
                    snmpErrorStatusRet = errorStatus;
                    errorIndexRet = errorIndex;
                    break;
            }
            
            // Bindings are read even when the status is non-zero, so an error reply still returns
            // whatever bindings the agent sent.
            Vector<? extends VariableBinding> varBindings = responsePDU.getVariableBindings();
            Enumeration<? extends VariableBinding> vbenum = varBindings.elements();
                        
            while (vbenum.hasMoreElements()) {
                VariableBinding element = vbenum.nextElement();               
                Variable variable = element.getVariable();

                VarBind vbReturned = new VarBind();

                // The name is stored as the dotted OID string, such as 1.3.6.1.
                vbReturned.setName(element.getOid().toDottedString());
                int type = variable.getSyntax();

                // Each SNMP4J value is cast by its syntax constant and stored with the matching
                // local setter. NULL and every syntax not listed become a null value, so each
                // reply binding yields one entry in the returned list.
                switch (type) {
                    case SMIConstants.SYNTAX_COUNTER32:
                        Counter32 counter32 = (Counter32) variable;
                        try {
                            // toLong keeps the full unsigned 32-bit range; a value of 4294967295,
                            // for example, would not fit in an int.
                            long count = counter32.toLong();
                            vbReturned.setUnsignedValue(count, SMIConstants.SYNTAX_COUNTER32);
                        } catch (ExceptionVarBindInvalidSyntax ex) {
                            Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                          }
                        break;
                    case SMIConstants.SYNTAX_OCTET_STRING:
                        OctetString os = (OctetString) variable;
                        byte[] octets = os.getValue();
                        vbReturned.setOctetStringValue(octets);
                        break;
                    case SMIConstants.SYNTAX_INTEGER:
                        Integer32 i32 = (Integer32) variable;
                        int int32 = i32.toInt();
                        vbReturned.setIntegerValue(int32);
                        break;
                    case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                        OID oid = (OID) variable;
                        int[] oidParts = oid.toIntArray();
                        vbReturned.setOidValue(oidParts);
                        break;
                    case SMIConstants.SYNTAX_UNSIGNED_INTEGER32:
                        UnsignedInteger32 uint32 = (UnsignedInteger32) variable;
                        try {
                            long count = uint32.toLong();
                            vbReturned.setUnsignedValue(count, SMIConstants.SYNTAX_UNSIGNED_INTEGER32);
                        } catch (ExceptionVarBindInvalidSyntax ex) {
                            Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                          }
                        break;
                    case SMIConstants.SYNTAX_TIMETICKS:
                        TimeTicks timeTicks = (TimeTicks) variable;
                        try {
                            long count = timeTicks.toLong();
                            vbReturned.setUnsignedValue(count, SMIConstants.SYNTAX_TIMETICKS);
                        } catch (ExceptionVarBindInvalidSyntax ex) {
                            Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                          }

                        break;
                    case SMIConstants.SYNTAX_IPADDRESS:
                        IpAddress ipa = (IpAddress) variable;
                        // The address crosses into the local IpAddress type through its text form,
                        // for example 192.0.2.1.
                        String hostAddress = ipa.getInetAddress().getHostAddress();
                        com.valtarex.lib.net.IpAddress localAddress = new com.valtarex.lib.net.IpAddress(hostAddress);
                        vbReturned.setIpAddressValue(localAddress);
                        break;
                    case SMIConstants.SYNTAX_NULL:
                        vbReturned.setNullValue();
                        break;
                    default:
                        vbReturned.setNullValue();
                        break;
                }
                vblToReturn.addVarBind(vbReturned);
            }

        } catch (IOException ex) {
            Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
            // The exchange failed: a generic error, as for an unsupported request type.
            snmpErrorStatusRet = PDU.genErr;
        } catch (ExceptionInvalidArgument ex) {
            // Here the status stays as the switch set it, or 0 if the failure came before the
            // switch. Bindings converted before the failure are still returned.
            Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
        } catch (ExceptionUnknownMibName ex) {
            Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
           }
        
        // On this path the list is never null, unlike the early returns for an unsupported type or
        // a missing reply. After a caught exception it may be empty or only partly filled.
        return new SnmpResponse(vblToReturn, snmpErrorStatusRet, errorIndexRet);
    }
}
