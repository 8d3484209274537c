/*
 * Administers a Cassandra cluster through Hector and forwards blob writes and deletes to an
 * FFSClient. An instance wraps one FFSClient built by createLocalClient or createRemoteClient,
 * both with 1M blocks, and passes putBlob and delete calls straight to it. The static methods that
 * read or change schema all go through getCluster, which first checks the caller against the admin
 * login and then reuses one ThriftCluster per hosts, username and password. A table's replication
 * DCs live in its comment, written by tableComment and read back by
 * getCfReplicateDcFromCfnameComment, so those two formats must match. getLoginInfo and
 * updateSystemClientTableComment work on the comment of the client system table that addKeyspace
 * puts in every new keyspace.
 */
package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.model.BasicColumnDefinition;
import me.prettyprint.cassandra.service.CassandraHostConfigurator;
import me.prettyprint.cassandra.service.ThriftCluster;
import me.prettyprint.hector.api.Cluster;
import me.prettyprint.hector.api.ddl.ColumnDefinition;
import me.prettyprint.hector.api.ddl.ColumnFamilyDefinition;
import me.prettyprint.hector.api.ddl.ColumnType;
import me.prettyprint.hector.api.ddl.ComparatorType;
import me.prettyprint.hector.api.ddl.KeyspaceDefinition;
import me.prettyprint.hector.api.factory.HFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cassandra.extend.midlayer.common.ClientContants;
import org.apache.cassandra.extend.midlayer.common.Constants;
import org.apache.cassandra.extend.midlayer.utils.ByteBufferUtil;
import org.apache.commons.lang.StringUtils;

public class FFSManagerClient
{
    /**
     * Cluster name given to each ThriftCluster that getCluster builds; cached connections are told
     * apart by their cache key, not by this name.
     */
    private static String defaultClusterName = "defaultClusterName";

    /**
     * Set once by a constructor; every instance method delegates to it.
     */
    private FFSClient ffsClient;

    /**
     * Builds the client through FFSClient.getInstance with 1M blocks; maxActive and the
     * credentials are passed through unchanged.
     */
    public static FFSManagerClient createLocalClient(String    hosts,
                                                     String keyspaceName,
                                                     int        maxActive, String username, String password)
    {
        return new FFSManagerClient(hosts, keyspaceName, maxActive, username, password);
    }

    /**
     * Same as createLocalClient except that the client comes from
     * FFSClient.getInstanceForRemoteDC, which also receives retrySubmitDelayInSeconds.
     */
    public static FFSManagerClient createRemoteClient(String    hosts,
                                                      String keyspaceName,
                                                      int        maxActive,
                                                      int    retrySubmitDelayInSeconds,
                                                      String username, String password)
    {
        return new FFSManagerClient(hosts, keyspaceName, maxActive, retrySubmitDelayInSeconds, username, password);
    }

    private FFSManagerClient(String    hosts,
                             String keyspaceName,
                             int        maxActive, String username, String password)
    {
        this.ffsClient = FFSClient.getInstance(hosts, keyspaceName, maxActive, FFSClient.BlockSize.BlockSize_1M, username, password);
    }

    private FFSManagerClient(String    hosts,
                             String keyspaceName,
                             int        maxActive,
                             int        retrySubmitDelayInSeconds, String username, String password)
    {
        this.ffsClient = FFSClient.getInstanceForRemoteDC(hosts,
                                                          keyspaceName,
                                                          maxActive,
                                         FFSClient.BlockSize.BlockSize_1M, retrySubmitDelayInSeconds, username, password);
    }

    public FFSClient getFfsClient()
    {
        return ffsClient;
    }

    public void putBlob(String tableName,
                        String key, byte[] value, Map<String, String> meta, long clock) throws FFSException
    {
        this.ffsClient.putBlob(tableName, key, value, meta, clock);
    }

    /**
     * Stream variant: returns the int that FFSClient.putBlob reports and adds IOException to the
     * failures the caller must handle.
     */
    public int putBlob(String tableName,
                       String key, InputStream value, Map<String, String> meta, long clock) throws IOException, FFSException
    {
        return this.ffsClient.putBlob(tableName, key, value, meta, clock);
    }

    public void delete(String cfName, String key, long clock) throws FFSException
    {
        this.ffsClient.delete(cfName, key, clock);
    }

    /**
     * Probes a host by opening a local client on TEST_KEYSPACE with one connection and empty
     * credentials, then asking which DC it is connected to. Only a positive DC number counts as
     * healthy; zero, a negative number or an FFSException gives false. Exceptions while building
     * the client, and runtime exceptions from the call, are not caught here.
     */
    public static boolean isOkOfConnectedHost(String host)
    {
        FFSManagerClient client = FFSManagerClient
                                .createLocalClient(host, "TEST_KEYSPACE", 1, "", "");
        try
        {
            int dc = client.ffsClient.getDCNameConnected();
            if (dc <= 0)
            {
                return false;
            }
            return true;
        }
        catch (FFSException e)
        {
            return false;
        }
    }

    /**
     * Maps each keyspace name to its table names, in the order describeKeyspaces and getCfDefs
     * return them; a keyspace with no tables maps to an empty list. Any failure, including a
     * rejected login from getCluster, is rethrown as FFSException.
     */
    public static Map<String, ArrayList<String>> getSchema(String hosts, String username, String password)
        throws FFSException
    {
        Map<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
        try
        {
            Cluster clust = getCluster(hosts, username, password);
            List<KeyspaceDefinition> keyspaces = clust
                                                    .describeKeyspaces();
            for (KeyspaceDefinition keyspacedefinition : keyspaces)
            {
                ArrayList<String> cfs = new ArrayList<String>();
                for (ColumnFamilyDefinition cf : keyspacedefinition.getCfDefs())
                {
                    cfs.add(cf.getName());
                }
                result.put(keyspacedefinition.getName(), cfs);
            }
            return result;
        }
        catch (Exception e)
        {
            throw new FFSException(e);
        }
    }
    
    /**
     * Pulls the DC list out of a table comment. The greedy .+ makes the last ';replicate_dcs=' win
     * and needs at least one character before the ';'. The rest of the comment is then split on
     * commas, and split drops trailing empty parts, so 'serializer=X;replicate_dcs=dc1,dc2' gives
     * [dc1, dc2] and '...;replicate_dcs=dc1,' gives [dc1]. A comment without that key, such as the
     * one tableComment writes for no DCs, gives an empty array.
     */
    private static String[] getCfReplicateDcFromCfnameComment(String comment) 
    {
    	String splictMatcher = ".+;" + Constants.PREFIX_FAULT_FOR_REPLICATED_DC + "=(.+)";
    	Pattern pattern = Pattern.compile(splictMatcher);
    	Matcher matcher = pattern.matcher(comment );
    	if (matcher.find()) {
    		return matcher.group(1).split(",");
    	}
    	return new String[0];
    }
    
    /**
     * Like getSchema, but each table becomes a ClumnFamily holding the DCs parsed from its
     * comment. Tables whose comments name no DCs get an empty array, not null, and failures are
     * wrapped in FFSException.
     */
    public static Map<String, ArrayList<ClumnFamily>> getSchemaByDC(String dc, String hosts, String username, String password)
        throws FFSException
    {
        Map<String, ArrayList<ClumnFamily>> result = new HashMap<String, ArrayList<ClumnFamily>>();
        try
        {
            Cluster clust = getCluster(hosts, username, password);
            List<KeyspaceDefinition> keyspaces = clust
                                                    .describeKeyspaces();
            for (KeyspaceDefinition keyspacedefinition : keyspaces)
            {
                ArrayList<ClumnFamily> cfs = new ArrayList<ClumnFamily>();
                for (ColumnFamilyDefinition cf : keyspacedefinition.getCfDefs())
                {
                	String[] dcs = getCfReplicateDcFromCfnameComment(cf.getComment());
                    cfs.add(new ClumnFamily(cf.getName(), dcs));
                }
                result.put(keyspacedefinition.getName(), cfs);
            }
            return result;
        }
        catch (Exception e)
        {
            throw new FFSException(e);
        }
    }

    /**
     * Maps each keyspace that contains the client system table to that table's comment; keyspaces
     * without it are left out, so an empty map means none has it. Failures, a refused login
     * included, come back as FFSException even though the method declares Exception.
     */
    public static Map<String, String> getLoginInfo(String hosts, String username, String password) throws Exception
    {
        Map<String, String> result = new HashMap<String, String>();
        try
        {
            Cluster clust = getCluster(hosts, username, password);
            List<KeyspaceDefinition> keyspaces = clust.describeKeyspaces();
            for (KeyspaceDefinition keyspacedefinition : keyspaces)
            {
                for (ColumnFamilyDefinition cf : keyspacedefinition.getCfDefs())
                {
                    if (ClientContants.SYSTEM_TABLE_NAME_USED_BY_CLIENT.equals(cf.getName()))
                    {
                        result.put(keyspacedefinition.getName(), cf.getComment());
                    }
                }
            }
            return result;
        }
        catch (Exception e)
        {
            throw new FFSException(e);
        }
    }

    /**
     * Connection cache keyed by hosts, username and password joined into one string. No method in
     * this class removes an entry, so each key keeps its ThriftCluster for the life of the class.
     */
    private static final Map<String, Cluster> clusters = new ConcurrentHashMap<String, Cluster>();

    /**
     * Returns normally only when both username and password equal the admin values; any other pair
     * throws FFSException. When a property is unset, the default written here is compared instead.
     * Since getCluster calls this first, every schema method fails for any other login.
     */
    public static void checkLogonUser(String username, String password) throws Exception
    {
        // The admin login comes from the settings ffs.admin_user and ffs.admin_password.
        if ((System.getProperty("ffs.admin_user", "allow_all").equals(username)
                && System.getProperty("ffs.admin_password", "<ADMIN_PASSWORD>").equals(password)))
        {
            return;
        }
        throw new FFSException("have no previlege for this operation!");
    }

    /**
     * Synchronized, so two callers with the same key cannot both pass the containsKey check and
     * each build a ThriftCluster. The login check runs on every call before the cache is read, so
     * a failed login never receives a cached cluster. A new cluster gets a pool of one connection,
     * with the credentials passed as username and password entries.
     */
    private static synchronized Cluster getCluster(String hosts, String username, String password) throws Exception
    {
        checkLogonUser(username, password);
        String key = hosts + username + password;
        if (!clusters.containsKey(key))
        {
            CassandraHostConfigurator config = new CassandraHostConfigurator(hosts);
            config.setMaxActive(1);
            Map<String, String> credentials = new HashMap<String, String>();
            credentials.put("username", username);
            credentials.put("password", password);
            clusters.put(key, new ThriftCluster(defaultClusterName, config, credentials));
        }
        return clusters.get(key);
    }

    /**
     * Reads the keyspace's current table definitions, changes only the comment of the table whose
     * name matches exactly, and sends that whole definition back through updateColumnFamily.
     * StringUtils.equals also accepts a null table name. If no table matches, nothing is sent and
     * no error is raised.
     */
    @SuppressWarnings("deprecation")
    public static void updateTableComment(String hosts,
                                          String keyspace,
                                          String table,
                                          String comment,
                                          String username,
                                          String password) throws Exception
    {
        Cluster cluster = getCluster(hosts, username, password);
        List<ColumnFamilyDefinition> cfds = cluster.describeKeyspace(keyspace).getCfDefs();
        for (ColumnFamilyDefinition cfd : cfds)
        {
            if (StringUtils.equals(table, cfd.getName()))
            {
                cfd.setComment(comment);
                cluster.updateColumnFamily(cfd);
                // Table names are unique within a keyspace, so the search ends at the first match.
                break;
            }
        }
    }

    /**
     * Sets the comment that getLoginInfo later returns for this keyspace.
     */
    public static void updateSystemClientTableComment(String hosts,
                                                      String keyspace,
                                                      String comment, String username, String password) throws Exception
    {
        updateTableComment(hosts, keyspace, ClientContants.SYSTEM_TABLE_NAME_USED_BY_CLIENT, comment, username, password);
    }

    public static void addKeyspace(String hosts, final String keyspace, String username, String password) throws Exception
    {
        Cluster cluster = getCluster(hosts, username, password);
        // cfd is final so the anonymous list initializer below can add it. The new keyspace starts
        // with the client system table, so getLoginInfo and updateSystemClientTableComment find it
        // right away. The keyspace name is trimmed here and below.
        final ColumnFamilyDefinition cfd = HFactory.createColumnFamilyDefinition(keyspace.trim(),
                                                                        ClientContants.SYSTEM_TABLE_NAME_USED_BY_CLIENT);
        // Hector is given NetworkTopologyStrategy with a replication factor of 1.
        KeyspaceDefinition ksdef = HFactory.createKeyspaceDefinition(keyspace.trim(),
                                                            "org.apache.cassandra.locator.NetworkTopologyStrategy",
                                                            1,
                                                            new ArrayList<ColumnFamilyDefinition>()
                                                            {
                                                                {
                                                                    add(cfd);
                                                                }
                                                            });
        cluster.addKeyspace(ksdef);
    }

    /**
     * Creates a super column family whose column and sub-column names both compare as UTF-8, and
     * declares meta and blob as BytesType. These are the same literals as
     * ClientContants.VALUE_META_STR and VALUE_BLOB_STR. Keyspace and table names are trimmed
     * before use.
     */
    public static void addTable(String hosts, final String keyspace, final String table, final String dcs, String username,
                                String password) throws Exception
    {
        Cluster cluster = getCluster(hosts, username, password);
        List<ColumnDefinition> columnMetadata = new ArrayList<ColumnDefinition>();
        BasicColumnDefinition cd = new BasicColumnDefinition();
        cd.setName(ByteBufferUtil.bytes("meta"));
        cd.setValidationClass("BytesType");
        columnMetadata.add(cd);

        cd = new BasicColumnDefinition();
        cd.setName(ByteBufferUtil.bytes("blob"));
        cd.setValidationClass("BytesType");
        columnMetadata.add(cd);
        // columnMetadata就是上面设定的特殊列的元数据
        ColumnFamilyDefinition cfd = HFactory.createColumnFamilyDefinition(keyspace.trim(),
                                                                         table.trim(),
                                                                         ComparatorType.UTF8TYPE,
                                                                         columnMetadata);
        cfd.setColumnType(ColumnType.SUPER);
        cfd.setSubComparatorType(ComparatorType.UTF8TYPE);
        // Read repair chance is 0, and the row cache may keep up to Integer.MAX_VALUE keys.
        cfd.setReadRepairChance(0d);
        cfd.setRowCacheKeysToSave(Integer.MAX_VALUE);
        // The comment records the serializer and, when dcs is non-empty, the DCs that
        // getSchemaByDC later reads back.
        cfd.setComment(tableComment(dcs));
        cluster.addColumnFamily(cfd);
    }

    /**
     * Replaces the DCs a table replicates to: its comment becomes the one addTable writes for dcs.
     * Like updateTableComment, a table that does not exist is left alone without an error.
     */
    public static void updateTable(String hosts, final String keyspace, final String table, final String dcs, String username,
                                String password) throws Exception
    {
        // Trims here because updateTableComment compares names exactly, and addTable stored them
        // trimmed.
        updateTableComment(hosts, keyspace.trim(), table.trim(), tableComment(dcs), username, password);
    }

    /**
     * The comment of a table that replicates to dcs (comma-separated). This format must stay in
     * step with getCfReplicateDcFromCfnameComment. Without DCs the comment ends at ';' and parses
     * to an empty DC array.
     */
    private static String tableComment(String dcs)
    {
        // isNotEmpty counts both null and "" as no DCs. Example: dcs "dc1,dc2" yields
        // serializer=...BlobRecordSerializer;replicate_dcs=dc1,dc2.
        if(StringUtils.isNotEmpty(dcs)){
            return Constants.PREFIX_FAULT_FOR_SERIALIZER_CLASS + "=org.apache.cassandra.extend.serialize.BlobRecordSerializer;" + Constants.PREFIX_FAULT_FOR_REPLICATED_DC + "=" + dcs;
        } else {
            return Constants.PREFIX_FAULT_FOR_SERIALIZER_CLASS + "=org.apache.cassandra.extend.serialize.BlobRecordSerializer;";
        }
    }

    /**
     * A table name plus the DCs it replicates to. equals and hashCode use only the name, so two
     * entries for one table with different DC lists are equal in sets and maps. replicateDc stays
     * null when the one-argument constructor is used.
     */
    public static class ClumnFamily
    {
        public String name;
        public String[] replicateDc;
        
        public ClumnFamily(String name)
        {
            this.name = name;
        }
        
        public ClumnFamily(String name, String[] replicateDc)
        {
            this.name = name;
            this.replicateDc = replicateDc;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String[] getReplicateDc()
        {
            return replicateDc;
        }

        public void setReplicateDc(String[] replicateDc)
        {
            this.replicateDc = replicateDc;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj != null && obj instanceof ClumnFamily)
            {
                return this.getName().equals(((ClumnFamily) obj).getName());
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return this.getName().hashCode();
        }
    }
}
