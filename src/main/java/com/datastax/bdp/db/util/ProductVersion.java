/*
 * Holds a parsed release version that Jackson reads from, and writes as, its dotted string. The
 * constructor splits the string on dots into ints, and equals, hashCode and toString all work from
 * that int array.
 */
package com.datastax.bdp.db.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Release versions of the product.
 */
public final class ProductVersion
{
    private ProductVersion()
    {
    }

    /**
     * A release version, such as "1.2.3": its dot-separated numbers; in JSON, that string.
     */
    public static final class Version
    {
        private final int[] numbers;

        @JsonCreator
        public Version(String version)
        {
            try
            {
                // Each part must parse as an integer: "1.2.3" gives [1, 2, 3], while "1.x" or an
                // empty string throws. Leading zeros are lost, so "1.02" equals "1.2" and prints
                // as "1.2".
                numbers = Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Invalid version " + version);
            }
        }

        public boolean equals(Object o)
        {
            // Compares element by element, so "1.2" and "1.2.0" are not equal.
            return o instanceof Version && Arrays.equals(numbers, ((Version) o).numbers);
        }

        public int hashCode()
        {
            return Arrays.hashCode(numbers);
        }

        @JsonValue
        public String toString()
        {
            return Arrays.stream(numbers).mapToObj(Integer::toString).collect(Collectors.joining("."));
        }
    }
}
