// Authenticates a self-signed peer certificate (made with the JDK's keytool) through MutualTlsAuthentication.
import java.io.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.cert.*;
import java.util.*;
import io.vertx.core.Vertx;
import io.vertx.ext.auth.User;
import io.vertx.ext.auth.authentication.CertificateCredentials;
import io.vertx.ext.auth.mtls.*;
import io.vertx.ext.auth.mtls.impl.AllowAllCertificateValidator;

Path store = Files.createTempDirectory("mtls").resolve("peer.p12");
new ProcessBuilder("keytool", "-genkeypair", "-alias", "peer", "-keyalg", "RSA", "-dname", "CN=peer", "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start().waitFor();
KeyStore keyStore = KeyStore.getInstance(store.toFile(), "changeit".toCharArray());
X509Certificate certificate = (X509Certificate) keyStore.getCertificate("peer");
CertificateIdentityExtractor extractor = c -> List.of(((X509Certificate) c.certificateChain().get(0)).getSubjectX500Principal().getName());
Vertx vertx = Vertx.vertx();
User user = MutualTlsAuthentication.create(vertx, new AllowAllCertificateValidator(), extractor).authenticate(new CertificateCredentials(List.of(certificate))).toCompletionStage().toCompletableFuture().get();
System.out.println("authenticated " + user.subject());
vertx.close();
/exit
