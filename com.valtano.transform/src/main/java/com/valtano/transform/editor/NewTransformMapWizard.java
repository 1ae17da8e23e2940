/*
 * Shared base for wizards that create a standard map from one structure to another. Subclasses
 * call addInputStructPage and addOutputStructPage to get a read-only page for picking the source
 * structure and a writable page for placing the output, both filtered to the Structures folder.
 * Once the page controls exist, the wizard registers itself with its dialog to hear page changes.
 * Helpers turn a structure into an Avro schema through the Avro exporter and reduce a folder path
 * to its part below the project and the Structures folder.
 */
package com.valtano.transform.editor;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.exporting.ExporterAvroFactory;
import com.valtano.transform.map.StandardMapNodeImpl;
import com.valtano.transform.struct.StructNode;

import org.apache.avro.Schema;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;

/**
 * The wizard to create a new map for transform that transforms from one structure to another.
 */
public abstract class NewTransformMapWizard
    extends NewMapWizard
    implements IPageChangingListener
{
    /**
     * empty string.
     */
    protected static final String EMPTY_STR        = "";

    /**
     * path separator.
     */
    protected static final String PATH_SEP         = "/";

    /**
     * structure folder name.
     */
    protected static final String STRUCT_FOLDER_NAME = "Structures";

    /**
     * name separator.
     */
    protected static final String NAME_SEP         = "_";

    private NodePage               selectStructPage;

    private NodePage               outputStructPage;

    /**
     * Constructor.
     * 
     * @param editor
     *            the editor
     */
    protected NewTransformMapWizard(Editor editor)
    {
        super(editor, StandardMapNodeImpl.class);
    }

    /**
     * @return the selectStructPage
     */
    public NodePage getSelectStructPage()
    {
        return selectStructPage;
    }

    /**
     * @return the outputStructPage
     */
    public NodePage getOutputStructPage()
    {
        return outputStructPage;
    }

    public boolean needsProgressMonitor()
    {
        return true;
    }

    @Override
    public void createPageControls(Composite pageContainer)
    {
        super.createPageControls(pageContainer);
        // Registered here rather than in the constructor because the container is only known once
        // the dialog creates the page controls.
        addPageChangingListener();
    }

    /**
     * Add this as a page changing listener.
     */
    private void addPageChangingListener()
    {
        IWizardContainer wizardContainer = getContainer();
        // Only these two dialog types are supported; any other container throws
        // IllegalStateException out of createPageControls.
        if (wizardContainer instanceof WizardDialog) {
            ((WizardDialog)wizardContainer).addPageChangingListener(this);
        }
        else if (wizardContainer instanceof ScrollingWizardDialog) {
            ((ScrollingWizardDialog)wizardContainer).addPageChangingListener(this);
        }
        else {
            throw new IllegalStateException(
                                            GuiMessages.NewTransformMapWizard_UnhandledWizardDialog);
        }
    }

    /**
     * Add an input page.
     * 
     * @param title
     *            the page title.
     * @param description
     *            the page description.
     */
    protected void addInputStructPage(String title,
                                      String description)
    {
        // Uses the editor runtime's type 150 as the node type and starts from the current
        // selection.
        selectStructPage =
            new NodePage(_editor.getRuntime().getType(150),
                         64,
                         _selection);
        selectStructPage.setFilterReposType(STRUCT_FOLDER_NAME, false);
        selectStructPage.setTitle(title);
        selectStructPage.setDescription(description);
        selectStructPage.setSelection(_selection);
        addPage(selectStructPage);
    }

    /**
     * Add an output page.
     * 
     * @param title
     *            the page title.
     * @param description
     *            the page description.
     */
    protected void addOutputStructPage(String title,
                                       String description)
    {
        // Unlike the input page, this page allows writes and passes true as the second filter
        // flag, because the output structure is placed in the folder chosen here.
        outputStructPage =
            new NodePage(_editor.getRuntime().getType(150),
                         160);
        outputStructPage.setAllowWrites(true);
        outputStructPage.setSelection(_selection);
        outputStructPage.setFilterReposType(STRUCT_FOLDER_NAME, true);
        outputStructPage.setTitle(title);
        outputStructPage.setDescription(description);
        addPage(outputStructPage);
    }

    /**
     * Get the schema for the supplied node.
     * 
     * @param sourceStructNode
     *            the source node.
     * @return the schema.
     */
    protected Schema getSchema(StructNode sourceStructNode)
    {
        // Exports the structure, including its root element and documentation, using the exporter
        // for its effective representation runtime. It then parses the exported text with Avro's
        // Schema.Parser, which throws SchemaParseException if the text is not a valid schema.
        ExporterAvro exporter =
            ExporterAvroFactory.create(sourceStructNode.getEffectiveRepRuntime());
        exporter.setExportRootElement(true);
        exporter.setIncludeDocumentation(true);
        String exported = exporter.exportStructure(sourceStructNode).toString();
        return new Schema.Parser().parse(exported);
    }

    /**
     * Get the output folder path.
     * 
     * @param folder
     *            the folder path
     * @param projectName
     *            the project name.
     * @return the output folder path without project and structure folder prefix
     */
    protected String getOutputFolderPath(String folder,
                                         String projectName)
    {
        // Example: the folder /proj/Structures/sub with project proj becomes proj/Structures/sub,
        // then /Structures/sub, then Structures/sub, then /sub, so the result can keep a leading
        // separator. Each prefix is removed only when it is present, so a path outside the
        // Structures folder keeps its remaining segments.
        String folderPath = folder;
        folderPath = removeSepIfNeeded(folderPath);
        if (folderPath.startsWith(projectName)) {
            folderPath = folderPath.substring(projectName.length());
        }

        folderPath = removeSepIfNeeded(folderPath);
        if (folderPath.startsWith(STRUCT_FOLDER_NAME)) {
            folderPath = folderPath.substring(STRUCT_FOLDER_NAME.length());
        }
        return folderPath;
    }

    /**
     * Remove the leading path separator.
     * 
     * @param path
     *            the path.
     * @return the path minus the separator.
     */
    protected String removeSepIfNeeded(String path)
    {
        // Strips only one leading separator, so //a becomes /a.
        if (path.startsWith(PATH_SEP)) {
            return path.substring(1);
        }
        return path;
    }

}
