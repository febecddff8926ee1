package c8y.ua.data;

import java.util.List;

/**
 * Anything that is addressed by a browse path: the browse names that lead to its node.
 */
public interface BrowsePathProperty {

    List<String> getBrowsePath();
}
