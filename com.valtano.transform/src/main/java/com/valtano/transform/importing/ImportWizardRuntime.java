package com.valtano.transform.importing;

import org.eclipse.jface.wizard.WizardPage;

import com.valtano.base.BaseNode;

/**
 * What an importer may ask of the wizard that drives it.
 */
public interface ImportWizardRuntime
{
    Importer getImporter();

    /** The node the user picked (or that the import created, when it made exactly one). */
    BaseNode getSelectedNode();

    WizardPage getWorkSpaceNodeSource();

    /** Adds a page (a WorkSpaceNodeSourcePage class with a no-arg constructor) to pick a workspace node. */
    void addWorkspaceNodePage(Class workSpaceNodePage);

    boolean approveNextPage();

    /** Shows propsNode on the importer's first properties page. */
    void setPropsNode(BaseNode propsNode);

    /** Shows repNode (the representation the import will give) on the representation page. */
    void setRepNode(BaseNode repNode);
}
