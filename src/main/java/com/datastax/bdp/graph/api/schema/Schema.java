/*
 * Exposes a graph's schema operations by passing every call to one SchemaImpl. Besides traversal,
 * config, describe, drop, clear and the effective allow-scan and schema-mode reads, it returns
 * builders for property keys, vertex labels and edge labels looked up by name. It keeps no state
 * other than the impl, so each builder and result is whatever the impl returns.
 */
package com.datastax.bdp.graph.api.schema;

import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;

public class Schema
{
    private final SchemaImpl impl;

    public Schema(com.datastax.bdp.graph.api.model.Schema schema)
    {
        this.impl = new SchemaImpl(schema);
    }

    public Schema(SchemaImpl impl)
    {
        this.impl = impl;
    }
    
    public GraphTraversalSource traversal()
    {
        return impl.traversal();
    }

    public Configuration config()
    {
        return impl.config();
    }

    public PropertyKey propertyKey(String name)
    {
        return impl.propertyKey(name);
    }

    public String describe()
    {
        return impl.describe();
    }

    public VertexLabel vertexLabel(String name)
    {
        return impl.vertexLabel(name);
    }

    public boolean getEffectiveAllowScan()
    {
        return impl.getEffectiveAllowScan();
    }

    public EdgeLabel edgeLabel(String name)
    {
        return impl.edgeLabel(name);
    }

    public void drop()
    {
        impl.drop();
    }

    public String clear()
    {
        return impl.clear();
    }

    public String getEffectiveSchemaMode()
    {
        return impl.getEffectiveSchemaMode();
    }
}
