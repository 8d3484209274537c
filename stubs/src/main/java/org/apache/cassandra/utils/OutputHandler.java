/*
 * Stand-in for the engine's tool output: messages to standard output, warnings to standard error.
 */
package org.apache.cassandra.utils;

public interface OutputHandler
{
    void output(String msg);

    void debug(String msg);

    void warn(String msg);

    class SystemOutput implements OutputHandler
    {
        private final boolean debug;
        /**
         * printStack goes unread here; in Cassandra it makes warnings print their throwable's
         * stack.
         */
        private final boolean printStack;

        public SystemOutput(boolean debug, boolean printStack)
        {
            this.debug = debug;
            this.printStack = printStack;
        }

        public void output(String msg)
        {
            System.out.println(msg);
        }

        public void debug(String msg)
        {
            if (debug)
                System.out.println(msg);
        }

        public void warn(String msg)
        {
            System.err.println("WARNING: " + msg);
        }
    }
}
