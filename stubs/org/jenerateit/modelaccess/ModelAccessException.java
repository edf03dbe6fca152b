// Stand-in for the JenerateIT framework (the maker's, not to be had): the unchecked failure of a model access.
package org.jenerateit.modelaccess;

public class ModelAccessException extends RuntimeException {

	public ModelAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
