/*
 * A wizard page where the user types, or picks with file and folder dialogs, the path an importer
 * reads, and gets it back as a SAX InputSource. createControl builds one row: a label, the path
 * field, a file button and, when _allowDir is set, a folder button. Each change to the field runs
 * validate, which sets the error message and page completion from getSelectedFile, and then
 * notifies a PrevPageTrackingWizard if the page belongs to one. setAllowDir and
 * setWizardImageHolder must come before createControl, because the column count, folder button and
 * image registration are decided there.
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.xml.sax.InputSource;

/**
 * The page where the user names the file (or, with {@link #setAllowDir(boolean)}, the folder) an
 * importer reads. Its input source's system id is the absolute path.
 */
public class SourcePage extends WizardPage implements InputSourceProvider
{
    /**
     * Also read on each getSelectedFile call, so folders are accepted or rejected by its current
     * value.
     */
    protected boolean            _allowDir;
    protected IWizardImageHolder _imageHolder;
    /**
     * Null until createControl runs; getSelectedFile then treats the path as empty and gives null.
     */
    protected Text               _pathText;

    public SourcePage()
    {
        super("SourcePage"); //$NON-NLS-1$
        setTitle(Messages.SourcePage_Title);
        // Next and Finish stay disabled until validate finds an existing path.
        setPageComplete(false);
    }

    public void setWizardImageHolder(IWizardImageHolder holder)
    {
        _imageHolder = holder;
    }

    public void setAllowDir(boolean allowDir)
    {
        _allowDir = allowDir;
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        // Label, field, file button, plus a folder button: 4 columns with folders, 3 without.
        panel.setLayout(new GridLayout(_allowDir ? 4 : 3, false));
        if (_imageHolder != null)
            _imageHolder.addCurrentPanel(panel);
        new Label(panel, SWT.NONE).setText(Messages.SourcePage_Source);
        _pathText = new Text(panel, SWT.BORDER);
        _pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Fires for typing and for paths set by either dialog, so both go through validation.
        _pathText.addModifyListener(e -> {
            validate();
            // validate runs first, so the page's completion is already current when reset is
            // called.
            if (getWizard() instanceof PrevPageTrackingWizard)
                ((PrevPageTrackingWizard)getWizard()).reset(this, this);
        });
        Button file = new Button(panel, SWT.PUSH);
        file.setText(Messages.SourcePage_File);
        file.addListener(SWT.Selection, e -> {
            FileDialog d = new FileDialog(getShell(), SWT.OPEN);
            d.setFileName(_pathText.getText());
            String path = d.open();
            // A null path means the dialog was cancelled; the field keeps its text and no
            // validation runs.
            if (path != null)
                _pathText.setText(path);
        });
        if (_allowDir) {
            Button dir = new Button(panel, SWT.PUSH);
            dir.setText(Messages.SourcePage_Folder);
            dir.addListener(SWT.Selection, e -> {
                DirectoryDialog d = new DirectoryDialog(getShell());
                d.setFilterPath(_pathText.getText());
                String path = d.open();
                if (path != null)
                    _pathText.setText(path);
            });
        }
        setControl(panel);
    }

    /** The file or folder named, null while it does not exist. */
    protected File getSelectedFile()
    {
        // Trimmed, so " a.xml " names a.xml; before createControl the path counts as empty.
        String t = _pathText == null ? "" : _pathText.getText().trim(); //$NON-NLS-1$
        File f = new File(t);
        // An existing folder is accepted only with _allowDir; with it false, a folder path gives
        // null.
        return !t.isEmpty() && (f.isFile() || _allowDir && f.isDirectory()) ? f : null;
    }

    protected void validate()
    {
        boolean ok = getSelectedFile() != null;
        // A blank field shows no error, so a fresh page is not flagged; only a non-blank path that
        // is neither a file nor an allowed folder gets the not-found message.
        setErrorMessage(ok || _pathText.getText().trim().isEmpty() ? null
                : NLS.bind(Messages.FilePage_NotFound, _pathText.getText().trim()));
        setPageComplete(ok);
    }

    public InputSource getInputSource()
    {
        File f = getSelectedFile();
        // Checked again at each call, so a file deleted after validation yields null here.
        return f == null ? null : new InputSource(f.getAbsolutePath());
    }
}
