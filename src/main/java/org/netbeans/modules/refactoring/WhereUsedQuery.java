/*
 * Finds every use of one class, method or field and turns each use into a UsageElement showing its
 * source line. A constructor first locates the declaration, either from a node's DataObject or
 * from a caret position in an editor document, and stores the tree node, the symbol and the name.
 * Callers then use preCheck() to reject non-local files and non-declarations, and prepare() to run
 * the search, offer to include overriding methods, and fill the collection through addUses().
 * addUses() also records each document's use offsets in docOffsets, which subclasses that are not
 * plain queries check for guarded text.
 */
package org.netbeans.modules.refactoring;

import com.sun.forte4j.Debug;
import com.sun.forte4j.lwp.Cache;
import com.sun.forte4j.refactor.FindUsages;
import com.sun.forte4j.refactor.FindUsagesResult;
import com.sun.forte4j.refactor.TreeUtils;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.api.refactoring.AbstractRefactoring;
import org.netbeans.api.refactoring.Problem;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.NbEditorUtilities;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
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

/** Finds the usages of a selected class, method or field.
*/
public class WhereUsedQuery extends AbstractRefactoring {
    /**
     * Declaration kind the search is limited to; 0 accepts any kind, while any other value must
     * equal the result's declarationType or findUsages() throws InvalidDeclarationKind.
     */
    protected int kind = 0;
    /**
     * Set by setMemberKind(): 2 for a variable, 1 for a method, 3 for a class, -1 otherwise; it
     * stays 0 when a constructor returns early on a non-local file.
     */
    int declKind; //declaration kind
    /**
     * When false, the constructors stop before the lookup, so decl and declName stay null and
     * preCheck() reports a fatal problem.
     */
    boolean localFS; //filesystem is on the local disk
    /** pre-check was done */
    boolean donePreCheck = false;

    String declName;    //declaration name
    /**
     * Maps each file name (String) to a map whose keys are the Tree nodes of the uses in that
     * file.
     */
    HashMap uses;
    Tree decl; //declaration node found on the clicked element
    Symbol declSym; //symbol found on the clicked element (for binary usage)
    FindUsagesResult fur;
    
    // this maps documents to int[] for preprocessing
    HashMap docOffsets = new HashMap();
    // this maps documents to file names for preprocessing
    HashMap docToFileName = new HashMap();

    /**
     * Field initializers run before any constructor body, so fu is built from this first array of
     * source directories.
     */
    String[] srcDirs = ClassPathManager.getSrcDirs();
    FindUsages fu = ClassPathManager.getFindUsages(srcDirs);

    /**
     * A null decl fails every instanceof test and yields -1.
     */
    void setMemberKind() {
        if (decl instanceof Tree.VarDef)
            declKind = 2;
        else if (decl instanceof Tree.MethodDef)
            declKind = 1;
        else if (decl instanceof Tree.ClassDef)
            declKind = 3;
        else
            declKind = -1;
    }
    public int getDeclarationKind() { return declKind; }
    public String getDeclName() { return declName; }
    
    /** DataObject was found in node */
    public WhereUsedQuery(Node n) {
        // The Class for DataObject is loaded once and kept in a static field, the same lazy
        // pattern used for every cookie lookup below.
        DataObject dob = (DataObject)n.getCookie(
            dataObjectClass == null ? (dataObjectClass = classForName("org.openide.loaders.DataObject")) : dataObjectClass);
        localFS = Util.checkLocalFS(dob);
        if (!localFS) return;
        
        // If the lookup fails with an AssertionError, decl stays null and the constructor still
        // goes on to read the name and kind.
        try {
            decl = Util.findDeclNode(n, fu);
        }
        catch (AssertionError err) {
            if (Debug.isEnabled()) Debug.logDebugException("AssertionError", err, true);  //NOI18N
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, err);
        }
        
        declName = fu.getDeclarationName(decl);
        declSym = fu.declSym;
        // A symbol's name, when one was found, replaces the name taken from the tree node.
        if (declSym != null)
            declName = TreeUtils.getNameString(declSym);
        setMemberKind();
    }

    public WhereUsedQuery(BaseDocument doc, int caretPosition) {
        this(doc, caretPosition, false);
    }
    
    /** Declaration is looked up at the caret position in the document */
    public WhereUsedQuery(BaseDocument doc, int caretPosition
, boolean findNearestClass) {
        // Only srcDirs is re-read here; fu keeps the instance built by the field initializer.
        srcDirs = ClassPathManager.getSrcDirs();
        // Only this constructor attaches the query as the progress monitor of fu.
        fu.setProgressMonitor(this);
        try {
            // Moves to the word start plus one, so a caret anywhere in a word whose first
            // character is at offset 40 resolves to offset 41.
            caretPosition = Utilities.getWordStart(doc, caretPosition)+1;
            
            //javac counts lines from 0
            int line = Utilities.getLineOffset(doc, caretPosition) + 1;
            //javac counts columns from 0
            int col = Util.getCharOffset(doc, caretPosition) + 1;
            
            DataObject dob = NbEditorUtilities.getDataObject(doc);
            localFS = Util.checkLocalFS(dob);
            // Returning here skips setMemberKind(), so declKind keeps its default 0.
            if (!localFS) return;

            //file name from dataobject
            String fileName = FileUtil.toFile(dob.getPrimaryFile()).getPath();
            
            decl = fu.findDeclarationNode(fileName, line, col, findNearestClass);
            declName = fu.getDeclarationName(decl);
            declSym = fu.declSym;

            if (declSym != null)
                declName = TreeUtils.getNameString(declSym);
        }
        catch (BadLocationException ex) {
            // After a bad offset the declaration fields stay unset and the method still runs
            // setMemberKind().
            ex.printStackTrace();
        }
        catch (AssertionError err) {
            if (Debug.isEnabled()) Debug.logDebugException("AssertionError", err, true);  //NOI18N
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, err);
        }
        
        setMemberKind();
    }
    
    /**
     * The symbol is tested first because it is the only thing available for a declaration found in
     * binary form; without one the tree node decides.
     */
    public boolean isClassFieldOrMethod() {
        if (declSym != null)
            return declSym instanceof Symbol.ClassSymbol ||
                   declSym instanceof Symbol.MethodSymbol ||
                   declSym instanceof Symbol.VarSymbol;
        else
            return decl != null && (decl instanceof Tree.ClassDef || decl instanceof Tree.MethodDef || decl instanceof Tree.VarDef);
    }
    
    /**
     * Returns null when the query may run; each problem it returns is created with its first
     * argument set to true.
     */
    public Problem preCheck() {
        if (!localFS)
            return new Problem(true, getString("MSG_OnlyDirectories"));  //NOI18N

        if (!isClassFieldOrMethod())
            return new Problem(true, getString("MSG_NotDecl", declName == null ? "" : declName)); //NOI18N
        return null;
    }
    
    /**
     * A tree node takes precedence and passes kind, while the symbol-only search ignores kind; if
     * both are null, fur keeps its previous value.
     */
    protected void findUsages() throws InvalidDeclarationKind {
        if (decl != null)
            fur = fu.findUsages(srcDirs, decl, kind);
        else if (declSym != null)
            fur = fu.findUsages(srcDirs, declSym);
        if (fur == null) return;
        if (kind != 0 && kind != fur.declarationType)
            throw new InvalidDeclarationKind();
    }
 
    /**
     * Fills elements in this order: search, derive the symbol from the tree if none was found,
     * optionally search again with overriding methods, then build elements. Returns null when
     * nothing was found or for a plain query; other subclasses get the guarded-offset check over
     * the documents addUses() recorded.
     */
    public Problem prepare(Collection elements) {
        try {
            findUsages();
            if (declSym == null)
                declSym = TreeUtils.getSymbolForDecl(decl);
            if (fur == null) return null;
            // Answering yes switches fu to include overridden methods and repeats the search,
            // replacing fur with the wider result.
            if (fu.methodOverrides()) {
                NotifyDescriptor nd = new NotifyDescriptor(
                                                           getString("MSG_ConsiderOverriden", declName, false), //NOI18N
                                                           getString("LBL_Overriden"), //NOI18N
                                                           NotifyDescriptor.YES_NO_OPTION,
                                                           NotifyDescriptor.QUESTION_MESSAGE,
                                                           new Object[] {NotifyDescriptor.YES_OPTION, NotifyDescriptor.NO_OPTION},
                                                           null
                                                           );
                nd.setOptionType(NotifyDescriptor.YES_NO_OPTION);
                Object reply = DialogDisplayer.getDefault().notify(nd);
                if (reply == DialogDescriptor.YES_OPTION) {
                    fu.considerOverridenMethods();
                    findUsages();
                }
            }
            addUses(elements);
            if (isQuery()) return null;
            return Util.checkForGuardedOffsets(docOffsets);
        } catch (InvalidDeclarationKind ex) {
            return new Problem(true, getString("MSG_NotDecl", declName == null ? "" : declName)); //NOI18N
        }
    }
    
    
    /**
     * Needs a non-null fur and declName, which prepare() reaches only after a successful search.
     * Files are visited in sorted file-name order, one progress step per file.
     */
    protected void addUses(Collection elements) {
        try {
            uses = fur.uses;
            fireProgressListenerStart(102, uses.size());
 
            int len = declName.length();
           
            Object keys[] = uses.keySet().toArray();
            Arrays.sort(keys);

            for (int k = 0; k < keys.length; k++) {
                fireProgressListenerStep();
                
                String fileName = (String)keys[k];
                HashMap usesInFile = (HashMap)uses.get(fileName);
                BaseDocument doc = null;
                
                try {
                    EditorSupport editorSup = null;
                    // A file that cannot be mapped to a FileObject is passed over without an
                    // element.
                    FileObject fo = Util.getFileObject(fileName, srcDirs);
                    
                    if (fo != null) {
                        DataObject dobj = DataObject.find(fo);
                        SourceCookie sc = (SourceCookie)dobj.getCookie(
                            sourceCookieClass == null ? (sourceCookieClass = classForName("org.openide.cookies.SourceCookie")) : sourceCookieClass);
                        sc.getSource();
                        EditorCookie ec = (EditorCookie)dobj.getCookie(
                            editorCookieClass == null ? (editorCookieClass = classForName("org.openide.cookies.EditorCookie")) : editorCookieClass);
                    
                        EditorSupport es = (EditorSupport)dobj.getCookie(
                            editorSupportClass == null ? (editorSupportClass = classForName("org.openide.text.EditorSupport")) : editorSupportClass);
                        // Read before openDocument() so the close below only shuts documents this
                        // loop opened itself.
                        boolean isDocAlreadyOpen = es.isDocumentLoaded();
                        //opening edited document
                        doc = (BaseDocument)ec.openDocument();
                        editorSup = (EditorSupport)dobj.getCookie(
                            editorSupportClass == null ? (editorSupportClass = classForName("org.openide.text.EditorSupport")) : editorSupportClass);
                        
                        // Both positions are at offset 0, giving the file element an empty span at
                        // the start of the document.
                        PositionRef start = editorSup.createPositionRef(0, Position.Bias.Forward);
                        PositionRef end = editorSup.createPositionRef(0, Position.Bias.Backward);
                        FileElement fe = new FileElement(fo, new PositionBounds(start, end));
                        
                        Object arr[] = new Object[usesInFile.size()];
                        usesInFile.keySet().toArray(arr);

                        // Uses within a file are ordered by Util.TreeComparator, and index i below
                        // follows that order.
                        Arrays.sort(arr, new Util.TreeComparator());
                        
                        // The same array object is stored in docOffsets, so the offsets
                        // createUsageElement() writes into it are visible to the guarded-offset
                        // check.
                        int offsets[] = new int[arr.length];
                        // prepare docOffsets: the preprocessor need it
                        docOffsets.put(doc, offsets);
                        docToFileName.put(doc, fileName);
                        
                        for (int i = 0; i < arr.length; i++) {
                            elements.add(createUsageElement(i, fe, editorSup, arr, len, doc, fileName, offsets));
                        }
                            
                        // The document is closed only when no editor pane shows it, it was not
                        // already loaded, and this is not a rename, move-member or
                        // encapsulate-fields refactoring.
                        if (ec.getOpenedPanes() == null && !(this instanceof RenameRefactoring) &&
                            !(this instanceof MoveMemberRefactoring) &&
                            !(this instanceof EncapsulateFields) && !isDocAlreadyOpen)
                            ec.close();
                    }
                }
                catch (BadLocationException ex) {
                    // A bad offset ends the current file; elements already added for it remain in
                    // the collection.
                    ex.printStackTrace();
                }
                // A file that cannot be found or opened is left out, and the other files are
                // still listed.
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            } //for files
           
        }
        finally {
            // This runs in finally so the progress started above is always stopped, even after an
            // exception.
            fireProgressListenerStop();
            // Only a plain query drops its search state here; subclasses still need decl, fu and
            // fur after listing.
            if (isQuery()) cleanup();
        }
    }
    
    /**
     * Releases the search state and cached memory; docOffsets and docToFileName are cleared
     * separately by cleanUpMemory().
     */
    public void cleanup() {
        decl = null;
        declSym = null;
        fu = null;
        fur = null;
        uses = null;
        Cache.releaseCacheMemory();
    }

    /**
     * The shown text is the whole source line of the use, and the PositionBounds span it.
     */
    UsageElement createUsageElement(int i, FileElement fe, EditorSupport editorSup, Object[] arr, int len, BaseDocument doc, String fileName, int[] offsets) throws BadLocationException {
        int pos = ((Tree)arr[i]).pos;
        int line = TreeUtils.getLine(pos);
        int column = TreeUtils.getColumn(pos);
                                
        int startOffset = Utilities.getRowStartFromLineOffset(doc, line - 1);
        int endOffset = Utilities.getRowStartFromLineOffset(doc, line);
        // On the last line there is no following row, so the end of the current row is used.
        if (endOffset == -1) {
            endOffset = Utilities.getRowEnd(doc, startOffset);
        }

        PositionRef start = editorSup.createPositionRef(startOffset, Position.Bias.Forward);
        PositionRef end = editorSup.createPositionRef(endOffset, Position.Bias.Backward);
        StringBuffer text = new StringBuffer(doc.getText(startOffset,
                                                 endOffset - startOffset));

        prepareTextToDisplay(column, len, text);
            
        // Stores the use's document offset into offsets[i] while building the element; the tree
        // node is attached only for refactorings, since a plain query does not change code.
        return new UsageElement(fileName, fe, offsets[i] = Util.getDocOffset(doc, pos),
                                text.toString(),
                                new PositionBounds(start,end),
                                isQuery() ? null : arr[i]);
    }
    
    
    /**
     * Subclasses return false to enable guarded-offset checks and keep the tree nodes in their
     * elements.
     */
    public boolean isQuery() { return true; }

    /** Shortcut for getting the localizated string.
     * @return Localized text
     */
    public String getString(String key) {
        // Messages come from the bundle resolved through the ExtractMethod class.
        return NbBundle.getMessage(extractMethodClass == null ? (extractMethodClass = classForName("org.netbeans.modules.refactoring.ExtractMethod")) : extractMethodClass, key);
    }
    /** Shortcut for getting the localizated string. Set one parameter and apply bold font on it.
     * @return Localized text with one parameter set
     */    
    public String getString(String key, Object o) {        
        // The single argument is wrapped in <B> tags before it is formatted into the message.
        return new MessageFormat(NbBundle.getMessage(extractMethodClass == null ? (extractMethodClass = classForName("org.netbeans.modules.refactoring.ExtractMethod")) : extractMethodClass, key)) //NOI18N
            .format(new Object[] { "<B>" + o + "</B>" }); //NOI18N
    }    
    
    /**
     * The boolean is not read; it only selects this overload, which inserts the argument without
     * bold tags.
     */
    public String getString(String key, Object o, boolean noBold) {
        return new MessageFormat(NbBundle.getMessage(extractMethodClass == null ? (extractMethodClass = classForName("org.netbeans.modules.refactoring.ExtractMethod")) : extractMethodClass, key)) //NOI18N
            .format(new Object[] { o });
    }

    // Escapes '<' and '>' and puts the used name into bold,
    // shifting column and length by the added characters.
    private void prepareTextToDisplay(int column, int len, StringBuffer text) {
        // Replacements never contain '<' or '>', so stepping into them is harmless. Example: text
        // "x<y foo", column 5, len 3: the '<' at index 1 lies before the name, step is 3, so
        // column becomes 8.
        for (int j = 0; j < text.length(); j++) {
            char c = text.charAt(j);
            boolean replaced = false;
            int step = 0;
            if (c == '>') {
                text.replace(j, j+1, "&gt;");
                replaced = true;
                step = "&gt;".length() - 1;
            } else if (c == '<') {
                text.replace(j, j+1, "&lt;");
                replaced = true;
                step = "&lt;".length() - 1;
            }
            if (replaced) 
                if (j < column - 1)
                    column += step;
                else if (j < column + len - 1)
                    len += step;
        }

        // The closing tag goes in first so the start index stays valid; in the example, </B> goes
        // at 8-1+3 = 10 and <B> at 7, giving "x&lt;y <B>foo</B>".
        text.insert(column - 1 + len, "</B>");
        text.insert(column - 1, "<B>");
    }

    /**
     * Empties the per-document maps that addUses() filled for the guarded-offset check.
     */
    public void cleanUpMemory() {
        docOffsets.clear();
        docToFileName.clear();
    }
    
    /**
     * Lazily filled by the null-check ternaries above and reused afterwards.
     */
    static Class dataObjectClass;
    static Class sourceCookieClass;
    static Class editorCookieClass;
    static Class editorSupportClass;
    static Class extractMethodClass;
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
     * block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
