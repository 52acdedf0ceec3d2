package com.amazon.weblab.mobile.settings;

/**
 * This enumerates all of the supported operating system types.
 */
public enum OsName {
  ANDROID("ANDROID"),
  /**
   * toString returns the label, so FIRE_OS prints as "FIRE-OS", which differs from name().
   */
  FIRE_OS("FIRE-OS");

  public final String label;

  /**
   * Creates a new instance of this class by providing a label.
   *
   * @param label name of operating system type
   */
  OsName(final String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
