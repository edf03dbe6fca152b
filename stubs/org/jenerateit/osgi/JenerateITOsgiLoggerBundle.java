// Stand-in for the JenerateIT framework (the maker's, not to be had): the host's OSGi runtime binds the logger; here none does, so it stays null.
package org.jenerateit.osgi;

import org.osgi.service.log.LogService;

public abstract class JenerateITOsgiLoggerBundle {

	protected LogService logger;

	protected void info(String message) {
		System.out.println(message);
	}
}
