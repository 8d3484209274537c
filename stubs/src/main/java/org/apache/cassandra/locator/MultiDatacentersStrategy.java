/*
 * Stand-in for the engine's replication strategies that place replicas per datacenter.
 */
package org.apache.cassandra.locator;

import java.util.Map;

public interface MultiDatacentersStrategy
{
    Map<String, Integer> getReplicationFactorByDatacenter();
}
