/*
 * Declares one no-argument, no-result register method that implementing classes must provide.
 */
package com.valtarex.protocols.snmp;

public interface MibDefInterface
{
    public void register();
}
