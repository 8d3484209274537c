/*
 * Stand-in for the engine's verb group: a set of verbs declared together, under one group id and
 * one enum of wire versions. The payload classes hold their serializers in a static field
 * "serializers" (one per version of the group) or "serializer".
 */
package org.apache.cassandra.net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.LongSupplier;

import org.apache.cassandra.concurrent.ExecutorSupplier;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.versioning.Version;
import org.apache.cassandra.utils.versioning.Versioned;

public abstract class VerbGroup<V extends Enum<V> & Version<V>>
{
    private final Verbs.Group id;
    private final V version;
    private final List<Verb<?, ?>> verbs = new ArrayList<>();

    /**
     * @param isInternal whether the group's verbs are internal to the cluster; the in-process
     *                   messaging of this node treats all groups alike.
     */
    protected VerbGroup(Verbs.Group id, boolean isInternal, Class<V> versionClass)
    {
        this.id = id;
        V[] versions = versionClass.getEnumConstants();
        // messages of this node are written in the group's latest version
        this.version = versions[versions.length - 1];
    }

    public Verbs.Group id()
    {
        return id;
    }

    /** The verb of this group with the given name, or null. */
    Verb<?, ?> verb(String name)
    {
        for (Verb<?, ?> verb : verbs)
        {
            if (verb.name().equals(name))
                return verb;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <T> Serializer<T> serializerFor(Class<T> payloadClass)
    {
        if (payloadClass == Void.class || payloadClass == NoResponse.class)
            return null;
        try
        {
            try
            {
                return ((Versioned<V, Serializer<T>>) payloadClass.getField("serializers").get(null)).get(version);
            }
            catch (NoSuchFieldException e)
            {
                return (Serializer<T>) payloadClass.getField("serializer").get(null);
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("No serializer found on " + payloadClass.getName(), e);
        }
    }

    protected RegistrationHelper helper()
    {
        return new RegistrationHelper(false);
    }

    /** Declares the verbs of this group. */
    public class RegistrationHelper
    {
        private final boolean executeOnIOScheduler;

        private RegistrationHelper(boolean executeOnIOScheduler)
        {
            this.executeOnIOScheduler = executeOnIOScheduler;
        }

        /** Verbs declared through the returned helper run their handler off the delivering thread. */
        public RegistrationHelper executeOnIOScheduler()
        {
            return new RegistrationHelper(true);
        }

        public <P> VerbBuilder<P, NoResponse, VerbHandlers.OneWay<P>, Verb.OneWay<P>> oneWay(String name, Class<P> requestClass)
        {
            return new VerbBuilder<>(VerbGroup.this, name, requestClass, NoResponse.class, executeOnIOScheduler, Verb.OneWay::new);
        }

        public <P> VerbBuilder<P, Void, VerbHandlers.AckedRequest<P>, Verb.AckedRequest<P>> ackedRequest(String name, Class<P> requestClass)
        {
            return new VerbBuilder<>(VerbGroup.this, name, requestClass, Void.class, executeOnIOScheduler, Verb.AckedRequest::new);
        }

        public <P, Q> VerbBuilder<P, Q, VerbHandlers.RequestResponse<P, Q>, Verb.RequestResponse<P, Q>> requestResponse(String name, Class<P> requestClass, Class<Q> responseClass)
        {
            return new VerbBuilder<>(VerbGroup.this, name, requestClass, responseClass, executeOnIOScheduler, Verb.RequestResponse::new);
        }
    }

    /** Settings of one verb; {@link #handler} ends the declaration and adds the verb to its group. */
    public static class VerbBuilder<P, Q, H extends VerbHandler<P, Q>, T extends Verb<P, Q>>
    {
        final VerbGroup<?> group;
        final String name;
        final Class<P> requestClass;
        final Class<Q> responseClass;
        final boolean executeOnIOScheduler;
        private final Function<VerbBuilder<P, Q, H, T>, T> kind;
        LongSupplier timeoutMillis;
        ExecutorSupplier<P> requestExecutor;
        H handler;

        private VerbBuilder(VerbGroup<?> group, String name, Class<P> requestClass, Class<Q> responseClass, boolean executeOnIOScheduler, Function<VerbBuilder<P, Q, H, T>, T> kind)
        {
            this.group = group;
            this.name = name;
            this.requestClass = requestClass;
            this.responseClass = responseClass;
            this.executeOnIOScheduler = executeOnIOScheduler;
            this.kind = kind;
        }

        public VerbBuilder<P, Q, H, T> timeout(LongSupplier timeoutMillis)
        {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        /** The executor that runs the handler of each request, chosen by its payload. */
        public VerbBuilder<P, Q, H, T> requestExecutor(ExecutorSupplier<P> requestExecutor)
        {
            this.requestExecutor = requestExecutor;
            return this;
        }

        public T handler(H handler)
        {
            this.handler = handler;
            T verb = kind.apply(this);
            group.verbs.add(verb);
            return verb;
        }
    }
}
