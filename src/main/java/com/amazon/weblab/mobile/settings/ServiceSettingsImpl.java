/*
 * Holds the service configuration given to the SDK in public fields. Only the directory is
 * checked, against the live file system at the moment it is set. Every other value is stored as
 * passed, including null. equals also compares the repository type, which hashCode leaves out, so
 * objects that are equal still hash alike.
 */
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.repository.RepositoryType;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the {@link ServiceSettings} providing the framework settings to the SDK.
 */
public final class ServiceSettingsImpl implements ServiceSettings, RepositoryProvider {

  /**
   * 1440 minutes is one day, or 86400000 ms.
   */
  public static final TimeSpan DEFAULT_DURATION = new TimeSpan(1440, TimeUnit.MINUTES);
  public static final CacheType DEFAULT_MODE = CacheType.AUTO;
  public static final Endpoint DEFAULT_ENVIRONMENT = Endpoint.PROD;
  public static final RepositoryType DEFAULT_STORAGE = RepositoryType.FILE;

  public TimeSpan duration;
  public int cacheSize;
  public Endpoint environment;
  public String directory;
  public boolean loggingEnabled;
  public boolean offlineMode;
  public CacheType mode;
  public int maxRetries;
  public RepositoryType storage;

  public ServiceSettingsImpl(TimeSpan duration, int cacheSize, int maxRetries, CacheType mode, Endpoint environment,
                             boolean loggingEnabled, boolean offlineMode, RepositoryType repositoryType,
                             String repositoryDir) {
    this.duration = duration;
    this.cacheSize = cacheSize;
    this.maxRetries = maxRetries;
    this.mode = mode;
    this.environment = environment;
    this.loggingEnabled = loggingEnabled;
    this.offlineMode = offlineMode;
    this.storage = repositoryType;
    setDirectory(repositoryDir);
  }

  /**
   * Checks run in order: null or empty, existence, being a directory, then read and write
   * permission. The first failure throws and leaves the previous directory in place. Each check
   * queries the file system at call time, so a directory removed later goes unnoticed.
   */
  public void setDirectory(String directory) throws IllegalArgumentException {

    if (directory == null || directory.isEmpty()) {
      throw new IllegalArgumentException("directory cannot be null or empty");
    }
    final File directoryFile = new File(directory);
    if (!directoryFile.exists()) {
      throw new IllegalArgumentException(directory + " doesn't exist");
    }
    if (!directoryFile.isDirectory()) {
      throw new IllegalArgumentException(directory + " is not a directory");
    }
    if (!directoryFile.canRead() || !directoryFile.canWrite()) {
      throw new IllegalArgumentException("Application needs read and write access to " + directory);
    }
    this.directory = directory;
  }

  public TimeSpan getDuration() {
    return duration;
  }

  public int getCacheSize() {
    return cacheSize;
  }

  public Endpoint getEnvironment() {
    return environment;
  }

  public boolean isOffline() {
    return offlineMode;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = prime * result + ((loggingEnabled) ? 1231 : 1237);
    result = prime * result + ((directory == null) ? 0 : directory.hashCode());
    result = prime * result + ((environment == null) ? 0 : environment.hashCode());
    result = prime * result + maxRetries;
    result = prime * result + cacheSize;
    result = prime * result + ((duration == null) ? 0 : duration.hashCode());
    result = prime * result + ((offlineMode) ? 1231 : 1237);
    result = prime * result + ((mode == null) ? 0 : mode.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ServiceSettingsImpl)) {
      return false;
    }
    final ServiceSettingsImpl that = (ServiceSettingsImpl) obj;
    // Dereferences the other object's directory, environment, duration and mode, so those must be
    // non-null there.
    return that.directory.equals(directory) && that.environment.equals(environment) &&
           that.maxRetries == maxRetries && that.cacheSize == cacheSize && that.duration.equals(duration) &&
           that.mode.equals(mode) && that.loggingEnabled == loggingEnabled && that.offlineMode == offlineMode &&
           that.storage == storage;
  }

  @Override
  public RepositoryType getRepository() {
    return storage;
  }
}
