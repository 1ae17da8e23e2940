/*
 * Localized texts for the expression GUI handlers, filled by Eclipse NLS from the bundle named in
 * BUNDLE_NAME by matching each field name to a key.
 */
package com.valtano.transform.expr;

import org.eclipse.osgi.util.NLS;

public class GuiMessages
    extends NLS
{
  private static final String BUNDLE_NAME = "com.valtano.transform.expr.guimessages"; //$NON-NLS-1$

  private GuiMessages()
  {
  }

  static
  {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
  }

  
  /**
   * Label of the remove-expressions action, and below it the label of the go-to-map-element popup
   * item.
   */
  public static String ExprHolderNodeGuiHandler_RemoveExprs;
  public static String ExprMapElemRefNodeGuiHandler_GoToMapElem;
  
  
}
