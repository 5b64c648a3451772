/* Stand-in for the refactoring engine: what a selection in a method reads, writes and throws. */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class LocalAndExcpData {
    /** The selection's start and end. */
    public int pos1, pos2;
    /** The enclosing method, null in an initializer. */
    public Tree.MethodDef method;
    /** The outermost enclosing block; static flag for a static initializer. */
    public Tree.Block outerMostBlock;
    /** VarDef -> HashMap(Tree -> Symbol) of its reads, writes, and read-and-writes in the method;
        the variables in the order of their declarations. */
    public HashMap varUses = new LinkedHashMap();
    public HashMap varDefs = new HashMap();
    public HashMap varReadAndWrites = new HashMap();
    /** The symbols of the checked exceptions thrown in the selection and not caught in it, in the order thrown. */
    public HashSet excps = new LinkedHashSet();
    public ArrayList returnStatements = new ArrayList();
    /** The statements that the selection's breaks and continues leave. */
    public ArrayList breakAndContinue = new ArrayList();

    public String toString() {
        return "pos1=" + pos1 + " pos2=" + pos2 + " reads=" + varUses + " writes=" + varDefs + " excps=" + excps;
    }
}
