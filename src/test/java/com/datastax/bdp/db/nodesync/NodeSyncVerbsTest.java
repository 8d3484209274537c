/*
 * Starts a node on a temporary data directory with one table, then sends NodeSync validation
 * start, end and cancel requests to the node's own address. It checks the minimum timestamp that
 * each start answers: Long.MIN_VALUE before any validation has ended, the ended validation's start
 * time afterwards, no change after a canceled validation sends its end, and Long.MIN_VALUE for a
 * table the node does not have.
 */
package com.datastax.bdp.db.nodesync;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.dht.Murmur3Partitioner.LongToken;
import org.apache.cassandra.dht.Range;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.schema.TableId;
import org.apache.cassandra.service.CassandraDaemon;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class NodeSyncVerbsTest
{
    @TempDir
    static Path dataDir;

    @BeforeAll
    public static void startNode() throws Exception
    {
        // Written before setup, so the node starts with table ks1.t1.
        Files.writeString(dataDir.resolve("schema.txt"), "ks1.t1 UTF8Type v:UTF8Type\n");
        System.setProperty("node.data_dir", dataDir.toString());
        CassandraDaemon.setup();
    }

    @AfterAll
    public static void resetNode()
    {
        // Clears the data directory property and reinitializes the descriptor, so later test
        // classes in this JVM do not keep this directory setting.
        System.clearProperty("node.data_dir");
        DatabaseDescriptor.daemonInitialization();
    }

    private static <P, Q> Q send(org.apache.cassandra.net.Verb<P, Q> verb, P request) throws Exception
    {
        // Sends one request to this node itself and blocks on the future until the typed response
        // arrives.
        return MessagingService.instance().sendSingleTarget(verb.newRequest(DatabaseDescriptor.getListenAddress(), request)).get();
    }

    @Test
    public void validationRequestsReachTheTracker() throws Exception
    {
        // Token range (-10, 20] of ks1.t1. The same segment is reused, so all requests concern one
        // segment.
        Segment segment = new Segment(TableId.forTable("ks1", "t1"), new Range<Token>(new LongToken(-10), new LongToken(20)));
        UUID first = UUID.randomUUID();
        NodeSyncVerbs verbs = Verbs.NODESYNC;

        // Taken before the first start, which gives a lower bound for the start time recorded for
        // it.
        long before = System.currentTimeMillis();
        assertEquals(Long.MIN_VALUE, send(verbs.VALIDATION_START, new ValidationMessages.StartRequest(first, segment)).minTimestampSinceLastValidation());
        send(verbs.VALIDATION_END, new ValidationMessages.EndRequest(first, segment, ValidationOutcome.REPAIRED));
        long validated = send(verbs.VALIDATION_START, new ValidationMessages.StartRequest(UUID.randomUUID(), segment)).minTimestampSinceLastValidation();
        assertTrue(validated >= before, "the ended validation's start time is answered");

        // a canceled validation's end is not recorded
        UUID canceled = UUID.randomUUID();
        send(verbs.VALIDATION_START, new ValidationMessages.StartRequest(canceled, segment));
        send(verbs.VALIDATION_CANCEL, new ValidationMessages.CancelRequest(canceled, segment));
        send(verbs.VALIDATION_END, new ValidationMessages.EndRequest(canceled, segment, ValidationOutcome.IN_SYNC));
        assertEquals(validated, send(verbs.VALIDATION_START, new ValidationMessages.StartRequest(UUID.randomUUID(), segment)).minTimestampSinceLastValidation());

        // a table this node does not have
        Segment unknown = new Segment(TableId.forTable("ks1", "nope"), segment.range);
        // Reuses the first id on a table that does not exist; the answer is MIN_VALUE, as for a
        // segment that was never validated.
        assertEquals(Long.MIN_VALUE, send(verbs.VALIDATION_START, new ValidationMessages.StartRequest(first, unknown)).minTimestampSinceLastValidation());
    }
}
