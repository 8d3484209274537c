package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.service.OperationType;
import me.prettyprint.hector.api.ConsistencyLevelPolicy;
import me.prettyprint.hector.api.HConsistencyLevel;

/**
 * Asks the server for no consistency of its own: the server replicates the records itself.
 */
class ZeroConsistencyLevelPolicy implements ConsistencyLevelPolicy {

	public HConsistencyLevel get(OperationType op) {
		return HConsistencyLevel.ANY;
	}

	public HConsistencyLevel get(OperationType op, String cfName) {
		return HConsistencyLevel.ANY;
	}
}
