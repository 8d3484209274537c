/*
 * Converts a parameter value of type T to and from the value S stored in a schema table column,
 * pairing the column's Cassandra type with two conversion functions. Reading a row decodes the
 * column with typeInSchemaTable and then applies the from-function; writing applies the
 * to-function and adds the result under the column name. Shared constants cover int, double,
 * boolean and text columns with identity conversions, and factories build UTF8 text or frozen
 * text-map codecs.
 */
package com.datastax.bdp.db.schema.parameters;

import java.util.Map;
import java.util.function.Function;

import org.apache.cassandra.cql3.UntypedResultSet;
import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.BooleanType;
import org.apache.cassandra.db.marshal.DoubleType;
import org.apache.cassandra.db.marshal.Int32Type;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.db.rows.Row;

class SchemaTableValueCodec<T, S> {
  static final SchemaTableValueCodec<Integer, Integer> INT_CODEC =
      new SchemaTableValueCodec<>(Int32Type.instance, i -> i, i -> i);

  static final SchemaTableValueCodec<Double, Double> DOUBLE_CODEC =
      new SchemaTableValueCodec<>(DoubleType.instance, d -> d, d -> d);

  static final SchemaTableValueCodec<Boolean, Boolean> BOOLEAN_CODEC =
      new SchemaTableValueCodec<>(BooleanType.instance, b -> b, b -> b);

  static final SchemaTableValueCodec<String, String> STRING_CODEC =
      new SchemaTableValueCodec<>(UTF8Type.instance, s -> s, s -> s);

  final AbstractType<S> typeInSchemaTable;
  private final Function<T, S> toSchemaTableValue;
  private final Function<S, T> fromSchemaTableValue;

  /**
   * Takes the from-schema function before the to-schema function, the reverse of the field order;
   * when T and S are the same type, as in the identity codecs, swapped arguments would still
   * compile.
   */
  SchemaTableValueCodec(
      AbstractType<S> typeInSchemaTable,
      Function<S, T> fromSchemaTableValue,
      Function<T, S> toSchemaTableValue) {
    this.typeInSchemaTable = typeInSchemaTable;
    this.toSchemaTableValue = toSchemaTableValue;
    this.fromSchemaTableValue = fromSchemaTableValue;
  }

  static <T> SchemaTableValueCodec<T, String> stringCodec(Function<String, T> fromStringFct) {
    // A null value stays null instead of becoming the string "null"; any other value is stored as
    // its toString().
    return stringCodec(fromStringFct, t -> t == null ? null : t.toString());
  }

  private static <T> SchemaTableValueCodec<T, String> stringCodec(
      Function<String, T> fromStringFct, Function<T, String> toStringFct) {
    return new SchemaTableValueCodec<>(UTF8Type.instance, fromStringFct, toStringFct);
  }

  static <T> SchemaTableValueCodec<T, Map<String, String>> frozenStringMapCodec(
      Function<Map<String, String>, T> fromStringMapFct, Function<T, Map<String, String>> toStringMapFct) {
    return new SchemaTableValueCodec<>(
        MapType.getInstance(UTF8Type.instance, UTF8Type.instance, false),
        fromStringMapFct,
        toStringMapFct);
  }

  T getFromSchemaRow(UntypedResultSet.Row row, String name) {
    return fromSchemaTableValue.apply(row.getValue(name, typeInSchemaTable));
  }

  void addtoSchemaRow(Row.SimpleBuilder row, String name, T value) {
    row.add(name, toSchemaTableValue.apply(value));
  }
}
