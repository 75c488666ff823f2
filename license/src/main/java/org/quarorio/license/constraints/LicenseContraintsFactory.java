/*
 * Builds the list of license consistency checks that a license must pass. Two checks require that
 * when an offheap capability is enabled, its max-offheap property parses to at least 134,217,728.
 * The third ties six clustering capabilities to terracotta.maxClientCount: if any of them is
 * enabled the count must be positive, and if none is, a positive count is rejected. Each check
 * reports a breach by throwing LicenseException.
 */
package org.quarorio.license.constraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.quarorio.license.License;
import org.quarorio.license.LicenseException;
import org.quarorio.license.util.MemorySizeParser;

public class LicenseContraintsFactory {
  /**
   * 128 * 1024 * 1024 = 134,217,728, which fits in an int before widening to long; the megabyte
   * constant is used only in the error text and must match this value.
   */
  private static final long   MIN_OFFHEAP_SIZE_BYTES     = 128 * 1024 * 1024;
  private static final long   MIN_OFFHEAP_SIZE_MEGABYTES = 128;

  static class EhcacheOffheapConstraint extends FieldAndCapabitlityConstraint {
    public EhcacheOffheapConstraint(License license) {
      super(license, "ehcache.maxOffHeap", "ehcache offheap");
    }

    @Override
    public void verifyFieldValue(String value) {
      // A missing value fails just like a small one, and the null test comes first so the parser
      // is never given null; any parsed result below 134,217,728 throws.
      if (value == null || (MemorySizeParser.parse(value) < MIN_OFFHEAP_SIZE_BYTES)) {
        throw new LicenseException("Capability '" + "ehcache offheap" +
                                   "' is enabled therefore value of '" +
                                   "ehcache.maxOffHeap" + "'\n must be at least " +
                                   MIN_OFFHEAP_SIZE_MEGABYTES + " MB");
      }
    }
  }

  static class ServerArrayOffheapConstraint extends FieldAndCapabitlityConstraint {
    public ServerArrayOffheapConstraint(License license) {
      super(license, "terracotta.serverArray.maxOffHeap", "server array offheap");
    }

    @Override
    public void verifyFieldValue(String value) {
      // Same rule and threshold as the ehcache check, applied to the server array property and
      // capability.
      if (value == null || (MemorySizeParser.parse(value) < MIN_OFFHEAP_SIZE_BYTES)) {
        throw new LicenseException("Capability '" + "server array offheap" +
                                   "' is enabled therefore value of '" +
                                   "terracotta.serverArray.maxOffHeap" + "'\n must be at least " +
                                   MIN_OFFHEAP_SIZE_MEGABYTES + " MB");
      }
    }
  }

  /**
   * Checks the client count against the given list of clustering capability names, reading both
   * capabilities and the property from the license each time verify runs.
   */
  static class TerracottaAndClientCountContraint implements LicenseConstraint {
    private final License      license;
    private final List<String> terracottaCapabilities;

    public TerracottaAndClientCountContraint(License license, List<String> terracottaCapabilities) {
      this.license = license;
      this.terracottaCapabilities = terracottaCapabilities;
    }

    public void verify() {
      boolean tcEnabled = false;
      String terracottaCapability = null;

      Set<String> currentCapabilities = this.license.capabilities();
      // Every listed name is checked with no early exit, so with several present the last one in
      // list order is named in the error; with both authentication and sessions enabled, the
      // message names sessions.
      for (String capability : this.terracottaCapabilities) {
        if (currentCapabilities.contains(capability)) {
          tcEnabled = true;
          terracottaCapability = capability;
        }
      }

      String maxClientCount = this.license.getProperty("terracotta.maxClientCount");
      if (tcEnabled) {
        // A null, zero or negative count fails; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException instead of LicenseException.
        if (maxClientCount == null || (Integer.valueOf(maxClientCount) <= 0)) {
          throw new LicenseException("Terracotta capability '" + terracottaCapability +
                                     "' is enabled therefore \nfield '" +
                                     "terracotta.maxClientCount" + "' must have non-zero value");
        }
      } else {
        // With no clustering capability enabled, an absent, zero or negative count passes; only a
        // positive count is rejected.
        if (maxClientCount != null && (Integer.valueOf(maxClientCount) > 0)) {
          throw new LicenseException("None of Terracotta capabilities " +
                                     this.terracottaCapabilities + " \nis enabled therefore you don't need to set field " +
                                     "terracotta.maxClientCount");
        }
      }

    }
  }

  /**
   * Returns a new list on each call, holding the two offheap checks followed by the client-count
   * check.
   */
  public static List<LicenseConstraint> getAllContraints(License license) {
    List<LicenseConstraint> contraints = new ArrayList<LicenseConstraint>();
    contraints.add(new EhcacheOffheapConstraint(license));
    contraints.add(new ServerArrayOffheapConstraint(license));

    // Arrays.asList gives a fixed-size list, which the client-count check keeps for its lifetime.
    List<String> terracottaCapabilities = Arrays.asList("authentication",
                                                        "DCV2",
                                                        "operator console",
                                                        "roots",
                                                        "server striping",
                                                        "sessions");

    contraints.add(new TerracottaAndClientCountContraint(license, terracottaCapabilities));
    return contraints;
  }

}
