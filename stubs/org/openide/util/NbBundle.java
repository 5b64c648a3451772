/* Stand-in for the IDE's NbBundle: reads the Bundle.properties of a class's package. */
package org.openide.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class NbBundle {

    /** package name -> ResourceBundle */
    private static final HashMap bundles = new HashMap();

    private NbBundle() {
    }

    public static String getMessage(Class c, String key) {
        return getBundle(c).getString(key);
    }

    private static synchronized ResourceBundle getBundle(Class c) {
        String pkg = c.getPackage() == null ? "" : c.getPackage().getName();
        ResourceBundle b = (ResourceBundle) bundles.get(pkg);
        if (b == null) {
            // Only the base Bundle.properties is read here, unlike the NetBeans NbBundle, which
            // also picks locale and branding variants of the bundle.
            String res = (pkg.length() == 0 ? "" : pkg.replace('.', '/') + "/") + "Bundle.properties"; // NOI18N
            ClassLoader l = c.getClassLoader() == null ? ClassLoader.getSystemClassLoader() : c.getClassLoader();
            try (InputStream in = l.getResourceAsStream(res)) {
                if (in == null) {
                    throw new MissingResourceException("No bundle " + res, c.getName(), ""); // NOI18N
                }
                b = new PropertyResourceBundle(in);
            } catch (IOException e) {
                throw new MissingResourceException("Cannot read " + res + ": " + e, c.getName(), ""); // NOI18N
            }
            bundles.put(pkg, b);
        }
        return b;
    }
}
