/*
 * Renders the license as "key: value" lines, first the main fields and then the settings, each in
 * LicenseConstants order; AbstractLicense.toFile writes this text between its header and the
 * signature.
 */
package org.quarorio.license;

import java.util.Properties;

/**
 * A license for Terracotta Enterprise Suite
 */
public class EnterpriseLicense extends AbstractLicense {
  private static final String NEWLINE = System.getProperty("line.separator");

  public EnterpriseLicense(Properties properties) {
    super(properties);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    addMainFields(sb);
    addSettings(sb);
    return sb.toString();
  }

  /**
   * Adds a property to our builder
   */
  private StringBuffer addLine(StringBuffer sb, String key, String value) {
    return sb.append(key).append(": ").append(value).append(NEWLINE);
  }

  private StringBuffer addMainFields(StringBuffer sb) {
    for (String field : LicenseConstants.MAIN_FIELDS) {
      String value = properties.getProperty(field);
      // Every main field except Expiration Date must be present, or rendering throws; values are
      // written untrimmed.
      if (!field.equals("Expiration Date") && value == null) { throw new LicenseException("Required field not found: " + field); }
      if (value != null) {
        addLine(sb, field, value);
      }
    }
    return sb;
  }

  private StringBuffer addSettings(StringBuffer sb) {
    for (String setting : LicenseConstants.SETTINGS) {
      String value = properties.getProperty(setting);
      // Settings are optional, and absent ones are left out.
      if (value != null) {
        addLine(sb, setting, value);
      }
    }
    return sb;
  }

}
