/*
 * Stand-in for the engine's materialized views of a keyspace; the node's schema file declares
 * none.
 */
package org.apache.cassandra.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class Views
{
    private final List<ViewTableMetadata> views;

    private Views(List<ViewTableMetadata> views)
    {
        this.views = views;
    }

    public static Views none()
    {
        return new Views(new ArrayList<>());
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public Set<ViewTableMetadata> forBaseTable(TableId baseTableId)
    {
        return views.stream().filter(v -> v.baseTableId.equals(baseTableId)).collect(Collectors.toSet());
    }

    public static final class Builder
    {
        private final List<ViewTableMetadata> views = new ArrayList<>();

        public Builder put(Collection<ViewTableMetadata> views)
        {
            this.views.addAll(views);
            return this;
        }

        public Views build()
        {
            return new Views(new ArrayList<>(views));
        }
    }
}
