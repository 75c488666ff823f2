/*
 * Checks that CapabilitiesFactory returns the constant capability array for a known product and
 * edition, and an empty array, not null, for an unknown edition or swapped arguments.
 */
package org.quarorio.license.gui.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.quarorio.license.LicenseConstants;

public class CapabilitiesFactoryTest {

  @Test
  public void knownProductAndEditionGetTheirSetAndOthersNone() {
    assertArrayEquals(LicenseConstants.CAPABILITIES_QUARTZ_EX, CapabilitiesFactory.getCapabilitiesFor("Quartz", "EX"));
    assertArrayEquals(LicenseConstants.CAPABILITIES_SUITE_FX, CapabilitiesFactory.getCapabilitiesFor("Enterprise Suite", "FX"));
    assertEquals(0, CapabilitiesFactory.getCapabilitiesFor("Enterprise Suite", "Custom").length);
    // The product comes first and the edition second.
    assertEquals(0, CapabilitiesFactory.getCapabilitiesFor("EX", "Quartz").length);
  }

}
