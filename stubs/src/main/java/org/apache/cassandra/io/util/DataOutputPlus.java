/*
 * Stand-in for the node's data output.
 */
package org.apache.cassandra.io.util;

import java.io.DataOutput;

public interface DataOutputPlus extends DataOutput
{
}
