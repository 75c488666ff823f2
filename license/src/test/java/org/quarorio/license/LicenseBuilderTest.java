/*
 * Exercises LicenseBuilder: signing and writing a license file, the unsigned preview text, setter
 * validation, the rules tying capabilities to client count and off-heap sizes, a missing private
 * key, and the canned dev, beta and test licenses read back through the resolver factory.
 * sampleBuilder gives a valid starting point that each test then changes, and the other license
 * tests share it.
 */
package org.quarorio.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseBuilderTest {
  /**
   * Resolved against the working directory, so the tests must run from the module folder.
   */
  static final String PRIVATE_KEY = "src/test/resources/license-private-key.pkcs8";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A license that passes every constraint: one client capability with a client count.
   */
  static LicenseBuilder sampleBuilder(String licensee) {
    LicenseBuilder builder = new LicenseBuilder();
    builder.setProduct("Enterprise Suite");
    builder.setEdition("EX");
    builder.setLicenseType("Commercial");
    builder.setLicenseNumber("42");
    builder.setLicensee(licensee);
    builder.setCapabilities("ehcache,roots");
    // Needed because of the 'roots' capability; a count of 0 is refused with a message naming it.
    builder.setTerracottaMaxClientCount("10");
    builder.setPrivateKey(PRIVATE_KEY);
    return builder;
  }

  @Test
  public void signedLicenseFileHoldsCommentsFieldsAndSignatureLast() throws IOException {
    File file = folder.newFile("license.key");
    sampleBuilder("ACME").createLicense().toFile(file.getPath());

    List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
    // The file opens with three '# ' comment lines, which the reader skips, and ends with the
    // Signature line.
    for (int i = 0; i < 3; i++) {
      assertTrue(lines.get(i).startsWith("# "));
    }
    assertTrue(lines.contains("Licensee: ACME"));
    assertTrue(lines.contains("Capabilities: ehcache,roots"));
    assertTrue(lines.contains("terracotta.maxClientCount: 10"));
    assertTrue(lines.get(lines.size() - 1).matches("Signature: [A-Za-z0-9+/=]{300,}"));

    // A full disk must not pass for a written file.
    License license = sampleBuilder("ACME").createLicense();
    // On Linux /dev/full opens but every write fails for lack of space, so the failure only shows
    // when bytes are written or flushed.
    assertThrows(LicenseException.class, () -> license.toFile("/dev/full"));
  }

  @Test
  public void previewListsFieldsAndLeavesOutMissingExpirationDate() {
    String preview = sampleBuilder("ACME").createUnsignedLicense().toString();
    assertTrue(preview.startsWith("Product: Enterprise Suite"));
    assertTrue(preview.contains("Licensee: ACME"));
    assertTrue(preview.contains("Date of Issue: "));
    assertFalse(preview.contains("Expiration Date"));
  }

  @Test
  public void settersRefuseBadValuesBeforeStoringThem() {
    LicenseBuilder builder = sampleBuilder("ACME");
    // Dates must be yyyy-MM-dd, as the round trip in AbstractLicenseTest shows; sizes need digits
    // with an optional k, m or g and no space, so '64 GB' and 'g' both fail the parser.
    assertThrows(LicenseException.class, () -> builder.setExpirationDate("25.10.2010"));
    assertThrows(LicenseException.class, () -> builder.setEhcacheMaxOffheap("64 GB"));
    assertThrows(LicenseException.class, () -> builder.setTerracottaServerArrayMaxOffheap("g"));
    // A non-numeric count surfaces as NumberFormatException, not LicenseException.
    assertThrows(NumberFormatException.class, () -> builder.setTerracottaMaxClientCount("ten"));

    // Refused values are not stored, and the valid count from sampleBuilder is kept.
    License license = builder.createUnsignedLicense();
    assertNull(license.getProperty("Expiration Date"));
    assertNull(license.getProperty("ehcache.maxOffHeap"));
    assertNull(license.getProperty("terracotta.serverArray.maxOffHeap"));
    assertEquals("10", license.getProperty("terracotta.maxClientCount"));
  }

  @Test
  public void offheapCapabilityNeedsAtLeast128Megabytes() {
    LicenseBuilder builder = sampleBuilder("ACME");
    builder.setCapabilities("roots,ehcache offheap,server array offheap");
    // Listing offheap capabilities without their max off-heap sizes is refused.
    assertThrows(LicenseException.class, () -> builder.createUnsignedLicense());

    builder.setEhcacheMaxOffheap("127m");
    builder.setTerracottaServerArrayMaxOffheap("1g");
    // 127m is 133,169,152 bytes, just under the 134,217,728 of 128 MB, so the ehcache size fails
    // even though the server array size is fine.
    assertThrows(LicenseException.class, () -> builder.createUnsignedLicense());

    builder.setEhcacheMaxOffheap("131072K");
    // 131072K is 131072 × 1024 = 134,217,728 bytes, exactly 128 MB, so the bound is inclusive.
    builder.createUnsignedLicense();
    builder.setTerracottaServerArrayMaxOffheap("0G");
    assertThrows(LicenseException.class, () -> builder.createUnsignedLicense());
  }

  @Test
  public void clientCountGoesWithClientCapability() {
    LicenseBuilder builder = sampleBuilder("ACME");
    builder.setTerracottaMaxClientCount("0");
    LicenseException e = assertThrows(LicenseException.class, () -> builder.createUnsignedLicense());
    assertTrue(e.getMessage().contains("'roots'"));

    builder.setCapabilities("ehcache");
    // Without roots a count of 0 is accepted, but a positive count is refused as not needed.
    builder.createUnsignedLicense();
    builder.setTerracottaMaxClientCount("3");
    e = assertThrows(LicenseException.class, () -> builder.createUnsignedLicense());
    assertTrue(e.getMessage().contains("don't need to set field terracotta.maxClientCount"));

    LicenseBuilder withoutCount = new LicenseBuilder();
    withoutCount.setCapabilities("sessions");
    // A bare builder with one capability is refused; which check fails isn't asserted.
    assertThrows(LicenseException.class, () -> withoutCount.createUnsignedLicense());
  }

  @Test
  public void signingNeedsAnExistingPrivateKeyFile() {
    LicenseBuilder builder = sampleBuilder("ACME");
    builder.setPrivateKey(new File(folder.getRoot(), "missing.pkcs8").getPath());
    // A missing key file surfaces as IllegalStateException, not LicenseException.
    assertThrows(IllegalStateException.class, () -> builder.createLicense());
  }

  @Test
  public void cannedLicensesResolve() throws IOException {
    File dev = new File(folder.getRoot(), "dev.key");
    File beta = new File(folder.getRoot(), "beta.key");
    File test = new File(folder.getRoot(), "test.key");
    // Each canned license is signed with the test key and written to the given path, then read
    // back through the resolver, which refuses a license whose signed values don't match.
    LicenseBuilder.buildDevLicense(PRIVATE_KEY, dev.getPath());
    LicenseBuilder.buildBetaLicense(PRIVATE_KEY, beta.getPath());
    LicenseBuilder.buildTestLicense(PRIVATE_KEY, test.getPath());

    License devLicense = resolve(dev);
    assertEquals(11, devLicense.capabilities().size());
    assertFalse(devLicense.isExpired());
    assertTrue(resolve(beta).isExpired());
    assertEquals("DX", resolve(test).edition());
  }

  private static License resolve(File file) throws IOException {
    FileInputStream in = new FileInputStream(file);
    try {
      return new EnterpriseLicenseResolverFactory().resolveLicense(in);
    } finally {
      in.close();
    }
  }

}
