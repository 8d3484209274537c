/*
 * Stand-in for the node's statement properties (WITH name = value AND ...): each value is a
 * string or a map of strings.
 */
package org.apache.cassandra.cql3.statements;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.cassandra.exceptions.SyntaxException;

public class PropertyDefinitions
{
    protected final Map<String, Object> properties = new HashMap<>();

    public void addProperty(String name, String value)
    {
        add(name, value);
    }

    public void addProperty(String name, Map<String, String> value)
    {
        add(name, value);
    }

    private void add(String name, Object value)
    {
        if (properties.put(name, value) != null)
            throw new SyntaxException(String.format("Multiple definition for property '%s'", name));
    }

    /** Refuses any property not named in one of the sets. */
    public void validate(Set<String> keywords, Set<String> obsolete, Set<String> deprecated)
    {
        for (String name : properties.keySet())
        {
            // Obsolete and deprecated names pass silently in this stub, while Cassandra's version
            // logs a warning for each one.
            if (!keywords.contains(name) && !obsolete.contains(name) && !deprecated.contains(name))
                throw new SyntaxException(String.format("Unknown property '%s'", name));
        }
    }

    public boolean hasProperty(String name)
    {
        return properties.containsKey(name);
    }

    public String getString(String name)
    {
        Object value = properties.get(name);
        if (value != null && !(value instanceof String))
            throw new SyntaxException(String.format("Invalid value for property '%s'. It should be a string", name));
        return (String) value;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getMap(String name)
    {
        Object value = properties.get(name);
        if (value != null && !(value instanceof Map))
            throw new SyntaxException(String.format("Invalid value for property '%s'. It should be a map.", name));
        return (Map<String, String>) value;
    }

    public Boolean getBoolean(String name, Boolean defaultValue)
    {
        String value = getString(name);
        if (value == null)
            return defaultValue;
        // Only true and false, in any case, pass here, while Cassandra's version also takes 1 and
        // yes as true.
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
            throw new SyntaxException(String.format("Invalid boolean value %s for '%s'", value, name));
        return Boolean.valueOf(value);
    }
}
