/*
 * Rewrites a table's sstables to a given target version from a standalone process, outside a
 * running node. A subclass's main calls run. run parses arguments into Options, loads the
 * configuration and schema, and collects descriptor and component pairs from explicit files or
 * directories, a snapshot, incremental backups or the live data directories. It opens each pair
 * that has a Data component and skips sstables already at the target version. It then rewrites
 * each remaining sstable in its own offline LifecycleTransaction through a Regrader. Every path
 * ends the JVM with System.exit: status 0 after all rewrites, or 1 on a bad argument, a setup
 * error or the first failed rewrite.
 */
package org.apache.cassandra.tools;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.RateLimiter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.Directories;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.db.compaction.CompactionManager;
import org.apache.cassandra.db.compaction.OperationType;
import org.apache.cassandra.db.compaction.Regrader;
import org.apache.cassandra.db.lifecycle.LifecycleTransaction;
import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.io.sstable.SSTable;
import org.apache.cassandra.io.sstable.format.SSTableReader;
import org.apache.cassandra.io.sstable.format.Version;
import org.apache.cassandra.schema.Schema;
import org.apache.cassandra.utils.JVMStabilityInspector;
import org.apache.cassandra.utils.OutputHandler;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;

public abstract class StandaloneRegrader
{
    /**
     * Option names are shared between getCmdLineOptions, which registers them, and parseArgs,
     * which looks them up, so changing one constant changes the flag users type.
     */
    private static final String BACKUPS_OPTION = "backups";
    private static final String DEBUG_OPTION = "debug";
    private static final String HELP_OPTION = "help";
    private static final String KEEP_SOURCE = "keep-source";
    private static final String OUTPUT_DIR = "output-dir";
    private static final String THROUGHPUT = "throughput";
    private static final String KEEP_GENERATION = "keep-generation";
    private static final String SSTABLE_FILES = "sstable-files";

    /**
     * Never returns normally: it exits with 0 after all rewrites finish, and with 1 when setup
     * fails or any single rewrite fails.
     */
    public static void run(String[] args, Version targetVersion, String toolname, OperationType operationType)
    {
        // parseArgs exits the process itself on --help or invalid input, so execution only
        // continues here with fully parsed options.
        Options options = Options.parseArgs(args, toolname);
        // load configuration.
        Util.initDatabaseDescriptor();

        try
        {
            // outputDirectory stays null without -o, and that null later selects the in-place
            // Regrader constructor. A given directory is checked for existence and writability
            // before the schema is loaded, so a bad path fails early.
            File outputDirectory = null;
            if (options.outputDir != null)
            {
                outputDirectory = new File(options.outputDir);
                if (!outputDirectory.exists()) {
                    throw new IllegalArgumentException(outputDirectory + " doesn't exist.");
                }
                if (!outputDirectory.canWrite()) {
                    throw new IllegalArgumentException(outputDirectory + " is not writable.");
                }
            }

            // The schema must be loaded from disk before the keyspace and table lookup below can
            // succeed.
            Schema.instance.loadFromDisk(false);

            // An unknown keyspace or table throws here; the outer catch prints only the message
            // and exits with 1.
            if (Schema.instance.getTableMetadataRef(options.keyspace, options.table) == null)
                throw new IllegalArgumentException(String.format("Unknown keyspace/table %s.%s",
                        options.keyspace,
                        options.table));
            // The sstables to rewrite are opened one by one below from the collected descriptors.
            Keyspace keyspace = Keyspace.openWithoutSSTables(options.keyspace);
            ColumnFamilyStore cfs = keyspace.getColumnFamilyStore(options.table);

            // The debug flag controls the handler's output as well as whether stack traces are
            // printed in the catch blocks.
            OutputHandler handler = new OutputHandler.SystemOutput(false, options.debug);
            Collection<Map.Entry<Descriptor, Set<Component>>> descriptorsAndComponents = collectDescriptors(options, cfs);
            Collection<SSTableReader> readers = new ArrayList<>();

            for (Map.Entry<Descriptor, Set<Component>> entry : descriptorsAndComponents)
            {
                Set<Component> components = entry.getValue();
                // Entries without a Data component cannot be opened as sstables and are skipped
                // without any message.
                if (!components.contains(Component.DATA))
                    continue;

                try
                {
                    SSTableReader sstable = SSTableReader.openNoValidation(entry.getKey(), components, cfs);
                    // An sstable already at the target version needs no rewrite, so its self
                    // reference is released at once and it is left out of readers. For example,
                    // running the downgrade tool twice leaves already-downgraded files untouched.
                    if (sstable.descriptor.version.equals(targetVersion))
                    {
                        sstable.selfRef().release();
                        continue;
                    }
                    readers.add(sstable);
                }
                catch (Exception e)
                {
                    // A load failure only skips that sstable; the others are still rewritten, and
                    // the stack trace is printed only with --debug.
                    JVMStabilityInspector.inspectThrowable(e);
                    System.err.println(String.format("Error Loading %s: %s", entry.getKey(), e.getMessage()));
                    if (options.debug)
                        e.printStackTrace(System.err);
                }
            }

            // The count excludes sstables that failed to load and those already at the target
            // version.
            int numSSTables = readers.size();
            handler.output("Found " + numSSTables + " sstables to rewrite.");
            for (SSTableReader sstable : readers)
            {
                // Each sstable gets its own offline transaction, closed by try-with-resources, so
                // a failure affects only the sstable being rewritten.
                try (LifecycleTransaction txn = LifecycleTransaction.offline(operationType, sstable))
                {
                    // The throughput limiter is only built on the output-directory path. Without
                    // -o, options.throughput is Double.MAX_VALUE bytes per second, which is
                    // effectively unlimited.
                    Regrader regrader = outputDirectory == null
                            ? new Regrader(cfs, txn, handler, targetVersion)
                            : Regrader.createOfflineRegrader(cfs,
                            txn,
                            handler,
                            targetVersion,
                            outputDirectory,
                            RateLimiter.create(options.throughput));
                    // parseArgs has already rejected keepSource and keepGeneration together, so at
                    // most one of them is true here.
                    regrader.regrade(options.keepSource, options.keepGeneration);
                }
                catch (Exception e)
                {
                    // The first failed rewrite aborts the whole run with status 1, and sstables
                    // rewritten earlier in the loop stay rewritten.
                    System.err.println(String.format("Error rewriting %s: %s", sstable, e.getMessage()));
                    if (options.debug)
                        e.printStackTrace(System.err);
                    System.exit(1);
                }
                finally
                {
                    // Drops the self reference taken when the sstable was opened, whether the
                    // rewrite completed or threw.
                    sstable.selfRef().ensureReleased();
                }
            }

            // Waits up to five minutes for compaction work to finish, then for file deletions
            // queued by the transactions, so that removed source files are gone before the process
            // exits.
            CompactionManager.instance.finishCompactionsAndShutdown(5, TimeUnit.MINUTES);
            LifecycleTransaction.waitForDeletions();
            System.exit(0);
        }
        catch (Exception e)
        {
            // Setup failures, such as a missing output directory or an unknown table, print only
            // their message, with the stack trace added under --debug.
            System.err.println(e.getMessage());
            if (options.debug)
                e.printStackTrace(System.err);
            System.exit(1);
        }
    }

    /**
     * Prior to iterating through list of sstables to rewrite, collect a list of descriptors and components
     * based on the input options. This method can accept sstable files passed in via the sstable-files option,
     * a snapshot, the incremental backup sstables or the live sstables of the table.
     * It returns a list of sstables/components that the regrader should operate on as a result.
     * @param options Regrader options
     * @param cfs Regrader column family object
     * @return Collection of sstables/components that the regrader should operate on.
     */
    private static Collection<Map.Entry<Descriptor, Set<Component>>> collectDescriptors(final Options options,
                                                                                        ColumnFamilyStore cfs)
    {
        // Each entry pairs one sstable descriptor with the set of component files found for it.
        Collection<Map.Entry<Descriptor, Set<Component>>> descriptorsAndComponents;
        // filesAndDirs is non-null only when --sstable-files was given, since only that Options
        // constructor sets it.
        if (options.filesAndDirs != null)
        {
            descriptorsAndComponents = options.filesAndDirs.stream()
                        .flatMap(p -> {
                            // A file passed directly is not checked by name here;
                            // Descriptor.fromFilenameWithComponent below parses it, and any throw
                            // ends the run through run's outer catch.
                            if (Files.isRegularFile(p))
                            {
                                System.out.printf("Will try performing upgrade/downgrade on file %s%n", p);
                                return Stream.of(p.toFile());
                            }
                            else if (Files.isDirectory(p))
                            {
                                System.out.printf("Collecting sstables in directory %s%n", p);
                                // Files.list reads only direct children, without recursion.
                                // Keeping only Data component files yields each sstable once even
                                // though it has several component files.
                                try
                                {
                                    // walk the directory, regular file with 'Data.db' name
                                    // will be used for upgrade/downgrade
                                    return Files.list(p)
                                                .filter(regularFile -> Files.isRegularFile(regularFile))
                                                .filter(regularFile -> Descriptor.validFilename(regularFile.getFileName().toString()))
                                                .map(Path::toFile)
                                                .filter(f -> Descriptor.componentFromFilename(f) == Component.DATA);
                                }
                                catch (IOException e)
                                {
                                    // The lambda cannot throw a checked IOException, so it is
                                    // wrapped; run's outer catch then prints it and exits with 1.
                                    throw new RuntimeException(e);
                                }
                            }
                            // Paths that are neither a regular file nor a directory contribute
                            // nothing.
                            return Stream.empty();
                        })
                        .map(Descriptor::fromFilenameWithComponent)
                        .map(p -> Maps.<Descriptor, Set<Component>>immutableEntry(p.left,
                                                                               SSTable.discoverComponentsFor(p.left)))
                        .collect(Collectors.toList());
        }
        else
        {
            // OnTxnErr.THROW is passed so the lister throws on transaction-log errors rather than
            // going on.
            Directories.SSTableLister lister = cfs.getDirectories().sstableLister(Directories.OnTxnErr.THROW);
            // The snapshot branch is tried before backups; parseArgs already rejects combining the
            // two, and with neither set only the live sstables are listed.
            if (options.snapshot != null)
                lister.onlyBackups(true).snapshots(options.snapshot);
            else if (options.backups)
                lister.onlyBackups(true);
            else
                lister.includeBackups(false);
            // The lister's map already holds the components for each descriptor, so no per-file
            // discovery is needed on this path.
            descriptorsAndComponents = lister.list().entrySet();
        }
        return descriptorsAndComponents;
    }

    /**
     * Holds either a snapshot name or a filesAndDirs list, depending on which constructor ran; the
     * other is always null.
     */
    private static class Options
    {
        public final String keyspace;
        public final String table;
        public final String snapshot;
        public final List<Path> filesAndDirs;

        public boolean backups;
        public boolean debug;
        public boolean keepSource;
        public boolean keepGeneration;

        public String outputDir;
        /**
         * Stored in bytes per second after parseArgs multiplies the MB/s value by 1024 * 1024.
         */
        public double throughput = Double.MAX_VALUE;

        /**
         * Used for the positional form; snapshot may be null, which means the live sstables or
         * backups are listed.
         */
        private Options(String keyspace, String table, String snapshot)
        {
            this.keyspace = keyspace;
            this.table = table;
            this.snapshot = snapshot;
            this.filesAndDirs = null;
        }

        /**
         * Used with --sstable-files; a snapshot cannot be combined with this mode.
         */
        private Options(String keyspace, String table, List<Path> filesAndDirs)
        {
            this.keyspace = keyspace;
            this.table = table;
            this.snapshot = null;
            this.filesAndDirs = filesAndDirs;
        }

        /**
         * Returns the parsed Options or exits the process; it exits with 0 for --help and with 1
         * on any argument error.
         */
        public static Options parseArgs(String[] cmdArgs, String toolname)
        {
            CommandLineParser parser = new GnuParser();
            BulkLoader.CmdLineOptions options = getCmdLineOptions();
            try
            {
                // With stopAtNonOption set to false, flags may appear after the positional
                // arguments and are still parsed.
                CommandLine cmd = parser.parse(options, cmdArgs, false);

                if (cmd.hasOption(HELP_OPTION))
                {
                    printUsage(options, toolname);
                    System.exit(0);
                }

                String[] args = cmd.getArgs();
                Options opts;
                if (cmd.hasOption(SSTABLE_FILES))
                {
                    // This mode takes exactly keyspace and table as positional arguments; for
                    // example, three arguments give "Too many arguments".
                    if (args.length != 2)
                    {
                        String msg = args.length < 2 ? "Missing arguments" : "Too many arguments";
                        errorMsg(msg, options, toolname);
                        System.exit(1);
                    }

                    // A snapshot is already excluded by the argument count check above, so only
                    // --backups needs an explicit check.
                    if (cmd.hasOption(BACKUPS_OPTION))
                    {
                        errorMsg(String.format("--%s options is not valid with --%s option", BACKUPS_OPTION, SSTABLE_FILES), options, toolname);
                        System.exit(1);
                    }
                    String keyspace = args[0];
                    String table = args[1];
                    List<Path> sstables = new ArrayList<>();
                    // The comma separator splits values, so --sstable-files a,b yields two paths.
                    for (String arg : cmd.getOptionValues(SSTABLE_FILES))
                    {
                        try
                        {
                            Path path = Paths.get(arg);
                            // Directories also pass this check; collectDescriptors decides later
                            // whether each path is a file or a directory.
                            if (!Files.isReadable(path))
                            {
                                errorMsg(String.format("Argument '%s' is not a readable file or directory", arg), options, toolname);
                                System.exit(1);
                            }
                            sstables.add(path);
                        }
                        catch (Exception e)
                        {
                            // Paths.get can reject a malformed string, and that case exits here
                            // with the reason appended.
                            errorMsg(String.format("Argument '%s' is not valid path: %s", arg, e), options, toolname);
                            System.exit(1);
                        }
                    }
                    opts = new Options(keyspace, table, sstables);
                }
                else
                {
                    // Accepts two or three arguments, keyspace table [snapshot]; for example, one
                    // argument gives "Missing arguments" and four give "Too many arguments".
                    if (args.length >= 4 || args.length < 2)
                    {
                        String msg = args.length < 2 ? "Missing arguments" : "Too many arguments";
                        errorMsg(msg, options, toolname);
                        System.exit(1);
                    }

                    String keyspace = args[0];
                    String table = args[1];
                    String snapshot = null;

                    if (args.length == 3)
                    {
                        // A snapshot and --backups are mutually exclusive because
                        // collectDescriptors would use only the snapshot branch.
                        if (cmd.hasOption(BACKUPS_OPTION))
                        {
                            errorMsg("Snapshots cannot be combined with the -b/--backups option.", options, toolname);
                            System.exit(1);
                        }

                        snapshot = args[2];
                    }

                    opts = new Options(keyspace, table, snapshot);
                    // backups is set only in this branch, so it stays false in --sstable-files
                    // mode.
                    opts.backups = cmd.hasOption(BACKUPS_OPTION);
                }

                opts.debug = cmd.hasOption(DEBUG_OPTION);
                opts.keepSource = cmd.hasOption(KEEP_SOURCE);
                opts.keepGeneration = cmd.hasOption(KEEP_GENERATION);

                // Keeping the source files and keeping the generation together are rejected before
                // any rewrite starts.
                if (opts.keepGeneration && opts.keepSource)
                {
                    errorMsg(String.format("Options --%s and --%s are exclusive.", KEEP_SOURCE, KEEP_GENERATION), options, toolname);
                    System.exit(1);
                }

                if (cmd.hasOption(OUTPUT_DIR))
                    opts.outputDir = cmd.getOptionValue(OUTPUT_DIR);

                // For example, -t 2 stores 2 * 1024 * 1024 = 2097152 bytes per second.
                if (cmd.hasOption(THROUGHPUT))
                    opts.throughput = Double.parseDouble(cmd.getOptionValue(THROUGHPUT)) * 1024L * 1024L;

                return opts;
            }
            catch (ParseException e)
            {
                // errorMsg exits with 1, so the null below is not returned to run in practice.
                errorMsg(e.getMessage(), options, toolname);
                return null;
            }
        }

        /**
         * Prints msg to stderr, then the usage text, then exits with status 1.
         */
        private static void errorMsg(String msg, BulkLoader.CmdLineOptions options, String toolname)
        {
            System.err.println(msg);
            printUsage(options, toolname);
            System.exit(1);
        }

        /**
         * Registers every flag that parseArgs reads; -o and -t take a value, while the others are
         * plain switches.
         */
        private static BulkLoader.CmdLineOptions getCmdLineOptions()
        {
            BulkLoader.CmdLineOptions options = new BulkLoader.CmdLineOptions();
            options.addOption(null, DEBUG_OPTION, "Display stack traces");
            options.addOption("b",  BACKUPS_OPTION, "Rewrite incremental backups for the given table");
            options.addOption("h",  HELP_OPTION, "Display this help message");
            options.addOption("k",  KEEP_SOURCE, "Do not delete the source sstables.");
            options.addOption("o",  OUTPUT_DIR, true, "Parent output directory for sstables, source dir if unset");
            options.addOption("t",  THROUGHPUT, true, "Disk throughput rate limit in MB/s, unlimited if unset");
            options.addOption(null, KEEP_GENERATION, false, String.format("Keep the sstable generation. Do not use this option in combination with --%s.", KEEP_SOURCE));

            // Built as an Option directly so that it can take any number of comma-separated
            // values.
            Option opt = new Option(null, SSTABLE_FILES, true,
                                    "Instead of processing all sstables in the configured data directories, process the sstables provided via this option. " +
                                    "If an sstable file is specified, it will be used directly. If a directory is specified, all sstables in that directory will be processed. " +
                                    "Snapshots and backups are not supported with this option.");
            opt.setValueSeparator(',');
            opt.setArgs(Option.UNLIMITED_VALUES);
            options.addOption(opt);
            return options;
        }

        public static void printUsage(BulkLoader.CmdLineOptions options, String toolname)
        {
            // The usage line shows only the positional form; HelpFormatter lists every registered
            // flag below the header text.
            String usage = String.format("%s [options] <keyspace> <table> [snapshot]", toolname);
            StringBuilder header = new StringBuilder();
            header.append("--\n");
            header.append("Rewrites the sstables in the given table (or snapshot) to the target version.");
            header.append("The snapshot option will only rewrite the specified snapshot. Rewriting ");
            header.append("snapshots is required before attempting to restore a snapshot taken in a ");
            header.append("different version than is currently running. ");
            header.append("This will replace the files in the given snapshot as well as break any ");
            header.append("hard links to live sstables. The -b/--backups option may not be combined with ");
            header.append("the snapshot option. If -o/--output-dir is provided, rewritten files will be placed ");
            header.append(" at <output-dir>/<keyspace>/<table+id>. The -t/--throughput option can be set ");
            header.append(" to limit max disk read rate in MB/s.");
            header.append("\n--\n");
            header.append("Options are:");
            new HelpFormatter().printHelp(usage, header.toString(), options, "");
        }
    }
}
