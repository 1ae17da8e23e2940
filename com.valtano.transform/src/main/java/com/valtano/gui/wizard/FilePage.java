/*
 * Shows a page with a label, a path field and a Browse button that fills the field from a file
 * dialog. Every edit of the field, typed or browsed, builds a FileSystemElement for the trimmed
 * path, or null when it is empty, and passes it to updateGroupSelection. That method records the
 * file, sets the error or default message and completes the page only for an existing regular
 * file.
 */
package com.valtano.gui.wizard;

import java.io.File;

import com.valtano.gui.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FileSystemElement;

/**
 * A page choosing one file of the file system. Each change of the choice goes through
 * {@link #updateGroupSelection(FileSystemElement)}, which subclasses extend with their checks.
 */
public class FilePage extends WizardPage
{
    /** The existing file chosen, null when none. */
    protected File   _selectedFile;
    protected Text   _fileText;
    protected String _defaultMessage;

    public FilePage()
    {
        super("FilePage"); //$NON-NLS-1$
        setPageComplete(false);
    }

    public void setDefaultMessage(String message)
    {
        _defaultMessage = message;
        setMessage(message);
    }

    public File getSelectedFile()
    {
        return _selectedFile;
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(3, false));
        new Label(panel, SWT.NONE).setText(Messages.FilePage_File);
        _fileText = new Text(panel, SWT.BORDER);
        _fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        _fileText.addModifyListener(e -> {
            String t = _fileText.getText().trim();
            File f = new File(t);
            FileSystemElement el = null;
            if (!t.isEmpty()) {
                // The folder flag comes from the path itself; a directory path still yields an
                // element, which updateGroupSelection then rejects because it is not a file.
                el = new FileSystemElement(f.getName(), null, f.isDirectory());
                el.setFileSystemObject(f);
            }
            updateGroupSelection(el);
        });
        Button browse = new Button(panel, SWT.PUSH);
        browse.setText(Messages.FilePage_Browse);
        browse.addListener(SWT.Selection, e -> {
            FileDialog d = new FileDialog(getShell(), SWT.OPEN);
            // The dialog opens on the current text, and setting the chosen path fires the modify
            // listener, so browsing runs the same check as typing.
            d.setFileName(_fileText.getText());
            String path = d.open();
            if (path != null)
                _fileText.setText(path);
        });
        setControl(panel);
    }

    /** The choice changed to sel (null: nothing): only an existing file completes the page. */
    protected void updateGroupSelection(FileSystemElement sel)
    {
        File f = sel == null ? null : (File)sel.getFileSystemObject();
        _selectedFile = f != null && f.isFile() ? f : null;
        setErrorMessage(f == null || _selectedFile != null ? null
                : NLS.bind(Messages.FilePage_NotFound, f.getPath()));
        // For a path naming no file the message is left unchanged; only the not-found error is
        // set.
        if (_selectedFile != null || f == null)
            setMessage(_defaultMessage);
        setPageComplete(_selectedFile != null);
    }
}
