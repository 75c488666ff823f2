/*
 * Collects license fields into one property map through fluent setters. createLicense stamps the
 * issue date, signs the map's bytes with a private key file, wraps the map in an
 * EnterpriseLicense, checks constraints, and then writes the license to a temp file and reads it
 * back to prove that the signature survives. createUnsignedLicense skips signing and that round
 * trip. The same map is reused by every create call and shared with the licenses returned, so
 * later setter calls change those licenses' properties as well. Static preset methods build, sign,
 * save and print example licenses.
 */
package org.quarorio.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.quarorio.license.constraints.LicenseConstraint;
import org.quarorio.license.constraints.LicenseContraintsFactory;
import org.quarorio.license.util.IOUtils;
import org.quarorio.license.util.MemorySizeParser;
import org.quarorio.license.util.Utils;

/**
 * Build a signed license
 */
public class LicenseBuilder {
  /**
   * Passed by reference to each EnterpriseLicense created, so it is shared rather than
   * snapshotted.
   */
  private final Properties properties = new Properties();
  private File                 privateKeyFile;

  public LicenseBuilder setProduct(String product) {
    properties.setProperty("Product", product);
    return this;
  }

  public LicenseBuilder setEdition(String edition) {
    properties.setProperty("Edition", edition);
    return this;
  }

  public LicenseBuilder setLicenseType(String type) {
    properties.setProperty("License Type", type);
    return this;
  }

  public LicenseBuilder setLicenseNumber(String number) {
    properties.setProperty("License Number", number);
    return this;
  }

  public LicenseBuilder setLicensee(String licensee) {
    properties.setProperty("Licensee", licensee);
    return this;
  }

  public LicenseBuilder setCapabilities(String commaSeparatedCabapilities) {
    properties.setProperty("Capabilities", commaSeparatedCabapilities);
    return this;
  }

  public LicenseBuilder setCapabilities(Collection<String> capabilities) {
    properties.setProperty("Capabilities", Utils.join(capabilities, ","));
    return this;
  }

  public LicenseBuilder setEhcacheMaxOffheap(String maxSize) {
    // Parsed only so that a size the parser rejects with an exception is never stored.
    MemorySizeParser.parse(maxSize); // for verification only
    properties.setProperty("ehcache.maxOffHeap", maxSize);
    return this;
  }

  public LicenseBuilder setTerracottaServerArrayMaxOffheap(String maxSize) {
    MemorySizeParser.parse(maxSize); // for verification only
    properties.setProperty("terracotta.serverArray.maxOffHeap", maxSize);
    return this;
  }

  public LicenseBuilder setTerracottaClientMaxOffheap(String maxSize) {
    MemorySizeParser.parse(maxSize); // for verification only
    properties.setProperty("terracotta.client.maxOffHeap", maxSize);
    return this;
  }

  public LicenseBuilder setTerracottaMaxClientCount(String maxClientCount) {
    // Integer.valueOf throws NumberFormatException for values such as "200x", so only integer text
    // is stored; "200" passes.
    Integer.valueOf(maxClientCount); // for verification only
    properties.setProperty("terracotta.maxClientCount", maxClientCount);
    return this;
  }

  public LicenseBuilder setExpirationDate(String date) {
    try {
      // A ParseException becomes a LicenseException, and the value is not stored.
      LicenseConstants.dateFormatter().parse(date); // use for verification only
    } catch (ParseException e) {
      throw new LicenseException("Date format should be: " + "yyyy-MM-dd".toUpperCase());
    }
    properties.setProperty("Expiration Date", date);
    return this;
  }

  /**
   * Unlike the other setters, this one is not fluent; the file's existence is checked only in
   * createLicense.
   */
  public void setPrivateKey(String privateKeyFile) {
    this.privateKeyFile = new File(privateKeyFile);
  }

  /**
   * Stores any key without validation, including ones that the named setters check or that
   * createLicense later overwrites.
   */
  public void setLicenseProperty(String key, String value) {
    properties.setProperty(key, value);
  }

  public License createUnsignedLicense() {
    // Overwrites any earlier Date of Issue with the current day each time a license is created.
    properties.setProperty("Date of Issue", LicenseConstants.dateFormatter().format(new Date()));
    // Fills the required Signature field with a placeholder; nothing here checks it against a key.
    properties.setProperty("Signature", "unsigned");
    License license = new EnterpriseLicense(properties);
    validateConstraints(license);
    return license;
  }

  public License createLicense() {
    // A private key file must be set and must exist before signing.
    if (privateKeyFile == null || !privateKeyFile.exists()) { throw new IllegalStateException(
                                                                                              "Need private key file to sign license"); }
    // Set before the bytes are taken, so it is serialized for signing unless IGNORED_KEYS excludes
    // it.
    properties.setProperty("Date of Issue", LicenseConstants.dateFormatter().format(new Date()));

    try {
      // Uses the same serialization that the resolver verifies against, so a change to one side
      // breaks verification on the other.
      byte[] licenseBytes = Utils.toBytes(properties, LicenseConstants.IGNORED_KEYS, "UTF-8");
      String signature = new LicenseSigner().sign(licenseBytes, privateKeyFile);
      properties.setProperty("Signature", signature);
    } catch (UnsupportedEncodingException e) {
      // Won't happen
      throw new LicenseException(e);
    }

    // Construction already fails if Capabilities is missing or blank.
    License license = new EnterpriseLicense(properties);

    validateConstraints(license);
    // Runs after the constraint checks, so a constraint violation throws before any temp file is
    // written.
    validateSignature(license);

    return license;
  }

  private void validateSignature(License license) {
    FileInputStream in = null;
    try {
      // The file is removed only when the JVM exits.
      File tempFile = File.createTempFile("tc-license", ".tmp");
      tempFile.deleteOnExit();
      // Writes the license the same way a saved key file is written, so the check covers toString
      // output together with the Signature line.
      license.toFile(tempFile.getAbsolutePath());
      in = new FileInputStream(tempFile);
      // The returned license is discarded; a signature mismatch or parse failure throws here and
      // aborts createLicense.
      new EnterpriseLicenseResolverFactory().resolveLicense(in);
    } catch (IOException e) {
      throw new LicenseException(e);
    } finally {
      IOUtils.closeQuietly(in);
    }

  }

  private void validateConstraints(License license) {
    // Checks each constraint built for this license in turn.
    for (LicenseConstraint constraint : LicenseContraintsFactory.getAllContraints(license)) {
      constraint.verify();
    }
  }

  /**
   * Build a dev license
   */
  public static void buildDevLicense(String privateKeyPath, String saveToFile) {
    // Each preset uses a fresh builder, signs with the given key, saves the result and prints its
    // text.
    LicenseBuilder builder = new LicenseBuilder();
    builder.setProduct("Enterprise Suite");
    builder.setEdition("FX");

    List<String> capabilities = Arrays.asList(new String[] { "roots", "sessions", "authentication", "DCV2", "server striping",
        "operator console", "server array offheap", "ehcache monitor", "ehcache offheap", "ehcache", "quartz" });
    builder.setCapabilities(capabilities);
    builder.setLicensee("Terracotta QA");
    builder.setLicenseNumber("01");
    builder.setLicenseType("Trial");
    builder.setTerracottaMaxClientCount("200");
    builder.setEhcacheMaxOffheap("64g");
    builder.setTerracottaServerArrayMaxOffheap("64g");
    builder.setPrivateKey(privateKeyPath);
    License license = builder.createLicense();
    license.toFile(saveToFile);
    System.out.println(license.toString());
  }

  /**
   * Build a beta license - expire October 2010
   */
  public static void buildBetaLicense(String privateKeyPath, String saveToFile) {
    LicenseBuilder builder = new LicenseBuilder();
    builder.setProduct("Enterprise Suite");
    builder.setEdition("FX");

    List<String> capabilities = Arrays.asList(new String[] { "roots", "sessions", "authentication", "DCV2", "server striping",
        "operator console", "server array offheap", "ehcache monitor", "ehcache offheap", "ehcache", "quartz" });
    builder.setCapabilities(capabilities);
    builder.setLicensee("BETA TESTERS");
    builder.setLicenseNumber("BETA-01");
    builder.setLicenseType("Trial");
    // This is the only preset with an expiration date, so its license reports isExpired once that
    // date has passed.
    builder.setExpirationDate("2010-10-25");
    builder.setTerracottaMaxClientCount("4");
    builder.setEhcacheMaxOffheap("64g");
    builder.setTerracottaServerArrayMaxOffheap("64g");
    builder.setPrivateKey(privateKeyPath);
    License license = builder.createLicense();
    license.toFile(saveToFile);
    System.out.println(license.toString());
  }

  public static void buildTestLicense(String privateKeyPath, String saveToFile) {
    LicenseBuilder builder = new LicenseBuilder();
    builder.setProduct("Enterprise Suite");
    builder.setEdition("DX");

    // A minimal preset with one capability, no size or client limits and no expiry.
    List<String> capabilities = Arrays.asList(new String[] { "ehcache monitor" });
    builder.setCapabilities(capabilities);
    builder.setLicensee("Terracotta QA");
    builder.setLicenseNumber("01");
    builder.setLicenseType("Commercial");
    builder.setPrivateKey(privateKeyPath);
    License license = builder.createLicense();
    license.toFile(saveToFile);
    System.out.println(license.toString());
  }

  /**
   * Builds all three presets with one private key file, each saved to its own file.
   */
  public static void main(String[] args) {
    String privateKeyPath = "C:\\cygwin\\home\\jdoe\\license-private-key.pkcs8";
    buildDevLicense(privateKeyPath, "c:\\dev\\dev-terracotta-license.key");
    buildBetaLicense(privateKeyPath, "c:\\dev\\beta-terracotta-license.key");
    buildTestLicense(privateKeyPath, "c:\\dev\\test-terracotta-license.key");
  }

}
