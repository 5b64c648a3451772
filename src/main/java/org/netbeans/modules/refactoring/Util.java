/*
 * Helpers shared by the refactoring code: HTML formatting of messages, conversion between tree
 * positions, line/column pairs and document offsets, and turning name-clash records into a chained
 * Problem list. It also drops user-disabled usages from the per-document offset maps and per-file
 * tree maps before changes are applied, and resolves files to editor documents and file objects.
 * Several static Class fields hold lazily loaded classes that are filled on first use by loadClass
 * and reused after that.
 */
package org.netbeans.modules.refactoring;

import com.sun.forte4j.refactor.FindUsages;
import com.sun.forte4j.refactor.PotentialNameClashes;
import com.sun.forte4j.refactor.TreeUtils;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.text.BadLocationException;

import org.netbeans.api.refactoring.Problem;
import org.netbeans.api.refactoring.RefactoringElement;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.FinderFactory;
import org.netbeans.editor.GuardedDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.NbEditorUtilities;
import org.openide.ErrorManager;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.src.ConstructorElement;
import org.openide.src.MethodElement;
import org.openide.util.NbBundle;

/** Utility class for refactorings. Contains some helper methods.
 */
public class Util {

  /**
   * Escapes angle brackets in place, padding each entity with spaces, e.g. "a<b" becomes "a &lt;
   * b"; the loop index keeps moving through the inserted text, which holds no bracket, so nothing
   * is escaped twice.
   */
  static void addHtmlEscapes(StringBuffer sb) {
    for ( int i = 0; i < sb.length(); i++ ) {
      char c = sb.charAt(i);
      if ( c == '>' ) {
        sb.replace(i,i+1," &gt; ");
      } else if ( c == '<' ) {
        sb.replace(i,i+1," &lt; ");
      }
    }
  }


  /**
   * Turns each newline into an HTML line break, e.g. "x\ny" gives "x<BR>y"; the inserted text has
   * no newline, so the scan never loops on it.
   */
  static String preFormatForHtml(String s) {
    StringBuffer sb = new StringBuffer(s);
    for ( int i = 0; i < sb.length(); i++ ) {
      char c = sb.charAt(i);
      if ( c == '\n' ) {
        sb.replace(i,i+1,"<BR>");
      }
    }
    return sb.toString();
  }

  /**
   * Splits an encoded tree position into line and column with TreeUtils and hands both to the
   * line/column overload.
   */
  protected static int getDocOffset(BaseDocument doc, int pos) {
    return Util.getDocOffset(doc, TreeUtils.getLine(pos),
                            TreeUtils.getColumn(pos));
  }


  protected static int getDocOffset(BaseDocument doc, int line, int column) {
    return Utilities.getRowStartFromLineOffset(doc, line-1) + column - 1;
  }


  /**
   * Orders trees by ascending source position; equals is true only for the same comparator
   * instance.
   */
  static class TreeComparator implements Comparator {
    public boolean equals(Object other) {
      return (other == this);
    }

    public int compare(Object o1, Object o2) {
      return ((Tree) o1).pos - ((Tree) o2).pos;
    }
  }

  /** Returns position of the first non identifier charakter
   *
   * @param name
   * @return int first non identifier charakter
   */
  static int isJavaIdentifier(String name, boolean dotOk) {
    // Returns the index of the first character that cannot appear in a dotted Java name, 0 for an
    // empty string, or -1 when all of it is valid. Dots split the name into parts, and each part
    // must begin with an identifier-start character: "a.b" gives -1, "1a" gives 0, "a-b" gives 1,
    // and "a..b" gives 2 because the second dot is not a valid start.
    int i,len = name.length();
    if (len == 0) return 0;
    i = 0;
    while (i<len) {
      if (!Character.isJavaIdentifierStart(name.charAt(i++))) return i-1;
      while (i<len) {
	char c = name.charAt(i++);
	// A dot ends the current part, so the outer loop checks the next character as a part start.
	if (c == '.') break;
      	if (!Character.isJavaIdentifierPart(c)) return i-1;
      }
    }
    return -1;
  }

  /** Returns position of the first non identifier charakter
   *
   * @param name
   * @return int first non identifier charakter
   */
  static int isJavaIdentifier(String name) {
    // Same check with dotOk set to false.
    return isJavaIdentifier(name, false);
  }

  /** Get the visual column of a given position in the document.
   * @param pos position in the document
   * @return calculated visual column
   */
  static int getCharOffset(BaseDocument doc, int pos)
        throws BadLocationException {
    // Accepts offsets from 0 up to and including the document length.
    if (pos < 0 || pos > doc.getLength()) {
      throw new BadLocationException("Invalid offset", pos); // NOI18N
    }
        
    FinderFactory.PosVisColFwdFinder posVisColFwdFinder = new FinderFactory.PosVisColFwdFinder();
    
    int startLinePos = Utilities.getRowStart(doc,pos);
    // A tab size of 1 makes each tab count as one column, so the result is the character count
    // from the row start to pos, not a tab-expanded column.
    posVisColFwdFinder.setTabSize(1);
    doc.find(posVisColFwdFinder, startLinePos, pos);
    
    return posVisColFwdFinder.getVisCol();
  }



  /** This method collects all information from  a list of Warnings
   * <CODE>(PotentialNameClashes)</CODE> in a simple human readable
   * format. This list is ready to be printed.
   *
   * @return  expanded warnings message
   */
  static Problem getProblemsFromClashes(PotentialNameClashes c, String kind) {
    // No earlier problems are chained onto the result.
    return getProblemsFromClashes(c, kind, null);
  }

  /** This method collects all information from  a list of Warnings
   * <CODE>(PotentialNameClashes)</CODE> in a simple human readable
   * format. This list is ready to be printed.
   *
   * @return  expanded warnings message
   */
  static Problem getProblemsFromClashes(PotentialNameClashes c,
                                                String kind,
                                                Problem oldProblems) {
    // A null clash list returns null even when oldProblems is not null.
    if ( c == null ) return null;
    // Each clash is wrapped in a new Problem whose next link is the chain built so far, so the
    // returned chain lists clashes in reverse order and ends with the passed-in oldProblems.
    for ( ; c != null; c = c.next )
      switch (c.typeOfClash) {
      // The two method cases here are built with a false first argument and carry the extra
      // MSG_MayChangeApp line; the cases below pass true.
      case 9:
        oldProblems = new Problem(false,
                                  getString("MSG_MethodOverloads",
                                            getMethodSignatureString
                                            (c.clashedTree),
                                            c.clashedSymbol.owner.name.toString())
                                  +"<br>"
                                  +getString("MSG_MayChangeApp"),
                                  oldProblems);
        break;
        
      case 10:
        oldProblems = new Problem(false,
                                  getString("MSG_MethodOverrides",
                                            getMethodSignatureString(c.clashedTree),
                                            c.clashedSymbol.owner.name.toString())
                                  +"<br>"
                                  +getString("MSG_MayChangeApp"),
                                  oldProblems);
        break;
        
      case 18:
        oldProblems =  new Problem(true,
                                   getString("MSG_VarExists",
                                             c.clashedSymbol.name.toString(),
                                             c.clashedSymbol.owner.name.toString()),
                                   oldProblems);
        break;
        
      case 19:
        oldProblems =  new Problem(true,
                                   getString("MSG_MethodExists",
                                             getMethodSignatureString(c.clashedTree),
                                             c.clashedSymbol.owner.name.toString()),
                                   oldProblems);
        break;
        
      case 20:
        oldProblems =  new Problem(true,
                                   getString("MSG_ClassExists",
                                             c.clashedSymbol.name.toString(),
                                             c.clashedSymbol.owner.name.toString()),
                                   oldProblems);
        break;
        
      case 21:
        oldProblems =  new Problem(true,
                                   getString("MSG_NestedClassExists",
                                             c.clashedSymbol.name.toString(),
                                             c.clashedSymbol.owner.name.toString()),
                                   oldProblems);
        break;
        
      case 22:
        // The message key switches to the final variant when the clashed symbol carries the final
        // flag; this message takes the owner name before the signature.
        String msg = "MSG_MethodOverridesBad";
        if ( TreeUtils.isFinal(c.clashedSymbol.flags()) )
          msg = "MSG_MethodOverridesBadFinal";
        oldProblems =  new Problem(true,
                                   getString(msg,
                                             c.clashedSymbol.owner.name.toString(),
                                             getMethodSignatureString
                                             (c.clashedTree)
                                             ),
                                   oldProblems);
        break;
        
      default:
        // Any clash type code not listed above is rejected.
        throw new IllegalArgumentException();
      }
    return oldProblems;
  }


  public static String getMethodSignatureString(Tree tree) {
    // The tree must be a method definition or the cast fails; the text is cut just after the first
    // ')', e.g. "void f(int a) {...}" gives "void f(int a)". With no ')' at all, indexOf returns
    // -1 and the result is empty.
    String methString = ((Tree.MethodDef) tree).toString();

    return methString.substring (0, methString.indexOf (')')+1);
  }


  /** Remove any offsets from the given map that were marked
    * as disabled in the given elements.
    * @param docOffsets map document->offsets to be filtered
    * @param elements collection of elements
    */
  static void filterOutDisabled(HashMap docOffsets, Collection elements) {
    // Disabled usage offsets are gathered per file into one buffer and flushed to filterOutOffsets
    // whenever the file changes, so the elements must come grouped by file. The buffer is sized to
    // the element count, which bounds the offsets collected for any one file.
    String currentFile = null;
    HashSet filesDisabled = new HashSet();
    int[] offsets = new int[elements.size()];
    int cnt = 0;
    Iterator iter = elements.iterator();
    while (iter.hasNext()) {
      RefactoringElement elem = (RefactoringElement) iter.next();
      if (!elem.isEnabled())
        if (elem instanceof UsageElement) {
          UsageElement use = (UsageElement) elem;
          // Usages in a file already disabled as a whole are skipped, since its document entry has
          // been removed.
          if (filesDisabled.contains(use.fileName)) continue;
          if(use.fileName != currentFile) {
            // Before switching to a new file, the collected offsets of the previous file are
            // marked -1 in that file's document array.
            if (currentFile != null)
              filterOutOffsets(offsets,(int[])docOffsets.
                               get(Util.getDocument(currentFile)), cnt);
            currentFile = use.fileName;
            cnt = 0;
          }
          offsets[cnt++] = use.offset;
        } else if (elem instanceof CommentStringUsageElement){
          CommentStringUsageElement use = (CommentStringUsageElement) elem;
          if (filesDisabled.contains(use.fileName)) continue;
          if(use.fileName != currentFile) {
            if (currentFile != null)
              filterOutOffsets(offsets,(int[])docOffsets.
                               get(Util.getDocument(currentFile)), cnt);
            currentFile = use.fileName;
            cnt = 0;
          }
          offsets[cnt++] = use.offset;
        } else if ( elem instanceof FileElement ) {
          // A disabled file element flushes the pending file, then removes its document from the
          // map entirely and records the path so that later usages in it are ignored.
          if (currentFile != null)
            filterOutOffsets(offsets,(int[])docOffsets.
                             get(Util.getDocument(currentFile)), cnt);
          String file = FileUtil.
            toFile(((FileElement) elem).element).getPath();
          docOffsets.remove(Util.getDocument(file));
          filesDisabled.add(file);
          currentFile = null;
        }
    }
    // Flushes the offsets collected for the last file.
    if (currentFile != null)
      filterOutOffsets(offsets,(int[])docOffsets.get(Util.getDocument(currentFile)), cnt);
  }


  /** Remove offsets in the offsets array that are disables.
    * The offsets to be removed are specified in the first array.
    * All elements in the second array that are in the disabled array
    * will be set to -1. By convention offsets that are -1 won't be performed.
    */
  static void filterOutOffsets(int[] disabledOffests, int[] offsets, int count) {
    // Scans both arrays from their ends, so every disabled offset must be present in offsets and
    // in the same relative order. For example, disabled {5, 9} against offsets {2, 5, 7, 9}
    // matches 9 at index 3, then 5 at index 1, giving {2, -1, 7, -1}. A disabled value that is not
    // found runs i below zero and throws ArrayIndexOutOfBoundsException.
    int i = offsets.length;
    while (count-- > 0) {
      do i--; while (offsets[i] != disabledOffests[count]);
      offsets[i] = -1;
    }
  }


  /** Remove all disabled trees from the given map of trees.
    * @param trees a map of filenames to maps of trees
    * @param elements set of UsageElements / FileElements
    */
  static void filterOutDisabledTrees(HashMap trees, Collection elements) {
    // Same grouping as filterOutDisabled, but here each file name maps to a map keyed by tree
    // items; disabled usage items are collected per file and removed as keys.
    String currentFile = null;
    HashSet filesDisabled = new HashSet();
    HashSet disabledTrees = new HashSet();
    Iterator iter = elements.iterator();
    while (iter.hasNext()) {
      RefactoringElement elem = (RefactoringElement) iter.next();
      if (!elem.isEnabled())
        if ( elem instanceof UsageElement ) {
          UsageElement use = (UsageElement) elem;
          if (filesDisabled.contains(use.fileName)) continue;
          if(use.fileName != currentFile) {
            if (currentFile != null)
              Util.fiterOutTrees(disabledTrees, (HashMap) trees.get(currentFile));
            // The set is cleared on every file switch, so items of one file are never removed from
            // another file's map.
            disabledTrees.clear();
            currentFile = use.fileName;
          }
          disabledTrees.add(use.getItem());
        } else if ( elem instanceof FileElement ) {
          if (currentFile != null)
            Util.fiterOutTrees(disabledTrees, (HashMap) trees.get(currentFile));
          String file = FileUtil.
            toFile(((FileElement) elem).element).getPath();
          // A disabled file element drops the whole tree map of that file and marks the file so
          // later usages in it are skipped.
          trees.remove(file);
          filesDisabled.add(file);
          currentFile = null;
        }
    }
    if (currentFile != null)
      Util.fiterOutTrees(disabledTrees, (HashMap) trees.get(currentFile));
  }


  static void fiterOutTrees(HashSet disabled, HashMap trees) {
    // A file with no entry in the tree map is ignored.
    if ( trees == null ) return;
    Iterator iter = disabled.iterator();
    while (iter.hasNext())
      trees.remove(iter.next());
  }


  protected static BaseDocument getDocument(String fileName) {
    // Resolves the path to a file object, then its data object and editor cookie, and opens the
    // document; the result is cast to BaseDocument.
    try {
      FileObject fo = getFileObject(fileName, null);
      if ( fo == null ) return null;
      DataObject dobj = DataObject.find(fo);
      EditorCookie editor = (EditorCookie) dobj.getCookie(editorCookieClass == null ? (editorCookieClass = loadClass("org.openide.cookies.EditorCookie")) : editorCookieClass);
      return (BaseDocument) editor.openDocument();
    } catch (IOException e) {
      // I/O failures are printed and reported as a null document, which callers get in the same
      // way as an unknown file.
      e.printStackTrace();
    }
    return null;
  }


  public static FileObject getFileObject(String fileName,
                                         String[] srcDirs) {
    // Only the first file object mapped to the path is returned, or null when none is.
    FileObject[] fos = FileUtil.fromFile(new File(fileName));
    if ( fos.length > 0 ) return fos[0]; else return null;
  }


  /**
   * Check if all given documenst are writable. If not create
   * a problem describing it, otherwise return null.
   */
  static Problem checkReadOnly(Set docs) {
    // A set removes duplicate paths before the read-only list is built.
    HashSet p = new HashSet();
    Iterator docIter = docs.iterator();
    while (docIter.hasNext()) {
      BaseDocument doc = (BaseDocument) docIter.next();
      DataObject dobj = NbEditorUtilities.getDataObject(doc);
      FileObject fo = dobj.getPrimaryFile();
      if (fo.isReadOnly())
        p.add(FileUtil.toFile(dobj.getPrimaryFile()).getPath());
    }
    if (p.isEmpty()) return null;
    StringBuffer sb = new StringBuffer("<UL>\n");
    Iterator pathIter = p.iterator();
    while (pathIter.hasNext())
      sb.append("<LI>"+pathIter.next());
    sb.append("</UL>\n");
    // The problem message is the bundle text followed by an HTML list of the read-only paths.
    return new Problem (true, getString("MSG_FileSetReadOnly")+sb);
  }

  public static String getString(String label) {
    // This overload reads from the bundle of the ExtractMethod class, unlike the parameterised
    // overloads, which use Util's bundle.
    return NbBundle.getMessage(extractMethodClass == null ? (extractMethodClass = loadClass("org.netbeans.modules.refactoring.ExtractMethod")) : extractMethodClass, label);
  }


  public static String getString(String label, Object param1) {
    // The argument is wrapped in bold tags before MessageFormat fills placeholder {0}.
    return new MessageFormat(NbBundle.getMessage(utilClass == null ? (utilClass = loadClass("org.netbeans.modules.refactoring.Util")) : utilClass, label)).format(new Object[] {"<B>"+param1+"</B>"});
  }


  public static String getString(String label, Object param1, Object param2) {
    // Both arguments are bolded and fill placeholders {0} and {1}.
    return new MessageFormat(NbBundle.getMessage(utilClass == null ? (utilClass = loadClass("org.netbeans.modules.refactoring.Util")) : utilClass, label)).format(new Object[] {"<B>"+param1+"</B>", "<B>"+param2+"</B>"});
  }

  /**
   * The Class fields below cache classes that are looked up by name; each starts null and is
   * filled the first time it is needed.
   */
  static Class editorCookieClass;
  static Class extractMethodClass;
  static Class utilClass;
  static Class elementClass;
  static Class javaDataObjectClass;
  static Class dataObjectClass;


  /** Get Fully qualyfied name of a node. Array of Strings.
   *
   * @param n node
   * @return FQN
   */
  private static String[] getFQN(org.openide.nodes.Node n) {
    // Names are collected from the innermost member outward and reversed at the end, so the
    // returned array runs from the outermost class to the member.
    ArrayList al = new ArrayList();
    Object cookie = n.getCookie(
                 elementClass == null ? (elementClass = loadClass("org.openide.src.Element")) : elementClass);
    // Without an element cookie, a Java data object yields a one-element name built from its name;
    // with neither cookie the result is null.
    if (cookie==null) {
      org.netbeans.modules.java.JavaDataObject dob =
        (org.netbeans.modules.java.JavaDataObject) n.
          getCookie(javaDataObjectClass == null ? (javaDataObjectClass = loadClass("org.netbeans.modules.java.JavaDataObject")) : javaDataObjectClass);
      if (dob == null) return null;
      else {
        String[] fqn = new String[1];
        fqn[0] = (dob).getName();
        return fqn;
      }
    }
    // Climbs through declaring classes until a non-member, such as a null from a class with no
    // declaring class, ends the walk.
    while (cookie instanceof org.openide.src.MemberElement) {
      if (cookie instanceof ConstructorElement &&
          !(cookie instanceof MethodElement)) {
        // A constructor that is not a method element is recorded under the name "<init>".
        al.add("<init>");
        } else {
          al.add(((org.openide.src.MemberElement) cookie).getName().getName());
          }
      cookie = ((org.openide.src.MemberElement) cookie).getDeclaringClass();
    }

    String[] fqn = new String[al.size()];
    int j = 0;
    // Reverses the collected names: for example, a method m inside class Inner inside Outer is
    // collected as m, Inner, Outer and returned as Outer, Inner, m.
    for (int i=al.size(); i-->0;)
      fqn[j++] = (String) al.get(i);
    return fqn;
  }



  /**Get Name of file where a node is defined.
   *
   * @param n node
   * @return file name
   */
  private static String getFileName(org.openide.nodes.Node n) {
    org.openide.loaders.DataObject dobj
      = (org.openide.loaders.DataObject)
        n.getCookie(dataObjectClass == null ? (dataObjectClass = loadClass("org.openide.loaders.DataObject")) : dataObjectClass);
    // The path comes from the data object's primary file; nodes without a data object cookie give
    // null.
    if (dobj != null)
      return FileUtil.toFile(dobj.getPrimaryFile()).getPath();
    return null;
  }

  /**
   * Finds declaration node.
   *
   * @param n node whose declaration is searched
   * @param fu finder used to search the declaration
   */
  public static Tree findDeclNode(org.openide.nodes.Node n,
                                         FindUsages fu) {
    String fqn[] = getFQN(n);
    String fn = getFileName(n);
    // The finder is called only when both the name path and the file name are known.
    if (fqn != null && fn != null)
      return fu.findDeclarationNode(fn,fqn);
    else
      return null;
  }


  static public boolean checkLocalFS(DataObject dob) {
    if (dob == null)
      return false;
    FileObject fo;
    try {
      fo = dob.getPrimaryFile();
      // A local file is taken to be one whose primary file has a file system; an invalid file
      // state counts as not local.
      return (fo != null && fo.getFileSystem() != null);
    } catch (FileStateInvalidException e) {
      return false;
    }
  }



  /** Returns a problem if any of the given offsets lies in a guarded section. */
  public static Problem checkForGuardedOffsets(HashMap docOffsets) {
    Iterator iter = docOffsets.keySet().iterator();
    while (iter.hasNext()) {
      BaseDocument doc = (BaseDocument) iter.next();
      // Documents that are not guarded documents cannot hold guarded sections and are skipped.
      if ( !(doc instanceof org.netbeans.editor.GuardedDocument) ) continue;
      GuardedDocument gd = (org.netbeans.editor.GuardedDocument) doc;
      int[] offsets = (int[]) docOffsets.get(doc);
      int i = offsets.length;
      // Returns as soon as any offset is guarded, without checking the remaining documents.
      while (i-->0)
        if ( gd.isPosGuarded(offsets[i]) )
          return
            new Problem(true, getString("MSG_GuardedPos"));
    }
    return null;
  }


  public static boolean isTopLevelClass(Tree decl) {
    // A class is top-level when its symbol's owner is a package.
    return
      decl instanceof Tree.ClassDef
        && (((Tree.ClassDef) decl).sym.owner instanceof Symbol.PackageSymbol);
  }


  /**
   * If the declaration is a top-level class matching the given file name,
   * delete the corresponding class file.
   */
  public static void removeAnyClassFiles(Tree decl, String fileName) {
    // The file name must end with the class name plus ".java"; for example, Foo in "/src/Foo.java"
    // maps to "/src/Foo.class" in the same directory.
    if ( !isTopLevelClass(decl) ) return;
    if ( !fileName.endsWith(((Tree.ClassDef) decl).name.toString()+".java") ) return;
    String clsFileName =
      fileName.substring(0,fileName.lastIndexOf('.'))+".class";
    FileObject[] fos = FileUtil.fromFile(new File(clsFileName));
    // Returns quietly when no file object exists for the class file.
    if (fos == null || fos.length < 1) return;
    try {
      fos[0].delete();
    } catch (IOException ioe) {
      // A failed delete is logged at informational level and does not stop the refactoring.
      ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,ioe);
    }
  }


  static Class loadClass(String className) {
    try {
      // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers
      // declare no checked exception.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
