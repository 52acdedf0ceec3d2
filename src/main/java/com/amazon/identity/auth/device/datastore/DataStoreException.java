/*
 * A checked exception that carries the cause of a data-store failure.
 */
package com.amazon.identity.auth.device.datastore;

public class DataStoreException
  extends Exception
{
  public DataStoreException(Throwable cause)
  {
    super(cause);
  }
}
