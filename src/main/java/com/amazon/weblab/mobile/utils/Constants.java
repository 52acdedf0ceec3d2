/*
 * Declares an empty public class with no fields or methods.
 */
package com.amazon.weblab.mobile.utils;

public class Constants {
	
}
