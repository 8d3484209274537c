/*
 * Validator that accepts any certificate it is given, without reading the credentials.
 */
package io.vertx.ext.auth.mtls.impl;

import io.vertx.core.Future;
import io.vertx.ext.auth.authentication.CertificateCredentials;
import io.vertx.ext.auth.mtls.CertificateValidator;

public class AllowAllCertificateValidator implements CertificateValidator {
  @Override
  public Future<Void> verifyCertificate(CertificateCredentials cert) {
    // The argument is never touched, so even null succeeds.
    return Future.succeededFuture();
  }
}
