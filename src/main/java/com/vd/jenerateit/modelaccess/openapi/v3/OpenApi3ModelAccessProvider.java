/*
 * OSGi component that logs its lifecycle and, on each request, creates a new OpenApi3ModelAccess
 * with the inherited logger.
 */
package com.vd.jenerateit.modelaccess.openapi.v3;

import java.util.Map;

import org.jenerateit.modelaccess.ModelAccessI;
import org.jenerateit.modelaccess.ModelAccessProviderI;
import org.jenerateit.osgi.JenerateITOsgiLoggerBundle;
import org.osgi.service.component.ComponentContext;

public class OpenApi3ModelAccessProvider extends JenerateITOsgiLoggerBundle implements ModelAccessProviderI {
	
	public OpenApi3ModelAccessProvider() {
		
		super();
		
	}
	
	@Override
	public ModelAccessI getModelAccess() {
		info("Create new OpenAPI 3 model access");
		// A fresh instance per call means options and the open flag are never shared between
		// callers.
		return new OpenApi3ModelAccess(logger);
	}
	
	@Override
	public void startup(ComponentContext context, Map<String, Object> props) {
		info("Startup OpenAPI 3 model access provider");
	}
	
	@Override
	public void shutdown(ComponentContext context) {
		info("Shutdown OpenAPI 3 model access provider");
	}
	
}
