/*
 * Loads the release version from a classpath properties resource once, during class
 * initialization. It then exposes that version through a getter and a command-line entry point,
 * falling back to "Unknown" when no version is available.
 */
package com.datastax.bdp.tools;

import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;

/**
 * Simple utility to retrieve the current release version from the build properties
 */
public class GetVersion
{
    private static final String DSVersion;
    private static final String DSBranch;
    private static final String DSCommit;
    private static final String DSTimestamp;

    static
    {
        Properties props = new Properties();
        try (InputStream is = GetVersion.class.getResourceAsStream("/ds-build.properties"))
        {
            // A missing resource gives a null stream, so the properties stay empty and every field
            // below is set to null.
            if (is != null)
                props.load(is);
        }
        catch (Exception ignored) {}
        DSVersion = props.getProperty("DSVersion", null);
        DSBranch = props.getProperty("DSBranch", null);
        DSCommit = props.getProperty("DSCommit", null);
        DSTimestamp = props.getProperty("DSTimestamp", null);
    }

    public static void main(String[] args)
    {
        System.out.println(getReleaseVersionString());
    }

    public static String getReleaseVersionString()
    {
        // A null version maps to the string Unknown, whether the resource or its key was missing.
        return Optional.ofNullable(DSVersion).orElse("Unknown");
    }
}
