/* Stand-in for the IDE's source model: a Java source file, parsed with the JDK's compiler API. */
package org.openide.src;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;

public class SourceElement extends Element {

    private static StandardJavaFileManager fileManager;

    private final ArrayList classes = new ArrayList();

    /** Parses the source text; syntax errors leave out what could not be parsed. */
    public SourceElement(final String text) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        JavaFileObject src = new SimpleJavaFileObject(URI.create("string:///Source.java"), JavaFileObject.Kind.SOURCE) { // NOI18N
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        };
        JavacTask task;
        synchronized (SourceElement.class) {
            if (fileManager == null) {
                fileManager = compiler.getStandardFileManager(null, null, null);
            }
            task = (JavacTask) compiler.getTask(null, fileManager, d -> { }, null, null, Collections.singletonList(src));
        }
        try {
            for (CompilationUnitTree cu : task.parse()) {
                for (Tree t : cu.getTypeDecls()) {
                    if (t instanceof ClassTree) {
                        classes.add(new ClassElement(this, null, (ClassTree) t));
                    }
                }
            }
        } catch (IOException e) {
            // the text is in memory: nothing to read
        }
    }

    /** The top-level classes. */
    public ClassElement[] getClasses() {
        return (ClassElement[]) classes.toArray(new ClassElement[classes.size()]);
    }
}
