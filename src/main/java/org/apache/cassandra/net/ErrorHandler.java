/*
 * Callback contract for reporting an InternalRequestExecutionException; the DEFAULT implementation
 * just logs the error's message as a warning.
 */
package org.apache.cassandra.net;

import java.util.concurrent.TimeUnit;

import org.apache.cassandra.exceptions.InternalRequestExecutionException;
import org.apache.cassandra.utils.NoSpamLogger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ErrorHandler
{
    Logger logger = LoggerFactory.getLogger(VerbHandlers.class);
    /**
     * Shared by DEFAULT, which logs through it with a five-minute interval.
     */
    NoSpamLogger noSpamLogger = NoSpamLogger.getLogger(logger, 5, TimeUnit.MINUTES);

    ErrorHandler DEFAULT = error -> {
        noSpamLogger.warn(error.getMessage());
    };

    void handleError(InternalRequestExecutionException error);
}
