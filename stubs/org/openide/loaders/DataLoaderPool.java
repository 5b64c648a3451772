/* Stand-in for the IDE's loaders API: the registered loaders, found through Lookup.getDefault(). */
package org.openide.loaders;

import java.util.ArrayList;

public class DataLoaderPool {

    private final ArrayList loaders = new ArrayList();

    public DataLoaderPool() {
    }

    public synchronized void add(DataLoader loader) {
        loaders.add(loader);
    }

    /** The first registered loader whose representation class is assignable from the given class. */
    public synchronized DataLoader firstProducerOf(Class dataObjectClass) {
        for (int i = 0; i < loaders.size(); i++) {
            DataLoader l = (DataLoader) loaders.get(i);
            if (l.getRepresentationClass().isAssignableFrom(dataObjectClass)) {
                return l;
            }
        }
        return null;
    }
}
