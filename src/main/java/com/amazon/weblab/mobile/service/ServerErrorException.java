package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.MobileWeblabException;

/**
 * Thrown for a 5xx reply. It is not an IOException, so the executor does not retry it and the
 * rate limiter records it as INTERNAL_SERVER_ERROR.
 */
public class ServerErrorException extends MobileWeblabException {
    public ServerErrorException(String message) {
        super(message);
    }
}
