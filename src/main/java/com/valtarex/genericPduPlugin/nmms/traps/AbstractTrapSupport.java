package com.valtarex.genericPduPlugin.nmms.traps;

import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * Trap feature of a plug-in. The server hands it the notification map of a trap received from a
 * unit (AvctUnit, AvctEnterpriseId, AvctGenericId, AvctSpecificId, AvctTimeStamp and
 * AvctSnmpVarBindings, the variable bindings keyed by their OID with a leading dot) and sends the
 * event map it returns; null sends no event.
 */
public abstract class AbstractTrapSupport
{
    public abstract Map getEventMapFromNotification(Map notificationMap) throws NmmOperationException;
}
