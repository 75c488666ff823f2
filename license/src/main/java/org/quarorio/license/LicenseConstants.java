package org.quarorio.license;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The field names of a license, and the products, editions, types and capabilities that the
 * license window offers.
 */
public class LicenseConstants {
  /**
   * Written first by EnterpriseLicense.toString, in this order. Only Expiration Date may be absent.
   */
  public static final String[]     MAIN_FIELDS                = { "Product", "Edition", "License Type", "License Number",
      "Licensee", "Capabilities", "Date of Issue", "Expiration Date" };
  /**
   * Written after the main fields when present. A key that the builder sets and that is in neither
   * list is signed but not written, so the written license would fail its signature check.
   */
  public static final String[]     SETTINGS                   = { "terracotta.maxClientCount", "ehcache.maxOffHeap",
      "terracotta.serverArray.maxOffHeap", "terracotta.client.maxOffHeap" };
  /**
   * Keys left out of the signed bytes.
   */
  public static final List<String> IGNORED_KEYS               = Arrays.asList("Signature");

  /**
   * The window starts on the first product and edition, with the suite's FX capabilities.
   */
  public static final String[]     PRODUCTS                   = { "Enterprise Suite", "Ehcache", "Quartz", "Sessions" };
  public static final String[]     EDITIONS                   = { "FX", "EX", "DX", "Custom" };
  /**
   * Commercial comes first: the window fills in a trial's expiration date only when the type
   * changes to Trial.
   */
  public static final String[]     LICENSE_TYPES              = { "Commercial", "Trial" };

  public static final String[]     CAPABILITIES_ALL           = { "roots", "sessions", "authentication", "DCV2",
      "server striping", "operator console", "server array offheap", "ehcache monitor", "ehcache offheap", "ehcache", "quartz" };

  // Each edition holds the one below it. The two offheap capabilities come from the window's check
  // boxes, not from an edition.
  public static final String[]     CAPABILITIES_SUITE_DX      = { "ehcache", "quartz", "sessions", "roots" };
  public static final String[]     CAPABILITIES_SUITE_EX      = { "ehcache", "quartz", "sessions", "roots", "ehcache monitor",
      "authentication", "operator console" };
  public static final String[]     CAPABILITIES_SUITE_FX      = { "ehcache", "quartz", "sessions", "roots", "ehcache monitor",
      "authentication", "operator console", "DCV2", "server striping" };
  public static final String[]     CAPABILITIES_EHCACHE_DX    = { "ehcache" };
  public static final String[]     CAPABILITIES_EHCACHE_EX    = { "ehcache", "ehcache monitor" };
  public static final String[]     CAPABILITIES_EHCACHE_FX    = { "ehcache", "ehcache monitor", "roots", "operator console",
      "server striping" };
  public static final String[]     CAPABILITIES_QUARTZ_DX     = { "quartz" };
  public static final String[]     CAPABILITIES_QUARTZ_EX     = { "quartz", "roots" };
  public static final String[]     CAPABILITIES_QUARTZ_FX     = { "quartz", "roots", "operator console", "server striping" };
  public static final String[]     CAPABILITIES_SESSIONS_DX   = { "sessions" };
  public static final String[]     CAPABILITIES_SESSIONS_EX   = { "sessions", "roots" };
  public static final String[]     CAPABILITIES_SESSIONS_FX   = { "sessions", "roots", "operator console", "server striping" };

  /**
   * A new formatter on each call, since SimpleDateFormat is not thread-safe.
   */
  public static SimpleDateFormat dateFormatter() {
    return new SimpleDateFormat("yyyy-MM-dd");
  }

}
