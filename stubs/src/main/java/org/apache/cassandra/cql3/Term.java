/*
 * Stand-in for the node's CQL terms: a term as written (a constant's text, or "?" for a bind
 * marker).
 */
package org.apache.cassandra.cql3;

public interface Term
{
    boolean containsBindMarker();

    class Raw
    {
        private final String text;
        private final boolean bindMarker;

        public Raw(String text, boolean bindMarker)
        {
            this.text = text;
            this.bindMarker = bindMarker;
        }

        public Term prepare(String keyspace, ColumnSpecification receiver)
        {
            return () -> bindMarker;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }
}
