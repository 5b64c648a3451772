/* Stand-in for the compiler model that the refactoring engine hands out: a type, backed by the
   JDK compiler's javax.lang.model type. */
package com.sun.studio.tools.javac.v8.code;

import javax.lang.model.type.TypeMirror;

public class Type {
    public final TypeMirror mirror;

    public Type(TypeMirror mirror) {
        this.mirror = mirror;
    }

    public String toString() {
        return String.valueOf(mirror);
    }
}
