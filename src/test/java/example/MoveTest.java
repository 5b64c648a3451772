/*
 * Drives the move command on the sample sources and checks the files it leaves. Static methods and
 * fields move into another class with their javadoc, and every call and import is rewritten to
 * follow them. A top-level class moves to another package. Illegal moves end in fatal messages.
 * Most tests finish with assertCompiles, so the rewritten sources must still compile together. The
 * last two tests check that a file in the way rolls the whole move back, and that an own or
 * unknown package is reported.
 */
package example;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoveTest extends ExampleTestCase {
    @Test
    public void aStaticMethodMovesWithItsCommentAndItsCallsFollow() throws Exception {
        // Makes Helper call Util.twice first, so after the move that call must read Helper.twice
        // and Helper must hold a single twice declaration.
        edit("c/Helper.java", "return 1;", "return a.Util.twice(1);");
        run("move", "a/Util.java#Util.twice", "c.Helper");
        String helper = read("c/Helper.java"), util = read("a/Util.java"), user = read("b/User.java");
        // indexOf equal to lastIndexOf means the method signature occurs exactly once in Helper,
        // so the move added no second copy.
        assertTrue(helper, helper.contains("return Helper.twice(1);") && helper.indexOf("int twice(") == helper.lastIndexOf("int twice("));
        // The method lands right after the closing brace of one(), with no blank line, javadoc
        // included; its bare use of base becomes Util.base because base stays behind.
        assertTrue(helper, helper.contains("    }\n    /** Doubles x. */\n    public static int twice(int x) {\n        return x * 2 + Util.base;"));
        assertTrue(helper.contains("import a.Util;"));
        assertFalse(util.contains("twice(int x)") || util.contains("Doubles"));
        // Util's own call in four() must now go through Helper and import it.
        assertTrue(util.contains("return Helper.twice(2);") && util.contains("import c.Helper;"));
        assertTrue(user.contains("Helper.twice(2)") && user.contains("import c.Helper;"));
        assertCompiles();
    }

    @Test
    public void aStaticFieldMovesTheSameWayIntoAClassWrittenOnOneLine() throws Exception {
        // Turns base into one of two variables in a single declaration: only base may move, and
        // more must remain as a declaration of its own.
        edit("a/Util.java", "base = 1;", "base = 1, more = 2;");
        run("move", "a/Util.java#Util.base", "c.Box");
        // Box is written on one line, so the field goes right after its opening brace and the
        // closing brace moves to a new line.
        assertTrue(read("c/Box.java").contains("public class Box {public static int base = 1;\n}"));
        assertTrue(read("a/Util.java").contains("    public static int more = 2;\n"));
        assertTrue(read("a/Util.java").contains("return x * 2 + Box.base;"));
        assertCompiles();
    }

    @Test
    public void instancePrivateMembersConstructorsAndAnInterfaceDestinationAreRefused() throws Exception {
        assertTrue(run("move", "a/Util.java#Util.inst", "c.Helper").contains("fatal: Only static members and top-level classes can be moved."));
        assertTrue(run("move", "a/Util.java#Util.hidden", "c.Helper").contains("fatal: <B>hidden</B> is private and cannot be moved."));
        assertTrue(run("move", "a/Counter.java#Counter.<init>", "c.Helper").contains("fatal: A constructor cannot be moved."));
        assertTrue(run("move", "a/Util.java#Util.twice", "c.Face").contains("fatal: A method cannot be moved into the interface <B>c.Face</B>."));
    }

    @Test
    public void aTopLevelClassMovesToAnotherPackage() throws Exception {
        run("move", "a/Thing.java#Thing", "c");
        assertFalse(new File(root, "a/Thing.java").exists());
        assertTrue(read("c/Thing.java").startsWith("package c;"));
        String user = read("b/User.java");
        assertTrue(user, user.contains("import c.Thing;") && user.contains("c.Thing t = new Thing();"));
        assertCompiles();
    }

    @Test
    public void aFileInTheWayStopsTheMoveAndUndoesIt() throws Exception {
        new File(root, "d").mkdir();
        // A different class in d/Thing.java blocks creating the moved file partway through, and
        // User.java must then read exactly as before.
        java.nio.file.Files.write(new File(root, "d/Thing.java").toPath(), "package d;\n\nclass Other {\n}\n".getBytes());
        String user = read("b/User.java");
        assertTrue(run("move", "a/Thing.java#Thing", "d").contains("fatal: The refactoring failed and its changes were undone"));
        assertEquals(user, read("b/User.java"));
    }

    @Test
    public void itsOwnPackageWarnsAndAnUnknownOneIsNotFound() throws Exception {
        // Moving into its own package only warns, and User's import of a.Thing stays untouched.
        assertTrue(run("move", "a/Thing.java#Thing", "a").contains("warning: The class is in that package already."));
        assertTrue(read("b/User.java").contains("import a.Thing;"));
        assertTrue(run("move", "a/Thing.java#Thing", "zz").contains("fatal: The class or package zz was not found"));
    }
}
