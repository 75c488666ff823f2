/*
 * Resolves signed licenses through EnterpriseLicenseResolverFactory, from a stream and from the
 * places named by system properties, and checks the location the factory reports after each
 * lookup. The signed files come from the shared sample builder in a temporary folder. The path
 * properties are cleared after each test, so one test's lookup setup doesn't leak into the next.
 */
package org.quarorio.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnterpriseLicenseResolverFactoryTest {
  private static final String[] PATH_PROPERTIES = { "com.tc.productkey.resource.path", "com.tc.license.path",
      "com.tc.productkey.path", "org.quarorio.license.path", "tc.install-root" };

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void clearPathProperties() {
    for (String key : PATH_PROPERTIES) {
      System.clearProperty(key);
    }
  }

  private File writeLicense(File file, String licensee) {
    LicenseBuilderTest.sampleBuilder(licensee).createLicense().toFile(file.getPath());
    return file;
  }

  @Test
  public void resolvesWrittenFileAndRefusesChangedValue() throws IOException {
    byte[] content = Files.readAllBytes(writeLicense(folder.newFile(), "ACME").toPath());
    EnterpriseLicenseResolverFactory factory = new EnterpriseLicenseResolverFactory();
    License license = factory.resolveLicense(new ByteArrayInputStream(content));
    assertEquals("ACME", license.licensee());
    assertEquals("42", license.number());
    assertEquals("10", license.getProperty("terracotta.maxClientCount"));
    assertEquals("stream", factory.getLicenseLocation());

    // Changing one signed value while leaving the signature line as it is must make resolution
    // fail.
    byte[] changed = new String(content).replace("terracotta.maxClientCount: 10", "terracotta.maxClientCount: 99").getBytes();
    assertThrows(LicenseException.class, () -> factory.resolveLicense(new ByteArrayInputStream(changed)));
  }

  @Test
  public void resolvesFromUsualPlacesInOrder() throws IOException {
    EnterpriseLicenseResolverFactory factory = new EnterpriseLicenseResolverFactory();
    // With no path property set, the factory falls back to a classpath resource and reports it as
    // 'resource /terracotta-license.key'.
    assertEquals("Terracotta QA", factory.resolveLicense().licensee());
    assertEquals("resource /terracotta-license.key", factory.getLicenseLocation());

    File root = folder.newFolder();
    File rootLicense = writeLicense(new File(root, "terracotta-license.key"), "Root");
    System.setProperty("tc.install-root", root.getPath());
    // tc.install-root wins over the resource, and the location is the canonical path of
    // terracotta-license.key in that folder.
    assertEquals("Root", factory.resolveLicense().licensee());
    assertEquals(rootLicense.getCanonicalPath(), factory.getLicenseLocation());

    File named = writeLicense(folder.newFile(), "Named");
    System.setProperty("org.quarorio.license.path", named.getPath());
    // org.quarorio.license.path wins over the install root and is reported as given, not
    // canonicalised.
    assertEquals("Named", factory.resolveLicense().licensee());
    assertEquals(named.getPath(), factory.getLicenseLocation());

    System.setProperty("com.tc.license.path", "resource:/terracotta-license.key");
    System.setProperty("com.tc.productkey.resource.path", "/missing-license.key");
    // A 'resource:' prefix makes com.tc.license.path name a classpath resource, and the missing
    // resource set alongside it doesn't stop this lookup.
    assertEquals("Terracotta QA", factory.resolveLicense().licensee());

    System.setProperty("com.tc.license.path", new File(folder.getRoot(), "missing.key").getPath());
    // A missing file named there fails instead of falling back to the other sources.
    assertThrows(LicenseException.class, () -> factory.resolveLicense());
  }

}
