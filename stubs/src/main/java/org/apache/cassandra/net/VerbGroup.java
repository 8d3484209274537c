/*
 * Stand-in for the node's verb groups: a group registers its verbs through a helper.
 */
package org.apache.cassandra.net;

import java.util.function.Supplier;

import org.apache.cassandra.concurrent.ExecutorSupplier;
import org.apache.cassandra.utils.versioning.Version;

public abstract class VerbGroup<V extends Enum<V> & Version<V>>
{
    private final Verbs.Group id;

    protected VerbGroup(Verbs.Group id, boolean isInternal, Class<V> versionClass)
    {
        this.id = id;
    }

    protected RegistrationHelper helper()
    {
        return new RegistrationHelper();
    }

    public class RegistrationHelper
    {
        /** Requests here always run on the executor each verb names. */
        public RegistrationHelper executeOnIOScheduler()
        {
            return this;
        }

        public <P> OneWayBuilder<P> oneWay(String name, Class<P> payloadClass)
        {
            return new OneWayBuilder<>(id + "." + name);
        }
    }

    public static class OneWayBuilder<P>
    {
        private final String name;
        private ExecutorSupplier<P> requestExecutor;

        OneWayBuilder(String name)
        {
            this.name = name;
        }

        /** A one-way request waits for no answer, so its timeout is not used. */
        public OneWayBuilder<P> timeout(Supplier<Long> timeout)
        {
            return this;
        }

        public OneWayBuilder<P> requestExecutor(ExecutorSupplier<P> requestExecutor)
        {
            this.requestExecutor = requestExecutor;
            return this;
        }

        public Verb.OneWay<P> handler(VerbHandlers.OneWay<P> handler)
        {
            return new Verb.OneWay<>(name, requestExecutor, handler);
        }
    }
}
