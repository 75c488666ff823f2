package org.quarorio.license.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quarorio.license.LicenseException;

/**
 * Parses a memory size such as "64g", "512M" or "1024", an integer with an optional k, m or g unit
 * in either case.
 */
public class MemorySizeParser {
  private static final Pattern SIZE = Pattern.compile("(\\d+)([kKmMgG]?)");

  /**
   * Returns the size in bytes.
   */
  public static long parse(String value) {
    Matcher matcher = SIZE.matcher(value);
    if (!matcher.matches()) { throw new LicenseException("Invalid memory size: " + value); }
    long size = Long.parseLong(matcher.group(1));
    String unit = matcher.group(2).toLowerCase();
    if (unit.equals("k")) { return size * 1024; }
    if (unit.equals("m")) { return size * 1024 * 1024; }
    if (unit.equals("g")) { return size * 1024 * 1024 * 1024; }
    return size;
  }

}
