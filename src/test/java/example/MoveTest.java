package example;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoveTest extends ExampleTestCase {
    @Test
    public void aStaticMethodMovesWithItsCommentAndItsCallsFollow() throws Exception {
        run("move", "a/Util.java#Util.twice", "c.Helper");
        String helper = read("c/Helper.java"), util = read("a/Util.java"), user = read("b/User.java");
        assertTrue(helper, helper.contains("    }\n    /** Doubles x. */\n    public static int twice(int x) {\n        return x * 2 + Util.base;"));
        assertTrue(helper.contains("import a.Util;"));
        assertFalse(util.contains("twice(int x)") || util.contains("Doubles"));
        assertTrue(util.contains("return Helper.twice(2);") && util.contains("import c.Helper;"));
        assertTrue(user.contains("Helper.twice(2)") && user.contains("import c.Helper;"));
        assertCompiles();
    }

    @Test
    public void aStaticFieldMovesTheSameWayIntoAClassWrittenOnOneLine() throws Exception {
        run("move", "a/Util.java:4:9", "c.Box");
        assertTrue(read("c/Box.java").contains("public class Box {public static int base = 1;\n}"));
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
    public void itsOwnPackageWarnsAndAnUnknownOneIsNotFound() throws Exception {
        assertTrue(run("move", "a/Thing.java#Thing", "a").contains("warning: The class is in that package already."));
        assertTrue(read("b/User.java").contains("import a.Thing;"));
        assertTrue(run("move", "a/Thing.java#Thing", "zz").contains("fatal: The class or package zz was not found"));
    }
}
