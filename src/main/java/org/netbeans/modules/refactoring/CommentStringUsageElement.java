/*
 * Holds one occurrence found inside a comment string as a refactoring result row. The file name,
 * the parent FileElement, the offset and the line of text are fixed by the constructor, and only
 * the enabled flag changes afterward. performChange is empty, so enabling or disabling the row
 * edits no source.
 */
package org.netbeans.modules.refactoring;

import org.netbeans.api.refactoring.RefactoringElement;
import org.openide.text.PositionBounds;

/**
 * Represents a comment string usage as a RefactoringElement
 */
public class CommentStringUsageElement implements RefactoringElement {
  // instance members
  public String fileName;
  public FileElement element;
  public int offset;
  PositionBounds bounds;
  String text;
  boolean enabled = true;

  public CommentStringUsageElement(String fileName, FileElement element, int offset, String textLine, PositionBounds bounds) {
    this.fileName = fileName;
    this.element = element;
    this.offset = offset;
    this.bounds = bounds;
    this.text = textLine;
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

  /**
   * The parent FileElement is handed out as the Java element, not a Java model object.
   */
  public Object getJavaElement() {
    return this.element;
  }

  public PositionBounds getPosition() {
    return bounds;
  }

  public int getStatus() {
    return 0;
  }

  public String getResourceId() {
    return null;
  }

  public Object getItem() {
    return null;
  }

  /**
   * The row prints as its offset alone; the empty strings only force the int into a String.
   */
  public String toString() {
    return "" + offset + "";
  }

}
