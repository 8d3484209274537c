/*
 * Rejects an index of either class in CONFLICTING_INDEXES when the table already has an index of
 * the other one. A system property read once at class load can switch the check off.
 * validateIndexCompatibility narrows the set to the opposing class, and indexConflictExists scans
 * the existing indexes' class_name options for it.
 */
package com.datastax.bdp.db.index;

import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

import org.apache.cassandra.config.PropertyConfiguration;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.schema.IndexMetadata;
import org.apache.cassandra.schema.Indexes;

/**
 * This class provides guardrails to prevent users from mistakenly applying SAI indexes to a Search-enabled table and
 * vice-versa. This is because SAI and Search indexes cannot coexist on the same table.
 */
public final class IndexGuardrail
{
    /**
     * Read once when the class initializes, so later changes to the property have no effect.
     */
    private static final boolean ALLOW_SAI_AND_SOLR = PropertyConfiguration.getBoolean("dse.index.allow_sai_and_solr_on_same_table",
                                                                                       false);

    /**
     * Simple class names. Existing indexes are matched by substring, so a fully qualified
     * class_name still matches, while the incoming name must equal an entry exactly.
     */
    public static final Set<String> CONFLICTING_INDEXES = ImmutableSet.of("Cql3SolrSecondaryIndex",
                                                                          "StorageAttachedIndex");

    private IndexGuardrail()
    {
    }

    /**
     * Returns without checking for a null name, a class outside CONFLICTING_INDEXES, or a table
     * with no indexes. For example, incoming "StorageAttachedIndex" with an existing class_name
     * ending in ".Cql3SolrSecondaryIndex" leaves only the Solr name after removal, matches it, and
     * throws ConfigurationException.
     */
    public static void validateIndexCompatibility(String indexClassName, Indexes indexes)
    {
        if (null == indexClassName)
            return;
        // The copy is needed because the ImmutableSet would reject the remove below.
        HashSet<String> conflictingIndexes = new HashSet<>(CONFLICTING_INDEXES);

        if (!ALLOW_SAI_AND_SOLR && conflictingIndexes.contains(indexClassName) && !indexes.isEmpty())
        {
            conflictingIndexes.remove(indexClassName); // remove incoming index class because it doesn't already exist
            String errorMessage = "Cannot create a %s because a %s already exists. SAI indexes are not allowed on " +
                                  "tables with search indexes (and vice-versa).";
            for (String conflictingClassName : conflictingIndexes)
            {
                if (indexConflictExists(conflictingClassName, indexes))
                    throw new ConfigurationException(String.format(errorMessage,
                                                                   indexClassName,
                                                                   conflictingClassName));
            }
        }
    }

    /**
     * Indexes with null options or no class_name option are skipped and never count as conflicts.
     */
    private static boolean indexConflictExists(String conflictingIndexClass, Indexes indexes)
    {
        for (IndexMetadata indexMeta : indexes)
        {
            if (null != indexMeta.options)
            {
                String indexClassName = indexMeta.options.get("class_name");
                if (null != indexClassName && indexClassName.contains(conflictingIndexClass))
                    return true;
            }
        }
        return false;
    }

}
