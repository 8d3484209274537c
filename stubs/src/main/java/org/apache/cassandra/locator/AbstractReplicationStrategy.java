/*
 * Stand-in for the engine's replication strategy of a keyspace: which nodes hold a token's data.
 */
package org.apache.cassandra.locator;

import java.net.InetAddress;
import java.util.List;

import org.apache.cassandra.dht.Token;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.schema.ReplicationParams;

public abstract class AbstractReplicationStrategy
{
    /** The strategy of the class the parameters name under "class". */
    public static AbstractReplicationStrategy createReplicationStrategy(String keyspaceName, ReplicationParams params)
    {
        try
        {
            return (AbstractReplicationStrategy) Class.forName(params.asMap().get("class")).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new ConfigurationException("Unable to create the replication strategy of keyspace " + keyspaceName, e);
        }
    }

    public abstract List<InetAddress> calculateNaturalEndpoints(Token token, TokenMetadata tokenMetadata);

    public abstract int getReplicationFactor();

    public abstract ReplicationParams toReplicationParams();

    public boolean hasSameSettings(AbstractReplicationStrategy other)
    {
        return getClass() == other.getClass() && toReplicationParams().equals(other.toReplicationParams());
    }
}
