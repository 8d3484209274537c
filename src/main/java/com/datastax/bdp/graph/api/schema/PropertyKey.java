/*
 * Defines a property key through a chain of calls, each passed straight to one PropertyKeyImpl,
 * with the returned step type limiting what may come next. Defining a new key starts with a data
 * type. The geometry types Point, Linestring and Polygon first require bounds, either explicit or
 * geographic, before reaching the same step as the other types. After the type, cardinality,
 * nested properties, ttl and ifNotExists may be given in that order, each optional, before create.
 * Calling properties() on the key itself instead leads only to add or drop. Step objects are inner
 * classes on the shared impl, built on first use and reused.
 */
package com.datastax.bdp.graph.api.schema;

// Fluent front end; each nested state class exposes only the calls allowed at that step.
public class PropertyKey
{
    private PropertyKey__4 cardinalityState = null;

    private PropertyKey__4 getCardinalityState()
    {
        if (null == cardinalityState) cardinalityState = new PropertyKey__4();
        return cardinalityState;
    }

    /**
     * Reached by single() or multiple() after the type. The cardinality can't be set again, but
     * properties, ttl, ifNotExists and create stay available.
     */
    public final class PropertyKey__4
    {
        public PropertyKey__3 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }

        public PropertyKey__5 properties(String first, String ... properties)
        {
            impl.properties(first, properties);
            return getPropertyOptionsState();
        }

        public PropertyKey__6 ttl(int timeToLiveInSeconds)
        {
            impl.ttl(timeToLiveInSeconds);
            return getTtlState();
        }

        public void create()
        {
            impl.create();
        }
    }

    private PropertyKey__2 propertiesState = null;

    private PropertyKey__2 getPropertiesState()
    {
        if (null == propertiesState) propertiesState = new PropertyKey__2();
        return propertiesState;
    }

    /**
     * Reached only by properties() on the key itself, not after a type, so it offers add or drop
     * and no create.
     */
    public final class PropertyKey__2
    {
        public void drop()
        {
            impl.drop();
        }

        public void add()
        {
            impl.add();
        }
    }

    private PropertyKey__0 typeState = null;

    private PropertyKey__0 getTypeState()
    {
        if (null == typeState) typeState = new PropertyKey__0();
        return typeState;
    }

    /**
     * Shared step after every non-geometry type and after either bounds call, so all types
     * continue alike from here.
     */
    public final class PropertyKey__0
    {
        public PropertyKey__4 single()
        {
            impl.single();
            return getCardinalityState();
        }

        public PropertyKey__4 multiple()
        {
            impl.multiple();
            return getCardinalityState();
        }

        public PropertyKey__3 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }

        public PropertyKey__5 properties(String first, String ... properties)
        {
            impl.properties(first, properties);
            return getPropertyOptionsState();
        }

        public PropertyKey__6 ttl(int timeToLiveInSeconds)
        {
            impl.ttl(timeToLiveInSeconds);
            return getTtlState();
        }

        public void create()
        {
            impl.create();
        }
    }

    private PropertyKey__5 propertyOptionsState = null;

    private PropertyKey__5 getPropertyOptionsState()
    {
        if (null == propertyOptionsState) propertyOptionsState = new PropertyKey__5();
        return propertyOptionsState;
    }

    /**
     * Step after properties were given during creation: ttl, ifNotExists or create.
     */
    public final class PropertyKey__5
    {
        public PropertyKey__3 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }

        public PropertyKey__6 ttl(int timeToLiveInSeconds)
        {
            impl.ttl(timeToLiveInSeconds);
            return getTtlState();
        }

        public void create()
        {
            impl.create();
        }
    }

    private PropertyKey__3 createState = null;

    private PropertyKey__3 getCreateState()
    {
        if (null == createState) createState = new PropertyKey__3();
        return createState;
    }

    /**
     * Final step for any chain that called ifNotExists; create is all that is left.
     */
    public final class PropertyKey__3
    {
        public void create()
        {
            impl.create();
        }
    }

    private PropertyKey__1 geometryState = null;

    private PropertyKey__1 getGeometryState()
    {
        if (null == geometryState) geometryState = new PropertyKey__1();
        return geometryState;
    }

    /**
     * Geometry step: a bounds call is required before cardinality or create, as in
     * Point().withGeoBounds().create() or Point().withBounds(0, 0, 100, 100).single().create().
     */
    public final class PropertyKey__1
    {
        public PropertyKey__0 withBounds(double minX, double minY, double maxX, double maxY)
        {
            impl.withBounds(minX, minY, maxX, maxY);
            return getTypeState();
        }

        public PropertyKey__0 withGeoBounds()
        {
            impl.withGeoBounds();
            return getTypeState();
        }
    }

    private PropertyKey__6 ttlState = null;

    private PropertyKey__6 getTtlState()
    {
        if (null == ttlState) ttlState = new PropertyKey__6();
        return ttlState;
    }

    /**
     * Step after ttl: only ifNotExists and create remain, so ttl can't be followed by cardinality
     * or properties.
     */
    public final class PropertyKey__6
    {
        public PropertyKey__3 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }

        public void create()
        {
            impl.create();
        }
    }
    /**
     * Backing object shared by this key and by every step object; each chain call goes to it in
     * the order made.
     */
    private final PropertyKeyImpl impl;

    public PropertyKey(com.datastax.bdp.graph.api.model.Schema schema, String name)
    {
        this.impl = new PropertyKeyImpl(schema, name);
    }
    
    public PropertyKey(PropertyKeyImpl impl)
    {
        this.impl = impl;
    }
    
    public void drop()
    {
        impl.drop();
    }

    /**
     * Each non-geometry type method records its type and returns the same shared step. The key
     * itself has no create, so a type must be chosen before a key can be created.
     */
    public PropertyKey__0 Timestamp()
    {
        impl.Timestamp();
        return getTypeState();
    }

    public PropertyKey__1 Point()
    {
        impl.Point();
        return getGeometryState();
    }

    public PropertyKey__0 Duration()
    {
        impl.Duration();
        return getTypeState();
    }

    public PropertyKey__0 Varint()
    {
        impl.Varint();
        return getTypeState();
    }

    public PropertyKey__2 properties(String first, String ... properties)
    {
        impl.properties(first, properties);
        return getPropertiesState();
    }

    public PropertyKey__0 Smallint()
    {
        impl.Smallint();
        return getTypeState();
    }

    public String describe()
    {
        return impl.describe();
    }

    public PropertyKey__1 Polygon()
    {
        impl.Polygon();
        return getGeometryState();
    }

    public PropertyKey__0 Double()
    {
        impl.Double();
        return getTypeState();
    }

    public PropertyKey__0 Boolean()
    {
        impl.Boolean();
        return getTypeState();
    }

    public PropertyKey__0 Float()
    {
        impl.Float();
        return getTypeState();
    }

    public PropertyKey__0 Decimal()
    {
        impl.Decimal();
        return getTypeState();
    }

    public PropertyKey__0 Int()
    {
        impl.Int();
        return getTypeState();
    }

    public PropertyKey__0 Inet()
    {
        impl.Inet();
        return getTypeState();
    }

    public PropertyKey__0 Text()
    {
        impl.Text();
        return getTypeState();
    }

    public PropertyKey__0 Bigint()
    {
        impl.Bigint();
        return getTypeState();
    }

    public boolean exists()
    {
        return impl.exists();
    }

    public PropertyKey__0 Uuid()
    {
        impl.Uuid();
        return getTypeState();
    }

    public PropertyKey__0 Blob()
    {
        impl.Blob();
        return getTypeState();
    }

    public PropertyKey__1 Linestring()
    {
        impl.Linestring();
        return getGeometryState();
    }

    public PropertyKey__0 Time()
    {
        impl.Time();
        return getTypeState();
    }

    public PropertyKey__0 Date()
    {
        impl.Date();
        return getTypeState();
    }
}
