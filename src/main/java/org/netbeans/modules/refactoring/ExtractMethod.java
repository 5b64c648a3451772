/*
 * Extracts the statements selected in a Java editor into a new method and replaces them with a
 * call to it. The editor-based constructor records the selection, document and file. preCheck
 * parses the text, narrows the selection to whole statements, finds the outermost enclosing block
 * and then runs prepare(). prepare() asks the compiler-backed FindUsages for locals and exceptions
 * and derives parameters, locals, thrown exceptions and at most one returned variable.
 * prepare(Collection) builds the method text and call text and adds two UsageElements, and doIt
 * applies whichever of them remain enabled; these shared fields must be filled in that call order.
 */
package org.netbeans.modules.refactoring;

import com.sun.forte4j.Debug;
import com.sun.forte4j.refactor.FindUsages;
import com.sun.forte4j.refactor.LocalAndExcpData;
import com.sun.forte4j.refactor.PotentialNameClashes;
import com.sun.forte4j.refactor.TreeUtils;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Abort;
import com.sun.studio.tools.javac.v8.util.List;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.api.refactoring.AbstractRefactoring;
import org.netbeans.api.refactoring.Problem;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.NbEditorUtilities;
import org.netbeans.modules.editor.java.JavaFixAllImports;
import org.netbeans.modules.editor.java.parser.Block;
import org.netbeans.modules.editor.java.parser.Catch;
import org.netbeans.modules.editor.java.parser.CompilationUnit;
import org.netbeans.modules.editor.java.parser.EnclosingStatementList;
import org.netbeans.modules.editor.java.parser.IfStatement;
import org.netbeans.modules.editor.java.parser.InvalidSelectionError;
import org.netbeans.modules.editor.java.parser.JavaParser;
import org.netbeans.modules.editor.java.parser.JavaParserVisitorException;
import org.netbeans.modules.editor.java.parser.MethodDeclaration;
import org.netbeans.modules.editor.java.parser.Node;
import org.netbeans.modules.editor.java.parser.NotASequenceOfStatementsException;
import org.netbeans.modules.editor.java.parser.PrimitiveType;
import org.netbeans.modules.editor.java.parser.Statement;
import org.netbeans.modules.refactoring.ui.ExtractMethodPanel;
import org.openide.cookies.EditorCookie;
import org.openide.loaders.DataObject;
import org.openide.text.EditorSupport;
import org.openide.text.PositionRef;

public class ExtractMethod extends AbstractRefactoring
{

    // True if java source file is on the local filesystem
    boolean localFS;

    // Document start and end locations for selected java code
    int start = -1;
    /**
     * A value of -1 in either field means the editor had no selection, and preCheck rejects that.
     * Otherwise preCheck narrows both to whole statements before prepare uses them for line/column
     * lookup and as the bounds of the text that is replaced.
     */
    int end = -1;

    // Java source file document
    BaseDocument doc;

    // Outermost block enclosing the selection
    Block outerMostBlock;

    // Currently selected statement sequence
    ArrayList selectedStatements = null;

    // Textual modifier, name, returnType of created method
    String modifiers;
    String methodName;  // really an input parameter as well
    /**
     * Holds the parser's void type as a default; the header builders in the shown code take the
     * return type from varToAssign instead.
     */
    Node returnType = PrimitiveType.VOID;

    // Parameters, locals and exceptions calculated from user selection.
    ArrayList paramNodes;
    /**
     * Variables passed into the new method, in the order they were first found. getCallString and
     * getMethodHeader both walk this list by index, so call arguments and declared parameters line
     * up one for one.
     */
    ArrayList paramsToBeDeclared = new ArrayList();
    /**
     * Variables written inside the selection before any read there; they are declared at the top
     * of the new method body instead of being passed in.
     */
    ArrayList localsToBeDeclared = new ArrayList();
    /**
     * Assigned only by calculateSignature from led.excps, so getMethodHeader depends on prepare()
     * having run first; it is the source of the throws clause.
     */
    HashSet exceptions;

    // sourceFile to change
    String sourceFile;

    String textToReplace;

    // Variable to assign call value to.
    Tree.VarDef varToAssign;
    /**
     * True when the returned variable is declared inside the selection, so the call site must
     * declare it again, for example "int x = foo(a);".
     */
    boolean varToAssignNeedsDecl;

    // Locals and exceptions information from the v8 compiler.
    LocalAndExcpData led;

    // Java parser - needed to parse user requested selection
    JavaParser jp;

    // Names of thrown exceptions (for fixing imports) and variables
    // that would need to be returned from the new method.
    HashSet excpNames = new HashSet();
    /**
     * If this holds anything after calculateSignature, prepare() fails and lists the names,
     * because the new method can return only one value.
     */
    HashSet multipleVars = new HashSet();
    
    /**
     * Full text of the new method, which prepare(Collection) builds as header plus the copied
     * selection plus footer. doIt also matches this exact StringBuffer instance against each
     * element's item.
     */
    StringBuffer method;
    /**
     * Call statement that replaces the selection. Like method, doIt matches elements to it by
     * identity, not by content.
     */
    StringBuffer call;
    /**
     * Document offset at which the method text is inserted, just past the end of the enclosing
     * method or block. Because that block holds the selection, this offset is never before end.
     */
    int offsetToAppend;

    // Primary class that collects infromation using the v8 compiler api.
    FindUsages fu;

    // List of directories used when determing which classes are in scope
    String[] srcDirs;

    /**
     * Panel providing the method name and showing the resulting signature.
     */
    private ExtractMethodPanel extractMethodPanel;

    /**
     * Every call ends in IllegalArgumentException after the optional debug trace, so instances are
     * usable only through the editor-based constructor.
     */
    public ExtractMethod(org.openide.nodes.Node n) {

        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "<constructor - 1 arg>");
        }

        // only second constructor works ATM
        throw new java.lang.IllegalArgumentException();
    }

    /**
     * Copies the editor's selection bounds, document and source file path into fields for the
     * later phases. With no selection, start and end stay -1.
     */
    public ExtractMethod(JTextComponent target, int caretPosition)
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "<constructor - 2 arg>");
        }
        // With a null editor, doc and sourceFile stay unset and start/end stay -1, so preCheck
        // reports that no statements are selected.
        if (target == null) {
            return;
        }

        // setup locations to start from; caretPosition is not used
        if (target.getSelectedText() != null) {
            this.start = target.getSelectionStart();
            this.end = target.getSelectionEnd();
        }
        this.doc = (BaseDocument)target.getDocument();
        org.openide.loaders.DataObject dob =
            NbEditorUtilities.getDataObject(doc);
        // Util.checkLocalFS decides whether the file can be edited in place. For other file
        // systems sourceFile is never set, and preCheck returns MSG_OnlyDirectories on the localFS
        // flag before anything reads it.
        localFS = Util.checkLocalFS(dob);
        if (!localFS) {
            return;
        }
        sourceFile = org.openide.filesystems.FileUtil.toFile(
            dob.getPrimaryFile()).getPath();
    }

    /**
     * Any index other than -1 from Util.isJavaIdentifier rejects the name with a Problem flagged
     * true, and methodName keeps its previous value. A valid name is stored and null is returned.
     */
    public Problem setParameters(String methodName) {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "setParameters");
            Debug.debug(this,"methodName="+methodName);
        }

        // Ensure name is a valid identifier.
        int index = Util.isJavaIdentifier(methodName);
        if (index != -1) { // invalid input
            return new Problem(true, getString("MSG_NotId",methodName));
        }

	this.methodName = methodName;
	return null;
    }

    /**
     * Runs the same validation and storage as setParameters, so a successful check also sets the
     * name used by the header and the call.
     */
    public Problem checkParameters(String methodName) {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "checkParameters");
        }
        return setParameters(methodName);
    }

    /**
     * Validates the selection and the file, then delegates to prepare(). The steps run in this
     * order: selection present, local file, parse, statement match, outermost block, write access.
     * The first failing step returns its Problem and later steps do not run.
     */
    public Problem preCheck() {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "preCheck");
        }

        // Sanity check
        if (this.start == -1 || this.end == -1) {
            if (Debug.isEnabled()) {
                Debug.debug(this,"no code selected");
            }
            return new Problem(true, getString("MSG_SelectStatements"));
        }

        if (!localFS) { // make sure is is local file system
            if (Debug.isEnabled()) {
                Debug.debug(this,"attempt to target source in a .zip/.jar file");
            }
            return new Problem(true, getString("MSG_OnlyDirectories"));
        } else { // local file system
            Block neb = null;

            // Parse the Java source
            try {
                if (Debug.isEnabled()) {
                    Debug.debug(this,"about to parse Java source file");
                }
                // The whole document text is reparsed on each check so that node offsets match the
                // current buffer, which start and end also refer to.
                this.jp = JavaParser.parseIt(
                    this.doc.getText(0, this.doc.getLength()));

                // does it have a compilation unit
                CompilationUnit cuNode = this.jp.getCompilationUnit();
                if (cuNode == null) {
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"cuNode is NULL");
                    }
                    return new Problem(true, getString("MSG_SyntaxErrors"));
                }

                if (Debug.isEnabled()) {
                    Node endEncloseNode = CompilationUnit.getNearestEnclosingNode(cuNode, this.end);
                    Node endParent = endEncloseNode.jjtGetParent();
                    Debug.debug(this,"endEncloseNode<" + end + "> = " + endEncloseNode.toString());
                    Debug.debug(this, "endParent = " + endParent.toString());
                    Debug.debug(this,"");
                    endEncloseNode.dump("!!!");
                    Debug.debug(this,"");
                    endParent.dump("$$$");
                    Debug.debug(this,"");
                }

                // sanity check
                if (cuNode == null) {
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"Java source file had syntax errors - could not compile");
                    }
                    return new Problem(true, getString("MSG_SyntaxErrors"));
                }
                // Ensure that selected region for code to be extracted is accurate
                try {
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"");
                        Debug.debug(this,"start:"+this.start);
                        Debug.debug(this,"end:"+this.end);
                    }

                    // EnclosingStatementList gathers the statements that fall between start and
                    // end and the block that directly holds them. Selections that cut through a
                    // statement surface as the exceptions caught below.
                    EnclosingStatementList esl = new EnclosingStatementList(start, end);
                    esl.getEnclosingStatements(cuNode);
                    this.selectedStatements = esl.collectedStatements;
                    neb = esl.enclosingBlock;

                    if (this.selectedStatements != null && this.selectedStatements.size() > 0) {
                        // The selection is narrowed to exactly the selected statements and never
                        // widened. A selection of 100..180 over statements spanning 104..175
                        // becomes start=104 and end=176 (just past the last statement's inclusive end
                        // offset, as the selection's end is), so the text copied into the method is
                        // whole statements.
                        int stmtStartPos = ((Statement)this.selectedStatements.get(0)).getBeginOffset();
                        int stmtEndPos = ((Statement)this.selectedStatements.get(this.selectedStatements.size()-1)).getEndOffset() + 1;
                        if (stmtStartPos > this.start) {
                            if (Debug.isEnabled()) {
                                Debug.debug(this,"  reseting start pos from : " + this.start + " to " + stmtStartPos);
                            }
                            this.start = stmtStartPos;
                        }
                        if (stmtEndPos < this.end) {
                            if (Debug.isEnabled()) {
                                Debug.debug(this,"  reseting end pos from : " + this.end + " to " + stmtEndPos);
                            }
                            this.end = stmtEndPos;
                        }
                        if (Debug.isEnabled()) {
                            Debug.debug(this,"# of selected statements:"+this.selectedStatements.size());
                            Debug.debug(this,"");
                            Debug.debug(this,"selected statments");
                            Debug.debug(this,"------------------");
                            Iterator it = this.selectedStatements.iterator();
                            while (it.hasNext()) {
                                Object tmp = it.next();
                                Debug.debug(this,"  statement: " + tmp.toString());
                                Debug.debug(this,"  statement: " + tmp.getClass());
                            }
                            Debug.debug(this,"");
                            if (neb != null) {
                                Debug.debug(this,"enclosingBlock (neb):" + neb.toString());
                            }
                            else {
                                Debug.debug(this,"enclosingBlock (neb) is NULL");
                            }
                        }
                    }
                }
                catch (NotASequenceOfStatementsException nasse) {
                    if (Debug.isEnabled()) {
                        Debug.logDebugException("NotASequenceOfStatementsException",nasse,true);
                    }
                    return new Problem(true, getString("MSG_SelectStatements"));
                }
                catch (JavaParserVisitorException jpve) {
                    if (Debug.isEnabled()) {
                        Debug.logDebugException("JavaParserVisitorException",jpve,true);
                    }
                    return new Problem(true, getString("MSG_SelectStatements"));
                }
                catch (InvalidSelectionError e) {
                    if (Debug.isEnabled()) {
                        Debug.logDebugException("JavaParserVisitorException",e,true);
                    }
                    return new Problem(true, getString("MSG_InvalidSelection"));
                }

                // An empty match or a missing enclosing block means the selection covers no
                // complete statement; the beep gives immediate feedback besides the returned
                // Problem.
                if (this.selectedStatements == null
                    || selectedStatements.size() == 0 || neb == null) {
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"no statements selected - neb null or selectedStatments was empty/null");
                    }
                    java.awt.Toolkit.getDefaultToolkit().beep();
                    return new Problem(true, getString("MSG_SelectStatements"));
                }

                // Climbs through directly nested blocks, for example { { stmt; } }, so that
                // outerMostBlock is the highest block in that chain. prepare(Collection) and
                // removeUnreachableRanges both start their upward walks from it.
                org.netbeans.modules.editor.java.parser.Node tmp = neb;
                while (tmp != null &&
                       tmp.jjtGetParent() instanceof Block) {
                    tmp = tmp.jjtGetParent();
                }

                if (tmp == null) {
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"no statements selected - tmp block was null");
                    }
                    return new Problem(true, getString("MSG_SelectStatements"));
                }

                outerMostBlock = (Block)tmp;
                if (Debug.isEnabled()) {
                    Debug.debug(this,"outerMostBlock: " + outerMostBlock.toString());
                }
            }
            catch (BadLocationException ble) {
                if (Debug.isEnabled()) {
                    Debug.logDebugException("BadLocationException",ble,true);
                }
                org.openide.ErrorManager.getDefault().notify(
                    org.openide.ErrorManager.INFORMATIONAL,ble);
            }

            // Ensure that all files we're going to modify are writeable
            HashSet docs = new HashSet();
            // Only the current document is checked, since the refactoring edits this one file.
            docs.add(doc);
            Problem p = Util.checkReadOnly(docs);
            if (p != null) {
                if (Debug.isEnabled()) {
                    Debug.debug(this,"Java source file was read only");
                }
                return p;
            }

            if (Debug.isEnabled()) {
                Debug.debug(this,"end of \"preCheck()\"");
                Debug.debug(this,"");
            }

            return this.prepare();
        }
    }

    /**
     * Builds the method and call texts from the fields prepare() filled and checks the new name
     * against existing methods. It locates the insertion point, checks that the affected offsets
     * are not guarded, and adds one element for the replaced selection and one for the inserted
     * method. A clash Problem is returned but the elements are still added; a guarded offset
     * returns before any element is added.
     */
    public Problem prepare(Collection elements) {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "prepare(Collection elements)");
        }

        Problem p = null;

        try {

            // Get signature needed for create java method from
            // method header and call).
            ArrayList argTypeList = new ArrayList();
            // getMethodHeader appends each parameter's compiler type to argTypeList; those types
            // are the signature passed to the clash check below.
            this.method = this.getMethodHeader(argTypeList);
            if (Debug.isEnabled()) {
                Debug.debug(this,"getMethodHeader(argTypeList):"+ method.toString());
            }

            // The narrowed selection is copied verbatim as the body, between the local
            // declarations written by the header and the return written by the footer.
            this.method.append(this.doc.getText(this.start, this.end - this.start));
            if (Debug.isEnabled()) {
                Debug.debug(this,"method.append(doc.getText(start, end - start)):"+ method.toString());
            }

            this.appendMethodFooter(this.method);
            if (Debug.isEnabled()) {
                Debug.debug(this,"appendMethodFooter(method):"+ method.toString());
            }

            // Check for potential name clashes.
            List argTypes = List.make(argTypeList.toArray());
            PotentialNameClashes clashes = null;
            // The flags stay 0 unless led, its method and its outer block are all present; they
            // are passed to getClashesForMethod together with the name and argument types.
            long flags = 0;
            if ((this.led != null
                 && this.led.method != null
                 && this.led.outerMostBlock != null)) {
                if (this.led.method != null) {
                    flags = this.led.method.flags;
                } else {
                    flags = this.led.outerMostBlock.flags;
                }
            }
            // The class whose members are checked is the one nearest the selection start, given as
            // a line index and a 1-based column within it.
            clashes = fu.getClashesForMethod(
                flags,
                methodName,
                argTypes,
                fu.findNearestClassDef(sourceFile,
                                       Utilities.getLineOffset(doc,start),
                                       Util.getCharOffset(doc,start)+1).sym);

            // If there are any problems convert them to a problem
            if (clashes != null) {
                p = Util.getProblemsFromClashes(clashes,methodName);
            }

            // Get call string needed to actually call/invoke the method.
            this.call = this.getCallString();
            this.call.append(";");

            if (Debug.isEnabled()) {
                Debug.debug(this,"method call:"+ call.toString());
                Debug.debug(this,"");
                Debug.debug(this,"entering find parent while loop");
            }

            // Calculate offset of where to insert the new method.

            // initialize to current location of selection block (outer
            // most statement block).
            Node tmpParent = this.outerMostBlock;
            while (tmpParent != null &&
                   (tmpParent.jjtGetParent() instanceof org.netbeans.modules.editor.java.parser.Statement
                    || tmpParent.jjtGetParent() instanceof Catch)){
                // walk up from the outermost block through enclosing
                // statements and catch clauses
                tmpParent = tmpParent.jjtGetParent();
                if (Debug.isEnabled()) {
                    Debug.debug(this,"  parent class:"+tmpParent.getClass());
                    Debug.debug(this,"  parent string:"+tmpParent.toString());
                }
            }

            // Store off offsets of method for later use.
            if (tmpParent.jjtGetParent() instanceof MethodDeclaration) {
                this.offsetToAppend
                    = tmpParent.jjtGetParent().getEndOffset()+1;
            }
            else {
                this.offsetToAppend
                    = tmpParent.getEndOffset()+1;
            }
            if (Debug.isEnabled()) {
                Debug.debug(this,"  appending offset:"+ offsetToAppend);
            }

            // Now check to see if any locations that we care about in
            // the java source are guarded
            int[] offsets = new int[] {start, end, offsetToAppend};
            HashMap m = new HashMap();
            m.put(doc, offsets);
            Problem p1 = Util.checkForGuardedOffsets(m);
            if (p1 != null) {
		return p1;
            }
            // End by calculating the file location and offsets
            DataObject dobj = NbEditorUtilities.getDataObject(doc);

            org.openide.cookies.SourceCookie sc =
                (org.openide.cookies.SourceCookie)dobj.getCookie(sourceCookieClass != null ? sourceCookieClass : (sourceCookieClass = loadClass("org.openide.cookies.SourceCookie")));
            sc.getSource();

            EditorCookie editor = (org.openide.cookies.EditorCookie)dobj.getCookie(editorCookieClass != null ? editorCookieClass : (editorCookieClass = loadClass("org.openide.cookies.EditorCookie")));

            org.openide.filesystems.FileObject fo = org.openide.filesystems.FileUtil.fromFile(new File(sourceFile))[0];

            org.openide.text.EditorSupport editorSup =
                (org.openide.text.EditorSupport)dobj.getCookie(editorSupportClass != null ? editorSupportClass : (editorSupportClass = loadClass("org.openide.text.EditorSupport")));

            // These two references both sit at offset 0, so the FileElement's bounds mark the
            // start of the file, not any edited range.
            PositionRef startPosRef = editorSup.createPositionRef(0, javax.swing.text.Position.Bias.Forward);
            PositionRef endPosRef   = editorSup.createPositionRef(0, javax.swing.text.Position.Bias.Backward);

            FileElement fe
                = new FileElement(fo,
                                  new org.openide.text.PositionBounds(startPosRef,
                                                                      endPosRef));

            // Add elements - which are later acted upon in calls to
            // doIt()
            UsageElement el =
                createUsageElement(fe,
                                   editorSup,
                                   this.doc,
                                   this.sourceFile,
                                   this.start,
                                   this.end,
                                   getString("LBL_ReplacingCode")+
                                   this.call.toString()+
                                   "",
                                   call);
            elements.add(el);
            // The second element spans one character at offsetToAppend and carries this.method as
            // its item. Its label shows the method run through the document formatter, so the
            // preview is indented.
            el     =
                createUsageElement(fe,
                                   editorSup,
                                   this.doc,
                                   this.sourceFile,
                                   this.offsetToAppend,
                                   this.offsetToAppend+1,
                                   getString("LBL_MethodToAdd")+
                                   getFormattedString(this.doc, this.method)+
                                   "",
                                   method);
            elements.add(el);

        }
        catch (BadLocationException e) {
            if (Debug.isEnabled()) {
                Debug.debug(this,"BadLocationException caught in <ExtractMethod>.prepare(Collection)");
                Debug.logDebugException("BadLocationException: ",e,true);
            }
        }

        return p;
    }

    /**
     * Runs the compiler-based analysis of the selection and rejects selections that cannot be
     * extracted, then fills paramsToBeDeclared, localsToBeDeclared, exceptions and varToAssign
     * through calculateSignature. If an extract panel is attached, it applies the panel's name and
     * shows the resulting signature. It returns null when everything passed.
     */
    public Problem prepare() {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "prepare()");
        }

        try {

            // The mounted source roots form the search path FindUsages uses to resolve classes in
            // scope.
            this.srcDirs = getSrcDirs();
            this.fu = ClassPathManager.getFindUsages(srcDirs);

            /*
              get first and second Line and Char offset for javac
              (add one to line because 0-based).
            */
            int l1 = Utilities.getLineOffset(this.doc,this.start)+1;
            int c1 = (Util.getCharOffset(this.doc,this.start))+1;
            int l2 = Utilities.getLineOffset(this.doc,this.end)+1;
            int c2 = (Util.getCharOffset(this.doc,this.end))+1;

            if (Debug.isEnabled()) {
                Debug.verboseBegin(this,"  lineOffset: "+l1+","+l2);
                Debug.verboseBegin(this,"  charOffset: "+c1+","+c2);
            }

            try {

                this.led = fu.getLocalsAndExceptionData(this.sourceFile,
                                                        l1,c1,l2,c2);
                if (led != null) {
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"led:"+led.toString());
                    }
                    // A return statement inside the selection would leave the new method instead
                    // of the original one, so such selections are rejected.
                    if (this.led.returnStatements.size() > 0) {
                        return new Problem(true, getString("MSG_HasReturns"));
                    }
                } else {
                    return new Problem(true, getString("MSG_InvalidSelection"));
                }

                // A break or continue whose tree position is before the selection start (led.pos1)
                // rejects the selection; those at or after pos1 are allowed.
                Iterator iter = this.led.breakAndContinue.iterator();
                while (iter.hasNext()) {
                    Tree tree = (Tree)iter.next();
                    if (tree.pos < this.led.pos1) {
                        return new Problem(true, getString("MSG_HasBreakContinue"));
                    }
                }
                calculateSignature(this.led);
                // Each conflicting variable is listed as an HTML list item appended to the
                // message, for example "<br><UL><LI>a<LI>b</UL>".
                if (!this.multipleVars.isEmpty()) {
                    StringBuffer sb = new StringBuffer("<br>");
                    sb.append("<UL>");
                    Iterator iter1 = this.multipleVars.iterator();
                    while (iter1.hasNext()) {
                        sb.append("<LI>"+((Tree.VarDef)iter1.next()).name.toString());
                    }
                    sb.append("</UL>");
                    return new Problem(true, getString("MSG_HasMultipleVars")+sb);
                }
            } catch(Abort e2) {
                if (Debug.isEnabled()) {
                    Debug.logDebugException("Abort error caught",e2,true);
                }
                return new Problem(true, getString("MSG_BadClassFile-Header",e2.getMessage()));
            }
        } catch(BadLocationException e){
            e.printStackTrace();
        }

        // set initial method name from the panel and show the signature
        if (this.extractMethodPanel != null) {
            String initMethodName = this.extractMethodPanel.getNameValue();
            checkParameters(initMethodName);
            StringBuffer sb = getMethodHeader(new ArrayList(),false);
            this.extractMethodPanel.setSignature(sb.toString());
        }
        return null;
    }

    /**
     * Sorts every local read in the selection into a parameter, a local declared inside the new
     * method, the single returned variable, or nothing. Each variable's reads and writes are
     * compared with the selection bounds pos1..pos2 reported in led. The results go into
     * paramsToBeDeclared, localsToBeDeclared, varToAssign, varToAssignNeedsDecl and multipleVars.
     */
    private void calculateSignature(LocalAndExcpData led)
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "calculateSignature");
        }
        HashMap reads = led.varUses;
        HashMap writes = led.varDefs;
        HashMap readAndWrites = led.varReadAndWrites;
        exceptions = led.excps;


        if (Debug.isEnabled()) {
            Debug.debug(this,"led:"+led.toString());
            Debug.debug(this,"led.varUses:"+led.varUses.toString());
            Debug.debug(this,"led.varDefs:"+led.varDefs.toString());
            Debug.debug(this,"led.varReadAndWrites:"+led.varReadAndWrites.toString());
            Debug.debug(this,"led.excps:"+led.excps.toString());
            Debug.debug(this,"");
            Debug.debug(this,"entering for loop");
        }


        // This loop is filled with continues.  Warning!
        int loopcnt = 0;
        // The keys of varUses, each variable's declaration tree, drive the loop, so a variable
        // that is only written and never read is not considered at all.
        Iterator iter = reads.keySet().iterator();
        while (iter.hasNext()) {
            if (Debug.isEnabled()) {
                Debug.debug(this,"");
                Debug.debug(this,"for loop #"+loopcnt);
            }
            loopcnt++;
            Tree local = (Tree)iter.next();

            // We ignore locals that are defined (declared and possibly
            // initialized) within the selection.
            boolean inRange = local.pos >= led.pos1
                && local.pos <= led.pos2;
            if (Debug.isEnabled()) {
                Debug.debug(this,"local tree:"+local.toString());
                Debug.debug(this,"local.pos="+local.pos);
                Debug.debug(this,"led.pos1="+led.pos1);
                Debug.debug(this,"led.pos2="+led.pos2);
                Debug.debug(this,"pos is inRange?="+inRange);
            }


            // Obtain maps between variables and tree nodes[for each]
            HashMap writesToVar = (HashMap)writes.get(local);
            HashMap readAndWriteToVar = (HashMap)readAndWrites.get(local);

            // If var is never written, use an empty map
            if (writesToVar==null) { // not assigned to, must be parameter
                writesToVar = new HashMap();
            }
            // The key came from reads, so this lookup always returns a map here.
            HashMap readsOfVar = (HashMap)reads.get(local);
            Object[] readArr = readsOfVar.keySet().toArray();
            Object[] writeArr = writesToVar.keySet().toArray();
            // The break statements below treat both sorted arrays as ordered by position, stopping
            // at the first read or write past the selection.
            Arrays.sort(readArr, new Util.TreeComparator());
            Arrays.sort(writeArr, new Util.TreeComparator());

            // Entries in an else branch opposite the selection become null, and the null checks in
            // both loops skip them.
            this.removeUnreachableRanges(readArr, writeArr);

            int i = 0;
            /*
              firstRead is an assumption (can be false) because
              we don't account for if/try type statements here
            */
            int firstRead = Integer.MAX_VALUE;
            boolean possibleOutsideUse = false;

            if (Debug.isEnabled()) {
                Debug.debug(this,"");
                Debug.debug(this,"entering READ while loop");
                Debug.debug(this,"  readArr.length="+readArr.length);
                Debug.debug(this,"  readArr="+readArr.toString());
            }
            // Reads before the selection are ignored. Each read inside it turns an
            // outside-declared variable into a parameter, and the first read after it sets
            // possibleOutsideUse and stops the loop.
            while (i<readArr.length) {
                if (Debug.isEnabled()) {
                    Debug.debug(this,"  loop #"+i);
                }
                Tree read = (Tree)readArr[i++];
                if (read==null) {
                    // skip this one
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"  read tree was NULL - continuing");
                    }
                    continue;
                }
                if (Debug.isEnabled()) {
                    Debug.debug(this,"  read tree:"+read.toString());
                }
                if (read.pos<led.pos1) { // before selection, irrelevant
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"  pos < pos1");
                    }
                    continue;
                }
                else if (Debug.isEnabled()) {
                    Debug.debug(this,"  pos >= pos1");
                }

                if (read.pos<=led.pos2) { // within selection
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"  pos <= pos2");
                    }
                    if (inRange) { // skip
                        if (Debug.isEnabled()) {
                            Debug.debug(this,"  was inRange - continuing");
                        }
                        continue;
                    }
                    else { // add variable to paramsToBeDeclared
                        if (!paramsToBeDeclared.contains(local)) {
                            if (Debug.isEnabled()) {
                                Debug.debug(this,"  local:"+local);
                                Debug.debug(this,"  not currently in paramsToBeDeclared: adding it now");
                                Debug.debug(this,"  paramsToBeDeclared:"+paramsToBeDeclared);
                            }
                            paramsToBeDeclared.add(local);
                        }
                        if (firstRead==Integer.MAX_VALUE) {
                            if (Debug.isEnabled()) {
                                Debug.debug(this,"  firstRead == Integer.MAX_VALUE; setting firstRead = read.pos");
                            }
                            firstRead = read.pos;
                        }
                        continue;
                    }
                } else { // then there is outside use.
                    // we'll deal with outside use separaley
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"  pos > pos2");
                        Debug.debug(this,"  possibleOutsideUse=true");
                    }
                    possibleOutsideUse = true;
                    break;
                }
            } // end while
            if (Debug.isEnabled()) {
                Debug.debug(this,"");
                Debug.debug(this,"entering WRITE while loop");
                Debug.debug(this,"  writeArr.length="+writeArr.length);
                Debug.debug(this,"  writeArr="+writeArr.toString());
            }
            i = 0;
            // Writes before the selection are ignored and the first write after it ends the loop.
            // Writes inside it may make the variable the returned value, a local of the new
            // method, or a parameter.
            while (i<writeArr.length) {
                if (Debug.isEnabled()) {
                    Debug.debug(this,"  loop #"+i);
                }
                Tree write = (Tree)writeArr[i++];
                if (write==null) {
                    // skip this one
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"  write tree was NULL - continuing");
                    }
                    continue;
                }

                if (Debug.isEnabled()) {
                    Debug.debug(this,"  write tree:"+write.toString());
                }
                // For a read-and-write (e.g. ++/--) the reported
                // position is shifted by one.
                int pos;
                if (readAndWriteToVar.containsKey(write)) {
                    pos = write.pos+1;
                }
                else {
                    pos = write.pos;
                }
                if (Debug.isEnabled()) {
                    Debug.debug(this,"  pos="+pos);
                }
                // If write occurs prior to selection, ignore
                if (pos >= led.pos1) {
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"  pos >= pos1");
                    }
                    if (pos <= led.pos2) { // within selection
                        if (Debug.isEnabled()) {
                            Debug.debug(this,"  pos <= pos2");
                        }
                        // A variable that is both written inside and read after the selection has
                        // to flow back to the caller through the method's return value.
                        if (possibleOutsideUse) { // possible outside use
                            if (Debug.isEnabled()) {
                                Debug.debug(this,"  possible outsdie use");
                            }
                            // if we already have one, then we have
                            // multiple variables which is not
                            // supported by this refactoring
                            if (this.varToAssign==null) {
                                if (Debug.isEnabled()) {
                                    Debug.debug(this,"  in varToAssign is NULL (first one found - might have to return");
                                }
                                this.varToAssign = (Tree.VarDef)local;
                                this.varToAssignNeedsDecl = inRange;
                                if (Debug.isEnabled()) {
                                    Debug.debug(this,"  varToAssign="+varToAssign.toString());
                                    Debug.debug(this,"  varToAssignNeedsDecl (aka - inRange?)="+varToAssignNeedsDecl);
                                }
                            }
                            else if (this.varToAssign!=local) {
                                if (Debug.isEnabled()) {
                                    Debug.debug(this,"  in varToAssign else-branch: multipleVars");
                                }
                                multipleVars.add(varToAssign);
                                multipleVars.add(local);
                                if (Debug.isEnabled()) {
                                    Debug.debug(this,"  multipleVars="+multipleVars.toString());
                                }
                            }
                        }
                        if (inRange) { // skip
                            if (Debug.isEnabled()) {
                                Debug.debug(this,"  was inRange - continuing");
                            }
                            continue;
                        }
                        else { // add variable to paramsToBeDeclared
                            // Example with the selection at 100..200: x is declared at 50, read at
                            // 150 and 250, and written at 120. The read loop adds x as a parameter
                            // with firstRead=150, and the read at 250 sets possibleOutsideUse. The
                            // write at 120 makes x the returned value, and since 120 < 150 x
                            // becomes a local of the method rather than a parameter.
                            if (pos<firstRead) {  // declare locally, not as parameter
                                if (Debug.isEnabled()) {
                                    Debug.debug(this,"  var is going to be declared locally instead of passed as param");
                                    Debug.debug(this,"  local:"+local);
                                    Debug.debug(this,"  paramsToBeDeclared:"+paramsToBeDeclared);
                                }

                                if (!localsToBeDeclared.contains(local)) {
                                    if (Debug.isEnabled()) {
                                        Debug.debug(this,"  not currently in localsToBeDeclared: adding it now");
                                    }
                                    localsToBeDeclared.add(local);
                                    if (Debug.isEnabled()) {
                                        Debug.debug(this,"  localsToBeDeclared:"+localsToBeDeclared.toString());
                                    }
                                }
                                if (Debug.isEnabled()) {
                                    Debug.debug(this,"  removing it from paramsToBeDeclared");
                                }
                                paramsToBeDeclared.remove(local);
                            }
                            else if (!localsToBeDeclared.contains(local)
                                     && !paramsToBeDeclared.contains(local)) {
                                if (Debug.isEnabled()) {
                                    Debug.debug(this,"  not currently in localsToBeDeclared/paramsToBeDeclared : adding to paramsToBeDeclared now");
                                }
                                paramsToBeDeclared.add(local);
                                if (Debug.isEnabled()) {
                                    Debug.debug(this,"  paramsToBeDeclared:"+paramsToBeDeclared.toString());
                                }
                            }
                            continue;
                        }
                    } else { // ignore
                        if (Debug.isEnabled()) {
                            Debug.debug(this,"  pos > pos2");
                        }
                        break;
                    }
                }
                else {
                    if (Debug.isEnabled()) {
                        Debug.debug(this,"  pos < pos1");
                    }
                }
            } // end while
        }
    }

    /*
      Clear reads and writes located in the else branch of an
      enclosing if statement whose then branch holds the selection.
    */
    private void removeUnreachableRanges(Object[] readArr, Object[] writeArr){
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "removeUnreachableRanges");
        }

        Node tmpParent = this.outerMostBlock;
        ArrayList nodeRanges = new ArrayList();
        while (tmpParent != null) {
            Node parent  = tmpParent.jjtGetParent();
            // Handle if statement case
            if (parent instanceof IfStatement) {
                if (parent.jjtGetChild(1)==tmpParent) { // then
                    if (parent.jjtGetChild(2)!=null) {
                        nodeRanges.add(parent.jjtGetChild(2));
                    }
                }
            }
            tmpParent = parent;
        }
        if (nodeRanges.isEmpty()){// nothing
            return;
        }
        // Tree positions are converted with Util.getDocOffset so they can be compared with the
        // parser's begin and end offsets; both bounds of a range are inclusive.
        int[] readOffsets = new int[readArr.length];
        int[] writeOffsets = new int[writeArr.length];

        for (int i=0;i<readArr.length;i++) {
            readOffsets[i] = Util.getDocOffset(doc,((Tree)readArr[i]).pos);
        }
        for (int i=0;i<writeArr.length;i++) {
            writeOffsets[i] = Util.getDocOffset(doc,((Tree)writeArr[i]).pos);
        }
        for (int i=0;i<nodeRanges.size();i++) {
            Node n = (Node)nodeRanges.get(i);
            int beg = n.getBeginOffset();
            int end = n.getEndOffset();
            for (int j=0;j<readArr.length;j++) {
                if (readOffsets[j]>=beg && readOffsets[j]<=end) {
                    readArr[j] = null;
                }
            }
            for (int j=0;j<writeArr.length;j++) {
                if (writeOffsets[j]>=beg && writeOffsets[j]<=end) {
                    writeArr[j] = null;
                }
            }
        }
    }

    /**
     * Applies the two elements built by prepare(Collection), skipping any the user disabled. An
     * element is recognised only by its item being the same StringBuffer instance as this.call or
     * this.method.
     */
    public Problem doIt(Collection elements) {
        Debug.verboseBegin(this,"doIt");

        boolean needCall = true;
        boolean needMethod = true;

        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            UsageElement el = (UsageElement)iter.next();
            if (!el.isEnabled()) {
                if (el.getItem()==this.call) {
                    needCall = false;
                }
                if (el.getItem()==this.method) {
                    needMethod = false;
                }
            }
        }

        // With both elements disabled the document is left untouched and nothing is saved.
        if (!needCall && !needMethod) {
            return null;
        }

        try {
            // Both edits happen under one atomic lock, so the document changes as a single unit.
            this.doc.atomicLock();
            // The method is inserted before the call replaces the selection. offsetToAppend lies
            // after end, so this insertion does not move start and end, while doing the
            // replacement first would shift offsetToAppend by the change in length.
            if (needMethod) {
                this.doc.insertString(this.offsetToAppend,
                                      this.method.toString(),
                                      null);
                // reformat only the newly inserted method
                Utilities.reformat(doc,
                                   this.offsetToAppend,
                                   this.offsetToAppend+method.length());
            }
            if (needCall) {
                this.doc.replace(this.start,
                                 this.end-this.start,
                                 this.call.toString(),
                                 null);

                // Reformats the inserted call plus one further character.
                Utilities.reformat(doc,
                                   this.start,
                                   this.start+call.length()+1);
                // Make sure the imports are up to date.
                JavaFixAllImports.calculateAndAddImports(
                    doc,
                    excpNames,
                    this.jp.getImportedPackages(),
                    this.jp.getImportedClasses(),
                    this.jp.getPosToInsertAdditionalImports());
            }
        }
        catch(BadLocationException e){
            org.openide.ErrorManager.getDefault().notify(
                org.openide.ErrorManager.INFORMATIONAL,e);
            return null;
        }
        finally {
            // The lock is always released, and all open documents are saved even after a
            // BadLocationException.
            this.doc.atomicUnlock();
            org.netbeans.core.NbTopManager.get().saveAll();
        }
        return null;
    }

    /**
     * Builds the call expression without its semicolon, which prepare(Collection) appends. For
     * example, a returned int x declared in the selection, parameters a and b and name foo give
     * "int x = foo(a, b)". Without a returned variable it is just "foo(a, b)".
     */
    private StringBuffer getCallString()
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "getCallString");
        }
        StringBuffer sb = new StringBuffer(60);
        if (this.varToAssignNeedsDecl) {
            TreeUtils.getTypeString(this.varToAssign.vartype,sb);
            sb.append(" ");
        }
        if (varToAssign != null) {
            sb.append(varToAssign.name + " = ");
        }
        sb.append(this.methodName);
        sb.append("(");
        for (int i = 0; i < this.paramsToBeDeclared.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Tree.VarDef v = (Tree.VarDef)this.paramsToBeDeclared.get(i);
            sb.append(v.name.toString());
        }
        sb.append(")");

        return sb;
    }

    /**
     * Builds the full header, including the opening brace and local declarations.
     */
    public StringBuffer getMethodHeader(ArrayList argTypes)
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "getMethodHeader(ArrayList argTypes)");
        }
        return getMethodHeader(argTypes,true);
    }

    /**
     * Builds the new method's header text, starting with a newline. Static and private follow the
     * flags of the method holding the selection, and the return type is varToAssign's type or
     * void. Parameters come in paramsToBeDeclared order, each adding its compiler type to
     * argTypes. With includeBrace true it also opens the body and declares every local, for
     * example "\nprivate int foo(int a) throws IOException\n   {\nint x;\n".
     */
    public StringBuffer getMethodHeader(ArrayList argTypes,
                                        boolean includeBrace)
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "getMethodHeader(ArrayList argTypes, boolean includeBrace)");
        }
        StringBuffer sb = new StringBuffer("\n");
        long flags;
        if (this.led != null
            && this.led.method != null
            && this.led.outerMostBlock != null) {
            if (this.led.method != null) {
                flags = this.led.method.flags;
            } else {
                flags = this.led.outerMostBlock.flags;
            }
            if (TreeUtils.isStatic(flags)) {
                sb.append("static ");
            }
            if (TreeUtils.isPrivate(flags)) {
                sb.append("private ");
            }
        }
        // The method returns exactly the one variable the caller needs after the call, or nothing.
        if (varToAssign != null) {
            TreeUtils.getTypeString(this.varToAssign.vartype,sb);
        }
        else {
            sb.append("void");
        }
        sb.append(" ");
        sb.append(this.methodName);
        sb.append("(");
        for (int i = 0; i < this.paramsToBeDeclared.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Tree.VarDef v = (Tree.VarDef)this.paramsToBeDeclared.get(i);
            TreeUtils.getTypeString(v.vartype,sb);
            sb.append(" ");
            sb.append(v.name.toString());
            argTypes.add(v.sym.type);
        }
        sb.append(")");

        // print exceptions
        if (!exceptions.isEmpty()) {
            sb.append(" throws ");
        }
        int count = 0;
        Iterator iter = this.exceptions.iterator();
        while (iter.hasNext()) {
            if (count++>0) {
                sb.append(", ");
            }
            Symbol excp = (Symbol)iter.next();
            String excpName = excp.name.toString();
            sb.append(excpName);
            this.excpNames.add(excpName);
        }

        // The brace-less form is the signature shown in the extract panel.
        if (!includeBrace) {
            return sb;
        }

        sb.append("\n   {\n");
        for (int i = 0; i < this.localsToBeDeclared.size(); i++) {
            Tree.VarDef v = (Tree.VarDef)this.localsToBeDeclared.get(i);
            TreeUtils.getTypeString(v.vartype,sb);
            sb.append(" ");
            sb.append(v.name.toString());
            sb.append(";\n");
        }
        return sb;
    }

    /**
     * Closes the method opened by getMethodHeader, first returning varToAssign so the call site's
     * assignment receives its final value.
     */
    private void appendMethodFooter(StringBuffer sb)
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "appendMethodFooter");
        }
        if (this.varToAssign != null) {
            sb.append("\n   return " + varToAssign.name.toString() + ";");
        }
        sb.append("\n}\n");
    }

    /**
     * Returning false marks this as a refactoring that changes code rather than one that only
     * finds usages.
     */
    public boolean isQuery() {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "isQuery");
        }
        return false;
    }


    /**
     * Looks up a message by key in the resource bundle of this class, whose Class object is cached
     * in a static field.
     */
    public String getString(String label) {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "getString(String label)");
        }
        return org.openide.util.NbBundle.getMessage(extractMethodClass != null ? extractMethodClass : (extractMethodClass = loadClass("org.netbeans.modules.refactoring.ExtractMethod")),
                                                    label);
    }

    /**
     * Formats the bundle message with param1 wrapped in HTML bold tags, so placeholders such as
     * the rejected method name stand out in the dialog.
     */
    public String getString(String label,
                            Object param1)
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "getString(String label, Object param1)");
        }
        return new java.text.MessageFormat(org.openide.util.NbBundle.getMessage(extractMethodClass != null ? extractMethodClass : (extractMethodClass = loadClass("org.netbeans.modules.refactoring.ExtractMethod")),label)).format(new Object[]{"<B>"+param1+"</B>"});
    }


    /**
     * Passes the text through the document's formatter writer, positioned at the insertion offset,
     * so the preview is indented as it will be in the file. On an IOException the unformatted text
     * is returned.
     */
    private String getFormattedString(BaseDocument doc,
                                      StringBuffer inp)
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "getFormattedString");
        }
        try {
            java.io.CharArrayWriter cw = new java.io.CharArrayWriter();
            java.io.Writer w = doc.getFormatter().createWriter(doc,
                                             offsetToAppend,
                                             cw);
            w.write(inp.toString());
            w.close();
            return new String(cw.toCharArray());
        }
        catch (IOException e) {
            return inp.toString();
        }
    }

    /**
     * Creates an element whose bounds run from start to end as position references in the editor.
     * textKey becomes the element's item, the identity doIt uses to tell the call element from the
     * method element.
     */
    UsageElement createUsageElement(FileElement fe,
                                    EditorSupport editorSup,
                                    BaseDocument doc,
                                    String fileName,
                                    int start,
                                    int end,
                                    String text,
                                    StringBuffer textKey)
        throws BadLocationException
    {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(this, "createUsageElement");
        }
        PositionRef startPosRef = editorSup.createPositionRef(start, javax.swing.text.Position.Bias.Forward);
        PositionRef endPosRef = editorSup.createPositionRef(end, javax.swing.text.Position.Bias.Backward);
        return new UsageElement(fileName,
                                fe,
                                start,
                                text,
                                new org.openide.text.PositionBounds(startPosRef,
                                                                    endPosRef),
                                textKey);
    }

    /**
     * Collects the display names of every mounted file system that is neither hidden nor the
     * default one, in enumeration order; these names are the source roots given to FindUsages.
     */
    private static String[] getSrcDirs() {
        if (Debug.isEnabled()) {
            Debug.verboseBegin(extractMethodClass != null ? extractMethodClass : (extractMethodClass = loadClass("org.netbeans.modules.refactoring.ExtractMethod")), "createUsageElement");
        }
        java.util.ArrayList mounts = new java.util.ArrayList();

        java.util.Enumeration en = org.openide.filesystems.Repository.getDefault().getFileSystems();
        while (en.hasMoreElements()) {
            org.openide.filesystems.FileSystem fs = (org.openide.filesystems.FileSystem)en.nextElement();
            if (!fs.isHidden() && !fs.isDefault()) {
                mounts.add(fs.getDisplayName());
            }
        }
        String[] srcs = new String[mounts.size()];
        mounts.toArray(srcs);
        return srcs;
    }

    /**
     * When set, prepare() takes the initial method name from this panel and writes the computed
     * signature back into it.
     */
    public void setExtractMethodPanel(ExtractMethodPanel extractMethodPanel) {
        this.extractMethodPanel = extractMethodPanel;
    }

    /**
     * Resolves a class by name for the lazily filled static fields below. A missing class becomes
     * NoClassDefFoundError, an unchecked error, so callers need no catch block.
     */
    static Class loadClass(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    /**
     * Each field caches one Class object on first use through the "field != null ? field : (field
     * = loadClass(...))" pattern at its use sites.
     */
    static Class sourceCookieClass;
    static Class editorCookieClass;
    static Class editorSupportClass;
    static Class extractMethodClass;
}
