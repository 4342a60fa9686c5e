/*
 * Supplies ASXR credentials looked up by a key, or defaults for a named target appliance.
 */
package com.valtarex.protocols.asxr;

public interface AsxrCredentialFactory {
    
    AsxrCredentials getCredentials(Object key);
    
    AsxrCredentials getDefaultCredentials(String targetApplianceName);

}
