/* Stand-in for the IDE's Java source parser support that fixes imports: adds an import line for
 * each simple class name that exactly one visible class has (a public class of the JDK's java.* and
 * javax.* packages, or a top-level class of a mounted source folder). */
package org.netbeans.modules.editor.java;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;
import javax.swing.text.BadLocationException;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.editor.java.parser.CompilationUnit;
import org.netbeans.modules.editor.java.parser.PackageDeclaration;
import org.netbeans.modules.editor.java.parser.JavaParser;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;

public class JavaFixAllImports {
    /** Simple name -> class files of that name in the JDK's java.* and javax.* packages. */
    private static HashMap<String, List<Path>> jdkClassFiles;

    /**
     * Inserts "import q.Name;" at pos for each of names (simple class names) that exactly one
     * visible class has, unless that class is in java.lang or in the document's own package, or the
     * name is imported already (by class or on demand).
     */
    public static void calculateAndAddImports(BaseDocument doc, HashSet names, HashSet importedPackages, HashSet importedClasses, int pos) throws BadLocationException {
        CompilationUnit cu = JavaParser.parseIt(doc.getText(0, doc.getLength()), true).getCompilationUnit();
        String ownPackage = "";
        if (cu != null && cu.jjtGetChild(0) instanceof PackageDeclaration) {
            ownPackage = ((PackageDeclaration) cu.jjtGetChild(0)).name;
        }
        StringBuilder lines = new StringBuilder();
        for (Object o : new TreeSet(names)) {
            String name = (String) o;
            List<String> found = new ArrayList<>();
            for (Path p : jdkClassFiles().getOrDefault(name, List.of())) {
                if (isPublic(p)) {
                    // /modules/java.base/java/util/List.class -> java.util.List
                    found.add(p.subpath(2, p.getNameCount()).toString().replace('/', '.').replaceAll("\\.class$", ""));
                }
            }
            found.addAll(sourceClasses(name));
            if (found.size() != 1) {
                continue;
            }
            String q = found.get(0);
            String pkg = q.lastIndexOf('.') < 0 ? "" : q.substring(0, q.lastIndexOf('.'));
            if (pkg.equals("") || pkg.equals("java.lang") || pkg.equals(ownPackage)
                    || importedPackages.contains(pkg) || isImported(importedClasses, name)) {
                continue;
            }
            lines.append(pos > 0 ? "\nimport " + q + ";" : "import " + q + ";\n");
        }
        if (lines.length() > 0) {
            doc.insertString(pos, lines.toString(), null);
        }
    }

    private static boolean isImported(HashSet importedClasses, String name) {
        for (Iterator i = importedClasses.iterator(); i.hasNext(); ) {
            String c = (String) i.next();
            if (c.equals(name) || c.endsWith("." + name)) {
                return true;
            }
        }
        return false;
    }

    /** The qualified names of the classes called name in the mounted source folders, one per Name.java file. */
    private static List<String> sourceClasses(String name) {
        List<String> found = new ArrayList<>();
        for (Enumeration e = Repository.getDefault().getFileSystems(); e.hasMoreElements(); ) {
            Object fs = e.nextElement();
            if (!(fs instanceof LocalFileSystem)) {
                continue;
            }
            File root = ((LocalFileSystem) fs).getRootDirectory();
            if (root == null || !root.isDirectory()) {
                continue;
            }
            Path rootPath = root.toPath();
            try (Stream<Path> files = Files.walk(rootPath)) {
                files.filter(p -> p.getFileName().toString().equals(name + ".java")).forEach(p -> {
                    Path dir = rootPath.relativize(p.getParent());
                    String pkg = dir.toString().replace(File.separatorChar, '.');
                    found.add(pkg.isEmpty() ? name : pkg + "." + name);
                });
            } catch (IOException ex) {
                // an unreadable folder holds no classes we can see
            }
        }
        return found;
    }

    /** Lists the top-level class files under java/ and javax/ of every module of the jrt:/ file system. */
    private static synchronized HashMap<String, List<Path>> jdkClassFiles() {
        if (jdkClassFiles == null) {
            jdkClassFiles = new HashMap<>();
            try (Stream<Path> modules = Files.list(FileSystems.getFileSystem(URI.create("jrt:/")).getPath("/modules"))) {
                for (Path module : (Iterable<Path>) modules::iterator) {
                    for (String top : new String[] {"java", "javax"}) {
                        Path dir = module.resolve(top);
                        if (!Files.isDirectory(dir)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(dir)) {
                            files.forEach(p -> {
                                String f = p.getFileName().toString();
                                if (f.endsWith(".class") && f.indexOf('$') < 0 && !f.equals("package-info.class")) {
                                    jdkClassFiles.computeIfAbsent(f.substring(0, f.length() - 6), k -> new ArrayList<>()).add(p);
                                }
                            });
                        }
                    }
                }
            } catch (IOException e) {
                // no JDK classes found
            }
        }
        return jdkClassFiles;
    }

    /** Reads the access flags of a class file, after its constant pool. */
    private static boolean isPublic(Path classFile) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(classFile))) {
            in.readInt(); // magic
            in.readInt(); // minor and major version
            int count = in.readUnsignedShort();
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1: in.skipBytes(in.readUnsignedShort()); break;          // Utf8
                    case 5: case 6: in.skipBytes(8); i++; break;                  // Long, Double
                    case 7: case 8: case 16: case 19: case 20: in.skipBytes(2); break;
                    case 15: in.skipBytes(3); break;                              // MethodHandle
                    default: in.skipBytes(4); break;                              // 3, 4, 9, 10, 11, 12, 17, 18
                }
            }
            return (in.readUnsignedShort() & 0x0001) != 0;
        } catch (IOException e) {
            return false;
        }
    }
}
