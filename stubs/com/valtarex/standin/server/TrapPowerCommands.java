// Stand-in for the management server's trap and power metric calls: the ExampleServer commands trap and power.
package com.valtarex.standin.server;

import com.valtarex.dsview.external.nmmapi.NmmServer;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.power.AbsPowerMetricsFeature;
import com.valtarex.genericPduPlugin.nmms.traps.AbstractTrapSupport;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.PDUv1;

/**
 * trap &lt;enterprise&gt; &lt;specific&gt; [oid=value ...]: the notification map that the server builds from
 * an enterprise-specific trap of the appliance, handed to the trap feature; prints the event map.
 * power data|overall|phase|bank|outlet|sensor|single &lt;unit&gt;: the metric for the unit (name or
 * AvctOid), read through the appliance; prints the map it returns.
 */
public class TrapPowerCommands
{
    public static void trap(ExampleServer server, String[] args) throws NmmOperationException
    {
        Map varBindings = new LinkedHashMap();
        for (int i = 2; i < args.length; i++)
        {
            String szOid = args[i].substring(0, args[i].indexOf('='));
            // the server keys the bindings by their OID with a leading dot
            varBindings.put(szOid.startsWith(".") ? szOid : "." + szOid, args[i].substring(args[i].indexOf('=') + 1));
        }
        Map notification = new HashMap();
        notification.put("AvctUnit", server.getApplianceMap());
        notification.put("AvctEnterpriseId", args[0]);
        notification.put("AvctGenericId", Integer.valueOf(PDUv1.ENTERPRISE_SPECIFIC));
        notification.put("AvctSpecificId", Integer.valueOf(args[1]));
        notification.put("AvctTimeStamp", Long.valueOf(System.currentTimeMillis()));
        notification.put("AvctSnmpVarBindings", varBindings);

        AbstractTrapSupport trapSupport = NmmServer.getFeatures(AbstractTrapSupport.class).get(0);
        Map eventMap = trapSupport.getEventMapFromNotification(notification);
        if (eventMap == null)
        {
            System.out.println("No event");
            return;
        }
        for (Object key : new TreeMap(eventMap).keySet())
        {
            Object value = eventMap.get(key);
            if (value instanceof String[])
            {
                value = Arrays.toString((String[]) value);
            }
            else if (value instanceof Map)
            {
                value = "unit " + ((Map) value).get(Unit.KEY_OID) + " " + ((Map) value).get(Unit.KEY_NAME);
            }
            System.out.println(key + " = " + value);
        }
    }

    public static void power(ExampleServer server, String[] args) throws NmmOperationException
    {
        Map entityMap = server.findUnit(args[1]);
        if (entityMap == null)
        {
            System.out.println("No unit " + args[1]);
            return;
        }
        AbsPowerMetricsFeature metrics = NmmServer.getFeatures(AbsPowerMetricsFeature.class).get(0);
        Unit controller = new Unit(1L);
        Unit target = new Unit(entityMap.get(Unit.KEY_OID), entityMap);
        Map result;
        switch (args[0])
        {
            case "data":
                result = metrics.getPduDataProperties(controller, target, null);
                break;
            case "overall":
                result = metrics.getPduOverallPower(controller, target, null);
                break;
            case "phase":
                result = metrics.getPduPhasePower(controller, target, null);
                break;
            case "bank":
                result = metrics.getPduBankPower(controller, target, null);
                break;
            case "outlet":
                result = metrics.getPduOutletPower(controller, target, null);
                break;
            case "sensor":
                result = metrics.getPduSensorData(controller, target, null);
                break;
            case "single":
                result = metrics.getSingleOutletPower(controller, target, null);
                break;
            default:
                System.out.println("usage: power data|overall|phase|bank|outlet|sensor|single <unit name or oid>");
                return;
        }
        if (result == null)
        {
            System.out.println("null");
            return;
        }
        for (Object key : new TreeMap(result).keySet())
        {
            Object value = result.get(key);
            System.out.println(key + " = " + (value instanceof Map ? new TreeMap((Map) value) : value));
        }
    }
}
