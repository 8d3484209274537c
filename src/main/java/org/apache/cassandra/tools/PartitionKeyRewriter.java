/*
 * Copies every SSTable in an input folder to an output folder, replacing each partition's key with
 * keys read from a text file of "token,key" lines while keeping that partition's rows and deletion
 * info. main first opens one SSTable to get the table metadata and partitioner. It then scans the
 * key file once to find the first line whose token lies between the given start and end tokens,
 * and how many lines fall in that range. For each input SSTable it derives a per-key collision
 * count from the estimated key count, reopens the key file at that first line and streams
 * partitions through rewriteTable. rewriteTable wraps each partition in
 * ReplacedPKUnfilteredRowIterator under its new key, inserting keys generated from the previous
 * key and a counter between file keys.
 */
package org.apache.cassandra.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.stream.Stream;

import org.apache.cassandra.concurrent.TPC;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.DecoratedKey;
import org.apache.cassandra.db.DeletionTime;
import org.apache.cassandra.db.RegularAndStaticColumns;
import org.apache.cassandra.db.compaction.OperationType;
import org.apache.cassandra.db.lifecycle.LifecycleTransaction;
import org.apache.cassandra.db.marshal.CompositeType;
import org.apache.cassandra.db.rows.EncodingStats;
import org.apache.cassandra.db.rows.Row;
import org.apache.cassandra.db.rows.Unfiltered;
import org.apache.cassandra.db.rows.UnfilteredRowIterator;
import org.apache.cassandra.dht.IPartitioner;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.io.sstable.ISSTableScanner;
import org.apache.cassandra.io.sstable.SSTableWriterCreationHelper;
import org.apache.cassandra.io.sstable.format.SSTableReader;
import org.apache.cassandra.io.sstable.format.SSTableWriter;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.TableMetadataRef;
import org.apache.cassandra.utils.ByteBufferUtil;
import org.apache.cassandra.utils.JavaVersionDependent;

/**
 * Rewrite partition keys given a list of specific partition keys. Each key taken from the list may be followed by
 * generated keys whose murmur token "collides" with it.
 */
public class PartitionKeyRewriter
{
    /**
     * Runs once when the class loads, before main, so client-mode configuration and TPC are set up
     * before any SSTable is opened.
     */
    static
    {
        JavaVersionDependent.preventIllegalAccessWarnings();
        DatabaseDescriptor.clientInitialization();
        TPC.ensureInitialized(true);
    }

    public static void main(String[] args)
    {
        // parseArgs has already printed the error and the usage text when it returns null.
        Options opts = Options.parseArgs(args);
        if (opts == null)
            System.exit(1);

        // Only the -Data.db file of each SSTable is listed; listFiles gives null when the folder
        // cannot be read, which is handled the same as finding none.
        File[] inputSSTables = opts.inputFolder.listFiles((dir, name) -> name.endsWith("-Data.db"));
        if (inputSSTables == null || inputSSTables.length == 0)
        {
            System.err.println(String.format("Did not find any Data files in %s", opts.inputFolder));
            System.exit(1);
        }

        // The first Data file alone supplies the table metadata and partitioner, and every other
        // SSTable in the folder is opened with that same metadata.
        Descriptor inputDescriptor = Descriptor.fromFilename(inputSSTables[0]);
        TableMetadata metadata = null;
        IPartitioner partitioner = null;
        Token startToken = null;
        Token endToken = null;

        // open the source first, and determine where we are going to start
        PartitionKeysSource pkSourceData = null;
        CompositeType pkType = null;
        SSTableReader sstable = null;
        try
        {
            metadata = Util.metadataFromSSTable(inputDescriptor);

            sstable = SSTableReader.openNoValidation(inputDescriptor, TableMetadataRef.forOfflineTools(metadata));
            partitioner = sstable.getPartitioner();
            // This reader is only needed for its partitioner, so its reference is dropped right
            // away; each SSTable is reopened in the loop below.
            sstable.selfRef().release();

            // Both bounds are parsed with the partitioner's token factory, so they must be given
            // in that partitioner's token format.
            startToken = partitioner.getTokenFactory().fromString(opts.tokenStart);
            endToken = partitioner.getTokenFactory().fromString(opts.tokenEnd);
            pkSourceData = findPositionInKeySource(opts.partitionKeysSource, partitioner.getTokenFactory(), startToken, endToken);

            // The check runs after the key file scan, and the rewrite relies on it because key
            // text is parsed with CompositeType.fromString.
            if (!(metadata.partitionKeyType instanceof CompositeType))
                throw new RuntimeException("Only composite partition keys are supported are supported");
            pkType = (CompositeType) metadata.partitionKeyType;
        }
        catch (IOException e)
        {
            e.printStackTrace(System.err);
            System.exit(1);
        }

        // filePosition stays -1 when no line's token lay between the bounds; exiting here also
        // keeps availableTokens above zero for the division in the loop.
        if (pkSourceData.filePosition == -1)
        {
            System.err.println("There are 0 tokens that fit given bounds");
            System.exit(1);
        }

        // at this point everything seem fine, let's move on
        for (File inputSSTable : inputSSTables)
        {
            try
            {
                inputDescriptor = Descriptor.fromFilename(inputSSTable);
                // The output keeps the input's keyspace, table and format but goes to the output
                // folder under a prefixed generation.
                Descriptor outputDescriptor = new Descriptor(opts.outputFolder,
                                                             inputDescriptor.ksname,
                                                             inputDescriptor.cfname,
                                                             generation(opts.generationPrefix, inputDescriptor.generation),
                                                             inputDescriptor.formatType);

                sstable = SSTableReader.openNoValidation(inputDescriptor, TableMetadataRef.forOfflineTools(metadata));

                ISSTableScanner sstableScanner = sstable.getScanner();
                Stream<UnfilteredRowIterator> partitions = Util.iterToStream(sstableScanner);

                SSTableWriter.Factory factory = inputDescriptor.getFormat().getWriterFactory();
                // The writer uses the input's own format and component set and is tracked by an
                // offline RELOCATE transaction.
                SSTableWriter writer = factory.open(outputDescriptor,
                                                    SSTableWriterCreationHelper.toReplace(sstable),
                                                    Collections.emptyList(),
                                                    sstable.components(),
                                                    LifecycleTransaction.offline(OperationType.RELOCATE).sstableTracker());

                // Integer division spreads the estimated keys over the in-range file keys. For
                // example, 1000 estimated keys and 300 available tokens give 3, so each file key
                // is followed by 3 generated keys. With more file keys than estimated keys the
                // result is 0, and every partition takes a file key.
                int collisionsPerKey = (int) (sstable.estimatedKeys() / pkSourceData.availableTokens);

                if (collisionsPerKey > 0)
                    System.out.println(String.format("SSTable %s has around %s keys; will generate %s collisions per key",
                                                     inputDescriptor, sstable.estimatedKeys(), collisionsPerKey));

                // A new scanner per SSTable starts again at the first in-range line, so every
                // output SSTable draws its keys from the same point in the file.
                Scanner pkSourceScanner = pkSourceData.getScanner();
                rewriteTable(writer, inputDescriptor, partitions::iterator, pkSourceScanner, partitioner, pkType, collisionsPerKey);
                pkSourceScanner.close();
                sstableScanner.close();
            }
            catch (IOException e)
            {
                // A failed SSTable is reported, and the loop moves on to the next one.
                e.printStackTrace(System.err);
            }
            finally
            {
                // The reference is released even when the rewrite throws, so one failed sstable
                // does not keep its reader open while the next is processed; a reader that failed
                // to open leaves the previous one, already released.
                sstable.selfRef().ensureReleased();
            }
        }
    }

    /**
     * Builds the output generation by prepending the given prefix to the input generation.
     */
    private static int generation(int prefix, int inputGeneration)
    {
        // The decimal forms are concatenated, not added: prefix 9 and generation 15 give 915. A
        // result beyond int range, such as prefix 99999 with generation 123456, makes parseInt
        // throw NumberFormatException, which the IOException handler in main does not catch.
        return Integer.parseInt(String.valueOf(prefix) + String.valueOf(inputGeneration));
    }

    /**
     * Writes each input partition under a new key until either the input or the key file runs out,
     * then finishes and closes the writer. Keys come in groups of one file key followed by
     * collisionsPerKey generated keys.
     */
    private static void rewriteTable(SSTableWriter writer, Descriptor inputDescriptor, Iterable<UnfilteredRowIterator> partitions,
                                     Scanner pkSourceScanner, IPartitioner partitioner, CompositeType pkType, int collisionsPerKey)
    {

        System.out.println(String.format("Rewriting SSTable %s to %s", inputDescriptor, writer.descriptor));
        int collisions = collisionsPerKey; // this forces a first loop with an actual PK
        int partitionsWritten = 0;
        DecoratedKey dk = null; // set but we need to satisfy the compiler
        for (UnfilteredRowIterator partition : partitions)
        {
            try
            {
                // With collisionsPerKey 2, the keys run: file key A with the counter reset to 0, a
                // key from A with counter 0, a key from that one with counter 1, then the next
                // file key once the counter reaches 2. With 0, every partition takes a file key.
                if (collisions == collisionsPerKey)
                { // if it equals then generate a new key
                    // Key lines are read in order from the first in-range line, with no end-token
                    // check here. Only the text between the first and second comma is parsed as
                    // the key, and nextLine throws NoSuchElementException once the file is
                    // exhausted.
                    String pkString = pkSourceScanner.nextLine().split(",")[1];
                    dk = partitioner.decorateKey(pkType.fromString(pkString));
                    collisions = 0;
                }
                else
                { // create a "colliding" key
                    // Each generated key starts from the previous dk, which after the first step
                    // is itself a generated key, and the counter is passed as four big-endian
                    // bytes: counter 1 gives 0, 0, 0, 1.
                    dk = partitioner.decorateKey(ByteBufferUtil.generateMurmurCollision(dk.getKey(),
                                                                                        (byte) (collisions >>> 24),
                                                                                        (byte) (collisions >>> 16),
                                                                                        (byte) (collisions >>> 8),
                                                                                        (byte) collisions));
                    collisions++;
                }

                // Only the key changes; the static row, rows and deletion info are read from the
                // original partition as it is appended.
                ReplacedPKUnfilteredRowIterator newPartition = new ReplacedPKUnfilteredRowIterator(dk, partition);

                writer.append(newPartition);
                partitionsWritten++;
            }
            catch (NoSuchElementException e)
            {
                // Running out of keys ends this SSTable early: partitions already appended are
                // still finished and kept, and the rest of the input is not written.
                System.err.println("We ran out of PKs, closing SSTable.");
                break;
            }
        }
        // The writer is finished the same way whether the loop ended with the input or by running
        // out of keys.
        writer.finish(false);
        writer.close();
        System.out.println(String.format("Wrote %s partitions", partitionsWritten));
    }

    /**
     * Scans the key file once and returns the 0-based index of the first line whose token lies
     * within start and end inclusive, plus the number of such lines. Lines before start are
     * skipped, and the scan stops at the first token past end. With tokens -5, 2, 7, 12 and bounds
     * 0 and 10, the result is position 1 with 2 available tokens, and the scan stops at 12.
     */
    private static PartitionKeysSource findPositionInKeySource(File partitionKeysSource, Token.TokenFactory tokenFactory,
                                                               Token start, Token end) throws FileNotFoundException
    {
        long availableTokens = 0;
        int pos = -1; // this means we have 0 tokens that fit the range
        Scanner pkScanner = new Scanner(partitionKeysSource);
        int lineIndex = 0;
        while (pkScanner.hasNextLine())
        {
            String line = pkScanner.nextLine();
            // Only the text before the first comma is the token; a line without a comma is parsed
            // whole.
            Token token = tokenFactory.fromString(line.split(",")[0]);

            int startCmp = token.compareTo(start);
            int endCmp = token.compareTo(end);

            if (startCmp >= 0 && endCmp <= 0 && pos == -1)
            { // only want to determine where to start once and count the maximum available
                pos = lineIndex;
                availableTokens++;
            }
            else if (startCmp >= 0 && endCmp <= 0)
            {
                availableTokens++;
            }
            else if (endCmp > 0)
            { // we passed our endpoint, no need for iterating everything
                break;
            }

            lineIndex++;
        }
        pkScanner.close();
        System.out.println(String.format("There are %s available PKs, first position is %s", availableTokens, pos));
        return new PartitionKeysSource(partitionKeysSource, pos, availableTokens);
    }

    /**
     * Private class defining a {@link Scanner} for the input keys, also it holds the details of said source to allow scanners to be created
     * when and where needed
     */
    private static class PartitionKeysSource
    {
        public final File partitionKeysSource;
        /**
         * This is the zero-based line index of the first in-range key, or -1 when none was found.
         */
        public final int filePosition;
        /**
         * This is the count of in-range lines seen before the scan stopped; main divides each
         * SSTable's estimated key count by it.
         */
        public final long availableTokens;

        public PartitionKeysSource(File partitionKeysSource, int filePosition, long availableTokens)
        {
            this.partitionKeysSource = partitionKeysSource;
            this.filePosition = filePosition;
            this.availableTokens = availableTokens;
        }

        /**
         * Opens a new scanner on each call and skips filePosition lines, so the first nextLine
         * returns the first in-range key; with -1, nothing is skipped. main closes each scanner
         * after its rewrite.
         */
        public Scanner getScanner() throws FileNotFoundException
        {
            Scanner scanner = new Scanner(partitionKeysSource);
            for (int i = 0; i < filePosition; i++)
            { // we force the scanner to fast forward to the actual position where it needs to be
                scanner.nextLine();
            }

            return scanner;
        }

    }

    /**
     * Private implementation of {@link UnfilteredRowIterator} that allows replacing the partition information
     */
    private static class ReplacedPKUnfilteredRowIterator implements UnfilteredRowIterator
    {
        /**
         * This key is what partitionKey() reports; every other call goes to the wrapped partition.
         */
        private final DecoratedKey newPartitionkey;
        private final UnfilteredRowIterator iterator;

        public ReplacedPKUnfilteredRowIterator(DecoratedKey newPartitionKey, UnfilteredRowIterator iterator)
        {
            this.newPartitionkey = newPartitionKey;
            this.iterator = iterator;
        }

        @Override
        public TableMetadata metadata()
        {
            return iterator.metadata();
        }

        @Override
        public boolean isReverseOrder()
        {
            return iterator.isReverseOrder();
        }

        @Override
        public RegularAndStaticColumns columns()
        {
            return iterator.columns();
        }

        @Override
        public DecoratedKey partitionKey()
        {
            return newPartitionkey;
        }

        @Override
        public Row staticRow()
        {
            return iterator.staticRow();
        }

        @Override
        public boolean hasNext()
        {
            return iterator.hasNext();
        }

        @Override
        public Unfiltered next()
        {
            return iterator.next();
        }

        @Override
        public DeletionTime partitionLevelDeletion()
        {
            return iterator.partitionLevelDeletion();
        }

        @Override
        public EncodingStats stats()
        {
            return iterator.stats();
        }

        @Override
        public void close()
        {
            // Closing the wrapper closes the original partition iterator.
            iterator.close();
        }
    }

    private static class Options
    {
        public final File inputFolder;
        public final File outputFolder;
        public final File partitionKeysSource;
        public final String tokenStart;
        public final String tokenEnd;
        public final int generationPrefix;

        private Options(File inputFolder, File outputFolder, File partitionKeysSource, String tokenStart,
                        String tokenEnd, int generationPrefix)
        {
            this.inputFolder = inputFolder;
            this.outputFolder = outputFolder;
            this.partitionKeysSource = partitionKeysSource;
            this.tokenStart = tokenStart;
            this.tokenEnd = tokenEnd;
            this.generationPrefix = generationPrefix;
        }

        /**
         * Expects exactly six arguments in the order printed by printUsage. Any failure, including
         * a non-numeric generation prefix, is reported with the usage text and returns null, on
         * which main exits with status 1.
         */
        public static Options parseArgs(String[] args)
        {
            try
            {
                if (args.length != 6)
                    throw new IllegalArgumentException("Wrong number of arguments: " + args.length);

                File inputFolder = new File(args[0]);
                if (!inputFolder.exists())
                    throw new IllegalArgumentException("Data file " + inputFolder.getAbsolutePath() + " does not exist");
                if (!inputFolder.isDirectory())
                    throw new IllegalArgumentException("Input directory " + inputFolder + " is not a directory");

                File outputFolder = new File(args[1]);
                if (!outputFolder.exists())
                    throw new IllegalArgumentException("Output directory " + outputFolder.getAbsolutePath() + " does not exist");
                if (!outputFolder.isDirectory())
                    throw new IllegalArgumentException("Output directory " + outputFolder + " is not a directory");

                // The key file is only checked for existence here; its lines are parsed only when
                // they are read.
                File partitionKeysSource = new File(args[2]);
                if (!partitionKeysSource.exists())
                    throw new IllegalArgumentException("Partition keys file "  + partitionKeysSource.getAbsolutePath() +"does not exist");

                // Token strings are kept as text and parsed in main once the partitioner is known.
                String startToken = args[3];
                String endToken = args[4];
                int generationPrefix = Integer.parseInt(args[5]);

                return new Options(inputFolder, outputFolder, partitionKeysSource, startToken, endToken, generationPrefix);
            }
            catch (Exception e)
            {
                errorMsg(e.getMessage());
                return null;
            }
        }

        private static void errorMsg(String msg)
        {
            System.err.println(msg);
            printUsage();
        }

        private static void printUsage()
        {
            String usage = "usage: <path to input folder> <path to output folder> <path to partition keys> <token start> <token end> <generation prefix>";
            System.out.println(usage);
        }
    }


}
