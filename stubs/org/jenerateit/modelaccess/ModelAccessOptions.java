// Stand-in for the JenerateIT framework (the maker's, not to be had): the options that the host hands to a model access.
package org.jenerateit.modelaccess;

import java.util.HashMap;

public class ModelAccessOptions extends HashMap<String, Object> {
}
