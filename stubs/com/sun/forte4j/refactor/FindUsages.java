/* Stand-in for the refactoring engine: finds declarations and their usages across the source
   folders by the symbols that the JDK compiler resolves (see Model), never by names as text. */
package com.sun.forte4j.refactor;

import com.sun.forte4j.lwp.Cache;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.BreakTree;
import com.sun.source.tree.CatchTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.ContinueTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.LabeledStatementTree;
import com.sun.source.tree.LambdaExpressionTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.ReturnTree;
import com.sun.source.tree.ThrowTree;
import com.sun.source.tree.TryTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Type;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;
import com.sun.studio.tools.javac.v8.util.Name;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;

public class FindUsages {
    /** The symbol found where it has no declaration in the source folders. */
    public Symbol declSym;
    /** The path of the file that declares the found declaration; null where it is only in a jar. */
    public String declSrcFile;
    /** After a class usage search, the FindClassUsagesVisitor with its importUses. */
    public Object visitor;

    private final Model m;
    private Object progressMonitor;
    private boolean stringCompare, qNamesOnly, considerOverriden;
    private Element lastSearched;

    private FindUsages(Model m) {
        this.m = m;
    }

    public static FindUsages getInstance(String sourcePath, String classPath, String[] srcDirs) {
        String key = sourcePath + File.pathSeparator + File.pathSeparator + classPath;
        HashMap snapshot = Model.readSources(srcDirs);
        Model model = (Model) Cache.get(key);
        if (model == null || !model.snapshot.equals(snapshot)) {
            model = new Model(srcDirs, classPath, snapshot);
            Cache.put(key, model);
        }
        Model.current = model;
        return new FindUsages(model);
    }

    /**
     * The monitor is only stored here; nothing in this stub reads it, so no progress is reported.
     */
    public void setProgressMonitor(Object monitor) {
        progressMonitor = monitor;
    }

    /** On: symbols are matched by their qualified names instead of by identity. */
    public void setStringCompare(boolean on) {
        stringCompare = on;
    }

    /**
     * qNamesOnly is stored, but no method of this stub reads it.
     */
    public void setQNamesOnly(boolean on) {
        qNamesOnly = on;
    }

    public ListBuffer getTrees() {
        return m.topLevels();
    }

    // ---- declarations

    public Tree findDeclarationNode(String file, int line, int col) {
        return findDeclarationNode(file, line, col, false);
    }

    /** The declaration declared or used at line:col (1-based), or ending right there; with
        findNearestClass, the enclosing class where the spot names nothing. */
    public Tree findDeclarationNode(String file, int line, int col, boolean findNearestClass) {
        declSym = null;
        declSrcFile = null;
        Model.Unit u = m.unit(file);
        if (u == null) return null;
        int off = u.offset(line, col);
        Tree hit = null;
        for (int pass = 0; pass < 2 && hit == null; pass++)
            for (int j = 0; j < u.trees.size() && hit == null; j++) {
                Model.Info i = m.info((Tree) u.trees.get(j));
                if (i.nameEnd > i.nameStart && i.nameStart <= off && (pass == 0 ? off < i.nameEnd : off == i.nameEnd))
                    hit = (Tree) u.trees.get(j);
            }
        if (hit instanceof Tree.Ident || hit instanceof Tree.Select) {
            Element e = m.info(hit).element;
            Tree d = (Tree) m.declOf.get(e);
            if (d == null && e != null && isMember(e)) declSym = m.sym(e);
            hit = d;
        } else if (hit instanceof Tree.Import) {
            hit = null;
        }
        for (int j = 0; j < u.trees.size() && hit == null && declSym == null; j++) {
            Tree t = (Tree) u.trees.get(j);
            if ((t instanceof Tree.VarDef || t instanceof Tree.MethodDef) && m.info(t).end == off)
                hit = t;               // the declaration that ends right at the spot
        }
        if (hit == null && findNearestClass && declSym == null) hit = findNearestClassDef(file, line, col);
        if (hit != null) declSrcFile = m.info(hit).unit.file;
        return hit;
    }

    private static boolean isMember(Element e) {
        ElementKind k = e.getKind();
        return k.isClass() || k.isInterface() || k.isField() || k == ElementKind.METHOD || k == ElementKind.CONSTRUCTOR;
    }

    /** By names, outer class first: a nested class, method, field, or "<init>" for a constructor. */
    public Tree findDeclarationNode(String file, String[] names) {
        declSym = null;
        declSrcFile = null;
        Model.Unit u = m.unit(file);
        if (u == null || names.length == 0) return null;
        Tree found = null;
        for (int j = 0; j < u.trees.size() && found == null; j++) {
            Tree t = (Tree) u.trees.get(j);
            if (t instanceof Tree.ClassDef && ((Tree.ClassDef) t).sym.owner instanceof Symbol.PackageSymbol
                && ((Tree.ClassDef) t).name.toString().equals(names[0]))
                found = t;
        }
        for (int k = 1; k < names.length && found != null; k++) {
            Element outer = ((Tree.ClassDef) found).sym.element;
            Tree next = null;
            for (Iterator it = outer.getEnclosedElements().iterator(); it.hasNext() && next == null; ) {
                Element e = (Element) it.next();
                String n = e.getKind() == ElementKind.CONSTRUCTOR ? "<init>" : e.getSimpleName().toString();
                if (n.equals(names[k])) next = (Tree) m.declOf.get(e);
            }
            found = next;
        }
        if (found != null) declSrcFile = u.file;
        return found;
    }

    public String getDeclarationName(Tree decl) {
        Symbol s = TreeUtils.getSymbolForDecl(decl);
        return s == null ? null : TreeUtils.getNameString(s);
    }

    /** The innermost class whose declaration holds line:col, else the class that ends nearest before it. */
    public Tree.ClassDef findNearestClassDef(String file, int line, int col) {
        Model.Unit u = m.unit(file);
        if (u == null) return null;
        int off = line > u.lines.getLineNumber(u.text.length()) ? u.text.length() : u.offset(line, col);
        Tree.ClassDef best = null, before = null;
        for (int j = 0; j < u.trees.size(); j++) {
            Tree t = (Tree) u.trees.get(j);
            Model.Info i = m.info(t);
            if (!(t instanceof Tree.ClassDef)) continue;
            if (i.start <= off && off < i.end && (best == null || i.start >= m.info(best).start))
                best = (Tree.ClassDef) t;
            else if (i.end <= off && (before == null || i.end > m.info(before).end))
                before = (Tree.ClassDef) t;
        }
        return best != null ? best : before;
    }

    public boolean isInnerClass(String className) {
        TypeElement c = m.elements.getTypeElement(className);
        return c != null && c.getEnclosingElement() instanceof TypeElement;
    }

    /** The package, where the source folders have it (a folder or a compilation unit); else null. */
    public Symbol getPackageSymbol(String name) {
        for (int i = 0; i < m.units.size(); i++)
            if (((Model.Unit) m.units.get(i)).pkg.equals(name)) return m.pkgSym(name);
        for (int i = 0; i < m.srcDirs.length; i++)
            if (new File(m.srcDirs[i], name.replace('.', File.separatorChar)).isDirectory()) return m.pkgSym(name);
        return null;
    }

    /** The files are attributed already: every source file is, when the engine starts. */
    public void attribForUsages(Set files) {
    }

    // ---- usages

    public FindUsagesResult findUsages(String[] srcDirs, Tree decl, int kind) {
        // srcDirs and kind are ignored in this stub; the search always covers every unit of the
        // model that getInstance built.
        Element e = m.element(decl);
        return e == null ? null : usages(e);
    }

    /**
     * srcDirs is ignored here too, as in the other findUsages.
     */
    public FindUsagesResult findUsages(String[] srcDirs, Symbol sym) {
        return sym == null || sym.element == null ? null : usages(sym.element);
    }

    private FindUsagesResult usages(Element e) {
        lastSearched = e;
        HashSet targets = new HashSet();
        targets.add(e);
        if (considerOverriden) targets.addAll(related(e));
        boolean isVar = e instanceof VariableElement;
        FindUsagesResult r = isVar ? new FindVarUsagesResult() : new FindUsagesResult();
        r.uses = m.uses(targets, null, 0, Integer.MAX_VALUE, stringCompare);
        r.declarationType = isVar ? 2 : e instanceof ExecutableElement ? 1 : 3;
        HashSet decls = new HashSet(targets);
        if (r.declarationType == 3)
            decls.addAll(ElementFilter.constructorsIn(e.getEnclosedElements()));
        for (Iterator it = decls.iterator(); it.hasNext(); ) {
            Element d = (Element) it.next();
            Tree t = (Tree) m.declOf.get(d);
            if (t == null) continue;
            put(r.uses, m.info(t).unit.file, t, m.sym(d));
            if (d == e) {
                r.declarationLine = TreeUtils.getLine(t.pos);
                r.declarationColumn = TreeUtils.getColumn(t.pos);
            }
        }
        FindClassUsagesVisitor cv = new FindClassUsagesVisitor();
        for (Iterator fi = r.uses.keySet().iterator(); fi.hasNext(); ) {
            String file = (String) fi.next();
            for (Iterator ti = ((HashMap) r.uses.get(file)).keySet().iterator(); ti.hasNext(); ) {
                Tree t = (Tree) ti.next();
                Model.Info i = m.info(t);
                if (t instanceof Tree.Select) put(r.qNameUses, file, t, m.sym(i.element));
                Tree parent = (Tree) m.treeOf.get(i.path.getParentPath().getLeaf());
                if (parent instanceof Tree.Import && ((Tree.Import) parent).qualid == t) cv.importUses.put(file, parent);
                if (isVar) {
                    FindVarUsagesResult v = (FindVarUsagesResult) r;
                    HashMap map = i.access == Model.WRITE ? v.writeUses : i.access == Model.WRITE_USED ? v.readWriteAccesses
                        : i.access == Model.OP_ASSIGN ? v.opAssignUses : i.access == Model.INCR_DECR ? v.incrDecrUses : null;
                    if (map != null && t != m.declOf.get(e)) put(map, file, t, m.sym(i.element));
                }
            }
        }
        visitor = r.declarationType == 3 ? cv : null;
        if (isVar) {
            ((FindVarUsagesResult) r).declarationName = e.getSimpleName().toString();
            ((FindVarUsagesResult) r).flags = Model.flags(e.getModifiers());
        }
        return r;
    }

    private static void put(HashMap byFile, String file, Tree t, Symbol s) {
        HashMap inFile = (HashMap) byFile.get(file);
        if (inFile == null) byFile.put(file, inFile = new HashMap());
        inFile.put(t, s);
    }

    /** The methods that method e overrides, and those in the source folders that override it. */
    private HashSet related(Element e) {
        HashSet r = new HashSet();
        if (!(e instanceof ExecutableElement) || e.getKind() != ElementKind.METHOD) return r;
        ExecutableElement me = (ExecutableElement) e;
        TypeElement owner = (TypeElement) e.getEnclosingElement();
        for (Iterator it = supertypes(owner).iterator(); it.hasNext(); )
            for (Iterator mi = ElementFilter.methodsIn(((TypeElement) it.next()).getEnclosedElements()).iterator(); mi.hasNext(); ) {
                ExecutableElement o = (ExecutableElement) mi.next();
                if (m.elements.overrides(me, o, owner)) r.add(o);
            }
        for (Iterator it = m.declOf.keySet().iterator(); it.hasNext(); ) {
            Element o = (Element) it.next();
            if (o instanceof ExecutableElement && o != e && o.getSimpleName().equals(e.getSimpleName())
                && m.elements.overrides((ExecutableElement) o, me, (TypeElement) o.getEnclosingElement()))
                r.add(o);
        }
        return r;
    }

    /** All supertypes of c, c left out. */
    private ArrayList supertypes(TypeElement c) {
        ArrayList r = new ArrayList();
        ArrayList todo = new ArrayList(m.types.directSupertypes(c.asType()));
        while (!todo.isEmpty()) {
            TypeMirror t = (TypeMirror) todo.remove(0);
            Element s = m.types.asElement(t);
            if (s == null || r.contains(s)) continue;
            r.add(s);
            todo.addAll(m.types.directSupertypes(t));
        }
        return r;
    }

    /** After a method usage search: whether other methods override it or are overridden by it. */
    public boolean methodOverrides() {
        return lastSearched != null && !related(lastSearched).isEmpty();
    }

    /** From now on the usages of those methods count too. */
    public void considerOverridenMethods() {
        considerOverriden = true;
    }

    /** file name -> sorted int[] of the pos of declName as a whole word in comments and strings. */
    public HashMap getNonCodeUses(Symbol declSym, String declName, String declSrcFile) {
        // declSym and declSrcFile are ignored in this stub; every unit is scanned for declName as
        // text.
        HashMap r = new HashMap();
        for (int k = 0; k < m.units.size(); k++) {
            Model.Unit u = (Model.Unit) m.units.get(k);
            ArrayList found = new ArrayList();
            String s = u.text;
            for (int i = 0; i < s.length(); i++) {
                int end;
                char c = s.charAt(i);
                if (s.startsWith("//", i)) end = s.indexOf('\n', i);
                else if (s.startsWith("/*", i)) end = s.indexOf("*/", i + 2) + 1;
                else if (c == '"' || c == '\'') {
                    end = i + 1;
                    while (end < s.length() && s.charAt(end) != c && s.charAt(end) != '\n')
                        end += s.charAt(end) == '\\' ? 2 : 1;
                } else continue;
                if (end <= 0) end = s.length();
                for (int f = Model.find(s, Model.word(declName), i, end); f >= 0; f = Model.find(s, Model.word(declName), f + 1, end))
                    found.add(Integer.valueOf(u.pos(f)));
                i = end;
            }
            if (found.isEmpty()) continue;
            int[] a = new int[found.size()];
            for (int i = 0; i < a.length; i++) a[i] = ((Integer) found.get(i)).intValue();
            Arrays.sort(a);
            r.put(u.file, a);
        }
        return r;
    }

    // ---- imports

    /** Of the fully qualified names, those the file must import to see them. */
    public HashSet getNeededImports(String file, Set names) {
        HashSet r = new HashSet();
        Model.Unit u = m.unit(file);
        for (Iterator it = names.iterator(); it.hasNext(); ) {
            String n = (String) it.next();
            int dot = n.lastIndexOf('.');
            String pkg = dot < 0 ? "" : n.substring(0, dot);
            if (pkg.equals("java.lang") || pkg.equals(u.pkg) || dot < 0) continue;
            boolean imported = false;
            for (Iterator ii = u.cu.getImports().iterator(); ii.hasNext(); ) {
                String q = ((com.sun.source.tree.ImportTree) ii.next()).getQualifiedIdentifier().toString();
                imported |= q.equals(n) || q.equals(pkg + ".*");
            }
            if (!imported) r.add(n);
        }
        return r;
    }

    /** The pos right after the last import, else after the package clause, else the file start. */
    public int getPosToAddNewImports(String file) {
        Model.Unit u = m.unit(file);
        long end = -1;
        for (Iterator ii = u.cu.getImports().iterator(); ii.hasNext(); )
            end = m.trees.getSourcePositions().getEndPosition(u.cu, (com.sun.source.tree.Tree) ii.next());
        if (end < 0 && u.cu.getPackage() != null)
            end = m.trees.getSourcePositions().getEndPosition(u.cu, u.cu.getPackage());
        return u.pos(Math.max(end, 0));
    }

    // ---- clashes

    /** The clashes of renaming decl to newName. */
    public PotentialNameClashes getClashes(Tree decl, String newName, Symbol declSym) {
        Element e = m.element(decl);
        Element owner = e == null ? null : e.getEnclosingElement();
        if (owner instanceof javax.lang.model.element.PackageElement)
            return getClashes(newName, (Symbol.PackageSymbol) m.sym(owner));
        return owner instanceof TypeElement ? getClashes(decl, newName, declSym, m.sym(owner)) : null;   // not for a local
    }

    /** The clashes of putting decl, named name, into the class destClassSym. */
    public PotentialNameClashes getClashes(Tree decl, String name, Symbol declSym, Symbol destClassSym) {
        TypeElement dest = (TypeElement) destClassSym.element;
        Element e = m.element(decl);
        if (e instanceof ExecutableElement) {
            ArrayList args = new ArrayList();
            for (Iterator it = ((ExecutableElement) e).getParameters().iterator(); it.hasNext(); )
                args.add(new Type(((Element) it.next()).asType()));
            return getClashesForMethod(TreeUtils.getFlags(decl), name, List.make(args.toArray()), (Symbol.ClassSymbol) destClassSym);
        }
        for (Iterator it = dest.getEnclosedElements().iterator(); it.hasNext(); ) {
            Element o = (Element) it.next();
            if (o == e || !o.getSimpleName().contentEquals(name)) continue;
            if (e instanceof VariableElement && o.getKind().isField())
                return new PotentialNameClashes(18, (Tree) m.declOf.get(o), m.sym(o), null);
            if (e instanceof TypeElement && o instanceof TypeElement)
                return new PotentialNameClashes(21, (Tree) m.declOf.get(o), m.sym(o), null);
        }
        return null;
    }

    /** Code 20 where the package already has a class of that name, other than the one searched last. */
    public PotentialNameClashes getClashes(String className, Symbol.PackageSymbol pkg) {
        String q = pkg.fullName().toString();
        TypeElement c = m.elements.getTypeElement(q.length() == 0 ? className : q + "." + className);
        return c == null || c == lastSearched ? null : new PotentialNameClashes(20, (Tree) m.declOf.get(c), m.sym(c), null);
    }

    public PotentialNameClashes getClashesForMethod(long modifier, String name, List argTypes, Symbol.ClassSymbol owner) {
        return getClashesForMethod(modifier, name, argTypes, owner, null);
    }

    /** The clashes of adding the method to owner: 19 it exists, 9 overloads, 10 overrides, 22
        overrides a final method or narrows its access. */
    public PotentialNameClashes getClashesForMethod(long modifier, String name, List argTypes, Symbol.ClassSymbol owner, Type resultType) {
        PotentialNameClashes r = null;
        TypeElement c = (TypeElement) owner.element;
        ArrayList holders = supertypes(c);
        holders.add(0, c);
        for (int h = 0; h < holders.size(); h++) {
            TypeElement t = (TypeElement) holders.get(h);
            for (Iterator it = ElementFilter.methodsIn(t.getEnclosedElements()).iterator(); it.hasNext(); ) {
                ExecutableElement o = (ExecutableElement) it.next();
                if (!o.getSimpleName().contentEquals(name) || h > 0 && TreeUtils.isPrivate(Model.flags(o.getModifiers()))) continue;
                int code = !sameParams(o, argTypes) ? 9 : h == 0 ? 19
                    : TreeUtils.isFinal(Model.flags(o.getModifiers())) || access(modifier) < access(Model.flags(o.getModifiers())) ? 22 : 10;
                r = new PotentialNameClashes(code, methodTree(o), m.sym(o), r);
            }
        }
        return r;
    }

    private static int access(long flags) {
        return TreeUtils.isPublic(flags) ? 3 : TreeUtils.isProtected(flags) ? 2 : TreeUtils.isPrivate(flags) ? 0 : 1;
    }

    private boolean sameParams(ExecutableElement o, List argTypes) {
        if (o.getParameters().size() != argTypes.length()) return false;
        for (int i = 0; i < argTypes.length(); i++) {
            TypeMirror a = ((Type) argTypes.get(i)).mirror;
            TypeMirror p = ((Element) o.getParameters().get(i)).asType();
            if (!m.types.isSameType(m.types.erasure(a), m.types.erasure(p))) return false;
        }
        return true;
    }

    /** The method's declaration, or one made from its class file. */
    private Tree methodTree(ExecutableElement o) {
        Tree t = (Tree) m.declOf.get(o);
        if (t != null) return t;
        StringBuffer sb = new StringBuffer();
        for (Iterator it = o.getModifiers().iterator(); it.hasNext(); ) sb.append(it.next()).append(' ');
        sb.append(o.getReturnType()).append(' ').append(o.getSimpleName()).append('(');
        for (int i = 0; i < o.getParameters().size(); i++)
            sb.append(i > 0 ? ", " : "").append(((Element) o.getParameters().get(i)).asType()).append(' ').append(((Element) o.getParameters().get(i)).getSimpleName());
        sb.append(')');
        return new Tree.MethodDef(0, null, sb.toString(), Model.flags(o.getModifiers()), new Name(o.getSimpleName().toString()), (Symbol.MethodSymbol) m.sym(o));
    }

    // ---- extract method

    /** What the selection line1:col1 - line2:col2 (1-based) of the file reads, writes and throws. */
    public LocalAndExcpData getLocalsAndExceptionData(String file, int line1, int col1, int line2, int col2) {
        final Model.Unit u = m.unit(file);
        final LocalAndExcpData led = new LocalAndExcpData();
        final int o1 = u.offset(line1, col1), o2 = u.offset(line2, col2);
        led.pos1 = u.pos(o1);
        led.pos2 = u.pos(o2);
        TreePath body = null;
        for (int j = 0; j < u.trees.size(); j++) {
            Model.Info i = m.info((Tree) u.trees.get(j));
            if (u.trees.get(j) instanceof Tree.MethodDef && i.start <= o1 && o2 <= i.end
                && (body == null || i.start >= m.info(led.method).start)) {
                led.method = (Tree.MethodDef) u.trees.get(j);
                body = new TreePath(i.path, ((MethodTree) i.path.getLeaf()).getBody());
            }
        }
        if (body == null) {
            // an initializer of a class: the innermost class member block that holds the selection
            for (TreePath p = pathAt(u, o1); p != null; p = p.getParentPath())
                if (p.getLeaf() instanceof BlockTree && p.getParentPath().getLeaf() instanceof ClassTree) body = p;
            if (body == null) return led;
        }
        BlockTree b = (BlockTree) body.getLeaf();
        led.outerMostBlock = new Tree.Block(u.pos(m.trees.getSourcePositions().getStartPosition(u.cu, b)), b, b.isStatic() ? 0x8 : 0);
        final HashMap reads = new HashMap(), writes = new HashMap(), rws = new HashMap();
        final LinkedHashSet locals = new LinkedHashSet();
        final TreePath root = body;
        new TreePathScanner() {
            boolean in(com.sun.source.tree.Tree t) {
                return o1 <= m.trees.getSourcePositions().getStartPosition(u.cu, t) && m.trees.getSourcePositions().getEndPosition(u.cu, t) <= o2 + 1;
            }

            public Object visitVariable(VariableTree t, Object p) {
                Tree v = (Tree) m.treeOf.get(t);
                locals.add(v);
                com.sun.source.tree.Tree parent = getCurrentPath().getParentPath().getLeaf();
                if (t.getInitializer() != null || parent instanceof CatchTree
                    || parent instanceof com.sun.source.tree.EnhancedForLoopTree)
                    put(writes, v, v);
                return super.visitVariable(t, p);
            }

            public Object visitClass(ClassTree t, Object p) {
                return null;           // what an inner class throws or returns stays in it
            }

            public Object visitLambdaExpression(LambdaExpressionTree t, Object p) {
                return null;
            }

            public Object visitMethodInvocation(MethodInvocationTree t, Object p) {
                if (in(t)) thrown(m.trees.getElement(getCurrentPath()), getCurrentPath());
                return super.visitMethodInvocation(t, p);
            }

            public Object visitNewClass(NewClassTree t, Object p) {
                if (in(t)) thrown(m.trees.getElement(getCurrentPath()), getCurrentPath());
                return super.visitNewClass(t, p);
            }

            public Object visitThrow(ThrowTree t, Object p) {
                if (in(t)) {
                    TypeMirror x = m.trees.getTypeMirror(new TreePath(getCurrentPath(), t.getExpression()));
                    if (x != null) throwsType(x, getCurrentPath());
                }
                return super.visitThrow(t, p);
            }

            public Object visitReturn(ReturnTree t, Object p) {
                if (in(t)) led.returnStatements.add(m.plain(u, t));
                return super.visitReturn(t, p);
            }

            public Object visitBreak(BreakTree t, Object p) {
                if (in(t)) jump(t.getLabel(), false);
                return super.visitBreak(t, p);
            }

            public Object visitContinue(ContinueTree t, Object p) {
                if (in(t)) jump(t.getLabel(), true);
                return super.visitContinue(t, p);
            }

            /** The statement the jump leaves: the labelled one, else the innermost loop (or switch for a break). */
            void jump(javax.lang.model.element.Name label, boolean isContinue) {
                for (TreePath p = getCurrentPath().getParentPath(); p != null; p = p.getParentPath()) {
                    com.sun.source.tree.Tree s = p.getLeaf();
                    boolean target = label != null
                        ? s instanceof LabeledStatementTree && ((LabeledStatementTree) s).getLabel().equals(label)
                        : s instanceof com.sun.source.tree.WhileLoopTree || s instanceof com.sun.source.tree.DoWhileLoopTree
                          || s instanceof com.sun.source.tree.ForLoopTree || s instanceof com.sun.source.tree.EnhancedForLoopTree
                          || !isContinue && s instanceof com.sun.source.tree.SwitchTree;
                    if (target) {
                        led.breakAndContinue.add(m.plain(u, s));
                        return;
                    }
                }
            }

            void thrown(Element e, TreePath at) {
                if (e instanceof ExecutableElement)
                    for (Iterator it = ((ExecutableElement) e).getThrownTypes().iterator(); it.hasNext(); )
                        throwsType((TypeMirror) it.next(), at);
            }

            /** Keeps a checked exception that no try inside the selection catches. */
            void throwsType(TypeMirror x, TreePath at) {
                if (!(x instanceof DeclaredType) || !m.isChecked(x)) return;
                for (TreePath p = at; p != null && p.getLeaf() != root.getLeaf(); p = p.getParentPath()) {
                    if (!(p.getLeaf() instanceof TryTree) || !in(p.getLeaf())
                        || ((TryTree) p.getLeaf()).getBlock() != p.getLeaf() && !contains(((TryTree) p.getLeaf()).getBlock(), at)) continue;
                    for (Iterator it = ((TryTree) p.getLeaf()).getCatches().iterator(); it.hasNext(); ) {
                        VariableTree param = ((CatchTree) it.next()).getParameter();
                        TypeMirror ct = m.trees.getTypeMirror(new TreePath(new TreePath(p, param), param.getType()));
                        if (ct != null && m.types.isSubtype(x, ct)) return;
                    }
                }
                led.excps.add(m.sym(((DeclaredType) x).asElement()));
            }

            boolean contains(com.sun.source.tree.Tree outer, TreePath at) {
                for (TreePath p = at; p != null; p = p.getParentPath())
                    if (p.getLeaf() == outer) return true;
                return false;
            }
        }.scan(led.method != null ? m.info(led.method).path : body, null);
        // the reads and writes of every local variable and parameter, over the whole method
        for (int j = 0; j < u.trees.size(); j++) {
            Tree t = (Tree) u.trees.get(j);
            Model.Info i = m.info(t);
            Tree v = (Tree) m.declOf.get(i.element);
            if (!(t instanceof Tree.Ident) || !locals.contains(v)) continue;
            if (i.access == Model.READ || i.access == Model.OP_ASSIGN || i.access == Model.INCR_DECR) put(reads, v, t);
            Tree w = t;
            if (i.access == Model.WRITE || i.access == Model.WRITE_USED) {
                // a plain assignment stores its value after its right-hand side is read
                TreePath a = i.path.getParentPath();
                while (a.getLeaf() instanceof com.sun.source.tree.ParenthesizedTree) a = a.getParentPath();
                w = new Tree(u.pos(m.trees.getSourcePositions().getEndPosition(u.cu, a.getLeaf()) - 1), a.getLeaf(), null);
            }
            if (i.access != Model.READ) put(writes, v, w);
            if (i.access == Model.OP_ASSIGN || i.access == Model.INCR_DECR) put(rws, v, t);
        }
        for (Iterator it = locals.iterator(); it.hasNext(); ) {
            Object v = it.next();
            if (reads.get(v) == null) continue;
            led.varUses.put(v, reads.get(v));
            if (writes.get(v) != null) led.varDefs.put(v, writes.get(v));
            led.varReadAndWrites.put(v, rws.get(v) == null ? new HashMap() : rws.get(v));
        }
        return led;
    }

    private void put(HashMap byVar, Object var, Tree t) {
        HashMap inVar = (HashMap) byVar.get(var);
        if (inVar == null) byVar.put(var, inVar = new HashMap());
        inVar.put(t, ((Tree.VarDef) var).sym);
    }

    /** The path of the innermost tree of u that holds offset. */
    private TreePath pathAt(Model.Unit u, final int offset) {
        final TreePath[] best = new TreePath[1];
        new TreePathScanner() {
            public Object scan(com.sun.source.tree.Tree t, Object p) {
                if (t == null) return null;
                long s = m.trees.getSourcePositions().getStartPosition(u.cu, t), e = m.trees.getSourcePositions().getEndPosition(u.cu, t);
                if (s <= offset && offset < e) {
                    best[0] = new TreePath(getCurrentPath(), t);
                    return super.scan(t, p);
                }
                return null;
            }
        }.scan(new TreePath(u.cu), null);
        return best[0];
    }
}
