/*
 * Stand-in for the engine's output interface of serializers.
 */
package org.apache.cassandra.io.util;

import java.io.DataOutput;

public interface DataOutputPlus extends DataOutput
{
}
