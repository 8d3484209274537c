/*
 * Stand-in for the engine's schema as offline tools load it: the tables of the schema file
 * <data dir>/schema.txt ("<keyspace>.<table> <partition key type> [<column>:<type> ...]" a line,
 * '#' starting a comment line).
 */
package org.apache.cassandra.schema;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.marshal.TypeParser;

public class Schema
{
    public static final Schema instance = new Schema();

    private final Map<String, TableMetadataRef> tables = new ConcurrentHashMap<>();

    public void loadFromDisk(boolean updateVersion)
    {
        File file = new File(DatabaseDescriptor.getDataDirectory(), "schema.txt");
        tables.clear();
        if (!file.exists())
            return;
        try
        {
            for (String line : Files.readAllLines(file.toPath()))
            {
                String[] fields = line.trim().split("\\s+");
                int dot = fields[0].indexOf('.');
                if (fields[0].startsWith("#") || dot < 0 || fields.length < 2)
                    continue;
                TableMetadata table = new TableMetadata(fields[0].substring(0, dot), fields[0].substring(dot + 1), TypeParser.parse(fields[1]));
                tables.put(fields[0], TableMetadataRef.forOfflineTools(table));
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** The table's metadata, or null if the loaded schema has no such table. */
    public TableMetadataRef getTableMetadataRef(String keyspace, String table)
    {
        return tables.get(keyspace + "." + table);
    }
}
