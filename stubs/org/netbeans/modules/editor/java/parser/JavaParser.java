/* Stand-in for the IDE's Java source parser: hands the parsing to the JDK compiler's own parser
 * (javax.tools, com.sun.source public API) and builds a tree of Node objects whose offsets are
 * offsets into the parsed text. */
package org.netbeans.modules.editor.java.parser;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.Trees;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class JavaParser {
    private static final JavaCompiler COMPILER = ToolProvider.getSystemJavaCompiler();
    private static final StandardJavaFileManager FILES = COMPILER.getStandardFileManager(null, null, null);

    private CompilationUnit compilationUnit;
    private int posToInsertAdditionalImports;
    private final HashSet<String> importedPackages = new HashSet<>();
    private final HashSet<String> importedClasses = new HashSet<>();

    public static JavaParser parseIt(String text) {
        return parseIt(text, false);
    }

    /**
     * Parses text. With headerOnly the tree holds only the package declaration and the imports
     * (the whole text is still checked for syntax errors).
     */
    public static JavaParser parseIt(final String text, boolean headerOnly) {
        JavaParser jp = new JavaParser();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///Source.java"), JavaFileObject.Kind.SOURCE) {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        };
        JavacTask task = (JavacTask) COMPILER.getTask(null, FILES, diagnostics, List.of("-proc:none"), null, List.of(file));
        CompilationUnitTree unit;
        try {
            unit = task.parse().iterator().next();
        } catch (IOException e) {
            return jp;
        }
        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
            if (d.getKind() == Diagnostic.Kind.ERROR) {
                return jp;
            }
        }
        TreeBuilder builder = new TreeBuilder(text, unit, Trees.instance(task).getSourcePositions());
        jp.compilationUnit = builder.build(headerOnly);

        List<? extends ImportTree> imports = unit.getImports();
        if (!imports.isEmpty()) {
            jp.posToInsertAdditionalImports = builder.end(imports.get(imports.size() - 1)) + 1;
        } else if (unit.getPackage() != null) {
            jp.posToInsertAdditionalImports = builder.end(unit.getPackage()) + 1;
        }
        for (ImportTree i : imports) {
            if (i.isStatic()) {
                continue;
            }
            Tree name = i.getQualifiedIdentifier();
            if (name instanceof MemberSelectTree && ((MemberSelectTree) name).getIdentifier().contentEquals("*")) {
                jp.importedPackages.add(((MemberSelectTree) name).getExpression().toString());
            } else {
                jp.importedClasses.add(name.toString());
            }
        }
        return jp;
    }

    /** The tree of the parsed text, or null when the text has a syntax error. */
    public CompilationUnit getCompilationUnit() {
        return compilationUnit;
    }

    /** Where a new import line goes: just after the last import's ';', else after the package clause's ';', else 0. */
    public int getPosToInsertAdditionalImports() {
        return posToInsertAdditionalImports;
    }

    /** The packages imported on demand, e.g. "java.util". */
    public HashSet<String> getImportedPackages() {
        return importedPackages;
    }

    /** The classes imported by single type, e.g. "java.io.File". */
    public HashSet<String> getImportedClasses() {
        return importedClasses;
    }
}
