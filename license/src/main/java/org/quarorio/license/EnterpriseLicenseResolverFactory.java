/*
 * Locates a license file or resource, loads it as properties, checks its signature and wraps it in
 * an EnterpriseLicense. resolveLicense tries its sources in a fixed order and returns the first
 * license found, or null. A missing classpath resource returns null so the search moves on, but a
 * configured file path that does not exist throws at once. licenseLocation is set just before the
 * stream is parsed, so after a failed verification it still names the source that failed.
 */
package org.quarorio.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quarorio.license.util.IOUtils;
import org.quarorio.license.util.Utils;

/**
 * A {@link AbstractLicenseResolverFactory} for Terracotta Enterprise Suite license. The license will search for
 * follow locations for license:
 * <ol>
 * <li>com.tc.productkey.resource.path system property (as resource)</li>
 * <li>com.tc.license.path system property</li>
 * <li>com.tc.productkey.path system property</li>
 * <li>org.quarorio.license.path system property</li>
 * <li>${tc.install-root}/terracotta-license.key</li>
 * <li>/terracotta-license.key as classpath resource</li>
 * </ol>
 * <p/>
 * A path value of resource:xxx indicate to load license as resource, otherwise load from file
 */
public class EnterpriseLicenseResolverFactory extends AbstractLicenseResolverFactory {
  /**
   * Read once when the class loads, so setting the system property later has no effect; the same
   * holds for SKIP_DEFAULT_LOCATION.
   */
  private static final boolean DEBUG_LICENSE                                    = Boolean.getBoolean("org.quarorio.license.debug");
  private final static String  COM_TC_PRODUCTKEY_PATH                           = "com.tc.productkey.path";
  private final static String  COM_TC_LICENSE_PATH                              = "com.tc.license.path";
  private final static String  COM_TC_PRODUCTKEY_RESOURCE_PATH                  = "com.tc.productkey.resource.path";
  private final static String  TC_INSTALL_ROOT                                  = "tc.install-root";
  /**
   * When true, the install root and the default classpath resource are skipped, and only the
   * explicit path properties are tried.
   */
  private final static boolean SKIP_DEFAULT_LOCATION                            = Boolean.getBoolean("org.quarorio.license.skip.default.locations");
  private static final String  DEFAULT_LICENSE_RESOURCE_PATH                    = "/terracotta-license.key";
  private String               licenseLocation;

  @Override
  public License resolveLicense() {
    License license = null;
    String path = null;
    // First try system property
    path = getProperty(COM_TC_PRODUCTKEY_RESOURCE_PATH);
    debugLog("Trying to load license from property " + COM_TC_PRODUCTKEY_RESOURCE_PATH + ", value '" + path + "'");
    if (path != null) {
      // resolve from resource
      license = resolveLicenseFromResource(path);
      if (license != null) { return license; }
    }
    // Keys are tried in this order, and a "resource:" value that is not found falls through to the
    // next key.
    for (String key : new String[] { COM_TC_LICENSE_PATH, COM_TC_PRODUCTKEY_PATH, "org.quarorio.license.path" }) {
      path = getProperty(key);
      debugLog("Trying to load license from property " + key + ", value '" + path + "'");
      if (path != null) {
        // resolve from path
        license = resolveLicenseFromPath(path);
        if (license != null) { return license; }
      }
    }
    
    if (!SKIP_DEFAULT_LOCATION) {
      path = getProperty(TC_INSTALL_ROOT);
      debugLog("Trying to load license from property " + TC_INSTALL_ROOT + ", value '" + path + "'");
      if (path != null) {
        // Returns null when no key file sits in the install root, so the search continues with the
        // default resource.
        license = loadFromDefaultPath(path);
        if (license != null) { return license; }
      }
      
      // Try default resource
      debugLog("Trying to load license from resource " + DEFAULT_LICENSE_RESOURCE_PATH);
      license = resolveLicenseFromResource(DEFAULT_LICENSE_RESOURCE_PATH);
      if (license != null) { return license; }
    }

    return null;
  }

  private License loadFromDefaultPath(String path) {
    // For example, an install root of /opt/x gives /opt/x/terracotta-license.key.
    File rootLicenseKey = new File(path + File.separator + "terracotta-license.key");
    if (rootLicenseKey.exists()) {
      try {
        // The canonical path resolves relative segments; failing to resolve it is wrapped in a
        // LicenseException.
        return resolveLicenseFromPath(rootLicenseKey.getCanonicalPath());
      } catch (IOException e) {
        throw new LicenseException(e);
      }
    }
    return null;
  }

  @Override
  public String getLicenseLocation() {
    return licenseLocation;
  }

  protected License resolveLicenseFromPath(String productKeyPath) {
    debugLog("Resolving license from path " + productKeyPath);
    if (productKeyPath == null) { return null; }
    // For example, "resource:/lic.key" is loaded as the classpath resource "/lic.key".
    if (productKeyPath.startsWith("resource:")) {
      debugLog("Path starts with 'resource:', will load as resource " + productKeyPath);
      // load from resource
      return resolveLicenseFromResource(productKeyPath.substring("resource:".length()));
    }
    // load from path
    File productKeyFile = new File(productKeyPath);
    // Unlike the resource lookup, a missing file is an error and does not fall through.
    if (!productKeyFile.exists()) { throw new LicenseException("License key path " + productKeyPath + " does not exist"); }
    FileInputStream in = null;
    try {
      licenseLocation = productKeyPath;
      in = new FileInputStream(productKeyFile);
      return resolveLicenseFromStream(in);
    } catch (FileNotFoundException e) {
      throw new LicenseException(e);
    } finally {
      IOUtils.closeQuietly(in);
    }

  }

  protected License resolveLicenseFromResource(String resourcePath) {
    // A path that starts with "/" is resolved from the classpath root; other paths are resolved
    // relative to this class's package.
    InputStream in = EnterpriseLicenseResolverFactory.class.getResourceAsStream(resourcePath);
    if (in == null) { return null; }
    try {
      licenseLocation = "resource " + resourcePath;
      return resolveLicenseFromStream(in);
    } finally {
      IOUtils.closeQuietly(in);
    }
  }

  protected License resolveLicenseFromStream(InputStream in) {
    if (in == null) { return null; }
    Properties licenseProps;
    boolean licenseValid;
    try {
      licenseProps = Utils.loadPropertiesFromStream(in);

      // Verify signature
      licenseValid = new LicenseSigner().verify(Utils.toBytes(licenseProps, LicenseConstants.IGNORED_KEYS, "UTF-8"), licenseProps
          .getProperty("Signature"));
    } catch (Exception e) {
      // Any failure while reading or verifying, including a missing Signature, comes out as a
      // LicenseException.
      throw new LicenseException(e);
    }
    // A signature that does not match throws rather than returning null, so the search stops here.
    if (!licenseValid) { throw new LicenseException("Your Terracotta license key is not valid. The content doesn't match with the provided signature."); }
    return new EnterpriseLicense(licenseProps);
  }

  @Override
  public License resolveLicense(InputStream in) {
    // The caller keeps ownership of the stream; it is read but not closed here.
    licenseLocation = "stream";
    return resolveLicenseFromStream(in);
  }

  private void debugLog(final String message) {
    if (DEBUG_LICENSE) {
      System.err.println(String.format("[DEBUG] %s: %s", EnterpriseLicenseResolverFactory.class.getName(), message));
      System.err.flush();
    }
  }

  /**
   * All lookups go through this method, so a subclass can take values from somewhere other than
   * system properties.
   */
  protected String getProperty(final String key) {
    return System.getProperty(key);
  }
}
