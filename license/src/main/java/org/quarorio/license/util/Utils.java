package org.quarorio.license.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Properties;
import java.util.TreeSet;

public class Utils {

  public static String join(Collection<String> values, String separator) {
    StringBuilder sb = new StringBuilder();
    String prefix = "";
    for (String value : values) {
      sb.append(prefix).append(value);
      prefix = separator;
    }
    return sb.toString();
  }

  /**
   * Reads the "key: value" lines that License.toFile writes, in the same charset. Keys hold
   * spaces, so Properties.load cannot read them. Comment lines starting with '#' and blank lines
   * are skipped; a line is split at its first ':', and key and value are trimmed.
   */
  public static Properties loadPropertiesFromStream(InputStream in) throws IOException {
    Properties properties = new Properties();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    String line;
    while ((line = reader.readLine()) != null) {
      if (line.trim().length() == 0 || line.startsWith("#")) {
        continue;
      }
      int colon = line.indexOf(':');
      properties.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }
    return properties;
  }

  /**
   * The bytes that are signed: one "key: value" line for each key in sorted order, ignored keys
   * left out. Values are trimmed, as loadPropertiesFromStream trims them, so the bytes taken before
   * signing equal the bytes rebuilt from the written file.
   */
  public static byte[] toBytes(Properties properties, Collection<String> ignoredKeys, String charsetName)
      throws UnsupportedEncodingException {
    StringBuilder sb = new StringBuilder();
    for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
      if (!ignoredKeys.contains(key)) {
        sb.append(key).append(": ").append(properties.getProperty(key).trim()).append("\n");
      }
    }
    return sb.toString().getBytes(charsetName);
  }

}
