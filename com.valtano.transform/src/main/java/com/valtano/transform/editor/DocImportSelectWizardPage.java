/*
 * Builds a page of radio buttons (resource, file, and optionally nothing) and maps each choice
 * onto a WizardSelectionPage node, so that Next opens the matching nested import wizard. Each
 * WizardHolder is tied to one button. When asked for its wizard, it builds a fresh
 * DocFileImportWizard or DocResourceImportWizard from the page's editor, holder, reference and
 * NewStructWizard, and registers it with an enclosing DocImportSelectWizard. Choosing nothing
 * clears the selected node, which leaves no next wizard. The starting choice is nothing when that
 * option is allowed, otherwise resource.
 */
package com.valtano.transform.editor;

import com.valtano.gui.GuiUtils;
import com.valtano.transform.doc.DocRefNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Asks the user to either copy a sample document into the documentation, or
 * select an existing one.
 */

public class DocImportSelectWizardPage extends WizardSelectionPage
{
    public Button      _buttonFile;
    public Button      _buttonResource;
    public Button      _buttonNothing;

    protected WizardHolder   _holderFile;

    protected WizardHolder   _holderResource;

    protected IFile          _docHolder;

    protected DocRefNode     _docRef;

    protected Editor         _editor;

    protected boolean        _allowNothing;
    protected NewStructWizard  _newStructWizard;
    /**
     * Holds the last wizard produced by any holder, so tests can inspect it through
     * getTestSelectedWizard.
     */
    private IWizard          _testSelectedWizard;

    /**
     * Named value for the allowNothing constructor argument.
     */
    public static final boolean ALLOW_NOTHING = true;

    protected class WizardHolder implements IWizardNode
    {
        /**
         * Read when the holder is built in createControl, after the page was added to its wizard,
         * so it refers to the hosting wizard.
         */
        IWizard _enclosingWizard;
        Button     _button;

        protected WizardHolder(Button button)
        {
            _button = button;
            _enclosingWizard = DocImportSelectWizardPage.this.getWizard();
        }

        public void dispose()
        {
        }

        public Point getExtent()
        {
            // (-1, -1) reports no preferred size for the nested wizard.
            return new Point(-1, -1);
        }

        public IWizard getWizard()
        {
            // _fileWizard is cleared before choosing. After a switch to the resource option, the
            // enclosing getDocNode falls through to the resource wizard instead of an old file
            // wizard.
            DocImportSelectWizard docWizard = null;
            if (_enclosingWizard instanceof DocImportSelectWizard) {
                docWizard = (DocImportSelectWizard) _enclosingWizard;
                // Clear out any previous result
                docWizard._fileWizard = null;
            }

            // Stays null if the button matches neither holder. The nothing option never gets a
            // holder.
            IWizard retWizard = null;
            if (_button == _buttonFile) {
                // A new wizard is built on every call, so nothing from an earlier attempt is
                // reused.
                retWizard = new DocFileImportWizard(
                                                         _editor,
                                                         _docHolder,
                                                         _docRef,
                                                         GuiMessages.DocImportSelectWizardPage_ImportSampleFromFileSystem,
                                                         _newStructWizard);
                if (docWizard != null) {
                    docWizard._fileWizard = (DocFileImportWizard) retWizard;
                }
            } else if (_button == _buttonResource) {
                retWizard = new DocResourceImportWizard(
                                                         _editor,
                                                         _docHolder,
                                                         _docRef,
                                                         GuiMessages.DocImportSelectWizardPage_SeleceResourceTitle,
                                                         _newStructWizard);
                if (docWizard != null) {
                    docWizard._resourceWizard = (DocResourceImportWizard) retWizard;
                }
            }

            // This is set for the JUnit tests
            _testSelectedWizard = retWizard;
            return retWizard;
        }

        /**
         * Returning false tells the selection page that the nested wizard still needs its pages
         * added.
         */
        public boolean isContentCreated()
        {
            return false;
        }
    }

    public DocImportSelectWizardPage(Editor editor,
                                     IFile docHolder,
                                     DocRefNode docRef,
                                     String title,
                                     String message,
                                     boolean allowNothing,
                                     NewStructWizard newStructWizard)
    {
        super("DocImportSelectWizard"); //$NON-NLS-1$
        _editor = editor;
        _docHolder = docHolder;
        _docRef = docRef;
        _allowNothing = allowNothing;
        _newStructWizard = newStructWizard;
        // Marked complete from the start, so no choice is required before the page is considered
        // done.
        setPageComplete(true);

        // A null title or message leaves the page's defaults in place.
        if (title != null) {
            setTitle(title);
        }
        if (message != null) {
            setMessage(message);
        }
    }

    public void createControl(Composite parent)
    {
        // Place the buttons on their own composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        // Empty spacer label
        Label l = new Label(composite, SWT.NONE);
        l.setText("");

        // Listens for radio button selection and selects the associated
        // wizard node
        final Listener toggleListener = GuiUtils.getToggleButtonListener(composite);
        // The shared toggle listener runs first, so the radio group state is settled before this
        // handler reads which button is selected. The select methods then set every button
        // explicitly and update the selected node.
        Listener listener = new Listener()
        {
            public void handleEvent(Event e)
            {
                toggleListener.handleEvent(e);

                // Check which button is selected
                if (_buttonFile.getSelection()) {
                    selectFile();
                } else if (_buttonResource.getSelection()) {
                    selectResource();
                } else if (_buttonNothing != null && _buttonNothing.getSelection()) {
                    selectNothing();
                }
            }
        };

        // The nothing option is created first, so it appears at the top of the column.
        if (_allowNothing) {
            _buttonNothing = new Button(composite, SWT.RADIO);
            _buttonNothing.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,
                                                      false, false));
            _buttonNothing.setText(GuiMessages.DocImportSelectWizardPage_DontSelectSample);
            _buttonNothing.addListener(SWT.Selection, listener);
        }

        _buttonResource = new Button(composite, SWT.RADIO);
        _buttonResource.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false,
                                                   false));
        _buttonResource.setText(GuiMessages.DocImportSelectWizardPage_SelectResource);
        _buttonResource.addListener(SWT.Selection, listener);

        _buttonFile = new Button(composite, SWT.RADIO);
        _buttonFile.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false));
        _buttonFile.setText(GuiMessages.DocImportSelectWizardPage_ImportFileAsDoc);
        _buttonFile.addListener(SWT.Selection, listener);

        // Holders are made after the buttons because each stores its button and later compares it
        // by identity with _buttonFile and _buttonResource.
        _holderFile = new WizardHolder(_buttonFile);
        _holderResource = new WizardHolder(_buttonResource);

        // The starting choice is nothing when allowed, otherwise resource, so a selected node
        // exists only in the second case.
        if (_allowNothing) {
            selectNothing();
        } else {
            selectResource();
        }

        // Display it
        setControl(composite);
    }

    /**
     * Holders read _docHolder each time they build a wizard, so a change here affects only wizards
     * created afterwards.
     */
    public void setDocHolder(IFile docHolder)
    {
        _docHolder = docHolder;
    }

    /**
     * Sets every radio button itself, so a call from code leaves the group consistent and not only
     * the visible buttons.
     */
    public void selectResource()
    {
        _buttonResource.setSelection(true);
        _buttonFile.setSelection(false);
        if (_buttonNothing != null) {
            _buttonNothing.setSelection(false);
        }
        setSelectedNode(_holderResource);
    }

    public void selectFile()
    {
        _buttonFile.setSelection(true);
        _buttonResource.setSelection(false);
        if (_buttonNothing != null) {
            _buttonNothing.setSelection(false);
        }
        setSelectedNode(_holderFile);
    }

    public void selectNothing()
    {
        // Requires _buttonNothing, which exists only when allowNothing was true.
        _buttonNothing.setSelection(true);
        _buttonFile.setSelection(false);
        _buttonResource.setSelection(false);
        // A null node gives the selection page no next wizard to open.
        setSelectedNode(null);
    }

    public IWizard getTestSelectedWizard()
    {
        return _testSelectedWizard;
    }
}
