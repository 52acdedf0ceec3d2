package com.amazon.identity.auth.device.dataobject;

/**
 * A row of one of the data-store tables; id is the row id.
 */
public abstract class AbstractDataObject {
    public long id = -1;
}
