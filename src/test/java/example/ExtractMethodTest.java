/*
 * Runs the extract command of Example on selections in p/Calc.java of the copied sample and checks
 * the printed signature and the rewritten source. Each selection is FILE:LINE:COL-LINE:COL, and
 * Example.action turns it into editor offsets with the end column included. The method name is
 * typed into the panel's text field. The last test gathers the fatal problems that stop the
 * refactoring before anything is saved.
 */
package example;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ExtractMethodTest extends ExampleTestCase {
    @Test
    public void selectedStatementsBecomeAMethodAfterTheEnclosingOneAndACall() throws Exception {
        String out = run("extract", "p/Calc.java:8:9-9:22", "add");
        // The signature line is printed from the panel's text area before prepare, so it is the
        // first output.
        assertTrue(out, out.startsWith("signature: int add(int a, int b)\n"));
        String calc = read("p/Calc.java");
        assertTrue(calc, calc.contains("        int b = a + 1;\n        int sum = add(a, b);\n        System.out.println(sum);"));
        // The new method is placed right after the enclosing method, with its brace on a line of
        // its own.
        assertTrue(calc.contains("        return sum;\n    }\n    int add(int a, int b)\n    {\n        int sum = a + b;\n        sum = sum * 2;\n        return sum;\n    }\n"));
        assertCompiles();
    }

    @Test
    public void inAStaticMethodTheNewMethodIsStatic() throws Exception {
        run("extract", "p/Calc.java:16:9-17:22", "add");
        assertTrue(read("p/Calc.java").contains("    static int add(int a, int b)\n"));
        assertCompiles();
    }

    @Test
    public void aVariableReadByItsOwnAssignmentIsAParameter() throws Exception {
        // A single-line selection whose assignment reads sum itself, so sum becomes both parameter
        // and result.
        String out = run("extract", "p/Calc.java:17:9-17:22", "twice");
        assertTrue(out, out.startsWith("signature: static int twice(int sum)\n"));
        assertTrue(read("p/Calc.java").contains("        sum = twice(sum);\n"));
        assertCompiles();
    }

    @Test
    public void aCalledMethodsCheckedExceptionsAreThrown() throws Exception {
        // The selected call throws checked exceptions, which the new method declares; the missing
        // import is added.
        run("extract", "p/Calc.java:38:9-38:34", "close");
        String calc = read("p/Calc.java");
        assertTrue(calc, calc.contains("void close(String f) throws IOException, FileNotFoundException\n") && calc.contains("import java.io.IOException;"));
        assertCompiles();
    }

    @Test
    public void returnsTwoResultsJumpsOutCutStatementsAndBadNamesAreRefused() throws Exception {
        // Every run here fails a check, so the file is never changed between them and each run
        // sees the original source.
        assertTrue(run("extract", "p/Calc.java:10:9-11:19", "f").contains("fatal: The selection holds a return statement."));
        String two = run("extract", "p/Calc.java:24:9-25:18", "f");
        assertTrue(two, two.contains("fatal: The selection assigns more than one variable") && two.contains("<LI>x") && two.contains("<LI>y"));
        assertTrue(run("extract", "p/Calc.java:31:13-31:34", "f").contains("fatal: The selection holds a break or continue that jumps out of it."));
        assertTrue(run("extract", "p/Calc.java:8:12-9:22", "f").contains("fatal: Select one or more whole statements."));
        // Same selection as the first test; only the name is refused, as it starts with a digit.
        assertTrue(run("extract", "p/Calc.java:8:9-9:22", "1f").contains("fatal: <B>1f</B> is not a valid Java identifier."));
    }
}
