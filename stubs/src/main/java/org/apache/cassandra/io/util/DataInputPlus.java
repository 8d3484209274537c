/*
 * Stand-in for the engine's input interface of deserializers.
 */
package org.apache.cassandra.io.util;

import java.io.DataInput;

public interface DataInputPlus extends DataInput
{
}
