/*
 * Supplies a certificate validator that accepts every credential by returning normally without
 * throwing.
 */
package io.vertx.ext.auth.mtls.impl;

import io.vertx.ext.auth.authentication.CertificateCredentials;
import io.vertx.ext.auth.mtls.CertificateValidator;

public class AllowAllCertificateValidator implements CertificateValidator {
  /**
   * Any input passes, including null, because the body never reads the credentials.
   */
  @Override
  public void verifyCertificate(CertificateCredentials credentials) {
    // Auth successful
  }
}
