package org.netbeans.modules.refactoring;

import com.sun.forte4j.Debug;
import com.sun.forte4j.refactor.PotentialNameClashes;
import com.sun.forte4j.refactor.TreeUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.undo.UndoableEdit;

import org.netbeans.api.refactoring.Problem;
import org.netbeans.core.NbTopManager;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.java.parser.CompilationUnit;
import org.netbeans.modules.editor.java.parser.JavaParser;
import org.openide.ErrorManager;
import org.openide.cookies.EditorCookie;
import org.openide.cookies.SourceCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.text.EditorSupport;
import org.openide.text.PositionBounds;
import org.openide.text.PositionRef;
import org.openide.util.NbBundle;

/**
 * This is the refactoring action class.
 * This class represents all information and methods necessary for
 * renaming a class, member variable and member method.
 */

public class RenameRefactoring extends WhereUsedQuery {

    /**
     * Holds the name only once setParameters accepts it; a rejected name leaves the earlier value
     * in place.
     */
    String newName;
    boolean needCommentAndStringUsages = false;
    BaseDocument sourceDoc = null;
    DataObject dataObject = null;
    private Collection nonCodeUses = null;

    /**
     * Creates information for renaming at the Node,
     * for which the Cookies were already find.
     */
    public RenameRefactoring(Node node) {
        super(node);
        // The node must supply a DataObject whose primary file maps to a local file, since both
        // are dereferenced without a check. The Class is looked up once and cached in the static
        // field.
        dataObject = (DataObject) node.getCookie(dataObjectClass == null
                ? (dataObjectClass = loadClass(
                "org.openide.loaders.DataObject")) : dataObjectClass);
        FileObject sourceFO = dataObject.getPrimaryFile();
        sourceDoc = Util.getDocument(FileUtil.toFile(sourceFO).getPath());
    }

    /**
     * Creates information for renaming at the BaseDocument, using the
     * caretPosition. This constructor is for Editor usage.
     */
    public RenameRefactoring(BaseDocument doc, int caretPosition) {
        super(doc, caretPosition);
        // No DataObject is set here, so doIt skips the source synchronization step for renames
        // started from the editor.
        sourceDoc = doc;
    }

    /**
     * Receive parameters for renaming. This method must be
     * called before doIt(). <BR>
     *
     * @param newName new proposed name for element
     * @param needCommentAndStringUsages if False, the comment and string
     *      references will not be affected by the renaming. If True, all
     *      occurrence in comments and string will be changed as well.
     * @return a fatal <CODE>Problem</CODE> if the new name is unchanged or
     *      not a valid identifier, otherwise null.
     */
    public Problem setParameters(String newName,
            boolean needCommentAndStringUsages) {
        // The flag is stored before validation, so it is kept even when the name is rejected.
        this.needCommentAndStringUsages = needCommentAndStringUsages;
        return setParameters(newName);
    }

    /**
     * Receive parameters for renaming. This method must be
     * called before prepare(). <BR>
     *
     * @param newName new proposed name for element
     *
     * @return a fatal <CODE>Problem</CODE> if the new name is unchanged or
     *      not a valid identifier, otherwise null.
     */
    public Problem setParameters(String newName) {
        if (newName.equals(declName)) {
            return new Problem(true, getString("MSG_NoChange"));
        } else {
            // Any result other than -1 counts as an invalid identifier.
            if (Util.isJavaIdentifier(newName) != -1) {
                return new Problem(true, getString("MSG_NotId", newName));
            }
        }

        // Reached only when the name differs from declName and is a valid identifier.
        this.newName = newName;
        return null;
    }

    /**
     * PreCheck the element to be renamed.<BR>
     * This method first parse the source file. If there are syntax errors
     * in it, the method returns a corresponding Problem object; otherwise
     * it checks whether the element to be renamed is a class, field or
     * method declared in a Java source file and is not a constructor.
     * If so, the method returns null, otherwise a corresponding Problem
     * object is returned.
     *
     * @return a <CODE>Problem</CODE> object indicating
     *      whether refactoring preCheck was success or not.
     */
    public Problem preCheck() {
        Problem p = super.preCheck();

        try {
            // Parses the whole document; a null compilation unit means the text has syntax errors.
            // A BadLocationException is only logged, and the checks below still run.
            JavaParser jp = JavaParser.parseIt(
                    sourceDoc.getText(0, sourceDoc.getLength()));
            CompilationUnit cuNode = jp.getCompilationUnit();
            if (cuNode == null) {
                if (Debug.isEnabled()) {
                    Debug.debug(this, "cuNode is NULL");
                }
                return new Problem(true, getString("MSG_SyntaxErrors"));
            }
        } catch (BadLocationException e) {
            if (Debug.isEnabled()) {
                Debug.logDebugException("BadLocationException", e, true);
            }
            ErrorManager.getDefault().notify(
                    ErrorManager.INFORMATIONAL, e);
        }

        if (!isClassFieldOrMethod()) {
            return new Problem(true, getString("MSG_NotDecl", declName));
        }

        if (p != null) {
            return p;
        }

        String srcFile =
                fu.declSrcFile;
        // Only declarations whose source is a .java file can be renamed; a missing source file is
        // rejected too.
        if (srcFile == null || !srcFile.endsWith(".java")) {
            return new Problem(true, getString("MSG_NoSrcFile", declName));
        }

        if (TreeUtils.isConstructor(decl)) {
            return new Problem(true, getString("MSG_RenameConstructor"));
        }

        return null;
    }


    /**
     * Check the new element name for the renaming.
     *
     * @param newName new proposed name for element
     *
     * @return problem, a <CODE>Problem</CODE> object indicating whether
     *  the new name is acceptable.
     **/
    public Problem checkParameters(String newName) {
        // Goes through setParameters, so an accepted name is also stored.
        return setParameters(newName);
    }

    /**
     *
     * Prepare refactoring.
     *
     * @return problems, a Problem object.
     **/
    public Problem prepare(Collection elements) {
        // A problem from the superclass wins over every check below.
        Problem p = super.prepare(elements);

        if (p != null) {
            return p;
        }

        // Resolved from decl only when the superclass left it unset.
        if (declSym == null) {
            declSym =
                    TreeUtils.getSymbolForDecl(decl);
        }

        // A potential clash stops preparation before comment and string uses are gathered.
        PotentialNameClashes clashes = fu.getClashes(decl, newName, declSym);
        if (clashes != null) {
            return Util.getProblemsFromClashes(clashes, newName);
        }

        // Merges comment and string offsets into docOffsets, so it must run before the read-only
        // check for those documents to be covered.
        if (needCommentAndStringUsages) {
            getCommentAndStringUses();
        }

        return Util.checkReadOnly(docOffsets.keySet());
    }

    /**
     * Do it refactoring.
     *
     * @return problems, a Problem object.
     */
    public Problem doIt(Collection elements) {
        // Every offset, in code or in text, replaces exactly the old name's length.
        int len = declName.length();
        UndoableEdit prevEdit = null;
        Problem p = null;
        Util.filterOutDisabled(docOffsets, elements);
        try {

            // synchronize source and document
            if (dataObject != null) {
                SourceCookie.Editor ed =
                        (SourceCookie.Editor) dataObject
                        .getCookie(
                        sourceCookieEditorClass == null
                        ? (sourceCookieEditorClass = loadClass(
                        "org.openide.cookies.SourceCookie$Editor"))
                        : sourceCookieEditorClass);
                if (ed != null) {
                    org.openide.util.Task t =
                            ed.prepareDocument();
                    // Waits for the document to be ready before any offset is edited; the
                    // getClasses result is unused.
                    t.waitFinished();
                    ed.getSource().getClasses();
                }
            }

            for (Iterator iter = docOffsets.keySet().iterator(); iter.hasNext(); ) {

                BaseDocument doc = (BaseDocument) iter.next();

                // The array must be ascending for the back-to-front loop below. For example, with
                // offsets {10, 40}, a 3-character name and a 5-character new name, replacing at 10
                // first would move the second use to 42.
                int[] offsets = (int[]) docOffsets.get(doc);

                boolean locked = false;
                try {

                    // replace from the end so earlier offsets stay valid
                    for (int i = offsets.length;
                            i-- > 0; ) {

                        int offset = offsets[i];

                        // Offsets of -1 are not replaced.
                        if (offset == -1) {
                            continue;
                        }
                        // The lock is taken on the first real offset only, so a document holding
                        // only -1 entries is never locked. Each lock receives the edit returned by
                        // the previous document's unlock.
                        if (!locked) {
                            doc.refactoringLock(prevEdit);
                        }
                        locked = true;

                        doc.replace(
                                offsets[i], len, newName, null);

                    }
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    p = new Problem(true, getString("MSG_ChangeFailed", e.getMessage()));
                } finally {
                    // Runs in finally, so a document that failed part way is still unlocked.
                    if (locked && doc != null) {

                        prevEdit = doc.refactoringUnlock();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            p = new Problem(true, getString("MSG_ChangeFailed", t.toString()));
        } finally {
            // After a failure the edits made up to that point are undone before saving.
            if (p != null && prevEdit != null) prevEdit.undo();
            NbTopManager.get().saveAll();
        }

        if (p == null) Util.removeAnyClassFiles(decl, fu.declSrcFile);

        return p;
    }


    public boolean isQuery() {
        return false;
    }

    public Collection getCommentAndStringUses() {

        // The result is cached after the first call. When the flag is off, an empty list is cached
        // and returned from then on.
        if (nonCodeUses != null) {
            return nonCodeUses;
        }

        nonCodeUses = new ArrayList();

        if (!needCommentAndStringUsages) {
            return nonCodeUses;
        }

        HashMap uses =
                fu.getNonCodeUses(declSym, declName, fu.declSrcFile);

        Object[] keys = uses.keySet().toArray();
        // Files are visited in sorted name order.
        Arrays.sort(keys);
        fireProgressListenerStart(103, uses.size());

        try {
            for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {

                fireProgressListenerStep();

                String fileName = (String) keys[keyIndex];
                int[] usesInFile = (int[]) uses.get(fileName);

                BaseDocument doc = null;
                try {

                    EditorSupport editorSup = null;
                    org.openide.filesystems.FileObject fo =
                            Util.getFileObject(fileName, srcDirs);
                    // Files with no FileObject are skipped.
                    if (fo == null) {
                        continue;
                    }
                    DataObject dobj = DataObject.find(fo);

                    SourceCookie sc = (SourceCookie) dobj
                            .getCookie(
                            sourceCookieClass == null
                            ? (sourceCookieClass = loadClass(
                            "org.openide.cookies.SourceCookie"))
                            : sourceCookieClass);

                    sc.getSource();

                    EditorCookie editor = (EditorCookie) dobj
                            .getCookie(
                            editorCookieClass == null
                            ? (editorCookieClass = loadClass(
                            "org.openide.cookies.EditorCookie"))
                            : editorCookieClass);

                    doc =
                            (BaseDocument) editor.openDocument();
                    editorSup = (EditorSupport) dobj
                            .getCookie(
                            editorSupportClass == null
                            ? (editorSupportClass = loadClass(
                            "org.openide.text.EditorSupport"))
                            : editorSupportClass);

                    // Zero-length bounds at the start of the file, used for the FileElement.
                    PositionRef start = editorSup.createPositionRef(0,
                            Position.Bias.Forward);
                    PositionRef end = editorSup.createPositionRef(0,
                            Position.Bias.Backward);
                    FileElement fe = new FileElement(fo, new PositionBounds(
                            start, end));

                    // Sorted so elements appear in position order and the converted offsets stay
                    // ascending. Each entry is overwritten with its document offset after its
                    // element is built from the raw position.
                    Arrays.sort(usesInFile);
                    for (int i = 0; i < usesInFile.length; i++) {

                        int pos = usesInFile[i];
                        nonCodeUses.add(createNonJavaUsageElement(fe,
                                editorSup, declName.length(), doc, fileName, pos));
                        usesInFile[i] = Util.getDocOffset(doc, pos);
                    }

                    int[] codeRefs = (int[]) docOffsets.get(doc);

                    // Merging keeps one ascending array per document, as doIt requires.
                    if (codeRefs != null) {
                        docOffsets
                                .put(doc, mergeAndSort(codeRefs, usesInFile));
                    } else {
                        docOffsets.put(doc, usesInFile);
                    }


                } catch (BadLocationException e) {
                    // A failure in one file is printed and the remaining files are still
                    // processed.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            fireProgressListenerStop();
        }

        return nonCodeUses;
    }

    /**
     * Duplicates are kept. For example, {5, 30} and {12} give {5, 12, 30}.
     */
    int[] mergeAndSort(int[] codeRefs, int[] usesInFile) {

        int[] retVal = new int[codeRefs.length +
                usesInFile.length];

        System
                .arraycopy(codeRefs, 0, retVal, 0, codeRefs.length);
        System.arraycopy(usesInFile, 0,
                retVal, codeRefs.length, usesInFile.length);
        Arrays.sort(retVal);

        return retVal;
    }

    CommentStringUsageElement createNonJavaUsageElement(FileElement fe,
            EditorSupport editorSup, int len, BaseDocument doc,
            String fileName, int pos) throws BadLocationException {

        // Line and column are 1-based; line - 1 and line give the start of this row and the next.
        int line = TreeUtils.getLine(pos);

        int column = TreeUtils.getColumn(pos);

        int offset = Utilities.getRowStartFromLineOffset(doc, line - 1);
        int offset2 = Utilities.getRowStartFromLineOffset(doc, line);
        // On the last row there is no next row start, so the text ends at the row end.
        if (offset2 == -1) offset2 = Utilities.getRowEnd(doc, offset);
        PositionRef start = editorSup.createPositionRef(offset,
                Position.Bias.Forward);
        PositionRef end = editorSup.createPositionRef(offset2,
                Position.Bias.Backward);

        // highlight the usage within its line
        StringBuffer text = new StringBuffer(doc.getText(offset, offset2 - offset));
        // The closing tag goes in first so that its index is not shifted by the opening tag. With
        // column 5 and len 3, </B> goes at index 7 and then <B> at 4.
        text.insert(column - 1 + len, "</B>");
        text.insert(column - 1, "<B>");
        return new CommentStringUsageElement(fileName, fe,
                Util.getDocOffset(doc, pos), text.toString(), new PositionBounds(start, end));
    }

    public String getString(String s) {
        return NbBundle.getMessage(
                renameRefactoringClass == null
                ? (renameRefactoringClass = loadClass(
                "org.netbeans.modules.refactoring.RenameRefactoring"))
                : renameRefactoringClass, s);
    }

    public String getString(String s, Object arg) {
        // A null argument formats as an empty string; any other argument is wrapped in <B> tags.
        if (arg == null) {
            return new MessageFormat(NbBundle.getMessage(
                    renameRefactoringClass == null
                    ? (renameRefactoringClass = loadClass(
                    "org.netbeans.modules.refactoring.RenameRefactoring"))
                    : renameRefactoringClass, s))
                    .format(new Object[]{""});
        }

        return new MessageFormat(NbBundle.getMessage(
                renameRefactoringClass == null
                ? (renameRefactoringClass = loadClass(
                "org.netbeans.modules.refactoring.RenameRefactoring"))
                : renameRefactoringClass, s))
                .format(new Object[]{"<B>" + arg + "</B>"});
    }

    // lazily loaded classes used for cookie and bundle lookups
    static Class dataObjectClass;
    static Class sourceCookieEditorClass;
    static Class sourceCookieClass;
    static Class editorCookieClass;
    static Class editorSupportClass;
    static Class renameRefactoringClass;

    static Class loadClass(
            String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so callers need no checked-exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
