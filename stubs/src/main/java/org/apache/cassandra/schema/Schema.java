/*
 * Stand-in for the engine's schema: the one reader of the node's schema file <data dir>/schema.txt
 * ("<keyspace>.<table> <partition key type> [<column>:<type> ...]" a line, a table without a type
 * keyed by bytes, a keyspace without tables as "<keyspace>" alone, '#' starting a comment line).
 * Each lookup reads the file as it is then, so tables added while the node runs are found.
 */
package org.apache.cassandra.schema;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.marshal.TypeParser;

public class Schema
{
    public static final Schema instance = new Schema();

    /** Reads the schema file, so that a malformed one is reported at once. */
    public void loadFromDisk(boolean updateVersion)
    {
        keyspaces();
    }

    /** The keyspaces of the schema file, in its order, each with its tables. */
    public Map<String, List<TableMetadata>> keyspaces()
    {
        File file = new File(DatabaseDescriptor.getDataDirectory(), "schema.txt");
        Map<String, List<TableMetadata>> keyspaces = new LinkedHashMap<>();
        if (!file.exists())
            return keyspaces;
        try
        {
            for (String line : Files.readAllLines(file.toPath()))
            {
                String[] fields = line.trim().split("\\s+");
                if (fields[0].isEmpty() || fields[0].startsWith("#"))
                    continue;
                int dot = fields[0].indexOf('.');
                String keyspace = dot < 0 ? fields[0] : fields[0].substring(0, dot);
                List<TableMetadata> tables = keyspaces.computeIfAbsent(keyspace, k -> new ArrayList<>());
                if (dot >= 0)
                    tables.add(fields.length < 2 ? new TableMetadata(keyspace, fields[0].substring(dot + 1))
                                                 : new TableMetadata(keyspace, fields[0].substring(dot + 1), TypeParser.parse(fields[1])));
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return keyspaces;
    }

    /** The table's metadata, or null if the schema has no such table. */
    public TableMetadataRef getTableMetadataRef(String keyspace, String table)
    {
        for (TableMetadata metadata : keyspaces().getOrDefault(keyspace, Collections.emptyList()))
        {
            if (metadata.name.equals(table))
                return TableMetadataRef.forOfflineTools(metadata);
        }
        return null;
    }
}
