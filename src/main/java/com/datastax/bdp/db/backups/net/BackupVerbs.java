/*
 * Defines the one-way messages that ask a node's backup service to run, cancel or clean backups
 * and restores, and passes each message it receives to that service. The constructor builds five
 * verbs from one registration helper. Each verb pairs a message class with the write RPC timeout,
 * an IO-scheduler executor picked by a backup, restore or cleaning task type, and a static handler
 * lambda. Every handler inherits the default handle method of the nested handler interface. That
 * method fetches the service from DatabaseDescriptor, fails if the service is disabled, drops the
 * request with a warning if the service is not running, and only then calls the lambda.
 */
package com.datastax.bdp.db.backups.net;

import com.datastax.bdp.db.backups.BackupService;

import java.net.InetAddress;
import java.util.function.Function;

import org.apache.cassandra.concurrent.ExecutorSupplier;
import org.apache.cassandra.concurrent.TPC;
import org.apache.cassandra.concurrent.TPCTaskType;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.db.EncodingVersion;
import org.apache.cassandra.net.Verb;
import org.apache.cassandra.net.VerbGroup;
import org.apache.cassandra.net.VerbHandlers;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.utils.versioning.Version;
import org.apache.cassandra.utils.versioning.Versioned;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupVerbs extends VerbGroup<BackupVerbs.BackupVersion>
{
    /**
     * BackupVersion has a single constant, so every message serializer in this package is
     * currently built once, for DSE_68.
     */
    public enum BackupVersion implements Version<BackupVersion>
    {
        // the DSE 6.8 protocol: uses OSS 30
        DSE_68(EncodingVersion.OSS_30);

        /**
         * The cluster encoding version that this backup protocol version corresponds to.
         */
        public final EncodingVersion encodingVersion;

        BackupVersion(EncodingVersion encodingVersion)
        {
            this.encodingVersion = encodingVersion;
        }

        /**
         * Wraps a factory so that a message class gets its serializer per BackupVersion; the
         * serializers fields of the message classes are built through this.
         */
        public static <T> Versioned<BackupVersion, T> versioned(Function<BackupVersion, ? extends T> function)
        {
            return new Versioned<>(BackupVersion.class, function);
        }
    }

    /**
     * Assigned once in the constructor and final, so a BackupVerbs instance exposes all five verbs
     * as soon as it exists.
     */
    public final Verb.OneWay<RunBackupMessage> RUN_BACKUP;
    public final Verb.OneWay<RestoreBackupMessage> RUN_RESTORE;
    public final Verb.OneWay<CancelBackupMessage> CANCEL_BACKUP;
    public final Verb.OneWay<CancelRestoreMessage> CANCEL_RESTORE;
    public final Verb.OneWay<CleanBackupsMessage> CLEAN_BACKUPS;

    /**
     * The lambdas supply only executeRequest; the enabled and running checks in the default handle
     * method always run before them.
     */
    private final static BackupServiceOneWayVerbHandler<RunBackupMessage> RUN_BACKUP_HANDLER =
    (service, msg) -> service.runManualBackup(msg);

    private final static BackupServiceOneWayVerbHandler<RestoreBackupMessage> RUN_RESTORE_HANDLER =
    (service, msg) -> service.runRestore(msg);

    /**
     * The cancel handlers pass only the id to the service, not the whole message.
     */
    private final static BackupServiceOneWayVerbHandler<CancelBackupMessage> CANCEL_BACKUP_HANDLER =
    (service, msg) -> service.cancelBackup(msg.getBackupId());

    private final static BackupServiceOneWayVerbHandler<CancelRestoreMessage> CANCEL_RESTORE_HANDLER =
    (service, msg) -> service.cancelRestore(msg.getRestoreId());

    private final static BackupServiceOneWayVerbHandler<CleanBackupsMessage> CLEAN_BACKUPS_HANDLER =
    (service, msg) -> service.runCleaning(msg);

    public BackupVerbs(Verbs.Group id)
    {
        super(id, false, BackupVersion.class);

        // Every verb below is built from this helper, so all of them share its IO-scheduler
        // setting before each sets its own request executor.
        RegistrationHelper helper = helper().executeOnIOScheduler();

        // The timeout is a method reference, so the current write RPC timeout is read from
        // DatabaseDescriptor rather than fixed here.
        RUN_BACKUP = helper.oneWay("RUN_BACKUP", RunBackupMessage.class)
                           .timeout(DatabaseDescriptor::getWriteRpcTimeout)
                           .requestExecutor((ExecutorSupplier<RunBackupMessage>)m -> TPC.ioScheduler().forTaskType(TPCTaskType.BACKUP_OPERATION))
                           .handler(RUN_BACKUP_HANDLER);

        // Restore and cancel-restore share RESTORE_OPERATION, run and cancel backup share
        // BACKUP_OPERATION, and cleaning has its own task type.
        RUN_RESTORE = helper.oneWay("RUN_RESTORE", RestoreBackupMessage.class)
                            .timeout(DatabaseDescriptor::getWriteRpcTimeout)
                            .requestExecutor((ExecutorSupplier<RestoreBackupMessage>)m -> TPC.ioScheduler().forTaskType(TPCTaskType.RESTORE_OPERATION))
                            .handler(RUN_RESTORE_HANDLER);

        CANCEL_BACKUP = helper.oneWay("CANCEL_BACKUP", CancelBackupMessage.class)
                              .timeout(DatabaseDescriptor::getWriteRpcTimeout)
                              .requestExecutor((ExecutorSupplier<CancelBackupMessage>)m -> TPC.ioScheduler().forTaskType(TPCTaskType.BACKUP_OPERATION))
                              .handler(CANCEL_BACKUP_HANDLER);

        CANCEL_RESTORE = helper.oneWay("CANCEL_RESTORE", CancelRestoreMessage.class)
                               .timeout(DatabaseDescriptor::getWriteRpcTimeout)
                               .requestExecutor((ExecutorSupplier<CancelRestoreMessage>)m -> TPC.ioScheduler().forTaskType(TPCTaskType.RESTORE_OPERATION))
                               .handler(CANCEL_RESTORE_HANDLER);

        CLEAN_BACKUPS = helper.oneWay("CLEAN_BACKUPS", CleanBackupsMessage.class)
                              .timeout(DatabaseDescriptor::getWriteRpcTimeout)
                              .requestExecutor((ExecutorSupplier<CleanBackupsMessage>)m -> TPC.ioScheduler().forTaskType(TPCTaskType.CLEAN_BACKUPS_OPERATION))
                              .handler(CLEAN_BACKUPS_HANDLER);
    }

    /**
     * Lambdas of this interface implement executeRequest, and the inherited handle method adds the
     * service lookup and state checks around it.
     */
    interface BackupServiceOneWayVerbHandler<P> extends VerbHandlers.OneWay<P>
    {
        /**
         * Fields in an interface are implicitly static and final, so every handler shares this one
         * logger.
         */
        Logger logger = LoggerFactory.getLogger(BackupServiceOneWayVerbHandler.class);

        default void handle(InetAddress from, P message)
        {
            BackupService service = DatabaseDescriptor.getBackupService();

            // A disabled service makes checkTrue throw, so the request fails, whereas a service
            // that is merely not started only logs and returns below.
            RequestValidations.checkTrue(service.isEnabled(), "The backup service is not enabled.");

            if (!service.isRunning())
            {
                // Here "this" is the handler lambda, not the message, so the log names the handler
                // and the sender's address.
                logger.warn("The {} request from {} could not be executed as the backup service was not yet started",
                            this,
                            from);
                // Because these verbs are one-way, the dropped request sends nothing back to the
                // sender.
                return;
            }

            executeRequest(service, message);
        }

        void executeRequest(BackupService service, P message);
    }
}
