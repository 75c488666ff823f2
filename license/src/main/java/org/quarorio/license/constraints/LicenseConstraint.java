package org.quarorio.license.constraints;

/**
 * A rule that a license must pass. A broken rule throws LicenseException.
 */
public interface LicenseConstraint {

  void verify();

}
