package com.datastax.bdp.db.util;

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
     * A release version, such as "6.8.1": its dot-separated numbers.
     */
    public static final class Version
    {
        private final int[] numbers;

        public Version(String version)
        {
            try
            {
                numbers = Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Invalid version " + version);
            }
        }

        public boolean equals(Object o)
        {
            return o instanceof Version && Arrays.equals(numbers, ((Version) o).numbers);
        }

        public int hashCode()
        {
            return Arrays.hashCode(numbers);
        }

        public String toString()
        {
            return Arrays.stream(numbers).mapToObj(Integer::toString).collect(Collectors.joining("."));
        }
    }
}
