package org.apache.cassandra.cql3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.BooleanType;
import org.apache.cassandra.db.marshal.Int32Type;
import org.apache.cassandra.db.marshal.ListType;
import org.apache.cassandra.db.marshal.LongType;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.SetType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.exceptions.InvalidRequestException;

/**
 * The CQL type of a Java type, for the arguments and results of node operations.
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
        if (type == int.class || type == Integer.class)
            return Int32Type.instance;
        if (type == long.class || type == Long.class)
            return LongType.instance;
        if (type instanceof ParameterizedType)
        {
            ParameterizedType generic = (ParameterizedType) type;
            Type[] args = generic.getActualTypeArguments();
            if (generic.getRawType() == Map.class)
                return MapType.getInstance(getTypeOrException(args[0]), getTypeOrException(args[1]), false);
            if (generic.getRawType() == List.class)
                return ListType.getInstance(getTypeOrException(args[0]), false);
            if (generic.getRawType() == Set.class)
                return SetType.getInstance(getTypeOrException(args[0]), false);
        }
        throw new InvalidRequestException("No CQL type for " + type.getTypeName());
    }
}
