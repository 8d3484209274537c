/*
 * Two save modes, SYNC and ONCE, with no behavior attached here.
 */
package com.datastax.bdp.hadoop.mapred;

public enum INodeSaveMode
{
    SYNC,ONCE
}
