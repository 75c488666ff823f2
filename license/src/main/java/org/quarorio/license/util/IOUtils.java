package org.quarorio.license.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

  /**
   * Null-safe. A failure to close is swallowed.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) { return; }
    try {
      closeable.close();
    } catch (IOException e) {
      // ignore
    }
  }

}
