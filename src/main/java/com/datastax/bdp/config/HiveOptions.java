/*
 * Holds raw string settings for insert retry count and sleep period.
 */
package com.datastax.bdp.config;

public class HiveOptions
{
    public String insert_max_retries;
    public String insert_retry_sleep_period;
}
