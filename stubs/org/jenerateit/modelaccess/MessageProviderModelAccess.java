// Stand-in for the JenerateIT framework (the maker's, not to be had): a model access that loads elements and keeps error messages.
package org.jenerateit.modelaccess;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MessageProviderModelAccess implements ModelAccessI {

	private final List<String> errors = new ArrayList<>();

	protected abstract Collection<?> loadElements(InputStream input, ModelAccessOptions options) throws ModelAccessException;

	@Override
	public Collection<?> getElements(InputStream input, ModelAccessOptions options) {
		return loadElements(input, options);
	}

	protected void addError(String message) {
		errors.add(message);
	}

	@Override
	public List<String> getErrors() {
		return errors;
	}
}
