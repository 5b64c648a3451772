/* Stand-in for the IDE's filesystems API: mapping between java.io.File and the mounted FileObjects. */
package org.openide.filesystems;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

public class FileUtil {

    private FileUtil() {
    }

    /** The existing file under every mounted LocalFileSystem whose root holds it, in mount order. */
    public static FileObject[] fromFile(File f) {
        ArrayList result = new ArrayList();
        File n = normalize(f);
        if (n.exists()) {
            Enumeration en = Repository.getDefault().getFileSystems();
            while (en.hasMoreElements()) {
                Object fs = en.nextElement();
                if (fs instanceof LocalFileSystem && ((LocalFileSystem) fs).holds(n)) {
                    result.add(((LocalFileSystem) fs).fileObject(n));
                }
            }
        }
        return (FileObject[]) result.toArray(new FileObject[result.size()]);
    }

    public static File toFile(FileObject fo) {
        return fo.file;
    }

    static File normalize(File f) {
        return f.getAbsoluteFile().toPath().normalize().toFile();
    }
}
