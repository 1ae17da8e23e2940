/*
 * Exports a structure node to an XML schema description by way of an Avro schema. For each
 * selected file, getFileContents finds its main node and has an ExporterAvro write the structure
 * as Avro JSON, which it then parses. The parsed schema is flattened with AvroFlattener unless
 * FlatVerif finds it already flat, and StudioSchemaExporter then renders one or several schemas as
 * text. The documentation checkbox is copied in createExporter() into a field used by both the
 * ExporterAvro and the flattener config. The other flattener options come from the plugin
 * preference store, under the keys that StudioSchemaExporterPreferenceInitializer gives defaults.
 */
package com.valtano.transform.exporting;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.talend.transform.avro.flattener.AvroFlattener;
import org.talend.transform.avro.flattener.FlatVerif;
import org.talend.transform.avro.flattener.FlattenerConfig;
import org.talend.transform.avro.flattener.exporter.StudioSchemaExporter;

public class ExportStudioSchemaWizard extends ExportWizard
{
    private Button _exportIncludeDocumentationCheckbox;
    /**
     * Starts true, which sets the checkbox's initial state, and holds the checkbox's value once
     * createExporter() has run.
     */
    private boolean _exportIncludeDocumentationElement = true;

    /**
     * Opens the wizard on a single node without blocking, so the wizard is returned while its
     * dialog is still open.
     */
    public static Wizard run(GuiAppEditor editor, BaseNode node)
    {
        ExportStudioSchemaWizard wizard = new ExportStudioSchemaWizard();
        wizard.init(editor.getWorkbench(), new StructuredSelection(node));
        ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor.getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return wizard;
    }

    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection currentSelection)
    {
        super.init(workbench, currentSelection);
        setWindowTitle(GuiMessages.ExportStudioSchemaWizard_Title);
    }

    @Override
    public void addPages()
    {
        // The main page is created by super.addPages, so its title and description can only be set
        // after that call.
        super.addPages();
        _mainPage.setTitle(GuiMessages.ExportStudioSchemaWizard_Title);
        _mainPage.setDescription(GuiMessages.ExportStudioSchemaWizard_Description);
        ((ExportWizardFileSystemResourceExportPage) _mainPage).setDescriptionType(2);
    }

    @Override
    protected String fixFilePath(IFile file)
    {
        // Builds the output name from the file name with its extension removed plus ".xml"; only a
        // name is returned, since file.getName has no folder part.
        String newPath = BaseTypeNode.removeExtensionStatic(file.getName());
        newPath += ".xml";
        return newPath;
    }

    @Override
    protected void createOptionsOther(Group optionsGroup, WizardPage page)
    {
        Font font = optionsGroup.getFont();
        // The checkbox takes the options group's font so it matches the other options.
        createExportIncludeDocumentation(optionsGroup, font);
    }

    protected void createExportIncludeDocumentation(Group optionsGroup, Font font)
    {
        // Include documentation
        _exportIncludeDocumentationCheckbox = new Button(optionsGroup, SWT.CHECK | SWT.LEFT);
        _exportIncludeDocumentationCheckbox.setText(GuiMessages.ExportAvroWizard_6_IncludeDocumentationElement);
        _exportIncludeDocumentationCheckbox.setFont(font);
        _exportIncludeDocumentationCheckbox.setSelection(_exportIncludeDocumentationElement);
    }

    @Override
    protected void createExporter() throws IOException
    {
        super.createExporter();
        // Copies the checkbox state after the base exporter setup, so the later export steps use a
        // plain boolean instead of reading the widget.
        _exportIncludeDocumentationElement = _exportIncludeDocumentationCheckbox.getSelection();
    }

    /**
     * 
     * Creates a ExporterAvro implementation based on node runtime.
     * 
     * @param node the node from which we want to create the ExporterAvro
     * @return ExporterAvro implementation for node runtime
     * @throws IOException
     */
    private ExporterAvro createExporter(StructNode node) throws IOException
    {
        // The factory picks the exporter from the node's effective runtime; the root element is
        // always exported and documentation follows the checkbox.
        final ExporterAvro exporter = ExporterAvroFactory.create(node.getEffectiveRepRuntime());
        exporter.setExportRootElement(true);
        exporter.setIncludeDocumentation(_exportIncludeDocumentationElement);

        return exporter;
    }

    private void configureFlattenerWithPreferences(FlattenerConfig config)
    {
        // Each setting is read under the same key that the preference initializer defaults and the
        // preference page edits; the parent-columns string is turned into an OutputParentColumns
        // value.
        IPreferenceStore preferences = TransformPlugin.getDefault().getPreferenceStore();
        config.setCleanupColumnNames(preferences.getBoolean("com.valtano.transform.exporting.cleanupColumnNames"));
        config.setUseManualSettings(preferences.getBoolean("com.valtano.transform.exporting.useManualSettings"));
        config.setAllowMultiOutputForLoop(preferences.getBoolean("com.valtano.transform.exporting.allowMultipleOutputForLoop"));
        config.setAllowMultiOutputForUnion(preferences.getBoolean("com.valtano.transform.exporting.allowMultipleOutputForUnion"));
        config.setMaxNumberOfOutput(preferences.getInt("com.valtano.transform.exporting.maxNumberOfOutput"));
        config.setOutputParentColumns(FlattenerConfig.OutputParentColumns.get(preferences.getString("com.valtano.transform.exporting.outputParentColumns")));
        config.setAllowConcat(preferences.getBoolean("com.valtano.transform.exporting.allowConcat"));
        config.setPriorityToMaxOccursIfDefined(preferences.getBoolean("com.valtano.transform.exporting.priorityToMaxOccursIfDefined"));
        config.setNbrOfFirstValues(preferences.getInt("com.valtano.transform.exporting.nbrOfFirstValues"));
        config.setOutputBranchDepthThreshold(preferences.getInt("com.valtano.transform.exporting.outputBranchDepthThreshold"));
        config.setAllowMainBranchMaxLoopDepth(preferences.getBoolean("com.valtano.transform.exporting.allowMainBranchMaxLoopDepth"));
        config.setMainBranchMaxLoopDepth(preferences.getInt("com.valtano.transform.exporting.mainBranchMaxLoopDepth"));
    }

    @Override
    protected InputStream getFileContents(IFile file, IPath destinationPath,
        final IProgressMonitor monitor)
        throws IOException, CoreException
    {
        SubMonitor subMonitor = SubMonitor.convert(monitor);
        BaseNode node;
        try
        {
            // When the main node is missing or not a StructNode, the export is skipped and the
            // method falls through to the empty stream at the end.
            final Editor e = Editor.getOrCreateEditor();
            node = e.getRuntime().findMainNode(file);
            if (node instanceof StructNode)
            {
                final ExporterAvro exporter = createExporter((StructNode) node);
                // The structure is written as Avro schema JSON and parsed back, so the flattener
                // and exporter both work on a Schema object.
                final String exported = exporter.exportStructure((StructNode) node).toString();
                final Schema schema = new Schema.Parser().parse(exported);
                final FlatVerif flatVerif = new FlatVerif();
                final FlattenerConfig config = new FlattenerConfig();
                // Documentation comes from the wizard checkbox, and the rest of the config comes
                // from preferences.
                config.setIncludeDocumentation(_exportIncludeDocumentationElement);
                configureFlattenerWithPreferences(config);
                final StudioSchemaExporter studioSchemaExporter = new StudioSchemaExporter();
                if (!flatVerif.verifFlat(schema)) // Check if the schema is already flatten
                {
                    final AvroFlattener avroflattener = new AvroFlattener(config);
                    // Two units of work, one for flattening and one for rendering, each handed to
                    // its own child monitor.
                    subMonitor.beginTask(
                        "Exporting " + schema.getName(), 2); //$NON-NLS-1$
                    List<Schema> flattenedSchemas = avroflattener.flatten(schema, subMonitor.newChild(1));
                    // Several flattened schemas are written together through exportListSchema; a
                    // single one goes through exportSchema, the same call used for an input that
                    // is already flat. In both cases the text is encoded as UTF-8 bytes.
                    if (flattenedSchemas.size() > 1)
                    {
                        return new ByteArrayInputStream(
                            studioSchemaExporter.exportListSchema(flattenedSchemas, destinationPath.toString(), subMonitor.newChild(1)).getBytes(StandardCharsets.UTF_8));
                    }
                    else
                    {
                        return new ByteArrayInputStream(
                            studioSchemaExporter.exportSchema(flattenedSchemas.get(0), destinationPath.toString(), subMonitor.newChild(1)).getBytes(StandardCharsets.UTF_8));
                    }
                }
                // An already flat schema needs only the render step, so the task has one unit.
                subMonitor.beginTask(
                    "Exporting " + schema.getName(), 1); //$NON-NLS-1$

                return new ByteArrayInputStream(
                    studioSchemaExporter.exportSchema(schema, destinationPath.toString(), subMonitor.newChild(1)).getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (final ExporterAvroException e1)
        {
            // Export failures are wrapped so that callers only ever see an IOException or a
            // CoreException.
            throw new IOException(e1);
        }
        finally
        {
            // Runs on every exit, including the returns inside the flatten branch and any thrown
            // exception.
            subMonitor.done();
        }
        // Gives an empty file for nodes that are not structures.
        return new ByteArrayInputStream(new byte[0]);
    }
}
