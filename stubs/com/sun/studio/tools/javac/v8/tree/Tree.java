/* Stand-in for the compiler model that the refactoring engine hands out: syntax trees, each
   made from a tree of the JDK compiler (com.sun.source.tree), whose source form toString gives.
   pos holds the 1-based line and column of the tree's name (TreeUtils.getLine, getColumn). */
package com.sun.studio.tools.javac.v8.tree;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Name;

public class Tree {
    public int pos;
    /** The JDK compiler's tree this one was made from; null for a method only in a class file. */
    public final com.sun.source.tree.Tree source;
    private final String text;

    public Tree(int pos, com.sun.source.tree.Tree source, String text) {
        this.pos = pos;
        this.source = source;
        this.text = text;
    }

    public String toString() {
        return text != null ? text : String.valueOf(source);
    }

    public static class TopLevel extends Tree {
        public Symbol.PackageSymbol packge;
        public List defs;
        public Name sourcefile;

        public TopLevel(int pos, com.sun.source.tree.Tree source, Symbol.PackageSymbol packge, List defs, Name sourcefile) {
            super(pos, source, null);
            this.packge = packge;
            this.defs = defs;
            this.sourcefile = sourcefile;
        }
    }

    public static class ClassDef extends Tree {
        public long flags;
        public Name name;
        public Symbol.ClassSymbol sym;

        public ClassDef(int pos, com.sun.source.tree.Tree source, long flags, Name name, Symbol.ClassSymbol sym) {
            super(pos, source, null);
            this.flags = flags;
            this.name = name;
            this.sym = sym;
        }
    }

    public static class MethodDef extends Tree {
        public long flags;
        public Name name;
        public Symbol.MethodSymbol sym;

        public MethodDef(int pos, com.sun.source.tree.Tree source, String text, long flags, Name name, Symbol.MethodSymbol sym) {
            super(pos, source, text);
            this.flags = flags;
            this.name = name;
            this.sym = sym;
        }
    }

    public static class VarDef extends Tree {
        public long flags;
        /** The modifier bits, then the pos of the first and of the last character of the modifiers. */
        public long[] flagsPos;
        public Name name;
        public Tree vartype;
        public Symbol.VarSymbol sym;

        public VarDef(int pos, com.sun.source.tree.Tree source, long[] flagsPos, Name name, Tree vartype, Symbol.VarSymbol sym) {
            super(pos, source, null);
            this.flags = flagsPos[0];
            this.flagsPos = flagsPos;
            this.name = name;
            this.vartype = vartype;
            this.sym = sym;
        }
    }

    public static class Ident extends Tree {
        public Name name;
        public Symbol sym;

        public Ident(int pos, com.sun.source.tree.Tree source, Name name, Symbol sym) {
            super(pos, source, null);
            this.name = name;
            this.sym = sym;
        }
    }

    public static class Select extends Tree {
        public Tree selected;
        public Name name;
        public Symbol sym;

        public Select(int pos, com.sun.source.tree.Tree source, Tree selected, Name name, Symbol sym) {
            super(pos, source, null);
            this.selected = selected;
            this.name = name;
            this.sym = sym;
        }
    }

    public static class Import extends Tree {
        public Tree qualid;
        /** The pos just past the import, its line end included. */
        public int endPos;

        public Import(int pos, com.sun.source.tree.Tree source, Tree qualid, int endPos) {
            super(pos, source, null);
            this.qualid = qualid;
            this.endPos = endPos;
        }
    }

    public static class Block extends Tree {
        public long flags;

        public Block(int pos, com.sun.source.tree.Tree source, long flags) {
            super(pos, source, null);
            this.flags = flags;
        }
    }
}
