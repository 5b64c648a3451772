/*
 * Wraps one file object as a refactoring result row whose text is the file's name with extension.
 * Like the comment-string row, it has an enabled flag, but performChange is empty. It reports no
 * Java element and a fixed resource id.
 */
package org.netbeans.modules.refactoring;

import org.netbeans.api.refactoring.RefactoringElement;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.text.PositionBounds;

public class FileElement implements RefactoringElement {
  // instance members
  public org.openide.filesystems.FileObject element;
  PositionBounds bounds;
  String text;
  boolean enabled = true;

  public FileElement(org.openide.filesystems.FileObject element, PositionBounds bounds) {
    this.element = element;
    // The name is read once here, so a later rename of the file is not reflected in getText or
    // getDisplayText.
    this.text = element.getNameExt();
    this.bounds = bounds;
  }

  public String getText() {
    return text;
  }

  public String getDisplayText() {
    return text;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void performChange() {
  }

  public Object getJavaElement() {
    return null;
  }

  public PositionBounds getPosition() {
    return bounds;
  }

  public int getStatus() {
    return 0;
  }

  public String getResourceId() {
    return "org/netbeans/modules/refactoring/resources/sourceOptions";
  }

  public String toString() {
    // The path comes from the java.io.File behind the file object, so toString needs an object
    // that maps to a file on local disk.
    return FileUtil.toFile(element).getPath();
  }
}
