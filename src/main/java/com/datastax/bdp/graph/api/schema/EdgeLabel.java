/*
 * Builds and manages an edge label through a chain of calls, each passed straight to one
 * EdgeLabelImpl, while the type returned after each call decides what may follow. Cardinality
 * (single or multiple), then properties, then connections, then ttl, then ifNotExists can be given
 * in that order, each one optional. The chain ends with create, or with add after properties or
 * connections, or with drop after properties. Each step object is an inner class that reaches the
 * shared impl, is made on first use and is reused, so repeated chains on one EdgeLabel hand back
 * the same objects.
 */
package com.datastax.bdp.graph.api.schema;

// Fluent front end; each nested state class exposes only the calls allowed at that step.
public class EdgeLabel
{
    private EdgeLabel__0 connectionState = null;

    private EdgeLabel__0 getConnectionState()
    {
        if (null == connectionState) connectionState = new EdgeLabel__0();
        return connectionState;
    }

    /**
     * Step reached by connection() on the label itself. It offers more connections, ttl,
     * ifNotExists, create or add, but properties and cardinality are no longer offered.
     */
    public final class EdgeLabel__0
    {
        public void add()
        {
            impl.add();
        }

        public void create()
        {
            impl.create();
        }

        public EdgeLabel__4 ttl(int timeToLiveInSeconds)
        {
            impl.ttl(timeToLiveInSeconds);
            return getTtlState();
        }

        public EdgeLabel__1 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }

        public EdgeLabel__0 connection(String outV, String inV)
        {
            impl.connection(outV, inV);
            return getConnectionState();
        }

        /**
         * Records outV to inV, then outV to each element of inVs in order, so connection("a", "b",
         * "c", "d") calls impl.connection three times, for a to b, a to c and a to d. Each call
         * returns the same cached step object, so succ is also the value returned at the end.
         */
        @SafeVarargs
        public final EdgeLabel__0 connection(String outV, String inV, String ... inVs)
        {
            EdgeLabel__0 succ = connection(outV, inV);
            for (String elem:inVs)
                succ.connection(outV, elem);
            return succ;
        }
    }

    private EdgeLabel__4 ttlState = null;

    private EdgeLabel__4 getTtlState()
    {
        if (null == ttlState) ttlState = new EdgeLabel__4();
        return ttlState;
    }

    /**
     * Reached by every ttl() call in this builder. Only ifNotExists and create remain, so ttl
     * can't be followed by properties or connections.
     */
    public final class EdgeLabel__4
    {
        public void create()
        {
            impl.create();
        }

        public EdgeLabel__1 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }
    }

    private EdgeLabel__2 multipleState = null;

    private EdgeLabel__2 getMultipleState()
    {
        if (null == multipleState) multipleState = new EdgeLabel__2();
        return multipleState;
    }

    /**
     * Reached by both single() and multiple(), which share this one cached object. The cardinality
     * is therefore chosen once, and then properties or connections may follow.
     */
    public final class EdgeLabel__2
    {
        public EdgeLabel__5 properties(String first, String ... properties)
        {
            impl.properties(first, properties);
            return getPropertiesConnectionState();
        }

        public void create()
        {
            impl.create();
        }

        public EdgeLabel__4 ttl(int timeToLiveInSeconds)
        {
            impl.ttl(timeToLiveInSeconds);
            return getTtlState();
        }

        public EdgeLabel__1 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }

        /**
         * Moves to the combined step rather than the plain connection step. Further connections
         * are allowed there, but add is not, unlike connection() called on the label itself.
         */
        public EdgeLabel__5 connection(String outV, String inV)
        {
            impl.connection(outV, inV);
            return getPropertiesConnectionState();
        }

        /**
         * Same fan-out over inVs as the three-argument connection on the first step, but every
         * call stays in the combined step.
         */
        @SafeVarargs
        public final EdgeLabel__5 connection(String outV, String inV, String ... inVs)
        {
            EdgeLabel__5 succ = connection(outV, inV);
            for (String elem:inVs)
                succ.connection(outV, elem);
            return succ;
        }
    }

    private EdgeLabel__1 createState = null;

    private EdgeLabel__1 getCreateState()
    {
        if (null == createState) createState = new EdgeLabel__1();
        return createState;
    }

    /**
     * Final step after ifNotExists: create is the only call left, so the condition can't be
     * combined with add or drop.
     */
    public final class EdgeLabel__1
    {
        public void create()
        {
            impl.create();
        }
    }

    private EdgeLabel__5 propertiesConnectionState = null;

    private EdgeLabel__5 getPropertiesConnectionState()
    {
        if (null == propertiesConnectionState) propertiesConnectionState = new EdgeLabel__5();
        return propertiesConnectionState;
    }

    /**
     * Shared by the cardinality-then-properties and properties-then-connection paths. From here
     * come more connections, ttl, ifNotExists or create, and properties can't be given again.
     */
    public final class EdgeLabel__5
    {
        public void create()
        {
            impl.create();
        }

        public EdgeLabel__4 ttl(int timeToLiveInSeconds)
        {
            impl.ttl(timeToLiveInSeconds);
            return getTtlState();
        }

        public EdgeLabel__1 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }

        public EdgeLabel__5 connection(String outV, String inV)
        {
            impl.connection(outV, inV);
            return getPropertiesConnectionState();
        }

        @SafeVarargs
        public final EdgeLabel__5 connection(String outV, String inV, String ... inVs)
        {
            EdgeLabel__5 succ = connection(outV, inV);
            for (String elem:inVs)
                succ.connection(outV, elem);
            return succ;
        }
    }

    private EdgeLabel__3 propertiesState = null;

    private EdgeLabel__3 getPropertiesState()
    {
        if (null == propertiesState) propertiesState = new EdgeLabel__3();
        return propertiesState;
    }

    /**
     * Step after properties() on the label itself. The listed properties can be added or dropped,
     * or the chain can go on to connections, ttl, ifNotExists or create.
     */
    public final class EdgeLabel__3
    {
        public void add()
        {
            impl.add();
        }

        public void drop()
        {
            impl.drop();
        }

        public void create()
        {
            impl.create();
        }

        public EdgeLabel__4 ttl(int timeToLiveInSeconds)
        {
            impl.ttl(timeToLiveInSeconds);
            return getTtlState();
        }

        public EdgeLabel__1 ifNotExists()
        {
            impl.ifNotExists();
            return getCreateState();
        }

        public EdgeLabel__5 connection(String outV, String inV)
        {
            impl.connection(outV, inV);
            return getPropertiesConnectionState();
        }

        @SafeVarargs
        public final EdgeLabel__5 connection(String outV, String inV, String ... inVs)
        {
            EdgeLabel__5 succ = connection(outV, inV);
            for (String elem:inVs)
                succ.connection(outV, elem);
            return succ;
        }
    }
    /**
     * Single backing object for this builder and for all its step objects; every call in every
     * step lands on it, in the order made.
     */
    private final EdgeLabelImpl impl;

    public EdgeLabel(com.datastax.bdp.graph.api.model.Schema schema, String label)
    {
        this.impl = new EdgeLabelImpl(schema, label);
    }
    
    public EdgeLabel(EdgeLabelImpl impl)
    {
        this.impl = impl;
    }
    
    public boolean exists()
    {
        return impl.exists();
    }

    public EdgeLabel__3 properties(String first, String ... properties)
    {
        impl.properties(first, properties);
        return getPropertiesState();
    }

    public EdgeLabel__2 multiple()
    {
        impl.multiple();
        return getMultipleState();
    }

    public String describe()
    {
        return impl.describe();
    }

    public void drop()
    {
        impl.drop();
    }

    public void create()
    {
        impl.create();
    }

    public EdgeLabel__4 ttl(int timeToLiveInSeconds)
    {
        impl.ttl(timeToLiveInSeconds);
        return getTtlState();
    }

    /**
     * Returns the same step as multiple(), so the two differ only in what they record on the impl.
     */
    public EdgeLabel__2 single()
    {
        impl.single();
        return getMultipleState();
    }

    public EdgeLabel__1 ifNotExists()
    {
        impl.ifNotExists();
        return getCreateState();
    }

    public EdgeLabel__0 connection(String outV, String inV)
    {
        impl.connection(outV, inV);
        return getConnectionState();
    }

    @SafeVarargs
    public final EdgeLabel__0 connection(String outV, String inV, String ... inVs)
    {
        EdgeLabel__0 succ = connection(outV, inV);
        for (String elem:inVs)
            succ.connection(outV, elem);
        return succ;
    }
}
