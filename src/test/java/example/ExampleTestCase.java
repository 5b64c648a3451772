/*
 * The fixture for the example tests. Before each test, mount copies the sample tree into a new
 * temporary folder and builds an Example on it. The Example's constructor mounts the folder and
 * registers the Java loader. run feeds one command to that Example and returns what it printed.
 * read, edit and assertCompiles look at or change the copied files. unmount removes the filesystem
 * again, so each test sees only its own copy.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.openide.filesystems.Repository;

import static org.junit.Assert.assertEquals;

/** Copies the sample tree to a new temporary folder, mounts it as the example does, and runs the
    example's commands on it. */
public abstract class ExampleTestCase {
    File root;
    Example ex;

    @Before
    public void mount() throws Exception {
        // A fresh copy per test, so the edits and saved refactorings of one test never reach
        // another.
        root = Files.createTempDirectory("sample").toFile();
        Path from = Paths.get("src/test/resources/sample");
        try (Stream<Path> s = Files.walk(from)) {
            for (Object o : s.toArray()) {
                Path p = (Path) o;
                // The relative path is resolved as a string, so the sample's path maps onto the
                // temporary root.
                Path to = root.toPath().resolve(from.relativize(p).toString());
                // Files.walk visits a directory before its contents, so every folder exists before
                // the files in it are copied.
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        ex = new Example(root);
        // Any read from standard input during a test sees end of stream at once.
        System.setIn(new ByteArrayInputStream(new byte[0]));
    }

    @After
    public void unmount() {
        // Without this, the next test's Example would find the old folder still mounted next to
        // its own.
        Repository.getDefault().removeFileSystem(ex.fs);
    }

    /** The example's output for the command, the source folder put first. */
    String run(String... args) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before it is read.
        ex.out = new PrintStream(b, true);
        String[] all = new String[args.length + 1];
        // The root goes first because Example.command treats args[0] as the mounted folder and
        // reads the command from args[1].
        all[0] = root.getPath();
        System.arraycopy(args, 0, all, 1, args.length);
        // command is called instead of main, so the usage check is skipped and exceptions reach
        // the test.
        ex.command(all);
        return b.toString();
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()));
    }

    void edit(String path, String from, String to) throws Exception {
        String s = read(path);
        // Every occurrence of from is replaced, not only the first.
        Files.write(new File(root, path).toPath(), s.replace(from, to).getBytes());
    }

    /** javac compiles the whole tree. */
    void assertCompiles() throws Exception {
        ArrayList args = new ArrayList();
        args.add("-d");
        // Class files go to a separate temporary folder, so they never show up in snapshots of the
        // source tree.
        args.add(Files.createTempDirectory("classes").toString());
        try (Stream<Path> s = Files.walk(root.toPath())) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        // The null streams leave javac on the standard ones, and any compile error makes the
        // return value non-zero.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));
    }
}
