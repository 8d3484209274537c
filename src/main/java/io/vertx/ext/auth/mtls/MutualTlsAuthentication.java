package io.vertx.ext.auth.mtls;

import io.vertx.codegen.annotations.VertxGen;
import io.vertx.core.Vertx;
import io.vertx.ext.auth.authentication.AuthenticationProvider;
import io.vertx.ext.auth.mtls.impl.MutualTlsAuthenticationImpl;

@VertxGen
public interface MutualTlsAuthentication extends AuthenticationProvider {
  /**
   * Create a new {@link AuthenticationProvider} for mutual TLS, using the given verification and identity extraction
   * strategies. See {@link CertificateValidator} and {@link CertificateIdentityExtractor} for how these work.
   *
   * @param vertx  Vert.x instance
   * @param certificateValidator A verificator for certificate validity
   * @param identityExtractor Extractor for the identities in a certificate
   *
   * @return the newly created instance
   */
  static MutualTlsAuthentication create(
      Vertx vertx,
      CertificateValidator certificateValidator,
      CertificateIdentityExtractor identityExtractor
      ) {
    return new MutualTlsAuthenticationImpl(certificateValidator, identityExtractor);
  }
}
