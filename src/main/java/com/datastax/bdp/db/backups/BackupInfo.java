/*
 * Combines the per-node records of one backup into a cluster view: identity, time, keyspace and
 * store come from the first record, while tables, completed nodes and status are folded over all
 * records. Status is worked out by one rule, applied to the whole cluster by getStatus and to each
 * datacenter by getStatusByDatacenter, with owners taken from the first record's token map. The
 * nested serializer writes the records field by field for messages between nodes, and its size
 * method must count exactly what serialize writes and deserialize reads, so a change to one needs
 * the same change in the other two.
 */
package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.net.BackupVerbs;
import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.schema.ReplicationParams;
import org.apache.cassandra.utils.Pair;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.UUIDSerializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

/**
 * One backup as the whole cluster sees it, built from the records its nodes wrote
 * (NodeBackupInfo). It is complete once every token owner of the keyspace at backup time has
 * completed its part.
 */
public final class BackupInfo
{
    /**
     * Holds a BackupInfoSerializer for each BackupVersion.
     */
    public static final Versioned<BackupVerbs.BackupVersion, Serializer<BackupInfo>> serializers = BackupVerbs.BackupVersion.versioned(BackupInfoSerializer::new);

    /**
     * Backups taken at the same time order by id so the order is total; the descending comparator
     * reverses both keys.
     */
    public static final Comparator<BackupInfo> SORT_BY_TIME_ASC = Comparator.comparing(BackupInfo::getBackupTime).thenComparing(BackupInfo::getId);
    public static final Comparator<BackupInfo> SORT_BY_TIME_DESC = SORT_BY_TIME_ASC.reversed();

    /**
     * COMPLETE and INCOMPLETE follow from which owners completed; CLEANING and DELETED come from
     * the records' states and win over completeness (see status).
     */
    public enum Status
    {
        COMPLETE,
        INCOMPLETE,
        CLEANING,
        DELETED
    }

    /**
     * At least one record, so first() always has an element; the list is a copy, so the caller's
     * list may change afterwards.
     */
    private final List<NodeBackupInfo> nodes;

    /**
     * @param nodes the records of one backup (same id and store), one per node that took part
     */
    public BackupInfo(List<NodeBackupInfo> nodes)
    {
        if (nodes.isEmpty())
            throw new IllegalArgumentException("A backup has at least one node record");
        this.nodes = new ArrayList<>(nodes);
    }

    /**
     * Fields shared by a backup's records are read from whichever record came first.
     */
    private NodeBackupInfo first()
    {
        return nodes.get(0);
    }

    public String getId()
    {
        return first().getId();
    }

    public Date getBackupTime()
    {
        return first().getBackupTime();
    }

    public String getKeyspace()
    {
        return first().getKeyspace();
    }

    public String getStore()
    {
        return first().getStore();
    }

    public Set<String> getTables()
    {
        // Union of every record's tables, sorted by name.
        Set<String> tables = new TreeSet<>();
        nodes.forEach(n -> tables.addAll(n.getTables()));
        return tables;
    }

    /** The token owners of the keyspace when the backup was taken. */
    public Set<UUID> getAllNodes()
    {
        // The owners come from the first record's token map; any node that wrote a record is added
        // even if it owned no token, so it also counts toward completion. Example: token owners
        // {A, B} and records from B and C give {A, B, C}.
        Set<UUID> all = new HashSet<>(first().getTokenNodes().keySet());
        nodes.forEach(n -> all.add(n.getNodeId()));
        return all;
    }

    public Set<UUID> getCompletedNodes()
    {
        return nodes.stream().filter(NodeBackupInfo::isComplete).map(NodeBackupInfo::getNodeId).collect(Collectors.toSet());
    }

    public boolean hasNonDeletedNode(UUID node)
    {
        // True only for a record of that node that is not deleted; a node with no record gives
        // false.
        return nodes.stream().anyMatch(n -> n.getNodeId().equals(node) && !n.isDeleted());
    }

    public boolean isDeleted()
    {
        // The constructor guarantees a record, so allMatch never sees an empty list here.
        return nodes.stream().allMatch(NodeBackupInfo::isDeleted);
    }

    /** Every token owner completed its part. */
    public boolean isFull()
    {
        // Looks only at completion; unlike getStatus it ignores cleaning and deleted records.
        return getCompletedNodes().containsAll(getAllNodes());
    }

    public boolean isIncomplete()
    {
        return getStatus() == Status.INCOMPLETE;
    }

    public boolean isMultiDCBackup()
    {
        return first().getNodesByDatacenter().size() > 1;
    }

    /** The hash of the keyspace schema that was backed up. */
    public UUID getKeyspaceHash()
    {
        return first().getKeyspaceHash();
    }

    /** All nodes backed up the same keyspace schema. */
    public boolean hasStableSchema()
    {
        // Exactly one distinct hash across all records; a single record is always stable.
        return nodes.stream().map(NodeBackupInfo::getKeyspaceHash).distinct().count() == 1;
    }

    public Status getStatus()
    {
        return status(nodes, getAllNodes());
    }

    /** How many of the token owners completed, for a backup that is not complete. */
    public String getDetails()
    {
        return details(nodes, getAllNodes());
    }

    public Map<String, Pair<Status, String>> getStatusByDatacenter()
    {
        Map<String, Pair<Status, String>> byDc = new TreeMap<>();
        // One entry per datacenter of the first record's topology, sorted by name in the TreeMap;
        // each is judged only by the records of nodes listed in that datacenter, against that
        // datacenter's nodes.
        for (Map.Entry<String, Set<UUID>> dc : first().getNodesByDatacenter().entrySet())
        {
            List<NodeBackupInfo> inDc = nodes.stream().filter(n -> dc.getValue().contains(n.getNodeId())).collect(Collectors.toList());
            byDc.put(dc.getKey(), Pair.create(status(inDc, dc.getValue()), details(inDc, dc.getValue())));
        }
        return byDc;
    }

    /**
     * The order of checks sets precedence: all deleted beats cleaning, and any cleaning record
     * beats completeness. The emptiness check matters because allMatch is true on an empty stream,
     * so a datacenter with no records would otherwise read as DELETED. Example: owners {A, B, C}
     * with A and B complete, C not, and none cleaning, gives INCOMPLETE.
     */
    private static Status status(List<NodeBackupInfo> records, Set<UUID> owners)
    {
        if (!records.isEmpty() && records.stream().allMatch(NodeBackupInfo::isDeleted))
            return Status.DELETED;
        if (records.stream().anyMatch(NodeBackupInfo::isCleaning))
            return Status.CLEANING;
        Set<UUID> completed = records.stream().filter(NodeBackupInfo::isComplete).map(NodeBackupInfo::getNodeId).collect(Collectors.toSet());
        return completed.containsAll(owners) ? Status.COMPLETE : Status.INCOMPLETE;
    }

    private static String details(List<NodeBackupInfo> records, Set<UUID> owners)
    {
        // Only completed records of listed owners count, so a completed non-owner cannot make up
        // for a missing owner. Example: owners {A, B, C} with A and B complete gives "2 of 3 nodes
        // completed"; all three complete give the empty string.
        long completed = records.stream().filter(n -> n.isComplete() && owners.contains(n.getNodeId())).count();
        return completed == owners.size() ? "" : String.format("%d of %d nodes completed", completed, owners.size());
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("id", getId()).add("store", getStore()).add("nodes", nodes).toString();
    }

    /**
     * The node records, each field in turn; maps and sets as a count then their entries.
     */
    public static class BackupInfoSerializer extends VersionDependent<BackupVerbs.BackupVersion> implements Serializer<BackupInfo>
    {
        protected BackupInfoSerializer(BackupVerbs.BackupVersion version)
        {
            super(version);
        }

        public void serialize(BackupInfo info, DataOutputPlus out) throws IOException
        {
            // Record count first; deserialize reads exactly this many records back.
            out.writeInt(info.nodes.size());
            for (NodeBackupInfo n : info.nodes)
            {
                // Field order here is the wire format: deserialize and serializedSize must follow
                // the same order.
                out.writeUTF(n.getId());
                out.writeLong(n.getBackupTime().getTime());
                UUIDSerializer.serializer.serialize(n.getNodeId(), out);
                out.writeLong(n.getSnapshottingTime().getTime());
                // Datacenter and component store may be absent, so each goes as a presence flag
                // then the string.
                writeNullable(n.getDatacenter(), out);
                out.writeUTF(n.getStore());
                writeNullable(n.getComponentStore().orElse(null), out);
                out.writeUTF(n.getKeyspace());
                writeStrings(n.getTables(), out);
                out.writeUTF(n.getPartitioner());
                writeStringMap(n.getReplicationParams().asMap(), out);
                out.writeInt(n.getReplicationFactor());
                out.writeInt(n.getTokenNodes().size());
                for (Map.Entry<UUID, Set<String>> e : n.getTokenNodes().entrySet())
                {
                    UUIDSerializer.serializer.serialize(e.getKey(), out);
                    writeStrings(e.getValue(), out);
                }
                out.writeInt(n.getNodesByDatacenter().size());
                for (Map.Entry<String, Set<UUID>> e : n.getNodesByDatacenter().entrySet())
                {
                    out.writeUTF(e.getKey());
                    out.writeInt(e.getValue().size());
                    for (UUID node : e.getValue())
                        UUIDSerializer.serializer.serialize(node, out);
                }
                out.writeInt(n.getReplicationFactorByDatacenter().size());
                for (Map.Entry<String, Integer> e : n.getReplicationFactorByDatacenter().entrySet())
                {
                    out.writeUTF(e.getKey());
                    out.writeInt(e.getValue());
                }
                UUIDSerializer.serializer.serialize(n.getKeyspaceHash(), out);
                out.writeUTF(n.getState().name());
                out.writeBoolean(n.hasEncryptionKeys());
                out.writeBoolean(n.hasLocalEncryptionKeys());
            }
        }

        public BackupInfo deserialize(DataInputPlus in) throws IOException
        {
            List<NodeBackupInfo> nodes = new ArrayList<>();
            // The count is read once; zero or a negative count yields no records, and the
            // BackupInfo constructor then refuses the empty list.
            for (int i = in.readInt(); i > 0; i--)
            {
                // Java evaluates the arguments left to right, so id, backup time, node id and
                // snapshotting time are read in the order serialize wrote them.
                NodeBackupInfo.Builder builder = NodeBackupInfo.builder(in.readUTF(), new Date(in.readLong()), UUIDSerializer.serializer.deserialize(in), new Date(in.readLong()));
                builder.datacenter(readNullable(in)).store(in.readUTF()).componentStore(readNullable(in));
                String keyspace = in.readUTF();
                // Sets and maps are read into hash-based collections, so the sender's iteration
                // order is not kept.
                Set<String> tables = readStrings(in);
                String partitioner = in.readUTF();
                ReplicationParams params = ReplicationParams.fromMap(readStringMap(in));
                int replicationFactor = in.readInt();
                Map<UUID, Set<String>> tokenNodes = new HashMap<>();
                for (int j = in.readInt(); j > 0; j--)
                    tokenNodes.put(UUIDSerializer.serializer.deserialize(in), readStrings(in));
                Map<String, Set<UUID>> nodesByDc = new HashMap<>();
                for (int j = in.readInt(); j > 0; j--)
                {
                    String dc = in.readUTF();
                    Set<UUID> dcNodes = new HashSet<>();
                    for (int k = in.readInt(); k > 0; k--)
                        dcNodes.add(UUIDSerializer.serializer.deserialize(in));
                    nodesByDc.put(dc, dcNodes);
                }
                Map<String, Integer> rfByDc = new HashMap<>();
                for (int j = in.readInt(); j > 0; j--)
                    rfByDc.put(in.readUTF(), in.readInt());
                UUID keyspaceHash = UUIDSerializer.serializer.deserialize(in);
                // The state and both key flags are read inside the builder chain, after the
                // keyspace hash, matching the write order; moving one of these reads would shift
                // every later field.
                nodes.add(builder.keyspace(keyspace, tables, partitioner, params, replicationFactor, tokenNodes, keyspaceHash)
                                 .nodesByDatacenter(nodesByDc)
                                 .replicationFactorByDatacenter(rfByDc)
                                 .state(in.readUTF())
                                 .hasEncryptionKeys(in.readBoolean())
                                 .hasLocalEncryptionKeys(in.readBoolean())
                                 .build());
            }
            return new BackupInfo(nodes);
        }

        public long serializedSize(BackupInfo info)
        {
            // Byte counts mirror serialize: 8 for each time, 16 for each UUID, 4 for each int, 1
            // for each boolean, and TypeSizes for each string.
            long size = TypeSizes.sizeof(info.nodes.size());
            for (NodeBackupInfo n : info.nodes)
            {
                // Here 8 + 16 + 8 are backup time, node id and snapshotting time; the trailing 4 +
                // 4 are the replication factor and the token owner count.
                size += TypeSizes.sizeof(n.getId()) + 8 + 16 + 8 + nullableSize(n.getDatacenter()) + TypeSizes.sizeof(n.getStore())
                        + nullableSize(n.getComponentStore().orElse(null)) + TypeSizes.sizeof(n.getKeyspace()) + stringsSize(n.getTables())
                        + TypeSizes.sizeof(n.getPartitioner()) + stringMapSize(n.getReplicationParams().asMap()) + 4 + 4;
                for (Set<String> tokens : n.getTokenNodes().values())
                    size += 16 + stringsSize(tokens);
                // Count of datacenters; each then adds its name, a 4-byte node count and 16 bytes
                // per node.
                size += 4;
                for (Map.Entry<String, Set<UUID>> e : n.getNodesByDatacenter().entrySet())
                    size += TypeSizes.sizeof(e.getKey()) + 4 + 16L * e.getValue().size();
                // Count of replication factors; each adds its datacenter name and a 4-byte value.
                size += 4;
                for (String dc : n.getReplicationFactorByDatacenter().keySet())
                    size += TypeSizes.sizeof(dc) + 4;
                // Keyspace hash, state name and the two one-byte key flags.
                size += 16 + TypeSizes.sizeof(n.getState().name()) + 2;
            }
            return size;
        }

        private static void writeNullable(String value, DataOutputPlus out) throws IOException
        {
            out.writeBoolean(value != null);
            if (value != null)
                out.writeUTF(value);
        }

        private static String readNullable(DataInputPlus in) throws IOException
        {
            return in.readBoolean() ? in.readUTF() : null;
        }

        private static long nullableSize(String value)
        {
            // One byte for the presence flag plus the string when present.
            return 1 + (value == null ? 0 : TypeSizes.sizeof(value));
        }

        private static void writeStrings(Set<String> values, DataOutputPlus out) throws IOException
        {
            out.writeInt(values.size());
            for (String value : values)
                out.writeUTF(value);
        }

        private static Set<String> readStrings(DataInputPlus in) throws IOException
        {
            Set<String> values = new HashSet<>();
            for (int i = in.readInt(); i > 0; i--)
                values.add(in.readUTF());
            return values;
        }

        private static long stringsSize(Set<String> values)
        {
            long size = 4;
            for (String value : values)
                size += TypeSizes.sizeof(value);
            return size;
        }

        private static void writeStringMap(Map<String, String> map, DataOutputPlus out) throws IOException
        {
            out.writeInt(map.size());
            for (Map.Entry<String, String> e : map.entrySet())
            {
                out.writeUTF(e.getKey());
                out.writeUTF(e.getValue());
            }
        }

        private static Map<String, String> readStringMap(DataInputPlus in) throws IOException
        {
            Map<String, String> map = new HashMap<>();
            for (int i = in.readInt(); i > 0; i--)
                map.put(in.readUTF(), in.readUTF());
            return map;
        }

        private static long stringMapSize(Map<String, String> map)
        {
            long size = 4;
            for (Map.Entry<String, String> e : map.entrySet())
                size += TypeSizes.sizeof(e.getKey()) + TypeSizes.sizeof(e.getValue());
            return size;
        }
    }
}
