package io.vertx.ext.auth.authentication;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Credentials of a TLS peer: the certificate chain it presented, its own certificate first.
 */
public class CertificateCredentials implements Credentials {
  private final List<Certificate> certificateChain;

  public CertificateCredentials(List<Certificate> certificateChain) {
    this.certificateChain = certificateChain;
  }

  /**
   * Reads the form {@link #toJson()} writes: {@code certificateChain}, the Base64 encodings of the X.509 certificates.
   * Without a chain the credentials are not valid (see {@link #checkValid(Object)}).
   *
   * @param json the credentials as JSON
   * @throws CredentialValidationException if the chain is not a list of encoded X.509 certificates
   */
  public CertificateCredentials(JsonObject json) {
    List<Certificate> certificates = null;
    try {
      JsonArray chain = json.getJsonArray("certificateChain");
      if (chain != null) {
        certificates = new ArrayList<>();
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (Object encoded : chain) {
          byte[] der = Base64.getDecoder().decode((String) encoded);
          certificates.add(factory.generateCertificate(new ByteArrayInputStream(der)));
        }
      }
    } catch (CertificateException | RuntimeException e) {
      throw new CredentialValidationException("certificate chain is not a list of encoded X.509 certificates", e);
    }
    this.certificateChain = certificates;
  }

  public List<Certificate> certificateChain() {
    return certificateChain;
  }

  @Override
  public <V> void checkValid(V arg) throws CredentialValidationException {
    if (certificateChain == null || certificateChain.isEmpty()) {
      throw new CredentialValidationException("certificate chain cannot be empty");
    }
  }

  @Override
  public JsonObject toJson() {
    JsonArray chain = new JsonArray();
    try {
      for (Certificate certificate : certificateChain) {
        chain.add(Base64.getEncoder().encodeToString(certificate.getEncoded()));
      }
    } catch (CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
    return new JsonObject().put("certificateChain", chain);
  }
}
