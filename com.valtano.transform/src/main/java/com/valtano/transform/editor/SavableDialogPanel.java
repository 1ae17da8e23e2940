package com.valtano.transform.editor;

import com.valtano.base.AppEditorHelper;
import com.valtano.gui.GuiAppEditor;

import java.io.File;
import java.io.IOException;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A dialog or view panel whose content the user can save to a file: doSave asks for the file
 * (confirming an overwrite) and the subclass writes it.
 */
public abstract class SavableDialogPanel
{
    /** Write the content to the file; info tells the subclass the form to write */
    protected abstract void saveToFile(File outputFile, int info) throws IOException;

    /** The file name offered first */
    protected abstract String getFilename();

    /** The title of the file dialog */
    protected abstract String getSaveTitle();

    /** Nothing is saved by pressing OK; saving is asked for with doSave */
    public boolean needsSave()
    {
        return false;
    }

    /** Ask for a file and save the content to it in the form given by type */
    public void doSave(int type)
    {
        GuiAppEditor editor = (GuiAppEditor)AppEditorHelper.getEditor();
        FileDialog fd = new FileDialog(editor.getShell(), SWT.SAVE);
        fd.setText(getSaveTitle());
        fd.setFileName(getFilename());
        String path = fd.open();
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()
            && !editor.showQuestion(GuiMessages.SavableDialogPanel_ConfirmOverwrite,
                                    NLS.bind(GuiMessages.SavableDialogPanel_AlreadyExists, path))) {
            return;
        }
        try {
            saveToFile(file, type);
        }
        catch (IOException e) {
            editor.showError(NLS.bind(GuiMessages.SavableDialogPanel_UnableToSave, path), e);
        }
    }
}
