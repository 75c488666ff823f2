package org.quarorio.license;

/**
 * Unchecked, so every license failure can pass through the builder, the resolver and the window.
 */
public class LicenseException extends RuntimeException {

  public LicenseException(String message) {
    super(message);
  }

  public LicenseException(Throwable cause) {
    super(cause);
  }

}
