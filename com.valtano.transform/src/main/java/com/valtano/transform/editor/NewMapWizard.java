/*
 * Creates a new map node of runtime type 190 through NewMainWizard and adds a NewMapValidator to
 * the node page so that names clashing with folder members are rejected. The node class can be set
 * before finishing, as NewMapSelectWizard does from the chosen map type.
 */
package com.valtano.transform.editor;

import com.valtano.gui.eclipse.ScrollingWizardDialog;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the new map wizard.
 */

public class NewMapWizard extends NewMainWizard implements IPageChangedListener
{
    private static final Logger _log = LoggerFactory.getLogger(NewMapWizard.class);
    
    public NewMapWizard()
    {
        this(Editor.getEditor(), null);
    }

    public NewMapWizard(Editor editor,
            Class nodeClass)
    {
        super(editor, null, 190);
        _nodeClass = nodeClass;
        setWindowTitle(GuiMessages.NewMapWizard_NewMap);
    }
    
    /**
     * Package-private; MapTypeSelectPage.WizardHolder calls it each time the standard map is
     * chosen.
     */
    void setNodeClass(Class nodeClass) {
        _nodeClass = nodeClass;
    }

    public static NewMapWizard runWizard()
    {
        Editor editor = Editor.getEditor();
        NewMapWizard wizard = new NewMapWizard(editor, null);

        ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor
                .getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return wizard;
    }

    public void addPages()
    {
        super.addPages();
        _newNodePage.setFileValidator(new NewMapValidator());
    }

    /**
     * Finishing depends only on the node page, not on the inherited _canFinish flag.
     */
    public boolean canFinish()
    {
        if (_newNodePage.isPageComplete()) {
            return true;
        }
        return false;
    }
}
