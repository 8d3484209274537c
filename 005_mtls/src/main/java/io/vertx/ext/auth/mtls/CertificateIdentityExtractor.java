/*
 * Declares an asynchronous lookup that turns certificate credentials into a future list of
 * strings.
 */
package io.vertx.ext.auth.mtls;

import io.vertx.core.Future;
import io.vertx.ext.auth.authentication.CertificateCredentials;

import java.util.List;

public interface CertificateIdentityExtractor {

  Future<List<String>> validIdentities(CertificateCredentials cert);

}
