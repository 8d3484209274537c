/*
 * Runs CLEAN BACKUPS lazily inside Single.fromCallable. A null configuration or store name means
 * no filter on that side. execute checks each given name against the repository, builds one
 * CleanBackupsMessage with both names and sends it to all live token owners. It returns an empty
 * result.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.net.CleanBackupsMessage;

import io.reactivex.Single;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.gms.Gossiper;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code CLEAN BACKUPS [FOR CONFIGURATION c] [ON STORE s]}: asks every live token owner to apply
 * the stores' retention policies to the backups of the named configuration and store (or all).
 */
public final class CleanBackupsStatement extends AbstractBackupStatement
{
    /**
     * Null when the statement names no configuration.
     */
    private final String configName;
    /**
     * Null when the statement names no store.
     */
    private final String storeName;

    public CleanBackupsStatement(String configName, String storeName)
    {
        this.configName = configName;
        this.storeName = storeName;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.CLEAN_BACKUPS;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() -> {
            BackupsRepository repository = DatabaseDescriptor.getBackupsRepository();
            // Checked only when a name was given, so a statement with no FOR CONFIGURATION clause
            // skips this check.
            if (configName != null)
                RequestValidations.checkTrue(repository.getBackupConfiguration(configName).isPresent(),
                                             "Cannot clean the backups as the configuration with name %s doesn't exist",
                                             configName);
            // The store is checked on its own; nothing here checks that the configuration uses
            // this store.
            if (storeName != null)
                RequestValidations.checkTrue(repository.getBackupStore(storeName).isPresent(),
                                             "Cannot clean the backups as the store with name %s doesn't exist",
                                             storeName);
            // The names go into the message as given, null included, so the receiving nodes decide
            // which backups a null name covers.
            CleanBackupsMessage message = CleanBackupsMessage.builder().withConfigName(configName).withStoreName(storeName).build();
            // Sent once to the nodes Gossiper sees as live token owners; a node that is down at
            // this moment gets no message.
            MessagingService.instance().send(Verbs.BACKUP.CLEAN_BACKUPS.newDispatcher(Gossiper.instance.getLiveTokenOwners(), message));
            return new ResultMessage.Void();
        });
    }
}
