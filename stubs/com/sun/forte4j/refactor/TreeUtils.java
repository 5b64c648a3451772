/* Stand-in for the refactoring engine: helpers on the v8 trees and symbols. A pos holds the
   1-based line in its high 16 bits and the 1-based column (a tab counts as one) in its low 16. */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.lang.reflect.Modifier;

import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;

public class TreeUtils {
    public static int getLine(int pos) {
        return pos >>> 16;
    }

    public static int getColumn(int pos) {
        return pos & 0xFFFF;
    }

    public static boolean isFinal(long flags) {
        return (flags & Modifier.FINAL) != 0;
    }

    public static boolean isStatic(long flags) {
        return (flags & Modifier.STATIC) != 0;
    }

    public static boolean isPrivate(long flags) {
        return (flags & Modifier.PRIVATE) != 0;
    }

    public static boolean isPublic(long flags) {
        return (flags & Modifier.PUBLIC) != 0;
    }

    public static boolean isProtected(long flags) {
        return (flags & Modifier.PROTECTED) != 0;
    }

    public static boolean isConstructor(Tree t) {
        return t instanceof Tree.MethodDef && ((Tree.MethodDef) t).name.toString().equals("<init>");
    }

    /** The modifier bits written on a declaration. */
    public static long getFlags(Tree t) {
        if (t instanceof Tree.ClassDef) return ((Tree.ClassDef) t).flags;
        if (t instanceof Tree.MethodDef) return ((Tree.MethodDef) t).flags;
        if (t instanceof Tree.VarDef) return ((Tree.VarDef) t).flags;
        return 0;
    }

    public static Symbol getSymbolForDecl(Tree t) {
        if (t instanceof Tree.ClassDef) return ((Tree.ClassDef) t).sym;
        if (t instanceof Tree.MethodDef) return ((Tree.MethodDef) t).sym;
        if (t instanceof Tree.VarDef) return ((Tree.VarDef) t).sym;
        return null;
    }

    public static Symbol getOwner(Tree t) {
        Symbol s = getSymbolForDecl(t);
        return s == null ? null : s.owner;
    }

    /** The simple name; a constructor answers with its class's name. */
    public static String getNameString(Symbol s) {
        return s instanceof Symbol.MethodSymbol && s.name.toString().equals("<init>") ? s.owner.name.toString() : s.name.toString();
    }

    /** The fully qualified name of the class. */
    public static String getClassName(Tree.ClassDef c) {
        return ((TypeElement) c.sym.element).getQualifiedName().toString();
    }

    /** The fully qualified name of the package that holds the symbol; "" for the unnamed one. */
    public static String getFullPackageName(Symbol s) {
        Element e = s.element;
        while (e != null && !(e instanceof PackageElement)) e = e.getEnclosingElement();
        return e == null ? "" : ((PackageElement) e).getQualifiedName().toString();
    }

    public static String getVarName(Tree.VarDef v) {
        return v.name.toString();
    }

    public static boolean isBooleanType(Tree.VarDef v) {
        return v.vartype.toString().equals("boolean");
    }

    /** Appends the source form of a type tree. */
    public static void getTypeString(Tree type, StringBuffer sb) {
        sb.append(type.toString());
    }
}
