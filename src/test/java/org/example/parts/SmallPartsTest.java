/*
 * Checks three small library pieces, each in its own test. GetVersion must print the DSVersion
 * stored in the bundled build properties. The default Kafka producer factory must refuse a config
 * that lacks serializers and build a producer once both are named. Mutual-TLS authentication must
 * turn a certificate chain into a user through its validator and identity extractor, and must fail
 * on a missing chain or when either of the two throws. The tests share no state, and each one
 * restores, closes or deletes what it sets up.
 */
package org.example.parts;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.net.SelfSignedCertificate;
import io.vertx.ext.auth.User;
import io.vertx.ext.auth.authentication.CertificateCredentials;
import io.vertx.ext.auth.authentication.CredentialValidationException;
import io.vertx.ext.auth.mtls.CertificateIdentityExtractor;
import io.vertx.ext.auth.mtls.MutualTlsAuthentication;
import io.vertx.ext.auth.mtls.impl.AllowAllCertificateValidator;
import org.apache.cassandra.cdc.kafka.KafkaProducerFactory;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.config.ConfigException;
import org.junit.jupiter.api.Test;

import com.datastax.bdp.tools.GetVersion;

import static org.junit.jupiter.api.Assertions.*;

public class SmallPartsTest
{
    @Test
    public void getVersionPrintsTheBuildVersion() throws Exception
    {
        Properties props = new Properties();
        // The file is looked up from the classpath root. If it is missing, the stream is null and
        // load fails before any assertion runs.
        try (InputStream in = GetVersion.class.getResourceAsStream("/ds-build.properties"))
        {
            props.load(in);
        }
        // A missing DSVersion key gives null here and fails this test with a NullPointerException.
        // A value still holding '$' fails the assertion.
        assertFalse(props.getProperty("DSVersion").contains("$"));
        // The real stream is kept so that the finally block can put it back even if main throws.
        // Otherwise later output would go into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try
        {
            GetVersion.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        // trim drops the line break and any spaces around the printed version before the exact
        // comparison.
        assertEquals(props.getProperty("DSVersion"), printed.toString().trim());
    }

    @Test
    public void kafkaProducerTakesItsSerializersFromConfigs()
    {
        Map<String, Object> configs = new HashMap<>();
        configs.put("bootstrap.servers", "127.0.0.1:9092");
        // With only bootstrap.servers set, the producer's required key and value serializer
        // settings are absent, so creation fails with ConfigException.
        assertThrows(ConfigException.class, () -> KafkaProducerFactory.DEFAULT.create(configs));
        configs.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        configs.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        // Building the producer needs no broker at that address. The try block closes it, so no
        // producer outlives the test.
        try (KafkaProducer<String, ?> producer = KafkaProducerFactory.DEFAULT.create(configs))
        {
            assertNotNull(producer);
        }
    }

    @Test
    public void mutualTlsAuthenticatesTheExtractedIdentity() throws Exception
    {
        // The certificate and its key are written to temporary files, which the finally block
        // deletes.
        SelfSignedCertificate selfSigned = SelfSignedCertificate.create("peer.example");
        Certificate certificate;
        try (InputStream in = new FileInputStream(selfSigned.certificatePath()))
        {
            // CertificateFactory reads the PEM file at certificatePath into an X.509 certificate.
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        CertificateCredentials credentials = new CertificateCredentials(List.of(certificate));
        Vertx vertx = Vertx.vertx();
        try
        {
            // The extractor ignores the chain and always names "peer", so the subject checked
            // below comes from here and not from the certificate's "peer.example".
            CertificateIdentityExtractor extractor = c -> List.of("peer");
            // AllowAllCertificateValidator lets any chain through, so only the extractor decides
            // the identity.
            MutualTlsAuthentication provider = MutualTlsAuthentication.create(vertx, new AllowAllCertificateValidator(), extractor);
            // get blocks until authentication completes and rethrows any failure, wrapped.
            User user = provider.authenticate(credentials).toCompletionStage().toCompletableFuture().get();
            assertEquals("peer", user.subject());
            Promise<User> fromJson = Promise.promise();
            // The JSON form of the same credentials, passed to the callback variant, must give a
            // user with an equal principal.
            provider.authenticate(credentials.toJson(), fromJson);
            assertEquals(user.principal(), fromJson.future().toCompletionStage().toCompletableFuture().get().principal());
            Promise<User> noChain = Promise.promise();
            // An empty JsonObject carries no certificate chain, so authentication fails with
            // CredentialValidationException.
            provider.authenticate(new JsonObject(), noChain);
            // cause is read at once, which relies on the failure having completed the future
            // before authenticate returned. An uncompleted Vert.x future has a null cause.
            assertInstanceOf(CredentialValidationException.class, noChain.future().cause());

            // A validator that throws must surface as a failed future of the same exception type,
            // not as a thrown exception.
            Future<User> refusedByValidator = MutualTlsAuthentication.create(vertx, c -> { throw new CredentialValidationException("bad"); }, extractor)
                                                                     .authenticate(credentials);
            assertInstanceOf(CredentialValidationException.class, refusedByValidator.cause());
            // The extractor failing after a successful validation fails the future the same way.
            Future<User> refusedByExtractor = MutualTlsAuthentication.create(vertx, new AllowAllCertificateValidator(), c -> { throw new CredentialValidationException("none"); })
                                                                     .authenticate(credentials);
            assertInstanceOf(CredentialValidationException.class, refusedByExtractor.cause());
        }
        finally
        {
            // Removes the temporary certificate files and closes the Vertx instance, even when an
            // assertion above failed.
            selfSigned.delete();
            vertx.close();
        }
    }
}
