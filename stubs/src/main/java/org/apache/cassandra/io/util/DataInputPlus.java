/*
 * Stand-in for the node's data input.
 */
package org.apache.cassandra.io.util;

import java.io.DataInput;

public interface DataInputPlus extends DataInput
{
}
