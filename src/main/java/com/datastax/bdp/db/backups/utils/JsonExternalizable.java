/*
 * Serializes objects to JSON through a Jackson streaming generator and reads them back from a
 * parsed tree. Subclasses implement writeTo(JsonGenerator), and the public writeTo and toByteArray
 * methods all feed into it with a file, a stream or an in-memory buffer as the target. Reading
 * works the other way: a path, stream or byte array is parsed into a JsonNode and passed to a
 * JsonReader. That reader can use checkRequiredFields and readIterableFrom, which match the
 * writeIterableAs helpers for nested collections.
 */
package com.datastax.bdp.db.backups.utils;

import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public abstract class JsonExternalizable
{
    public void writeTo(Path path) throws IOException
    {
        try (OutputStream out = Files.newOutputStream(path))
        {
            writeTo(out);
        }
    }

    public void writeTo(OutputStream out) throws IOException
    {
        // With Jackson's default settings, closing the generator also closes out, so callers
        // cannot write more to the stream after this returns.
        try (JsonGenerator gen = new JsonFactory().createGenerator(out))
        {
            writeTo(gen);
            gen.flush();
        }
    }

    /**
     * Returns empty instead of failing when the blob is absent. The stream closes once parseFn
     * returns, so parseFn must read everything it needs before then. Optional.of throws
     * NullPointerException if parseFn returns null.
     */
    protected static <T> Optional<T> readFrom(BlobStorePath path, BlobStore store, Function<InputStream, T> parseFn) throws IOException
    {
        if (!store.blobExists(path))
            return Optional.empty();

        try (InputStream in = store.readBlob(path))
        {
            return Optional.of(parseFn.apply(in));
        }
    }

    /**
     * Must write one complete JSON value, usually an object. All the public writers and
     * toByteArray delegate here.
     */
    protected abstract void writeTo(JsonGenerator gen) throws IOException;

    public byte[] toByteArray() throws IOException
    {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream())
        {
            writeTo(out);
            return out.toByteArray();
        }
    }

    /**
     * I/O errors from opening or reading the file come out as RuntimeException. Malformed JSON
     * comes out as IllegalArgumentException from the stream overload.
     */
    protected static <T> T readFrom(Path path, JsonReader<T> reader)
    {
        try (InputStream in = Files.newInputStream(path))
        {
            return readFrom(in, reader);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The whole input is parsed into a tree before reader sees any of it. Parse and I/O errors
     * become IllegalArgumentException, while exceptions thrown by reader propagate unchanged. The
     * stream is not closed here, so the caller still owns it.
     */
    protected static <T> T readFrom(InputStream in, JsonReader<T> reader)
    {
        try
        {
            JsonNode root = new ObjectMapper().readTree(in);
            return reader.readFrom(root);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Invalid JSON input", e);
        }
    }

    protected static <T> T readFrom(byte[] bytes, JsonReader<T> reader)
    {
        return readFrom(new ByteArrayInputStream(bytes), reader);
    }

    /**
     * Check for required node fields.
     * @throws IllegalArgumentException if a field is missing
     */
    protected static void checkRequiredFields(JsonNode node, Collection<String> requiredFields)
    {
        checkRequiredFields(node, requiredFields.toArray(new String[0]));
    }

    /**
     * Check for required node fields.
     * @throws IllegalArgumentException if a field is missing
     */
    protected static void checkRequiredFields(JsonNode node, String... requiredFields)
    {
        List<String> missingFields;

        // A null node means every required field is reported missing, not a NullPointerException.
        if (node == null)
        {
            missingFields = Arrays.asList(requiredFields);
        }
        else
        {
            missingFields = new ArrayList<>();
            for (String field : requiredFields)
                if (!node.hasNonNull(field))
                    missingFields.add(field);
        }

        if (!missingFields.isEmpty())
            throw new IllegalArgumentException("Unable to deserialize, required fields " + missingFields + " aren't present");
    }

    /**
     * Writes "field": { ... }. Because the elements sit inside an object, writer must emit a field
     * name before each value, or the generator rejects the write.
     */
    protected final <T> void writeIterableAsObject(JsonGenerator gen, String field, Iterable<T> iterable, JsonWriter<T> writer) throws IOException
    {
        gen.writeObjectFieldStart(field);
        for (T t: iterable)
            writer.writeTo(gen, t);
        gen.writeEndObject();
    }

    protected final <T> void writeIterableAsArray(JsonGenerator gen, String field, Iterable<T> iterable, JsonWriter<T> writer) throws IOException
    {
        gen.writeFieldName(field);
        writeIterableAsArray(gen, iterable, writer);
    }

    /**
     * Writes no field name, so this form fits as an element of an enclosing array or as the root
     * value.
     */
    protected final <T> void writeIterableAsArray(JsonGenerator gen, Iterable<T> iterable, JsonWriter<T> writer) throws IOException
    {
        gen.writeStartArray();
        for (T t: iterable)
            writer.writeTo(gen, t);
        gen.writeEndArray();
    }

    protected static <T> List<T> readIterableFrom(JsonNode node, String field, JsonReader<T> reader)
    {
        return readIterableFrom(node.get(field), reader);
    }

    /**
     * Iterating a JsonNode yields array elements in order, or the values of an object's fields. So
     * this also reads back what writeIterableAsObject wrote, keeping the values and dropping the
     * keys.
     */
    protected static <T> List<T> readIterableFrom(JsonNode node, JsonReader<T> reader)
    {
        List<T> list = new ArrayList<>(node.size());
        for (JsonNode element: node)
            list.add(reader.readFrom(element));
        return list;
    }

    /**
     * Turns one JSON node into a value. Implementations signal bad input with unchecked
     * exceptions, because readFrom declares none.
     */
    @FunctionalInterface
    public interface JsonReader<T>
    {
        T readFrom(JsonNode node);
    }

    /**
     * Writes one value. Inside writeIterableAsObject each call must also write that value's field
     * name.
     */
    @FunctionalInterface
    public interface JsonWriter<T>
    {
        void writeTo(JsonGenerator gen, T value) throws IOException;
    }
}
