/*
 * Collects classpath resource paths for the icons of the refactoring UI. All paths lie under the
 * module's resources folder and are given without a file extension. As interface fields they are
 * implicitly public, static and final, so any implementing class can use them unqualified.
 */
package org.netbeans.modules.refactoring.ui;

public interface IconStrings {

	/**
	 * Field icons come first, one per access level in the order public, protected, private,
	 * package; their resource names use the prefix "variable", not "field".
	 */
	public static final String FIELD_PUBLIC = "org/netbeans/modules/refactoring/resources/variablePublic"; //NOI18N
	public static final String FIELD_PROTECTED = "org/netbeans/modules/refactoring/resources/variableProtected"; //NOI18N
	public static final String FIELD_PRIVATE = "org/netbeans/modules/refactoring/resources/variablePrivate"; //NOI18N
	public static final String FIELD_PACKAGE = "org/netbeans/modules/refactoring/resources/variablePackage"; //NOI18N
	/**
	 * These St variants repeat the same four access levels, and their paths differ from the plain
	 * ones only by the "St" infix.
	 */
	public static final String FIELD_ST_PUBLIC = "org/netbeans/modules/refactoring/resources/variableStPublic"; //NOI18N
	public static final String FIELD_ST_PROTECTED = "org/netbeans/modules/refactoring/resources/variableStProtected"; //NOI18N
	public static final String FIELD_ST_PRIVATE = "org/netbeans/modules/refactoring/resources/variableStPrivate"; //NOI18N
	public static final String FIELD_ST_PACKAGE = "org/netbeans/modules/refactoring/resources/variableStPackage"; //NOI18N
	/**
	 * Constructor icons cover the four access levels and, unlike fields and methods, have no St
	 * variants.
	 */
	public static final String CONSTRUCTOR_PUBLIC = "org/netbeans/modules/refactoring/resources/constructorPublic"; //NOI18N
	public static final String CONSTRUCTOR_PROTECTED = "org/netbeans/modules/refactoring/resources/constructorProtected"; //NOI18N
	public static final String CONSTRUCTOR_PRIVATE = "org/netbeans/modules/refactoring/resources/constructorPrivate"; //NOI18N
	public static final String CONSTRUCTOR_PACKAGE = "org/netbeans/modules/refactoring/resources/constructorPackage"; //NOI18N
	/**
	 * Method icons follow the same eight-entry layout as the field icons: four plain access
	 * levels, then four St variants.
	 */
	public static final String METHOD_PUBLIC = "org/netbeans/modules/refactoring/resources/methodPublic"; //NOI18N
	public static final String METHOD_PROTECTED = "org/netbeans/modules/refactoring/resources/methodProtected"; //NOI18N
	public static final String METHOD_PRIVATE = "org/netbeans/modules/refactoring/resources/methodPrivate"; //NOI18N
	public static final String METHOD_PACKAGE = "org/netbeans/modules/refactoring/resources/methodPackage"; //NOI18N
	public static final String METHOD_ST_PUBLIC = "org/netbeans/modules/refactoring/resources/methodStPublic"; //NOI18N
	public static final String METHOD_ST_PROTECTED = "org/netbeans/modules/refactoring/resources/methodStProtected"; //NOI18N
	public static final String METHOD_ST_PRIVATE = "org/netbeans/modules/refactoring/resources/methodStPrivate"; //NOI18N
	public static final String METHOD_ST_PACKAGE = "org/netbeans/modules/refactoring/resources/methodStPackage"; //NOI18N
	/**
	 * The initializer has just a plain and a St form, with no access levels.
	 */
	public static final String INITIALIZER = "org/netbeans/modules/refactoring/resources/initializer"; //NOI18N
	public static final String INITIALIZER_ST = "org/netbeans/modules/refactoring/resources/initializerSt"; //NOI18N
	/**
	 * Type icons distinguish only class and interface.
	 */
	public static final String CLASS = "org/netbeans/modules/refactoring/resources/class"; //NOI18N
	public static final String INTERFACE = "org/netbeans/modules/refactoring/resources/interface"; //NOI18N
	/**
	 * These two paths are not tied to any member kind or access level.
	 */
	public static final String WAIT = "org/netbeans/modules/refactoring/resources/wait"; //NOI18N
	public static final String ERROR = "org/netbeans/modules/refactoring/resources/error"; //NOI18N

	/**
	 * Group icons use plural resource names; the fields group points to "variables", matching the
	 * "variable" prefix of the FIELD_ paths.
	 */
	public static final String FIELDS_CATEGORY = "org/netbeans/modules/refactoring/resources/variables"; //NOI18N
	public static final String CONSTRUCTORS_CATEGORY = "org/netbeans/modules/refactoring/resources/constructors"; //NOI18N
	public static final String METHODS_CATEGORY = "org/netbeans/modules/refactoring/resources/methods"; //NOI18N

	/**
	 * The constant name and the resource name differ here: CODEBASE maps to "projectModel".
	 */
	public static final String CODEBASE = "org/netbeans/modules/refactoring/resources/projectModel"; //NOI18N

	/**
	 * Package and source-options icons sit beside the member icons in the same folder.
	 */
	public static final String JAVA_PACKAGE = "org/netbeans/modules/refactoring/resources/javaPackage"; //NOI18N
	public static final String SOURCE_OPTIONS = "org/netbeans/modules/refactoring/resources/sourceOptions"; //NOI18N

	public static final String IMPORT_LINE = "org/netbeans/modules/refactoring/resources/importLine"; //NOI18N
}
