/*
 * Lays out a form with a URL title followed by one field for the url key, built with getFieldComp
 * and addFieldw.
 */
package com.valtano.transform.editor.form;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.transform.editor.GuiMessages;

/**
 * Form for entering a URL.
 *
 */
public class UrlForm extends AbstractForm implements Form {

  @Override
  public void setupPanel() {
    addTitle(GuiMessages.UrlForm_URL);
    addFieldw(getFieldComp("url", 1), 10); //$NON-NLS-1$
  }

}
