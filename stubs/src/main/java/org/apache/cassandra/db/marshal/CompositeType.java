/*
 * Stand-in for the node's composite type: values of several types in one key. Each component is
 * stored as a 2-byte length, its bytes and an end-of-component byte (0); the text form joins the
 * components' text forms with ':' (a ':' inside a component written as "\:").
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CompositeType extends AbstractType<List<Object>>
{
    public final List<AbstractType<?>> types;

    public CompositeType(List<AbstractType<?>> types)
    {
        this.types = types;
    }

    @SuppressWarnings("unchecked")
    public ByteBuffer decompose(List<Object> values)
    {
        List<ByteBuffer> parts = new ArrayList<>();
        for (int i = 0; i < values.size(); i++)
            parts.add(((AbstractType<Object>) types.get(i)).decompose(values.get(i)));
        return build(parts);
    }

    public List<Object> compose(ByteBuffer bytes)
    {
        List<Object> values = new ArrayList<>();
        List<ByteBuffer> parts = split(bytes);
        for (int i = 0; i < parts.size(); i++)
            values.add(types.get(i).compose(parts.get(i)));
        return values;
    }

    public ByteBuffer fromString(String source)
    {
        List<ByteBuffer> parts = new ArrayList<>();
        for (String part : source.split("(?<!\\\\):", -1))
            parts.add(types.get(parts.size()).fromString(part.replace("\\:", ":")));
        return build(parts);
    }

    public String getString(ByteBuffer bytes)
    {
        StringBuilder text = new StringBuilder();
        List<ByteBuffer> parts = split(bytes);
        for (int i = 0; i < parts.size(); i++)
            text.append(i == 0 ? "" : ":").append(types.get(i).getString(parts.get(i)).replace(":", "\\:"));
        return text.toString();
    }

    public List<ByteBuffer> split(ByteBuffer bytes)
    {
        ByteBuffer in = bytes.duplicate();
        List<ByteBuffer> parts = new ArrayList<>();
        while (in.hasRemaining())
        {
            if (parts.size() == types.size())
                throw new IllegalArgumentException("More components than the " + types.size() + " of " + this);
            ByteBuffer part = in.slice(in.position() + 2, in.getShort() & 0xffff);
            in.position(in.position() + part.remaining());
            // Cassandra's split skips the end-of-component byte whatever its value. This stub
            // throws unless that byte is 0, and also throws on more components than there are
            // types.
            if (in.get() != 0)
                throw new IllegalArgumentException("Invalid end of component in " + this);
            parts.add(part);
        }
        return parts;
    }

    public static ByteBuffer build(List<ByteBuffer> parts)
    {
        int size = 0;
        for (ByteBuffer part : parts)
            size += 3 + part.remaining();
        ByteBuffer out = ByteBuffer.allocate(size);
        for (ByteBuffer part : parts)
            out.putShort((short) part.remaining()).put(part.duplicate()).put((byte) 0);
        return out.flip();
    }

    public String toString()
    {
        StringBuilder name = new StringBuilder("CompositeType(");
        for (int i = 0; i < types.size(); i++)
            name.append(i == 0 ? "" : ",").append(types.get(i));
        return name.append(')').toString();
    }
}
