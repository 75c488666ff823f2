package org.quarorio.license;

import java.io.InputStream;

/**
 * Finds a license and verifies its signature.
 */
public abstract class AbstractLicenseResolverFactory {

  /**
   * Searches the locations that the implementation knows of. Null when none holds a license.
   */
  public abstract License resolveLicense();

  public abstract License resolveLicense(InputStream in);

  /**
   * Where the last license was read from.
   */
  public abstract String getLicenseLocation();

}
