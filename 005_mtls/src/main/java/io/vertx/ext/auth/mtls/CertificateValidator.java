package io.vertx.ext.auth.mtls;

import io.vertx.core.Future;
import io.vertx.ext.auth.authentication.CertificateCredentials;

public interface CertificateValidator {

  /**
   * verify if the certificate is valid and trusted. If the certificate is not
   * validated, the future will fail with the reason, otherwise it will succeed.
   *
   * @param cert the certificate
   * @return a future that succeeds when the certificate is accepted
   */
  Future<Void> verifyCertificate(CertificateCredentials cert);

}
