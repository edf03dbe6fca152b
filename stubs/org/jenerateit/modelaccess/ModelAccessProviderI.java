// Stand-in for the JenerateIT framework (the maker's, not to be had): the OSGi component that hands out model accesses.
package org.jenerateit.modelaccess;

import java.util.Map;

import org.osgi.service.component.ComponentContext;

public interface ModelAccessProviderI {

	ModelAccessI getModelAccess();

	void startup(ComponentContext context, Map<String, Object> props);

	void shutdown(ComponentContext context);
}
