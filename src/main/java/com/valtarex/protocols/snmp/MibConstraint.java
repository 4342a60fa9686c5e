/*
 * Declares a single check that decides whether a proposed new value is valid.
 */
package com.valtarex.protocols.snmp;

public interface MibConstraint {
    
    public boolean isValid(Object newValue);
}
