/*
 * Declares an empty class with no fields or methods beyond its default constructor.
 */
package com.amazon.weblab.mobile.service;

public class ServiceProxyFactory {

}
