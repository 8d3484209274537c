package io.vertx.ext.auth.authentication;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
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
