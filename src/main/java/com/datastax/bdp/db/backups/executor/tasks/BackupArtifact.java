package com.datastax.bdp.db.backups.executor.tasks;

import com.datastax.bdp.db.backups.destinations.BlobMetaData;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.utils.JsonExternalizable;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Represents an artifact required for a backup (SSTable, sstable component,
 * schema definition, etc).
 */
public final class BackupArtifact extends JsonExternalizable
{
    /**
     * readFrom looks up these field names, so renaming them stops previously written artifacts
     * from being read.
     */
    private static final String REMOTE_PATH_FIELD = "remote_path";
    private static final String LOCAL_PATH_FIELD = "local_path";

    /** Path in remote destination */
    private final BlobStorePath remotePath;

    /** Path on local disk. Points to the artifact to backup. */
    private final Path localPath;

    BackupArtifact(BlobStorePath remotePath,
                   Path localPath)
    {
        this.remotePath = remotePath;
        this.localPath = localPath;
    }

    /**
     * Returns the path of this artifact in the remote storage destination.
     *
     * @return the path of this backup artifact in the  remote destination.
     */
    public BlobStorePath remotePath()
    {
        return remotePath;
    }

    public long length() throws IOException
    {
        // The size is read from disk on every call and throws IOException if the local file no
        // longer exists.
        return Files.size(localPath);
    }

    /**
     * Returns the local path to the artifact.
     * That is, the path where the artifact resides locally and that should be
     * uploaded to the remote destination.
     */
    public Path localPath()
    {
        return localPath;
    }

    public boolean exists(BlobStore store) throws IOException
    {
        BlobMetaData blobMetadata = store.getBlobMetadata(remotePath);
        // An artifact only counts as present remotely when a blob exists and its size equals the
        // local file size. A missing blob or a different size returns false, and a missing local
        // file throws.
        return blobMetadata != null && blobMetadata.size == length();
    }

    public InputStream inputStream() throws IOException
    {
        // Every call opens a new stream on the local file, and the caller must close it.
        return new BufferedInputStream(Files.newInputStream(localPath));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BackupArtifact artifact = (BackupArtifact) o;
        return Objects.equals(remotePath, artifact.remotePath) &&
               Objects.equals(localPath, artifact.localPath);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(remotePath, localPath);
    }

    @Override
    protected void writeTo(JsonGenerator gen) throws IOException
    {
        gen.writeStartObject();
        gen.writeStringField(REMOTE_PATH_FIELD, remotePath.toString());
        gen.writeStringField(LOCAL_PATH_FIELD, localPath.toString());
        gen.writeEndObject();
    }

    public static BackupArtifact readFrom(JsonNode node)
    {
        // Both paths must be present; they are then parsed back from the strings that writeTo
        // produced.
        checkRequiredFields(node, REMOTE_PATH_FIELD, LOCAL_PATH_FIELD);

        BlobStorePath remotePath = BlobStorePath.fromString(node.get(REMOTE_PATH_FIELD).asText());
        Path localPath = Paths.get(node.get(LOCAL_PATH_FIELD).asText());
        return new BackupArtifact(remotePath, localPath);
    }
}
