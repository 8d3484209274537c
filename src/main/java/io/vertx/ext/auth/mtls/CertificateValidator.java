package io.vertx.ext.auth.mtls;

import io.vertx.ext.auth.authentication.CertificateCredentials;
import io.vertx.ext.auth.authentication.CredentialValidationException;

/**
 * Implementations of this interface know how to validate certificates against some notion of validity.
 */
public interface CertificateValidator {
  /**
   * Verify that the given certificate is valid.
   * @param credentials Certificate credentials
   * @throws CredentialValidationException if the certificate cannot be verified as valid
   */
  void verifyCertificate(CertificateCredentials credentials) throws CredentialValidationException;
}
