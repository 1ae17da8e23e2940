/*
 * Drives a wizard that derives a flattened structure from an existing one. The user picks a source
 * structure, picks a target folder, edits the repeatable element model, reviews the generated
 * column count, and then finishes. One FlattenerContext, shared with the two later pages, carries
 * state between steps: the selected and input structures, the Avro input schema, the model, the
 * column count and any error. Page-changing events start forked, cancelable background work:
 * leaving the folder page exports the source to Avro and builds the model and pivot, and leaving
 * the model page counts the columns. Finish builds the flattened model and schema, translates the
 * schema into the new structure node, and then runs the extension processes that ask to run. The
 * page-changing listener is added once page controls exist and removed on dispose, and it is
 * accepted only by two dialog types.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.editor.NewCustomStructWizard;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.exporting.ExporterAvroFactory;
import com.valtano.transform.rep.StructWriterErrorReportImpl;
import com.valtano.transform.rep.avro.AvroSchemaTranslator;
import com.valtano.transform.rep.avro.AvroSchemaTranslator.Listener;
import com.valtano.transform.rep.avro.AvroSchemaTranslatorFactory;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.flattener.AvroFlattenerException;
import org.talend.transform.avro.flattener.model.REMBuilder;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.monitor.StandardProgressMonitor;
import org.talend.transform.avro.flattener.monitor.UnknownProgressMonitor;
import org.talend.transform.avro.flattener.pivot.PivotSelector;
import org.talend.transform.avro.flattener.schema.AvroFlattener;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

public class NewCustomFlatStructWizard extends NewCustomStructWizard implements IPageChangedListener, IPageChangingListener {

    private static final Logger _log = LoggerFactory.getLogger(NewCustomFlatStructWizard.class);

    /**
     * This prefix is stripped from the new node's path before the path is stored as a custom
     * property; the value is used as a regular expression anchored with "^".
     */
    private static final String  STRUCTURE        = "Structures/";

    private REMEditorPage      _remEditorPage;
    private SchemaWeightPage _schemaWeightPage;

    /**
     * Kept for the life of the wizard, because the model build chooses a pivot with it and the
     * column count is later computed through it.
     */
    private PivotSelector        _pivotSelector   = new PivotSelector();
    /**
     * The same instance is handed to REMEditorPage and SchemaWeightPage, so state written here is
     * what those pages read.
     */
    private FlattenerContext     _flattenerContext;
    /**
     * Filled once at construction from the extension manager; when none are registered, every loop
     * over it does nothing.
     */
    private List<ExtraFlattenerProcess> _extraFlattenerProcesses = new ArrayList<ExtraFlattenerProcess>();

    /**
     * Create a new struct wizard
     */
    public NewCustomFlatStructWizard(Editor editor, String title) {
        super(editor, title);
        _flattenerContext = new FlattenerContext();
        init();
    }

    private void init() {
        ExtraFlattenerProcessExtensionManager xfpem = ExtraFlattenerProcessExtensionManager.getInstance();
        if (xfpem.hasExtraFlattenerProcesses()) {
            _extraFlattenerProcesses.addAll(xfpem.getExtraFlattenerProcesses());
        }
    }
    
    @Override
    public void createPageControls(Composite pageContainer) {
        // The listener is registered after the superclass has built the pages, once the container
        // is available.
        super.createPageControls(pageContainer);
        addPageChangingListener();
    }
    
    private void addPageChangingListener() {
        IWizardContainer wizCont = getContainer();
        // Only these two dialog classes expose page-changing listeners here; any other container
        // raises IllegalStateException naming its class.
        if (wizCont instanceof WizardDialog) {
            ((WizardDialog)wizCont).addPageChangingListener(this);
        } else if (wizCont instanceof ScrollingWizardDialog) {
            ((ScrollingWizardDialog)wizCont).addPageChangingListener(this);
        } else {
            throw new IllegalStateException(
                    NLS.bind(GuiMessages.NewCustomFlatStructWizard_UnhandledWizardDialog,
                            wizCont.getClass().getName()));
        }
    }

    @Override
    public boolean needsProgressMonitor() {
        // Needed because finish and both page transitions run their work through the container
        // with a progress monitor.
        return true;
    }

    @Override
    public void addPages() {

        // A second call adds no pages, because the parent page already exists.
        if (_parentNodePage != null)
            return;

        _parentNodePage = new NodePage(
                _nodeType,
                64,
                _selection);
        // The source page filters the "Structures" repository type with false, while the target
        // page uses true and allows writes.
        _parentNodePage.setFilterReposType("Structures", false);
        _parentNodePage.setDescription (GuiMessages.StructSelectWizardPage_CreateCustomFlat);
        _parentNodePage.setSelection(_selection);
        addPage(_parentNodePage);

        _newNodePage = new NodePage(
                _nodeType,
                160);
        _newNodePage.setAllowWrites(true);
        _newNodePage.setSelection(_selection);
        _newNodePage.setFilterReposType("Structures", true);
        _newNodePage.setDescription(GuiMessages.NewCustomStructWizard_SelectDir);
        addPage(_newNodePage);

        // The two flattener-specific pages come last, so the page transitions handled in
        // handlePageChanging follow this order.
        _remEditorPage = new REMEditorPage(_flattenerContext);
        addPage(_remEditorPage);

        _schemaWeightPage = new SchemaWeightPage(_flattenerContext);
        addPage(_schemaWeightPage);
    }
    
    private int getTotalWork() {
        // Three fixed units cover the flat model, the flat schema and the translation, plus one
        // for each extension process that needs to run; with two of three processes needing to
        // run, the total is 5.
        return getNbrOfRunnableExtraFlattenerProcesses() + 3;
    }
    
    /**
     * Returns at the first process that needs to run, and returns false for an empty list.
     */
    private boolean needRunExtraFlattenerProcesses() {

        for (ExtraFlattenerProcess xfp : _extraFlattenerProcesses) {
            if (xfp.needRun(_flattenerContext)) {
                return true;
            }
        }

        return false;
    }

    /**
     * needRun is asked again here and in runExtraFlattenerProcesses, so it must give the same
     * answer both times for the unit count to match the children actually consumed.
     */
    private int getNbrOfRunnableExtraFlattenerProcesses() {
        
        int nb = 0;

        for (ExtraFlattenerProcess xfp : _extraFlattenerProcesses) {
            if (xfp.needRun(_flattenerContext)) {
                ++nb;
            }
        }
        
        return nb;
    }

    private void runExtraFlattenerProcesses(final ProgressMonitor monitor) {

        try {
            for (ExtraFlattenerProcess xfp : _extraFlattenerProcesses) {
                // Cancellation is checked before each process, so a cancel leaves the remaining
                // processes unrun.
                if (monitor.isCanceled()) {
                    return;
                }
                // Each extra process that needs to run gets one unit of the parent monitor, as
                // counted by getTotalWork.
                if (!xfp.needRun(_flattenerContext)) {
                    continue;
                }
                xfp.run(_flattenerContext, monitor.newChild(1));
            }
        } catch (ExtraFlattenerProcessException e) {
            // The checked exception is logged and rethrown unchecked so it can leave the runnable,
            // whose run signature does not declare it.
            _log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the flattened schema and translates it into the new structure
     * 
     * @return false if the operation was canceled or failed
     */
    @Override
    protected boolean performFinishSubclass() {

        // A one-element array lets the anonymous runnable report its outcome to this method.
        final boolean[] result = new boolean[1];
        result[0] = true;
        
        String _newPath = (_action.getPath()).toString();
        final AvroFlattener flattener = new AvroFlattener();
        // The filter is registered for the same key that the next line overrides.
        flattener.addCustomPropFilter(new CustomerPropFilterImplement());
        // For example, a path "Structures/sales/flat" becomes "sales/flat", and a path without the
        // prefix is stored unchanged.
        flattener.updateCustomProp("talend.store.path", _newPath.replaceFirst("^" + STRUCTURE, "")); //$NON-NLS-1$ //$NON-NLS-2$
        flattener.updateCustomProp("talend.default.rep", Representation.CSV.name()); //$NON-NLS-1$

        try {
            // The container runs the work forked and cancelable, so it happens off the UI thread
            // and the user can cancel it.
            getContainer().run(true, true, new IRunnableWithProgress() {
                
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    final ProgressMonitor progressMonitor = StandardProgressMonitor.convert(monitor);

                    try {
                        // Each newChild(1) below consumes one of the units counted by
                        // getTotalWork.
                        progressMonitor.beginTask("", getTotalWork());

                        // Build flat model
                        FlattenedSchemaModel flatModelSchema = flattener.buildFMSbuild(_flattenerContext.getInputSchema(), progressMonitor.newChild(1), _flattenerContext.getModel());
                        // The flat model is stored in the context before the schema is derived
                        // from it.
                        _flattenerContext.setFlatModelSchema(flatModelSchema);

                        // Build flat schema
                        Schema flatSchema = flattener.buildSchema(flatModelSchema, progressMonitor.newChild(1));
                        _flattenerContext.setOutputSchema(flatSchema);

                        // Do the translation to the structure node
                        RuntimeEngineInternal runtime = _editor.getRuntimeEngine();
                        ExecutionStatusImpl results = new ExecutionStatusImpl(runtime);
                        // This single unit is shared by translate, which subdivides it by the
                        // column count, and by the listener, which ticks once per visited
                        // primitive.
                        ProgressMonitor m = progressMonitor.newChild(1);
                        // The column count comes from the context, where nextschemaWeightPage
                        // stored it.
                        TranslateListener listener = new TranslateListener(results, _flattenerContext.getColumnCount(), m);
                        
                        try {
                            // CSV is also the value written to the "talend.default.rep" property
                            // above.
                            final Representation rep = Representation.CSV;
                            translate(runtime, rep, flatSchema, listener, m);
                        } catch (IOException e) {
                            _log.error(e.getMessage(), e);
                            throw new RuntimeException(e);
                        }
                        // The created node's name is recorded before the extension processes run.
                        _flattenerContext.setName(_createdNode.getName());
    
                        if (needRunExtraFlattenerProcesses()) {
                            runExtraFlattenerProcesses(progressMonitor);
                        }
                    } finally {
                        // Reached after success, cancellation or an exception, so any cancellation
                        // makes finish return false and the monitor is always marked done.
                        if (progressMonitor.isCanceled()) {
                            result[0] = false;
                        }
                        progressMonitor.done();
                    }
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            // Failures inside the runnable and interruptions are logged and turn the result into
            // false.
            _log.error(e.getMessage(), e);
            result[0] = false;
            // The interrupt flag is restored only for an interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        return result[0];
    }

    /**
     * Exports the structure node through an AVRO representation runtime, including the root
     * element and documentation, then parses the exported text back into an Avro Schema.
     */
    protected Schema getSchema(StructNode _sourceStructNode) {

        RepRuntimeImpl rep = (RepRuntimeImpl) RepRuntimeFactory.createRepRuntime(
                "AVRO",
                _editor.getRuntimeEngine());

        ExporterAvro exporter = ExporterAvroFactory.create(rep);
        exporter.setExportRootElement(true);
        exporter.setIncludeDocumentation(true);
        String s = exporter.exportStructure(_sourceStructNode).toString();

        Schema.Parser parser = new Schema.Parser();
        Schema avroSchema = parser.parse(s);
        
        return avroSchema;
    }

    /**
     * Translates from the Avro schema to the target structure, filling in
     * _createdNode, which must be a StructNode
     */
    private void translate(
            RuntimeEngineInternal runtime,
            Representation defaultRep,
            Schema schema,
            Listener listener,
            ProgressMonitor monitor)
            throws IOException {

        // The task is sized to the column count, so that each primitive reported to
        // TranslateListener advances it by one unit.
        monitor.beginTask(
                GuiMessages.NewCustomFlatStructWizard_BuildFlattenedStructure,
                (int)_flattenerContext.getColumnCount());
        // The translator receives the project's "Structures" folder as its parent directory.
        IContainer parentDir = _action.getProject().getFolder("Structures");
        AvroSchemaTranslator avroTrans = AvroSchemaTranslatorFactory.create(
                defaultRep,
                runtime,
                parentDir,
                _cAction,
                listener,
                schema);

        // _createdNode is cast to StructNode, and the flattener monitor is adapted to the Eclipse
        // monitor type the translator expects.
        avroTrans.translate(
                (StructNode) _createdNode,
                (IProgressMonitor) monitor.adapt(IProgressMonitor.class));
    }

    /**
     * Reports translation errors through the execution status passed to its superclass, advances
     * progress per primitive, and returns false from both schema callbacks once the monitor is
     * canceled.
     */
    private class TranslateListener extends StructWriterErrorReportImpl implements Listener {

        private ProgressMonitor monitor;
        /**
         * The expected primitive count, used only in the progress label.
         */
        private long            size;
        private long            counter = 0;

        public TranslateListener(ExecutionStatusInternal execStatus, long size, ProgressMonitor monitor) {
            super(execStatus);
            this.size = size;
            this.monitor = monitor;
        }

        public boolean aboutToTranslate(Schema schema) {
            return !monitor.isCanceled();
        }

        public boolean translated(Schema schema) {
            return !monitor.isCanceled();
        }

        public void primitiveVisited(String absoluteName) {

            ++counter;
            monitor.worked(1);

            // Only every tenth primitive updates the label; for example, the tenth shows "10/250
            // (name)" when the size is 250.
            if (counter % 10 == 0) {
                monitor.subTask(counter + "/" + size + " (" + absoluteName + ")");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }

    }

    /**
     * Builds the repeatable element model for the selected structure and chooses a pivot, running
     * forked and cancelable in the wizard container. Returns false when canceled or when the work
     * fails unexpectedly; a build failure is recorded in the context instead.
     */
    public boolean nextPageREMBuilder(final StructNode selectedNode) {
        
        final boolean result[] = new boolean[1];
        result[0] = true;
        
        try {
            getContainer().run(
                    true,
                    true,
                    new IRunnableWithProgress() {

                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

                            try {
                                // The total is unknown, so progress is reported without a fixed
                                // amount of work.
                                monitor.beginTask("", IProgressMonitor.UNKNOWN);
                                
                                ProgressMonitor pMonitor = UnknownProgressMonitor.convert(monitor);

                                Schema inputSchema = getSchema(selectedNode);
                                // A cancel after export returns false before the context receives
                                // the new schema.
                                if (pMonitor.isCanceled()) {
                                    result[0] = false;
                                    return;
                                }
                                // The input schema is stored before the model build, so it stays
                                // in the context even if the build fails.
                                _flattenerContext.setInputSchema(inputSchema);
                        
                                try {
                                    REMBuilder builder = new REMBuilder(inputSchema);
                                    RepeatableElementModel model = builder.build(pMonitor);
                                    if (pMonitor.isCanceled()) {
                                        result[0] = false;
                                        return;
                                    }
                                    _flattenerContext.setModel(model);
                        
                                    // The pivot is chosen only after the model has been stored in
                                    // the context.
                                    _pivotSelector.selectPivot(model, pMonitor);
                                } catch (AvroFlattenerException e) {
                                    // A build failure leaves the result true; the cleared model
                                    // and the recorded message tell handlePageChanging and the
                                    // later pages that the structure is unusable.
                                    _flattenerContext.setModel(null);
                                    _flattenerContext.setErrorMessage(e.getMessage());
                                }
                            } finally {
                                monitor.done();
                            }
                        }
                    });
        } catch (InvocationTargetException | InterruptedException e) {
            _log.error(e.getMessage(), e);
            result[0] = false;
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        
        return result[0];
    }

    public boolean nextschemaWeightPage() {
        
        final boolean result[] = new boolean[1];
        result[0] = true;
        
        try {
            getContainer().run(
                    true,
                    true,
                    new IRunnableWithProgress() {
        
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        
                            try {
                                monitor.beginTask("", IProgressMonitor.UNKNOWN);
                                
                                ProgressMonitor pMonitor = UnknownProgressMonitor.convert(monitor);
                                
                                // The count is computed from the model in the context through the
                                // same pivot selector used when the model was built.
                                long columnSize = _pivotSelector.computeTotalNumberOfGeneratedColumns(_flattenerContext.getModel(), pMonitor);
                                if (pMonitor.isCanceled()) {
                                    result[0] = false;
                                    return;
                                }
                                // The count is stored only when the run was not canceled; a cancel
                                // returns false and blocks the page change.
                                _flattenerContext.setColumnCount(columnSize);
                            } finally {
                                monitor.done();
                            }
                        }
                    });
        } catch (InvocationTargetException | InterruptedException e) {
            _log.error(e.getMessage(), e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        
        return result[0];
    }

    @Override
    public void handlePageChanging(PageChangingEvent event) {

        // Only forward transitions between specific page pairs do work; any other change passes
        // with doit left true.
        Object cp = event.getCurrentPage();
        Object np = event.getTargetPage();
        boolean toGo = true;

        if (cp == _parentNodePage && np == _newNodePage) {
            // The parent page's selection is cast to StructNode and recorded as the candidate
            // structure.
            StructNode selectedStructure = (StructNode) _parentNodePage.getSelectedNode();
            _flattenerContext.setSelectedStructure(selectedStructure);
        }

        if (cp == _newNodePage && np == _remEditorPage) {
            // Work runs only when the context reports that the structure has changed, and the old
            // error and column count are cleared first so stale values do not survive.
            if (_flattenerContext.structureHasChanged()) {
    
                _flattenerContext.clearError();
                _flattenerContext.clearColumnCount();

                toGo = nextPageREMBuilder(_flattenerContext.getSelectedStructure());
                // The input structure is set only when the build was not canceled and recorded no
                // error; otherwise it becomes null.
                if (toGo && !_flattenerContext.hasError()) {
                    _flattenerContext.setInputStructure(_flattenerContext.getSelectedStructure());
                } else {
                    _flattenerContext.setInputStructure(null);
                }
            }
        } else if (cp == _remEditorPage && np == _schemaWeightPage) {
            // With no model, such as after a build failure, no count is computed and the page
            // change is allowed.
            if (_flattenerContext.getModel() != null) {
                toGo = nextschemaWeightPage();
            }
        }

        // Setting doit to false keeps the wizard on the current page, for example when a build is
        // canceled.
        event.doit = toGo;
    }
    
    private void removePageChangingListener() {
        IWizardContainer wizCont = getContainer();
        if (wizCont instanceof WizardDialog) {
            ((WizardDialog)wizCont).removePageChangingListener(this);
        } else if (wizCont instanceof ScrollingWizardDialog) {
            ((ScrollingWizardDialog)wizCont).removePageChangingListener(this);
        } else {
            throw new IllegalStateException(
                    NLS.bind(GuiMessages.NewCustomFlatStructWizard_UnhandledWizardDialog,
                            wizCont.getClass().getName()));
        }
    }

    @Override
    public void dispose() {
        // The listener is removed before the superclass disposes the wizard, using the same
        // two-dialog check as registration.
        removePageChangingListener();
        super.dispose();
    }
}
