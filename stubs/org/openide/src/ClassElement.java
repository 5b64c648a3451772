/* Stand-in for the IDE's source model: a class or interface with its nested classes, methods, constructors and fields. */
package org.openide.src;

import java.util.ArrayList;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

public class ClassElement extends MemberElement {

    private final SourceElement source;
    private final ArrayList classes = new ArrayList();
    private final ArrayList methods = new ArrayList();
    private final ArrayList constructors = new ArrayList();
    private final ArrayList fields = new ArrayList();

    ClassElement(SourceElement source, ClassElement declaringClass, ClassTree tree) {
        super(tree.getSimpleName().toString(), declaringClass);
        this.source = source;
        // Initializer blocks are skipped; the real class also lists them as InitializerElements.
        for (Tree member : tree.getMembers()) {
            if (member instanceof ClassTree) {
                classes.add(new ClassElement(source, this, (ClassTree) member));
            } else if (member instanceof MethodTree) {
                String name = ((MethodTree) member).getName().toString();
                if ("<init>".equals(name)) { // NOI18N
                    constructors.add(new ConstructorElement(getName().getName(), this));
                } else {
                    methods.add(new MethodElement(name, this));
                }
            } else if (member instanceof VariableTree) {
                fields.add(new MemberElement(((VariableTree) member).getName().toString(), this));
            }
        }
    }

    public SourceElement getSource() {
        return source;
    }

    public ClassElement[] getClasses() {
        return (ClassElement[]) classes.toArray(new ClassElement[classes.size()]);
    }

    public MethodElement[] getMethods() {
        return (MethodElement[]) methods.toArray(new MethodElement[methods.size()]);
    }

    public ConstructorElement[] getConstructors() {
        return (ConstructorElement[]) constructors.toArray(new ConstructorElement[constructors.size()]);
    }

    /**
     * Fields are plain MemberElements here; the real getFields returns FieldElements.
     */
    public MemberElement[] getFields() {
        return (MemberElement[]) fields.toArray(new MemberElement[fields.size()]);
    }
}
