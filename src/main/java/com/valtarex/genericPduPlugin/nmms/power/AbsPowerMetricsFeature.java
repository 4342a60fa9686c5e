package com.valtarex.genericPduPlugin.nmms.power;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Power metrics feature of a plug-in. Each metric reads the data of the target unit through the
 * controller unit (the appliance that answers SNMP) and answers a map, or null when there is no data.
 */
public abstract class AbsPowerMetricsFeature
{
    public abstract Map getPduDataProperties(Unit controller, Unit target, Map info) throws NmmOperationException;

    public abstract Map getPduOverallPower(Unit controller, Unit target, Map info) throws NmmOperationException;

    public abstract Map getPduPhasePower(Unit controller, Unit target, Map info) throws NmmOperationException;

    public abstract Map getPduBankPower(Unit controller, Unit target, Map info) throws NmmOperationException;

    public abstract Map getPduOutletPower(Unit controller, Unit target, Map info) throws NmmOperationException;

    public abstract Map getPduSensorData(Unit controller, Unit target, Map info) throws NmmOperationException;

    public abstract Map getSingleOutletPower(Unit controller, Unit target, Map info) throws NmmOperationException;

    /**
     * Replaces, in place, each null value of the map and each null in a value that is a row list by
     * "---", the text that marks a missing reading.
     */
    protected void scrubMap(Map data)
    {
        Iterator iter = data.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue() == null)
            {
                entry.setValue("---");
            }
            else if (entry.getValue() instanceof List)
            {
                List row = (List) entry.getValue();
                for (int i = 0; i < row.size(); i++)
                {
                    if (row.get(i) == null)
                    {
                        row.set(i, "---");
                    }
                }
            }
        }
    }
}
