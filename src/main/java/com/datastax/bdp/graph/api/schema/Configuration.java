/*
 * Wraps a ConfigurationImpl so that reading or changing one graph config option is written as
 * option(name) followed by set, unset, exists or get. option() hands the name to the impl before
 * it returns the second step, and that step's calls then act through the same impl. The
 * second-step object is built on first use and reused for every later option() call.
 */
package com.datastax.bdp.graph.api.schema;

import com.datastax.bdp.graph.api.model.config.GraphConfig;

// Fluent front end; the nested state class exposes only the calls allowed after option().
public class Configuration
{
    private Configuration__0 optionState = null;
    private final ConfigurationImpl impl;


    private Configuration__0 getOptionState()
    {
        if (null == optionState) optionState = new Configuration__0();
        return optionState;
    }

    public Configuration(GraphConfig config)
    {
        this.impl = new ConfigurationImpl(config);
    }
    
    public Configuration(ConfigurationImpl impl)
    {
        this.impl = impl;
    }
    
    public Configuration__0 option(String configOption)
    {
        impl.option(configOption);
        return getOptionState();
    }

    public String describe()
    {
        return impl.describe();
    }

    public final class Configuration__0
    {
        public void set(Object value)
        {
            impl.set(value);
        }

        public void unset()
        {
            impl.unset();
        }

        public boolean exists()
        {
            return impl.exists();
        }

        public Object get()
        {
            return impl.get();
        }
    }
}
