package com.amazon.weblab.mobile.repository;

/**
 * Storage format of the repository: JSON, lazily read JSON, or FlatBuffers.
 */
public enum RepositoryType {
    FILE, LAZY, FLATBUFFERS
}
