/*
 * Each factory pairs a key with a parser that throws on bad text. getValue looks the key up in a
 * string map: it returns the default when the key is absent, fails when an absent key is
 * mandatory, and turns any parser error into a ConfigurationException that names the key and the
 * text. validate runs that same lookup only to throw. isPresent checks the key alone.
 */
package com.datastax.bdp.db.backups.destinations;

import java.util.Map;
import java.util.function.Function;

import org.apache.cassandra.cql3.Duration;
import org.apache.cassandra.exceptions.ConfigurationException;

/**
 * One setting of a store: its key, whether it must be given, its default and how its text is
 * read and checked.
 */
public final class Setting<T>
{
    private final String key;
    private final boolean mandatory;
    private final T defaultValue;
    /**
     * Turns the raw text into a value and throws a RuntimeException on bad input, which getValue
     * wraps again.
     */
    private final Function<String, T> reader;

    private Setting(String key, boolean mandatory, T defaultValue, Function<String, T> reader)
    {
        this.key = key;
        this.mandatory = mandatory;
        this.defaultValue = defaultValue;
        this.reader = reader;
    }

    public static Setting<String> string(String key, boolean mandatory)
    {
        // String settings have no default, so an absent optional one reads as null.
        return new Setting<>(key, mandatory, null, Function.identity());
    }

    public static Setting<Boolean> bool(String key, boolean defaultValue)
    {
        return new Setting<>(key, false, defaultValue, value -> {
            // The explicit check is needed because Boolean.valueOf maps any other text, such as
            // "yes", to false instead of failing.
            if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
                throw new IllegalArgumentException("expected true or false");
            return Boolean.valueOf(value);
        });
    }

    public static Setting<Integer> integer(String key, int defaultValue, int minValue)
    {
        return new Setting<>(key, false, defaultValue, value -> {
            // Integer.parseInt throws on non-numeric or out-of-range text; with minValue 1, the
            // text "0" parses but is then rejected with "must be at least 1".
            int number = Integer.parseInt(value);
            if (number < minValue)
                throw new IllegalArgumentException("must be at least " + minValue);
            return number;
        });
    }

    public static Setting<Duration> nonNegativeDuration(String key, Duration defaultValue)
    {
        return new Setting<>(key, false, defaultValue, value -> {
            Duration duration = Duration.from(value);
            if (duration.isNegative())
                throw new IllegalArgumentException("must not be negative");
            return duration;
        });
    }

    public String getKey()
    {
        return key;
    }

    /**
     * The setting's value in the given settings, or its default when they lack it.
     */
    public T getValue(Map<String, String> settings)
    {
        String value = settings.get(key);
        // Only an absent key takes this branch; a present key always goes to the reader, whatever
        // its text.
        if (value == null)
        {
            if (mandatory)
                throw new ConfigurationException("Missing mandatory parameter " + key);
            return defaultValue;
        }
        try
        {
            return reader.apply(value);
        }
        catch (RuntimeException e)
        {
            // Catching RuntimeException covers NumberFormatException and the readers'
            // IllegalArgumentException alike, so callers see one exception type; key x with text
            // abc gives "Invalid value for x: 'abc' (...)".
            throw new ConfigurationException(String.format("Invalid value for %s: '%s' (%s)", key, value, e.getMessage()));
        }
    }

    public void validate(Map<String, String> settings)
    {
        // The value is discarded; the call only throws for a missing mandatory key or unreadable
        // text.
        getValue(settings);
    }

    public boolean isPresent(Map<String, String> settings)
    {
        // True even when the value is unreadable, because the reader is not applied here.
        return settings.containsKey(key);
    }
}
