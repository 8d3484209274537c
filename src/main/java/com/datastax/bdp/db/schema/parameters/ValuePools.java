package com.datastax.bdp.db.schema.parameters;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Objects;

/**
 * Holds the values for parameters/properties in our {@link Parameters}.
 *
 */
class ValuePools {
  /**
   * The ordinal order fixes the layout of byPoolNumbers and of the offsets into setValues;
   * reordering the constants changes both.
   */
  enum Kind {
    INTS,
    DOUBLES,
    BOOLEANS,
    OTHERS
  }

  // Whether this pools have been frozen (no further writes accepted)
  private boolean frozen;

  // Which values have been explicitly set, indexed by pool offset plus index in pool.
  private final BitSet setValues;

  // The offsets for each type pool into the set flags.
  private final int[] poolOffsets;
  private final int[] intPool;
  private final double[] doublePool;
  private final boolean[] booleanPool;
  private final Object[] otherPool;

  /**
   * @param byPoolNumbers contains the number of each type in the order defined by {@link Kind}
   *     (INTS, DOUBLES, BOOLEANS, OTHERS).
   */
  ValuePools(int[] byPoolNumbers) {
    int intCounts = byPoolNumbers[ValuePools.Kind.INTS.ordinal()];
    int doubleCounts = byPoolNumbers[ValuePools.Kind.DOUBLES.ordinal()];
    int boolCounts = byPoolNumbers[ValuePools.Kind.BOOLEANS.ordinal()];
    int otherCounts = byPoolNumbers[ValuePools.Kind.OTHERS.ordinal()];
    // Set flags share one BitSet. Example: 2 ints, 1 double, 3 booleans and 1 other give offsets
    // 0, 2, 3, 6, so boolean index 1 uses bit 4.
    int total = intCounts + doubleCounts + boolCounts + otherCounts;

    this.setValues = new BitSet(total);
    this.poolOffsets = new int[ValuePools.Kind.values().length];

    this.intPool = new int[intCounts];
    this.doublePool = new double[doubleCounts];
    this.booleanPool = new boolean[boolCounts];
    this.otherPool = new Object[otherCounts];

    poolOffsets[ValuePools.Kind.INTS.ordinal()] = 0;
    poolOffsets[ValuePools.Kind.DOUBLES.ordinal()] = intCounts;
    poolOffsets[ValuePools.Kind.BOOLEANS.ordinal()] = intCounts + doubleCounts;
    poolOffsets[ValuePools.Kind.OTHERS.ordinal()] = intCounts + doubleCounts + boolCounts;
  }

  /**
   * Copies the provided pools; the copy is not frozen.
   */
  ValuePools(ValuePools toCopy) {
    // The flags are cloned so the copy's set state is independent. otherPool is copied shallowly,
    // so the objects in it are shared. The copy starts unfrozen.
    this.setValues = (BitSet) toCopy.setValues.clone();
    this.poolOffsets = Arrays.copyOf(toCopy.poolOffsets, toCopy.poolOffsets.length);
    this.intPool = Arrays.copyOf(toCopy.intPool, toCopy.intPool.length);
    this.doublePool = Arrays.copyOf(toCopy.doublePool, toCopy.doublePool.length);
    this.booleanPool = Arrays.copyOf(toCopy.booleanPool, toCopy.booleanPool.length);
    this.otherPool = Arrays.copyOf(toCopy.otherPool, toCopy.otherPool.length);
  }

  /**
   * One-way: there is no unfreeze, and every setter checks this flag.
   */
  ValuePools freeze() {
    this.frozen = true;
    return this;
  }

  private void ensureNotFrozen() {
    if (frozen) throw new IllegalStateException("Pool has already been frozen");
  }

  boolean isSet(ValuePools.Kind pool, int idx) {
    return setValues.get(poolOffsets[pool.ordinal()] + idx);
  }

  /**
   * The type checks run only with assertions enabled. Without them, a wrong type fails at the
   * cast, and a null fails when unboxed.
   */
  void set(ValuePools.Kind pool, String name, int idx, Object value) {
    ensureNotFrozen();
    switch (pool) {
      case INTS:
        assert value instanceof Integer : "Value for " + name + " should be an int";
        setInt(idx, (Integer) value);
        break;
      case DOUBLES:
        assert value instanceof Double : "Value for " + name + " should be a double";
        setDouble(idx, (Double) value);
        break;
      case BOOLEANS:
        assert value instanceof Boolean : "Value for " + name + " should be a boolean";
        setBool(idx, (Boolean) value);
        break;
      case OTHERS:
        setOther(idx, value);
        break;
      default:
        throw new AssertionError();
    }
  }

  /**
   * Primitive pool values are returned boxed.
   */
  Object get(ValuePools.Kind pool, int idx) {
    switch (pool) {
      case INTS:
        return getInt(idx);
      case DOUBLES:
        return getDouble(idx);
      case BOOLEANS:
        return getBoolean(idx);
      case OTHERS:
        return getOther(idx);
      default:
        throw new AssertionError();
    }
  }

  void setInt(int idx, int value) {
    ensureNotFrozen();
    setValues.set(poolOffsets[ValuePools.Kind.INTS.ordinal()] + idx);
    intPool[idx] = value;
  }

  /**
   * Stores the value without setting its flag, so isSet stays false and the value still counts as
   * a default. The same holds for the other setDefault methods.
   */
  void setDefaultInt(int idx, int value) {
    ensureNotFrozen();
    intPool[idx] = value;
  }

  int getInt(int idx) {
    return intPool[idx];
  }

  void setDouble(int idx, double value) {
    ensureNotFrozen();
    setValues.set(poolOffsets[ValuePools.Kind.DOUBLES.ordinal()] + idx);
    doublePool[idx] = value;
  }

  void setDefaultDouble(int idx, double value) {
    ensureNotFrozen();
    doublePool[idx] = value;
  }

  double getDouble(int idx) {
    return doublePool[idx];
  }

  void setBool(int idx, boolean value) {
    ensureNotFrozen();
    setValues.set(poolOffsets[ValuePools.Kind.BOOLEANS.ordinal()] + idx);
    booleanPool[idx] = value;
  }

  void setDefaultBool(int idx, boolean value) {
    ensureNotFrozen();
    booleanPool[idx] = value;
  }

  boolean getBoolean(int idx) {
    return booleanPool[idx];
  }

  void setOther(int idx, Object value) {
    ensureNotFrozen();
    setValues.set(poolOffsets[ValuePools.Kind.OTHERS.ordinal()] + idx);
    otherPool[idx] = value;
  }

  void setDefaultOther(int idx, Object value) {
    ensureNotFrozen();
    otherPool[idx] = value;
  }

  Object getOther(int idx) {
    return otherPool[idx];
  }

  /**
   * Returns whether this object stores the same <b>values</b> as the provided object (note that
   * this is not a full equality since this doesn't test which values have been explicitly
   * <i>set</i> in either instance; see {@link Parameters#hasSameValuesAs}).
   */
  boolean hasSameValuesAs(ValuePools that) {
    // Compares pool contents only; offsets and set flags are ignored.
    return Arrays.equals(intPool, that.intPool)
        && Arrays.equals(doublePool, that.doublePool)
        && Arrays.equals(booleanPool, that.booleanPool)
        && Arrays.equals(otherPool, that.otherPool);
  }

  /** A hash code consistent with {@link #hasSameValuesAs}: of the values only. */
  int valuesHashCode() {
    return Objects.hash(
        Arrays.hashCode(intPool),
        Arrays.hashCode(doublePool),
        Arrays.hashCode(booleanPool),
        Arrays.hashCode(otherPool));
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        setValues,
        Arrays.hashCode(poolOffsets),
        Arrays.hashCode(intPool),
        Arrays.hashCode(doublePool),
        Arrays.hashCode(booleanPool),
        Arrays.hashCode(otherPool));
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ValuePools)) return false;

    ValuePools that = (ValuePools) obj;
    // Unlike hasSameValuesAs, this also requires the same set flags and pool layout.
    return setValues.equals(that.setValues)
        && Arrays.equals(poolOffsets, that.poolOffsets)
        && hasSameValuesAs(that);
  }
}
