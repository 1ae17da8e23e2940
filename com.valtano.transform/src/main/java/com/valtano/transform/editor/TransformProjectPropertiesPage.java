/*
 * Shows and saves a transform project's classpath and Java init class as a workbench property
 * page. showPropertiesDialog builds a property dialog holding only this page, bound to the given
 * project. createContents then adapts that element to an IProject, loads the classpath list and
 * the stored init class, and builds the controls. performApply writes both values back. The same
 * classpath list object is shared by the page, the classpath panel, Apply and Restore Defaults.
 */
package com.valtano.transform.editor;

import com.valtano.base.AppRuntime;
import com.valtano.transform.ClasspathModel;
import com.valtano.transform.ResourceProperties;
import com.valtano.util.Util;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;

/**
 * A property page for the classpath and Java init class of a transform project.
 */
public class TransformProjectPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {

    /**
     * Used as the id of the single preference node that showPropertiesDialog adds to the page
     * manager.
     */
    public static final String           ID = "com.valtano.transform.projectPropPage";  //$NON-NLS-1$

    protected IProject _project;

    protected JavaClasspathPanel         _classpathPanel;
    /**
     * Loaded once in createContents and saved as is by performApply; performDefaults empties this
     * same object rather than replacing it.
     */
    protected List<String>               _classpathUris;
    protected Text _javaInitClass;

    public TransformProjectPropertiesPage() {
        setTitle(GuiMessages.TransformPropertiesPage_EditProperties);
    }

    /**
     * Pop up a property dialog for the given project.
     * 
     * @param shell
     * @param project
     */
    static public void showPropertiesDialog(Shell shell, IProject project) {

        // We're not going to deal with the whole extension mechanism, just
        // go ahead and pop up the dialog here
        PropertyPageManager pageManager = new PropertyPageManager();

        // The page is created directly instead of through the extension registry, so this dialog
        // never shows any other page.
        PropertyPage page = new TransformProjectPropertiesPage();
        // This causes the name to be in the title of the dialog
        page.setTitle(Editor.getOrCreateEditor().getCapabilities().getName());

        // createContents reads this element back and adapts it to IProject, so it must be set
        // before the dialog creates the page contents.
        page.setElement(project);

        PreferenceNode pNode = new PreferenceNode(TransformProjectPropertiesPage.ID, page);
        pageManager.addToRoot(pNode);

        PropertyDialog propertyDialog = new PropertyDialog(shell, pageManager, new StructuredSelection(project));
        // create() must come before getShell(), because a JFace window has no shell until it is
        // created and the title could not be set.
        propertyDialog.create();
        propertyDialog.getShell().setText(NLS.bind(GuiMessages.TransformProjectPropertiesPage_0, project.getName()));
        propertyDialog.open();
    }

    @Override
    protected Control createContents(Composite parent) {

        _project = (IProject)getElement().getAdapter(IProject.class);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        AppRuntime runtime = Editor.getOrCreateEditor().getRuntime();

        try {
            _classpathUris = ClasspathModel.getClasspathList(runtime, _project);
        } catch (CoreException e) {
            Util.impossible(e);
        }

        _classpathPanel = new JavaClasspathPanel(composite, _project, _classpathUris, null, null);
        _classpathPanel.createControl(composite);

        // An empty label serves as a blank spacer row between the classpath panel and the init
        // class field.
        new Label(composite, SWT.NONE).setText(""); //$NON-NLS-1$

        new Label(composite, SWT.NONE).setText(GuiMessages.TransformProjectPropertiesPage_1);
        // Stays null when the property was never stored or could not be read, and the text field
        // is then left empty.
        String javaInitClass = null;
        try {
            javaInitClass = runtime.getProjectProperties().getPersistentProperty(_project,
                    ResourceProperties.JAVA_INIT_CLASS);
        } catch (CoreException e) {
            runtime.showError(GuiMessages.TransformProjectPropertiesPage_ExceptionGetting, e);
        }

        _javaInitClass = new Text(composite, SWT.BORDER);
        if (javaInitClass != null) {
            _javaInitClass.setText(javaInitClass);
        }
        // Stretches horizontally only, so the field fills the width but not the height.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        _javaInitClass.setLayoutData(gd);

        return composite;
    }

    @Override
    public boolean okToLeave() {
        // Always true, so the dialog never blocks leaving this page.
        return true;
    }

    @Override
    public void performApply() {
        AppRuntime runtime = Editor.getOrCreateEditor().getRuntime();

        ClasspathModel.saveClasspathList(Editor.getEditor().getRuntime(), _project, _classpathUris);

        try {
            // The field text is stored even when empty, so clearing it stores an empty value.
            runtime.getProjectProperties().setPersistentProperty(_project, ResourceProperties.JAVA_INIT_CLASS,
                    _javaInitClass.getText());
        } catch (CoreException e) {
            runtime.showError(NLS.bind(GuiMessages.TransformProjectPropertiesPage_2, ResourceProperties.JAVA_INIT_CLASS), e);
        }
    }

    @Override
    public boolean performOk() {
        // OK does exactly what Apply does and then always lets the dialog close.
        performApply();
        return true;
    }

    @Override
    protected void performDefaults() {
        _javaInitClass.setText(""); //$NON-NLS-1$
        // The list is cleared in place and then handed back to the panel to refresh it, so
        // defaults take effect only when Apply or OK saves the now empty list.
        _classpathUris.clear();
        _classpathPanel.setClasspathList(_classpathUris);
        super.performDefaults();
    }

}
