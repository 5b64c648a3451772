/*
 * Encapsulates one field of a Java class: the field's reads are rewritten to calls of a generated
 * getter, its plain assignments to calls of a generated setter, and the two accessor methods are
 * inserted after the class's last method or constructor. preCheck must run first, because it
 * checks the selected declaration, fills the usage result and parses the declaring document into
 * jp and declDoc, which prepare and doIt then read. setParameters stores the accessor names and
 * access modifiers that prepare, doIt and the accessibility check use. prepare sets aside compound
 * assignments and increments as non-fatal warnings, then adds name-clash, read-only and
 * cross-class access problems; doIt edits every affected document and finally saves all documents.
 */
package org.netbeans.modules.refactoring;

import com.sun.forte4j.Debug;
import com.sun.forte4j.StringTokenizer2;
import com.sun.forte4j.refactor.FindVarUsagesResult;
import com.sun.forte4j.refactor.FindVariableUsagesVisitor;
import com.sun.forte4j.refactor.PotentialNameClashes;
import com.sun.forte4j.refactor.TreeUtils;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Enumeration;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

import org.netbeans.api.refactoring.Problem;
import org.netbeans.core.NbTopManager;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.java.parser.AssignmentExpression;
import org.netbeans.modules.editor.java.parser.CompilationUnit;
import org.netbeans.modules.editor.java.parser.JavaParser;
import org.netbeans.modules.editor.java.parser.StatementExpression;
import org.netbeans.modules.editor.java.parser.VariableDeclarator;
import org.openide.ErrorManager;
import org.openide.cookies.EditorCookie;
import org.openide.cookies.SourceCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public class EncapsulateFields extends WhereUsedQuery {
    /**
     * Getter name; setParameters assigns it only when checkParameters reports no problem.
     */
    String getter;
    String setter;
    /**
     * Access bit from java.lang.reflect.Modifier given to both generated accessors; any value
     * other than PUBLIC, PRIVATE or PROTECTED yields no keyword, which means package access.
     */
    int accessorModifier;
    /**
     * Access the field declaration is rewritten to in doIt, when needToFixDeclMods finds that the
     * declaration's flags differ from it.
     */
    int fieldModifier;
    /**
     * Parser over the declaring document, set by preCheck; doIt reassigns it for each document
     * that has write uses.
     */
    JavaParser jp = null;
    /**
     * Document that holds the field declaration; preCheck replaces the value set by the Node
     * constructor with the owning class's source file.
     */
    BaseDocument declDoc = null;
    CompilationUnit compUnit = null;
    
    /**
     * Returns a one-element list that holds decl.
     */
    public ArrayList allFields () {
        ArrayList al = new ArrayList (1); 
        al.add (decl);
        
        return al;
    }
    
    /**
     * Name of the class owning the field's symbol, or an empty string while the symbol is
     * unresolved.
     */
    public String getClassName () {
        Symbol s = ((Tree.VarDef)decl).sym;
        
        if (s != null)
            return s.owner.name.toString();
        else                
            return "";
    }                
    
    public EncapsulateFields (Node n) {
        super (n);
	
	DataObject dataObject = (DataObject)n.getCookie (DataObject.class);
    
	FileObject sourceFO = dataObject.getPrimaryFile ();

	// Resolves the editor document from the path of the node's primary file.
	declDoc = Util.getDocument (FileUtil.toFile (sourceFO).getPath());
    } 

    public EncapsulateFields (BaseDocument doc, int caretPosition) {
	super (doc, caretPosition);
	kind = 2;    
    }
    
    /**
     * Returns a fatal Problem for the first failed check, in order: no field selected, field
     * final, not a field, a syntax failure, owner not a class, owner an interface, read-write uses
     * found, or no parse. null means encapsulation may go on, but it is also returned when
     * findUsages leaves no result or the document text cannot be read.
     */
    public Problem preCheck() {        
        donePreCheck = true;
        
        if ((decl != null) && !(decl instanceof Tree.VarDef)) {
            if (declName != null) {
		return new Problem (true, getString("MSG_NotField", declName));
	    }
	    else {
		return new Problem (true, getString("MSG_SelectField"));
	    }
	}
	else if (decl == null) {
	    return new Problem (true, getString("MSG_SelectField"));
	}
	else {
            
            // Only a declaration whose source file name ends in ".java" is processed; any other
            // gets MSG_NoSrcFile.
            String srcFile = fu.declSrcFile;
            if (srcFile != null && srcFile.endsWith(".java")) {
                // A final field cannot be given a setter, so it is rejected here.
                if ((((Tree.VarDef)decl).flags & Modifier.FINAL) != 0) {
                    return new Problem(true, getString("MSG_FieldFinal", declName));
                }
                try {
                    // findUsages fills fur; InvalidDeclarationKind means the selection is not a
                    // field, and an AssertionError is reported and treated as a syntax error.
                    findUsages();
                } catch (InvalidDeclarationKind e) {
		    if (declName != null) {
			return new Problem (true, getString("MSG_NotField", declName));
		    }
		    else {
			return new Problem (true, getString("MSG_SelectField"));
		    }      
                } catch (AssertionError e) {
                    if(Debug.isEnabled()){
                      Debug.logDebugException("AssertionError", e, true);
                    }
                    ErrorManager.getDefault().notify(ErrorManager.UNKNOWN, e);
                    return new Problem(true, getString("MSG_SyntaxErrors"));
                }
		if (fur == null) return null;
		
		// A field's owner is a class symbol; any other owner means the selection is a local
		// variable.
		Symbol sym = TreeUtils.getOwner(decl);
		
		// encapsulating a local variable is not supported
		if (!(sym instanceof Symbol.ClassSymbol)) {
		    return new Problem (true, getString ("MSG_NoLocalEncap", declName));
		}
		
		if ((sym.flags_field & Modifier.INTERFACE) != 0) {
            // encapsulating a Field in an interface is not supported
		    return new Problem (true, getString ("MSG_InterfaceVar"));
		}
		
		
		FindVarUsagesResult result = (FindVarUsagesResult)fur;
		
		// Maps each file name to a map keyed by use trees, the layout getSourceLinesForUses reads.
		// Any entry makes the refactoring fatal, and the message lists each use's source line.
		HashMap rw = result.getReadWriteAccesses();
		
		if (!rw.isEmpty()) {
		    return new Problem(true, 
		    getString("MSG_VoidSetter", declName) +
		    getSourceLinesForUses(rw));
		}
		declDoc = Util.getDocument
                    (((Symbol.ClassSymbol)((Tree.VarDef)decl).sym.owner).sourcefile.toString());
		int line = result.declarationLine;
		int column = result.declarationColumn;
		int declOffset = Utilities.getRowStartFromLineOffset(declDoc, line - 1) + column - 1;
		try {
		    // Parses the whole declaring document; a null compilation unit is reported as syntax
		    // errors.
		    jp = JavaParser.parseIt(declDoc.getText(0, declDoc.getLength()));
		    compUnit = jp.getCompilationUnit();
		    if (compUnit != null) {
			return null;
		    }
		    else {
                        if(Debug.isEnabled()){
                          Debug.debug(this, "cuNode is NULL");
                        }
                        
			return new Problem(true,getString("MSG_SyntaxErrors"));
		    }
		}
		catch (BadLocationException e) {
                    if(Debug.isEnabled()){
                      Debug.logDebugException("BadLocationException", e, true);
                    }
                    ErrorManager.getDefault().notify(ErrorManager.UNKNOWN, e);
		}
		return null;
            } else {
                  return new Problem(true, getString("MSG_NoSrcFile", declName));
            }
        }
    }
    
    /**
     * Builds an HTML fragment for a Problem message: for each file "<BR>name:<UL>", then one
     * "<LI>" per use holding that use's full source line with the field name in bold, uses ordered
     * by Util.TreeComparator. A file whose file object cannot be found is skipped, and read
     * failures are printed, leaving that file's list as far as it was built.
     */
    private StringBuffer getSourceLinesForUses(HashMap usesByFile) {
	StringBuffer ret = new StringBuffer();
	String fileName;
	
	Iterator iter = usesByFile.keySet().iterator();
	while(iter.hasNext()) {
	    fileName = (String) iter.next();
	    ret.append("<BR>");
	    ret.append(fileName);
	    ret.append(":<UL>");    
	    HashMap refs = (HashMap) usesByFile.get(fileName);
	    
	    BaseDocument doc = null;
	    
	    // The name's length marks where the bold closes, so each use must begin with the field
	    // name.
	    int len = declName.length();	    
	    try {
		FileObject fo = Util.getFileObject(fileName, srcDirs);
		if (fo == null) {
		    continue;
		}
		DataObject dobj = DataObject.find(fo);
		SourceCookie sc = (SourceCookie)dobj.getCookie(SourceCookie.class);
		
		EditorCookie editor = (EditorCookie)dobj.getCookie(EditorCookie.class);
		doc = (BaseDocument)editor.openDocument();
		
		Object[] arr = new Object[refs.size()];
		refs.keySet().toArray(arr);
		Arrays.sort(arr, new Util.TreeComparator());
		
		for (int i = 0; i < arr.length; i++) {
		    int pos = ((Tree) arr[i]).pos;
		    // Lines from TreeUtils are 1-based while the row lookup is 0-based; offset2 is the
		    // start of the following line.
		    int offset = Utilities.getRowStartFromLineOffset(doc, TreeUtils.getLine(pos) - 1);
		    int offset2 = Utilities.getRowStartFromLineOffset(doc, TreeUtils.getLine(pos));
		    // -1 means no following line, so the text runs to the end of this row.
		    if (offset2 == -1) offset2 = Utilities.getRowEnd(doc, offset);
		    StringBuffer text = new StringBuffer(doc.getText(offset, offset2 - offset));
		    // "</B>" goes in first, at the higher index, so the index for "<B>" is not shifted.
		    // Example: line "    x = 3;", column 5, name length 1: "</B>" at 5, then "<B>" at 4
		    // gives "    <B>x</B> = 3;".
		    text.insert(TreeUtils.getColumn(pos) -1 + len, "</B>");
		    text.insert(TreeUtils.getColumn(pos) -1, "<B>");	    
		    ret.append("<LI>");
		    ret.append(text);
		}
		ret.append("</UL>");
	    }
	    catch (BadLocationException e) {
		e.printStackTrace();
	    }
	    catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return ret;
    }
    
    /**
     * Changes all in place: for each file key in toRemove, removes that file's use trees from
     * all's map for the same file. A file missing from either map is skipped.
     */
    private void removeAll(HashMap all, HashMap toRemove) {
	Iterator iter = toRemove.keySet().iterator();
	while (iter.hasNext()) {
	    Object key = iter.next();
	    HashMap refsToRemove = (HashMap) toRemove.get(key);
	    HashMap allRefs = (HashMap) all.get(key);
	    if (allRefs == null || refsToRemove == null) {
		continue;
	    }
	    Iterator iter2 = refsToRemove.keySet().iterator();
	    while (iter2.hasNext()) {
		allRefs.remove(iter2.next());
	    }
	}
    }
    
    /**
     * Both accessor names null, as after setParameters with no data, makes this a no-op.
     */
    public Problem prepare(Collection elements) {
        if (setter == getter) {
            return null;
        }
     
        Problem p = null;
	FindVarUsagesResult result = (FindVarUsagesResult)fur;
	
	boolean isStatic = result.isStatic();
	boolean isFinal = result.isFinal();
	boolean isPublic = result.isPublic();
	
	// Compound assignments are dropped from uses and writeUses, so doIt leaves them as they are,
	// and a non-fatal Problem lists them, chained in front of any earlier problem.
	HashMap opAssignUses = result.opAssignUses;	
	if (!opAssignUses.isEmpty()) {
	    removeAll(result.uses, result.opAssignUses);
	    removeAll(result.writeUses, result.opAssignUses);	    
	    p = new Problem(false, getString("MSG_NotEncapsulated", declName) +
	    getSourceLinesForUses(opAssignUses)
	    , p);
	}
	
	// Increments and decrements get the same treatment as compound assignments.
	HashMap incrDecrUses = result.incrDecrUses;	
	if (!incrDecrUses.isEmpty()) {
	    removeAll(result.uses, result.incrDecrUses);
	    removeAll(result.writeUses, result.incrDecrUses);
	    p = new Problem (false, getString("MSG_NotEncapsulated", declName) +
	    getSourceLinesForUses(incrDecrUses), p);
	}	
       
	addUses(elements); // add all the uses
	p = checkExistingGetSet(p);
	// docOffsets keys are the documents doIt will edit, so each is checked for being read-only.
	Problem p1 = Util.checkReadOnly(docOffsets.keySet());
	Problem p2 = checkFieldExternalUsage();
	
	// Chains the non-null results in this order: usage warnings and name clashes, read-only
	// documents, inaccessible external uses.
	return linkProblems(new Problem[] {p, p1, p2});
    }
    //checks whether the field is accessed from another class illegaly
    private Problem checkFieldExternalUsage() {
	
	// Looks for uses in other classes that the chosen accessor access would not reach, returning
	// one fatal Problem that lists them, or null.
	Tree.VarDef varDef = (Tree.VarDef)decl;
	if (accessorModifier == Modifier.PUBLIC || (TreeUtils.isProtected(varDef.flags)&&accessorModifier == Modifier.PROTECTED)) {
	    // the accessors stay reachable for every existing usage
	    return null;
	}
	
	Symbol.ClassSymbol classOwnerSym = varDef.sym.outermostClass();
	String fullPkgName = TreeUtils.getFullPackageName(varDef.sym);
	String classOwnerFileName = classOwnerSym.name.toJava() + ".java";
	
	String srcFile = classOwnerSym.sourcefile.toString();
	srcFile = StringTokenizer2.replace(srcFile, classOwnerFileName, "");
	// a protected accessor of a public field is still reachable within the package,
	// a private accessor of a public or protected field is reachable nowhere else
	boolean lookInOtherPkgs = accessorModifier == Modifier.PROTECTED && TreeUtils.isPublic(varDef.flags);
	boolean lookInAllPkgs = accessorModifier == Modifier.PRIVATE && (TreeUtils.isPublic(varDef.flags) || TreeUtils.isProtected(varDef.flags));
	
	// Top-level trees of all parsed sources; each is searched through one class definition only.
	ListBuffer trees = fu.getTrees();
	if(Debug.isEnabled()){
	  Debug.debug(this,"");
	  Debug.verboseBegin(this, "checkExternalVarAccess");
	  Debug.debug(this,"  accessor modifier="+java.lang.reflect.Modifier.toString(accessorModifier));
	  Debug.debug(this,"  field modifier="+java.lang.reflect.Modifier.toString(fieldModifier));
	  Debug.debug(this,"  trees empty? "+trees.isEmpty());
	  Debug.debug(this,"  trees.count="+trees.count);
	}
	Enumeration treeElems = trees.elements();
	Tree.TopLevel tltree;	
	List treedefs;
	Tree [] treedefArr;
	Tree.ClassDef currClassDef;
        if(Debug.isEnabled())
	  Debug.debug(this,"  >>> about to enter OUTER 1st while loop");
	HashMap allUses = new HashMap();
	while (treeElems.hasMoreElements()){
	  tltree = (Tree.TopLevel)treeElems.nextElement();	  
	  if(Debug.isEnabled())
	    Debug.debug(this,"  tltree package: "+tltree.packge);
	  
	  treedefs = tltree.defs;
	  treedefArr = new Tree[treedefs.length()];
	  treedefArr = (Tree[]) treedefs.toArray(treedefArr);
	  
	  currClassDef = null;
	  // Keeps the last class definition among the file's top-level members, so only that class is
	  // searched.
	  for (int i=0; i<treedefArr.length; i++) {
	    if (treedefArr[i] instanceof Tree.ClassDef){
	      currClassDef = ((Tree.ClassDef)treedefArr[i]);
	    }
	  }
	  // A top-level tree with no class, such as a package-info file, holds no use.
	  if (currClassDef == null) continue;
	  // The field's own class is never searched, since the accessors are always reachable there.
	  boolean fieldsClass = (currClassDef.sym==classOwnerSym);
	  boolean fieldsPkg = fullPkgName.equals(TreeUtils.getFullPackageName(currClassDef.sym));
	  if (!fieldsClass && (lookInAllPkgs || (lookInOtherPkgs && !fieldsPkg))) {
	    
	    if(Debug.isEnabled())
	      Debug.debug(this,"  look for usages in class"+currClassDef.name.toString());
	    // look through the class for usages of the field
	    
	    FindVariableUsagesVisitor fvuVisitor = new FindVariableUsagesVisitor(varDef);
	    
	    fvuVisitor.process(currClassDef);
	    HashMap fieldUses = fvuVisitor.getUses();
	    
	    
	    if (fieldUses == null || fieldUses.isEmpty()) {
	      if(Debug.isEnabled())
		Debug.debug(this,"      class "+currClassDef.name.toString()+" does NOT contain usages of field "+varDef.name.toString());
	    } else { //found usages
	      if(Debug.isEnabled()){
		Debug.debug(this,"  class "+currClassDef.name.toString()+" DOES contain usages of field "+varDef.name.toString());
		Debug.debug(this,"  field Uses: "+fieldUses);
		Debug.debug(this,"  about to save usages for class "+currClassDef.name.toString());
	      }
	      
	      // Uses are grouped by class symbol; a symbol seen again has its new uses merged into the
	      // existing map.
	      if(allUses != null && allUses.get(currClassDef.sym) != null){
		HashMap tmp = (HashMap) allUses.get(currClassDef.sym);
		tmp.putAll(fieldUses);
		allUses.put(currClassDef.sym, tmp);
	      } else {
		allUses.put(currClassDef.sym,fieldUses);
	      }
	    }
	  }
	}
	
	
	// The message lists each class name in bold, then each use tree's text, indented with
	// non-breaking spaces.
	if (!allUses.isEmpty()){
          if(Debug.isEnabled())
	    Debug.debug(this,"  usages found: "+allUses.toString());
	  StringBuffer usageListString = new StringBuffer();
	  Symbol.ClassSymbol currClassSym = null;
	  Iterator it = allUses.keySet().iterator();
	  while(it.hasNext()){
	    currClassSym = (Symbol.ClassSymbol) it.next();
	    if(Debug.isEnabled())
	      Debug.debug(this,"  adding text to error msg for class "+currClassSym.name.toString());
	    String tmp = "<br><b>&nbsp;&nbsp;- "+currClassSym.name.toString()+":</b>";
	    HashMap currUsages = (HashMap) allUses.get(currClassSym);
	    Iterator it2 = currUsages.keySet().iterator();
	    while(it2.hasNext()){
	      Tree currTreeKey = (Tree) it2.next();
	      if(Debug.isEnabled())
		Debug.debug(this,"  adding text to error msg for usage "+currTreeKey.toString());
	      tmp = tmp+"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- "+currTreeKey.toString();
	      
	    }
            
            if(Debug.isEnabled()){
	      Debug.debug(this,"  tmp msg =  "+tmp);
              
            }
            
	    usageListString.append(tmp);
            
            if(Debug.isEnabled()){
	      Debug.debug(this,"  usageListString StringBuffer=  "+usageListString);
            }
	  }
	  // Fatal; the message names the chosen accessor access as "private" or "protected".
	  return new Problem(true, getString("MSG_NotAccessibleVarUsageListing", accessorModifier == Modifier.PRIVATE ? "private" : "protected", usageListString.toString()));    
	}
	return null;
    }
    
    /**
     * Joins the non-null problems into one chain, in array order, and returns its head or null.
     * Each problem keeps its own chain, so {a→b, null, c} gives a→b→c.
     */
    private static Problem linkProblems(Problem[] problems) {
	Problem pchain = null;
	for (int i = 0; i < problems.length; i++) { 
	    Problem p = problems[i];
	    if (p == null) continue;
	    if (pchain == null) {
		pchain = p;
	    }
	    else {
		pchain = appendNextProblem(pchain, p);
	    }
	}
	return pchain;
    }

    /**
     * Walks recursively to the tail of p's chain and attaches next there, changing p's chain in
     * place; returns p.
     */
    private static Problem appendNextProblem(Problem p, Problem next) {
	if (p.getNext() == null) {
	   p.setNext(next);
	}
	else {
	   appendNextProblem(p.getNext(), next);
	}
	return p;
    }
    /**
     * Asks fu for methods that would clash with the getter (no parameters, declSym.type passed as
     * the last argument) and with the setter (one parameter of the field's type) in the field's
     * owning class, and adds Problems for any clashes to oldProblems.
     */
    private Problem checkExistingGetSet(Problem oldProblems) { 
        
        
        PotentialNameClashes c;
	
	if (declSym == null) { // Not always set
	    // Resolves the symbol from the declaration tree when it is unset.
	    declSym = TreeUtils.getSymbolForDecl(decl);
	}
        
	if ((c = fu.getClashesForMethod(accessorModifier, getter, new List(), 
			      (Symbol.ClassSymbol)declSym.owner, declSym.type)) != null) {
	    oldProblems = Util.getProblemsFromClashes(c, getter, oldProblems);
	}
	
	List args = List.make(declSym.type);;
	if ((c = fu.getClashesForMethod(accessorModifier, setter, args, 
						   (Symbol.ClassSymbol)declSym.owner)) != null) {
	    oldProblems = Util.getProblemsFromClashes(c, setter, oldProblems);
	}
        
	return oldProblems;
    }
    
    /**
     * For public, private and protected, true when that keyword is missing from the declaration's
     * flags; for package access, true when any of them is present.
     */
    private static boolean needToFixDeclMods(int fieldModifier, long flags) {
        // Example: fieldModifier PUBLIC with flags holding PRIVATE gives true; fieldModifier 0
        // with flags holding PRIVATE gives true; fieldModifier 0 with no access flag gives false.
        if (fieldModifier == Modifier.PUBLIC)
	    return ((flags & Modifier.PUBLIC) == 0);
        else if (fieldModifier == Modifier.PRIVATE)
	    return ((flags & Modifier.PRIVATE) == 0);
        else if (fieldModifier == Modifier.PROTECTED)
	    return ((flags & Modifier.PROTECTED) == 0);
        else
	    return ((flags & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE)) != 0);	    
    }
    
    
    /**
     * Edits every document that holds uses, each under its own refactoring lock, walking offsets
     * from last to first: write uses become setter calls, reads become getter calls, and the
     * accessors and the modifier fix go into the declaring document. The last BadLocationException
     * becomes the returned fatal Problem.
     */
    public Problem doIt(Collection elements) {
        if (setter == getter) {
	    return null;
	}
	
	// Taken from the declaration's flags before any text is edited.
	boolean fixDeclMods = needToFixDeclMods(fieldModifier, ((Tree.VarDef)decl).flags);

	FindVarUsagesResult fvur = (FindVarUsagesResult)fur;

	
	int line = fvur.declarationLine;
	int column = fvur.declarationColumn;
	int declOffset = Utilities.getRowStartFromLineOffset(declDoc, line - 1) + column - 1;
	
	// A null parser means preCheck did not parse the declaring document.
	if (jp == null) {
	    return new Problem(true, getString("MSG_SyntaxErrors"));
	}
	org.netbeans.modules.editor.java.parser.Node n = org.netbeans.modules.editor.java.parser.Node.getNearestEnclosingNode(jp.getCompilationUnit(), declOffset);
	// Climbs from the node at the field name to its declarator; the declarator's parent is the
	// field declaration, whose first child is the type read by getTypeToPrint.
	while (n != null && !(n instanceof VariableDeclarator)) {
	    n = n.jjtGetParent();
	}
	org.netbeans.modules.editor.java.parser.Node fieldDecl = n.jjtGetParent();
	VariableDeclarator v = (VariableDeclarator)n;
	String typeToPrint = getTypeToPrint(v, declDoc);
	
	
	HashMap uses = fvur.uses;
	boolean isStatic = fvur.isStatic();
	boolean isFinal = fvur.isFinal();
	boolean isPublic = fvur.isPublic();	
	String declName = fvur.declarationName;
	
	int len = declName.length();  // The old name's length
        
	// End of the class's last method or constructor; the accessors go just after it.
	int lastClassMemberOffset = org.netbeans.modules.editor.java.parser.Node.getLastMethodOrConstructorNode(fieldDecl).getEndOffset();

	int i;
        
	UndoableEdit prevEdit = null;
	Problem p = null;
	boolean methodsGenerated = false;
	// Example: for setter setCount and getter getCount, a write begins "setCount(" and a read
	// becomes "getCount()".
	String setterCall = setter + "(";
	String getterCall = getter + "()";
	// for writes, the text up to the assigned value is replaced by setterCall
	// and a closing paren is inserted after the assigned value
	
	HashMap writeUses = fvur.writeUses;
    //refactoring engine -- filter out disabled nodes
    Util.filterOutDisabled(
        docOffsets,
        elements);
    // Drops write trees of elements the user deselected, as the line above does for docOffsets;
    // deselected offsets arrive as -1.
    Util.filterOutDisabledTrees(writeUses, elements);
	
	// Each document's lock receives the edit returned by the previous document's unlock, so
	// prevEdit at the end covers all documents edited.
	Iterator iter = docOffsets.keySet().iterator();
	while (iter.hasNext()) {
	    
	    BaseDocument doc = (BaseDocument)iter.next();
	    int[] offsets = (int [])docOffsets.get(doc);
	    String fileName = (String)docToFileName.get(doc);
	    
	    boolean locked = false;
	    
	    try {
		HashMap writes = (HashMap)writeUses.get(fileName);
		
		int[] parens = null;
		int[] erases = null;
		int[] writeOffsets = null;
		CompilationUnit cu = null;
		if (writes != null && writes.size() != 0) {
		    // Reparses this document so each write's assignment can be found. For each write,
		    // climbs to the enclosing assignment or statement expression, whose child 1 is the
		    // assigned value: the paren goes one past the value's end, and the erase stops at the
		    // value's start.
		    jp = JavaParser.parseIt(doc.getText(0, doc.getLength()));
		    cu = jp.getCompilationUnit();
		    parens = new int[writes.size()];
		    erases = new int[writes.size()];
		    writeOffsets = new int[writes.size()];
		    org.netbeans.modules.editor.java.parser.Node writeNode;
		    int j = 0;
		    Iterator wi = writes.keySet().iterator();
		    while (wi.hasNext()) {
			Tree write = (Tree)wi.next();
			int offset = Util.getDocOffset(doc, write.pos);
			writeNode = org.netbeans.modules.editor.java.parser.Node.getNearestEnclosingNode(cu, offset);
			while (writeNode != null && !(writeNode instanceof AssignmentExpression) && !(writeNode instanceof StatementExpression)) {
			    writeNode = writeNode.jjtGetParent();
			}
			parens[j] = writeNode.jjtGetChild(1).getEndOffset() + 1;
			erases[j] = writeNode.jjtGetChild(1).getBeginOffset();
			writeOffsets[j] = offset;
			j++;
		    }
		    // The three arrays are sorted separately, so they pair up by rank: the k-th write
		    // offset with the k-th erase and paren.
		    Arrays.sort(parens);
		    Arrays.sort(erases);
		    Arrays.sort(writeOffsets);
		}
		
		int parensIndex = parens == null ? -1 : parens.length - 1;
		int erasesIndex = erases == null ? -1 : erases.length - 1;
		int w = writeOffsets == null ? -1 : writeOffsets.length - 1;
		// Offsets are walked from last to first, the same direction as the write arrays' indexes.
		i = offsets.length;
		int offset;
		while (i-- > 0) {
		    offset = offsets[i];
		    if (offset == -1) {
			continue; //disabled
		    }
		    // The lock is taken at the first enabled offset, so a document whose offsets are all
		    // disabled is never locked.
		    if (!locked) {
			doc.refactoringLock(prevEdit);
		    }
		    locked = true;
		    
		    // Inserts each pending closing paren that lies at or after this use before the use
		    // itself is replaced, so its position is still exact. Example: "x = y + 1;" with x at
		    // 0 gets ")" after "1", then "x = " is replaced by "setX(", giving "setX(y + 1);".
		    while (parens != null && parensIndex >= 0 && parens[parensIndex] >= offset) {
			doc.insertString(parens[parensIndex--], ")", null);
		    }
		    
		    // The declaration's own name is never replaced. When it lies after the last method or
		    // constructor, its modifiers are fixed now, before the accessor insertion at a lower
		    // offset; otherwise that happens after the loop.
		    if (offset == declOffset) {
			if (fixDeclMods && doc == declDoc && offset > lastClassMemberOffset) {
			    fixModifiers(doc, ((Tree.VarDef)decl).flagsPos, fieldModifier);
			    fixDeclMods = false;

			}
			continue;
		    }		    

		       		    
		    // Inserts the accessors once, when the walk first reaches a use at or before the end
		    // of the last method or constructor, so every use after that point has been edited
		    // already.
		    if  (!methodsGenerated && doc == declDoc && lastClassMemberOffset >= offset) {
			addGetSet(org.netbeans.modules.editor.java.parser.Node.getLastMethodOrConstructorNode(fieldDecl).getEndOffset() + 1, declName, typeToPrint, doc, isStatic, isFinal);
			methodsGenerated = true;
		    }
		    
		    // A use whose offset equals the next pending write offset is a write; its text from
		    // the name up to the assigned value is replaced by setterCall.
		    if (w >= 0 && writeOffsets[w] == offset) {
			w--;
			//erase the assignment
			int eraseUpto = erases[erasesIndex--];
			doc.replace(offset, eraseUpto - offset, setterCall, null);
		    }
		    else {
			// A read: only the field name's length of text is replaced.
			doc.replace(offset, len, getterCall, null);
		    }
		}
		// When no use lay at or before the last method or constructor, the accessors are added
		// here.
		if (doc == declDoc && !methodsGenerated) {
		    if (!locked) {
			doc.refactoringLock(prevEdit);
		    }
		    locked = true;
		    addGetSet(org.netbeans.modules.editor.java.parser.Node.getLastMethodOrConstructorNode(fieldDecl).getEndOffset() + 1, declName, typeToPrint, doc, isStatic, isFinal);
		    methodsGenerated = true;
		}
		if (fixDeclMods && doc == declDoc) {
		    fixModifiers(doc, ((Tree.VarDef)decl).flagsPos, fieldModifier);
		}
		
	    }
	    catch (BadLocationException e) {
		e.printStackTrace();
		// Later documents are still edited; p holds the last failure.
		p = new Problem(true, getString("MSG_ChangeFailed", e.getMessage()));
	    }
	    finally {
		if (locked && doc != null) {
		    // Unlocking returns the edit that the next document's lock receives.
		    prevEdit = doc.refactoringUnlock();
		}
	    }
	}

	// All modified documents are saved once every edit is done, after a failure with its edits
	// undone.
	if (p != null && prevEdit != null) prevEdit.undo();
	NbTopManager.get().saveAll();

	return p;
    }
    
    /**
     * flags[0] holds the modifier bits, and flags[1] and flags[2] are the start and end positions
     * of the modifier text. Equal positions or no access keyword mean the new keyword is inserted
     * at the start. Example: "private int x" with fieldModifier PUBLIC replaces "private" with
     * "public".
     */
    void fixModifiers(BaseDocument doc, long[] flags, int fieldModifier) throws BadLocationException {
	
	String modifierString = getModifierString(fieldModifier);
	int o1 = Util.getDocOffset(doc, (int)flags[1]);
	if (flags[1] == flags[2]) {
	    // no access flags present
	    doc.insertString(o1, modifierString + " ", null);
	    return;
	}
	
	String accessFlag = getAccessFlag(flags[0]);
	
	int o2 = Util.getDocOffset(doc, (int)flags[2]);
	
	if (accessFlag == null) {
	    doc.insertString(o1, modifierString + " ", null);
	    return;
	}
	
	String text  = doc.getText(o1, o2 - o1 + 1);
	int i = text.indexOf(accessFlag);
	
	// Package access takes the space after the keyword too.
	doc.replace(o1 + i, accessFlag.length() + (modifierString.length() == 0 ? 1 : 0), modifierString, null);
	
    }
    
    /**
     * Returns the first access keyword present, checked in the order public, private, protected,
     * or null when there is none.
     */
    private static String getAccessFlag(long flags) {
	if ((flags & Modifier.PUBLIC) != 0) {
	    return "public";
	}
	else if ((flags & Modifier.PRIVATE) != 0) {
	    return "private";
	}
	else if ((flags & Modifier.PROTECTED) != 0) {
	    return "protected";
	}
	else {
	    return null;
	}
    }
       
    /**
     * Any value but the three access bits gives an empty string, which means package access.
     */
    private static String getModifierString(int modifier) {
        if (modifier == Modifier.PUBLIC) {
            return "public";
        }
        else if (modifier == Modifier.PRIVATE) {
            return "private";
        }
        else if (modifier == Modifier.PROTECTED) {
            return "protected";
        }
        else {
	    return "";
	}	    
    }

    /**
     * Builds the getter and, for a non-final field, a void setter whose parameter is the field
     * name's first letter, then inserts the text at offset and reformats it. Example for a public
     * int field count: "public int getCount() { return count; }" and "public void setCount(int c)
     * { this.count = c; }".
     */
    private void addGetSet(int offset, String declName, String typeToPrint, BaseDocument doc, boolean isStatic, boolean isFinal)  throws BadLocationException {

        StringBuffer methods = new StringBuffer();
	methods.append("\n" + getModifierString(accessorModifier) + " ");
	if (isStatic) {
	    methods.append("static ");
	}
        methods.append(typeToPrint);
        methods.append(" ");
        methods.append(getter);
        methods.append("() {\n      return " + declName + "; \n   }\n");
	if (!isFinal) {
	    methods.append("\n" + getModifierString(accessorModifier) + " ");
	    if (isStatic) {
		methods.append("static ");
	    }
	    methods.append("void ");
	    methods.append(setter);
	    methods.append("(");
	    methods.append(typeToPrint);
	    methods.append(" ");
	    char paramName = declName.charAt(0);
	    methods.append(paramName);
	    // A setter writes through "this." or, when static, the class name, so the assignment still
	    // reaches the field when the parameter has the field's name, as with a one-letter field.
	    methods.append(") {\n      " + (isStatic ? ((Tree.VarDef)decl).sym.owner.name + "." : "this.") + declName + " = " + paramName + "; \n   }\n");
	}
	doc.insertString(offset, methods.toString(), null);
	
	// Reformatting fixes the indentation of the fixed-width text just inserted.
	Utilities.reformat(doc, offset, offset + methods.length() + 1);
	
    }
    
    /**
     * Copies the declared type's source text and appends one "[]" per count in the declarator's
     * arrays field; "#Unknown#" comes back when the text cannot be read.
     */
    private String getTypeToPrint(VariableDeclarator n, BaseDocument doc) {
	try {
	    org.netbeans.modules.editor.java.parser.Node type = n.jjtGetParent().jjtGetChild(0);
	    StringBuffer sb = new StringBuffer();
	    sb.append(doc.getText(type.getBeginOffset(), type.getEndOffset() - type.getBeginOffset() + 1));
	    for (int i = 0; i < n.arrays; i++) {
		sb.append("[]");
	    }
	    return sb.toString();
	}
	catch (BadLocationException e) {
	    e.printStackTrace();
	}
	return "#Unknown#";
    }
   
    /**
     * Upper-cases only the first character of the field name.
     */
    static private StringBuffer getCapitalizedName(Tree.VarDef field) {
        StringBuffer name = new StringBuffer(TreeUtils.getVarName(field));
	
	name.setCharAt(0, Character.toUpperCase(name.charAt(0)));
	return name;
    }
    
    /**
     * Example: "count" gives "setCount".
     */
    public static String computeSetterName(Tree.VarDef field) {
        StringBuffer name = getCapitalizedName(field);
	
        name.insert(0, "set");
	return name.toString();
    }
    
    
    /**
     * Example: boolean "done" gives "isDone"; int "count" gives "getCount".
     */
    public static String computeGetterName(Tree.VarDef field) {
        StringBuffer name = getCapitalizedName(field);
	
	if (TreeUtils.isBooleanType(field)) {
            name.insert(0, "is");
	}
        else {
	    name.insert(0, "get");
	}
	return name.toString();
	
    }
    
     /**
      * A return value other than -1 from Util.isJavaIdentifier rejects the name; the setter is
      * checked before the getter, and the modifiers are not checked.
      */
     public Problem checkParameters(EncapsulateFieldInfo[] data, int accessModifier, int fieldModifier) {
	if (data == null || data.length == 0) // only the first entry is used
	    return null;
	
        if (Util.isJavaIdentifier(data[0].setterName) != -1) {
	    return new Problem(true, getString("MSG_NotId", data[0].setterName));
	}
        if (Util.isJavaIdentifier(data[0].getterName) != -1) {
	    return new Problem(true, getString("MSG_NotId", data[0].getterName));
	}
	return null;
    }
    
    /**
     * Names are stored only when both are valid, while the modifiers are stored either way. Empty
     * data clears both names, which turns prepare and doIt into no-ops.
     */
    public Problem setParameters(EncapsulateFieldInfo[] data, int accessModifier, int fieldModifier) {
	Problem result = checkParameters(data, accessModifier, fieldModifier);
	if (data == null || data.length == 0) {
	    getter = null;
	    setter = null;
	    return null;
	}
	if (result == null) {
	    setter = data[0].setterName;
	    getter = data[0].getterName;
	}
	this.accessorModifier = accessModifier;
	this.fieldModifier = fieldModifier;
	return result;
    }
    
    public boolean isQuery () {
	return false;
    }    
    
    /**
     * Holds one field with its chosen accessor names; only the names are read in this class.
     */
    public static class EncapsulateFieldInfo {
	Tree.VarDef field;
	String getterName;
	String setterName;
	
	public EncapsulateFieldInfo(Tree.VarDef field, String getterName, String setterName) {
	    this.field = field;
	    this.getterName = getterName;
	    this.setterName = setterName;
	}
	
        public String getGetterName() {
            return getterName;
        }
	
        public String getSetterName() {
            return setterName;
        }
	
        public Tree.VarDef getField() {
            return field;
        }
	
        public void setField(Tree.VarDef newField) {
            this.field = newField;
        }
	
        public void setGetterName(java.lang.String newGetterName) {
            this.getterName = newGetterName;
        }
	
        public void setSetterName(java.lang.String newSetterName) {
            this.setterName = newSetterName;
        }
    }
    
    
    public String getString(String label) {
	return NbBundle.getMessage (EncapsulateFields.class, label);
    }
    
     public String getString(String label, Object param1) {
	// Wraps the argument in bold before formatting it into the bundle message.
	return (new MessageFormat (NbBundle.getMessage (EncapsulateFields.class, label))).format
                (new Object[] {"<B>" + param1 + "</B>" });
    }
     
     public String getString(String label, Object param1, Object param2) {
         // Only the first argument is bolded; the second, often an HTML fragment, is inserted
         // unchanged.
         return (new MessageFormat(NbBundle.getMessage(MoveMemberRefactoring.class, label))).format(new Object[]{"<B>" + param1 + "</B>", param2});
     }
}
