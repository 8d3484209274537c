/*
 * Runs two offline sstable tools in child JVMs against sstables written into a JUnit temporary
 * directory, then reads their output back to check it. writeSSTable turns a text Data file into a
 * source sstable and copies its partitions through a writer into a table directory. run starts a
 * tool class with this JVM's java and class path, pointing node.data_dir at the test directory.
 * partitions reads a Data file back as one "key row …" string per partition. The downgrader test
 * checks the rewritten copy, the kept source and an unknown-table exit. The rewriter test checks
 * which listed keys survive the bounds and which colliding keys are added.
 */
package org.example.sstable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cassandra.db.DecoratedKey;
import org.apache.cassandra.db.lifecycle.LifecycleTransaction;
import org.apache.cassandra.db.compaction.OperationType;
import org.apache.cassandra.db.marshal.CompositeType;
import org.apache.cassandra.db.marshal.TypeParser;
import org.apache.cassandra.db.rows.UnfilteredRowIterator;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.io.sstable.ISSTableScanner;
import org.apache.cassandra.io.sstable.SSTableWriterCreationHelper;
import org.apache.cassandra.io.sstable.format.SSTableFormat;
import org.apache.cassandra.io.sstable.format.SSTableReader;
import org.apache.cassandra.io.sstable.format.SSTableWriter;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.TableMetadataRef;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class SSTableToolsTest
{
    /**
     * The partition key is a composite of text and int, so keys print as strings such as "a:1".
     * Every helper here reads and writes with this one metadata.
     */
    private static final TableMetadata TABLE = new TableMetadata("ks1", "t1", TypeParser.parse("CompositeType(UTF8Type,Int32Type)"));

    /**
     * JUnit gives each test a fresh directory, so both tests can use the same "staging", "in" and
     * "out" names without clashing.
     */
    @TempDir
    Path dir;

    /**
     * Writes one sstable at the current version into tableDir through the stand-in's writer: partitions "a:i" with row "v=i",
     * i = 1..count, read from a hand-laid Data file in a staging directory.
     */
    private static void writeSSTable(File tableDir, File staging, int count) throws Exception
    {
        tableDir.mkdirs();
        staging.mkdirs();
        // The text starts with the key type's string, then has one "key<TAB>row" line per
        // partition. For count 2 it is the type line, then "a:1\tv=1" and "a:2\tv=2".
        StringBuilder text = new StringBuilder(TABLE.partitionKeyType + "\n");
        for (int i = 1; i <= count; i++)
            text.append("a:").append(i).append("\tv=").append(i).append('\n');
        // The name has to follow the Data-file naming that Descriptor.fromFilename parses. Staging
        // keeps this hand-laid file out of tableDir.
        File input = new File(staging, "ks1-t1-bb-1-plain-Data.db");
        Files.writeString(input.toPath(), text);
        SSTableReader source = SSTableReader.openNoValidation(Descriptor.fromFilename(input), TableMetadataRef.forOfflineTools(TABLE));

        // The sstable written here has generation 1 and the PLAIN format. The downgrade test later
        // expects its output at generation 2, next to this file.
        Descriptor descriptor = new Descriptor(tableDir, "ks1", "t1", 1, SSTableFormat.Type.PLAIN);
        // The writer is opened through an offline lifecycle transaction's tracker, so no running
        // node is needed.
        SSTableWriter writer = descriptor.getFormat().getWriterFactory().open(descriptor, new SSTableWriterCreationHelper(TABLE), Collections.emptyList(),
                                                                              Collections.emptySet(), LifecycleTransaction.offline(OperationType.RELOCATE).sstableTracker());
        // Every partition of the source is appended to the writer in the order the scanner gives
        // them.
        ISSTableScanner scanner = source.getScanner();
        while (scanner.hasNext())
            writer.append(scanner.next());
        writer.finish(false);
    }

    /**
     * Renders each partition as its key followed by each row's string form, separated by spaces.
     * The three-partition sstable gives "a:1 v=1", "a:2 v=2" and "a:3 v=3".
     */
    private static List<String> partitions(File data) throws Exception
    {
        List<String> result = new ArrayList<>();
        SSTableReader reader = SSTableReader.openNoValidation(Descriptor.fromFilename(data), TableMetadataRef.forOfflineTools(TABLE));
        ISSTableScanner scanner = reader.getScanner();
        while (scanner.hasNext())
        {
            UnfilteredRowIterator partition = scanner.next();
            // The cast holds because TABLE's key type was parsed from a CompositeType string.
            StringBuilder line = new StringBuilder(((CompositeType) TABLE.partitionKeyType).getString(partition.partitionKey().getKey()));
            while (partition.hasNext())
                line.append(' ').append(partition.next());
            result.add(line.toString());
        }
        return result;
    }

    /**
     * The child runs this JVM's java with the same class path, so it loads the same classes.
     * DatabaseDescriptor.clientInitialization reads node.data_dir as its data directory, which
     * here is the test directory.
     */
    private static Process run(Path dataDir, String tool, String... args) throws Exception
    {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Dnode.data_dir=" + dataDir,
                                                       "-cp", System.getProperty("java.class.path"), "org.apache.cassandra.tools." + tool));
        command.addAll(List.of(args));
        // Standard error is merged into standard output, so one stream holds every message the
        // tests search. waitFor is needed before exitValue, which throws while the process still
        // runs.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.waitFor();
        return process;
    }

    @Test
    public void downgradeRewritesEachSSTableAtTheTargetVersionKeepingTheSource() throws Exception
    {
        // The schema file in the data directory gives ks1.t1 the same composite key type as TABLE,
        // plus a UTF8Type column v.
        Files.writeString(dir.resolve("schema.txt"), "ks1.t1 CompositeType(UTF8Type,Int32Type) v:UTF8Type\n");
        // The sstables go under the keyspace/table layout below the data directory, ks1/t1.
        File table = dir.resolve("ks1/t1").toFile();
        writeSSTable(table, dir.resolve("staging").toFile(), 3);
        // Run with -k. The test then expects the source Data file to be still present after the
        // rewrite.
        Process process = run(dir, "StandaloneDowngrader", "-k", "ks1", "t1");
        String out = new String(process.getInputStream().readAllBytes());
        // The tool's full output is the failure message, so a non-zero exit shows why.
        assertEquals(0, process.exitValue(), out);
        assertTrue(out.contains("Found 1 sstables to rewrite."), out);
        // The rewritten copy takes the next generation, 2, and its file name carries "aa". It must
        // hold the same three partitions in order.
        assertEquals(List.of("a:1 v=1", "a:2 v=2", "a:3 v=3"), partitions(new File(table, "ks1-t1-aa-2-plain-Data.db")));
        assertTrue(new File(table, "ks1-t1-bb-1-plain-Data.db").exists());

        // A table missing from the schema must make the tool exit with 1 and name it as
        // ks1.nosuch.
        process = run(dir, "StandaloneDowngrader", "ks1", "nosuch");
        assertEquals(1, process.exitValue());
        assertTrue(new String(process.getInputStream().readAllBytes()).contains("Unknown keyspace/table ks1.nosuch"));
    }

    @Test
    public void rewriterTakesListedKeysWithinBoundsAndAddsCollidingKeys() throws Exception
    {
        File in = dir.resolve("in").toFile();
        File out = dir.resolve("out").toFile();
        out.mkdirs();
        writeSSTable(in, dir.resolve("staging").toFile(), 4);
        // Each line is "number,key". With the bounds 0 and 10 passed below, -10 and 20 lie outside
        // them.
        Files.writeString(dir.resolve("keys.csv"), "-10,k:1\n5,k:2\n7,k:3\n9,k:4\n20,k:5\n");
        Process process = run(dir, "PartitionKeyRewriter", in.getPath(), out.getPath(), dir.resolve("keys.csv").toString(), "0", "10", "9");
        assertEquals(0, process.exitValue(), new String(process.getInputStream().readAllBytes()));

        // The output file name, with generation 91, is fixed by the tool. The test only reads it
        // back.
        File data = new File(out, "ks1-t1-bb-91-plain-Data.db");
        SSTableReader reader = SSTableReader.openNoValidation(Descriptor.fromFilename(data), TableMetadataRef.forOfflineTools(TABLE));
        ISSTableScanner scanner = reader.getScanner();
        List<DecoratedKey> keys = new ArrayList<>();
        while (scanner.hasNext())
            keys.add(scanner.next().partitionKey());
        // The output holds four partitions: k:2, a different key with k:2's token, k:3, and a
        // different key with k:3's token.
        assertEquals(4, keys.size());
        CompositeType type = (CompositeType) TABLE.partitionKeyType;
        assertEquals("k:2", type.getString(keys.get(0).getKey()));
        assertEquals("k:3", type.getString(keys.get(2).getKey()));
        // i = 1 and i = 3 compare positions 0 with 1 and 2 with 3. Each pair has different keys
        // but equal tokens, which makes them adjacent in the scanner's token order.
        for (int i : new int[]{ 1, 3 })
        {
            assertNotEquals(keys.get(i - 1).getKey(), keys.get(i).getKey());
            assertEquals(keys.get(i - 1).getToken(), keys.get(i).getToken());
        }
    }
}
