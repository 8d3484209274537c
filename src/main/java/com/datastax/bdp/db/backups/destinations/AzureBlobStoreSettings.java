/*
 * Holds the Azure blob store location and credentials: a container, an optional endpoint, account
 * name and SAS token. fromMap reads each value from a settings map through its Setting. validate
 * checks a raw map in three steps. First it rejects keys that are not in settingList, then it runs
 * each Setting's own check, then it requires endpoint or account_name. Only a missing container is
 * rejected by the constructor itself.
 */
package com.datastax.bdp.db.backups.destinations;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * Settings for the Azure blob store, read from and validated against a settings map.
 */
public class AzureBlobStoreSettings
{
    static final Setting<String> CONTAINER = Setting.string("container", true);
    static final Setting<String> ACCOUNT_NAME = Setting.string("account_name", false);
    static final Setting<String> ENDPOINT = Setting.string("endpoint", false);

    private final static Setting<String> SAS_TOKEN = Setting.string("sas_token", false);

    /**
     * settingList drives both the validate loop and validKeys, so a new setting left out of this
     * list is reported as an unknown key.
     */
    private static final List<Setting<?>> settingList = UnmodifiableArrayList.of(CONTAINER, ENDPOINT,ACCOUNT_NAME, SAS_TOKEN);
    private static final Set<String> validKeys = settingList.stream().map(Setting::getKey).collect(Collectors.toSet());

    private final String container;
    private final String endpoint;
    private final String accountName;
    private final String sasToken;

    public AzureBlobStoreSettings(String container, String endpoint, String accountName, String sasToken)
    {
        // A null container fails here with NullPointerException; endpoint, account name and token
        // may stay null.
        this.container = Objects.requireNonNull(container);
        this.endpoint = endpoint;
        this.accountName = accountName;
        this.sasToken = sasToken;
    }

    public String getContainer()
    {
        return container;
    }

    public String getEndpoint()
    {
        return endpoint;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public String getSasToken()
    {
        return sasToken;
    }

    public static AzureBlobStoreSettings fromMap(Map<String, String> settings)
    {
        return new AzureBlobStoreSettings(CONTAINER.getValue(settings),
                                          ENDPOINT.getValue(settings),
                                          ACCOUNT_NAME.getValue(settings),
                                          SAS_TOKEN.getValue(settings));
    }

    /**
     * Unknown keys are returned rather than thrown, and the per-setting checks are skipped in that
     * case; for example {"container":"c","foo":"x"} returns {"foo":"x"}. An empty result means
     * every step passed, while the dependency check signals failure with ConfigurationException.
     */
    public static Map<String, String> validate(Map<String, String> rawSettings)
    {
        // Maps.filterKeys gives a live view over rawSettings, not a copy.
        Map<String, String> invalidSettings = Maps.filterKeys(rawSettings, key -> !validKeys.contains(key));
        if (!invalidSettings.isEmpty())
        {
            return invalidSettings;
        }
        for (Setting<?> setting : settingList)
            setting.validate(rawSettings);

        validateDependencies(rawSettings);

        return Collections.emptyMap();
    }

    private static void validateDependencies(Map<String, String> rawSettings)
    {
        // Either key is enough on its own, and both together are accepted.
        if (!(ENDPOINT.isPresent(rawSettings) || ACCOUNT_NAME.isPresent(rawSettings)))
        {
            throw new ConfigurationException("endpoint or account_name should be specified");
        }
    }
}
