package com.datastax.bdp.db.schema.parameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * A set of definitions for parameters, that is a set of (typed) options with a name (and a default value).
 * <p>
 * This groups the {@link Definition} used by {@link Parameters}. <b>Note:</b> definitions are tied to the
 * {@code Definitions} built by the same {@link Builder}, which is checked by {@link #validate}.
 */
public class Definitions implements Iterable<Definition<?>>
{
    /** Identifies the builder this was built from, compared against {@link Definition#parentId} in #validate. */
    private final long id;

    /**
     * Used only to name this set in validate's error message.
     */
    private final String name;

    private final Supplier<ValuePools> poolsCreator;

    private final UnmodifiableArrayList<Definition<?>> definitions;
    private final UnmodifiableArrayList<Definition.Simple<?>> simpleDefinitions;
    private final UnmodifiableArrayList<Definition.Complex<?>> complexDefinitions;

    private Definitions(long id,
                        String name,
                        List<Definition<?>> definitions,
                        Supplier<ValuePools> poolsCreator)
    {
        this.id = id;
        this.name = name;

        this.poolsCreator = poolsCreator;

        this.definitions = UnmodifiableArrayList.copyOf(definitions);
        // The int, double and boolean definitions are Simple subclasses, so they appear in this
        // view. Complex definitions appear only in the next one.
        this.simpleDefinitions = UnmodifiableArrayList.filterAndTransformOf(definitions,
                                                                            d -> d instanceof Definition.Simple,
                                                                            d -> (Definition.Simple)d);
        this.complexDefinitions = UnmodifiableArrayList.filterAndTransformOf(definitions,
                                                                             d -> d instanceof Definition.Complex,
                                                                             d -> (Definition.Complex)d);
    }

    /**
     * Creates a new set of {@link ValuePools} sized for the definitions.
     */
    ValuePools newValuePools()
    {
        // Each call builds a fresh ValuePools sized from the per-kind counts recorded by the
        // builder.
        return poolsCreator.get();
    }

    /**
     * Validates that a given definition comes from the same {@link Builder} that created this {@code Definitions}.
     *
     * @throws IllegalArgumentException if {@code definition} does not pass the validation, that is if it does not
     * come from the same builder as this {@code Definitions}.
     */
    void validate(Definition<?> definition)
    {
        // This rejects definitions built by any other builder, even one given the same name, since
        // IDs come from a shared counter.
        if (definition.parentId != id)
            throw new IllegalArgumentException(String.format("Definition %s is not a valid definition for %s", definition, name));
    }

    public Iterable<Definition.Simple<?>> simpleDefinitions()
    {
        return simpleDefinitions;
    }

    public Iterable<Definition.Complex<?>> complexDefinitions()
    {
        return complexDefinitions;
    }

    public Stream<Definition<?>> stream()
    {
        return definitions.stream();
    }

    public Iterator<Definition<?>> iterator()
    {
        return definitions.iterator();
    }

    /**
     * Builder for a set of {@link Definition}.
     */
    public static class Builder
    {
        /**
         * This counter is shared by all builders, so each builder in the JVM gets a distinct ID
         * starting at 0.
         */
        private static final AtomicLong identifiers = new AtomicLong();

        private final String name;

        // This is to initialize Definition.parentId, which is then checked in Definitions.validate.
        final long id = identifiers.getAndIncrement();

        private final List<Definition<?>> definitions = new ArrayList<>();

        /**
         * The next free slot for each pool kind, indexed by ordinal. For example, after two int
         * options and one double, INTS holds 2 and DOUBLES holds 1.
         */
        int[] byPools = new int[ValuePools.Kind.values().length];
        private boolean built;

        public Builder(String name)
        {
            this.name = name;
        }

        int nextIdxForPool(ValuePools.Kind pool)
        {
            // The post-increment returns the current count, so the first option of a kind gets
            // index 0 and the next gets 1.
            return byPools[pool.ordinal()]++;
        }

        <T, D extends Definition<T>> D add(D definition)
        {
            // Adding after build is only caught with assertions enabled.
            assert !built;
            definitions.add(definition);
            return definition;
        }

        /**
         * Adds a simple "native" {@link String} option to this definition builder.
         *
         * @param name the name for the new parameter to add.
         * @param defaultValue the default value for the parameter.
         * @return the newly added option.
         */
        public Definition.Simple<String> addString(String name, String defaultValue)
        {
            // Strings live in the OTHERS pool, and their default is the given constant whatever
            // the parameters are.
            return add(new Definition.Simple<>(id, name, ValuePools.Kind.OTHERS, nextIdxForPool(ValuePools.Kind.OTHERS), ParameterValueLayout.Simple.createForString(params -> defaultValue)));
        }

        /**
         * Returns a new {@link Definition.IntDefinition.IntBuilder} to create a new parameter of type {@link Integer}.
         */
        public Definition.IntDefinition.IntBuilder addInt(String name)
        {
            return new Definition.IntDefinition.IntBuilder(this, name);
        }

        /**
         * Returns a new {@link Definition.DoubleDefinition.DoubleBuilder} to create a new parameter of type {@link Double}.
         */
        public Definition.DoubleDefinition.DoubleBuilder addDouble(String name)
        {
            return new Definition.DoubleDefinition.DoubleBuilder(this, name);
        }

        /**
         * Returns a new {@link Definition.BooleanDefinition.BooleanBuilder} to create a new parameter of type {@link Boolean}.
         */
        public Definition.BooleanDefinition.BooleanBuilder addBoolean(String name)
        {
            return new Definition.BooleanDefinition.BooleanBuilder(this, name);
        }

        /**
         * Adds a new "simple" definition using a generic {@link ParameterValueLayout} to handle the layout.
         *
         * @param name the name for the new parameter to add.
         * @param layout the layout for the parameter.
         * @return the newly added option.
         */
        public <T> Definition.Simple<T> add(String name, ParameterValueLayout.Simple<T> layout)
        {
            return add(new Definition.Simple<>(id, name, ValuePools.Kind.OTHERS, nextIdxForPool(ValuePools.Kind.OTHERS), layout));
        }

        /**
         * Adds a new "complex" definition using a generic {@link ParameterValueLayout} to handle the layout.
         *
         * @param name the name for the new parameter to add.
         * @param layout the layout for the parameter.
         * @return the newly added option.
         */
        public <T> Definition.Complex<T> add(String name, ParameterValueLayout.Complex<T> layout)
        {
            return add(new Definition.Complex<>(id, name, ValuePools.Kind.OTHERS, nextIdxForPool(ValuePools.Kind.OTHERS), layout));
        }

        public Definitions build()
        {
            // A builder yields one Definitions only, again checked only with assertions enabled.
            assert !built;
            built = true;
            // The pools supplier captures the byPools array, and every newValuePools call sizes
            // its pools from these counts.
            return new Definitions(id, name, definitions, () -> new ValuePools(byPools));
        }
    }
}
