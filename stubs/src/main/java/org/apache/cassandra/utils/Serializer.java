/*
 * Stand-in for the node's serializer interface.
 */
package org.apache.cassandra.utils;

import java.io.IOException;

import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;

public interface Serializer<T>
{
    void serialize(T t, DataOutputPlus out) throws IOException;

    T deserialize(DataInputPlus in) throws IOException;

    long serializedSize(T t);
}
