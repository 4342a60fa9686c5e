package com.valtarex.protocols.asxr;

/** ASXR constants */
public interface AsxrConstants {

    /* Port on which the HTTP server listens */
    int PORT = 3502;
    
    /* HTTP servlet path */
    String CONTEXT_PATH = "/asxr/";
    
    /* HTTP header containing the appliance name */
    String HTTP_HEADER_NAME = "Valtarex-Appliance-Name";
    
    /* HTTP header containing the appliance ID */
    String HTTP_HEADER_ID = "Valtarex-Appliance-Id";
    
    /** Maximum time to wait for an ID response (in ms) */
    int ID_TIMEOUT = Integer.getInteger("AsxrConstants.ID_TIMEOUT", 5000); // five seconds
    
    /** Maximum time to wait for a request to complete (in ms) */
    int REQUEST_TIMEOUT = Integer.getInteger("AsxrConstants.REQUEST_TIMEOUT", 30000); // 30 seconds

}
