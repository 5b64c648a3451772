/* Stand-in for the IDE's lookup: the default lookup holds only the DataLoaderPool. */
package org.openide.util;

import org.openide.loaders.DataLoaderPool;

public class Lookup {

    private static final Lookup DEFAULT = new Lookup();

    private final DataLoaderPool pool = new DataLoaderPool();

    private Lookup() {
    }

    public static Lookup getDefault() {
        return DEFAULT;
    }

    public Object lookup(Class c) {
        return c == DataLoaderPool.class ? pool : null;
    }
}
