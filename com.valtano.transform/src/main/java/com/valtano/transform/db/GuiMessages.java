/*
 * Binds each public static String field to the bundle entry whose key equals the field name,
 * through NLS.initializeMessages when the class loads. Field names and bundle keys must match
 * exactly; a key with no field, or a field with no key, leaves them out of step. The database form
 * and the type node handler read these fields directly as labels, titles and dialog text, and the
 * private constructor means the class only ever serves as a holder of static strings.
 */
package com.valtano.transform.db;

import org.eclipse.osgi.util.NLS;

public class GuiMessages extends NLS {

  /**
   * Base name of the properties bundle, resolved through the class loader of this class.
   */
  private static final String BUNDLE_NAME = "com.valtano.transform.db.guimessages"; //$NON-NLS-1$

  /**
   * Text of the advanced-panel button that opens the project properties dialog.
   */
  public static String        DatabaseNodeForm_0;

  public static String        DatabaseNodeForm_ConnectionWorks;

  public static String        DatabaseNodeForm_DatabaseType;

  public static String        DatabaseNodeForm_DefaultPrimKey;

  public static String        DatabaseNodeForm_DefaultPrimKeyCols;

  public static String        DatabaseNodeForm_DriverClass;

  public static String        DatabaseNodeForm_DriverSelection;
  
  public static String        DatabaseNodeForm_HibernateDialect;
  
  public static String        DatabaseNodeForm_HibernateMetadataDialect;

  public static String        DatabaseNodeForm_HostPort;

  public static String        DatabaseNodeForm_Name;

  public static String        DatabaseNodeForm_NameDesc;

  public static String        DatabaseNodeForm_Password;

  public static String        DatabaseNodeForm_UrlPattern;

  public static String        DatabaseNodeForm_UrlPatternDesc;

  public static String        DatabaseNodeForm_ReloadNote;

  public static String        DatabaseNodeForm_Schema;

  public static String        DatabaseNodeForm_SchemaDesc;

  public static String        DatabaseNodeForm_SelectStructureFolder;

  public static String        DatabaseNodeForm_StructureFolder;

  public static String        DatabaseNodeForm_TestConnection;

  public static String        DatabaseNodeForm_TestConnectionResults;

  /**
   * Used with NLS.bind, so the text can contain a placeholder filled with the database node.
   */
  public static String        DatabaseTypeNodeGuiHandler_ImportingDefs;

  public static String        DatabaseTypeNodeGuiHandler_ImportResults;

  public static String        DatabaseTypeNodeGuiHandler_ReloadDefs;

  public static String        DatabaseTypeNodeGuiHandler_SelectStructFolder;

  public static String        DatabaseTypeNodeGuiHandler_SelectStructFolderDesc;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
  }

  private GuiMessages() {
  }
}
