/*
 * Stand-in for the node's daemon: sets up the configuration, creates this project's server parts
 * and registers them, then serves until its standard input ends, and stops its backup service.
 */
package org.apache.cassandra.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import com.datastax.bdp.cassandra.auth.RolesAuthControl;
import com.datastax.bdp.hadoop.mapred.JobTrackerManager;
import com.datastax.bdp.plugin.JobTrackerManagerPlugin;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.schema.Schema;
import org.apache.cassandra.cql3.ColumnSpecification;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.QueryProcessor;
import org.apache.cassandra.cql3.ResultSet;
import org.apache.cassandra.transport.messages.ResultMessage;

public class CassandraDaemon
{
    public static final String JOB_TRACKER_MANAGER_MBEAN_NAME = "org.apache.cassandra.hadoop:type=JobTrackerManager";

    public static RolesAuthControl rolesAuthControl;

    /** Sets the node up and registers its parts. */
    public static synchronized void setup() throws Exception
    {
        // Unlike Cassandra's setup, which also opens the system keyspaces and replays the commit
        // log, this one only loads the configuration and schema file, registers its parts and
        // starts the backup service.
        DatabaseDescriptor.daemonInitialization();
        Schema.instance.loadFromDisk(false);
        rolesAuthControl = new RolesAuthControl();
        JobTrackerManager.plugin = new JobTrackerManagerPlugin(DatabaseDescriptor.getLocalDataCenter(), DatabaseDescriptor.getListenAddress());
        ObjectName jobTrackerName = new ObjectName(JOB_TRACKER_MANAGER_MBEAN_NAME);
        if (!ManagementFactory.getPlatformMBeanServer().isRegistered(jobTrackerName))
            ManagementFactory.getPlatformMBeanServer().registerMBean(new JobTrackerManager(), jobTrackerName);
        MessagingService.instance().register(Verbs.NODESYNC);
        MessagingService.instance().register(Verbs.BACKUP);
        DatabaseDescriptor.getBackupService().start();
    }

    /**
     * Unlike Cassandra's daemon, whose main activates the node and runs until the process is
     * stopped, this one runs CQL statements read from standard input, skipping blank and "--"
     * lines, and stops the backup service when the input ends.
     */
    public static void main(String[] args) throws Exception
    {
        setup();
        PrintStream out = System.out;
        out.println("Node started on " + DatabaseDescriptor.getListenAddress().getHostAddress() + " (" + DatabaseDescriptor.getLocalDataCenter() + "/" + DatabaseDescriptor.getLocalRack() + ")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null)
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("--"))
                continue;
            out.println("> " + line);
            out.println(execute(line));
        }
        DatabaseDescriptor.getBackupService().stop();
        out.println("Node stopped");
    }

    /**
     * Runs one CQL statement and answers its result as text: the rows as a plain table, OK for a
     * statement without rows, or the error; each warning on a line of its own before it.
     */
    public static String execute(String statement)
    {
        StringBuilder text = new StringBuilder();
        try
        {
            ResultMessage result = QueryProcessor.process(statement, new QueryState(ClientState.forInternalCalls()), QueryOptions.DEFAULT);
            for (String warning : ClientWarn.instance.getAndResetWarnings())
                text.append("Warning: ").append(warning).append('\n');
            if (!(result instanceof ResultMessage.Rows))
                return text.append("OK").toString();
            ResultSet rows = ((ResultMessage.Rows) result).result;
            List<String> header = new ArrayList<>();
            for (ColumnSpecification column : rows.metadata.names)
                header.add(column.name.toString());
            text.append(String.join(" | ", header));
            for (List<ByteBuffer> row : rows.rows)
            {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < row.size(); i++)
                    values.add(row.get(i) == null ? "null" : rows.metadata.names.get(i).type.getString(row.get(i)));
                text.append('\n').append(String.join(" | ", values));
            }
            return text.append("\n(").append(rows.rows.size()).append(" rows)").toString();
        }
        catch (RuntimeException e)
        {
            ClientWarn.instance.getAndResetWarnings();
            return "Error: " + e.getMessage();
        }
    }
}
