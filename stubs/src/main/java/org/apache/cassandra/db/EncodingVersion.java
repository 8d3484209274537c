/*
 * Stand-in for the node's storage encoding versions.
 */
package org.apache.cassandra.db;

public enum EncodingVersion
{
    OSS_30
}
