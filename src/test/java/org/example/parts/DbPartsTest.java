/*
 * Checks several database parts in isolation, without a running node. A typed Parameters subclass
 * is built from one shared set of definitions, then parsed from CQL text, validated against
 * bounds, written back as CQL and compared. The index guardrail is tested twice: with its usual
 * setting, and in a fresh class loader whose classes see a system property set first. PeerInfo's
 * change tracking is checked on an original and its copy.
 */
package org.example.parts;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import com.datastax.bdp.db.index.IndexGuardrail;
import com.datastax.bdp.db.nodes.PeerInfo;
import com.datastax.bdp.db.schema.parameters.Definition;
import com.datastax.bdp.db.schema.parameters.Definitions;
import com.datastax.bdp.db.schema.parameters.Parameters;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.schema.IndexMetadata;
import org.apache.cassandra.schema.Indexes;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class DbPartsTest
{
    private static final Definitions.Builder DEFINITIONS = new Definitions.Builder("test options");
    /**
     * size accepts 1 to 10 and defaults to 5.
     */
    private static final Definition.IntDefinition SIZE = DEFINITIONS.addInt("size").inBounds(1, 10).defaultValue(5);
    private static final Definition.Simple<Boolean> ENABLED = DEFINITIONS.addBoolean("enabled").defaultDisabled();
    /**
     * The default contains a quote, which tests how strings are escaped in CQL output.
     */
    private static final Definition.Simple<String> NAME = DEFINITIONS.addString("name", "it's");
    /**
     * Options are built from the definitions as registered up to this point.
     */
    private static final Definitions ALL = DEFINITIONS.build();

    static class Options extends Parameters
    {
        Options(Builder builder)
        {
            super(builder);
        }

        static class Builder extends Parameters.Builder<Options, Builder>
        {
            Builder()
            {
                // Options::new is the factory the builder's build uses to make the typed result.
                super(ALL, Options::new);
            }

            protected Builder us()
            {
                return this;
            }
        }
    }

    @Test
    public void parametersParseValidateExportAndCompare()
    {
        Options options = new Options.Builder().addFromCQLString(SIZE, "7").addFromCQLString(ENABLED, "yes").build();
        // The full form lists every option by name, defaults included, and doubles the quote in
        // name's default as CQL requires.
        assertEquals("enabled = true\n\tAND name = 'it''s'\n\tAND size = 7", options.toCQLString());
        // The false form leaves out name, which was never set and only has its default.
        assertEquals("enabled = true\n\tAND size = 7", options.toCQLString(false));

        ConfigurationException e = assertThrows(ConfigurationException.class, () -> new Options.Builder().addFromCQLString(SIZE, "11").build());
        assertEquals("Invalid value for parameter size: must be larger than or equal to 1 and smaller than or equal to 10 (got 11)", e.getMessage());

        Options set = new Options.Builder().addInt(SIZE, 5).build();
        Options defaults = new Options.Builder().build();
        // An explicit 5 is the default, so the two compare equal and hash alike.
        assertEquals(set, defaults);
        assertEquals(set.hashCode(), defaults.hashCode());
        assertNotEquals(options, defaults);
    }

    @Test
    public void indexGuardrailRefusesBothKindsUnlessAllowed() throws Exception
    {
        Map<String, String> sai = Map.of("class_name", "org.example.StorageAttachedIndex");
        Indexes indexes = Indexes.of(new IndexMetadata("i", sai));
        // An existing storage-attached index blocks adding the Solr kind, while adding another of
        // the same kind passes.
        ConfigurationException e = assertThrows(ConfigurationException.class, () -> IndexGuardrail.validateIndexCompatibility("Cql3SolrSecondaryIndex", indexes));
        assertTrue(e.getMessage().startsWith("Cannot create a Cql3SolrSecondaryIndex because a StorageAttachedIndex already exists."));
        IndexGuardrail.validateIndexCompatibility("StorageAttachedIndex", indexes);

        // the property is read once, when the class loads: load it afresh with the property set
        String property = "dse.index.allow_sai_and_solr_on_same_table";
        System.setProperty(property, "true");
        // A null parent means the loader loads the project's classes afresh from the class path,
        // so their static setup reads the property as now set. Reflection is needed because those
        // classes differ from the test's own copies.
        try (URLClassLoader loader = new URLClassLoader(classPath(), null))
        {
            Class<?> metadata = loader.loadClass(IndexMetadata.class.getName());
            Object index = metadata.getConstructor(String.class, Map.class).newInstance("i", sai);
            Object array = Array.newInstance(metadata, 1);
            Array.set(array, 0, index);
            Class<?> indexesClass = loader.loadClass(Indexes.class.getName());
            // The varargs of takes an array of the loader's IndexMetadata class, built above with
            // Array.newInstance.
            Object loaded = indexesClass.getMethod("of", array.getClass()).invoke(null, array);
            loader.loadClass(IndexGuardrail.class.getName())
                  .getMethod("validateIndexCompatibility", String.class, indexesClass)
                  .invoke(null, "Cql3SolrSecondaryIndex", loaded);
        }
        catch (InvocationTargetException ite)
        {
            // A refusal arrives wrapped in InvocationTargetException, because the check was called
            // through reflection.
            fail("refused with the property set: " + ite.getCause());
        }
        finally
        {
            System.clearProperty(property);
        }
    }

    private static URL[] classPath() throws Exception
    {
        // Each class path entry becomes a file URL for the isolated loader.
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++)
            urls[i] = new File(entries[i]).toURI().toURL();
        return urls;
    }

    @Test
    public void nodeInfoTracksChangesAndCopies() throws Exception
    {
        PeerInfo peer = new PeerInfo(InetAddress.getByName("127.0.0.1"));
        peer.setDataCenter("dc1");
        assertTrue(peer.isDirty());
        peer.resetDirty();
        // Setting the same data center again after a reset does not mark the peer changed.
        peer.setDataCenter("dc1");
        assertFalse(peer.isDirty());

        PeerInfo copy = peer.copy();
        copy.setRack("rack2");
        assertTrue(copy.isDirty());
        // The copy tracks changes on its own, so changing its rack leaves the original unmarked.
        assertFalse(peer.isDirty());
    }
}
