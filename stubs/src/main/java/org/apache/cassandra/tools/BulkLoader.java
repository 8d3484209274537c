/*
 * Stand-in for the engine's bulk loader tool; only its command line options, which the other
 * tools share.
 */
package org.apache.cassandra.tools;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class BulkLoader
{
    public static class CmdLineOptions extends Options
    {
        /** An option without argument. */
        public Options addOption(String opt, String longOpt, String description)
        {
            return addOption(new Option(opt, longOpt, false, description));
        }
    }
}
