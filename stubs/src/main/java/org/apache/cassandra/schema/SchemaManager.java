/*
 * Stand-in for the node's schema: read from the plain text file <data dir>/schema.txt, one table a
 * line ("<keyspace>.<table> <partition key type> [<column>:<type> ...]"), a keyspace without
 * tables as "<keyspace>" alone, '#' starting a comment line.
 */
package org.apache.cassandra.schema;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cassandra.config.DatabaseDescriptor;

public class SchemaManager
{
    public static final SchemaManager instance = new SchemaManager();

    /** The keyspace as the schema file has it now, or null when it has no such keyspace. */
    public KeyspaceMetadata getKeyspaceMetadata(String keyspace)
    {
        File file = new File(DatabaseDescriptor.getDataDirectory(), "schema.txt");
        if (!file.exists())
            return null;
        boolean found = false;
        List<TableMetadata> tables = new ArrayList<>();
        try
        {
            for (String line : Files.readAllLines(file.toPath()))
            {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                String name = line.split("\\s+")[0];
                int dot = name.indexOf('.');
                if (!(dot < 0 ? name : name.substring(0, dot)).equals(keyspace))
                    continue;
                found = true;
                if (dot >= 0)
                    tables.add(new TableMetadata(keyspace, name.substring(dot + 1)));
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return found ? new KeyspaceMetadata(keyspace, tables) : null;
    }
}
