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
   * 128 * 1024 * 1024 = 134,217,728 bytes; computed as an int, which fits, then widened to long.
   */
  private static final long MIN_OFFHEAP_SIZE_BYTES = 128 * 1024 * 1024;
  /**
   * 134,217,728 / 1,048,576 = 128, used only in the error messages.
   */
  private static final long MIN_OFFHEAP_SIZE_MEGABYTES = (MIN_OFFHEAP_SIZE_BYTES / (1024*1024));
  
  static class EhcacheOffheapConstraint extends FieldAndCapabitlityConstraint {
    
    public EhcacheOffheapConstraint(License license) {
      super(license, "ehcache.maxOffHeap", "ehcache offheap");
    }
    
    @Override
    public void verifyFieldValue(String ehcacheMaxOffHeap) {
      boolean invalid = false;
      // A missing value is rejected the same way as one below 134,217,728 bytes.
      if(ehcacheMaxOffHeap == null || MemorySizeParser.parse(ehcacheMaxOffHeap) < MIN_OFFHEAP_SIZE_BYTES) {
        invalid = true;
      }
      
      if(invalid) {
        throw new LicenseException("Capability 'ehcache offheap' is enabled therefore value of 'ehcache.maxOffHeap'\n " +
              "must be at least " + MIN_OFFHEAP_SIZE_MEGABYTES + " MB");
      }
    }
  }

  static class ServerArrayOffheapConstraint extends FieldAndCapabitlityConstraint {

    public ServerArrayOffheapConstraint(License license) {
      super(license, "terracotta.serverArray.maxOffHeap", "server array offheap");
    }
    
    @Override
    public void verifyFieldValue(String serverArrayMaxOffHeap) {
      boolean invalid = false;
      // Same rule as the ehcache check: null or under 128 MB fails.
      if(serverArrayMaxOffHeap == null || MemorySizeParser.parse(serverArrayMaxOffHeap) < MIN_OFFHEAP_SIZE_BYTES) {
        invalid = true;
      }
      
      if(invalid) {
        throw new LicenseException("Capability 'server array offheap' is enabled therefore value of 'terracotta.serverArray.maxOffHeap'\n " +
              "must be at least " + MIN_OFFHEAP_SIZE_MEGABYTES + " MB");
      }
    }
  }
  
  static class TerracottaAndClientCountContraint implements LicenseConstraint {

    private final License license;
    private final List<String> terracottaCapabilities;

    public TerracottaAndClientCountContraint(License license, List<String> terracottaCapabilities) {
      this.license = license;
      this.terracottaCapabilities = terracottaCapabilities;
    }

    public void verify() {
      boolean tcEnabled = false;
      String terracottaCapability = null;
      Set<String> currentCapabilities = license.capabilities();
      // No break, so the error message names the last listed capability that is present.
      for (String capability : terracottaCapabilities) {
        if (currentCapabilities.contains(capability)) {
          tcEnabled = true;
          terracottaCapability = capability;
        }
      }
      int maxClientCount = license.maxClientCount();
      // Zero or negative counts fail only when at least one listed capability is present.
      if (tcEnabled && maxClientCount <= 0) {
        throw new LicenseException("Terracotta capability '" + terracottaCapability + "' is enabled therefore " + "\n"
                                   + "field '" + "Max Client Count" + "' must have non-zero value");
      }
    }

    }
  
  /**
   * Builds a new list on each call, in order: ehcache offheap, server array offheap, client count.
   */
  public static List<LicenseConstraint> getAllContraints(final License license) {
    List<LicenseConstraint> contraints = new ArrayList<LicenseConstraint>();
    
    contraints.add(new EhcacheOffheapConstraint(license));
    contraints.add(new ServerArrayOffheapConstraint(license));
    // Any one of these names counts as Terracotta being enabled.
    List<String> terracottaCapabilities = Arrays.asList(new String[] { "authentication", "DCV2",
        "operator console", "roots", "server striping", "sessions" });
    contraints.add(new TerracottaAndClientCountContraint(license, terracottaCapabilities));
    
    return contraints;
  }

}
