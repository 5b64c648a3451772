package org.netbeans.modules.refactoring;

/**
 * Exception signalling a declaration that is not one of the supported kinds.
 */
public class InvalidDeclarationKind extends java.lang.Exception {
  /**
   * Carries no message or cause; the exception type alone reports the unsupported kind.
   */
  public InvalidDeclarationKind() {
    super();
  }
}
