/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.amazon.weblab.mobile.service;

public interface ClientMarker {
}
