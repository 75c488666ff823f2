package org.quarorio.license;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.quarorio.license.util.IOUtils;

/**
 * Signs license content with an RSA private key and verifies it against the public key that this
 * library ships as the resource /license-public-key.x509.
 */
public class LicenseSigner {
  private static final String ALGORITHM           = "SHA256withRSA";
  private static final String PUBLIC_KEY_RESOURCE = "/license-public-key.x509";

  /**
   * The key file holds a PKCS#8 DER RSA private key. Returns the signature in Base64. A key that
   * cannot be read or used surfaces as LicenseException.
   */
  public String sign(byte[] content, File privateKeyFile) {
    try {
      byte[] encodedKey = Files.readAllBytes(privateKeyFile.toPath());
      Signature signer = Signature.getInstance(ALGORITHM);
      signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encodedKey)));
      signer.update(content);
      return Base64.getEncoder().encodeToString(signer.sign());
    } catch (GeneralSecurityException e) {
      throw new LicenseException(e);
    } catch (IOException e) {
      throw new LicenseException(e);
    }
  }

  /**
   * False when the Base64 signature does not match the content under the shipped public key.
   */
  public boolean verify(byte[] content, String signature) {
    InputStream in = LicenseSigner.class.getResourceAsStream(PUBLIC_KEY_RESOURCE);
    try {
      ByteArrayOutputStream encodedKey = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
        encodedKey.write(buffer, 0, read);
      }
      Signature verifier = Signature.getInstance(ALGORITHM);
      verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey.toByteArray())));
      verifier.update(content);
      return verifier.verify(Base64.getDecoder().decode(signature));
    } catch (GeneralSecurityException e) {
      throw new LicenseException(e);
    } catch (IOException e) {
      throw new LicenseException(e);
    } finally {
      IOUtils.closeQuietly(in);
    }
  }

}
