/*
 * Checks what a License reads back from its fields, using an unsigned license from the shared
 * sample builder: the expiration date and expiry check, the parsed capability set, and the refusal
 * of a blank required field or an empty capability list.
 */
package org.quarorio.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class AbstractLicenseTest {

  @Test
  public void readsExpirationAndCapabilities() {
    LicenseBuilder builder = LicenseBuilderTest.sampleBuilder("ACME");
    // Items are trimmed, deduplicated and sorted, and an inner space stays, so 'ehcache monitor'
    // is one capability; matching is case-sensitive.
    builder.setCapabilities("roots , ehcache monitor,ehcache");
    License license = builder.createUnsignedLicense();
    assertNull(license.expirationDate());
    assertFalse(license.isExpired());
    assertEquals(new TreeSet<String>(Arrays.asList("ehcache", "ehcache monitor", "roots")), license.capabilities());
    assertTrue(license.isCapabilityEnabled("ehcache monitor"));
    assertFalse(license.isCapabilityEnabled("Ehcache"));

    // The license made before this call still sees the new date.
    builder.setExpirationDate("2010-10-25");
    assertTrue(license.isExpired());
    builder.setExpirationDate("2999-01-01");
    assertFalse(license.isExpired());
    assertEquals("2999-01-01", LicenseConstants.dateFormatter().format(license.expirationDate()));
  }

  @Test
  public void blankRequiredFieldIsRefused() {
    LicenseBuilder builder = LicenseBuilderTest.sampleBuilder(" ");
    License license = builder.createUnsignedLicense();
    assertThrows(LicenseException.class, () -> license.licensee());
    builder.setCapabilities("");
    assertThrows(LicenseException.class, () -> builder.createUnsignedLicense());
  }

}
