/*
 * Holds one shared GCInspector; register hooks it into the JVM's management beans and GC
 * notifications, then adds a listener that runs after each reported collection.
 */
package org.apache.cassandra.service;

import org.apache.cassandra.db.lifecycle.LifecycleTransaction;
import org.apache.cassandra.utils.StatusLogger;

/**
 * This singleton is supposed to contain only initialization logic for {@link GCInspector}.
 */
public final class GCInspectorSingleton
{
    public static final GCInspector singleton = new GCInspector();

    public static void register()
    {
        singleton.registerMBeanAndGCNotifications();

        singleton.addListener((gcState -> {
            if (gcState.isOldGenGC)
                LifecycleTransaction.rescheduleFailedDeletions();

            // Status is logged only when a pause strictly exceeds the inspector's threshold; a
            // pause equal to it logs nothing.
            if (gcState.durationInMillis > singleton.getStatusThresholdInMs())
                StatusLogger.log();
        }));
    }
}
