/*
 * Declares an empty final class with no members.
 */
package com.amazon.weblab.mobile;

public final class MobileWeblabClientSingletonImpl {
}
