/*
 * Starts a node with the backup service enabled, on a temp directory holding keyspaces azks and
 * cks. When an emulator endpoint is given, it also builds a shared-key Azure client and an account
 * SAS token. The Azure tests create stores through CQL on new random containers, then verify them,
 * or run a backup and a restore through them. The composite tests map datacenter names to
 * filesystem stores and check which store receives writes, reads, backups and restores.
 */
package org.example.backups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.UUID;

import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.common.StorageSharedKeyCredential;
import com.azure.storage.common.sas.AccountSasPermission;
import com.azure.storage.common.sas.AccountSasResourceType;
import com.azure.storage.common.sas.AccountSasService;
import com.azure.storage.common.sas.AccountSasSignatureValues;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.service.CassandraDaemon;
import org.apache.cassandra.service.StorageService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Azure store against the local emulator whose endpoint .ci/run passes in the system property
 * azure.emulator.endpoint (its tests skip without it), and the composite store.
 */
class RemoteAndCompositeStoresTest
{
    /** The emulator's account key, the same for every emulator install. */
    private static final String EMULATOR_KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";
    /**
     * Null when the property is absent; startNode then leaves the client and token unset, and
     * assumeTrue skips the Azure tests.
     */
    private static final String ENDPOINT = System.getProperty("azure.emulator.endpoint");

    @TempDir
    static Path dir;
    private static BlobServiceClient service;
    private static String sasToken;


    @BeforeAll
    static void startNode() throws Exception
    {
        Path data = Files.createDirectories(dir.resolve("data"));
        // One keyspace for each backup test, so their backups stay apart.
        Files.writeString(data.resolve("schema.txt"), "azks.t1 UTF8Type\ncks.t1 UTF8Type\n");
        // The node starts before the endpoint check, so the composite tests still run without the
        // emulator.
        NodeSettings.start(data);
        if (ENDPOINT == null)
            return;
        StorageSharedKeyCredential key = new StorageSharedKeyCredential("devstoreaccount1", EMULATOR_KEY);
        // Account SAS valid for one hour, with read, write, delete, list, add and create on the
        // blob service for service, container and object resources. encode() gives the query
        // string that is passed as sas_token.
        sasToken = new AccountSasSignatureValues(OffsetDateTime.now().plusHours(1), AccountSasPermission.parse("rwdlac"),
                                                 AccountSasService.parse("b"), AccountSasResourceType.parse("sco"))
                   .generateSasQueryParameters(key).encode();
        service = new BlobServiceClientBuilder().endpoint(ENDPOINT).credential(key).buildClient();
    }

    @AfterAll
    static void restoreSettings()
    {
        NodeSettings.restore();
    }

    private static String newContainer()
    {
        // 'c' plus the UUID's hex without dashes gives each test a new lowercase container name.
        return service.createBlobContainer("c" + UUID.randomUUID().toString().replace("-", "")).getBlobContainerName();
    }

    private static String createAzureStore(String name, String container)
    {
        // Creation does not check that the container exists, as the az3 store below shows.
        return CassandraDaemon.execute("CREATE BACKUP STORE " + name + " USING 'AzureBlobStore' WITH settings = {'endpoint': '" + ENDPOINT
                                       + "', 'container': '" + container + "', 'sas_token': '" + sasToken + "'}");
    }

    private static BlobStore store(String name)
    {
        // Looks up the stored metadata by name and builds the live BlobStore through the backup
        // service, so the test can write and read blobs directly; get() expects the store to
        // exist.
        return DatabaseDescriptor.getBackupService().builder().withMetadata(DatabaseDescriptor.getBackupsRepository().getBackupStore(name).get()).build().newBlobStore();
    }

    @Test
    void verifyAzureStoreThroughCql()
    {
        assumeTrue(ENDPOINT != null, "no emulator");
        String container = newContainer();
        assertEquals("OK", createAzureStore("az1", container));
        assertEquals("OK", CassandraDaemon.execute("VERIFY BACKUP STORE az1"));
        // A second store on the same endpoint and container is refused.
        assertEquals("Error: Store az2 points to the same physical location of store az1", createAzureStore("az2", container));
        assertEquals("OK", createAzureStore("az3", "nosuchcontainer"));
        // The missing container is only detected when VERIFY uploads a blob.
        assertTrue(CassandraDaemon.execute("VERIFY BACKUP STORE az3").startsWith("Error: Unable to upload blob"));
    }

    @Test
    void backupAndRestoreThroughAzure() throws Exception
    {
        assumeTrue(ENDPOINT != null, "no emulator");
        // A data file in the table's directory; after the restore its content must match exactly.
        Path sstable = Files.createDirectories(dir.resolve("data/azks/t1")).resolve("azks-t1-bb-1-plain-Data.db");
        Files.writeString(sstable, "UTF8Type\nk1\n");
        createAzureStore("az5", newContainer());
        assertEquals("OK", CassandraDaemon.execute("CREATE BACKUP CONFIGURATION azc OF azks TO STORE az5 WITH frequency = '0 3 * * *' AND enabled = false"));
        // The backup id is on the second line of the output.
        String backup = CassandraDaemon.execute("RUN BACKUP azc").split("\n")[1];
        // Polls for up to 20 s until the backup shows COMPLETE. A timeout ends the loop without
        // failing, and the restore check below then fails.
        for (long end = System.currentTimeMillis() + 20000; !CassandraDaemon.execute("LIST BACKUPS FROM KEYSPACE azks").contains(" | COMPLETE | ") && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        // Deleting the file means that its reappearance proves the restore wrote it.
        Files.delete(sstable);

        assertTrue(CassandraDaemon.execute("RESTORE azks FROM BACKUP " + backup + " FROM STORE az5").startsWith("restore_id"));
        for (long end = System.currentTimeMillis() + 20000; !Files.exists(sstable) && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        assertEquals("UTF8Type\nk1\n", Files.readString(sstable));
    }

    @Test
    void compositeStoreUsesTheLocalDatacentersStore() throws Exception
    {
        for (String name : new String[]{ "cfs1", "cfs2" })
            CassandraDaemon.execute("CREATE BACKUP STORE " + name + " USING 'FSBlobStore' WITH settings = {'path': '" + Files.createDirectories(dir.resolve(name)) + "'}");
        String localDc = DatabaseDescriptor.getLocalDataCenter();
        // Keys are datacenter names and values are store names; the local datacenter maps to cfs1.
        assertEquals("OK", CassandraDaemon.execute("CREATE BACKUP STORE cm1 USING 'CompositeBlobStore' WITH settings = {'" + localDc + "': 'cfs1', 'other': 'cfs2'}"));
        // A composite store may not name another composite store.
        assertEquals("Error: Invalid nesting of composite store(s): 'cm1'",
                     CassandraDaemon.execute("CREATE BACKUP STORE cm2 USING 'CompositeBlobStore' WITH settings = {'" + localDc + "': 'cm1'}"));

        // Writes 3 zero bytes through cm1; only cfs1, the local datacenter's store, receives the
        // blob.
        store("cm1").writeBlob(BlobStorePath.of("b"), new ByteArrayInputStream(new byte[3]), 3);
        assertTrue(Files.exists(dir.resolve("cfs1").resolve("b")));
        assertFalse(Files.exists(dir.resolve("cfs2").resolve("b")));
        Path part = dir.resolve("b.part");
        // Reading back through cm1 returns 2, and the part file outside both stores holds 2 bytes.
        assertEquals(2, store("cm1").downloadBlob(BlobStorePath.of("b"), part, 0, 2));
        assertEquals(2, Files.size(part));
    }

    @Test
    void compositeWithoutThisDatacentersStoreIsSkipped() throws Exception
    {
        for (String name : new String[]{ "cfs3", "cfs4" })
            CassandraDaemon.execute("CREATE BACKUP STORE " + name + " USING 'FSBlobStore' WITH settings = {'path': '" + Files.createDirectories(dir.resolve(name)) + "'}");
        // A composite with no entry for this datacenter is still accepted at creation.
        assertEquals("OK", CassandraDaemon.execute("CREATE BACKUP STORE cm3 USING 'CompositeBlobStore' WITH settings = {'other': 'cfs3'}"));
        assertEquals("OK", CassandraDaemon.execute("CREATE BACKUP CONFIGURATION cc OF cks TO STORE cm3, cfs4 WITH frequency = '0 3 * * *' AND enabled = false"));
        // Backs up to cm3 and cfs4. cm3 names no store here, so the manifest is looked for only
        // under cfs4.
        String backup = CassandraDaemon.execute("RUN BACKUP cc").split("\n")[1];
        // The manifest lies under the store directory at snapshots/<host id>/<backup
        // id>/backup.json.
        Path manifest = dir.resolve("cfs4/snapshots/" + StorageService.instance.getLocalHostId() + "/" + backup + "/backup.json");
        for (long end = System.currentTimeMillis() + 10000; !Files.exists(manifest) && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        assertTrue(Files.exists(manifest));
        // A restore from cm3 fails because cm3 names no store for the local datacenter.
        assertEquals("Error: Cannot restore from the backup store cm3 as it names no store for datacenter " + DatabaseDescriptor.getLocalDataCenter(),
                     CassandraDaemon.execute("RESTORE cks FROM BACKUP " + backup + " FROM STORE cm3"));
    }
}
