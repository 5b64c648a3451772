/* Stand-in for the compiler model that the refactoring engine hands out: symbols, each backed by
   the JDK compiler's javax.lang.model element (null for a package the sources only name). */
package com.sun.studio.tools.javac.v8.code;

import com.sun.studio.tools.javac.v8.util.Name;

import javax.lang.model.element.Element;

public abstract class Symbol {
    public Name name;
    public Symbol owner;
    public Type type;
    public long flags_field;
    public final Element element;

    protected Symbol(Element element, Name name, Symbol owner, Type type, long flags) {
        this.element = element;
        this.name = name;
        this.owner = owner;
        this.type = type;
        this.flags_field = flags;
    }

    public long flags() {
        return flags_field;
    }

    /** The top-level class that holds this symbol, or null. */
    public ClassSymbol outermostClass() {
        Symbol s = this, c = null;
        for (; s != null; s = s.owner)
            if (s instanceof ClassSymbol) c = s;
        return (ClassSymbol) c;
    }

    public Name fullName() {
        return name;
    }

    public String toString() {
        return element == null ? name.toString() : element.toString();
    }

    public static class TypeSymbol extends Symbol {
        public TypeSymbol(Element element, Name name, Symbol owner, Type type, long flags) {
            super(element, name, owner, type, flags);
        }

        /** The name qualified by its owner's full name, unless the owner is a root or unnamed package. */
        public static Name formFullName(Name name, Symbol owner) {
            if (owner == null || owner.name.toString().length() == 0
                    || (owner instanceof PackageSymbol && ((PackageSymbol) owner).isUnnamed()))
                return name;
            return new Name(owner.fullName() + "." + name);
        }

        public Name fullName() {
            return formFullName(name, owner);
        }
    }

    public static class PackageSymbol extends TypeSymbol {
        public PackageSymbol(Element element, Name name, Symbol owner) {
            super(element, name, owner, null, 0);
        }

        boolean isUnnamed() {
            return owner == null && name.toString().equals("unnamed package");
        }

        public Name fullName() {
            return isUnnamed() ? new Name("") : super.fullName();
        }
    }

    public static class ClassSymbol extends TypeSymbol {
        /** The path of the source file that declares the class; null for a class of a jar. */
        public Name sourcefile;

        public ClassSymbol(Element element, Name name, Symbol owner, Type type, long flags) {
            super(element, name, owner, type, flags);
        }
    }

    public static class MethodSymbol extends Symbol {
        public MethodSymbol(Element element, Name name, Symbol owner, Type type, long flags) {
            super(element, name, owner, type, flags);
        }
    }

    public static class VarSymbol extends Symbol {
        public VarSymbol(Element element, Name name, Symbol owner, Type type, long flags) {
            super(element, name, owner, type, flags);
        }
    }
}
