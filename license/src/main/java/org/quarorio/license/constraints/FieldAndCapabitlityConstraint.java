package org.quarorio.license.constraints;

import org.quarorio.license.License;

/**
 * Checks a field's value, but only when the license has the capability that the field belongs to.
 */
public abstract class FieldAndCapabitlityConstraint implements LicenseConstraint {
  private final License license;
  private final String  field;
  private final String  capability;

  public FieldAndCapabitlityConstraint(License license, String field, String capability) {
    this.license = license;
    this.field = field;
    this.capability = capability;
  }

  public void verify() {
    if (license.isCapabilityEnabled(capability)) {
      verifyFieldValue(license.getProperty(field));
    }
  }

  /**
   * The value is null when the field is missing.
   */
  public abstract void verifyFieldValue(String value);

}
