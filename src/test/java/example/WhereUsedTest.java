/*
 * Runs the where-used and usages commands on the sample sources and checks the printed hits. Each
 * hit line holds a file:line:column address, the source line, and the same line with the found
 * name inside <B> tags. The tests start either from a caret spot or from a named declaration, and
 * both must give the same output. They also cover classes counted with constructor calls, imports
 * and qualified names, and the yes/no question about overriding methods, which is read from
 * standard input. The last tests check the declaration kinds a WhereUsedQuery reports and the
 * class path built from mounted jar file systems.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;

import org.junit.Test;
import org.netbeans.modules.refactoring.ClassPathManager;
import org.netbeans.modules.refactoring.WhereUsedQuery;
import org.openide.filesystems.JarFileSystem;
import org.openide.filesystems.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WhereUsedTest extends ExampleTestCase {
    @Test
    public void fieldUsagesFromTheCaretThroughTheAction() throws Exception {
        // The caret falls inside the second count in c.get() + c.count, a use, so the search
        // resolves to the field and lists all four occurrences, the declaration included.
        String out = run("where-used", "b/User.java:11:30");
        assertEquals(4, out.split("\n").length);
        // Reported columns are where the name begins, not the column the caret was given at.
        assertTrue(out.contains("a/Counter.java:5:16:     public int count;  |  public int <B>count</B>;"));
        assertTrue(out.contains("Counter.java:13:16:"));
        assertTrue(out.contains("User.java:10:11:         c.count = 5;  |  c.<B>count</B> = 5;"));
        assertTrue(out.contains("User.java:11:29:"));
    }

    @Test
    public void methodUsagesAreTheSameFromTheNodeAndLeaveUnrelatedMethodsOut() throws Exception {
        String out = run("where-used", "a/Counter.java:12:17");
        // The caret on get's declaration and the named address Counter.get must give identical
        // output.
        assertEquals(out, run("where-used", "a/Counter.java#Counter.get"));
        // Three hits: the declaration, the call in twiceGet and c.get() in User; User's own get()
        // and Other.get are different methods and stay out.
        assertEquals(3, out.split("\n").length);
        assertTrue(out.contains("Counter.java:12:16:") && out.contains("Counter.java:17:16:") && out.contains("User.java:11:19:"));
    }

    @Test
    public void classUsagesCountItsConstructorsImportsAndQualifiedNames() throws Exception {
        String out = run("where-used", "a/Thing.java#Thing");
        assertEquals(4, out.split("\n").length);
        // The hits are the declaration, the import, and both names in a.Thing t = new Thing(): the
        // qualified type and the constructor call.
        assertTrue(out.contains("Thing.java:3:14:") && out.contains("User.java:5:10:")
                   && out.contains("User.java:13:11:") && out.contains("User.java:13:25:"));
        // Addressing the constructor by <init> finds its declaration and the new Counter.Inner()
        // in User.
        out = run("where-used", "a/Counter.java#Counter.Inner.<init>");
        assertTrue(out, out.contains("Counter.java:21:16:") && out.contains("User.java:12:39:"));
    }

    @Test
    public void aKeywordOrBlankIsNoDeclaration() throws Exception {
        // The spot falls inside the keyword public, which names nothing, so the message shows an
        // empty name between the tags.
        assertTrue(run("where-used", "a/Counter.java:5:6").startsWith("fatal: <B></B> is not a class, method or field declaration."));
        // A blank line names nothing either and gives only a fatal message.
        assertTrue(run("where-used", "a/Counter.java:2:1").startsWith("fatal:"));
    }

    @Test
    public void theOverridingMethodsCountOnlyWhenTheUserSaysYes() throws Exception {
        // Sub.get overrides Counter.get; before any answer is placed on standard input, only the
        // declaration in Sub is listed.
        String no = run("where-used", "a/Sub.java:4:16");
        assertEquals(1, no.split("\n").length);
        assertTrue(no.contains("Sub.java:4:16:"));
        // Answering yes pulls in the uses of the overridden Counter.get: its declaration and the
        // call through a Counter in User.
        System.setIn(new ByteArrayInputStream("yes\n".getBytes()));
        String yes = run("where-used", "a/Sub.java:4:16");
        assertTrue(yes, yes.contains("Counter.java:12:16:") && yes.contains("User.java:11:19:") && yes.contains("Sub.java:4:16:"));
    }

    @Test
    public void declarationKinds() throws Exception {
        run("install");
        int[] kinds = new int[3];
        String[] targets = {"a/Counter.java:12:17", "a/Counter.java:5:17", "a/Counter.java:4:15"};
        for (int i = 0; i < 3; i++)
            kinds[i] = new WhereUsedQuery(ex.document(targets[i]), ex.caret(targets[i])).getDeclarationKind();
        // Expected kinds are 1 for the method get, 2 for the field count and 3 for the class
        // Counter.
        assertEquals("1 2 3", kinds[0] + " " + kinds[1] + " " + kinds[2]);
    }

    @Test
    public void usagesOfTwoDeclarationsAtOnce() throws Exception {
        // The third address points at the local variable x, whose quoted text is its whole
        // declaration with initializer.
        String out = run("usages", "a/Counter.java:5:17", "a/Counter.java#Counter.get", "b/User.java:11:13");
        assertTrue(out, out.contains("uses of \"public int count\" [2 uses]") && out.contains("uses of \"public int get()\" [2 uses]"));
        assertTrue(out, out.contains("uses of \"int x = c.get() + c.count\" [1 uses]"));
    }

    @Test
    public void theClassPathHoldsTheMountedJarsAndTheSourcePathTheFolders() throws Exception {
        JarFileSystem a = new JarFileSystem(), b = new JarFileSystem();
        // Writes two empty jar files so that each can be mounted as a jar file system.
        new JarOutputStream(new FileOutputStream(new File(root, "a.jar"))).close();
        new JarOutputStream(new FileOutputStream(new File(root, "b.jar"))).close();
        a.setJarFile(new File(root, "a.jar"));
        b.setJarFile(new File(root, "b.jar"));
        Repository.getDefault().addFileSystem(a);
        Repository.getDefault().addFileSystem(b);
        try {
            // Both jars must appear in the order they were added, joined by the platform path
            // separator.
            assertEquals(root + "/a.jar" + File.pathSeparator + root + "/b.jar", ClassPathManager.getClassPathString());
            // The only source folder expected is root itself.
            assertEquals(root.getPath(), ClassPathManager.makeSourcePath(ClassPathManager.getSrcDirs()));
        } finally {
            Repository.getDefault().removeFileSystem(a);
            Repository.getDefault().removeFileSystem(b);
        }
    }
}
