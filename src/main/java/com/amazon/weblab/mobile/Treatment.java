package com.amazon.weblab.mobile;

/**
 * A weblab treatment.
 */
public interface Treatment {
}
