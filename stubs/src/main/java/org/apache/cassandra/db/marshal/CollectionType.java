/*
 * Stand-in for the node's collection types: a count, then each element as its length and bytes.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.util.List;

public abstract class CollectionType<T> extends AbstractType<T>
{
    static ByteBuffer pack(List<ByteBuffer> elements, int count)
    {
        int size = 4;
        for (ByteBuffer element : elements)
            size += 4 + element.remaining();
        ByteBuffer out = ByteBuffer.allocate(size).putInt(count);
        for (ByteBuffer element : elements)
            out.putInt(element.remaining()).put(element.duplicate());
        return out.flip();
    }

    static ByteBuffer next(ByteBuffer in)
    {
        int length = in.getInt();
        ByteBuffer element = in.slice().limit(length);
        in.position(in.position() + element.remaining());
        return element;
    }

    public ByteBuffer fromString(String source)
    {
        throw new UnsupportedOperationException("a collection has no text form here");
    }
}
