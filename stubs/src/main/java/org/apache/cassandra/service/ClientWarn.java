/*
 * Stand-in for the node's client warnings: the warnings a statement raised on this thread, handed
 * to the client with its result.
 */
package org.apache.cassandra.service;

import java.util.ArrayList;
import java.util.List;

public class ClientWarn
{
    public static final ClientWarn instance = new ClientWarn();

    private final ThreadLocal<List<String>> warnings = ThreadLocal.withInitial(ArrayList::new);

    public void warn(String text)
    {
        warnings.get().add(text);
    }

    /** The warnings raised since the last call, which clears them. */
    public List<String> getAndResetWarnings()
    {
        List<String> raised = new ArrayList<>(warnings.get());
        warnings.get().clear();
        return raised;
    }
}
