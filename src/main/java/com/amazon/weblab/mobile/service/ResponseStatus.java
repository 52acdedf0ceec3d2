/*
 * Enumerates four outcomes a service response can be classified as, from success to throttling and
 * server error.
 */
package com.amazon.weblab.mobile.service;

public enum ResponseStatus {

    SUCCESSFUL,

    ERROR, 
    
    THROTTLED,

    INTERNAL_SERVER_ERROR;
}
