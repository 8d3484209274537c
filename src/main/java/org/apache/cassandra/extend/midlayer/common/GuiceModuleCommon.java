/*
 * Guice bindings: the properties manager is bound to the instance NodeContext returns at configure
 * time, and GroupsInfoTracker is shared as one instance per injector.
 */
package org.apache.cassandra.extend.midlayer.common;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class GuiceModuleCommon  extends AbstractModule{

	@Override
	protected void configure() {
		bind(SystemPropertiesManager.class).toInstance(
				NodeContext.getSystemPropertiesManager());
		
		// 需要在全局使用保证唯一使用
		bind(GroupsInfoTracker.class).in(Singleton.class);

	}

}
