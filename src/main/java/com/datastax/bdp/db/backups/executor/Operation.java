package com.datastax.bdp.db.backups.executor;

import java.util.Objects;

/**
 * What a task does (its type) and for which configuration or restore (its name). Two tasks with
 * the same operation never run at the same time.
 */
public final class Operation
{
    public enum Type
    {
        BACKUP,
        RESTORE
    }

    private final Type type;
    private final String name;

    public Operation(Type type, String name)
    {
        this.type = Objects.requireNonNull(type);
        this.name = Objects.requireNonNull(name);
    }

    public Type getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Operation))
            return false;
        Operation that = (Operation) o;
        return type == that.type && name.equals(that.name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, name);
    }

    @Override
    public String toString()
    {
        return type + " " + name;
    }
}
