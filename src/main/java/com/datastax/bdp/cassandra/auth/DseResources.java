/*
 * Maps a resource name to an IResource by testing its prefix against the authentication-scheme
 * root name, then the RPC root name, and otherwise handing it to Cassandra's Resources resolver.
 */
package com.datastax.bdp.cassandra.auth;

import org.apache.cassandra.auth.IResource;
import org.apache.cassandra.auth.Resources;

/**
 * Resolves resource names, including the DSE specific resource types.
 */
public class DseResources
{
    public static IResource fromName(String name)
    {
        // Prefix checks come first, so names under either DSE root never reach the generic
        // resolver.
        if (name.startsWith(AuthenticationSchemeResource.root().getName()))
        {
            return AuthenticationSchemeResource.fromName(name);
        }
        if (name.startsWith(RpcResource.root().getName()))
        {
            return RpcResource.fromName(name);
        }
        
        return Resources.fromName(name);
    }
}
