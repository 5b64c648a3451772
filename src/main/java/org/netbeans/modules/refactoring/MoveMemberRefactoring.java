package org.netbeans.modules.refactoring;

import com.sun.forte4j.Debug;
import com.sun.forte4j.StringTokenizer2;
import com.sun.forte4j.refactor.ClassSymbolsUsedVisitor;
import com.sun.forte4j.refactor.FieldDefVisitor;
import com.sun.forte4j.refactor.FindClassUsagesVisitor;
import com.sun.forte4j.refactor.FindMethodUsagesVisitor;
import com.sun.forte4j.refactor.FindVariableUsagesVisitor;
import com.sun.forte4j.refactor.MethodDefVisitor;
import com.sun.forte4j.refactor.PotentialNameClashes;
import com.sun.forte4j.refactor.TreeUtils;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Abort;
import com.sun.studio.tools.javac.v8.util.Enumeration;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

import org.netbeans.api.refactoring.Problem;
import org.netbeans.core.NbTopManager;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.java.parser.ClassDeclaration;
import org.netbeans.modules.editor.java.parser.CompilationUnit;
import org.netbeans.modules.editor.java.parser.Declaration;
import org.netbeans.modules.editor.java.parser.ImportDeclaration;
import org.netbeans.modules.editor.java.parser.Imports;
import org.netbeans.modules.editor.java.parser.JavaParser;
import org.netbeans.modules.editor.java.parser.MethodDeclaration;
import org.netbeans.modules.editor.java.parser.Node;
import org.netbeans.modules.editor.java.parser.PackageDeclaration;
import org.netbeans.modules.editor.java.parser.VariableDeclarator;
import org.openide.ErrorManager;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.text.EditorSupport;
import org.openide.util.NbBundle;

/**
 * Move refactoring: moves a static member of a source class to another
 * (existing) class, or a top-level class to another package.
 *
 * <BR><B>The behavior of the move refactoring is as follows:</b>
 * <UL>
 *   <LI>check that the moved member is accessible from its new place</LI>
 *   <LI>insert the declaration into the destination class and remove it from
 *       the source</LI>
 *   <LI>fix the usages: add the new class name when necessary, fix imports</LI>
 * </UL>
 *
 */
public class MoveMemberRefactoring extends WhereUsedQuery {

	FileObject dest;
	/** Set of all class symbolsUsed by selected piece of code */
	HashSet // of ClassSymbols
									classSymbolsUsed;

	/** The document of the destination class */
	BaseDocument destDoc;
	/** The document we are refactoring */
	BaseDocument sourceDoc;

	/** dest class node (decl.) */
	Node destCls;

	/** The Java parser for destDoc */
	JavaParser destJp;
	/** The CompilationUnit of the destDoc */
	CompilationUnit destCu;
	/** The new name for the target-class */

	String newName;
	UsageInfo[] usageInfos;

	private class UsageInfo {
		private String ownerName;
		private int position;

		public UsageInfo(String ownerName, int position) {
			this.ownerName = ownerName;
			this.position = position;
		}
	}
	String sourcePackage;

	public MoveMemberRefactoring(org.openide.nodes.Node node) {
		super(node);
		DataObject dataObject =
			(DataObject)node.getCookie(dataObjectClass == null ?
										(dataObjectClass = loadClass("org.openide.loaders.DataObject")) : dataObjectClass);
		FileObject sourceFO = dataObject.getPrimaryFile();
		sourceDoc = Util.getDocument(FileUtil.toFile(sourceFO).getPath());
	}

	public MoveMemberRefactoring(BaseDocument doc, int caretPosition) {
		super(doc, caretPosition, true);
		sourceDoc = doc;
		setMemberKind(); // set data about the member that the user wants to move
	}


	public Problem preCheck() {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"preCheck");

		fu.setQNamesOnly(true);
		try {
			JavaParser jp = JavaParser.parseIt(sourceDoc.getText(0, sourceDoc.getLength()));
			CompilationUnit cuNode = jp.getCompilationUnit();
			if (cuNode == null) {
			  if (Debug.isEnabled()) Debug.debug(this,"cuNode is NULL");
				return new Problem(true, getString("MSG_SyntaxErrors"));
			} else {
				// for inner classes
			  if (decl instanceof Tree.ClassDef) {
				  boolean innerClass = fu.isInnerClass(TreeUtils.getClassName((Tree.ClassDef) decl));
					if (innerClass) {
						return new Problem(true, getString("MSG_NoInnerClassMove", TreeUtils.getClassName((Tree.ClassDef) decl)));
					}
				}

				// Members other than classes must be static and non-private and must not be
				// constructors; these are checked on the source tree before usages are searched.
				if (!(decl instanceof Tree.ClassDef)) {
					long flags = TreeUtils.getFlags(decl);
					if (TreeUtils.isConstructor(decl)) {
						if (Debug.isEnabled()) Debug.debug(this,"  Error: is a contructor");
						return new Problem(true, getString("MSG_NoConstructorMove"));
					}
					if ( TreeUtils.isPrivate(flags) ) {
						return new Problem(true, getString("MSG_NoPrivate",declName));
					}
					if ( !(TreeUtils.isStatic(flags)) ) {
						return new Problem(true, getString("MSG_OnlyForStatics"));
					}
				}
			  try {
			    findUsages();
				} catch (Abort abort) {
			    if (Debug.isEnabled()) Debug.logDebugException("Abort error caught",abort,true);
			    return new Problem(true, getString("MSG_BadClassFile-Header",abort.getMessage()));
				}
			}
		} catch (InvalidDeclarationKind e) {
			return new Problem(true, getString("MSG_NotDecl",declName));
  	} catch (BadLocationException ble) {
		if (Debug.isEnabled()) Debug.logDebugException("BadLocationException",ble,true);
			ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ble);
		}

		declSym = TreeUtils.getSymbolForDecl(decl);
		Symbol sym = declSym.owner;
		// A top-level class (owned by a package) passes regardless of its flags; any other member
		// must be static.
		if ((sym instanceof Symbol.PackageSymbol) || TreeUtils.isStatic(TreeUtils.getFlags(decl) ) ) {
			;
		}
		else {
			if (Debug.isEnabled()) Debug.debug(this,"  Error: is not static");
			return new Problem(true, getString("MSG_OnlyForStatics"));
		}
		if ( TreeUtils.isPrivate(declSym.flags_field) ) {
			if (Debug.isEnabled()) Debug.debug(this,"  Error: is private");
			return new Problem(true, getString("MSG_NoPrivate",declName));
		}
		// A variable declaration not owned by a class is a local variable and cannot be moved.
		if ( ((decl instanceof Tree.VarDef) && !(sym instanceof Symbol.ClassSymbol )) ) {
			if (Debug.isEnabled()) Debug.debug(this,"  Error: is local var");
			return new Problem(true, getString("MSG_NoLocalMove", declName));
		}
		return null; // all is fine
	}


  /**
	* Sets the destination of the move and the name of the destination class
	* or package.
	*
	* @param  f the destination class file or package folder
	* @param  classOrPkgName full name of the destination class or package
	*
	* @return Problem, if any occured, null otherwise
	 */
	public Problem setParameters(FileObject f, String classOrPkgName) {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"setParameters");
	  if (Debug.isEnabled()) Debug.debug(this,"  fileObject=" + f.getName() );
	  if (Debug.isEnabled()) Debug.debug(this,"  classOrPkgName=" + classOrPkgName);

		// newName is stored before validation, so it holds the requested name even when a problem
		// is returned.
		newName = classOrPkgName;
		if ( f.isReadOnly() ) {
		  if (f.isFolder())
		return new Problem(true, getString("MSG_PackageReadOnly", f));
		  else
		return new Problem(true, getString("MSG_ClassReadOnly", f));
		}


		// isJavaIdentifier returns -1 for a valid name, otherwise the index of the offending
		// character.
		if (Util.isJavaIdentifier(newName, true) != -1) {
		return new Problem(true, getString("MSG_NotId", classOrPkgName));
		}

		// we've validated all the data, now set the instance fields...
		dest = f;

		// Only a class destination is parsed here; a folder destination means moving a class to a
		// package.
		if ( ! (dest.isFolder()) ) {
		// set data about the destination class
			Problem p;
			if ((p = setDestParams())!=null) return p;
		}

		// getting the set of all class symbols that is used by selected part of code
		ClassSymbolsUsedVisitor visitor =
			new ClassSymbolsUsedVisitor(TreeUtils.getSymbolForDecl(decl));
		visitor.process(decl);
		classSymbolsUsed = visitor.result;
		HashSet namesToBeQualified = visitor.idsFromEnclosingClasses;

		try {
		Object[] idsToFix = getSortedTreeArray(namesToBeQualified);
		usageInfos = new UsageInfo[idsToFix.length];
		// The array is filled from the end, so usageInfos keeps the sorted order of idsToFix;
		// moveMemberToClass walks it backwards for the same reason.
		for (int i = idsToFix.length; i-- > 0;) {
				Tree.Ident id = (Tree.Ident)idsToFix[i];
				usageInfos[i] = new UsageInfo(id.sym.owner.name.toString(), id.pos);
			}
		} catch (BadLocationException e) {
		  if (Debug.isEnabled()) Debug.logDebugException("BadLocationException",e,true);
			e.printStackTrace();
		}
		return null; // no problems occured
	}

	public Problem checkParameters(FileObject f, String name) {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"checkParameters");
		return setParameters(f, name); // we do not really do a check, we set them instead
	}

	public Problem prepare(Collection elements) {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"prepare(Collection elements)");
		// The full name of the moved class is removed from the set of used symbols before usages
		// are collected.
		if (decl instanceof Tree.ClassDef) {
			classSymbolsUsed.remove
			(((Tree.ClassDef) decl).sym.fullName().toString());
		}
	  if (Debug.isEnabled()) Debug.debug(this,"elements=" + elements.toString());
		addUses(elements); // after we call this all the elements are in the `uses` instance field
	  if (Debug.isEnabled()) Debug.debug(this,"elements=" + elements.toString());
	  
	  
		// Read-only checks cover every document with usages, plus the destination document.
		HashSet docsToCheck = new HashSet();
		docsToCheck.addAll(docOffsets.keySet());
		if (destDoc != null) {
			docsToCheck.add(destDoc);
		}

		// getting clashes
		PotentialNameClashes clashes = null;
		if (! dest.isFolder() ) {
			try {
				File f = FileUtil.toFile(dest);
				if (f == null)
					return new Problem(true, getString("MSG_DestClassNotFound", newName));
				int line = Utilities.getLineOffset(destDoc, destCls.getBeginOffset()) + 2;
				int column = 1;
				Tree cdef = fu.findNearestClassDef(f.getPath(), line, column);
				if (cdef == null)
					return new Problem(true, getString("MSG_DestClassNotFound", newName));

				// Kind 1 is a method. Methods cannot go into an interface, and a method body that
				// uses private members of its class, or protected ones when the package changes,
				// would lose access.
				if (getDeclarationKind() == 1) { // moving a method
					if (targetClassIsInterface()) {
						return new Problem(true, getString("MSG_DestClassIsInterface", newName));
					}
	
					// check to see if the method is referring to a private or protected member:
					Problem prob = checkInternalPrivateProtectedUsage(newName);
					if (prob != null) {
						return prob;
					}
				}

	      // The destination file is attributed before clashes are computed against its class
	      // symbol.
	      HashSet tmp = new HashSet();
	      tmp.add(f.getPath());
	      fu.attribForUsages(tmp);

				Symbol sym = ((Tree.ClassDef) cdef).sym;
				clashes = fu.getClashes(decl, declName, declSym, sym);
			} catch (BadLocationException ble) {
				return new Problem(true, getString("MSG_DestClassNotFound", newName));
			}
		} else {
			// A folder destination implies the moved declaration is a class.
			Symbol.ClassSymbol classSym = ((Tree.ClassDef)decl).sym;
			String currPkgName = TreeUtils.getFullPackageName(classSym);
		  if (Debug.isEnabled()) Debug.debug(this,"current pkg name=" + currPkgName);
		  if (Debug.isEnabled()) Debug.debug(this,"dest FO pkg name=" +  dest.getPackageName('.'));
				Symbol pk = fu.getPackageSymbol(newName);
				if (pk == null) {
					return new Problem(true, getString("MSG_DestPackageNotFound", newName));
				} else {
					// check if this will break protected accessor usages:
					if (!newName.equals(currPkgName)) {
						Problem prob = checkProtectedMethodUsages(currPkgName);
						if (prob != null) {
							return prob;
						}
					}
					clashes = fu.getClashes(declName, (Symbol.PackageSymbol)pk);
				}
		}

		// Name clashes are reported in preference to read-only documents.
		if (clashes != null) { // there are potential clashes
			return Util.getProblemsFromClashes(clashes, newName);
		}
		return Util.checkReadOnly(docsToCheck);
	}


	protected Problem checkInternalPrivateProtectedUsage(String destFullClassName) {
	  if (Debug.isEnabled()) Debug.debug(this,"");
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"checkInternalPrivateProtectedUsage");
		
		Tree.MethodDef methDef = (Tree.MethodDef)decl;
		Tree.ClassDef classOwnerDef = null;
		
		//fetch package, class and method names for the moved entity:
		Symbol.ClassSymbol classOwnerSym = methDef.sym.outermostClass();
		String fullPkgName = TreeUtils.getFullPackageName(methDef.sym);

		String classPlusExt = classOwnerSym.name.toJava() + ".java";
		String srcFile = classOwnerSym.sourcefile.toString();
		
		// "a.b.Dst" splits into "Dst" and "a.b". For "Dst" lastIndexOf gives -1, so the whole
		// string is the class name and the package stays "".
		String destClassName = destFullClassName.substring(destFullClassName.lastIndexOf('.')+1);
		int pkgEndPos = destFullClassName.lastIndexOf('.');
		String destFullPkgName = "";
		if (pkgEndPos > -1) {		
			destFullPkgName = destFullClassName.substring(0,pkgEndPos);
		}
		boolean samePackage = destFullPkgName.equals(fullPkgName);
		ListBuffer trees = fu.getTrees();

		if (Debug.isEnabled()) {
			Debug.debug(this,"  dest pkg: " + destFullPkgName);
			Debug.debug(this,"  destination Full class: " + destFullClassName);
			Debug.debug(this,"  destination class: " + destClassName);
		
			Debug.debug(this,"  package: " + fullPkgName);
			Debug.debug(this,"  class: " + classOwnerSym.name.toString());
			Debug.debug(this,"  method: " + methDef.name.toString());
			Debug.debug(this,"  same pkg? " + samePackage);
			
			Debug.debug(this,"  trees empty? " + trees.isEmpty());
			Debug.debug(this,"  trees.count=" + trees.count);
			Debug.debug(this,"");
		}
		
		Enumeration treeElems = trees.elements();
		if (Debug.isEnabled()) Debug.debug(this,"  >>> about to enter OUTER 1st while loop");
		HashMap usages = new HashMap();
// Finds the top-level class declaration of the moved method's outermost class among the parsed
// trees; classOwnerDef stays null when no tree holds it.
treeLoop:		
		while (treeElems.hasMoreElements()) {
			Tree.TopLevel tltree = (Tree.TopLevel)treeElems.nextElement();
			if (Debug.isEnabled()) Debug.debug(this,"  tltree package: " + tltree.packge);
			List treedefs = tltree.defs;
			Tree[] treedefArr = new Tree[treedefs.length()];
			treedefArr = (Tree[])treedefs.toArray(treedefArr);
			Tree.ClassDef currClassDef = null;
			for (int i = 0; i<  treedefArr.length; i++) {
				if (treedefArr[i] instanceof Tree.ClassDef) {
					currClassDef = (Tree.ClassDef)treedefArr[i];
					if (currClassDef.sym == classOwnerSym) {
						classOwnerDef = currClassDef;
					} else {
						continue;
					}						
					break;
				}
			}
			if (classOwnerDef != null) {
				break treeLoop;	
			}
		} //while
		
		
		
		MethodDefVisitor mdVisitor = new MethodDefVisitor();
		mdVisitor.process(classOwnerDef);
		FieldDefVisitor fdVisitor = new FieldDefVisitor();
		fdVisitor.process(classOwnerDef);
		java.util.List methodList = mdVisitor.getPrivateMethods();
		java.util.List fieldList = fdVisitor.getPrivateFields();
		// Private members are always inaccessible from another class; protected ones only across
		// packages.
		if (!samePackage) {
			if (mdVisitor.getProtectedMethods()!= null) methodList.addAll(mdVisitor.getProtectedMethods());
			if (fdVisitor.getProtectedFields()!= null) fieldList.addAll(fdVisitor.getProtectedFields());
		}
		
		
		
		if (Debug.isEnabled()) {
			Debug.debug(this,mdVisitor.toString());
			Debug.debug(this,fdVisitor.toString());
			Debug.debug(this,"");
			Debug.debug(this,"  private/protected methods [" + methodList.size() + "]" 
				+ methodList.toString());
				
			Debug.debug(this,"  private/protected fields [" + fieldList.size() + "]" 
				+ fieldList.toString());
		}
		
		
		
		Iterator it = null;
		java.util.List methodUsesList = new Vector();
		if (methodList != null) it = methodList.iterator();
		while ((it != null) && (it.hasNext())) {
			Tree.MethodDef currMethDef = (Tree.MethodDef)it.next();
			FindMethodUsagesVisitor fmuv = new FindMethodUsagesVisitor(currMethDef);
			fmuv.process(methDef);
			if (fmuv.getUses()!= null && (!fmuv.getUses().isEmpty())) {
				methodUsesList.add(currMethDef.sym);
			}
		}
		
		java.util.List fieldUsesList = new Vector();
		if (fieldList != null) it = fieldList.iterator();
		while ((it != null) && (it.hasNext())) {
			Tree.VarDef currVarDef = (Tree.VarDef)it.next();
			FindVariableUsagesVisitor fvuv = new FindVariableUsagesVisitor(currVarDef);
			fvuv.process(methDef);
			if (fvuv.getUses()!= null && (!fvuv.getUses().isEmpty())) {
				fieldUsesList.add(currVarDef.sym);
			}
		}
		
		if (Debug.isEnabled()) {
			Debug.debug(this,"uses of methods: " + methodUsesList.toString());
			Debug.debug(this,"uses of fields: " + fieldUsesList.toString());
		}
		
  	// No private or protected member is used, so the method can move.
  	if (methodUsesList.isEmpty() && fieldUsesList.isEmpty()) return null;
  	
		StringBuffer usageListString = new StringBuffer();
		
		if (!methodUsesList.isEmpty()) {
			it = null;
			it = methodUsesList.iterator(); 
			while (it.hasNext()) {
				Object currTree = it.next();
				String tmp = "";
				if (Debug.isEnabled()) Debug.debug(this,"  adding text to error msg for usage " + currTree.toString());
				tmp = tmp + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- " + currTree.toString();
				usageListString.append(tmp);
			}
		}
		if (!fieldUsesList.isEmpty()) {
			it = null;
			it = fieldUsesList.iterator(); 
			while (it.hasNext()) {
				Object currTree = it.next();
				String tmp = "";
				if (Debug.isEnabled()) Debug.debug(this,"  adding text to error msg for usage " + currTree.toString());
				tmp = tmp + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- " + currTree.toString();
				usageListString.append(tmp);
			}
		}
		 
		// The usage list is passed as the third parameter, which getString does not wrap in bold,
		// so its HTML is kept as is.
		return new Problem(true, getString("MSG_NotAccessibleInternalUsageListing", 
			"",
			"",
			usageListString.toString()
		));
	}

	protected Problem checkProtectedMethodUsages(String currPkg) {
		Tree.ClassDef classDef = (Tree.ClassDef)decl;
		String classFileName = classDef.name.toJava() + ".java";
		String srcFile = classDef.sym.sourcefile.toString();
		StringTokenizer2.replace( srcFile, classFileName,"");
		ListBuffer trees = fu.getTrees();

		if (Debug.isEnabled()) {
			Debug.debug(this,"");
		  Debug.verboseBegin(this,"checkProtectedMethodUsages");
		  Debug.debug(this,"  trees empty? " + trees.isEmpty());
		  Debug.debug(this,"  trees.count=" + trees.count);
		}
		
		java.util.List protectedMethods = null; 
		Enumeration treeElems = trees.elements();
		
  	if (Debug.isEnabled()) Debug.debug(this,"  >>> about to enter 1st while loop");
  	
	  while (treeElems.hasMoreElements()) {
	  
			Tree.TopLevel tltree = (Tree.TopLevel)treeElems.nextElement();
			
			if (Debug.isEnabled()) {
  			Debug.debug(this,"  TopLevel tree package: " + tltree.packge.name.toString());
  		  Debug.debug(this,"  TopLevel tree sourcefile: " + tltree.sourcefile.toString());
  		}
  		
			// Only the tree for the moved class's own source file is examined for its protected
			// methods.
			if ( !(tltree.sourcefile.toString().equals(srcFile)) ) continue;
  			
  			
			List treedefs = tltree.defs;
			
			if (treedefs.contains(classDef)) {
			
			  if (Debug.isEnabled()) {
	  			Debug.debug(this,"  tltree contains classDef for " + classFileName);
				}
				
  			MethodDefVisitor mdVisitor = new MethodDefVisitor();
				mdVisitor.process(classDef);
				
    		if (Debug.isEnabled()) Debug.debug(this,mdVisitor.toString());
    		
				protectedMethods = mdVisitor.getProtectedMethods();
				
  			if (Debug.isEnabled()) {
   			  Debug.debug(this,"  protected methods ["+ protectedMethods.size() + "]" + protectedMethods.toString());
				}
				
				break;
				
			} else {
			  if (Debug.isEnabled()) {
	  			Debug.debug(this,"  tltree does NOT contains classDef for " + classFileName);
				}
			}
		}



		// Second pass: every class of the old package other than the moved one is searched for
		// calls to those protected methods.
		treeElems = trees.elements();
		if (Debug.isEnabled()) Debug.debug(this,"  >>> about to enter OUTER 2nd while loop");
		HashMap protectedUsages = new HashMap();
		
		while (treeElems.hasMoreElements()) {
			Tree.TopLevel tltree = (Tree.TopLevel)treeElems.nextElement();
			if (Debug.isEnabled()) Debug.debug(this,"  tltree package: " + tltree.packge);
			
			List treedefs = tltree.defs;
			Tree[] treedefArr = new Tree[treedefs.length()];
			treedefArr = (Tree[])treedefs.toArray(treedefArr);
			Tree.ClassDef currClassDef = null;
			// currClassDef ends as the last class declaration in the file; only that class is
			// searched.
			for (int i = 0; i<  treedefArr.length; i++) {
				if (treedefArr[i] instanceof Tree.ClassDef) {
					currClassDef = (Tree.ClassDef)treedefArr[i];
				}
			}
			if (!(TreeUtils.getFullPackageName(currClassDef.sym).equals(currPkg))) continue;
			
			// skip the class being moved
			if (!(currClassDef.sym != classDef.sym)) continue;

		  if (Debug.isEnabled()) Debug.debug(this,"  looking for uses in class: " + currClassDef.sym.name.toString());	
			
			Iterator it = protectedMethods.iterator();
			if (Debug.isEnabled()) Debug.debug(this,"  >>> about to enter INNER 2nd while loop");
			while ((it != null) && (it.hasNext())) {
				Tree.MethodDef currMethDef = (Tree.MethodDef)it.next();
		 		if (Debug.isEnabled()) Debug.debug(this,"      look for usages of method " + currMethDef.name.toString());
	 			FindMethodUsagesVisitor fmuVisitor = new FindMethodUsagesVisitor(currMethDef);
	 			fmuVisitor.process(currClassDef);
	 			HashMap methUses = fmuVisitor.getUses();
	 			if (!(methUses.isEmpty())) {
		 		  if (Debug.isEnabled()) Debug.debug(this,"      class " + currClassDef.sym.name.toString() +
		 		  " DOES contain usages of method " + currMethDef.name.toString());


				  if (Debug.isEnabled()) Debug.debug(this,"    method Uses: " + methUses);
	

				  if (Debug.isEnabled()) Debug.debug(this,"    about to save usages for class " + currClassDef.sym.name.toString());
					// several methods may be used in the same class: append their usages
					if (protectedUsages !=null && protectedUsages.get(currClassDef.sym) != null ) {
						HashMap tmp = (HashMap)protectedUsages.get(currClassDef.sym);
						tmp.putAll(methUses);
						protectedUsages.put(currClassDef.sym, tmp);
					} else {
						protectedUsages.put(currClassDef.sym, methUses);
					} // end if

				} else {
		 		  if (Debug.isEnabled()) Debug.debug(this,"      class " + currClassDef.sym.name.toString() + 
		 		  " does NOT contain usages of method " + currMethDef.name.toString());
			  }
			}
			
		} //while wend
		if (!(protectedUsages.isEmpty())) {
		
			if (Debug.isEnabled()) Debug.debug(this,"      protected usages found: " + protectedUsages.toString());
		
			StringBuffer usageListString = new StringBuffer();
			
			Iterator it = protectedUsages.keySet().iterator();
			while (it.hasNext()) {
				Symbol.ClassSymbol currClassSym = (Symbol.ClassSymbol)it.next();
		
		    if (Debug.isEnabled()) Debug.debug(this,"  adding text to error msg for class " + currClassSym.name.toString());
		    		
				String tmp = "<br><b>&nbsp;&nbsp;- " + currClassSym.name.toString() + ":</b>";
				HashMap currUsages = (HashMap)protectedUsages.get(currClassSym);
				
				Iterator it2 = currUsages.keySet().iterator();
				while (it2.hasNext()) {
					Tree currTreeKey = (Tree)it2.next();
					Symbol currSym = (Symbol)currUsages.get(currTreeKey);
					if (Debug.isEnabled()) Debug.debug(this,"  adding text to error msg for usage " + currTreeKey.toString());
					
					tmp = tmp + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- " + currTreeKey.toString();
				}
		    if (Debug.isEnabled()) Debug.debug(this,"  tmp msg =  " + tmp);
				
				usageListString.append(tmp);
				if (Debug.isEnabled()) Debug.debug(this,"  usageListString StringBuffer=  " + usageListString);
				
			}

			return new Problem(true, getString("MSG_ProtectedMethodUsage", 
				currPkg,// current package of the class being moved (used for msg only)
				classDef.sym.name.toString(),// name of class being moved (used for msg only)
				usageListString.toString()
				)
			);
				

		} else {
			return null;
		}
	}



	/**
	 * Tells whether the destination compilation unit declares an interface.
	 */
	protected boolean targetClassIsInterface() throws BadLocationException {
		// True if any top-level type declared in the destination file is an interface.
		for (int i = 0; i < destCu.jjtGetNumChildren(); i++) {
			if ( destCu.jjtGetChild(i) instanceof ClassDeclaration ) {
				ClassDeclaration classDecl = (ClassDeclaration)destCu.jjtGetChild(i);
				if (classDecl.isInterface) {
					return true;
				}
			}
		}

		return false;
	}


	public Problem doIt(Collection elements) {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"doIt");
		try {
			if (dest.isFolder()) 
			return moveClassToPackage(elements);
		else 
			return moveMemberToClass(elements);
	} finally {
		// Class files of the moved declaration are removed whether the move succeeds or throws.
		Util.removeAnyClassFiles(decl,fu.declSrcFile  );
	}
	}


	/**
	* Set data about the destination class and return a problem if
	* the destination class cannot be found - FOR THE KIND OF REFACTORING
	* WHEN THE DESTINATION IS A CLASS (move field/method to class case)
	*/
	private Problem setDestParams() {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"setDestParams()");
		destDoc = Util.getDocument(FileUtil.toFile(dest).getPath());
		destCls = null; // try to initialize the new variable
		try {

			destJp = JavaParser.parseIt(destDoc.getText(0, destDoc.getLength()));
			destCu = destJp.getCompilationUnit();
			if (destCu == null) return new Problem(true, getString("MSG_SyntaxErrors"));

			// sourcePackage is the destination package with a trailing dot, or "" for none;
			// package "p" and class "Dst" give "p.Dst", compared with newName.
			sourcePackage = "";
			if ( destCu.jjtGetChild(0) instanceof PackageDeclaration ) {
				sourcePackage = ((PackageDeclaration)destCu.jjtGetChild(0)).name + ".";
			}
			for ( int i= destCu.jjtGetNumChildren(); i-- > 0; ) {
				if ( !(destCu.jjtGetChild(i) instanceof ClassDeclaration)) continue;
				String cName = sourcePackage + ((ClassDeclaration)destCu.jjtGetChild(i)).name;
				if (cName.equals(newName)) {
						destCls = (ClassDeclaration)destCu.jjtGetChild(i);
						break;
				}
			}
			if (destCls == null) { // not found
			    return new Problem(true, getString("MSG_ClassNotFound", newName, FileUtil.toFile(dest).getPath()));
			}
			return null; // everything is normal
		} catch (BadLocationException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	* Do the job of moving a member or a class (not to a package, but to
	* another existing class)
	*
	*/
	public Problem moveMemberToClass(Collection elements) {
	  
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"moveMemberToClass");
		boolean movingClass = (decl instanceof Tree.ClassDef) ||
							  (declSym instanceof Symbol.ClassSymbol);
		HashMap importUses = null;
		String on = declName;
		UndoableEdit prevEdit = null; // last edit event
		BaseDocument declDoc = Util.getDocument(fu.declSrcFile);
		HashSet newNameToImport = new HashSet();
		int declBegin = -1, declEnd = -1;

		String simpleName;
		// "a.b.Dst" gives simpleName "Dst"; an unqualified name is used as is.
		if (newName.indexOf('.') == -1)
			simpleName = newName;
		else
			simpleName = newName.substring(newName.lastIndexOf('.') + 1);

		// A moved class becomes nested in the destination, so users import newName + "." +
		// declName. A moved member needs an import of the destination only when its name is
		// qualified.
		if (movingClass) {
			importUses = ((FindClassUsagesVisitor)fu.visitor).importUses;
			newNameToImport.add(newName + "." + declName);
		}
		else if (newName.indexOf(".") != -1) {
			newNameToImport.add(newName);
		}

		int eraseFrom = -1, eraseTo = -1;
		boolean needType = false;
		String fieldHead = null; // the modifiers and type of a field that declares several variables
		int insertDeclAt ;
		// The declaration goes just before the end of the destination's last child, its last
		// character (end offsets are inclusive). With no children it goes at the start of the
		// line holding the class end.
		if (destCls.jjtGetNumChildren() > 0) {
			insertDeclAt = destCls.jjtGetChild(destCls.jjtGetNumChildren() - 1).getEndOffset();
		} else {
			insertDeclAt = destCls.getEndOffset();
			try {
				int tmpLine = Utilities.getLineOffset(destDoc, insertDeclAt);
				insertDeclAt = Utilities.getRowStartFromLineOffset(destDoc, tmpLine);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		// compute the range of the declaration to remove from the source

		int line = fur.declarationLine;
		int column = fur.declarationColumn;
		// declarationLine and declarationColumn are one-based. Line 10, column 5 gives the start
		// of row 9 (zero-based) plus 4.
		int declOffset = Utilities.getRowStartFromLineOffset(declDoc, line - 1) + column - 1;
		// later, the following value will be used to look for javadoc for the code to be removed:

		try {
			JavaParser jp = JavaParser.parseIt(declDoc.getText(0, declDoc.getLength()));
			Node n = Node.getNearestEnclosingNode(jp.getCompilationUnit(), declOffset);// getting nearest enclosing node
			// Climb from the innermost node at the declaration offset to the nearest enclosing
			// method, variable declarator or class declaration.
			while (
				(n != null) &&
				!(n instanceof MethodDeclaration) &&
				!(n instanceof VariableDeclarator) &&
				!(n instanceof ClassDeclaration)
			) {
				n = n.jjtGetParent(); // passing from node to parent nodes
			}
			// For a field declaration with more than one declarator (children are the type plus
			// the declarators), only this declarator is cut out. For a single declarator the whole
			// field goes, with its formal comment when that comment precedes it.
			if (n instanceof VariableDeclarator) {
				Node fieldDecl = n.jjtGetParent();
				int numChildren = fieldDecl.jjtGetNumChildren();
				if (numChildren > 2) {
					declBegin = n.getBeginOffset();
					declEnd = n.getEndOffset() + 1;
					needType = true;
					fieldHead = declDoc.getText(fieldDecl.getBeginOffset(), fieldDecl.jjtGetChild(0).getEndOffset() - fieldDecl.getBeginOffset() + 1);
					int i = 0;
					while (i < numChildren) {
						if (fieldDecl.jjtGetChild(i) == n) break;
						i++;
					}
					// For the last declarator, the erased range runs from just past the previous
					// declarator to just before the end of the field declaration. Otherwise it
					// runs from this declarator up to just before the next one.
					if (i == numChildren - 1) {
						eraseFrom = fieldDecl.jjtGetChild(i - 1).getEndOffset() + 1;
						eraseTo = fieldDecl.getEndOffset() - 1;
					} else {
						eraseFrom = declBegin;
						eraseTo = fieldDecl.jjtGetChild(i + 1).getBeginOffset() - 1;
					}
				} else {
					eraseTo = declEnd = fieldDecl.getEndOffset();
					eraseFrom = declBegin = fieldDecl.getBeginOffset();
					if (fieldDecl instanceof Declaration) {
						int commentOffset = ((Declaration)fieldDecl).getFormalCommentOffset();
						if ((commentOffset != -1) && (commentOffset < declBegin)) {
							declBegin = commentOffset;
							eraseFrom = commentOffset;
						}
					}
				}
			} else {
				eraseFrom = declBegin = n.getBeginOffset();
				eraseTo = declEnd = n.getEndOffset();
				if (declBegin == n.getBeginOffset()) {
					int commentOffset = ((Declaration)n).getFormalCommentOffset();
					if ((commentOffset != -1) && (commentOffset < declBegin)) {
						declBegin = commentOffset;
						eraseFrom = commentOffset;
					}
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		try {
			// drop the usages the user has disabled
			Util.filterOutDisabledTrees(uses, elements);

			StringBuffer declTextBuffer = new 
				StringBuffer(
					declDoc.getText(declBegin, declEnd - declBegin + 1)
				);
		 	
		 	// qualify identifiers coming from the enclosing classes
		 	for (int i = this.usageInfos.length; i-- > 0;) {
				int offset = Util.getDocOffset(declDoc, usageInfos[i].position) - declBegin;
				declTextBuffer.insert(offset, usageInfos[i].ownerName + ".");	
			}
	 
			String declText = declTextBuffer.toString();
			// A declarator cut out of a field declaring several variables takes the field's
			// modifiers and type along, and ends with ';' in place of the ',' after it.
			if (needType) {
				declText = fieldHead + " " + declText.substring(0, declText.length() - 1) + ";";
			}
	 
			
			// A trailing newline keeps the next member off the inserted declaration's last line.
			if (!declText.endsWith("\n")) {
				declText += "\n";
			}

			String destFile = FileUtil.toFile(dest).getPath();
			HashSet importsNeeded;
			int importsAtPos;

			// Insert the declaration into destination class.

			BaseDocument destDoc = null;


			destDoc  = Util.getDocument(destFile) ;

			importsNeeded = fu.getNeededImports(destFile, classSymbolsUsed);

			// START ADD IMPORTS TO DESTINATION FILE - PART 1 (importsAtPos is used in 2 places)
			if (importsNeeded.size() > 0) {
				importsAtPos = Util.getDocOffset(destDoc, fu.getPosToAddNewImports(destFile));
			} else {
				importsAtPos = -1;
			}

			// Insert the declaration into destination class (part 2). A destination file, other than
			// the declaring one, that holds usages gets the declaration (part 3) and the imports while
			// its usages are rewritten below.
			HashMap destUses = (HashMap) uses.get(destFile);
			boolean insertLater = destDoc != declDoc && destUses != null && destUses.size() > 0;
			if (!insertLater) try {
				// Each lock receives the edit returned by the previous unlock, chaining the edits
				// made in every document by this refactoring.
				destDoc.refactoringLock(prevEdit);
				destDoc.insertString(insertDeclAt, declText, null);
				Utilities.reformat(destDoc, insertDeclAt, insertDeclAt + declText.length());
				// The declaration is inserted before the imports. importsAtPos lies above the
				// class body, so it stays valid; inserting the imports first would shift
				// insertDeclAt.
				if (importsAtPos >= 0) {
					addImports(importsNeeded, destDoc, importsAtPos);
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			} finally {
				if (destDoc != null) prevEdit = destDoc.refactoringUnlock();
			}
			// END ADD IMPORTS TO DESTINATION FILE

			// fix the usages and the imports in every file that uses the moved element
			Iterator iter = uses.keySet().iterator();
			while (iter.hasNext()) {
				String fileName = (String) iter.next(); // name of the working file;
				HashMap usesInFile = (HashMap) uses.get(fileName); // hold all usages in the working file
				BaseDocument doc = Util.getDocument(fileName); // get a BaseDocument associated to the working file

				if (usesInFile.size() == 0) continue;

				// In the destination file the moved code's own type dependencies must be
				// importable. Other files only need the destination class or the moved nested
				// class.
				if (doc == destDoc) {
					// refresh the imports needed by the moved element in the destination file
					importsNeeded = fu.getNeededImports(fileName, classSymbolsUsed);
				} else {
					importsNeeded = fu.getNeededImports(fileName, newNameToImport);
				}

				if (importsNeeded.size() > 0) {
					importsAtPos = Util.getDocOffset(doc, fu.getPosToAddNewImports(fileName));
				} else {
					importsAtPos = -1;
				}

				Tree.Import importToRemove;
				if (	(decl instanceof Tree.ClassDef) ||
						(declSym instanceof Symbol.ClassSymbol)) {
					importToRemove = (Tree.Import) importUses.get(fileName);
				} else {
					importToRemove = null;
				}

				try {
					doc.refactoringLock(prevEdit);

				// Usages are edited from the last to the first in sorted order, so removing or
				// replacing text never moves the offsets of usages still pending in this document.
				Object[] arr = getSortedTreeArray(usesInFile.keySet());
				for (int i = arr.length; i-- > 0; ) {
					Tree t = (Tree) arr[i];
					if (t == decl) {
								// removal of the declaration node
						doc.remove(eraseFrom, eraseTo - eraseFrom + 1); // should be +1, otherwise it will cut the nl char
						continue;
					}
							// change occurences of the declaring class name or owner name by null which will make it unqualified.
							// For example 'Outer.Inner.Level.something' might become 'Outer.something'.
							//  - remove all leading identifiers and possibly the declaring class name

							// the import itself is removed below
						if (importToRemove != null && importToRemove.qualid == t) continue;
						// end is the offset of the whole reference and begin that of its innermost
						// qualifier. For a qualified use the text between them is the qualifier;
						// for a bare name they are equal.
						int end = Util.getDocOffset(doc, t.pos);
				while (t instanceof Tree.Select) t = ((Tree.Select) t).selected;
						int begin = Util.getDocOffset(doc, t.pos);

						// Usages inside the moved declaration are skipped in the source document;
						// that text is erased, and the copy already carries the qualifications
						// added from usageInfos.
						if ((doc == declDoc) && (begin >= declBegin) && (end <= declEnd)) continue;

							// INSERT THE DECLARATION INTO DESTINATION CLASS (PART 3)
						if ((doc == destDoc) && insertLater && (begin < insertDeclAt)) {
							doc.insertString(insertDeclAt, declText, null);
							Utilities.reformat(doc, insertDeclAt, insertDeclAt + declText.length());
							insertLater = false;
						}

						// A moved class loses its qualifier. A moved member gets the destination's
						// simple name prefixed when unqualified, or its qualifier replaced when
						// qualified.
						if (decl instanceof Tree.ClassDef) {
							if (begin != end) {
								doc.remove(begin, end - begin); // remove the qualifier of the class name
							}
						} else if (begin == end) {
							doc.insertString(begin, simpleName + ".", null);
						} else {
								// change just the owner part of the reference - leave the name intact.
	            	doc.replace(begin, end - begin, simpleName + ".", null);
						}
					}
					// no usage of the destination file lay before the insertion point
					if ((doc == destDoc) && insertLater) {
						doc.insertString(insertDeclAt, declText, null);
						Utilities.reformat(doc, insertDeclAt, insertDeclAt + declText.length());
					}

					// add the needed imports to the working file
					if (importsAtPos >= 0) {
						addImports(importsNeeded, doc, importsAtPos);
					}

					// remove the redundant import of the moved class
					if (importToRemove != null) {

						int offset1 = Util.getDocOffset(doc, importToRemove.pos);
						int offset2 = Util.getDocOffset(doc, importToRemove.endPos);
						doc.remove(offset1, offset2 - offset1);

					}
				} catch (BadLocationException e) {
					e.printStackTrace();
				} finally {
					prevEdit = doc.refactoringUnlock();
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		} finally {
			// All modified documents are saved even when an edit failed.
			NbTopManager.get().saveAll();
		}
		return null;
	}
	

	/**
	 * Orders trees with Util.TreeComparator; callers walk the result from the end.
	 */
	static Object[] getSortedTreeArray(Set trees) throws BadLocationException {
	    Object[] arr = new Object[trees.size()];
	    trees.toArray(arr);
	    Arrays.sort(arr, new Util.TreeComparator());
	    return arr;

	}


	public Problem moveClassToPackage(Collection elements) {

	  if (Debug.isEnabled()) Debug.verboseBegin(this,"moveClassToPackage");


		Util.filterOutDisabledTrees(uses, elements);
		HashSet docsToCheck = new HashSet();
		docsToCheck.addAll(docOffsets.keySet());
		// Every document holding a usage must be writable before any edit starts.
		Problem p = Util.checkReadOnly(docsToCheck);
		if (p != null) {
			return p;
		}

		// the package the class currently belongs to:
		String oldPackage = "";
		Symbol owner = TreeUtils.getOwner(decl);
		if (owner instanceof Symbol.PackageSymbol) {
			oldPackage = Symbol.TypeSymbol.formFullName(owner.name, owner.owner).toString();
		}
		// Moving to the current package is reported as a non-fatal problem and nothing is changed.
		if (oldPackage.equals(newName)) return new Problem(false, getString("MSG_SamePackage"));

		UndoableEdit prevEdit = null; // last edit event
		BaseDocument declDoc = Util.getDocument(fu.declSrcFile);

		HashMap imports = ((FindClassUsagesVisitor)fu.visitor).importUses;
		HashMap qNames = fur.qNameUses;

		String newPkg = newName;
		// newPkg carries a trailing dot so it can replace a qualifier: "a.b" becomes "a.b.", and
		// the unnamed package stays "".
		if (!newPkg.equals("")) newPkg += ".";

		
		try {

			Symbol destPkg = fu.getPackageSymbol(newName);

			Iterator iter = uses.keySet().iterator();
			while (iter.hasNext()) {
				String fileName = (String) iter.next(); // name of the working file;
				HashMap usesInFile = (HashMap) uses.get(fileName) ; // hold all usages in the working file

				BaseDocument doc = null;
				boolean unlock = false;
				try {
					doc = Util.getDocument(fileName); // get a BaseDocument associated to the working file

					// replace the old package qualifier in the other files
					if (doc != declDoc) {
						Object[] arr = new Object[usesInFile.size()];
						usesInFile.keySet().toArray(arr);
						Arrays.sort(arr, new Util.TreeComparator());
						for (int i = arr.length; i-- > 0;) {
							Tree tree = (Tree)arr[i];
							if (tree instanceof Tree.Select) {
								Tree qualid = ((Tree.Select)tree).selected;
								int end = Util.getDocOffset(doc, tree.pos);
								while (qualid instanceof Tree.Select) qualid = ((Tree.Select)qualid).selected;
								int begin = Util.getDocOffset(doc, qualid.pos);

								// leave the type identifier intact
								if (!unlock) doc.refactoringLock(prevEdit);
								unlock = true;
								doc.replace(begin, end - begin, newPkg, null);
							}
						}

						// add some imports to the modified source file
						if (imports.get(fileName) == null) {
							JavaParser jp = JavaParser.parseIt(doc.getText(0, doc.getLength()), true);
							Node pkg = jp.getCompilationUnit().jjtGetChild(0);
							if ((pkg instanceof PackageDeclaration) && (newName.equals(((PackageDeclaration)pkg).name))) {
								continue; // already in the same package
							} else {
								if (!unlock) doc.refactoringLock(prevEdit);
								unlock = true;
								int posToInsert = jp.getPosToInsertAdditionalImports();
								String stringToInsert = "import " + newName + "." + ((Tree.ClassDef)decl).sym.name.toString() + ";";

								stringToInsert = addNeededLineBreaks(doc, posToInsert, stringToInsert);
								doc.insertString(posToInsert, stringToInsert, null);
							}
						}
						continue;
					}

					// The declaring file is moved to the destination folder, then reopened to edit
					// its package clause.
					FileObject fo = FileUtil.fromFile(new File(fileName))[0];
					DataFolder dataFolder = DataFolder.findFolder(fo.getParent());

					doc = moveClassToNewPackage(declDoc,fileName);
					if (doc == null) {
						if (prevEdit != null) prevEdit.undo();
						return new Problem(true, getString("MSG_ChangeFailed", fileName));
					}

		  		if ( Debug.isEnabled() ) {
		  			Debug.debug(this,"fileName=" + fileName );
		  			Debug.debug(this,"doc Null? " + (doc == null ? "null" : "not null"));
		  		}

				  JavaParser jp = JavaParser.parseIt(doc.getText(0, doc.getLength()), true);

					Node pkg = jp.getCompilationUnit().jjtGetChild(0);

					// dataFolder is looked up before the move. While the old folder still holds
					// files, an on-demand import of the old package keeps the former neighbours
					// visible to the moved class.
					if ( !( oldPackage.equals("unnamed package") ) && dataFolder.getChildren().length > 0 ) {
						doc.refactoringLock(prevEdit);
						unlock = true;
						int posToInsert = jp.getPosToInsertAdditionalImports();
						String stringToInsert = "import " + oldPackage + ".*" + ";";

						stringToInsert = addNeededLineBreaks(doc, posToInsert, stringToInsert);
						doc.insertString(posToInsert, stringToInsert, null);
					}
					// update or add the package declaration of the moved class
					if ((pkg instanceof PackageDeclaration) && (!newName.equals(""))) {
						if (!unlock) doc.refactoringLock(prevEdit);
						unlock = true;
						doc.replace(pkg.jjtGetChild(0).getBeginOffset(), pkg.jjtGetChild(0).getLength(), newName, null);
					} else if (!newName.equals("")) {
						if (!unlock) doc.refactoringLock(prevEdit);
						unlock = true;
						doc.insertString(0, "package " + newName +";\n", null);
					}

				} catch (BadLocationException e) {
					e.printStackTrace();
				} finally {
					// Unlock only if this iteration took the lock; several branches lock lazily or
					// not at all.
					if (unlock) prevEdit = doc.refactoringUnlock();

				}
			}
		} finally {
			NbTopManager.get().saveAll();
		}

		return null;
	}

	Node getImportNode(BaseDocument doc, CompilationUnit cu, Tree foundImport) {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"getImportNode");
		int begin = Util.getDocOffset(doc, foundImport.pos);
		// The Imports node is the first child, or the second when a package declaration precedes
		// it. The name node of the import starting at foundImport's offset is returned, or null.
		int i = cu.jjtGetChild(0) instanceof PackageDeclaration ? 1 : 0;
		Imports imports = (Imports) cu.jjtGetChild(i);
		for (int j = 0; j < imports.jjtGetNumChildren(); j++) {
			ImportDeclaration importNode = (ImportDeclaration) imports.jjtGetChild(j);
			if (importNode.getBeginOffset() == begin)
				return importNode.jjtGetChild(0);
		}
		return null;
	}


	private void addImports(HashSet importsNeeded, BaseDocument doc, int importsAtPos) throws BadLocationException {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"addImports");

		if (importsNeeded.size() == 0) return;

		StringBuffer sb = new StringBuffer();
		Iterator iter = importsNeeded.iterator();
		while (iter.hasNext()) {
			// Each entry becomes "\nimport X;" and the first newline is dropped: {a.B, c.D} gives
			// "import a.B;\nimport c.D;" in set iteration order.
			sb.append("\nimport " + iter.next() + ";");
		}
		sb.deleteCharAt(0); // remove the first '\n'

		String stringToInsert = addNeededLineBreaks(doc, importsAtPos, sb.toString());
		doc.insertString(importsAtPos, stringToInsert, null);
	}

	/**
	 * Moves the file's data object into the destination folder and returns its reopened document,
	 * or null on IOException.
	 */
	private BaseDocument moveClassToNewPackage(BaseDocument doc,String fileName)
	{
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"moveClassToNewPackage");
	  
		try {
			FileObject fo = FileUtil.fromFile(new File(fileName))[0];
			DataObject dataObject = DataObject.find(fo);
			DataFolder destFolder = DataFolder.findFolder(dest);
	        
			dataObject.move(destFolder);


			EditorCookie editor = (EditorCookie)dataObject.getCookie(editorCookieClass == null ?	(editorCookieClass = loadClass("org.openide.cookies.EditorCookie")) : editorCookieClass);
      		EditorSupport editorSup = (EditorSupport)dataObject.getCookie(editorSupportClass == null ? (editorSupportClass = loadClass("org.openide.text.EditorSupport")) : editorSupportClass);
      		editorSup.open();
			return  (BaseDocument) editor.openDocument();
          
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String addNeededLineBreaks(BaseDocument doc, int startPos, String text) {
	  if (Debug.isEnabled()) Debug.verboseBegin(this,"addNeededLineBreaks");
		try {
			// A newline is prepended when the preceding character is not one, and appended when
			// the following one is not. After a newline, only the trailing one is added. With
			// startPos 0 the lookup throws and the text is returned unchanged.
			String characterString = doc.getText((startPos - 1), 1);
			if (!characterString.equals("\n")) {
				text = "\n" + text;
				if (!doc.getText(startPos, 1).equals("\n")) {
					text += "\n";
				}
			} else {
				text += "\n";
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return text;
	}

  public String getClassName(){
    return declName;
  }


	public boolean isQuery() {
		return false;
	}

	public String getString(String label) {
		return NbBundle.getMessage(moveMemberRefactoringClass == null ?
									(moveMemberRefactoringClass = loadClass("org.netbeans.modules.refactoring.MoveMemberRefactoring")) : moveMemberRefactoringClass, label);
	}

	public String getString(String label, Object param1) {
		Object[] arr = new Object[1];
		// Parameters are wrapped in bold for the HTML message.
		arr[0] = "<B>" + param1 + "</B>";
		return new MessageFormat(NbBundle.getMessage(moveMemberRefactoringClass == null ?
									(moveMemberRefactoringClass = loadClass("org.netbeans.modules.refactoring.MoveMemberRefactoring")) : moveMemberRefactoringClass, label)).format(
			arr
		);
	}

	public String getString(String label, Object param1, Object param2) {
		Object[] arr = new Object[2];
		arr[0] = "<B>" + param1 + "</B>";
		arr[1] = "<B>" + param2 + "</B>";
		return new MessageFormat(NbBundle.getMessage(moveMemberRefactoringClass == null ?
									(moveMemberRefactoringClass = loadClass("org.netbeans.modules.refactoring.MoveMemberRefactoring")) : moveMemberRefactoringClass, label)).format(
			arr
		);
	}

	public String getString(String label, Object param1, Object param2, Object param3) {
		Object[] arr = new Object[3];
		arr[0] = "<B>" + param1 + "</B>";
		arr[1] = "<B>" + param2 + "</B>";
		// The third parameter is left unwrapped so it can carry an HTML list.
		arr[2] = param3;
		return new MessageFormat(NbBundle.getMessage(moveMemberRefactoringClass == null ?
									(moveMemberRefactoringClass = loadClass("org.netbeans.modules.refactoring.MoveMemberRefactoring")) : moveMemberRefactoringClass, label)).format(
			arr
		);
	}

	// cached class literals
		static Class dataObjectClass;
		/**
		 * Resolves the cached class literals; a missing class becomes NoClassDefFoundError.
		 */
		static Class loadClass(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}


		static Class editorCookieClass;


		static Class editorSupportClass;


		static Class moveMemberRefactoringClass;

}
