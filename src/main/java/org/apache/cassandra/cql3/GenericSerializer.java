/*
 * Maps Java reflection types to CQL types: String to text, boolean or Boolean to boolean, and
 * Map<K, V> to a frozen map whose key and value types are mapped the same way. Any other type is
 * refused with an InvalidRequestException.
 */
package org.apache.cassandra.cql3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.BooleanType;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.exceptions.InvalidRequestException;

/**
 * The CQL type of a Java type, for the arguments and results of node operations: text, booleans
 * and maps of them.
 */
public final class GenericSerializer
{
    private GenericSerializer()
    {
    }

    public static AbstractType getTypeOrException(Type type)
    {
        if (type == String.class)
            return UTF8Type.instance;
        if (type == boolean.class || type == Boolean.class)
            return BooleanType.instance;
        // Parameterized types other than Map, such as List<String>, fall through to the exception.
        if (type instanceof ParameterizedType)
        {
            ParameterizedType generic = (ParameterizedType) type;
            Type[] args = generic.getActualTypeArguments();
            if (generic.getRawType() == Map.class)
                return MapType.getInstance(getTypeOrException(args[0]), getTypeOrException(args[1]), false);
        }
        throw new InvalidRequestException("No CQL type for " + type.getTypeName());
    }
}
