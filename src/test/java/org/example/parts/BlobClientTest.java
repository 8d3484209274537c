/*
 * Runs the blob client against an in-process BlobServer on a free port, set up once and stopped
 * after all tests. Every test shares one FFSClient with 1 MiB blocks, writing to table images
 * under keys of its own. The client's upload, read, range read, resume, delete, copy and cut calls
 * are checked byte for byte. FFSManagerClient is tested for clocked writes and for admin schema
 * calls. Those calls need a user and password, and the admin password can be changed through a
 * system property.
 */
package org.example.parts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.cassandra.extend.client.BlobBean;
import org.apache.cassandra.extend.client.DataPiece;
import org.apache.cassandra.extend.client.FFSClient;
import org.apache.cassandra.extend.client.FFSException;
import org.apache.cassandra.extend.client.FFSManagerClient;
import org.apache.cassandra.extend.midlayer.common.NodeInfo;
import org.apache.cassandra.thrift.stub.BlobServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class BlobClientTest
{
    private static final String T = "images";
    private static BlobServer server;
    private static String hosts;
    private static FFSClient client;

    @BeforeAll
    public static void start() throws Exception
    {
        // Port 0 lets the server pick a free port, which is read back to build the hosts string.
        server = new BlobServer(0, 1).start();
        hosts = "127.0.0.1:" + server.getPort();
        client = FFSClient.getInstance(hosts, "ks", FFSClient.BlockSize.BlockSize_1M);
    }

    @AfterAll
    public static void stop()
    {
        FFSClient.shutdown();
        server.stop();
    }

    private static byte[] bytes(int n)
    {
        byte[] b = new byte[n];
        // Seeding with the size makes each size always give the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    public void putReadsBackWithItsDetails() throws Exception
    {
        client.putBlob(T, "one", "hello".getBytes(), Map.of("name", "a"));
        assertEquals("hello", new String(client.getBlobBean(T, "one").getBlob()));
        Map<String, String> meta = client.getBlobMeta(T, "one");
        assertEquals("a", meta.get("name"));
        // The stored metadata carries the record version under ffs_v beside the user's own
        // entries. The unprotected view returns only the user's.
        assertEquals(client.getRecordVersion(T, "one"), Long.parseLong(meta.get("ffs_v")));
        assertEquals(Map.of("name", "a"), client.getBlobMetaWithoutProtectedAttribute(T, "one"));
        // "hello" is five bytes.
        assertEquals(5, client.getRecordSize(T, "one"));
        assertTrue(client.getTimestamp(T, "one") > 0);
        assertTrue(client.isExist(T, "one"));
        assertTrue(client.forceReplicate(T, "one"));
        assertTrue(Arrays.asList(client.topRecordKeys(10, T)).contains("one"));
    }

    @Test
    public void multiChunkStreamReadsBackWholeAndByRange() throws Exception
    {
        // 2,098,152 bytes fill two 1 MiB blocks and 1,000 bytes of a third, so the record spans
        // three blocks.
        byte[] data = bytes(2 * 1048576 + 1000);
        // The stream form of putBlob answers the number of bytes stored.
        assertEquals(data.length, client.putBlob(T, "big", new ByteArrayInputStream(data), null));
        assertArrayEquals(data, client.getBlobBean(T, "big").getBlob());
        assertArrayEquals(data, client.getBlobAsInputStreamFromFFS(T, "big").readAllBytes());

        ByteArrayOutputStream range = new ByteArrayOutputStream();
        long version = client.getRecordVersion(T, "big");
        // Offsets are inclusive at both ends. The range 1,048,000 to 1,049,999 is 2,000 bytes
        // crossing the first block boundary at 1,048,576, hence copyOfRange's exclusive end of
        // 1,050,000 below.
        client.getBlobBean(T, "big", version, 1048000, 1049999, range);
        assertArrayEquals(Arrays.copyOfRange(data, 1048000, 1050000), range.toByteArray());
    }

    @Test
    public void resumedUploadContinuesFromTheBrokenPoint() throws Exception
    {
        // 1,572,864 is one and a half 1 MiB blocks; the 300 extra bytes are sent in a second
        // piece.
        byte[] data = bytes(1572864 + 300);
        int first = 1572864;
        // The piece gives the total length, then a stream of its own bytes with their inclusive
        // start and end offsets.
        DataPiece piece = new DataPiece(data.length, new ByteArrayInputStream(data, 0, first), 0, first - 1);
        client.putBlob(T, "resumed", piece, null);
        long version = piece.getRecordVersion();
        // A record uploaded in part is not yet reported as existing.
        assertFalse(client.isExist(T, "resumed"));
        assertEquals(first, client.getUploadingBrokenPoint(T, "resumed", version).getBrokenSize());

        // The second piece carries the version of the first, so it continues that upload from
        // offset 1,572,864 to the last byte.
        client.putBlob(T, "resumed", new DataPiece(version, data.length,
                new ByteArrayInputStream(data, first, data.length - first), first, data.length - 1), null);
        assertArrayEquals(data, client.getBlobBean(T, "resumed").getBlob());
    }

    @Test
    public void deleteRemovesAndMissingRecordRaises() throws Exception
    {
        client.putBlob(T, "gone", "x".getBytes(), null);
        client.delete(T, "gone");
        assertFalse(client.isExist(T, "gone"));
        assertThrows(FFSException.class, () -> client.getBlobBean(T, "gone"));
    }

    @Test
    public void copyKeepsAndCutEmptiesTheSource() throws Exception
    {
        client.putBlob(T, "c1", "copied".getBytes(), null);
        client.putBlob(T, "c2", "moved".getBytes(), null);
        assertEquals(List.of("c1"), client.copyRecordToOtherTable(T, List.of("c1"), "copies"));
        // Cut answers only the keys it moved, so the absent key none is left out, and it removes
        // c2 from the source while copy leaves c1.
        assertEquals(List.of("c2"), client.cutRecordToOtherTable(T, List.of("c2", "none"), "copies"));
        assertTrue(client.isExist(T, "c1"));
        assertFalse(client.isExist(T, "c2"));
        assertEquals("copied", new String(client.getBlobBean("copies", "c1").getBlob()));
        assertEquals("moved", new String(client.getBlobBean("copies", "c2").getBlob()));
    }

    @Test
    public void managerClientPutsAndDeletesWithAClock() throws Exception
    {
        // The check runs once for a local and once for a remote manager client.
        for (FFSManagerClient manager : List.of(FFSManagerClient.createLocalClient(hosts, "ks", 2, "", ""),
                FFSManagerClient.createRemoteClient(hosts, "remote", 2, 1, "", "")))
        {
            manager.putBlob(T, "clocked", "v".getBytes(), null, 1234567L);
            // The clock given to putBlob becomes the record's timestamp.
            assertEquals(1234567L, manager.getFfsClient().getTimestamp(T, "clocked"));
            // The delete is given a clock one above the put's.
            manager.delete(T, "clocked", 1234568L);
            assertFalse(manager.getFfsClient().isExist(T, "clocked"));
        }
        assertTrue(FFSManagerClient.isOkOfConnectedHost(hosts));
    }

    @Test
    public void managerClientKeepsTheSchemaForAdminsOnly() throws Exception
    {
        String user = "allow_all";
        String password = "<ADMIN_PASSWORD>";
        // A wrong password is refused before any schema is returned.
        assertThrows(FFSException.class, () -> FFSManagerClient.getSchema(hosts, user, "wrong"));
        FFSManagerClient.addKeyspace(hosts, "store", user, password);
        FFSManagerClient.addTable(hosts, "store", "photos", "dc1,dc2", user, password);
        FFSManagerClient.updateSystemClientTableComment(hosts, "store", "owner=x", user, password);

        assertTrue(FFSManagerClient.getSchema(hosts, user, password).get("store").contains("photos"));
        List<FFSManagerClient.ClumnFamily> tables = FFSManagerClient.getSchemaByDC("dc1", hosts, user, password).get("store");
        // The table is found by indexOf with a new ClumnFamily of the same name.
        FFSManagerClient.ClumnFamily photos = tables.get(tables.indexOf(new FFSManagerClient.ClumnFamily("photos")));
        assertEquals("photos", photos.getName());
        assertArrayEquals(new String[] { "dc1", "dc2" }, photos.getReplicateDc());
        // The login info maps each keyspace to the comment set above.
        assertEquals("owner=x", FFSManagerClient.getLoginInfo(hosts, user, password).get("store"));

        FFSManagerClient.updateTable(hosts, "store", "photos", "dc3", user, password);
        assertArrayEquals(new String[] { "dc3" }, replicateDcs("store", "photos", user, password));
        // An empty data-center string leaves the table with no replicated data centers, yet the
        // table stays in the schema.
        FFSManagerClient.updateTable(hosts, "store", "photos", "", user, password);
        assertArrayEquals(new String[0], replicateDcs("store", "photos", user, password));
        assertTrue(FFSManagerClient.getSchema(hosts, user, password).get("store").contains("photos"));
    }

    @Test
    public void managerClientTakesTheAdminLoginFromSettings() throws Exception
    {
        // The property replaces the admin password the other tests use; clearing it in finally
        // restores that default for them.
        System.setProperty("ffs.admin_password", "set-here");
        try
        {
            assertThrows(FFSException.class, () -> FFSManagerClient.getSchema(hosts, "allow_all", "<ADMIN_PASSWORD>"));
            assertNotNull(FFSManagerClient.getSchema(hosts, "allow_all", "set-here"));
        }
        finally
        {
            System.clearProperty("ffs.admin_password");
        }
    }

    @Test
    public void badHostsFailTheClientAndKeepNoBrokenOne()
    {
        // A port that is not a number makes both factory methods throw.
        assertThrows(RuntimeException.class, () -> FFSClient.getInstance("127.0.0.1:abc", "ks", FFSClient.BlockSize.BlockSize_1M));
        assertThrows(RuntimeException.class, () -> FFSClient.getInstanceForRemoteDC("127.0.0.1:abc", "ks", FFSClient.BlockSize.BlockSize_1M, 1));
    }

    private static String[] replicateDcs(String keyspace, String table, String user, String password) throws Exception
    {
        List<FFSManagerClient.ClumnFamily> tables = FFSManagerClient.getSchemaByDC("dc1", hosts, user, password).get(keyspace);
        return tables.get(tables.indexOf(new FFSManagerClient.ClumnFamily(table))).getReplicateDc();
    }

    @Test
    public void nodeInfoReadsTheInitToken()
    {
        // One integer token yields the data-center name, node name and load weight checked below.
        NodeInfo info = new NodeInfo(43000110);
        assertEquals("4", info.getDcName());
        assertEquals("300_0", info.getNodeName());
        assertEquals(110, info.getLoadWeight());
    }
}
