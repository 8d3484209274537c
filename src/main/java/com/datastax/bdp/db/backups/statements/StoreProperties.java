/*
 * Reads the settings map from a backup store statement's properties, accepting only the settings
 * key and returning an empty map when it is absent.
 */
package com.datastax.bdp.db.backups.statements;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.cassandra.cql3.statements.PropertyDefinitions;

public class StoreProperties extends PropertyDefinitions
{
    private static final String SETTINGS = "settings";
    private static final Set<String> VALID_PROPERTIES = ImmutableSet.of(SETTINGS);

    public Map<String, String> getDestinationSettings()
    {
        // Rejects any property other than settings before the map is read.
        validate(VALID_PROPERTIES, ImmutableSet.of(), ImmutableSet.of());
        Map<String, String> settingsMap = getMap(SETTINGS);
        return settingsMap == null ? Collections.emptyMap() : settingsMap;
    }
}
