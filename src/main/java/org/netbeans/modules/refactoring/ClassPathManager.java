/*
 * Builds the two path strings that a FindUsages engine is created from. Mounted local directories
 * become the source path, and mounted jar files become the class path. Both walks run over the
 * same repository enumeration with the same skip test, so an invalid, hidden or default filesystem
 * reaches neither list. getFindUsages joins the given directories into a source path, reads the
 * jar class path at call time, and also passes the raw directory array along.
 */
package org.netbeans.modules.refactoring;

import com.sun.forte4j.refactor.FindUsages;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import org.openide.filesystems.FileSystem;
import org.openide.filesystems.JarFileSystem;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;

public class ClassPathManager {
    
    public static String[] getSrcDirs() {
        ArrayList mounts = new ArrayList();
        
        Enumeration en = Repository.getDefault().getFileSystems();
        while (en.hasMoreElements()) {
            FileSystem fs = (FileSystem)en.nextElement();
            // This skip rule must stay identical to the one in getClassPathString, or the source
            // path and class path will disagree about which mounts count.
            if (!fs.isValid() || fs.isHidden() || fs.isDefault()) {
                continue;
            }
            if (fs instanceof LocalFileSystem) {
                java.io.File f = ((LocalFileSystem) fs).getRootDirectory();
                // A local filesystem whose root is not an existing directory is dropped without
                // notice, so the result can be a zero-length array but never null.
                if (f.isDirectory()) {
                    mounts.add(f.getPath());
                }
            }
        }
        
        String[] srcs = new String[mounts.size()];
        mounts.toArray(srcs);
        return srcs;
    }
    
    public static String getClassPathString() {
        StringBuffer sb = new StringBuffer();
        boolean needSep = false;
        Enumeration en = Repository.getDefault().getFileSystems();
        while (en.hasMoreElements()) {
            FileSystem fs = (FileSystem)en.nextElement();
            if (!fs.isValid() || fs.isHidden() || fs.isDefault()) {
                continue;
            }
            if (fs instanceof JarFileSystem) {
                File f = ((JarFileSystem)fs).getJarFile();
                // The separator goes before every jar except the first. Two jars a.jar and b.jar
                // give "a.jar:b.jar" on Unix, with no trailing separator; with no jars the result
                // is "".
                if (needSep) {
                    sb.append(File.pathSeparator);
                }
                else {
                    needSep = true;
                }
                sb.append(f.getPath());
            }
        }
        return sb.toString();
    }
    
    /* builds the sourcepath string
     * @param srcDirs - the array of mounted dirs
     * @return "File.pathSeparator" delimited string
     */
    public static String makeSourcePath(String[] srcDirs) {
        StringBuffer sp = new StringBuffer();
        boolean needSep = false;
        // Uses the same join rule as the class path: {"/s1","/s2"} gives "/s1:/s2" on Unix, and an
        // empty array gives "".
        for (int i=0; i<srcDirs.length; i++) {
            if (needSep) {
                sp.append(File.pathSeparator);
            }
            else {
                needSep = true;
            }
            sp.append(srcDirs[i]);
        }
        
        return sp.toString();
    }
    
    /* Returns a FindUsages engine for the given source dirs and the mounted jars
     */  
    public static FindUsages getFindUsages(String[] srcDirs) {
        // The class path is rebuilt from the current mounts on every call, while the source
        // directories are used exactly as the caller passed them.
        return FindUsages.getInstance(makeSourcePath(srcDirs), getClassPathString(), srcDirs);
    }
}
