/* The README's example: it does the IDE's part and no more. It mounts a source folder, registers
   the Java loader with the usual node actions, loads the refactoring module, reaches an action,
   answers its panel and runs the refactoring. */
package example;

import com.sun.forte4j.refactor.FindUsages;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.netbeans.api.refactoring.AbstractRefactoring;
import org.netbeans.api.refactoring.Problem;
import org.netbeans.api.refactoring.RefactoringElement;
import org.netbeans.api.refactoring.ui.AbstractRefactoringAction;
import org.netbeans.api.refactoring.ui.ParametersPanel;
import org.netbeans.api.refactoring.ui.RefactoringUI;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.java.JavaDataObject;
import org.netbeans.modules.refactoring.EncapsulateFields;
import org.netbeans.modules.refactoring.FindUsagesWrapper;
import org.netbeans.modules.refactoring.RefactoringModule;
import org.netbeans.modules.refactoring.RenameRefactoring;
import org.netbeans.modules.refactoring.Util;
import org.netbeans.modules.refactoring.ClassPathManager;
import org.netbeans.modules.refactoring.ui.RSMJavaDOAction;
import org.openide.actions.RenameAction;
import org.openide.cookies.EditorCookie;
import org.openide.cookies.SourceCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataLoaderPool;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.src.MemberElement;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;

public class Example {
    /**
     * Canonical form of the folder given, the base for every relative target path, for the mounted
     * filesystem and for snapshot.
     */
    final File root;
    /**
     * The first loader in the pool that produces JavaDataObject. install prints its action array,
     * and action and names search it.
     */
    final DataLoader javaLoader;
    /**
     * Rooted at root in the constructor. The test fixture removes it from the repository after
     * each test.
     */
    final LocalFileSystem fs = new LocalFileSystem();
    /**
     * restored() is called once by every command except install, which calls restored() and
     * uninstalled() itself.
     */
    final RefactoringModule module = new RefactoringModule();
    /**
     * All output goes through this field, so the tests can swap in a stream that they read back.
     */
    PrintStream out = System.out;

    /** Mounts the source folder and registers the Java loader with the usual node actions. */
    public Example(File root) throws Exception {
        // getCanonicalFile resolves "." and "..", so the filesystem root and the paths built from
        // root start out the same.
        this.root = root.getCanonicalFile();
        fs.setRootDirectory(this.root);
        // Once the filesystem is in the default repository, FileUtil.fromFile and DataObject.find
        // can reach files under root.
        Repository.getDefault().addFileSystem(fs);
        DataLoaderPool pool = (DataLoaderPool) Lookup.getDefault().lookup(DataLoaderPool.class);
        // A loader is added only when none is registered yet. The tests build one Example per test
        // in the same JVM, so later ones reuse the first loader.
        if (pool.firstProducerOf(JavaDataObject.class) == null) pool.add(new DataLoader(JavaDataObject.class));
        javaLoader = pool.firstProducerOf(JavaDataObject.class);
        // The starting action array that install prints as "before": RenameAction and a null
        // separator, which names shows as "-".
        javaLoader.setActions(new SystemAction[] {SystemAction.get(RenameAction.class), null});
    }

    public static void main(String[] args) throws Exception {
        // With fewer than two arguments there is no command, so only the usage text is printed.
        if (args.length < 2) {
            System.out.println("usage: <source folder> install | where-used TARGET | usages TARGET... | rename TARGET NEWNAME [comments]"
                               + " | encapsulate TARGET GETTER SETTER [ACCESS [FIELD_ACCESS]] | move TARGET DESTINATION"
                               + " | extract FILE:LINE:COL-LINE:COL NAME");
            return;
        }
        new Example(new File(args[0])).command(args);
    }

    /** Runs the command of args (args[0], the source folder, is mounted already). */
    void command(String[] args) throws Exception {
        // install must return before restored() here because it prints the action array as it is
        // before restored(). An unknown command does nothing after restored().
        String cmd = args[1];
        if (cmd.equals("install")) {
            install();
            return;
        }
        module.restored();
        if (cmd.equals("where-used")) {
            // No typed text, because the where-used UI has no panel.
            run(action(org.netbeans.modules.refactoring.ui.WhereUsedAltAction.class, args[2]), null);
        } else if (cmd.equals("usages")) {
            usages(args);
        } else if (cmd.equals("rename")) {
            // A '#' marks a node target FILE#Outer.member; otherwise the target is a caret
            // FILE:LINE:COL such as "a/Counter.java:5:17".
            RenameRefactoring r = args[2].indexOf('#') >= 0
                ? new RenameRefactoring(node(args[2])) : new RenameRefactoring(document(args[2]), caret(args[2]));
            // Splitting on '#' or ':' keeps the file part of either form, e.g.
            // "a/Counter.java#Counter" gives "a/Counter.java".
            File f = FileUtil.toFile(dataObject(args[2].split("[#:]")[0]).getPrimaryFile());
            // "Counter.java" gives "Counter", the top-level class name the file is named after.
            String old = f.getName().substring(0, f.getName().length() - ".java".length());
            // Checked before the refactoring, since afterwards the file may no longer declare that
            // name.
            boolean named = declares(f, old);
            // The second setParameters flag is true only when args[4] is "comments". finish is
            // reached only when preCheck is free of fatal problems.
            if (!report(r.preCheck())) finish(r, r.setParameters(args[3], args.length > 4 && args[4].equals("comments")), false);
            // The IDE's part: a source file follows the top-level class that it is named after,
            // which is gone under its old name only when the rename ran on it.
            if (named && !declares(f, old) && f.renameTo(new File(f.getParentFile(), args[3] + ".java")))
                out.println("renamed " + f + " to " + args[3] + ".java");
        } else if (cmd.equals("encapsulate")) {
            // The same two target forms as for rename.
            EncapsulateFields r = args[2].indexOf('#') >= 0
                ? new EncapsulateFields(node(args[2])) : new EncapsulateFields(document(args[2]), caret(args[2]));
            encapsulate(r, args);
        } else if (cmd.equals("move")) {
            // args[3] is typed into the panel's first text field: the destination for move, the
            // method name for extract.
            run(action(org.netbeans.modules.refactoring.ui.MoveAction.class, args[2]), args[3]);
        } else if (cmd.equals("extract")) {
            run(action(org.netbeans.modules.refactoring.ui.ExtractMethodAction.class, args[2]), args[3]);
        }
    }

    /** Prints the Java loader's actions before restored(), after it, and after uninstalled(). */
    void install() {
        out.println("before: " + names(javaLoader.getActions()));
        module.restored();
        out.println("restored: " + names(javaLoader.getActions()));
        module.uninstalled();
        out.println("uninstalled: " + names(javaLoader.getActions()));
    }

    /**
     * Joins the names with ", ", shows null as "-", and adds the Refactor submenu's item names in
     * brackets. Example: "A, -, R [M, E]".
     */
    static String names(SystemAction[] actions) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < actions.length; i++) {
            sb.append(i > 0 ? ", " : "").append(actions[i] == null ? "-" : actions[i].getName());
            if (actions[i] instanceof RSMJavaDOAction) {
                // getPopupPresenter builds a fresh menu each call, and its items return the shared
                // action instances.
                JMenu menu = (JMenu) ((RSMJavaDOAction) actions[i]).getPopupPresenter();
                sb.append(" [");
                for (int j = 0; j < menu.getItemCount(); j++)
                    sb.append(j > 0 ? ", " : "").append(((SystemAction) menu.getItem(j).getAction()).getName());
                sb.append("]");
            }
        }
        return sb.toString();
    }

    /** The action as the IDE reaches it: from the Java loader's actions or the Refactor submenu,
        on the target's node, with the editor focused for a caret or selection target. */
    RefactoringUI action(Class c, String target) throws Exception {
        // Both the top-level actions and the Refactor submenu are searched. When several match,
        // the last one wins.
        SystemAction[] actions = javaLoader.getActions();
        AbstractRefactoringAction found = null;
        for (int i = 0; i < actions.length; i++) {
            if (c.isInstance(actions[i])) found = (AbstractRefactoringAction) actions[i];
            if (actions[i] instanceof RSMJavaDOAction) {
                JMenu menu = (JMenu) ((RSMJavaDOAction) actions[i]).getPopupPresenter();
                for (int j = 0; j < menu.getItemCount(); j++)
                    if (c.isInstance(menu.getItem(j).getAction())) found = (AbstractRefactoringAction) menu.getItem(j).getAction();
            }
        }
        Node n;
        if (target.indexOf('#') >= 0) {
            // The focused component is cleared, so an editor pane left focused by an earlier
            // command does not stand in for the node.
            Utilities.setFocusedComponent(null);
            n = node(target);
        } else {
            DataObject dob = dataObject(target.substring(0, target.indexOf(':')));
            EditorCookie ec = (EditorCookie) dob.getCookie(EditorCookie.class);
            // open() creates the editor pane that getOpenedPanes()[0] then returns.
            ec.open();
            JTextComponent pane = ec.getOpenedPanes()[0];
            Utilities.setFocusedComponent(pane);
            int dash = target.indexOf('-');
            if (dash < 0) {
                pane.setCaretPosition(caret(target));
            } else {
                pane.setCaretPosition(caret(target.substring(0, dash)));
                pane.moveCaretPosition(caret(target.substring(0, target.indexOf(':')) + ":" + target.substring(dash + 1)) + 1);
            }
            n = dob.getNodeDelegate();
        }
        // run treats a null result as the action being disabled for this node.
        return found.performAction(new Node[] {n});
    }

    /** The framework's order: panel, preCheck, the typed parameter, setParameters, prepare, doIt. */
    void run(RefactoringUI ui, String typed) throws Exception {
        if (ui == null) {
            out.println("the action is not enabled here");
            return;
        }
        // The panel is requested before preCheck, following the order documented on run. A query
        // returns no panel, and typed is null for it.
        javax.swing.JPanel panel = ui.getPanel(new ParametersPanel(ui));
        AbstractRefactoring r = ui.getRefactoring();
        // A fatal preCheck problem stops before anything is typed or set.
        if (report(r.preCheck())) return;
        if (typed != null) {
            type(panel, typed);
            // Only a panel that holds a text area prints a signature. The extract tests expect
            // this line first, e.g. "signature: int add(int a, int b)".
            JTextArea signature = (JTextArea) find(panel, JTextArea.class);
            if (signature != null) out.println("signature: " + signature.getText().trim());
        }
        finish(r, ui.setParameters(), ui.isQuery());
    }

    /** With the parameters set: prepare, then doIt where nothing fatal came and it is no query. */
    void finish(AbstractRefactoring r, Problem parameters, boolean query) throws Exception {
        // A fatal parameter problem stops before prepare.
        if (report(parameters)) return;
        ArrayList elements = new ArrayList();
        Problem p = r.prepare(elements);
        for (Iterator it = elements.iterator(); it.hasNext(); ) {
            RefactoringElement e = (RefactoringElement) it.next();
            // A query prints each element's toString and its display text, separated by "  |  ". A
            // refactoring prints only the display text.
            out.println(query ? e.toString().trim() + "  |  " + e.getDisplayText().trim() : e.getDisplayText().trim());
        }
        // Warnings alone do not stop doIt; only a fatal problem or a query does.
        if (report(p) || query) return;
        // Files are compared before and after doIt. A file that is new after doIt has no earlier
        // text, so it is listed too; deleted files are not listed.
        TreeMap before = snapshot();
        report(r.doIt(elements));
        TreeMap after = snapshot();
        for (Iterator it = after.keySet().iterator(); it.hasNext(); ) {
            Object f = it.next();
            if (!after.get(f).equals(before.get(f))) out.println("saved " + f);
        }
    }

    void encapsulate(EncapsulateFields r, String[] args) throws Exception {
        if (report(r.preCheck())) return;
        // Defaults are public accessors and a private field. Example: "... public package" gives
        // access PUBLIC and fieldAccess 0.
        int access = args.length > 5 ? modifier(args[5]) : Modifier.PUBLIC;
        int fieldAccess = args.length > 6 ? modifier(args[6]) : Modifier.PRIVATE;
        finish(r, r.setParameters(new EncapsulateFields.EncapsulateFieldInfo[] {
            new EncapsulateFields.EncapsulateFieldInfo(null, args[3], args[4])}, access, fieldAccess), false);
    }

    /**
     * Any other word, "package" included, maps to 0, i.e. no access keyword.
     */
    static int modifier(String s) {
        return s.equals("public") ? Modifier.PUBLIC : s.equals("protected") ? Modifier.PROTECTED
            : s.equals("private") ? Modifier.PRIVATE : 0;
    }

    /** The declarations' trees through FindUsagesWrapper. */
    void usages(String[] args) throws Exception {
        ArrayList trees = new ArrayList();
        FindUsages fu = ClassPathManager.getFindUsages(ClassPathManager.getSrcDirs());
        // Each argument after the command gives one declaration tree, from a node target or from
        // FILE:LINE:COL. The line and column are passed to the engine as typed.
        for (int i = 2; i < args.length; i++) {
            String[] p = args[i].split(":");
            Tree t = args[i].indexOf('#') >= 0 ? Util.findDeclNode(node(args[i]), fu)
                : fu.findDeclarationNode(FileUtil.toFile(dataObject(p[0]).getPrimaryFile()).getPath(),
                                         Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            if (t == null) {
                out.println("no declaration at " + args[i]);
                // The first missing declaration ends the command, and nothing is looked up or
                // printed for the rest.
                return;
            }
            trees.add(t);
        }
        FindUsagesWrapper w = new FindUsagesWrapper(trees);
        w.execute();
        out.println(w);
    }

    /** Whether the file declares a top-level class of that name, as the engine reads it now. */
    static boolean declares(File f, String name) {
        // The name array is a path from the top-level class down, here a single name. The file is
        // read as it stands on disk, so calls before and after a rename can differ.
        return ClassPathManager.getFindUsages(ClassPathManager.getSrcDirs()).findDeclarationNode(f.getPath(), new String[] {name}) != null;
    }

    /** Prints the chain; true when one is fatal. */
    boolean report(Problem p) {
        boolean fatal = false;
        // Every problem in the chain is printed, even after a fatal one. A null chain prints
        // nothing and returns false.
        for (; p != null; p = p.getNext()) {
            out.println((p.isFatal() ? "fatal: " : "warning: ") + p.getMessage());
            fatal |= p.isFatal();
        }
        return fatal;
    }

    /** Types the text into the panel's first text field, as a user does. */
    static void type(Container panel, String text) throws Exception {
        JTextField f = (JTextField) find(panel, JTextField.class);
        // Selecting everything first makes replaceSelection replace any text already present. The
        // edit fires document events as typing does, and MoveMemberUI, for one, listens for them.
        f.selectAll();
        f.replaceSelection(text);
    }

    /**
     * Depth-first: each child is tested before its own children, and the first match in that order
     * is returned.
     */
    static Component find(Container c, Class kind) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            if (kind.isInstance(k)) return k;
            Component inner = k instanceof Container ? find((Container) k, kind) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    DataObject dataObject(String path) throws IOException {
        // A relative path is taken against root, not against the working directory.
        File f = new File(path).isAbsolute() ? new File(path) : new File(root, path);
        // The first file object for the path among the mounted filesystems.
        return DataObject.find(FileUtil.fromFile(f)[0]);
    }

    BaseDocument document(String target) throws IOException {
        DataObject dob = dataObject(target.substring(0, target.indexOf(':')));
        // openDocument loads the document without an editor pane; caret and the document-based
        // refactorings use it.
        return (BaseDocument) ((EditorCookie) dob.getCookie(EditorCookie.class)).openDocument();
    }

    /** The document offset of FILE:LINE:COL (1-based line and column). */
    int caret(String target) throws IOException {
        String[] p = target.split(":");
        // Example: "p/Calc.java:8:9" gives the start offset of row index 7 plus 8.
        return Utilities.getRowStartFromLineOffset(document(target), Integer.parseInt(p[1]) - 1) + Integer.parseInt(p[2]) - 1;
    }

    /** The node of FILE#Outer.member: a class, a nested class, a method, a constructor (<init>) or a field. */
    Node node(String target) throws IOException {
        DataObject dob = dataObject(target.substring(0, target.indexOf('#')));
        // Example: "X.java#Outer.Inner.m" gives the names Outer, Inner and m.
        String[] names = target.substring(target.indexOf('#') + 1).split("\\.");
        ClassElement[] classes = ((SourceCookie) dob.getCookie(SourceCookie.class)).getSource().getClasses();
        MemberElement e = null;
        // The first name is looked up only among top-level classes. Each later name is tried as a
        // method, then a field, then "<init>" for the first constructor, then a nested class. So a
        // method wins over a same-named nested class, and every name but the last must be a class.
        for (int i = 0; i < names.length; i++) {
            MemberElement next = null;
            if (i > 0) {
                ClassElement c = (ClassElement) e;
                classes = c.getClasses();
                next = named(c.getMethods(), names[i]);
                if (next == null) next = named(c.getFields(), names[i]);
                if (next == null && names[i].equals("<init>") && c.getConstructors().length > 0) next = c.getConstructors()[0];
            }
            if (next == null) next = named(classes, names[i]);
            if (next == null) throw new IllegalArgumentException("no " + names[i] + " in " + target);
            e = next;
        }
        return new Node(null, new Object[] {e, dob});
    }

    /**
     * Compares the simple name and returns the first match, so for overloaded methods the first
     * one declared is taken.
     */
    static MemberElement named(MemberElement[] es, String name) {
        for (int i = 0; i < es.length; i++)
            if (es[i].getName().getName().equals(name)) return es[i];
        return null;
    }

    /** The text of every .java file under the source folder. */
    TreeMap snapshot() throws IOException {
        // A TreeMap keyed by path, so finish prints its "saved" lines in path order.
        TreeMap m = new TreeMap();
        collect(root, m);
        return m;
    }

    static void collect(File f, TreeMap m) throws IOException {
        File[] fs = f.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and such an entry is
        // skipped.
        for (int i = 0; fs != null && i < fs.length; i++)
            if (fs[i].isDirectory()) collect(fs[i], m);
            else if (fs[i].getName().endsWith(".java")) m.put(fs[i].getPath(), new String(Files.readAllBytes(fs[i].toPath())));
    }
}
