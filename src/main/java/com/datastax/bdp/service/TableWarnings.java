package com.datastax.bdp.service;

import org.apache.cassandra.db.compaction.DateTieredCompactionStrategy;
import org.apache.cassandra.db.compaction.TimeWindowCompactionStrategy;
import org.apache.cassandra.db.view.View;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.TableParams;
import org.apache.cassandra.service.ClientWarn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warnings about table options, reported to the client on create and alter table
 * and logged when the server starts.
 */
public interface TableWarnings
{

    Logger logger = LoggerFactory.getLogger(TableWarnings.class);

    //Custom warnings array with the classes that are implementing them
    TableWarnings[] WARNINGS = new TableWarnings[] {new TimeWindowCompactionStrategy.SplitDuringFlushWarning(),
                                                    new DateTieredCompactionStrategy.DeprecatedWarning(),
                                                    new View.BaseTableNodeSyncWarning()};

    /**
     * Sends any warnings for a table to the client during create table.
     */
    static void onCreateTable(TableMetadata table)
    {
        // Warnings are issued in WARNINGS order, and every entry is checked against the table.
        for (TableWarnings warning : WARNINGS)
        {
            // False marks a client request, as opposed to the startup scan.
            if (warning.shouldLogWarning(table, table.params, false))
                ClientWarn.instance.warn(warning.getWarning(table));
        }
    }

    /**
     * Logs any warnings when a node is starting
     */
    static void onServerStart(TableMetadata table)
    {
        for (TableWarnings warning : WARNINGS)
        {
            // At startup there is no client to warn, so matches go to the server log instead.
            if (warning.shouldLogWarning(table, table.params, true))
                logger.warn(warning.getWarning(table));
        }
    }

    /**
     * Sends any warnings for a table to the client during alter table.
     */
    static void onAlterTable(TableMetadata before, TableMetadata after)
    {
        // By default only a table that newly falls under a rule is reported. One that already
        // triggered the same warning before the alter stays silent.
        for (TableWarnings warning : WARNINGS)
        {
            // The message is built from the new metadata, since that is the version that breaks
            // the rule.
            if (warning.shouldLogWarnOnAlterTable(before, after))
                ClientWarn.instance.warn(warning.getWarning(after));
        }
    }

    /**
     * Determines whether a warning should be reported for the table
     *
     * @param table     TableMetadata that is being created or being checked upon server start
     * @return true if a warning should be logged
     */
    boolean shouldLogWarning(TableMetadata table, TableParams params, boolean isServerStart);

    /**
     * Returns a string of the warning that will be logged
     *
     * @return warning
     */
    String getWarning(TableMetadata table);

    /**
     * Determines if we should log a warning on alter table.
     */
    default boolean shouldLogWarnOnAlterTable(TableMetadata before, TableMetadata after)
    {
        // Log warnings when and only when this violates a rule after the table mutation when
        // it didn't before the table mutation
        return !shouldLogWarning(before, before.params, false)
               && shouldLogWarning(after, after.params, false);
    }
}
