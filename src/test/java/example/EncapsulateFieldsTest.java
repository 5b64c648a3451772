/*
 * Runs the encapsulate command of Example on a fresh copy of the sample tree and checks the
 * rewritten sources. Some tests also check the problems printed for cases the refactoring refuses
 * or only warns about. The fixture is ExampleTestCase, which mounts the copy before each test and
 * captures the command's output. Most targets are given as FILE:LINE:COL carets on a field of
 * a/Counter.java. The last test calls the engine and the name helpers directly.
 */
package example;

import com.sun.forte4j.refactor.FindUsages;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.io.File;

import org.junit.Test;
import org.netbeans.modules.refactoring.ClassPathManager;
import org.netbeans.modules.refactoring.EncapsulateFields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EncapsulateFieldsTest extends ExampleTestCase {
    @Test
    public void readsAndWritesGoThroughNewAccessorsAndTheFieldTurnsPrivate() throws Exception {
        run("encapsulate", "a/Counter.java:5:17", "getCount", "setCount", "public", "private");
        String user = read("b/User.java"), counter = read("a/Counter.java");
        // Reads in the other class turn into getCount() and writes into setCount(...). The call to
        // an existing get() is left alone.
        assertTrue(user, user.contains("c.setCount(5);") && user.contains("int x = c.get() + c.getCount();"));
        assertTrue(counter.contains("private int count;") && counter.contains("return getCount();"));
        int getter = counter.indexOf("public int getCount() {"), setter = counter.indexOf("public void setCount(int c) {");
        // The new accessors go after the method holding "return get() * 2;" and before the nested
        // class Inner, getter before setter.
        assertTrue(counter, counter.indexOf("return get() * 2;") < getter && getter < setter && setter < counter.indexOf("class Inner"));
        assertCompiles();
    }

    @Test
    public void packageAccessTakesTheAccessKeywordOff() throws Exception {
        run("encapsulate", "a/Counter.java:5:17", "getCount", "setCount", "public", "package");
        // "package" maps to 0 in Example.modifier, so the field loses its access keyword.
        assertTrue(read("a/Counter.java").contains("\n    int count;\n"));
        assertCompiles();
    }

    @Test
    public void anIncrementStaysAndIsListedInAWarning() throws Exception {
        // The sample is edited before the run, so the increment exists only in this test's copy.
        edit("b/User.java", "c.count = 5;", "c.count++;");
        String out = run("encapsulate", "a/Counter.java:5:17", "getCount", "setCount");
        assertTrue(out, out.contains("warning: These uses of <B>count</B> are left unchanged:") && out.contains("c.<B>count</B>++;"));
        // A warning is not fatal, so doIt still runs. The increment stays while the plain read is
        // still rewritten.
        assertTrue(read("b/User.java").contains("c.count++;") && read("b/User.java").contains("c.getCount()"));
    }

    @Test
    public void anAssignmentWhoseValueIsUsedAndAFinalFieldAreRefused() throws Exception {
        edit("b/User.java", "c.count = 5;", "int y = (c.count = 1);");
        assertTrue(run("encapsulate", "a/Counter.java:5:17", "getCount", "setCount").contains("fatal: <B>count</B> is assigned where the value"));
        assertTrue(run("encapsulate", "a/Counter.java:6:23", "getLimit", "setLimit").contains("fatal: The field <B>limit</B> is final"));
    }

    @Test
    public void privateAccessorsAreNotAccessibleFromTheOtherClass() throws Exception {
        String out = run("encapsulate", "a/Counter.java:5:17", "getCount", "setCount", "private");
        // The problem names each class that would lose access. Because it is fatal, the field
        // write in User stays as it was.
        assertTrue(out, out.contains("fatal: With <B>private</B> accessors") && out.contains("- User:</b><br>&nbsp;"));
        assertTrue(read("b/User.java").contains("c.count = 5;"));
    }

    @Test
    public void anExistingGetterClashes() throws Exception {
        // A getCount method is inserted just before the constructor, so the requested getter name
        // clashes.
        edit("a/Counter.java", "    public Counter() {", "    public int getCount() {\n        return 1;\n    }\n\n    public Counter() {");
        String out = run("encapsulate", "a/Counter.java:5:17", "getCount", "setCount");
        assertTrue(out, out.contains("fatal: A method <B>public int getCount()</B> already exists in <B>Counter</B>."));
    }

    @Test
    public void aBooleanGetterStartsWithIs() throws Exception {
        // The copied root is used as the only source directory, and the name paths go from the
        // top-level class down to the field.
        FindUsages fu = ClassPathManager.getFindUsages(new String[] {root.getPath()});
        String file = new File(root, "a/Counter.java").getPath();
        Tree.VarDef done = (Tree.VarDef) fu.findDeclarationNode(file, new String[] {"Counter", "done"});
        Tree.VarDef count = (Tree.VarDef) fu.findDeclarationNode(file, new String[] {"Counter", "count"});
        // A boolean field gets the "is" prefix for its getter, while an int field gets "get"; the
        // setter keeps "set" either way.
        assertEquals("isDone setDone getCount", EncapsulateFields.computeGetterName(done) + " "
                     + EncapsulateFields.computeSetterName(done) + " " + EncapsulateFields.computeGetterName(count));
    }
}
