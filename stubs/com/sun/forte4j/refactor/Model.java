/* Stand-in for the refactoring engine: the parsed and attributed source folders. The JDK's own
   compiler (javax.tools, com.sun.source) parses and attributes every .java file under the source
   folders, with the mounted jars on the class path; each tree the module reads is made into a
   tree of the v8 model, and each element into one v8 symbol. */
package com.sun.forte4j.refactor;

import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.CompoundAssignmentTree;
import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.LineMap;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.ParameterizedTypeTree;
import com.sun.source.tree.ParenthesizedTree;
import com.sun.source.tree.UnaryTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;
import com.sun.source.util.Trees;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Type;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.ListBuffer;
import com.sun.studio.tools.javac.v8.util.Name;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

class Model {
    /** How a use of a variable touches it. */
    static final int READ = 0, WRITE = 1, WRITE_USED = 2, OP_ASSIGN = 3, INCR_DECR = 4;

    /** What is known of each v8 tree: its file, the compiler's path, its range and its name's range. */
    static class Info {
        Unit unit;
        TreePath path;
        int start, end, nameStart, nameEnd;
        Element element;
        int access;
    }

    static class Unit {
        String file;
        String text;
        CompilationUnitTree cu;
        LineMap lines;
        Tree.TopLevel top;
        String pkg;
        ArrayList trees = new ArrayList();

        int pos(long offset) {
            int line = (int) lines.getLineNumber(offset);
            return (line << 16) | (int) (offset - lines.getStartPosition(line) + 1);
        }

        int offset(int line, int col) {
            return (int) lines.getStartPosition(line) + col - 1;
        }
    }

    final HashMap snapshot;
    final ArrayList units = new ArrayList();
    final HashMap unitByFile = new HashMap();
    final IdentityHashMap info = new IdentityHashMap();
    final HashMap treeOf = new HashMap();    // compiler tree -> v8 tree
    final HashMap declOf = new HashMap();    // element -> v8 declaration tree
    final HashMap symbols = new HashMap();
    final HashMap packages = new HashMap();
    final String[] srcDirs;
    Trees trees;
    Elements elements;
    Types types;

    Model(String[] srcDirs, String classPath, HashMap snapshot) {
        this.srcDirs = srcDirs;
        this.snapshot = snapshot;
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        ArrayList sources = new ArrayList();
        final HashMap fileOf = new HashMap();
        for (Iterator it = snapshot.keySet().iterator(); it.hasNext(); ) {
            final String file = (String) it.next();
            final String text = (String) snapshot.get(file);
            JavaFileObject jfo = new SimpleJavaFileObject(new File(file).toURI(), JavaFileObject.Kind.SOURCE) {
                public CharSequence getCharContent(boolean ignore) {
                    return text;
                }
            };
            fileOf.put(jfo.toUri(), file);
            sources.add(jfo);
        }
        ArrayList options = new ArrayList(Arrays.asList(new String[] {"-proc:none", "-implicit:none", "-Xlint:none"}));
        if (classPath != null && classPath.length() > 0) {
            options.add("-classpath");
            options.add(classPath);
        }
        JavacTask task = (JavacTask) compiler.getTask(null, null, d -> { }, options, null, sources);
        trees = Trees.instance(task);
        elements = task.getElements();
        types = task.getTypes();
        try {
            for (Iterator it = task.parse().iterator(); it.hasNext(); ) {
                CompilationUnitTree cu = (CompilationUnitTree) it.next();
                Unit u = new Unit();
                u.cu = cu;
                u.file = (String) fileOf.get(cu.getSourceFile().toUri());
                u.text = (String) snapshot.get(u.file);
                u.lines = cu.getLineMap();
                u.pkg = cu.getPackageName() == null ? "" : cu.getPackageName().toString();
                units.add(u);
                unitByFile.put(u.file, u);
            }
            task.analyze();
        } catch (IOException e) {
            throw new com.sun.studio.tools.javac.v8.util.Abort(e.getMessage());
        }
        for (int i = 0; i < units.size(); i++)
            build((Unit) units.get(i));
    }

    /** Reads every .java file under the source folders: canonical path -> text. */
    static HashMap readSources(String[] srcDirs) {
        HashMap m = new HashMap();
        for (int i = 0; i < srcDirs.length; i++)
            collect(new File(srcDirs[i]), m);
        return m;
    }

    private static void collect(File f, HashMap m) {
        File[] fs = f.listFiles();
        if (fs == null) return;
        Arrays.sort(fs);
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].isDirectory()) {
                collect(fs[i], m);
            } else if (fs[i].getName().endsWith(".java")) {
                try {
                    m.put(canonical(fs[i].getPath()), new String(Files.readAllBytes(fs[i].toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new com.sun.studio.tools.javac.v8.util.Abort(e.getMessage());
                }
            }
        }
    }

    static String canonical(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return new File(path).getAbsolutePath();
        }
    }

    Unit unit(String file) {
        return (Unit) unitByFile.get(canonical(file));
    }

    Info info(Tree t) {
        return (Info) info.get(t);
    }

    Element element(Tree t) {
        Info i = info(t);
        return i == null ? (t instanceof Tree.ClassDef ? ((Tree.ClassDef) t).sym.element : null) : i.element;
    }

    ListBuffer topLevels() {
        ListBuffer lb = new ListBuffer();
        for (int i = 0; i < units.size(); i++)
            lb.append(((Unit) units.get(i)).top);
        return lb;
    }

    // ---- symbols

    static long flags(Set mods) {
        long f = 0;
        for (Iterator it = mods.iterator(); it.hasNext(); ) {
            Modifier m = (Modifier) it.next();
            f |= m == Modifier.PUBLIC ? 0x1 : m == Modifier.PRIVATE ? 0x2 : m == Modifier.PROTECTED ? 0x4
                : m == Modifier.STATIC ? 0x8 : m == Modifier.FINAL ? 0x10 : m == Modifier.SYNCHRONIZED ? 0x20
                : m == Modifier.VOLATILE ? 0x40 : m == Modifier.TRANSIENT ? 0x80 : m == Modifier.NATIVE ? 0x100
                : m == Modifier.ABSTRACT ? 0x400 : 0;
        }
        return f;
    }

    Symbol.PackageSymbol pkgSym(String qname) {
        Symbol.PackageSymbol p = (Symbol.PackageSymbol) packages.get(qname);
        if (p == null) {
            int dot = qname.lastIndexOf('.');
            Element e = elements.getPackageElement(qname);
            p = qname.length() == 0
                ? new Symbol.PackageSymbol(e, new Name("unnamed package"), null)
                : new Symbol.PackageSymbol(e, new Name(qname.substring(dot + 1)), dot < 0 ? null : pkgSym(qname.substring(0, dot)));
            packages.put(qname, p);
            if (e != null) symbols.put(e, p);
        }
        return p;
    }

    Symbol sym(Element e) {
        if (e == null) return null;
        Symbol s = (Symbol) symbols.get(e);
        if (s != null) return s;
        if (e instanceof PackageElement) return pkgSym(((PackageElement) e).getQualifiedName().toString());
        Symbol owner = sym(e.getEnclosingElement());
        Name name = new Name(e.getSimpleName().toString());
        Type type = new Type(e.asType());
        long flags = flags(e.getModifiers());
        ElementKind k = e.getKind();
        if (k.isClass() || k.isInterface()) {
            Symbol.ClassSymbol c = new Symbol.ClassSymbol(e, name, owner, type, flags | (k.isInterface() ? 0x200 : 0));
            TreePath p = trees.getPath(e);
            if (p != null) {
                for (int i = 0; i < units.size(); i++)
                    if (((Unit) units.get(i)).cu == p.getCompilationUnit())
                        c.sourcefile = new Name(((Unit) units.get(i)).file);
            }
            s = c;
        } else if (k == ElementKind.METHOD || k == ElementKind.CONSTRUCTOR) {
            s = new Symbol.MethodSymbol(e, name, owner, type, flags);
        } else if (k.isField() || k == ElementKind.LOCAL_VARIABLE || k == ElementKind.PARAMETER
                   || k == ElementKind.EXCEPTION_PARAMETER || k == ElementKind.RESOURCE_VARIABLE) {
            s = new Symbol.VarSymbol(e, name, owner, type, flags);
        } else {
            s = new Symbol.TypeSymbol(e, name, owner, type, flags);
        }
        symbols.put(e, s);
        return s;
    }

    // ---- trees

    private Info record(Unit u, Tree t, TreePath path, int nameStart, int nameLen) {
        SourcePositions sp = trees.getSourcePositions();
        Info i = new Info();
        i.unit = u;
        i.path = path;
        i.start = (int) sp.getStartPosition(u.cu, path.getLeaf());
        i.end = (int) sp.getEndPosition(u.cu, path.getLeaf());
        i.nameStart = nameStart;
        i.nameEnd = nameStart + nameLen;
        i.element = trees.getElement(path);
        info.put(t, i);
        treeOf.put(path.getLeaf(), t);
        u.trees.add(t);
        return i;
    }

    /** A plain v8 tree for any other tree of the compiler, at its start. */
    Tree plain(Unit u, com.sun.source.tree.Tree t) {
        Tree v = (Tree) treeOf.get(t);
        if (v != null || t == null) return v;
        long s = trees.getSourcePositions().getStartPosition(u.cu, t);
        return new Tree(s < 0 ? 0 : u.pos(s), t, null);
    }

    /** The offset of the first whole-word match of regex group 1 in text from..to. */
    static int find(String text, String regex, int from, int to) {
        Matcher m = Pattern.compile(regex).matcher(text);
        m.region(Math.max(0, from), Math.max(Math.max(0, from), Math.min(to, text.length())));
        return m.find() ? m.start(1) : -1;
    }

    static String word(String name) {
        return "(?<![\\w$])(" + Pattern.quote(name) + ")(?![\\w$])";
    }

    private void build(final Unit u) {
        final SourcePositions sp = trees.getSourcePositions();
        final ArrayList defs = new ArrayList();
        new TreePathScanner() {
            private long end(com.sun.source.tree.Tree t) {
                return sp.getEndPosition(u.cu, t);
            }

            private int modsEnd(com.sun.source.tree.Tree t, com.sun.source.tree.Tree mods) {
                long e = end(mods);
                return (int) (e < 0 ? sp.getStartPosition(u.cu, t) : e);
            }

            public Object visitImport(ImportTree t, Object p) {
                super.visitImport(t, p);
                int s = (int) sp.getStartPosition(u.cu, t), e = (int) end(t);
                if (e < u.text.length() && u.text.charAt(e) == '\n') e++;
                Tree.Import imp = new Tree.Import(u.pos(s), t, (Tree) treeOf.get(t.getQualifiedIdentifier()), u.pos(e));
                record(u, imp, getCurrentPath(), s, 0);
                defs.add(imp);
                return null;
            }

            public Object visitClass(ClassTree t, Object p) {
                if (end(t) < 0) return null;
                String name = t.getSimpleName().toString();
                if (name.length() == 0) return super.visitClass(t, p);   // anonymous
                int at = find(u.text, "\\b(?:class|interface|enum|record)\\s+" + word(name),
                              modsEnd(t, t.getModifiers()), (int) end(t));
                if (at < 0) at = (int) sp.getStartPosition(u.cu, t);
                Element e = trees.getElement(getCurrentPath());
                Tree.ClassDef cd = new Tree.ClassDef(u.pos(at), t, flags(t.getModifiers().getFlags()), new Name(name),
                                                     (Symbol.ClassSymbol) sym(e));
                record(u, cd, getCurrentPath(), at, name.length());
                declOf.put(e, cd);
                if (getCurrentPath().getParentPath().getLeaf() == u.cu) defs.add(cd);
                return super.visitClass(t, p);
            }

            public Object visitMethod(MethodTree t, Object p) {
                if (end(t) < 0) return null;          // made by the compiler
                Element e = trees.getElement(getCurrentPath());
                String name = e.getKind() == ElementKind.CONSTRUCTOR
                    ? e.getEnclosingElement().getSimpleName().toString() : t.getName().toString();
                int from = t.getReturnType() == null ? modsEnd(t, t.getModifiers()) : (int) end(t.getReturnType());
                int at = find(u.text, word(name) + "\\s*\\(", from, (int) end(t));
                if (at < 0) at = (int) sp.getStartPosition(u.cu, t);
                StringBuffer text = new StringBuffer(t.getModifiers().getFlags().isEmpty() ? "" : t.getModifiers().toString().trim() + " ");
                if (t.getReturnType() != null) text.append(t.getReturnType()).append(' ');
                text.append(name).append('(');
                for (int i = 0; i < t.getParameters().size(); i++)
                    text.append(i > 0 ? ", " : "").append(t.getParameters().get(i));
                text.append(')');
                Tree.MethodDef md = new Tree.MethodDef(u.pos(at), t, text.toString(), flags(t.getModifiers().getFlags()),
                                                       new Name(t.getName().toString()), (Symbol.MethodSymbol) sym(e));
                record(u, md, getCurrentPath(), at, name.length());
                declOf.put(e, md);
                return super.visitMethod(t, p);
            }

            public Object visitVariable(VariableTree t, Object p) {
                if (end(t) < 0) return null;
                super.visitVariable(t, p);
                String name = t.getName().toString();
                int s = (int) sp.getStartPosition(u.cu, t);
                int to = t.getInitializer() == null ? (int) end(t) : (int) sp.getStartPosition(u.cu, t.getInitializer());
                int at = -1;
                for (int f = find(u.text, word(name), s, to); f >= 0; f = find(u.text, word(name), f + 1, to))
                    at = f;
                if (at < 0) at = s;
                Element e = trees.getElement(getCurrentPath());
                long ms = sp.getStartPosition(u.cu, t.getModifiers());
                long me = end(t.getModifiers());
                long[] flagsPos = ms < 0 || me <= ms
                    ? new long[] {0, u.pos(s), u.pos(s)}
                    : new long[] {0, u.pos(ms), u.pos(me - 1)};
                flagsPos[0] = flags(t.getModifiers().getFlags());
                Tree type = t.getType() == null || sp.getStartPosition(u.cu, t.getType()) < 0
                    ? new Tree(u.pos(s), null, String.valueOf(e.asType())) : plain(u, t.getType());
                Tree.VarDef vd = new Tree.VarDef(u.pos(at), t, flagsPos, new Name(name), type, (Symbol.VarSymbol) sym(e));
                record(u, vd, getCurrentPath(), at, name.length());
                declOf.put(e, vd);
                return null;
            }

            public Object visitIdentifier(IdentifierTree t, Object p) {
                if (end(t) < 0 || treeOf.containsKey(t)) return null;   // an anonymous class shares its new's class name
                int s = (int) sp.getStartPosition(u.cu, t);
                Tree.Ident id = new Tree.Ident(u.pos(s), t, new Name(t.getName().toString()), null);
                Info i = record(u, id, getCurrentPath(), s, t.getName().length());
                id.sym = sym(i.element);
                i.access = access(getCurrentPath());
                return null;
            }

            public Object visitMemberSelect(MemberSelectTree t, Object p) {
                super.visitMemberSelect(t, p);
                if (end(t) < 0 || treeOf.containsKey(t)) return null;
                int s = (int) end(t) - t.getIdentifier().length();
                Tree.Select sel = new Tree.Select(u.pos(s), t, plain(u, t.getExpression()), new Name(t.getIdentifier().toString()), null);
                Info i = record(u, sel, getCurrentPath(), s, t.getIdentifier().length());
                sel.sym = sym(i.element);
                i.access = access(getCurrentPath());
                return null;
            }

            /** A use of the constructor that the new expression calls, at the class name in it. */
            public Object visitNewClass(NewClassTree t, Object p) {
                super.visitNewClass(t, p);
                com.sun.source.tree.Tree c = t.getIdentifier();
                Tree id = (Tree) treeOf.get(c instanceof ParameterizedTypeTree ? ((ParameterizedTypeTree) c).getType() : c);
                if (end(t) < 0 || id == null) return null;
                Info n = info(id);
                Tree.Ident use = new Tree.Ident(id.pos, t, new Name(u.text.substring(n.nameStart, n.nameEnd)), null);
                use.sym = sym(record(u, use, getCurrentPath(), n.nameStart, n.nameEnd - n.nameStart).element);
                treeOf.remove(t);
                return null;
            }
        }.scan(u.cu, null);
        com.sun.studio.tools.javac.v8.util.List l = com.sun.studio.tools.javac.v8.util.List.make(defs.toArray());
        u.top = new Tree.TopLevel(u.pos(0), u.cu, pkgSym(u.pkg), l, new Name(u.file));
    }

    /** How the expression at path touches the variable it names. */
    static int access(TreePath path) {
        com.sun.source.tree.Tree t = path.getLeaf();
        TreePath pp = path.getParentPath();
        while (pp.getLeaf() instanceof ParenthesizedTree) {
            t = pp.getLeaf();
            pp = pp.getParentPath();
        }
        com.sun.source.tree.Tree parent = pp.getLeaf();
        if (parent instanceof AssignmentTree && ((AssignmentTree) parent).getVariable() == t)
            return pp.getParentPath().getLeaf() instanceof ExpressionStatementTree ? WRITE : WRITE_USED;
        if (parent instanceof CompoundAssignmentTree && ((CompoundAssignmentTree) parent).getVariable() == t)
            return OP_ASSIGN;
        if (parent instanceof UnaryTree) {
            com.sun.source.tree.Tree.Kind k = parent.getKind();
            if (k == com.sun.source.tree.Tree.Kind.POSTFIX_INCREMENT || k == com.sun.source.tree.Tree.Kind.PREFIX_INCREMENT
                || k == com.sun.source.tree.Tree.Kind.POSTFIX_DECREMENT || k == com.sun.source.tree.Tree.Kind.PREFIX_DECREMENT)
                return INCR_DECR;
        }
        return READ;
    }

    /** The uses (Idents and Selects) whose element is one of targets, in the range start..end of u, or anywhere when u is null. */
    HashMap uses(Set targets, Unit only, int start, int end, boolean byName) {
        HashMap byFile = new HashMap();
        HashSet keys = new HashSet();
        if (byName)
            for (Iterator it = targets.iterator(); it.hasNext(); ) keys.add(key((Element) it.next()));
        for (int k = 0; k < units.size(); k++) {
            Unit u = (Unit) units.get(k);
            if (only != null && u != only) continue;
            for (int j = 0; j < u.trees.size(); j++) {
                Tree t = (Tree) u.trees.get(j);
                if (!(t instanceof Tree.Ident || t instanceof Tree.Select)) continue;
                Info i = info(t);
                if (i.element == null || i.start < start || i.end > end) continue;
                if (byName ? !keys.contains(key(i.element)) : !targets.contains(i.element)) continue;
                HashMap m = (HashMap) byFile.get(u.file);
                if (m == null) byFile.put(u.file, m = new HashMap());
                m.put(t, sym(i.element));
            }
        }
        return byFile;
    }

    /** The uses of target within the tree scope: HashMap(Tree -> Symbol). */
    HashMap usesIn(Element target, Tree scope) {
        Info i = info(scope);
        HashSet t = new HashSet();
        t.add(target);
        HashMap m = (HashMap) uses(t, i.unit, i.start, i.end, false).get(i.unit.file);
        return m == null ? new HashMap() : m;
    }

    /** The declarations of kind among the members of class c, by their access. */
    void members(Tree.ClassDef c, Class kind, java.util.List privates, java.util.List protecteds) {
        for (Iterator it = c.sym.element.getEnclosedElements().iterator(); it.hasNext(); ) {
            Tree d = (Tree) declOf.get(it.next());
            if (!kind.isInstance(d)) continue;
            long f = TreeUtils.getFlags(d);
            if (TreeUtils.isPrivate(f)) privates.add(d);
            if (TreeUtils.isProtected(f)) protecteds.add(d);
        }
    }

    /** The model that the engine works on now. */
    static Model current;

    /** A name for an element that stays the same across two attributions. */
    static String key(Element e) {
        if (e == null) return "";
        String s = e.getKind() + ":" + key(e.getEnclosingElement()) + "." + e.getSimpleName();
        return e instanceof javax.lang.model.element.ExecutableElement ? s + e.asType() : s;
    }

    /** Checked exception test. */
    boolean isChecked(javax.lang.model.type.TypeMirror t) {
        TypeElement rt = elements.getTypeElement("java.lang.RuntimeException");
        TypeElement er = elements.getTypeElement("java.lang.Error");
        return !types.isSubtype(t, rt.asType()) && !types.isSubtype(t, er.asType());
    }

}
