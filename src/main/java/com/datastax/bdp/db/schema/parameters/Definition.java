package com.datastax.bdp.db.schema.parameters;

import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.Map;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ObjIntConsumer;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import org.apache.cassandra.cql3.UntypedResultSet;
import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.AsciiType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.db.rows.Row;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.exceptions.SyntaxException;

/**
 * A "parameter" definition for {@link Parameters}.
 * <p>
 * A definition always belongs to a set of definitions, {@link Definitions}, which can check that a
 * {@link Definition} belongs to it by calling {@link Definitions#validate}.
 *
 * @param <T> the java type of the underlying option value.
 */
public abstract class Definition<T>
{
    /**
     * This is the ID of the Definitions.Builder that created this definition. Definitions.validate
     * and IntBuilder.min compare it to reject definitions from another set.
     */
    final long parentId;
    final String name;

    /**
     * The pool kind and the index together locate this option's value in a ValuePools. The index
     * is unique only within one kind and one builder.
     */
    final ValuePools.Kind pool;
    final int indexInPool;

    final ParameterValueLayout<T> valueLayout;

    private Definition(long parentId, String name, ValuePools.Kind pool, int indexInPool, ParameterValueLayout<T> valueLayout)
    {
        this.parentId = parentId;
        this.name = name;
        this.pool = pool;
        this.indexInPool = indexInPool;
        this.valueLayout = valueLayout;
    }

    public String name()
    {
        return name;
    }

    private boolean acceptsNullValues()
    {
        return valueLayout.acceptsNulls;
    }

    /**
     * Reads the value for this option from a row of the schema table holding these options.
     */
    public T getValueFromSchemaRow(UntypedResultSet.Row row)
    {
        return valueLayout.schemaCodec.getFromSchemaRow(row, name);
    }

    /**
     * Writes the value for this option to the provided row of the schema table holding these options.
     */
    public void addValueToSchemaRow(T value, Row.SimpleBuilder row)
    {
        valueLayout.schemaCodec.addtoSchemaRow(row, name, value);
    }

    /**
     * Validates the value of the option from the provided parameters, and sets the default value if it is unset.
     *
     * @param parameters the parameters in which to validate/set defaults.
     * @throws ConfigurationException if the value for this option set in {@code parameters} is invalid.
     */
    void validateAndSetDefaults(Parameters parameters)
    {
        try
        {
            validateAndSetDefaultsInternal(parameters);
        }
        catch (ConfigurationException e)
        {
            // The message is re-wrapped with the option name, e.g. "Invalid value for parameter
            // foo: Invalid null value".
            throw new ConfigurationException(String.format("Invalid value for parameter %s: %s", name, e.getMessage()));
        }
    }

    /**
     * Converts the provided value of this option to its CQL representation, for schema exports purpose.
     */
    public abstract String valueToCQL(T value);

    /**
     * Validates the value of the option from the provided parameters, and sets the default value if it is unset.
     * <p>
     * This method is the actual implementation of {@link #validateAndSetDefaults}, and subclasses may override it
     * to provide their validation ; this is wrapped by {@link #validateAndSetDefaults} so the latter adds the
     * name of the option to messages of the thrown exceptions.
     */
    protected void validateAndSetDefaultsInternal(Parameters parameters)
    {
        // A default is written only when the user left the option unset. The null check below then
        // applies to either value, so a null default fails unless the layout accepts nulls.
        if (!parameters.isSet(this))
            parameters.values.setDefaultOther(indexInPool, valueLayout.defaultValueSupplier.apply(parameters));

        if (parameters.get(this) == null && !acceptsNullValues())
            throw new ConfigurationException("Invalid null value");
    }

    @Override
    public String toString()
    {
        return name;
    }

    private static String maybeQuote(String s, AbstractType<?> type)
    {
        // A null value prints as the bare CQL literal null, never quoted.
        if (s == null)
            return "null";

        // Only text-typed values are quoted, with embedded single quotes doubled: it's becomes
        // 'it''s'. Numbers and other types are emitted as is.
        if (type instanceof UTF8Type || type instanceof AsciiType)
            return String.format("'%s'", s.replaceAll("'", "''"));

        return s;
    }

    /**
     * A "simple" {@link Definition} parsed from a String (in CQL) and whose value is of a single type.
     */
    public static class Simple<T> extends Definition<T>
    {
        Simple(long parentId, String name, ValuePools.Kind pool, int indexInPool, ParameterValueLayout.Simple<T> valueLayout)
        {
            super(parentId, name, pool, indexInPool, valueLayout);
        }

        @SuppressWarnings("unchecked")
        ParameterValueLayout.Simple<T> valueLayout()
        {
            return (ParameterValueLayout.Simple<T>)valueLayout;
        }

        /**
         * Parses a CQL value for this option into its internal representation, prefixing the message of a
         * {@link SyntaxException} raised by the parsing with the name of the option.
         * <p>
         * Note that this basic class doesn't provide any validation of the parsed values.
         */
        public T valueFromCQL(String cqlValue)
        {
            try
            {
                return valueLayout().fromCQLFct.apply(cqlValue);
            }
            catch (SyntaxException e)
            {
                String errMsg = e.getMessage();
                // Lowercase the first letter so the original message reads on after the option name.
                throw new SyntaxException(String.format("for option %s, %s", name, errMsg.substring(0, 1).toLowerCase() + errMsg.substring(1)));
            }
        }

        @Override
        public String valueToCQL(T value)
        {
            return maybeQuote(valueLayout().toCQLFct.apply(value), valueLayout().schemaType());
        }

        /**
         * A basic builder for {@link Simple} options, extended by the builders for specific types of options.
         */
        public static abstract class Builder<T>
        {
            protected final Definitions.Builder parent;
            protected final String name;

            protected Builder(Definitions.Builder parent, String name)
            {
                this.parent = parent;
                this.name = name;
            }

            /**
             * A definition joins its set only here, so a typed builder adds nothing until its
             * defaultValue method is called.
             */
            protected <D extends Simple<T>> D register(D def)
            {
                parent.add(def);
                return def;
            }

            public abstract Definition<T> defaultValue(T value);

            /**
             * The thrown ConfigurationException is later prefixed with the option name by
             * validateAndSetDefaults.
             */
            protected void fail(String msg, Object...params)
            {
                throw new ConfigurationException(String.format(msg, params));
            }
        }
    }

    /**
     * A "complex" {@link Definition} of a type which is converted as a map to and from CQL.
     */
    public static class Complex<T> extends Definition<T>
    {
        Complex(long parentId, String name, ValuePools.Kind pool, int indexInPool, ParameterValueLayout.Complex<T> valueLayout)
        {
            super(parentId, name, pool, indexInPool, valueLayout);
        }

        @SuppressWarnings("unchecked")
        protected ParameterValueLayout.Complex<T> valueLayout()
        {
            return (ParameterValueLayout.Complex<T>)valueLayout;
        }

        /**
         * Parses a CQL map value for this option into its internal representation.
         * <p>
         * Note that this basic class doesn't provide any validation of the parsed values.
         */
        T valueFromCQLMap(Map<String, String> cqlValue)
        {
            return valueLayout().fromCQLFct.apply(cqlValue);
        }

        Map<String, String> valueToCQLMap(T value)
        {
            return valueLayout().toCQLFct.apply(value);
        }

        private String joinEntry(Map.Entry<String, String> e)
        {
            return maybeQuote(e.getKey(), valueLayout().schemaKeyType())
                   + ": "
                   + maybeQuote(e.getValue(), valueLayout().schemaValueType());
        }

        @Override
        public String valueToCQL(T value)
        {
            // Entries are sorted by key so the exported CQL is the same on every run, e.g. {'a':
            // '1', 'b': '2'}.
            return valueToCQLMap(value).entrySet()
                                       .stream()
                                       .sorted(Comparator.comparing(Map.Entry::getKey))
                                       .map(this::joinEntry)
                                       .collect(Collectors.joining(", ", "{", "}"));
        }
    }


    /**
     * An option of type {@link Integer}.
     */
    public static class IntDefinition extends Simple<Integer>
    {
        /**
         * The primitive supplier is kept so that defaults are written with setDefaultInt into the
         * INTS pool, not through the OTHERS path of the base class.
         */
        private final ToIntFunction<Parameters> defaultValueSupplier;
        private final ObjIntConsumer<Parameters> valueValidator;

        private IntDefinition(long parentId,
                              String name,
                              int indexInPool,
                              ToIntFunction<Parameters> defaultValueSupplier,
                              ObjIntConsumer<Parameters> valueValidator)
        {
            super(parentId, name, ValuePools.Kind.INTS, indexInPool, ParameterValueLayout.Simple.createForInt(defaultValueSupplier));
            this.defaultValueSupplier = defaultValueSupplier;
            this.valueValidator = valueValidator;
        }

        @Override
        protected void validateAndSetDefaultsInternal(Parameters parameters)
        {
            // This replaces the base implementation without calling it. There is no null check,
            // since the value is read back as a primitive int.
            if (!parameters.isSet(this))
                parameters.values.setDefaultInt(indexInPool, defaultValueSupplier.applyAsInt(parameters));

            // The validator also runs on default values, so a default outside the configured
            // bounds fails validation just like a user value.
            valueValidator.accept(parameters, parameters.values.getInt(indexInPool));
        }

        /**
         * Builder for {@code IntDefinition}.
         */
        public static class IntBuilder extends Simple.Builder<Integer>
        {
            private ObjIntConsumer<Parameters> valueValidator;

            protected IntBuilder(Definitions.Builder parent, String name)
            {
                super(parent, name);
            }

            private IntBuilder setValidator(ObjIntConsumer<Parameters> validator)
            {
                // Only one validator is allowed per builder, so chaining e.g. min(0).inBounds(1,
                // 5) throws IllegalStateException.
                if (valueValidator != null)
                    throw new IllegalStateException("A validator is already set, use only one validation method on the builder");
                valueValidator = validator;
                return this;
            }

            public IntBuilder positive()
            {
                // Zero is accepted, since this is min(0).
                return min(0);
            }

            public IntBuilder min(int minValue)
            {
                return setValidator((ops, v) -> {
                    if (v < minValue)
                        fail("must be greater than or equal to %d (got %d)", minValue, v);
                });
            }

            public IntBuilder min(Definition<Integer> otherOption)
            {
                // This check is only enforced with assertions enabled. The other option must come
                // from the same Definitions.Builder.
                assert otherOption.parentId == parent.id: "Option " + otherOption.name + " does not belong to the same definitions than " + name;
                return setValidator((ops,v) -> {
                    // The bound is the other option's value in the parameters being validated,
                    // read at validation time.
                    int minValue = ops.getInt(otherOption);
                    if (v < minValue)
                        fail("must be greater than or equal to %s (%d) (got %d)", otherOption.name, minValue, v);
                });
            }

            public IntBuilder inBounds(int minValue, int maxValue)
            {
                return setValidator((ops, v) -> {
                    // Both bounds are inclusive: inBounds(1, 5) accepts 1 and 5.
                    if (v < minValue || v > maxValue)
                        fail("must be larger than or equal to %d and smaller than or equal to %d (got %d)", minValue, maxValue, v);
                });
            }

            @Override
            public IntDefinition defaultValue(Integer value)
            {
                Preconditions.checkNotNull(value);
                return defaultValue(value.intValue());
            }

            public IntDefinition defaultValue(int value)
            {
                // The pool index is taken only now, so INTS indexes follow the order in which
                // defaultValue is called. A missing validator becomes a no-op.
                return register(new IntDefinition(parent.id,
                                                  name,
                                                  parent.nextIdxForPool(ValuePools.Kind.INTS),
                                                  params -> value,
                                                  valueValidator == null ? (opts, v) -> {} : valueValidator));
            }
        }
    }

    /**
     * An option of type {@link Double}.
     */
    public static class DoubleDefinition extends Simple<Double>
    {
        private final ToDoubleFunction<Parameters> defaultValueSupplier;
        private final ObjDoubleConsumer<Parameters> valueValidator;

        private DoubleDefinition(long parentId,
                                 String name,
                                 int indexInPool,
                                 ToDoubleFunction<Parameters> defaultValueSupplier,
                                 ObjDoubleConsumer<Parameters> valueValidator)
        {
            super(parentId, name, ValuePools.Kind.DOUBLES, indexInPool, ParameterValueLayout.Simple.createForDouble(defaultValueSupplier));
            this.defaultValueSupplier = defaultValueSupplier;
            this.valueValidator = valueValidator;
        }

        @Override
        protected void validateAndSetDefaultsInternal(Parameters parameters)
        {
            if (!parameters.isSet(this))
                parameters.values.setDefaultDouble(indexInPool, defaultValueSupplier.applyAsDouble(parameters));

            valueValidator.accept(parameters, parameters.values.getDouble(indexInPool));
        }

        /**
         * Builder for {@code DoubleDefinition}.
         */
        public static class DoubleBuilder extends Simple.Builder<Double>
        {
            private ObjDoubleConsumer<Parameters> valueValidator;

            protected DoubleBuilder(Definitions.Builder parent, String name)
            {
                super(parent, name);
            }

            private DoubleBuilder setValidator(ObjDoubleConsumer<Parameters> validator)
            {
                if (valueValidator != null)
                    throw new IllegalStateException("A validator is already set, use only one validation method on the builder");
                valueValidator = validator;
                return this;
            }

            public DoubleBuilder inBounds(double minValue, double maxValue)
            {
                return setValidator((ops, v) -> {
                    if (v < minValue || v > maxValue)
                        fail("must be larger than or equal to %.1f and smaller than or equal to %.1f (got %.3f)", minValue, maxValue, v);
                });
            }

            @Override
            public DoubleDefinition defaultValue(Double value)
            {
                Preconditions.checkNotNull(value);
                return defaultValue(value.doubleValue());
            }

            public DoubleDefinition defaultValue(double value)
            {
                // A constant default is wrapped as a function that ignores the parameters.
                return defaultValue(params -> value);
            }

            public DoubleDefinition defaultValue(ToDoubleFunction<Parameters> defaultFct)
            {
                // The DOUBLES index is taken only now, at registration. A missing validator
                // becomes a no-op.
                return register(new DoubleDefinition(parent.id,
                                                     name,
                                                     parent.nextIdxForPool(ValuePools.Kind.DOUBLES),
                                                     defaultFct,
                                                     valueValidator == null ? (opts, v) -> {} : valueValidator));
            }
        }
    }

    /**
     * An option of type {@link Boolean}.
     */
    public static class BooleanDefinition extends Simple<Boolean>
    {
        private final Predicate<Parameters> defaultValueSupplier;

        private BooleanDefinition(long parentId, String name, int indexInPool, Predicate<Parameters> defaultValueSupplier)
        {
            super(parentId, name, ValuePools.Kind.BOOLEANS, indexInPool, ParameterValueLayout.Simple.createForBoolean(defaultValueSupplier));
            this.defaultValueSupplier = defaultValueSupplier;
        }

        @Override
        protected void validateAndSetDefaultsInternal(Parameters parameters)
        {
            // Booleans have no validator, so only the default is filled in.
            if (!parameters.isSet(this))
                parameters.values.setDefaultBool(indexInPool, defaultValueSupplier.test(parameters));
        }

        /**
         * Builder for {@code BooleanDefinition}.
         */
        public static class BooleanBuilder extends Simple.Builder<Boolean>
        {
            protected BooleanBuilder(Definitions.Builder parent, String name)
            {
                super(parent, name);
            }

            @Override
            public Definition<Boolean> defaultValue(Boolean value)
            {
                Preconditions.checkNotNull(value);
                // The unboxed value goes to the private overload, which registers the definition.
                return defaultValue(value.booleanValue());
            }

            public BooleanDefinition defaultEnabled()
            {
                return defaultValue(true);
            }

            public BooleanDefinition defaultDisabled()
            {
                return defaultValue(false);
            }

            private BooleanDefinition defaultValue(boolean value)
            {
                // The BOOLEANS index is taken at registration, like the int and double builders.
                return register(new BooleanDefinition(parent.id, name, parent.nextIdxForPool(ValuePools.Kind.BOOLEANS), params -> value));
            }
        }
    }
}
