/*
 * A debugging view that shows a Repeatable Element Model editor on the left and a tab folder of
 * intermediate results on the right, driven by toolbar actions that receive this view. initModel
 * takes the structure from the linked workbench editor, exports it to an input Avro schema and
 * builds the model; flatten turns that schema and model into an output schema and a flattened
 * schema model (FSM); buildStructure writes the output schema into a new structure; buildMap
 * creates a flattening map from the FSM and that structure. Each step relies on fields set by the
 * one before it, and clear resets them all. Long steps run under the workbench progress service,
 * and their results reach the widgets through Display.asyncExec. When selection sync is on,
 * selections are mirrored between the model tree and the FSM table, with two flags keeping the two
 * listeners from triggering each other.
 */
package com.valtano.transform.editor.flattener.debug;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.TreeAction;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorMainObjectImpl;
import com.valtano.transform.editor.flattener.CustomPropertyFilterImpl;
import com.valtano.transform.editor.flattener.FlatteningMapUtils;
import com.valtano.transform.editor.flattener.REMEditor;
import com.valtano.transform.editor.flattener.ToolbarBuilder;
import com.valtano.transform.editor.flattener.ToolbarContentProvider;
import com.valtano.transform.editor.action.UpdatableAction;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.exporting.ExporterAvroFactory;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.StructWriterErrorReportImpl;
import com.valtano.transform.rep.avro.AvroSchemaTranslator;
import com.valtano.transform.rep.avro.AvroSchemaTranslatorFactory;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;
import org.talend.transform.avro.flattener.AvroFlattenerException;
import org.talend.transform.avro.flattener.map.FlatteningMap;
import org.talend.transform.avro.flattener.model.REMBuilder;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.monitor.StandardProgressMonitor;
import org.talend.transform.avro.flattener.monitor.UnknownProgressMonitor;
import org.talend.transform.avro.flattener.pivot.PivotSelector;
import org.talend.transform.avro.flattener.schema.AvroFlattener;
import org.talend.transform.avro.flattener.schema.Column;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Debugging view on the Repeatable Element Model editor.
 */
public class REMEditorDebugView extends ViewPart {

    /**
     * Public identifier string for this view.
     */
    public static final String ID = "com.valtano.transform.editor.rem.debug.REMEditorDebugView";

    /**
     * Path separator used to strip trailing segments in findModelNode and to split off the folder
     * part of a structure path in createStructure.
     */
    private static final String SEP = "/";

    private static final String EMPTY_STRING = "";

    /**
     * The five tab indices follow the order in which populateTabFolder adds the tabs (IN AVRO,
     * STATS, FSM, OUT AVRO, Map XML), so reordering those calls means renumbering these constants.
     */
    private static final int IN_AVRO_TAB_INDEX = 0;

    private static final int STATS_TAB_INDEX = 1;

    private static final int FSM_TAB_INDEX = 2;

    private static final int OUT_AVRO_TAB_INDEX = 3;

    private static final int MAP_XML_TAB_INDEX = 4;

    private Composite composite;

    private SashForm sashForm;

    /**
     * Left-hand model editor, which holds the current RepeatableElementModel that pivot selection,
     * column counting and flattening read.
     */
    private REMEditor editor;

    private IPartListener partListener;

    /**
     * Workbench editor linked to this view: set when an editor is activated, cleared when it
     * closes or another editor replaces it; initModel takes its structure from here.
     */
    private IEditorPart activeEditor;

    private TabFolder tabFolder;

    private ToolBarManager debugToolbarMgr;

    private Text statsText;

    private TableViewer fsmViewer;

    private Text inputAvroSchemaText;

    private Text outputAvroSchemaText;

    private Text mapXmlText;

    /**
     * Every font made by setFont is kept here so dispose can release it, because SWT fonts hold
     * native resources that are not freed automatically.
     */
    private Set<Font> fonts = new HashSet<Font>();

    /**
     * Structure the current model was built from; set by initModel and used later for naming,
     * building the structure and building the map.
     */
    private StructNode inputStructure;

    /**
     * Avro schema exported from inputStructure; it feeds both REMBuilder and the flattener.
     */
    private Schema inputSchema;

    /**
     * Flattened schema, assigned only when a flatten run is not cancelled; buildStructure requires
     * it to be set.
     */
    private Schema outputSchema;
    
    /**
     * Identifying path of the structure made by createStructure, passed to map creation in
     * buildMap.
     */
    private String outputStructPath;

    /**
     * When false, neither selection listener mirrors anything; SyncSelectionAction is the toolbar
     * item that works with this flag.
     */
    private boolean selectionSynchronized = false;

    /**
     * True while the model-tree listener is pushing a selection into the FSM table, so the table's
     * own listener ignores the event that push causes.
     */
    private boolean remSelectionChanging = false;

    /**
     * The reverse guard: true while the FSM table listener pushes a selection into the model tree.
     */
    private boolean fsmSelectionChanging = false;

    /**
     * Created in fillDebugToolbar; its version is appended to the names of generated structures
     * and maps, and clearAll resets it.
     */
    private VersionContributionItem versionContributionItem;

    public Schema getOutputSchema() {
        return outputSchema;
    }

    /**
     * Flips the editor's type display, which createREMEditor turns on at start.
     */
    public void switchDisplayTypes() {
        editor.setDisplayTypes(!editor.isDisplayTypes());
    }

    public boolean isSelectionSynchronized() {
        return selectionSynchronized;
    }

    public void setSelectionSynchronized(boolean selectionSynchronized) {
        this.selectionSynchronized = selectionSynchronized;
    }

    @Override
    public void createPartControl(Composite parent) {
        // Builds a horizontal sash with the model editor on the left and the debug toolbar plus
        // tab folder on the right, then starts listening to workbench parts so the view can follow
        // the active editor.
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        sashForm = new SashForm(composite, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite leftCompo = new Composite(sashForm, SWT.NONE);
        leftCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftCompo.setLayout(new GridLayout());

        editor = createREMEditor(leftCompo);
        editor.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Acts only on the first selected node, and only when a new FSM selection is not
                // what caused this event.
                if (selectionSynchronized && !fsmSelectionChanging) {
                    // The flag is raised before the FSM table is updated, so the table's listener
                    // skips the selection this produces instead of echoing it back to the tree.
                    remSelectionChanging = true;
                    IStructuredSelection selection = (IStructuredSelection) editor.getSelection();
                    REMNode selectedNode = (REMNode) selection.getFirstElement();
                    if (selectedNode != null) {
                        updateTabFolderOnEditorViewSelectionChanged(selectedNode);
                    }
                    remSelectionChanging = false;
                }
            }
        });

        Composite rightCompo = new Composite(sashForm, SWT.NONE);
        rightCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        rightCompo.setLayout(new GridLayout());

        // The builder calls fillDebugToolbar through this provider; the manager is kept so
        // refreshDebugToolbar can update the actions later.
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {

            @Override
            public void fillToolBar(ToolBarManager toolbarManager) {
                fillDebugToolbar(toolbarManager);
            }
        });
        debugToolbarMgr = toolbarBuilder.createToolBarManager(rightCompo);

        tabFolder = new TabFolder(rightCompo, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        populateTabFolder(tabFolder);

        // Gives the model editor and the tab side an equal split.
        sashForm.setWeights(new int[] { 1, 1 });

        // Only partClosed and partActivated act; the other callbacks are required by the interface
        // and do nothing.
        partListener = new IPartListener() {

            @Override
            public void partOpened(IWorkbenchPart part) {
            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {
            }

            @Override
            public void partClosed(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    IEditorPart closedEditor = (IEditorPart) part;
                    // Only closing the linked editor unlinks it; closing any other editor leaves
                    // the link unchanged.
                    if (closedEditor == activeEditor) {
                        unlinkEditor(false);
                    }
                }
            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
            }

            @Override
            public void partActivated(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    IEditorPart activatedEditor = (IEditorPart) part;
                    // When a different editor is activated, the old link is dropped and the new
                    // editor is linked. For example, with A linked, activating B unlinks A and
                    // links B, while activating A again changes nothing.
                    if (activeEditor != null && activeEditor != activatedEditor) {
                        unlinkEditor(false);
                    }
                    if (activeEditor == null) {
                        linkEditor(activatedEditor);
                    }
                }
            }
        };
        getSite().getPage().addPartListener(partListener);
    }

    private void updateTabFolderOnEditorViewSelectionChanged(REMNode modelNode) {
        // Selects every FSM column whose source Avro location starts with the node's location, so
        // columns located under the node are picked as well. Returns with no change while there is
        // no FSM yet, either before flatten or after a clear.
        String avroLoc = modelNode.getAvroLoc();
        FlattenedSchemaModel fsm = (FlattenedSchemaModel) fsmViewer.getInput();
        if (fsm == null || fsm.isEmpty()) {
            return;
        }

        List<Column> columnsToBeSelected = new ArrayList<Column>();
        for (int i = 0; i < fsm.getSize(); i++) {
            Column col = fsm.getColumn(i);
            String sourceAvroLoc = col.getSourceAvroLoc();
            if (sourceAvroLoc.startsWith(avroLoc)) {
                columnsToBeSelected.add(col);
            }
        }
        // Switches to the FSM tab and scrolls only when at least one column matched, revealing the
        // first match.
        if (!columnsToBeSelected.isEmpty()) {
            tabFolder.setSelection(FSM_TAB_INDEX);
            fsmViewer.setSelection(new StructuredSelection(columnsToBeSelected));
            fsmViewer.reveal(columnsToBeSelected.get(0));
        }
    }

    private void populateTabFolder(TabFolder tabFolder) {
        // The call order here fixes the tab positions that the *_TAB_INDEX constants depend on.
        inputAvroSchemaText = addTextTabItem(tabFolder, "IN AVRO");
        statsText = addStatsTabItem(tabFolder);
        fsmViewer = addFSMTabItem(tabFolder);
        outputAvroSchemaText = addTextTabItem(tabFolder, "OUT AVRO");
        mapXmlText = addTextTabItem(tabFolder, "Map XML");
    }

    private Text addStatsTabItem(TabFolder tabFolder) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("STATS");
        Text text = new Text(tabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        setFont(text);
        tabItem.setControl(text);
        return text;
    }

    private Text addTextTabItem(TabFolder tabFolder, String title) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(title);
        // Each tab holds a multi-line scrolling text created as a child of the tab folder, which
        // TabItem.setControl requires, using the fixed-width font from setFont.
        Text text = new Text(tabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        setFont(text);
        tabItem.setControl(text);
        return text;
    }

    private TableViewer addFSMTabItem(TabFolder tabFolder) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("FSM");
        TableViewer fsmViewer = createFSMViewer(tabFolder);
        tabItem.setControl(fsmViewer.getTable());
        return fsmViewer;
    }

    private TableViewer createFSMViewer(TabFolder tabFolder) {
        // Creates a four-column table (name, type, source original path, max-occurs contexts)
        // whose input is a FlattenedSchemaModel supplied through FlattenedSchemaContentProvider.
        final TableViewer tableViewer = new TableViewer(tabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.FULL_SELECTION);
        Table table = tableViewer.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableViewerColumn column = createTableViewerColumn(tableViewer, "Name", 400, true, SWT.LEFT);
        column.setLabelProvider(new ColumnNameLabelProvider());

        column = createTableViewerColumn(tableViewer, "Type", 80, true, SWT.CENTER);
        column.setLabelProvider(new ColumnTypeLabelProvider());

        column = createTableViewerColumn(tableViewer, "Source Original Path", 200, true, SWT.CENTER);
        column.setLabelProvider(new OriginalPathLabelProvider());

        column = createTableViewerColumn(tableViewer, "Max Occurs Contexts", 200, true, SWT.CENTER);
        column.setLabelProvider(new MaxOccursContextLabelProvider());
        
        tableViewer.setContentProvider(new FlattenedSchemaContentProvider());

        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Maps the selected columns back to one tree node. In selection order, the first
                // column whose source path resolves to a node wins; the loop stops when a second
                // column resolves.
                if (selectionSynchronized && !remSelectionChanging) {
                    fsmSelectionChanging = true;
                    IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
                    REMNode theNode = null;
                    boolean stop = false;
                    for (Iterator iterator = selection.iterator(); iterator.hasNext() && !stop;) {
                        Column column = (Column) iterator.next();
                        String sourcePath = column.getSourceOriginalPath();
                        RepeatableElementModel model = editor.getModel();
                        REMNode node = findModelNode(model, sourcePath);
                        if (node != null) {
                            if (theNode == null) {
                                theNode = node;
                            } else {
                                // Can only select the corresponding REM nodes for the first column
                                stop = true;
                            }
                        }
                    }
                    if (theNode != null) {
                        editor.setSelection(new StructuredSelection(theNode));
                        editor.reveal(theNode);
                    }
                    fsmSelectionChanging = false;
                }
            }
        });

        return tableViewer;
    }

    /**
     * Tries the full path first and then cuts one trailing segment at a time until a node is
     * found. For example, "/a/b/c" tries "/a/b/c", then "/a/b", then "/a"; the result is null when
     * none match.
     */
    private REMNode findModelNode(RepeatableElementModel model, String originalPath) {
        String path = originalPath;
        REMNode node = model.findNodeWithPath(path);
        while (node == null && path != null && !path.isEmpty()) {
            int index = path.lastIndexOf(SEP);
            // A separator only at position 0 ends the search, so the first segment with its
            // leading separator is the shortest path tried and the empty string is never tried.
            if (index > 0) {
                path = path.substring(0, index);
                node = model.findNodeWithPath(path);
            } else {
                path = null;
            }
        }
        return node;
    }

    private TableViewerColumn createTableViewerColumn(TableViewer tableViewer, String name, int width,
            boolean resizable, int style) {
        TableViewerColumn column = new TableViewerColumn(tableViewer, style);
        column.getColumn().setText(name);
        column.getColumn().setResizable(resizable);
        column.getColumn().setWidth(width);
        return column;
    }

    private void setFont(Text text) {
        // A new Font is created on each call and recorded in fonts so it can be disposed with the
        // view.
        FontData fontData = new FontData("consolas", 10, SWT.NORMAL);
        Font font = new Font(text.getDisplay(), fontData);
        text.setFont(font);
        fonts.add(font);
    }

    private void fillDebugToolbar(ToolBarManager toolbarManager) {
        // Actions are grouped by separators: column counting and flattening, then structure and
        // map building, then selection sync, with the version item at the end.
        toolbarManager.add(new ComputeColumnsAction(this));
        toolbarManager.add(new FlattenAction(this));
        toolbarManager.add(new Separator());

        toolbarManager.add(new BuildStructureAction(this));
        toolbarManager.add(new BuildMapAction(this));
        
        toolbarManager.add(new Separator());
        toolbarManager.add(new SyncSelectionAction(this));
        
        versionContributionItem = new VersionContributionItem();
        toolbarManager.add(versionContributionItem);
    }

    protected REMEditor createREMEditor(Composite parent) {
        // Sets up the editor with types shown and four columns (nodes, Avro location, number of
        // primitives, max occurs), and lets its control fill the parent.
        REMEditor editor = new REMEditor();
        editor.setDisplayTypes(true);
        editor.setColumns(REMEditor.Column.NODES, REMEditor.Column.AVRO_LOC, REMEditor.Column.NBR_OF_PRIM,
                REMEditor.Column.MAX_OCCURS);

        Control remEditorControl = editor.createControl(parent);
        remEditorControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return editor;
    }

    public void refresh() {
        refreshEditor();
        refreshDebugToolbar();
    }

    public void refreshEditor() {
        editor.refresh();
    }

    /**
     * Called after each operation that changes this view's data so the toolbar actions reflect the
     * new state.
     */
    public void refreshDebugToolbar() {
        UpdatableAction.updateActions(debugToolbarMgr);
    }

    /**
     * Empties every output tab and the FSM table input, but leaves the model and cached schemas
     * alone; clear resets those.
     */
    public void clearDebug() {
        clearStats();
        clearFSM();
        clearAvro();
        clearMapXml();
        refreshDebugToolbar();
    }

    private void clearFSM() {
        fsmViewer.setInput(null);
    }

    private void clearStats() {
        statsText.setText(EMPTY_STRING);
    }
    
    private void clearAvro() {
        inputAvroSchemaText.setText(EMPTY_STRING);
        outputAvroSchemaText.setText(EMPTY_STRING);
    }
    
    private void clearMapXml() {
    	mapXmlText.setText(EMPTY_STRING);
    }
    
    public void initModel() {
        // Clears all earlier state first, so a missing structure leaves the view empty rather than
        // showing stale data.
        clear();
        StructNode structure = getCurrentStructure();
        if (structure != null) {
            inputStructure = structure;
            // Runs in unknown-progress mode with two steps: the Avro export counts one unit, and
            // building the model takes the second unit as a child monitor.
            runInUIThread(true, new RunnableWithMonitor() {

                @Override
                public void run(ProgressMonitor monitor) {
                    try {
                        monitor.beginTask("Create Input Avro Schema", 2);
                        ExporterAvro exporter = createExporter(inputStructure);
                        inputSchema = exporter.exportStructure(inputStructure);
                        monitor.worked(1);

                        monitor.setTaskName("Build Repeatable Element Model");
                        REMBuilder remBuilder = new REMBuilder(inputSchema);
                        final RepeatableElementModel model = remBuilder.build(monitor.newChild(1));
                        // The cancel state is read now, on the worker thread, because the monitor
                        // is finished in the finally block before the async UI update runs.
                        final boolean canceled = monitor.isCanceled();
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                // On cancel the editor gets no model and the IN AVRO text is left
                                // empty, although inputSchema and inputStructure stay set.
                                if (canceled) {
                                    editor.setModel(null);
                                } else {
                                    editor.setModel(model);
                                    inputAvroSchemaText.setText(inputSchema.toString(true));
                                }
                                refreshDebugToolbar();
                                tabFolder.setSelection(IN_AVRO_TAB_INDEX);
                            }
                        });
                    } catch (AvroFlattenerException e) {
                        // When building fails, the stack trace is printed and no UI update is
                        // queued, so the view stays cleared.
                        e.printStackTrace();
                    } finally {
                        monitor.done();
                    }
                }
            });
        }
    }

    public boolean hasModel() {
        return editor.hasModel();
    }

    public boolean hasOutputSchema() {
        if (outputSchema != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasBuiltFlattenedStructure() {
		if (outputStructPath != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Expects flatten to have set the FSM table input; the count is that model's size.
	 */
	public long getNbrOfColumns() {
        FlattenedSchemaModel fsm = (FlattenedSchemaModel) fsmViewer.getInput();
        return fsm.getSize();
    }

    public void selectPivot() {
        // Runs with determinate progress; when not cancelled, it sets the same model again so the
        // editor redraws, then reveals the selected pivot.
        final RepeatableElementModel model = editor.getModel();
        if (model != null) {
            runInUIThread(false, new RunnableWithMonitor() {

                @Override
                public void run(ProgressMonitor monitor) {
                    PivotSelector pivotSelector = new PivotSelector();
                    final REMNode pivot = pivotSelector.selectPivot(model, monitor);
                    final boolean canceled = monitor.isCanceled();
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            if (!canceled) {
                                editor.setModel(model);
                                editor.reveal(pivot);
                                refreshDebugToolbar();
                            }
                        }
                    });
                }
            });
        }
    }

    public void computeGeneratedColumns() {
        // Counts the columns flattening would generate and shows the total on the STATS tab;
        // nothing changes on cancel.
        final RepeatableElementModel model = editor.getModel();
        if (model != null) {
            runInUIThread(false, new RunnableWithMonitor() {

                @Override
                public void run(ProgressMonitor monitor) {
                    PivotSelector pivotSelector = new PivotSelector();
                    final long columns = pivotSelector.computeTotalNumberOfGeneratedColumns(model, monitor);
                    final boolean canceled = monitor.isCanceled();
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            if (!canceled) {
                                statsText.setText("Total number of generated columns is " + columns);
                                tabFolder.setSelection(STATS_TAB_INDEX);
                            }
                        }
                    });
                }
            });
        }
    }

    public void flatten() {
        // Uses the inputSchema from initModel together with the current model, and sets a custom
        // property so the flattened output defaults to the CSV representation.
        final RepeatableElementModel model = editor.getModel();
        if (model != null) {
            runInUIThread(true, new RunnableWithMonitor() {

                @Override
                public void run(ProgressMonitor monitor) {
                    AvroFlattener flattener = new AvroFlattener();
                    flattener.addCustomPropFilter(new CustomPropertyFilterImpl());
					flattener.updateCustomProp("talend.default.rep",
							SchemaExternalConstants.Representation.CSV.name());
                    // getFSMName reads inputStructure, so initModel must have succeeded first.
                    flattener.setFSMName(getFSMName());
                    // The output schema field is only assigned when the run is not cancelled,
                    // together with the FSM table and text updates.
                    final Schema schema = flattener.flatten(inputSchema, monitor, model);
                    final FlattenedSchemaModel fsm = flattener.getFlattenedSchema();
                    final boolean canceled = monitor.isCanceled();
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            if (!canceled) {
                                outputSchema = schema;
                                fsmViewer.setInput(fsm);
                                outputAvroSchemaText.setText(outputSchema.toString(true));
                                tabFolder.setSelection(FSM_TAB_INDEX);
                                refreshDebugToolbar();
                            }
                        }
                    });
                }
            });
        }
    }

    public void buildStructure() {
        // Needs both a flattened schema and the input structure; the toolbar is refreshed after
        // the worker finishes, whether or not it was cancelled.
        if (outputSchema != null && inputStructure != null) {
            runInUIThread(true, new RunnableWithMonitor() {

                @Override
                public void run(ProgressMonitor monitor) {
                    createStructure(outputSchema, inputStructure, monitor);
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            refreshDebugToolbar();
                        }
                    });
                }
            });
        }
    }

    private String getFSMName() {
    	// For example, an input structure named "Orders" gives "Flattened_Orders", and
    	// createStructure then appends "_" plus the toolbar version.
    	String inputStructName = inputStructure.getName();
    	return "Flattened_" + inputStructName;
	}

	private void createStructure(Schema schema, StructNode selectedStructure, ProgressMonitor monitor) {
        // Creates the new structure in the same folder as the selected one, which is the path up
        // to its last separator; for example, "P/Structures/Orders" gives folder "P/Structures".
        // The path must therefore contain a separator.
        Editor tdmEditor = Editor.getOrCreateEditor();
        EditorApi editorApi = tdmEditor.getEditorApi();
        BaseTypeNode structType = editorApi.getRuntime().getType(150);
        String selectedStructPath = selectedStructure.getFullIdentifyingPath();
        int index = selectedStructPath.lastIndexOf(SEP);
        String folderPath = selectedStructPath.substring(0, index);
        IPath fullPath = new Path(folderPath);
        String structName = getFSMName() + "_" + versionContributionItem.getVersion();
        TreeAction action = structType.createMainNodeAction(fullPath, null, structName, "Create flattened Structure");
        action.doAction();
        StructNode structure = (StructNode) action.getNewNode();

        FlattenedSchemaModel fsm = (FlattenedSchemaModel) fsmViewer.getInput();
        // The FSM column count sets the total work for the translation progress and the
        // denominator shown by TranslateListener.
        final int size = fsm.getSize();
        RuntimeEngineInternal runtime = tdmEditor.getRuntimeEngine();
        ExecutionStatusImpl results = new ExecutionStatusImpl(runtime);
        TranslateListener listener = new TranslateListener(results, size, monitor);
        try {
            translate(action, runtime, SchemaExternalConstants.Representation.AVRO, schema, structure, listener, size,
                    monitor);
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping the IOException stops the save and the path recording below, and the
            // exception leaves the runnable for the progress service to report.
            throw new RuntimeException(e);
        }
        
        // The structure is saved before its type node finishes creation.
        structure.doSave(0);        
        action.getNewNode().getBaseTypeNode().finishCreateNode(structure);
        
        // Set only after a translation and save that did not throw, so buildMap receives the path
        // of a structure that was written.
        outputStructPath = structure.getIdentifyingPath();
    }

    private void translate(TreeAction action, RuntimeEngineInternal runtime,
            SchemaExternalConstants.Representation defaultRep, Schema schema, StructNode structure,
            AvroSchemaTranslator.Listener listener, int size, ProgressMonitor monitor) throws IOException {
        // The translator writes under the project's Structures folder, uses AVRO as its default
        // representation, and gets the library monitor adapted to an Eclipse IProgressMonitor.
        monitor.beginTask("Build Flattened Structure", size);
        IContainer parentDir = action.getProject().getFolder("Structures");
        AvroSchemaTranslator translator = AvroSchemaTranslatorFactory.create(defaultRep, runtime, parentDir, null,
                listener, new Schema[] { schema });
        translator.translate(structure, (IProgressMonitor) monitor.adapt(IProgressMonitor.class));
    }

    public void buildMap() {
    	// The FSM is read from the table here, on the UI thread, before the worker starts, because
    	// viewer widgets may only be used from that thread.
    	final FlattenedSchemaModel fsm = (FlattenedSchemaModel) fsmViewer.getInput();
        
        if (fsm != null && inputStructure != null) {
            runInUIThread(true, new RunnableWithMonitor() {

                @Override
                public void run(ProgressMonitor monitor) {
                	// The map name is the FSM name plus "_Map_" plus the toolbar version, and the
                	// map is saved in a folder derived from the input structure path.
                	String mapName = fsm.getName() + "_Map_" + versionContributionItem.getVersion();
                	String inputStructPath = inputStructure.getIdentifyingPath();
                	String targetFolderPath = FlatteningMapUtils.getMapTargetFolderPath(inputStructPath);
                	final FlatteningMap map = FlatteningMapUtils.createAndSaveFlatteningMap(inputStructure, 
                			outputStructPath, targetFolderPath, fsm, mapName, null, monitor);
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                        	// Shows the map XML, then refreshes the map folder, sets the map
                        	// representations and opens the map, all on the UI thread.
                        	mapXmlText.setText(map.toXmlAsString());
                        	tabFolder.setSelection(MAP_XML_TAB_INDEX);
                            
                            refreshDebugToolbar();
                            FlatteningMapUtils.refreshMapFolder();
                            FlatteningMapUtils.setMapRepresentations(map, true);
                            FlatteningMapUtils.openMap(map);
                        }
                    });
                }
            });
        }
	}

	public void expandAll() {
        editor.expandAll();
    }

    public void clearAll() {
        // Unlike clear, this also resets the version counter used in generated names.
        clear();
        versionContributionItem.reset();
    }

    private void clear() {
        // Drops every cached step result and the model, then empties the tabs and refreshes the
        // toolbar.
        inputStructure = null;
        inputSchema = null;
        outputSchema = null;
        outputStructPath = null;
        editor.setModel(null);
        clearDebug();
    }

    @Override
    public void setFocus() {
        // Gives focus to the view's outer composite.
        composite.setFocus();
    }

    private void linkEditor(IEditorPart editor) {
        // Linking only records the editor; its structure is read later, when initModel runs.
        activeEditor = editor;
    }

    private void unlinkEditor(boolean onDispose) {
        activeEditor = null;
    }

    private ExporterAvro createExporter(StructNode node) {
        // Exports through the structure's effective representation runtime, including the root
        // element and documentation in the Avro schema.
        ExporterAvro exporter = ExporterAvroFactory.create(node.getEffectiveRepRuntime());
        exporter.setExportRootElement(true);
        exporter.setIncludeDocumentation(true);
        return exporter;
    }

    @SuppressWarnings("unused")
    private RepRuntime getCsvRepRuntime() {
        Editor tdmEditor = Editor.getOrCreateEditor();
        return RepRuntimeFactory.createRepRuntime("CSV", tdmEditor.getRuntimeEngine());
    }

    /**
     * Returns null unless the linked editor is an EditorMainObjectImpl.
     */
    private StructNode getCurrentStructure() {
        if (activeEditor instanceof EditorMainObjectImpl) {
            EditorMainObjectImpl editor = (EditorMainObjectImpl) activeEditor;
            return getStructNode(editor);
        }
        return null;
    }

    /**
     * A structure editor yields its own structure; a map editor yields whichever of its input or
     * output structure contains the selected node, checking input first; anything else yields
     * null.
     */
    private StructNode getStructNode(EditorMainObjectImpl editor) {
        BaseMainNode mainNode = editor.getMainNode();
        if (mainNode instanceof StructNode) {
            return (StructNode) mainNode;
        } else if (mainNode instanceof MapNode) {
            MapNode mapNode = (MapNode) mainNode;
            BaseNode selectedNode = editor.getSelectedNode();
            StructNode inputStruct = mapNode.getInputStruct();
            if (isNodeOfStruct(selectedNode, inputStruct)) {
                return inputStruct;
            }
            StructNode outputStruct = mapNode.getOutputStruct();
            if (isNodeOfStruct(selectedNode, outputStruct)) {
                return outputStruct;
            }
        }
        return null;
    }

    private boolean isNodeOfStruct(BaseNode node, StructNode structNode) {
        // A node belongs to a structure when that structure's root element is its ancestor.
        ElemNode rootElem = structNode.getRootElem();
        return rootElem.isAncestorOf(node);
    }

    private DebugTask buildDebugTask(int testCase) {
        // Case 1 is a single leaf of 5 units. Case 2 is two leaves of 5 and 10 under a parent of 2
        // units. Case 3 is two levels: each middle task has 3 units, with leaves of 5/3/8 and
        // 10/4/4. Any other value gives a task with no work and no subtasks.
        DebugTask task = new DebugTask("Main Task");
        switch (testCase) {
        case 1:
            task.setWork(5);
            break;
        case 2:
            task.addSubTask("Sub Task 1 (5)", 5);
            task.addSubTask("Sub Task 2 (10)", 10);
            break;
        case 3:
            DebugTask subTask1 = task.addSubTask("Sub Task 1");
            subTask1.addSubTask("Sub Task 1.1 (5)", 5);
            subTask1.addSubTask("Sub Task 1.2 (3)", 3);
            subTask1.addSubTask("Sub Task 1.3 (8)", 8);
            DebugTask subTask2 = task.addSubTask("Sub Task 2");
            subTask2.addSubTask("Sub Task 2.1 (10)", 10);
            subTask2.addSubTask("Sub Task 2.2 (4)", 4);
            subTask2.addSubTask("Sub Task 2.3 (4)", 4);
            break;
        default:
        }
        return task;
    }

    public void testMonitoring() {
        // The case-3 tree is marked unknown, so runInUIThread uses the unknown-progress monitor.
        // Its leaves total 34 units, about 17 seconds at the default 500 ms per unit unless
        // cancelled.
        final DebugTask task = buildDebugTask(3);
        task.setUnknown();
        runInUIThread(task.isUnknown(), new RunnableWithMonitor() {

            @Override
            public void run(ProgressMonitor monitor) {
                task.execute(monitor);
            }
        });
    }

    private void runInUIThread(final boolean unknown, final RunnableWithMonitor runnable) {
        // Runs the runnable through the workbench progress service with fork and cancel enabled,
        // so it executes off the UI thread; callers therefore post widget updates with
        // Display.asyncExec.
        IWorkbench workbench = PlatformUI.getWorkbench();
        IProgressService service = workbench.getProgressService();
        try {
            service.run(true, true, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    // In unknown mode this wrapper starts an indeterminate task and always
                    // finishes it; in standard mode the runnable must call beginTask on the
                    // converted monitor itself.
                    if (unknown) {
                        monitor.beginTask("", IProgressMonitor.UNKNOWN);
                        try {
                            ProgressMonitor pm = UnknownProgressMonitor.convert(monitor);
                            runnable.run(pm);
                        } finally {
                            monitor.done();
                        }
                    } else {
                        ProgressMonitor pm = StandardProgressMonitor.convert(monitor);
                        runnable.run(pm);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // Failures thrown by the runnable arrive here wrapped and are only printed; the view
            // is not told about them.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void disposeFonts() {
        // Releases every font made by setFont and empties the set.
        for (Font font : fonts) {
            font.dispose();
        }
        fonts.clear();
    }

    @Override
    public void dispose() {
        // Drops cached references, removes the part listener only if createPartControl registered
        // one, and disposes fonts before the superclass disposes the part.
        inputStructure = null;
        inputSchema = null;
        outputSchema = null;
        outputStructPath = null;
        if (partListener != null) {
            getSite().getPage().removePartListener(partListener);
        }
        disposeFonts();
        super.dispose();
    }

    /**
     * Dummy task tree used to exercise the progress monitors.
     */
    private static class DebugTask {

        /**
         * Units given to beginTask. For a leaf it is the number of sleep steps; for a parent, each
         * added subtask adds one unit, which that child gets through newChild(1). setWork
         * overwrites this count.
         */
        private int taskWork = 0;

        private List<DebugTask> subTasks = new ArrayList<DebugTask>();

        private String name;

        private static final int DEFAULT_DELAY = 500;

        /**
         * Sleep per work unit of a leaf, in milliseconds.
         */
        private long delay = DEFAULT_DELAY;

        private boolean unknown = false;

        public DebugTask(String name) {
            this.name = name;
        }

        public void setUnknown() {
            unknown = true;
        }

        public boolean isUnknown() {
            return unknown;
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }

        public void addSubTask(DebugTask task) {
            subTasks.add(task);
            taskWork++;
        }

        /**
         * Creates a child with no work, adds it here, and returns it so more levels can be added
         * under it.
         */
        public DebugTask addSubTask(String subTaskName) {
            DebugTask subTask = new DebugTask(subTaskName);
            addSubTask(subTask);
            return subTask;
        }

        public DebugTask addSubTask(String subTaskName, int work) {
            DebugTask subTask = addSubTask(subTaskName);
            subTask.setWork(work);
            return subTask;
        }

        public void setWork(int work) {
            taskWork = work;
        }

        public void execute(ProgressMonitor monitor) {
            // Returns without starting a task when already cancelled. A leaf sleeps and reports
            // one unit per step; a parent runs each child on a one-unit child monitor. The monitor
            // is finished in every path that begins it.
            if (monitor.isCanceled()) {
                return;
            }
            monitor.beginTask(name, taskWork);
            try {
                if (subTasks.isEmpty()) {
                    // Leaf task: simulate work units
                    for (int i = 0; i < taskWork && !monitor.isCanceled(); i++) {
                        Thread.sleep(delay);
                        monitor.worked(1);
                    }
                } else {
                    for (DebugTask subTask : subTasks) {
                        if (monitor.isCanceled()) {
                            return;
                        }
                        subTask.execute(monitor.newChild(1));
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                monitor.done();
            }
        }
    }

    /**
     * Work body run by runInUIThread, which receives the flattener library's ProgressMonitor.
     */
    private interface RunnableWithMonitor {

        public void run(ProgressMonitor monitor);
    }

    /**
     * Passes translator callbacks to the progress monitor: both translation callbacks answer false
     * once the monitor is cancelled, and each visited primitive counts one work unit.
     */
    private class TranslateListener extends StructWriterErrorReportImpl implements AvroSchemaTranslator.Listener {

        private ProgressMonitor monitor;

        /**
         * Used only in the sub-task label, normally the FSM column count from createStructure.
         */
        private long size;

        private long counter = 0;

        public TranslateListener(ExecutionStatusInternal results, long size, ProgressMonitor monitor) {
            super(results);
            this.size = size;
            this.monitor = monitor;
        }

        @Override
        public boolean aboutToTranslate(Schema schema) {
            return !monitor.isCanceled();
        }

        @Override
        public boolean translated(Schema schema) {
            return !monitor.isCanceled();
        }

        @Override
        public void primitiveVisited(String name) {
            // The label changes only on every tenth primitive; for example, with size 25 the tenth
            // primitive named "Name" shows "10/25 (Name)".
            counter++;
            monitor.worked(1);
            if (counter % 10 == 0) {
                monitor.subTask(counter + "/" + size + " (" + name + ")");
            }
        }
    }
}
