/*
 * writeTo emits one JSON object holding the keyspace name and an array of its table names; only
 * names are written, with no columns or options. The tables written are whichever ones the given
 * KeyspaceMetadata holds.
 */
package com.datastax.bdp.db.backups.metadata;

import com.datastax.bdp.db.backups.utils.JsonExternalizable;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.TableMetadata;

/**
 * The schema of a backed up keyspace as the backup holds it: the keyspace's name and its backed
 * up tables.
 */
public final class BackedUpKeyspaceMetadata extends JsonExternalizable
{
    private static final String KEYSPACE_FIELD = "keyspace";
    private static final String TABLES_FIELD = "tables";

    private final KeyspaceMetadata keyspace;

    public BackedUpKeyspaceMetadata(KeyspaceMetadata keyspace)
    {
        this.keyspace = keyspace;
    }

    public String getName()
    {
        return keyspace.name;
    }

    @Override
    protected void writeTo(JsonGenerator gen) throws IOException
    {
        gen.writeStartObject();
        gen.writeStringField(KEYSPACE_FIELD, keyspace.name);
        // Each table becomes a bare string in the array, as in
        // {"keyspace":"ks","tables":["a","b"]}.
        writeIterableAsArray(gen, TABLES_FIELD, keyspace.tables, (g, table) -> writeTable(g, table));
        gen.writeEndObject();
    }

    private static void writeTable(JsonGenerator gen, TableMetadata table) throws IOException
    {
        gen.writeString(table.name);
    }
}
