package com.valtarex.genericPduPlugin.nmms.status;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;

/**
 * Status feature of a plug-in: the server asks it for the status tree of a unit.
 */
public abstract class AbsUnitStatusFeature
{
    /**
     * The status of the unit and its connections, or null when it could not be read.
     */
    public abstract UnitStatus getStatusInformation(Unit unit);
}
