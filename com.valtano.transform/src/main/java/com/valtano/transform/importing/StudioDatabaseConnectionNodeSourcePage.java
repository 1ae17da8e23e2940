/*
 * Lets the user choose one StudioDatabase connection by name and turns that choice into a database
 * node for a StudioDatabaseImporter. initializeImporter or setImporter stores the importer, and
 * initializeImporter also takes the importer's connection names. pageOpened then opens a
 * single-choice dialog over those names, but only when getFolder() is non-null. The chosen name
 * becomes the system id of an InputSource. The importer detects a DatabaseNode from that
 * InputSource, and the selectedDatabaseNode field then governs canFlipToNextPage. getNextPage runs
 * the detection again and stays on this page if the node lacks a database type or Hibernate
 * dialect.
 */
package com.valtano.transform.importing;

import com.valtano.gui.wizard.InputSourceProvider;
import com.valtano.gui.wizard.WorkSpaceNodeSourcePage;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.rep.db.StudioDatabaseImporter;

import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.xml.sax.InputSource;

public class StudioDatabaseConnectionNodeSourcePage
    extends WorkSpaceNodeSourcePage implements InputSourceProvider
{

    /**
     * Connection names offered in the dialog. While this is null, prepareResourceDialog builds the
     * dialog but never opens it.
     */
    private List<String> _inputConnection;

    /**
     * The database importer.
     */

    private StudioDatabaseImporter _importer;

    private ElementListSelectionDialog _etsDialog;

    private String selectedDatabase;

    // This is set as soon as the user selects the
    // database node source
    private DatabaseNode selectedDatabaseNode;

    public StudioDatabaseConnectionNodeSourcePage()
    {
        super("StudioDatabaseConnectionNodeSourcePage");
        setTitle(GuiMessages.DatabaseConnectionNodeSourcePage_0);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout());

        if (getWizardImageHolder() != null)
        {
            getWizardImageHolder().addCurrentPanel(composite);
        }

        // The two messages given here are the workspace node caption and the initial label text.
        // The same initial label text is shown again when a selection comes back empty.
        super.addWorkspaceNode(composite,
            GuiMessages.DatabaseConnectionNodeSourcePage_5,
            GuiMessages.DatabaseConnectionNodeSourcePage_3);
    }

    @Override
    public boolean canFlipToNextPage()
    {
        if (selectedDatabaseNode != null)
            return true;
        else
            return false;
    }

    public void pageOpened()
    {
        // Let the user select the database connection
        if (getFolder() != null)
        {
            // The dialog is opened, and its result handled, inside prepareResourceDialog. The
            // stored dialog is only what is left afterwards.
            _etsDialog = prepareResourceDialog(getFolder());
        }
    }

    /**
     * Prepare the resource selection dialog.
     * 
     * @param input
     * @return ElementListSelectionDialog
     */

    public ElementListSelectionDialog prepareResourceDialog(Object input)
    {

        ElementListSelectionDialog ed =
            new ElementListSelectionDialog(getPrentShell(), new LabelProvider());

        ed.setMultipleSelection(false);
        ed.setTitle(GuiMessages.DatabaseConnectionNodeSourcePage_1);

        if (_inputConnection != null)
        {
            List<String> data = _inputConnection;
            Object[] list = data.toArray(new Object[data.size()]);
            if ((list != null) && (list.length > 0))
            {
                ed.setElements(list);
                ed.setMessage(GuiMessages.DatabaseConnectionNodeSourcePage_2);
                if (ed.open() == Window.OK)
                {
                    // Runs only on OK. On cancel, the earlier selection and label stay as they
                    // were.
                    handleResourceSelection(ed.getResult());
                }

            }
        }

        return ed;

    }

    /**
     * Takes the first result as a connection name. A null or empty result restores the initial
     * label. A non-null name records the database, sets an InputSource whose system id is that
     * name, and asks _importer to detect the node; _importer must already be set. If no node is
     * found, the label instead shows a message bound to the name. The wizard buttons are refreshed
     * at the end so that canFlipToNextPage is checked again.
     */
    private void handleResourceSelection(Object[] objs)
    {
        String res = null;
        String labelText = null;
        InputSource inputSource = null;

        if (objs != null && objs.length >= 1)
        {
            res = objs[0].toString();
        }
        else
        {
            res = null;
        }

        if (res == null)
        {
            labelText = GuiMessages.DatabaseConnectionNodeSourcePage_3;
        }
        else
        {
            labelText = NLS.bind(GuiMessages.DatabaseConnectionNodeSourcePage_4,
                res);

            setSelectedDatabase(res);

            inputSource = new InputSource();
            inputSource.setSystemId(res);

            setInputSource(inputSource);

            selectedDatabaseNode = _importer.detectSelectedDatabase(inputSource);

            if (selectedDatabaseNode != null)
            {
                // Set the database node right away so its
                // information is available beforehand
                _importer.setDatabaseNode(selectedDatabaseNode);
            }
            else
            {
                labelText =
                    NLS.bind(GuiMessages.DatabaseConnectionNodeSourcePage_6,
                        res);
            }

        }
        setSelectedApiDescriptionText(labelText);

        // Refresh the wizard buttons
        getWizard().getContainer().updateButtons();
    }

    /**
     * Set the collected input connection list.
     * 
     * @param collect
     */

    public void setInputConnection(java.util.List<String> collect)
    {
        _inputConnection = collect;
    }

    /**
     * Get the selected database.
     */

    public String getSelectedDatabase()
    {
        return selectedDatabase;
    }

    public void setSelectedDatabase(String database)
    {
        selectedDatabase = database;
    }

    /**
     * Set the importer for this wizard.
     * 
     * @param importer
     *            IMPORTER
     */

    public void setImporter(Importer importer)
    {

        // Any other importer type is ignored, and the stored importer keeps its previous value.
        if (importer instanceof StudioDatabaseImporter)
            _importer = (StudioDatabaseImporter)importer;
    }

    /**
     * Returns the importer for the wizard.
     * 
     * @return importer
     */

    public StudioDatabaseImporter getImporter()
    {
        return _importer;
    }

    @Override
    public IWizardPage getNextPage()
    {

        if (getInputSource() != null && _importer != null)
        {
            // Detection runs again here instead of reusing selectedDatabaseNode, so it works from
            // whatever InputSource is current.
            DatabaseNode dbNode = _importer.detectSelectedDatabase(
                getInputSource());

            if (dbNode != null)
            {
                // A node missing either its database type or its Hibernate dialect cannot be
                // imported. An error is shown and this page is returned, which keeps the wizard
                // where it is.
                if (dbNode.getDatabaseType() == null
                    || dbNode.getHibernateDialect() == null)
                {
                    Editor editor = (Editor)_importer.getEditorApi().getEditor();
                    editor.showError(
                        GuiMessages.ImporterWizard_StudioDatabaseNotHandledDatabase);
                    return this;
                }
                else
                {
                    _importer.setDatabaseNode(dbNode);
                    // wizardSetupDone is called only once the importer has a wizard, and always
                    // after the node is set.
                    if (_importer.getWizard() != null)
                    {
                        _importer.wizardSetupDone();
                    }
                }
            }
        }

        return super.getNextPage();
    }

    public void initializeImporter(Importer importer)
    {

        if (importer instanceof StudioDatabaseImporter)
        {
            _importer = (StudioDatabaseImporter)importer;

            // An empty name list leaves _inputConnection unchanged, so the dialog does not open.
            if (_importer.getStudioDatabaseConnectionListName().size() > 0)
            {
                setInputConnection(
                    _importer.getStudioDatabaseConnectionListName());
            }
        }
    }

    @Override
    public boolean isPageComplete()
    {
        // Completion depends only on an importer being set, not on a database being chosen. Next
        // is still gated separately by canFlipToNextPage.
        if (_importer != null)
            return true;
        else
            return false;
    }

}
