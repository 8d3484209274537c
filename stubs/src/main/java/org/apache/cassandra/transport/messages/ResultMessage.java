/*
 * Stand-in for the node's statement results: nothing (Void) or rows.
 */
package org.apache.cassandra.transport.messages;

import org.apache.cassandra.cql3.ResultSet;

public abstract class ResultMessage
{
    public static class Void extends ResultMessage
    {
    }

    public static class Rows extends ResultMessage
    {
        public final ResultSet result;

        public Rows(ResultSet result)
        {
            this.result = result;
        }
    }
}
