package io.vertx.ext.auth.mtls;

import io.vertx.ext.auth.authentication.CertificateCredentials;
import io.vertx.ext.auth.authentication.CredentialValidationException;

import java.util.List;

/**
 * Implementations of this interface know how to obtain identity information from a client-provided
 * certificate.
 */
public interface CertificateIdentityExtractor {

  /**
   * Extracts one or more valid identities from the given credentials.
   *
   * @param credentials Certificate credentials
   * @return A list of valid identities
   *
   * @throws CredentialValidationException in case no valid identity information can be extracted
   */
  List<String> validIdentities(CertificateCredentials credentials) throws CredentialValidationException;
}
