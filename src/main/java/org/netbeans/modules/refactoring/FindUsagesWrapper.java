/*
 * Runs a find-usages search for each declaration tree in a list and collects the uses found for
 * each tree. For every entry, execute builds a fresh engine through ClassPathManager, points it at
 * the declaration by source file, line and column, then searches the source directories. It stores
 * the result's uses in a map keyed by the tree. Source directories come from a constructor or
 * setter and fall back lazily to the mounted ones. The last engine and result stay in fields after
 * execute returns, and toString reports from the results map.
 */
package org.netbeans.modules.refactoring;

import com.sun.forte4j.Debug;
import com.sun.forte4j.refactor.FindUsages;
import com.sun.forte4j.refactor.FindUsagesResult;
import com.sun.forte4j.refactor.TreeUtils;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FindUsagesWrapper {
  /**
   * Every element must be a javac Tree node, because execute casts each one.
   */
  private List searchForList;
  private List searchAgainst;
  /**
   * Stays null until execute runs or setResults is called.
   */
  private HashMap results;
  private String[] srcDirs = null;
  private boolean compareStringNames = false;
  private FindUsages findUsages;
  private FindUsagesResult findUsagesResult;

  //
  // CONSTRUCTORS
  //
  public FindUsagesWrapper()
  {
  }

  public FindUsagesWrapper(List searchForList)
  {
    this(searchForList, false);
  }

  public FindUsagesWrapper(List searchForList, boolean compareStringNames)
  {
    // The mounted directories are read here, at construction time, rather than when execute runs.
    this(searchForList, ClassPathManager.getSrcDirs(), compareStringNames);
  }

  public FindUsagesWrapper(List searchForList, String srcDirs, boolean compareStringNames)
  {
    // A single directory is wrapped in a one-element array.
    this(searchForList, new String[] {srcDirs}, compareStringNames);
  }

  public FindUsagesWrapper(List searchForList, String[] srcDirs, boolean compareStringNames)
  {
    this.searchForList = searchForList;
    this.srcDirs = srcDirs;
    this.compareStringNames = compareStringNames;
  }

  //
  // IMPLEMENTATION
  //
  public HashMap execute()
  {
    // A new map is made on each run, so a previous run's results are replaced, not merged.
    results = new HashMap();
    if (Debug.isEnabled()) {
      Debug.debug(this,"");
      Debug.verboseBegin(this,"execute()");
      Debug.debug(this,"  searchForList:"+getSearchForList());
      Debug.debug(this,"  srcDirs:"+getSrcDirs());
      Debug.debug(this,"  compareStringNames:"+isCompareStringNames());
    }
    Iterator it = getSearchForList().iterator();
    if (Debug.isEnabled()) Debug.debug(this,"  entering while loop:"+searchForList);
    while (it.hasNext()) {
      Tree tree = (Tree)it.next();
      if (Debug.isEnabled()) {
        Debug.debug(this,"  top of loop:");
        Debug.debug(this,"  tree:"+tree.toString());
      }
      // A new engine is made for each tree, so the string-compare setting and declaration lookup
      // for one tree do not carry over to the next; the jar class path is also reread each time.
      findUsages = ClassPathManager.getFindUsages(getSrcDirs());
      findUsages.setStringCompare(compareStringNames);

      // Both the line and the column are derived from the same start position, tree.pos.
      int line = TreeUtils.getLine(tree.pos);
      int col = TreeUtils.getColumn(tree.pos);

      // Only these three tree kinds get a declaration lookup; any other tree goes straight to
      // findUsages. Class definitions use the three-argument lookup, while methods and variables
      // pass false as a fourth argument.
      if (tree instanceof Tree.ClassDef) {
        if (Debug.isEnabled()) Debug.debug(this,"  tree instance of ClassDef");
        Tree.ClassDef treeDef = (Tree.ClassDef)tree;
        findUsages.findDeclarationNode(treeDef.sym.sourcefile.toString(), line, col);
      } else if (tree instanceof Tree.MethodDef) {
        if (Debug.isEnabled()) Debug.debug(this,"  tree instance of MethodDef");
        Tree.MethodDef treeDef = (Tree.MethodDef)tree;
        // Methods are located through the source file of their owner. The cast requires that owner
        // to be a class symbol.
        findUsages.findDeclarationNode(((Symbol.ClassSymbol)treeDef.sym.owner).sourcefile.toString(), line, col, false);
      } else if (tree instanceof Tree.VarDef) {
        if (Debug.isEnabled()) Debug.debug(this,"  tree instance of VarDef");
        Tree.VarDef treeDef = (Tree.VarDef)tree;
        // A local variable or parameter is owned by a method, so variables go through their
        // outermost class.
        findUsages.findDeclarationNode(treeDef.sym.outermostClass().sourcefile.toString(), line, col, false);
      }
      if (Debug.isEnabled()) Debug.debug(this,"  about to find usage results");
      findUsagesResult = findUsages.findUsages(getSrcDirs(), tree, 0);
      // Keys are the tree objects, so a tree that appears twice in the list keeps only its last
      // result.
      results.put(tree, findUsagesResult.uses);
    }
    return getResults();
  }

  public String toString()
  {
    // This branch is taken before execute has run, unless setResults has been called.
    if (getResults() == null) {
      return "results are NULL";
    }
    StringBuffer tostring = new StringBuffer();
    Iterator it = getResults().keySet().iterator();
    tostring.append("FindUsagesWrapper results: <");
    while (it.hasNext()) {
      Tree treeKey = (Tree)it.next();
      // Each stored value must be a HashMap for this cast to succeed.
      HashMap uses = (HashMap)getResults().get(treeKey);
      tostring.append("uses of \"");
      tostring.append(treeKey.toString());
      tostring.append("\"");
      tostring.append(" [");
      tostring.append(uses.size());
      tostring.append(" uses");
      tostring.append("]");
      tostring.append(uses.toString());
      // The " | " separator is added only between entries, never after the last one.
      if (it.hasNext()) {
        tostring.append(" | ");
      }
    }
    tostring.append(">");
    return tostring.toString();
  }

  //
  // GETTERS/SETTERS
  //
  public String[] getSrcDirs() {
    // Once filled from the mounts, the array is cached, so later mount changes are not seen until
    // setSrcDirs(null) or an empty array resets it.
    if (srcDirs == null || srcDirs.length == 0) {
      srcDirs = ClassPathManager.getSrcDirs();
    }
    return this.srcDirs;
  }

  public void setSrcDirs(String[] val) {
    this.srcDirs = val;
  }

  public boolean isCompareStringNames()
  {
    return compareStringNames;
  }

  public void setCompareStringNames(boolean compareStringNames)
  {
    this.compareStringNames = compareStringNames;
  }

  public FindUsages getFindUsages() {
    return this.findUsages;
  }

  public void setFindUsages(FindUsages val) {
    this.findUsages = val;
  }

  public FindUsagesResult getFindUsagesResult() {
    return this.findUsagesResult;
  }

  public void setFindUsagesResult(FindUsagesResult val) {
    this.findUsagesResult = val;
  }

  public HashMap getResults()
  {
    return results;
  }

  public void setResults(HashMap val)
  {
    this.results = val;
  }

  public List getSearchForList()
  {
    return searchForList;
  }

  public void setSearchForList(List searchForList)
  {
    this.searchForList = searchForList;
  }

  public List getSearchAgainst()
  {
    return searchAgainst;
  }

  public void setSearchAgainst(List searchAgainst)
  {
    this.searchAgainst = searchAgainst;
  }
}
