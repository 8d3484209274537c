package com.datastax.bdp.snitch;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * A kind of work a node takes on besides storing data.
 */
public enum Workload
{
    Analytics,
    Search,
    Graph;

    /**
     * The single name older nodes give a set of workloads: graph is told apart by its own flag, so
     * the name joins the other workloads, from the last declared ("SearchAnalytics"), and is
     * "Database" for a node with none.
     */
    public static String legacyWorkloadName(Set<Workload> workloads)
    {
        String name = workloads.stream()
                               .filter(workload -> workload != Graph)
                               .sorted((a, b) -> b.compareTo(a))
                               .map(Workload::name)
                               .collect(Collectors.joining());
        return name.isEmpty() ? "Database" : name;
    }
}
