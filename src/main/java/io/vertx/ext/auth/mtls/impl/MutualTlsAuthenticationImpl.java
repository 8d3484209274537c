/*
 * Authenticates a mutual-TLS peer from its certificate chain. The JSON entry point parses the
 * credentials into CertificateCredentials and hands them to the Credentials overload, which calls
 * the Future-returning method. That method checks that the chain is present, has the validator
 * verify it, then asks the extractor for identities. The first identity becomes the user's name,
 * and the principal receives all of them. A CredentialValidationException at any step becomes a
 * failed result instead of being thrown.
 */
package io.vertx.ext.auth.mtls.impl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.User;
import io.vertx.ext.auth.authentication.CertificateCredentials;
import io.vertx.ext.auth.authentication.CredentialValidationException;
import io.vertx.ext.auth.authentication.Credentials;
import io.vertx.ext.auth.mtls.CertificateIdentityExtractor;
import io.vertx.ext.auth.mtls.CertificateValidator;
import io.vertx.ext.auth.mtls.MutualTlsAuthentication;

import java.util.List;

public class MutualTlsAuthenticationImpl implements MutualTlsAuthentication {
  private final CertificateValidator certificateValidator;
  private final CertificateIdentityExtractor identityExtractor;

  public MutualTlsAuthenticationImpl(CertificateValidator certificateValidator,
                                     CertificateIdentityExtractor identityExtractor) {
    this.certificateValidator = certificateValidator;
    this.identityExtractor = identityExtractor;
  }

  @Override
  public void authenticate(JsonObject credentials, Handler<AsyncResult<User>> resultHandler) {
    CertificateCredentials certificateCredentials;
    try {
      // A malformed chain fails the handler at once, and authentication goes no further.
      certificateCredentials = new CertificateCredentials(credentials);
    } catch (CredentialValidationException e) {
      resultHandler.handle(Future.failedFuture(e));
      return;
    }
    authenticate(certificateCredentials, resultHandler);
  }

  @Override
  public void authenticate(Credentials credentials, Handler<AsyncResult<User>> resultHandler) {
    resultHandler.handle(authenticate(credentials));
  }

  @Override
  public Future<User> authenticate(Credentials credentials) {
    // Other credential types fail here instead of being cast.
    if (!(credentials instanceof CertificateCredentials)) {
      return Future.failedFuture(
        new CredentialValidationException("mutual TLS authentication takes CertificateCredentials"));
    }
    CertificateCredentials certificateCredentials = (CertificateCredentials) credentials;
    try {
      // Rejects a missing or empty chain before the validator sees it; CertificateCredentials
      // ignores the argument.
      certificateCredentials.checkValid(null);
      certificateValidator.verifyCertificate(certificateCredentials);
      List<String> identities = identityExtractor.validIdentities(certificateCredentials);
      // A null or empty identity list counts as a failed authentication.
      if (identities == null || identities.isEmpty()) {
        throw new CredentialValidationException("no identity in the certificate");
      }
      // Example: identities [a, b] give a user named a whose principal holds identities [a, b].
      User user = User.fromName(identities.get(0));
      user.principal().put("identities", new JsonArray(identities));
      return Future.succeededFuture(user);
    } catch (CredentialValidationException e) {
      return Future.failedFuture(e);
    }
  }
}
