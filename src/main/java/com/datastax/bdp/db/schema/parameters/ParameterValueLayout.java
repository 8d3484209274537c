package com.datastax.bdp.db.schema.parameters;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;

import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.exceptions.SyntaxException;

/**
 * The layout of a given parameter/property that specifies its "type" in the sense of how the property
 * is persisted in the schema tables, and any necessary mapping for doing so.
 *
 */
public abstract class ParameterValueLayout<T>
{
    /**
     * Both patterns are applied with matches() to the lower-cased input, so the whole string must
     * be one alternative: "TRUE" and "Yes" parse, but "truth" or " yes" do not.
     */
    private static final Pattern PATTERN_BOOLEAN_POSITIVE = Pattern.compile("(1|true|yes)");
    private static final Pattern PATTERN_BOOLEAN_NEGATIVE = Pattern.compile("(0|false|no)");

    /**
     * A function to get the value to use when a user has not specified this parameter/property.
     */
    final Function<Parameters, T> defaultValueSupplier;

    /**
     * Whether the parameter can be set to {@code null}.
     */
    final boolean acceptsNulls;

    /**
     * Converts a T value to (and from) the representation used in the corresponding
     * schema table.
     */
    final SchemaTableValueCodec<T, ?> schemaCodec;

    /**
     * Private, so Simple and Complex below are the only kinds of layout.
     */
    private ParameterValueLayout(Function<Parameters, T> defaultValueSupplier,
                                 boolean acceptsNulls,
                                 SchemaTableValueCodec<T, ?> schemaCodec)
    {
        this.defaultValueSupplier = defaultValueSupplier;
        this.acceptsNulls = acceptsNulls;
        this.schemaCodec = schemaCodec;
    }

    /**
     * NumberFormatException is rethrown as SyntaxException so bad CQL input fails as a syntax
     * error. For example "42" gives 42, while "4.2" and "2147483648" (past Integer.MAX_VALUE)
     * throw.
     */
    private static int parseInt(String value)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw new SyntaxException("Invalid integer value " + value);
        }
    }

    /**
     * Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", and ignores
     * surrounding whitespace.
     */
    private static double parseDouble(String value)
    {
        try
        {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            throw new SyntaxException("Invalid floating point value " + value);
        }
    }

    /**
     * Only 1/true/yes and 0/false/no are accepted, ignoring case; anything else throws
     * SyntaxException. A null value fails with NullPointerException at toLowerCase.
     */
    private static boolean parseBoolean(String value)
    {
        String lowerCased = value.toLowerCase();
        if (PATTERN_BOOLEAN_POSITIVE.matcher(lowerCased).matches())
            return true;

        if (PATTERN_BOOLEAN_NEGATIVE.matcher(lowerCased).matches())
            return false;

        throw new SyntaxException("Invalid boolean value " + value);
    }

    /**
     * Layout for a parameter held in a single schema column. fromCQLFct parses the CQL literal and
     * toCQLFct renders it back.
     */
    public static class Simple<T> extends ParameterValueLayout<T>
    {
        /**
         * A function to convert the value provided in the CQL query into a parameter value.
         */
        final Function<String, T> fromCQLFct;
        /**
         * A function to convert the value of the parameter to a string that will be used when including
         * the parameter in a CQL CREATE/ALTER statement.
         */
        final Function<T, String> toCQLFct;

        private Simple(Function<Parameters, T> defaultValueSupplier,
                       boolean acceptsNulls,
                       Function<String, T> fromCQLFct,
                       Function<T, String> toCQLFct,
                       SchemaTableValueCodec<T, ?> schemaCodec)
        {
            super(defaultValueSupplier, acceptsNulls, schemaCodec);
            this.fromCQLFct = fromCQLFct;
            this.toCQLFct = toCQLFct;
        }

        /**
         * Creates the layout object for a simple (not-null) parameter (one that maps to a single entry in the schema
         * tables) given the provided default value and function to obtain the parameter value from a string provided
         * in a CREATE or ALTER statement.  That parameter value is also stored as a leaf UTF8 string
         * in the corresponding schema tables.
         */
        public static <T> Simple<T> create(T defaultValue, Function<String, T> fromStringFct)
        {
            // The default is fixed and ignores the Parameters passed in. The schema codec parses
            // stored strings with the same fromStringFct, so a round trip needs
            // fromStringFct(t.toString()) to give back t.
            return new Simple<>(p -> defaultValue,
                                false,
                                fromStringFct,
                                T::toString,
                                SchemaTableValueCodec.stringCodec(fromStringFct));
        }

        /**
         * Same as {@link #create(T, Function)} except the parameter value can be set to null and toString()
         * will be used for non-null parameter values when generating CQL for ALTER and CREATE statements.
         */
        public static <T> Simple<T> createAcceptingNulls(T defaultValue, Function<String, T> fromStringFct)
        {
            // Unlike create, a null value renders as null in CQL instead of throwing on
            // toString().
            return new Simple<>(p -> defaultValue,
                                true,
                                fromStringFct,
                                t -> t == null ? null : t.toString(),
                                SchemaTableValueCodec.stringCodec(fromStringFct));
        }

        /**
         * The default is computed from the Parameters being built, so it may depend on other
         * parameters. The value is stored in an Int32Type column.
         */
        static Simple<Integer> createForInt(ToIntFunction<Parameters> defaultValueSupplier)
        {
            return new Simple<>(defaultValueSupplier::applyAsInt,
                                false,
                                ParameterValueLayout::parseInt,
                                Object::toString,
                                SchemaTableValueCodec.INT_CODEC);
        }

        /**
         * Stored in a DoubleType column; parse failures throw SyntaxException.
         */
        static Simple<Double> createForDouble(ToDoubleFunction<Parameters> defaultValueSupplier)
        {
            return new Simple<>(defaultValueSupplier::applyAsDouble,
                                false,
                                ParameterValueLayout::parseDouble,
                                Object::toString,
                                SchemaTableValueCodec.DOUBLE_CODEC);
        }

        /**
         * Stored in a BooleanType column; CQL input follows parseBoolean's accepted words.
         */
        static Simple<Boolean> createForBoolean(Predicate<Parameters> defaultValueSupplier)
        {
            return new Simple<>(defaultValueSupplier::test,
                                false,
                                ParameterValueLayout::parseBoolean,
                                Object::toString,
                                SchemaTableValueCodec.BOOLEAN_CODEC);
        }

        /**
         * Identity conversions: the CQL string is the value and is stored unchanged as UTF8.
         */
        static Simple<String> createForString(Function<Parameters, String> defaultValueSupplier)
        {
            return new Simple<>(defaultValueSupplier,
                                false,
                                s -> s,
                                s -> s,
                                SchemaTableValueCodec.STRING_CODEC);
        }

        /**
         * The column type from the codec, for example Int32Type for createForInt.
         */
        AbstractType<?> schemaType()
        {
            return schemaCodec.typeInSchemaTable;
        }
    }

    /**
     * A layout for complex parameters persisted as a map in the schema tables.
     */
    public static class Complex<T> extends ParameterValueLayout<T>
    {
        /**
         * A function to convert the value provided in the CQL query into a parameter value.
         */
        final Function<Map<String, String>, T> fromCQLFct;

        /**
         * A function to convert the value of the parameter to a map of strings that will be used when including
         * the parameter in a CQL CREATE/ALTER statement.
         */
        final Function<T, Map<String, String>> toCQLFct;

        private Complex(Function<Parameters, T> defaultValueSupplier,
                        boolean acceptsNulls,
                        Function<Map<String, String>, T> fromCQLFct,
                        Function<T, Map<String, String>> toCQLFct,
                        SchemaTableValueCodec<T, ?> schemaCodec)
        {
            super(defaultValueSupplier, acceptsNulls, schemaCodec);
            this.fromCQLFct = fromCQLFct;
            this.toCQLFct = toCQLFct;
        }

        /**
         * Same as {@link #create(T, Function, Function, Function)} but where the same function is used to
         * convert both the value provided in CQL and the value read from the schema tables.
         */
        public static <T> Complex<T> create(T defaultValue,
                                                             Function<Map<String, String>, T> fromStringMapFct,
                                                             Function<T, Map<String, String>> toStringMapFct)
        {
            // The same function parses both the CQL map and the map read back from the schema
            // tables.
            return create(defaultValue, fromStringMapFct, fromStringMapFct, toStringMapFct);
        }

        /**
         * Same as {@link #create(T, Function, Function, Function)} but the parameter must be set in CQL.
         */
        public static <T> Complex<T> createMandatory(String parameterName,
                                                                      Function<Map<String, String>, T> fromStringMapFct,
                                                                      Function<T, Map<String, String>> toStringMapFct)
        {
            // The default supplier always throws, so any request for this parameter's default
            // fails with ConfigurationException.
            return new Complex<>(p -> { throw new ConfigurationException("Missing mandatory parameter " + parameterName); },
                                 false,
                                 fromStringMapFct,
                                 toStringMapFct,
                                 SchemaTableValueCodec.frozenStringMapCodec(fromStringMapFct, toStringMapFct));
        }

        /**
         * Creates the layout object for a complex parameter (one that maps to multiple entries in the schema
         * tables) given the provided default value and functions to obtain the parameter value from a map of
         * string provided in a CREATE or ALTER statement, and convert that value back to a map of string to
         * be stored in the schema tables. The underlying value is stored as a frozen map of strings to strings in
         * the corresponding schema tables.
         *
         * @param defaultValue        the default value for the parameter.
         * @param fromCQLFct          function to convert the value provided in the CQL query into a parameter value. If
         *                            a parameter with this layout is omitted, its value will default to {@code defaultValue}.
         * @param fromSchemaValueFct  function used to convert the value of this option back from a map of string
         *                            stored in the schema tables.
         * @param toStringMapFct      the inverse function of {@code fromCQLFct}, ie a function that given a value for
         *                            the parameter returns a map of strings that represents that value.
         */
        public static <T> Complex<T> create(T defaultValue,
                                                             Function<Map<String, String>, T> fromCQLFct,
                                                             Function<Map<String, String>, T> fromSchemaValueFct,
                                                             Function<T, Map<String, String>> toStringMapFct)
        {
            // Stored as a frozen map of UTF8 to UTF8 (see
            // SchemaTableValueCodec.frozenStringMapCodec).
            return new Complex<>(p -> defaultValue,
                                 false,
                                 fromCQLFct,
                                 toStringMapFct,
                                 SchemaTableValueCodec.frozenStringMapCodec(fromSchemaValueFct, toStringMapFct));
        }

        /**
         * Creates the layout object for a complex parameter whose value is persisted using a specific type in
         * the schema tables.
         *
         * @param defaultValue        the default value for the parameter.
         * @param fromCQLFct          function to convert the value provided in the CQL query into a parameter value. If
         *                            a parameter with this layout is omitted, its value will default to {@code defaultValue}.
         * @param toCQLFct            the inverse function of {@code fromCQLFct}, ie a function that given a value for
         *                            the parameter returns a map of strings that represents that value in a CQL query.
         * @param typeInSchema        the map type used to hold the value stored in the schema tables.
         * @param fromSchemaValueFct  function used to convert the value of this option back from the type used to store
         *                            it in the schema tables.
         * @param toSchemaValueFct    the inverse function of {@code fromSchemaValueFct}, ie a function that given a value
         *                            for the parameter returns the value stored in the schema tables.
         * @param <S>                 the type of the map holding the value stored in the schema tables.
         */
        public static <T, S extends Map<?, ?>> Complex<T> create(T defaultValue,
                                                                                  Function<Map<String, String>, T> fromCQLFct,
                                                                                  Function<T, Map<String, String>> toCQLFct,
                                                                                  AbstractType<S> typeInSchema,
                                                                                  Function<S, T> fromSchemaValueFct,
                                                                                  Function<T, S> toSchemaValueFct)
        {
            // The schema type is arbitrary here. schemaKeyType and schemaValueType still cast it
            // to MapType, so it must be a MapType instance for them to work.
            return new Complex<>(p -> defaultValue,
                                 false,
                                 fromCQLFct,
                                 toCQLFct,
                                 new SchemaTableValueCodec<>(typeInSchema, fromSchemaValueFct, toSchemaValueFct));
        }

        /**
         * Throws ClassCastException if the codec's type is not a MapType. The frozen string map
         * codec yields UTF8Type keys and values.
         */
        AbstractType<?> schemaKeyType()
        {
            return ((MapType) schemaCodec.typeInSchemaTable).getKeysType();
        }

        AbstractType<?> schemaValueType()
        {
            return ((MapType) schemaCodec.typeInSchemaTable).getValuesType();
        }
    }
}
