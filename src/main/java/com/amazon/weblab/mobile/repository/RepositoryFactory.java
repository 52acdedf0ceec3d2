/*
 * Holds only a public, mutable, static set of name strings shared by all callers.
 */
package com.amazon.weblab.mobile.repository;

import java.util.HashSet;
import java.util.Set;

public class RepositoryFactory {

    public static Set<String> names = new HashSet<String>();
}
