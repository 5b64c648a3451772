/* Stand-in for the IDE's Java source parser: turns the JDK compiler's syntax tree into the Node
 * tree, with offsets read through SourcePositions (and, for the parts it has no tree for, read
 * from the text). */
package org.netbeans.modules.editor.java.parser;

import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.AssertTree;
import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.BreakTree;
import com.sun.source.tree.CaseTree;
import com.sun.source.tree.CatchTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ContinueTree;
import com.sun.source.tree.DoWhileLoopTree;
import com.sun.source.tree.EmptyStatementTree;
import com.sun.source.tree.EnhancedForLoopTree;
import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.ForLoopTree;
import com.sun.source.tree.IfTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.LabeledStatementTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.PackageTree;
import com.sun.source.tree.PrimitiveTypeTree;
import com.sun.source.tree.ReturnTree;
import com.sun.source.tree.StatementTree;
import com.sun.source.tree.SwitchTree;
import com.sun.source.tree.SynchronizedTree;
import com.sun.source.tree.ThrowTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TryTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.tree.WhileLoopTree;
import com.sun.source.tree.YieldTree;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreeScanner;
import java.util.HashMap;
import java.util.List;

/**
 * Declarations and statements are built by the methods named after them; the scanner part
 * (the visit methods, with the node to add to as parameter) builds the statements and finds the
 * nodes inside expressions: assignments, blocks of lambdas and bodies of anonymous classes.
 */
class TreeBuilder extends TreeScanner<Void, Node> {
    private final String text;
    private final CompilationUnitTree unit;
    private final SourcePositions positions;
    /** Offset of the closing '/' of each doc comment -> offset of its opening "/**". */
    private final HashMap<Integer, Integer> docComments = new HashMap<>();

    TreeBuilder(String text, CompilationUnitTree unit, SourcePositions positions) {
        this.text = text;
        this.unit = unit;
        this.positions = positions;
        findDocComments();
    }

    CompilationUnit build(boolean headerOnly) {
        CompilationUnit cu = add(null, new CompilationUnit(), 0, text.length() - 1);
        PackageTree pkg = unit.getPackage();
        if (pkg != null) {
            PackageDeclaration pd = add(cu, new PackageDeclaration(), pkg);
            pd.name = pkg.getPackageName().toString();
            add(pd, new Name(), pkg.getPackageName());
        }
        List<? extends ImportTree> imports = unit.getImports();
        if (!imports.isEmpty()) {
            Imports in = add(cu, new Imports(), begin(imports.get(0)), end(imports.get(imports.size() - 1)));
            for (ImportTree i : imports) {
                ImportDeclaration id = add(in, new ImportDeclaration(), i);
                Tree name = i.getQualifiedIdentifier();
                if (name instanceof MemberSelectTree && ((MemberSelectTree) name).getIdentifier().contentEquals("*")) {
                    name = ((MemberSelectTree) name).getExpression();
                }
                add(id, new Name(), name);
            }
        }
        if (!headerOnly) {
            for (Tree t : unit.getTypeDecls()) {
                if (t instanceof ClassTree) {
                    classDeclaration((ClassTree) t, cu, afterModifiers((ClassTree) t));
                }
            }
        }
        return cu;
    }

    int begin(Tree t) {
        return (int) positions.getStartPosition(unit, t);
    }

    /** The offset of the last character of t. */
    int end(Tree t) {
        return (int) positions.getEndPosition(unit, t) - 1;
    }

    private <T extends Node> T add(Node parent, T node, int begin, int end) {
        node.begin = begin;
        node.end = end;
        node.parent = parent;
        if (parent != null) {
            parent.children.add(node);
        }
        return node;
    }

    private <T extends Node> T add(Node parent, T node, Tree t) {
        return add(parent, node, begin(t), end(t));
    }

    // ---- declarations

    /** headerFrom: an offset of the class header from which the body's '{' is searched. */
    private ClassDeclaration classDeclaration(ClassTree t, Node parent, int headerFrom) {
        ClassDeclaration cd = add(parent, new ClassDeclaration(), t);
        cd.name = t.getSimpleName().toString();
        cd.isInterface = t.getKind() == Tree.Kind.INTERFACE || t.getKind() == Tree.Kind.ANNOTATION_TYPE;
        cd.formalComment = formalComment(cd.begin);
        int open = find('{', headerFrom);
        ClassBody body = add(cd, new ClassBody(), open, cd.end);
        List<? extends Tree> members = t.getMembers();
        for (int i = 0; i < members.size(); i++) {
            Tree m = members.get(i);
            if (begin(m) < open) {
                continue; // a record component, declared in the header
            }
            if (m instanceof VariableTree) {
                if (t.getKind() == Tree.Kind.ENUM && isEnumConstant((VariableTree) m)) {
                    scan(((VariableTree) m).getInitializer(), body);
                    continue;
                }
                // "int a, b;" comes as one variable tree per variable, all starting at the same offset
                int j = i;
                while (j + 1 < members.size() && members.get(j + 1) instanceof VariableTree && begin(members.get(j + 1)) == begin(m)) {
                    j++;
                }
                fieldDeclaration(members.subList(i, j + 1), body);
                i = j;
            } else if (m instanceof MethodTree) {
                MethodDeclaration md = add(body, new MethodDeclaration(), m);
                md.formalComment = formalComment(md.begin);
                if (((MethodTree) m).getBody() != null) {
                    block(((MethodTree) m).getBody(), md);
                }
            } else if (m instanceof ClassTree) {
                classDeclaration((ClassTree) m, body, afterModifiers((ClassTree) m));
            } else if (m instanceof BlockTree) {
                block((BlockTree) m, add(body, new Initializer(), m));
            }
        }
        return cd;
    }

    private int afterModifiers(ClassTree t) {
        int e = end(t.getModifiers());
        return e >= begin(t) ? e + 1 : begin(t);
    }

    /** An enum constant's tree has the constant's name as its type, followed by no variable name. */
    private boolean isEnumConstant(VariableTree v) {
        String name = v.getName().toString();
        int at = begin(v.getType());
        if (at < 0 || !text.startsWith(name, at)) {
            return false;
        }
        int next = skip(at + name.length());
        return next >= text.length() || !Character.isJavaIdentifierStart(text.charAt(next));
    }

    private void fieldDeclaration(List<? extends Tree> vars, Node parent) {
        VariableTree first = (VariableTree) vars.get(0);
        FieldDeclaration fd = add(parent, new FieldDeclaration(), begin(first), find(';', end(vars.get(vars.size() - 1))));
        fd.formalComment = formalComment(fd.begin);

        // The type as written before the first name: its element type and the [] right after it.
        Tree type = first.getType();
        while (type instanceof ArrayTypeTree) {
            type = ((ArrayTypeTree) type).getType();
        }
        int typeEnd = end(type);
        int p = skip(typeEnd + 1);
        while (p < text.length() && text.charAt(p) == '[') {
            typeEnd = skip(p + 1);
            p = skip(typeEnd + 1);
        }
        boolean primitive = type instanceof PrimitiveTypeTree && typeEnd == end(type);
        add(fd, primitive ? new PrimitiveType() : new Type(), begin(type), typeEnd);

        // p is at the first name; each declarator runs from its name to its initializer's end
        for (Tree t : vars) {
            VariableTree v = (VariableTree) t;
            int e = identifierEnd(p) - 1;
            int arrays = 0;
            int q = skip(e + 1);
            while (q < text.length() && text.charAt(q) == '[') {
                arrays++;
                e = skip(q + 1);
                q = skip(e + 1);
            }
            if (v.getInitializer() != null) {
                e = end(v.getInitializer());
            }
            VariableDeclarator vd = add(fd, new VariableDeclarator(), p, e);
            vd.arrays = arrays;
            scan(v.getInitializer(), vd);
            p = skip(skip(e + 1) + 1); // past the ',' to the next name
        }
    }

    private Block block(BlockTree b, Node parent) {
        int open = text.charAt(begin(b)) == '{' ? begin(b) : find('{', begin(b)); // "static {"
        Block block = add(parent, new Block(), open, end(b));
        statements(b.getStatements(), block);
        return block;
    }

    private void statements(List<? extends StatementTree> list, Node parent) {
        for (int i = 0; i < list.size(); i++) {
            StatementTree s = list.get(i);
            if (s instanceof VariableTree) {
                // "int a = 1, b;" comes as one variable tree per variable, all starting at the same offset
                int j = i;
                while (j + 1 < list.size() && list.get(j + 1) instanceof VariableTree && begin(list.get(j + 1)) == begin(s)) {
                    j++;
                }
                LocalVariableDeclaration lv = add(parent, new LocalVariableDeclaration(), begin(s), find(';', end(list.get(j))));
                for (int k = i; k <= j; k++) {
                    scan(((VariableTree) list.get(k)).getInitializer(), lv);
                }
                i = j;
            } else if (s instanceof ClassTree) {
                classDeclaration((ClassTree) s, add(parent, new LocalClassDeclaration(), s), afterModifiers((ClassTree) s));
            } else {
                scan(s, parent);
            }
        }
    }

    // ---- statements and the nodes inside expressions

    public Void visitClass(ClassTree t, Node p) {
        classDeclaration(t, p, afterModifiers(t));
        return null;
    }

    public Void visitNewClass(NewClassTree t, Node p) {
        if (t.getClassBody() == null) {
            return super.visitNewClass(t, p);
        }
        scan(t.getEnclosingExpression(), p);
        scan(t.getArguments(), p);
        int from = begin(t.getIdentifier());
        if (!t.getArguments().isEmpty()) {
            from = end(t.getArguments().get(t.getArguments().size() - 1)) + 1;
        }
        classDeclaration(t.getClassBody(), p, from);
        return null;
    }

    public Void visitBlock(BlockTree t, Node p) {
        block(t, p);
        return null;
    }

    public Void visitIf(IfTree t, Node p) {
        IfStatement is = add(p, new IfStatement(), t);
        ExpressionTree c = t.getCondition();
        scan(c, add(is, new Expression(), c));
        scan(t.getThenStatement(), is);
        scan(t.getElseStatement(), is);
        return null;
    }

    public Void visitExpressionStatement(ExpressionStatementTree t, Node p) {
        return super.visitExpressionStatement(t, add(p, new StatementExpression(), t));
    }

    public Void visitAssignment(AssignmentTree t, Node p) {
        AssignmentExpression a = add(p, new AssignmentExpression(), t);
        scan(t.getVariable(), add(a, new Expression(), t.getVariable()));
        scan(t.getExpression(), add(a, new Expression(), t.getExpression()));
        return null;
    }

    public Void visitTry(TryTree t, Node p) {
        TryStatement ts = add(p, new TryStatement(), t);
        scan(t.getResources(), ts);
        scan(t.getBlock(), ts);
        for (CatchTree c : t.getCatches()) {
            scan(c.getBlock(), add(ts, new Catch(), c));
        }
        scan(t.getFinallyBlock(), ts);
        return null;
    }

    public Void visitCase(CaseTree t, Node p) {
        scan(t.getExpressions(), p);
        if (t.getStatements() != null) {
            statements(t.getStatements(), p);
        } else {
            scan(t.getBody(), p);
        }
        return null;
    }

    public Void visitWhileLoop(WhileLoopTree t, Node p) {
        return super.visitWhileLoop(t, add(p, new WhileStatement(), t));
    }

    public Void visitDoWhileLoop(DoWhileLoopTree t, Node p) {
        return super.visitDoWhileLoop(t, add(p, new DoStatement(), t));
    }

    public Void visitForLoop(ForLoopTree t, Node p) {
        return super.visitForLoop(t, add(p, new ForStatement(), t));
    }

    public Void visitEnhancedForLoop(EnhancedForLoopTree t, Node p) {
        return super.visitEnhancedForLoop(t, add(p, new ForStatement(), t));
    }

    public Void visitSwitch(SwitchTree t, Node p) {
        return super.visitSwitch(t, add(p, new SwitchStatement(), t));
    }

    public Void visitSynchronized(SynchronizedTree t, Node p) {
        return super.visitSynchronized(t, add(p, new SynchronizedStatement(), t));
    }

    public Void visitReturn(ReturnTree t, Node p) {
        return super.visitReturn(t, add(p, new ReturnStatement(), t));
    }

    public Void visitThrow(ThrowTree t, Node p) {
        return super.visitThrow(t, add(p, new ThrowStatement(), t));
    }

    public Void visitYield(YieldTree t, Node p) {
        return super.visitYield(t, add(p, new YieldStatement(), t));
    }

    public Void visitBreak(BreakTree t, Node p) {
        return super.visitBreak(t, add(p, new BreakStatement(), t));
    }

    public Void visitContinue(ContinueTree t, Node p) {
        return super.visitContinue(t, add(p, new ContinueStatement(), t));
    }

    public Void visitLabeledStatement(LabeledStatementTree t, Node p) {
        return super.visitLabeledStatement(t, add(p, new LabeledStatement(), t));
    }

    public Void visitEmptyStatement(EmptyStatementTree t, Node p) {
        return super.visitEmptyStatement(t, add(p, new EmptyStatement(), t));
    }

    public Void visitAssert(AssertTree t, Node p) {
        return super.visitAssert(t, add(p, new AssertStatement(), t));
    }

    // ---- reading the text

    /** The offset of the first character at or after p that is not whitespace or in a comment. */
    private int skip(int p) {
        while (p < text.length()) {
            if (Character.isWhitespace(text.charAt(p))) {
                p++;
            } else if (text.startsWith("//", p)) {
                int e = text.indexOf('\n', p);
                p = e < 0 ? text.length() : e + 1;
            } else if (text.startsWith("/*", p)) {
                int e = text.indexOf("*/", p + 2);
                p = e < 0 ? text.length() : e + 2;
            } else {
                break;
            }
        }
        return p;
    }

    /** The offset of the first c at or after p that is not in a comment. */
    private int find(char c, int p) {
        while ((p = skip(p)) < text.length() && text.charAt(p) != c) {
            p++;
        }
        return p;
    }

    private int identifierEnd(int p) {
        while (p < text.length() && Character.isJavaIdentifierPart(text.charAt(p))) {
            p++;
        }
        return p;
    }

    /** The offset of the doc comment right before begin (only whitespace between), or -1. */
    private int formalComment(int begin) {
        int p = begin - 1;
        while (p >= 0 && Character.isWhitespace(text.charAt(p))) {
            p--;
        }
        Integer start = docComments.get(p);
        return start == null ? -1 : start;
    }

    /** Records every doc comment, passing over other comments, strings and character literals. */
    private void findDocComments() {
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            if (text.startsWith("//", i)) {
                int e = text.indexOf('\n', i);
                i = e < 0 ? n : e;
            } else if (text.startsWith("/*", i)) {
                int e = text.indexOf("*/", i + 2);
                if (e < 0) {
                    return;
                }
                if (text.startsWith("/**", i) && e > i + 2) {
                    docComments.put(e + 1, i);
                }
                i = e + 1;
            } else if (text.startsWith("\"\"\"", i)) {
                int j = i + 3;
                while (j < n && !text.startsWith("\"\"\"", j)) {
                    j += text.charAt(j) == '\\' ? 2 : 1;
                }
                i = j + 2;
            } else if (c == '"' || c == '\'') {
                int j = i + 1;
                while (j < n && text.charAt(j) != c && text.charAt(j) != '\n') {
                    j += text.charAt(j) == '\\' ? 2 : 1;
                }
                i = j;
            }
        }
    }
}
