// Stand-in for the JenerateIT framework (the maker's, not to be had): the model access that a provider hands to the generator host.
package org.jenerateit.modelaccess;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public interface ModelAccessI {

	void init(ModelAccessOptions options);

	Object open();

	boolean isOpen();

	void close();

	boolean isProgram();

	void selectElements(Collection<?> elements);

	String getName();

	String getDescription();

	Collection<?> getElements(InputStream input, ModelAccessOptions options);

	List<String> getErrors();
}
