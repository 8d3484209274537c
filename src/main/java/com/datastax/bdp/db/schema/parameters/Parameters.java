package com.datastax.bdp.db.schema.parameters;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.cassandra.utils.Streams;

/**
 * Stores the parameter values, and provides methods for validating them and converting them to a string representation
 * used during CQL query generation.
 *
 */
public class Parameters {
  final Definitions definitions;
  /**
   * These pools are the builder's own instance, not a copy. That is why build() freezes them and
   * the builder must not be reused.
   */
  final ValuePools values;

  protected Parameters(Builder builder) {
    this.definitions = builder.definitions;
    this.values = builder.values;
  }

  /**
   * The underlying definitions stored in this parameters object.
   */
  public Definitions storedDefinitions() {
    return definitions;
  }

  /**
   * Whether the provided definition is set in this parameters object, that is if the associated
   * parameter has been explicitly set.
   */
  public boolean isSet(Definition<?> definition) {
    // Validation comes first because indexInPool only has meaning within this Definitions
    // instance.
    definitions.validate(definition);
    return values.isSet(definition.pool, definition.indexInPool);
  }

  /**
   * Returns the value for the provided parameter/property definition. If the definition is not
   * {@link #isSet}, the default value is returned.
   */
  public <T> T get(Definition<T> definition) {
    definitions.validate(definition);
    // Unchecked cast; values from the primitive pools come back boxed.
    return (T) values.get(definition.pool, definition.indexInPool);
  }

  /**
   * Returns the value for the provided parameter/property definition, unboxed. This must only be
   * used when the provided definition is a definition for integer, double or boolean parameter,
   * respectively.
   *
   * <p>This is more efficient than using {@link #get} as unboxing is avoided, and is thus a
   * preferrable alternative to using {@link #get} in performance sensitive paths.
   */
  public int getInt(Definition<Integer> definition) {
    definitions.validate(definition);
    // Reads the int pool at indexInPool with no check of the definition's pool, so the definition
    // must belong to the INTS pool.
    return values.getInt(definition.indexInPool);
  }

  /**
   * Returns the value for the provided parameter/property definition, unboxed. This must only be
   * used when the provided definition is a definition for integer, double or boolean parameter,
   * respectively.
   *
   * <p>This is more efficient than using {@link #get} as unboxing is avoided, and is thus a
   * preferrable alternative to using {@link #get} in performance sensitive paths.
   */
  public double getDouble(Definition<Double> definition) {
    definitions.validate(definition);
    return values.getDouble(definition.indexInPool);
  }

  /**
   * Returns the value for the provided parameter/property definition, unboxed. This must only be
   * used when the provided definition is a definition for integer, double or boolean parameter,
   * respectively.
   *
   * <p>This is more efficient than using {@link #get} as unboxing is avoided, and is thus a
   * preferrable alternative to using {@link #get} in performance sensitive paths.
   */
  public boolean getBoolean(Definition<Boolean> definition) {
    definitions.validate(definition);
    return values.getBoolean(definition.indexInPool);
  }

  /**
   * Returns the default value for the provided parameter/property definition, as computed by the
   * definition's default value supplier for these parameters.
   */
  public <T> T defaultFor(Definition<T> definition) {
    // No validation here. The supplier receives this object, so a default can read other parameter
    // values.
    return definition.valueLayout.defaultValueSupplier.apply(this);
  }

  private <T> String cqlStringforDefinition(Definition<T> definition) {
    // Renders as "name = value", with the value formatted by the definition's CQL conversion.
    return String.format("%s = %s", definition.name(), definition.valueToCQL(get(definition)));
  }

  /**
   * The full list of properties with their values using their CQL string representation (that is
   * the string such that they could be re-set with the provided values from a CQL CREATE or ALTER
   * query).
   *
   * <p>Note that this outputs the <b>full</b> properties, including those with default values.
   */
  public String toCQLString() {
    return toCQLString(true);
  }

  /**
   * The list of properties with their values using their CQL string representation (that is the
   * string such that they could be re-set with the provided values from a CQL CREATE or ALTER
   * query).
   *
   * @param includeDefaults whether to include parameters with default values (alternatively: if set
   *     to {@code false}, then only parameters explicitly {@link #isSet} are included).
   */
  public String toCQLString(boolean includeDefaults) {
    // Parameters are output in definition name order so the result is deterministic.
    return definitions.stream()
        .sorted(Comparator.comparing(Definition::name))
        .filter(def -> includeDefaults || isSet(def))
        .map(this::cqlStringforDefinition)
        .collect(Collectors.joining("\n\tAND "));
  }

  /**
   * Whether this instance stores the same values as the provided object, which must be of the same
   * class and share the very same {@link Definitions} instance.
   */
  public boolean hasSameValuesAs(Parameters that) {
    // The Definitions are compared by identity. Values are compared without their set flags, so an
    // explicitly set value equal to its default matches an unset one.
    if (that == null
        || !this.getClass().equals(that.getClass())
        || this.definitions != that.definitions) return false;

    return values.hasSameValuesAs(that.values);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !getClass().equals(obj.getClass())) return false;

    Parameters that = (Parameters) obj;
    return hasSameValuesAs(that);
  }

  @Override
  public int hashCode() {
    return Objects.hash(definitions, values.valuesHashCode());
  }

  @Override
  public String toString() {
    // Lists every definition, in iteration order, and appends " (default)" to values that were not
    // explicitly set.
    return Streams.of(definitions)
        .map(def -> String.format("%s=%s%s", def.name(), get(def), isSet(def) ? "" : " (default)"))
        .collect(Collectors.joining(", ", "{", "}"));
  }

  /** A builder for {@link Parameters} */
  public abstract static class Builder<P extends Parameters, B extends Builder> {
    protected final Definitions definitions;
    private final ValuePools values;
    private final Function<B, P> ctor;

    protected Builder(Definitions definitions, Function<B, P> ctor) {
      this.definitions = definitions;
      // Fresh, unfrozen pools sized for these definitions.
      this.values = definitions.newValuePools();
      this.ctor = ctor;
    }

    protected Builder(P parameters, Function<B, P> ctor) {
      this.definitions = parameters.definitions;
      // Copied so that building from an existing instance never writes into its frozen pools.
      this.values = new ValuePools(parameters.values);
      this.ctor = ctor;
    }

    /**
     * Returns this builder typed as the concrete subclass, so chained calls keep the subclass
     * type.
     */
    protected abstract B us();

    /** Adds a value for the provided definition. */
    public <T> B add(Definition<T> definition, T value) {
      definitions.validate(definition);
      // Marks the value as explicitly set. For primitive pools the value type is checked only by
      // assertions.
      values.set(definition.pool, definition.name, definition.indexInPool, value);
      return us();
    }

    public B addInt(Definition<Integer> definition, int value) {
      definitions.validate(definition);
      // Writes straight into the int pool, so the definition must be an INTS-pool definition.
      values.setInt(definition.indexInPool, value);
      return us();
    }

    public B addDouble(Definition<Double> definition, double value) {
      definitions.validate(definition);
      values.setDouble(definition.indexInPool, value);
      return us();
    }

    public B addBoolean(Definition<Boolean> definition, boolean value) {
      definitions.validate(definition);
      values.setBool(definition.indexInPool, value);
      return us();
    }
    /**
     * Adds a value for the provided simple definition. This will use the function provided by the
     * {@code definition} to map the provided {@code value} to the appropriate type.
     *
     * @throws SyntaxException if the provided string does not map to a valid value for the
     *     definition.
     */
    public <T> B addFromCQLString(Definition.Simple<T> definition, String value) {
      // A parse failure throws before anything is stored.
      return add(definition, definition.valueFromCQL(value));
    }

    /**
     * Adds a value for the provided complex definition. This will use the function provided by the
     * {@code definition} to map the provided {@code value} to the appropriate type.
     */
    public <T> B addFromCQLStringMap(Definition.Complex<T> definition, Map<String, String> value) {
      return add(definition, definition.valueFromCQLMap(value));
    }

    /**
     * Building the actual {@link Parameters} object should be the last thing done with this
     * builder, and the 2 following things happens:
     *
     * <ol>
     *   <li>Values for any unset definition/parameter in this builder are set to their
     *       corresponding default value in the built object.
     *   <li>The values are validated by {@link Definition#validateAndSetDefaults}. In other words,
     *       the built instance is only returned if all options are valid.
     * </ol>
     *
     * <p>Do note that a builder should not be reused after a call to this method.
     */
    public P build() {
      // The constructor receives this builder, and the result shares its value pools.
      P parameters = ctor.apply(us());
      try {
        for (Definition<?> definition : definitions) {
          // This writes defaults into the shared pools. If a previous build() already froze them,
          // the write throws IllegalStateException, which is reported as builder reuse.
          definition.validateAndSetDefaults(parameters);
        }
      } catch (IllegalStateException e) {
        throw new AssertionError("Builder should not be reused after construction", e);
      }
      // Frozen only after defaults are applied, so defaults can still be written. From here on,
      // writes through this builder fail.
      parameters.values.freeze();
      return parameters;
    }
  }
}
