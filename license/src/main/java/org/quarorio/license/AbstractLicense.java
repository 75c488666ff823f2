/*
 * Wraps the property map of a license and exposes its fields through getRequiredProperty, which
 * trims each value and throws LicenseException when a field is missing or blank. The constructor
 * parses Capabilities once into a sorted set, so later setProperty calls that change Capabilities
 * do not change capabilities() or isCapabilityEnabled. Expiration Date is optional and is parsed
 * on each call. toFile writes header comment lines, then the subclass's toString text, then the
 * Signature line.
 */
package org.quarorio.license;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.quarorio.license.util.IOUtils;

/**
 * An abstract license class containing some code can be used to implement different types of Terracotta licenses.
 */
public abstract class AbstractLicense implements License {
  /**
   * Holds the map passed to the constructor, not a copy, so setProperty and any outside change to
   * that map show up in every getter except capabilities().
   */
  protected final Properties   properties;
  protected final Set<String>  capabilities;

  public AbstractLicense(Properties properties) {
    this.properties = properties;
    // Splits on commas and the whitespace around them, e.g. "ehcache , quartz" gives "ehcache" and
    // "quartz"; a missing or blank Capabilities field makes construction throw.
    String[] tokens = getRequiredProperty("Capabilities").split("\\s*,\\s*");
    // The TreeSet sorts entries and drops duplicates; lookups are exact and case-sensitive.
    capabilities = new TreeSet<String>(Arrays.asList(tokens));
  }

  public String product() {
    return getRequiredProperty("Product");
  }

  public String edition() {
    return getRequiredProperty("Edition");
  }

  public String type() {
    return getRequiredProperty("License Type");
  }

  public String licensee() {
    return getRequiredProperty("Licensee");
  }

  public String number() {
    return getRequiredProperty("License Number");
  }

  public Set<String> capabilities() {
    return capabilities;
  }

  public Date expirationDate() {
    String dateValue = properties.getProperty("Expiration Date");
    // No Expiration Date means the license never expires; a value that fails to parse throws, from
    // here and from isExpired.
    if (dateValue == null) { return null; }
    try {
      return LicenseConstants.dateFormatter().parse(dateValue);
    } catch (ParseException e) {
      throw new LicenseException("Date format should be: " + "yyyy-MM-dd".toUpperCase() + ". Date value was " + dateValue);
    }
  }

  public boolean isExpired() {
    // Expired only once the current time is after the parsed expiration date.
    return expirationDate() == null ? false : new Date().after(expirationDate());
  }

  public String signature() {
    return getRequiredProperty("Signature");
  }

  /**
   * For example, "  FX " returns "FX", and "   " throws as missing.
   */
  public String getRequiredProperty(final String key) {
    String value = properties.getProperty(key);
    if (value == null || value.trim().length() == 0) { throw new LicenseException("License key invalid. Required field '" + key
                                                                                    + "' is missing"); }
    return value.trim();
  }

  public String getProperty(final String key) {
    String value = properties.getProperty(key);
    // Unlike getRequiredProperty, a missing key gives null and a blank value gives an empty
    // string.
    return value != null ? value.trim() : null;
  }

  public void setProperty(final String key, final String value) {
    properties.setProperty(key, value);
  }

  public Properties getProperties() {
    return properties;
  }

  public boolean isCapabilityEnabled(final String capability) {
    return capabilities.contains(capability);
  }

  public void toFile(String file) {
    PrintWriter writer = null;
    try {
      writer = new PrintWriter(new FileOutputStream(file));
      writer.println("# This software license, granted by Terracotta Inc., is valid for and may only be used");
      writer.println("# by the licensee of this product (\"Licensee\").");
      writer.println("# ------------------------------------------------------------------------------------");
      writer.println(toString());
      // Signature is required here, so an unsigned-looking map without it makes toFile throw after
      // the body is written.
      writer.println("Signature: " + signature());
      // PrintWriter keeps write errors to itself; checkError flushes and reports them.
      if (writer.checkError()) { throw new LicenseException("Could not write license file " + file); }
    } catch (IOException e) {
      throw new LicenseException(e);
    } finally {
      // Runs on every path, including when a write error or a missing Signature throws.
      IOUtils.closeQuietly(writer);
    }
  }

}
