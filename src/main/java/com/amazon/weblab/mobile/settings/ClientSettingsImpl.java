/*
 * Stores the client application's identity, a weblab name-to-value map and an overrides map. Every
 * setter rejects null and empty input, and the two version fields must also match VERSION_PATTERN,
 * so the constructor only accepts valid values apart from environment. addWeblab caps distinct
 * weblab names at 3000 plus the number of feature flag weblabs added, and takes the object's lock
 * for the count and size check. The map getters hand out read-only views.
 */
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.WeblabStateException;
import com.amazon.weblab.mobile.experimental.ExperimentFlag;
import com.amazon.weblab.mobile.service.Environment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of the ClientSettings holding the client application information, the weblabs and the overrides.
 */
public final class ClientSettingsImpl implements ClientSettings {

  public static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+\\.)*\\d+$");
  /**
   * A ConcurrentHashMap, so addWeblab can read and replace entries outside the lock.
   */
  public final Map<String, String> weblabs;
  public final Map<String, String> overrides;
  public String appVersion;
  public String appName;
  public String osVersion;
  public OsName osName;
  public String identifier;
  public Environment environment;

  /**
   * Counts feature flag weblab names added as new entries; each one raises the weblab cap by one.
   */
  public int featureFlagCount = 0;

  public ClientSettingsImpl(String identifier, String appName, String appVersion, OsName osName, String osVersion,
                            Environment environment) {

    weblabs = new ConcurrentHashMap<>();
    overrides = new HashMap<>();
    // The setters validate, so bad input throws IllegalArgumentException from the constructor.
    // environment is stored unchecked.
    setAppVersion(appVersion);
    setAppName(appName);
    setOsName(osName);
    setOsVersion(osVersion);
    setIdentifier(identifier);
    this.environment = environment;
  }

  /**
   * Copies through the validating constructor, so the source's fields must be valid; the map
   * entries go into the new maps it creates, and featureFlagCount is set afterwards to match.
   */
  public ClientSettingsImpl(ClientSettingsImpl that) {
    this(that.identifier, that.appName, that.appVersion, that.osName, that.osVersion, that.getEnvironment());
    weblabs.putAll(that.weblabs);
    overrides.putAll(that.overrides);
    featureFlagCount = that.featureFlagCount;
  }

  /**
   * Rejects a null or empty name or value with IllegalArgumentException before touching the map,
   * and throws WeblabStateException when the cap is reached.
   */
  public void addWeblab(String name, String value) throws IllegalArgumentException, WeblabStateException {

    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    if (name.isEmpty()) {
      throw new IllegalArgumentException("name cannot be empty");
    }
    if (value == null) {
      throw new IllegalArgumentException("value cannot be null");
    }
    if (value.isEmpty()) {
      throw new IllegalArgumentException("value cannot be empty");
    }
    // Replacing the value of a name already present skips the lock, the feature flag count and the
    // cap.
    if (weblabs.containsKey(name)) {
      weblabs.put(name, value);
      return;
    }
    // The lock keeps the count update, the size check and the insert together for concurrent
    // adders.
    synchronized (this) {
      boolean featureFlag = false;
      // A name counts as a feature flag when it equals the weblabName of some ExperimentFlag
      // constant; the scan stops at the first match.
      for (ExperimentFlag flag : ExperimentFlag.values()) {
        if (flag.weblabName.equals(name)) {
          featureFlag = true;
          break;
        }
      }
      // Feature flag weblabs do not count against the limit
      if (featureFlag) {
        featureFlagCount++;
      }
      // Example: after two feature flags are added, featureFlagCount is 2, and a new name is refused
      // once 3002 weblabs are stored.
      if (weblabs.size() >= featureFlagCount + 3000) {
        throw new WeblabStateException("Maximum number of weblabs has been reached at 3000. " +
                                       "No aditional weblabs can be added");
      }
      weblabs.put(name, value);
    }
  }

  /**
   * The application version must consist of one or more groups of digits separated by dots, such as 'w.x.y.z'.
   *
   * @param appVersion value of application version
   */
  public final void setAppVersion(String appVersion) throws IllegalArgumentException {
    if (appVersion == null) {
      throw new IllegalArgumentException("appVersion cannot be null");
    }
    if (appVersion.isEmpty()) {
      throw new IllegalArgumentException("appVersion cannot be empty");
    }
    // matches requires the whole string to fit the pattern, so '3.1' passes and '3.1-beta' throws.
    final Matcher matcher = VERSION_PATTERN.matcher(appVersion);
    if (matcher.matches()) {
      this.appVersion = appVersion;
    } else {
      throw new IllegalArgumentException("appVersion must be in the form of w.x.y.z");
    }
  }

  /**
   * Only null and empty are refused; whitespace-only names pass.
   */
  public final void setAppName(String appName) throws IllegalArgumentException {
    if (appName == null) {
      throw new IllegalArgumentException("appName cannot be null");
    }
    if (appName.isEmpty()) {
      throw new IllegalArgumentException("appName cannot be empty");
    }
    this.appName = appName;
  }

  public final void setOsVersion(String osVersion) throws IllegalArgumentException {
    if (osVersion == null) {
      throw new IllegalArgumentException("osVersion cannot be null");
    }
    if (osVersion.isEmpty()) {
      throw new IllegalArgumentException("osVersion cannot be empty");
    }
    // Same rule as appVersion: '9' and '7.1.2' are accepted.
    final Matcher matcher = VERSION_PATTERN.matcher(osVersion);
    if (matcher.matches()) {
      this.osVersion = osVersion;
    } else {
      throw new IllegalArgumentException("osVersion must be in the form of w.x.y.z");
    }
  }

  public final void setOsName(OsName osName) throws IllegalArgumentException {
    if (osName == null) {
      throw new IllegalArgumentException("osName cannot be null");
    }
    this.osName = osName;
  }

  /**
   * Throws IllegalArgumentException for null or empty; any other string is kept.
   */
  public final void setIdentifier(String identifier) {

    if (identifier == null) {
      throw new IllegalArgumentException("identifier cannot be null");
    }
    if (identifier.isEmpty()) {
      throw new IllegalArgumentException("identifier cannot be empty");
    }
    this.identifier = identifier;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getAppName() {
    return appName;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public OsName getOsName() {
    return osName;
  }

  /**
   * Returns a read-only view; later changes to the map show through it.
   */
  public Map<String, String> getOverrides() {
    return Collections.unmodifiableMap(overrides);
  }

  public Map<String, String> getWeblabs() {
    return Collections.unmodifiableMap(weblabs);
  }

  public String getIdentifier() {
    return identifier;
  }

  public Environment getEnvironment() {
    return environment;
  }

  /**
   * Combines the fields with multiplier 31, using 0 for null fields; featureFlagCount is included,
   * matching equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((appName == null) ? 0 : appName.hashCode());
    result = prime * result + ((appVersion == null) ? 0 : appVersion.hashCode());
    result = prime * result + ((overrides == null) ? 0 : overrides.hashCode());
    result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
    result = prime * result + ((osName == null) ? 0 : osName.hashCode());
    result = prime * result + ((osVersion == null) ? 0 : osVersion.hashCode());
    result = prime * result + ((weblabs == null) ? 0 : weblabs.hashCode());
    result = prime * result + featureFlagCount;
    // environment must be non-null here, or this throws NullPointerException.
    result = prime * result + environment.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // instanceof makes null and objects of other types unequal.
    if (!(obj instanceof ClientSettingsImpl)) {
      return false;
    }
    final ClientSettingsImpl that = (ClientSettingsImpl) obj;
    // environment is compared by reference and the other fields by value. The other instance's
    // fields are dereferenced, so they must be non-null.
    return that.appName.equals(appName) && that.appVersion.equals(appVersion) && that.overrides.equals(overrides) &&
           that.identifier.equals(identifier) && that.osName.equals(osName) && that.osVersion.equals(osVersion) &&
           that.weblabs.equals(weblabs) && that.featureFlagCount == featureFlagCount && that.environment == environment;
  }
}
