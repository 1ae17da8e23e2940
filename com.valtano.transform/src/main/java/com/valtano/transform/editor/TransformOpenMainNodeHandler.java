package com.valtano.transform.editor;

import com.valtano.gui.eclipse.OpenMainNodeHandler;

/**
 * Handles the command to open the main node in the transform.
 */
public class TransformOpenMainNodeHandler extends OpenMainNodeHandler
{
  /**
   * Identifier under which this handler is registered for the open-main-node command.
   */
  public static final String HANDLER_ID = "com.valtano.transform.openMainNode";

  public TransformOpenMainNodeHandler()
  {
    // Make sure we have an editor
    Editor.getOrCreateEditor();
  }
}
