/*
 * Stand-in for the engine's type parser: a type from its name as the schema file writes it, a
 * marshal class simple name ("UTF8Type") or "CompositeType(<type>,<type>...)".
 */
package org.apache.cassandra.db.marshal;

import java.util.ArrayList;
import java.util.List;

public class TypeParser
{
    public static AbstractType<?> parse(String name)
    {
        name = name.trim();
        if (name.startsWith("CompositeType(") && name.endsWith(")"))
        {
            List<AbstractType<?>> types = new ArrayList<>();
            int depth = 0, start = 14;
            for (int i = start; i < name.length(); i++)
            {
                char c = name.charAt(i);
                if (c == '(')
                    depth++;
                else if ((c == ',' && depth == 0) || (c == ')' && depth-- == 0))
                {
                    types.add(parse(name.substring(start, i)));
                    start = i + 1;
                }
            }
            return new CompositeType(types);
        }
        try
        {
            return (AbstractType<?>) Class.forName(AbstractType.class.getPackageName() + "." + name).getField("instance").get(null);
        }
        catch (ReflectiveOperationException | ClassCastException e)
        {
            throw new IllegalArgumentException("Unknown type " + name);
        }
    }
}
