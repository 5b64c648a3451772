/*
 * Exercises the rename refactoring on the sample sources, both through run and directly through
 * RenameRefactoring. Only the symbol and its resolved uses may change, not same-named members of
 * unrelated classes. A class rename also renames its file. Comments and strings change only when
 * the comments option is given. Refused or failing renames leave the files as they were. The
 * direct test keeps the call order preCheck, setParameters, prepare, doIt, and expects every step
 * but the last to return no problem.
 */
package example;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.netbeans.api.refactoring.Problem;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.refactoring.RenameRefactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RenameTest extends ExampleTestCase {
    @Test
    public void aMethodAndEveryCallOfItAreRenamedAndNothingElse() throws Exception {
        String counter = read("a/Counter.java"), user = read("b/User.java");
        String out = run("rename", "a/Counter.java#Counter.get", "fetch");
        assertTrue(out, out.contains("saved"));
        // Only the declaration of get and the call in twiceGet may differ in Counter; the rest of
        // the file must stay byte for byte the same.
        assertEquals(counter.replace("int get()", "int fetch()").replace("get() * 2", "fetch() * 2"), read("a/Counter.java"));
        assertEquals(user.replace("c.get()", "c.fetch()"), read("b/User.java"));
        // Sub overrides get and Other has an unrelated get, yet neither is renamed.
        assertTrue(read("a/Sub.java").contains("int get()") && read("a/Other.java").contains("int get()"));
        assertCompiles();
    }

    @Test
    public void aNestedClassAndATopLevelClassWithItsFileAreRenamedWithTheirUses() throws Exception {
        // The address points at the first letter of Inner in its class declaration; the
        // constructor named after the class must follow the new name.
        run("rename", "a/Counter.java:20:25", "Nest");
        assertTrue(read("a/Counter.java").contains("public static class Nest {\n        public Nest() {"));
        assertTrue(read("b/User.java").contains("Counter.Nest i = new Counter.Nest();"));
        run("rename", "a/Thing.java#Thing", "Item");
        // A top-level class rename writes the class into a file of the new name and deletes the
        // old file.
        assertTrue(read("a/Item.java").contains("public class Item {") && !new File(root, "a/Thing.java").exists());
        // Inside the qualified a.Thing only the simple name changes, and the package prefix stays.
        assertTrue(read("b/User.java").contains("a.Item t = new Item();"));
        assertCompiles();
    }

    @Test
    public void theNameOfAnotherFieldIsRefused() throws Exception {
        String counter = read("a/Counter.java");
        // limit is another field of Counter, so renaming count to it is refused; lastLine compares
        // just the final line of the output.
        assertEquals("fatal: A field <B>limit</B> already exists in <B>Counter</B>.\n", lastLine(run("rename", "a/Counter.java:5:17", "limit")));
        assertEquals(counter, read("a/Counter.java"));
    }

    @Test
    public void commentsAndStringsChangeOnlyWhenAsked() throws Exception {
        // Without the comments option the comment and the string literal in User.java keep the
        // word count, while the field access changes to total.
        run("rename", "a/Counter.java:5:17", "total");
        assertTrue(read("b/User.java").contains("// the count of c; \"count\" too") && read("b/User.java").contains("c.total = 5;"));
        // The later assertions expect every count in User.java, comment and string included, to
        // read total after this edit, so the next rename has non-code uses to find.
        edit("b/User.java", "count", "total");
        // Last.java holds the name only in a comment after the class, and the file has no final
        // newline.
        Files.write(new File(root, "c/Last.java").toPath(), "package c;\nclass Last {\n}\n// see total".getBytes());
        run("rename", "a/Counter.java:5:17", "sum", "comments");
        assertTrue(read("c/Last.java").endsWith("}\n// see sum"));
        assertTrue(read("b/User.java").contains("// the sum of c; \"sum\" too") && read("b/User.java").contains("label = \"sum\";"));
        // Counter's javadoc still says count, since that word was never turned into total, so only
        // whole-word matches of total are renamed.
        assertTrue(read("a/Counter.java").contains("see count.") && read("b/User.java").contains("c.sum = 5;"));
        assertCompiles();
    }

    @Test
    public void anUnchangedNameAnInvalidOneAndAConstructorAreRefused() throws Exception {
        assertTrue(run("rename", "a/Counter.java:5:17", "count").contains("fatal: The new name is the same as the old one."));
        assertTrue(run("rename", "a/Counter.java:5:17", "2x").contains("fatal: <B>2x</B> is not a valid Java identifier."));
        assertTrue(run("rename", "a/Counter.java#Counter.<init>", "Make").contains("fatal: A constructor cannot be renamed"));
    }

    @Test
    public void aChangeThatFailsIsReportedAndTheOthersAreUndone() throws Exception {
        String counter = read("a/Counter.java");
        // Bypasses run so the document can be changed between prepare and doIt.
        RenameRefactoring r = new RenameRefactoring(ex.node("a/Counter.java#Counter.count"));
        ArrayList elements = new ArrayList();
        assertNull(r.preCheck());
        assertNull(r.setParameters("total", false));
        assertNull(r.prepare(elements));
        // The document is fetched by a file:line:col address; removing everything past its first
        // 100 characters drops the code where prepare found the uses.
        BaseDocument user = ex.document("b/User.java:1:1");
        user.remove(100, user.getLength() - 100);   // the editor cut the uses away after the preview
        Problem p = r.doIt(elements);
        // doIt must report a fatal problem, and Counter.java, whose own change could succeed, must
        // be back to its earlier text.
        assertTrue(p != null && p.isFatal());
        assertEquals(counter, read("a/Counter.java"));
    }

    /**
     * Returns the last line of the output with its newline put back, so a whole message can be
     * compared; split drops trailing empty strings, so "a\nb\n" gives "b\n", and an empty string
     * gives just "\n".
     */
    static String lastLine(String out) {
        String[] l = out.split("\n");
        return l[l.length - 1] + "\n";
    }
}
