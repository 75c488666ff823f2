package org.quarorio.license;

import java.util.Date;
import java.util.Properties;
import java.util.Set;

/**
 * Defines methods that expose commonly used fields and attribute of a Terracotta license. There are a number of well-known
 * attribute for a Terracotta license. {@link LicenseConstants} defines these and various other constants.
 */
public interface License {

  String product();

  String edition();

  String type();

  String licensee();

  String number();

  Set<String> capabilities();

  /**
   * May be null for a license without an expiration date.
   */
  Date expirationDate();

  boolean isExpired();

  String signature();

  String getProperty(final String key);

  /**
   * In AbstractLicense this throws LicenseException for a missing or blank value and returns it
   * trimmed.
   */
  String getRequiredProperty(final String key);

  Properties getProperties();
  
  void toFile(String file);

  boolean isCapabilityEnabled(String capability);

}
