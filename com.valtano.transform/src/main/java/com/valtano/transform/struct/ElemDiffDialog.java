/*
 * Dialog that lists element diffs with only a Close button. It embeds an ElemDiffsPanel in dialog
 * mode, using the inherit layout. showDialog builds and opens the dialog inside the editor's
 * displaySyncExec, after capping its height at the parent shell's height, so callers need not be
 * on the display thread.
 */
package com.valtano.transform.struct;

import com.valtano.base.AppEditor;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.ScrollableErrorDialog;
import com.valtano.transform.editor.Editor;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for displaying a list of ElemDiff objects.
 */
public class ElemDiffDialog extends ScrollableErrorDialog
{

  private static final Logger _log = LoggerFactory.getLogger(ElemDiffDialog.class);

  protected Composite _resultsPanelControl;

  protected List<ElemNode.ElemDiffs> _diffs;

  protected AppEditor _editor;

  public ElemDiffDialog(Shell shell, String title, List<ElemNode.ElemDiffs> diffs, Editor editor)
  {
    // The shell argument is not used here; the superclass is built from the editor and the title.
    super(editor, title);
    setShellStyle(GuiUtils.DIALOG_STYLE);
    _diffs = diffs;
    _editor = editor;
  }

  protected void createDialogAreaSubclass(Composite parent)
  {
    // Both flags are false: the panel is shown in a dialog rather than a view, and it uses the
    // inherit layout rather than the compare layout. The diffs are passed now, so getControl
    // renders them at once.
    ElemDiffsPanel panel = new ElemDiffsPanel(_editor, _diffs, false, false);
    panel.getControl(parent);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
  }

  @Override
  protected void buttonPressed(int buttonId)
  {
    // The superclass handles the press first; Close then closes the dialog through okPressed.
    super.buttonPressed(buttonId);
    switch (buttonId)
    {
    case IDialogConstants.CLOSE_ID:
      okPressed();
      break;
    }
  }

  /**
   * Show the dialog, opening it on the display thread of the editor.
   */
  public final static void showDialog(final String title, final List<ElemNode.ElemDiffs> diffs, final Editor editor)
  {
    editor.displaySyncExec(new Runnable()
    {
      public void run()
      {
        Shell parentShell = ( (GuiAppEditor)editor).getShell();
        ElemDiffDialog errorDialog = new ElemDiffDialog(parentShell, title, diffs, editor);
        // create() builds the shell without showing it, so its size can be checked and trimmed
        // before open().
        errorDialog.create();
        // Don't make it bigger than the parent shell
        if (errorDialog.getShell() != null)
        {
          // Only the height is capped to the parent's; the width is left as computed.
          if (errorDialog.getShell().getSize().y > parentShell.getSize().y)
            errorDialog.getShell().setSize(errorDialog.getShell().getSize().x, parentShell.getSize().y);
        }
        errorDialog.open();
      }
    });
  }

}
