/*
 * Pairs a session with a marketplace, each required to be non-null and non-empty, with equals and
 * hashCode based on both strings. The setters do the checks and the constructor relies on them.
 */
package com.amazon.weblab.mobile.model;

/**
 * Represents a session key.
 */
public final class SessionKey {
    public String marketplace;
    public String session;

    public SessionKey(String session, String marketplace)
        throws IllegalArgumentException
    {
        // Session is checked before marketplace, so when both are bad the error names the session.
        setSession(session);
        setMarketplace(marketplace);
    }

    public String getMarketplace() {
        return marketplace;
    }

    public String getSession() {
        return session;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Marketplace is mixed in first, then session; equal keys give equal hashes because equals
        // compares the same two strings.
        result = prime * result + ((marketplace == null) ? 0 : marketplace.hashCode());
        result = prime * result + ((session == null) ? 0 : session.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SessionKey)) {
            return false;
        }
        SessionKey other = (SessionKey) obj;
        // Both fields must match, so argument order counts: SessionKey("a","b") is not equal to
        // SessionKey("b","a").
        return other.marketplace.equals(this.marketplace) && other.session.equals(this.session);
    }

    /**
     * Rejects null and empty with separate messages; the String return value is always null.
     */
    public final String setSession(String session)
        throws IllegalArgumentException
    {
        if (session == null) {
            throw new IllegalArgumentException("Session can't be null");
        } else if (session.isEmpty()) {
            throw new IllegalArgumentException("Session can't be empty");
        } else {
            this.session = session;
        }
        return null;
    }

    /**
     * Same checks as setSession, applied to the marketplace.
     */
    public final String setMarketplace(String marketplace)
        throws IllegalArgumentException
    {
        if (marketplace == null) {
            throw new IllegalArgumentException("Marketplace can't be null");
        } else if (marketplace.isEmpty()) {
            throw new IllegalArgumentException("Marketplace can't be empty");
        } else {
            this.marketplace = marketplace;
        }
        return null;
    }
}
