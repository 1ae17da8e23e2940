/*
 * Provides a workbench view for trying flattener settings on the structure shown in the active
 * editor and reading the Avro schemas they produce. A FlattenerConfig is loaded from the plugin
 * preference store in init and wrapped by FlattenerParameters. One control per id in PARAMETERS
 * edits it, and the controls write straight into that same config object. A part listener records
 * the last activated editor. flatten exports that editor's structure to one Avro schema, flattens
 * it with the current config and shows each resulting schema as indented JSON in its own tab. init
 * must run before createPartControl, because the controls read the parameters object that init
 * creates.
 */
package com.valtano.transform.exporting.debug;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorMainObjectImpl;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.exporting.ExporterAvroFactory;
import com.valtano.transform.exporting.GuiMessages;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.talend.transform.avro.flattener.AvroFlattener;
import org.talend.transform.avro.flattener.FlattenerConfig;

/**
 * View for debugging Studio exporting classes. User can test different
 * parameters and see generated flattener schemas.
 */
public class StudioSchemaExporterDebugView extends ViewPart {

  public static final String ID = "com.valtano.transform.exporting.debug.view";

  /**
   * A parameter displayed with its own control in the view.
   */
  private interface IParameter {
    /**
     * Kind of value a parameter holds; getType assigns one to each id and ParameterFactory picks
     * the control class from it.
     */
    enum Type {
      BOOLEAN, INTEGER, ENUM
    }

    /**
     * Builds the widget for the parameter under parent and returns its outermost control, so the
     * caller can set layout data on it; only the boolean variant uses style, as its button style.
     */
    Control createControl(Composite parent, int style);

    /**
     * Copies the current config value into the widget; it may only be called after createControl,
     * because it uses the widget created there.
     */
    void update();
  }

  /**
   * Kept so that dispose can remove the same listener instance from the page; it stays null if
   * createPartControl never ran.
   */
  private IPartListener partListener;

  /**
   * Last editor activated on the page, or null once that editor is closed; flatten reads its
   * structure, and activating a part that is not an editor, such as this view, leaves it
   * unchanged.
   */
  private IEditorPart activeEditor;

  private SashForm sashForm;

  private Composite composite;

  /**
   * One config shared by the parameter controls, which write into it, and by flatten, which hands
   * it to AvroFlattener. Reset and restore overwrite its fields in place rather than replacing the
   * object, so FlattenerParameters keeps pointing at it.
   */
  private FlattenerConfig config = new FlattenerConfig();

  /**
   * Set in init and dereferenced in createPartControl.
   */
  private IParameters parameters;

  /**
   * Parameter objects by id, filled in createPartControl and walked by update; as a HashMap it is
   * visited in no fixed order, which does not matter because each update touches only its own
   * control.
   */
  private Map<String, IParameter> parameterMap = new HashMap<String, IParameter>();

  /**
   * Holds one tab per flattened schema; clear disposes them and displayFlattenedSchemas adds new
   * ones.
   */
  private TabFolder tabFolder;

  /**
   * Ids shown as controls, top to bottom in this order in the left pane, and also used as
   * preference store keys. Each id needs a type in getType, a label in getLabel and a case in the
   * matching typed accessors. For an unknown id getType returns null, and the switch in
   * ParameterFactory then throws NullPointerException.
   */
  private static final String[] PARAMETERS = {
    "com.valtano.transform.exporting.cleanupColumnNames",
    "com.valtano.transform.exporting.useManualSettings",
    "com.valtano.transform.exporting.allowMultipleOutputForLoop",
    "com.valtano.transform.exporting.allowMultipleOutputForUnion",
    "com.valtano.transform.exporting.maxNumberOfOutput",
    "com.valtano.transform.exporting.outputParentColumns",
    "com.valtano.transform.exporting.allowConcat",
    "com.valtano.transform.exporting.nbrOfFirstValues",
    "com.valtano.transform.exporting.priorityToMaxOccursIfDefined",
    "com.valtano.transform.exporting.allowMainBranchMaxLoopDepth",
    "com.valtano.transform.exporting.mainBranchMaxLoopDepth",
    "com.valtano.transform.exporting.outputBranchDepthThreshold"
  };

  /**
   * Copies the saved preference values into config with one setter per parameter;
   * restoreDefaultConfig mirrors it using the store defaults. The enum parameter is kept in the
   * store as a string and converted by OutputParentColumns.get.
   */
  private void initConfigWithPreferences(final FlattenerConfig config) {
    final IPreferenceStore store = TransformPlugin.getDefault()
      .getPreferenceStore();
    config.setAllowConcat(store
      .getBoolean("com.valtano.transform.exporting.allowConcat"));
    config.setAllowMainBranchMaxLoopDepth(store
      .getBoolean("com.valtano.transform.exporting.allowMainBranchMaxLoopDepth"));
    config.setAllowMultiOutputForLoop(store
      .getBoolean("com.valtano.transform.exporting.allowMultipleOutputForLoop"));
    config.setAllowMultiOutputForUnion(store
      .getBoolean("com.valtano.transform.exporting.allowMultipleOutputForUnion"));
    config.setCleanupColumnNames(store
      .getBoolean("com.valtano.transform.exporting.cleanupColumnNames"));
    config.setMainBranchMaxLoopDepth(store
      .getInt("com.valtano.transform.exporting.mainBranchMaxLoopDepth"));
    config.setMaxNumberOfOutput(store
      .getInt("com.valtano.transform.exporting.maxNumberOfOutput"));
    config.setNbrOfFirstValues(store
      .getInt("com.valtano.transform.exporting.nbrOfFirstValues"));
    config
      .setOutputBranchDepthThreshold(store
        .getInt("com.valtano.transform.exporting.outputBranchDepthThreshold"));
    config
      .setOutputParentColumns(FlattenerConfig.OutputParentColumns.get(store
        .getString("com.valtano.transform.exporting.outputParentColumns")));
    config
      .setPriorityToMaxOccursIfDefined(store
        .getBoolean("com.valtano.transform.exporting.priorityToMaxOccursIfDefined"));
    config.setUseManualSettings(store
      .getBoolean("com.valtano.transform.exporting.useManualSettings"));
  }

  @Override
  public void init(IViewSite site) throws PartInitException {
    super.init(site);
    initConfigWithPreferences(config);
    // Wraps the same config instance, so values set through the controls are the ones flatten
    // later uses.
    this.parameters = new FlattenerParameters(config);
  }

  @Override
  public void createPartControl(final Composite parent) {
    this.composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());

    // The sash holds two children, the parameter pane and the tab pane, in creation order.
    this.sashForm = new SashForm(composite, SWT.HORIZONTAL);
    sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    final Composite leftCompo = new Composite(sashForm, SWT.NONE);
    leftCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    leftCompo.setLayout(new GridLayout());

    final ParameterFactory paramFactory = new ParameterFactory();
    // Each id gets its parameter object, and its control is created at once in the left pane. The
    // control already shows the config value, because every createControl calls update.
    for (final String paramId : PARAMETERS) {
      final IParameter parameter = paramFactory
        .createParameter(parameters, paramId);
      final Control paramControl = parameter.createControl(leftCompo,
        parameters.getStyle(paramId));
      paramControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      parameterMap.put(paramId, parameter);
    }

    final Composite rightCompo = new Composite(sashForm, SWT.NONE);
    rightCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    rightCompo.setLayout(new GridLayout());

    this.tabFolder = new TabFolder(rightCompo, SWT.NONE);
    tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // Splits the width 2:3 between parameters and schema tabs; a 500-pixel sash gives 200 and 300
    // pixels.
    sashForm.setWeights(new int[] {
      2, 3
    });

    // Track the active editor
    this.partListener = new IPartListener() {

      @Override
      public void partOpened(final IWorkbenchPart part) {
      }

      @Override
      public void partDeactivated(final IWorkbenchPart part) {
      }

      // Clears the link only when the closed part is the linked editor; closing any other part
      // keeps it.
      @Override
      public void partClosed(final IWorkbenchPart part) {
        if (part instanceof IEditorPart) {
          final IEditorPart closedEditor = (IEditorPart) part;
          if (closedEditor == StudioSchemaExporterDebugView.this.activeEditor) {
            unlinkEditor(false);
          }
        }
      }

      @Override
      public void partBroughtToTop(final IWorkbenchPart part) {
      }

      // Moves the link to a newly activated editor. Activating the linked editor again changes
      // nothing, and view activations are ignored, so using this view's actions keeps the editor
      // that was active before.
      @Override
      public void partActivated(final IWorkbenchPart part) {
        if (part instanceof IEditorPart) {
          final IEditorPart activatedEditor = (IEditorPart) part;
          // Close link if already active with another editor
          if (StudioSchemaExporterDebugView.this.activeEditor != null
            && StudioSchemaExporterDebugView.this.activeEditor != activatedEditor) {
            unlinkEditor(false);
          }
          // Open link if no editor
          if (StudioSchemaExporterDebugView.this.activeEditor == null) {
            linkEditor(activatedEditor);
          }
        }
      }
    };
    // Only activations after this point are seen, so an editor that is already active when the
    // view opens is linked only once it is activated again.
    getSite().getPage().addPartListener(this.partListener);
  }

  /**
   * Gets the structure node displayed in the active editor (for a map, the
   * input or output structure containing the selected node).
   * 
   * @return A StructNode instance or null if no active editor or selected node.
   */
  private StructNode getCurrentStructure() {
    // Only EditorMainObjectImpl editors expose a main node; any other editor, or no editor, yields
    // null, and flatten then shows no tabs.
    if (activeEditor instanceof EditorMainObjectImpl) {
      final EditorMainObjectImpl editor = (EditorMainObjectImpl) activeEditor;
      return getStructNode(editor);
    }
    return null;
  }

  /**
   * For a given editor, gets a StructNode correspondent:
   * <ul>
   * <li>A StructNode itself if the main node is a StructNode</li>
   * <li>A MapNode input or output structure node if main node is a MapNode and
   * the selected node is in the structure node</li>
   * </ul>
   * 
   * @param editor
   *          a editor
   * @return A StructNode instance or null if no active editor or selected node.
   */
  protected StructNode getStructNode(final EditorMainObjectImpl editor) {
    final BaseMainNode mainNode = editor.getMainNode();
    if (mainNode instanceof StructNode) {
      // Current editor is a structure node so returns it directly
      return (StructNode) mainNode;
    } else if (mainNode instanceof MapNode) {
      final MapNode mapNode = (MapNode) mainNode;
      final BaseNode selectedNode = editor.getSelectedNode();
      // At first check is selected node is from input struct
      final StructNode inputStruct = mapNode.getInputStruct();
      // For a map, the structure is chosen by where the selection lies: the input is tested first,
      // then the output.
      if (isNodeOfStruct(selectedNode, inputStruct)) {
        return inputStruct;
      }
      // Then check on output struct
      final StructNode outputStruct = mapNode.getOutputStruct();
      if (isNodeOfStruct(selectedNode, outputStruct)) {
        return outputStruct;
      }
    }
    // Also reached when a map selection lies in neither structure, and for main nodes that are
    // neither StructNode nor MapNode.
    return null;
  }

  /**
   * Checks if a given node is in a structure tree.
   * 
   * @param node
   *          a node
   * @param structNode
   *          a structure node
   * @return true if the node is an element from the structure node (it is the
   *         root or a descendant).
   */
  protected boolean isNodeOfStruct(final BaseNode node,
    final StructNode structNode) {
    // structNode must be non-null, since its root element is read directly.
    final ElemNode rootElem = structNode.getRootElem();
    return rootElem.isAncestorOf(node);
  }

  /**
   * Links the view to an editor.
   * 
   * @param editor
   *          the editor to be linked
   */
  private void linkEditor(final IEditorPart editor) {
    this.activeEditor = editor;
  }

  /**
   * Unlinks the view from the editor it was given.
   * 
   * @param partDisposed
   *          whether the view itself is being disposed (not used)
   */
  private void unlinkEditor(final boolean partDisposed) {
    // Only clears the field; partDisposed is ignored, and existing tabs stay until the next
    // flatten or clear.
    this.activeEditor = null;
  }

  /**
   * Updates all parameters.
   */
  public void update() {
    // Refreshes every control from config, which is needed whenever config changes without the
    // user touching a control. Programmatic changes to buttons and combos do not fire selection
    // events, but Text.setText fires a modify event, so each integer value is parsed and written
    // back unchanged.
    for (final IParameter param : parameterMap.values()) {
      param.update();
    }
  }

  @Override
  public void setFocus() {
    this.composite.setFocus();
  }

  @Override
  public void dispose() {
    // Null when createPartControl never ran, in which case nothing was added to the page.
    if (this.partListener != null) {
      getSite().getPage().removePartListener(this.partListener);
    }
    super.dispose();
  }

  /**
   * Loads the store's default values, not the user's saved ones, into config; the stored
   * preferences themselves are left unchanged.
   */
  public void restoreDefaultConfig() {
    final IPreferenceStore store = TransformPlugin.getDefault()
      .getPreferenceStore();
    config.setAllowConcat(store
      .getDefaultBoolean("com.valtano.transform.exporting.allowConcat"));
    config.setAllowMainBranchMaxLoopDepth(store
      .getDefaultBoolean("com.valtano.transform.exporting.allowMainBranchMaxLoopDepth"));
    config.setAllowMultiOutputForLoop(store
      .getDefaultBoolean("com.valtano.transform.exporting.allowMultipleOutputForLoop"));
    config.setAllowMultiOutputForUnion(store
      .getDefaultBoolean("com.valtano.transform.exporting.allowMultipleOutputForUnion"));
    config.setCleanupColumnNames(store
      .getDefaultBoolean("com.valtano.transform.exporting.cleanupColumnNames"));
    config.setMainBranchMaxLoopDepth(store
      .getDefaultInt("com.valtano.transform.exporting.mainBranchMaxLoopDepth"));
    config.setMaxNumberOfOutput(store
      .getDefaultInt("com.valtano.transform.exporting.maxNumberOfOutput"));
    config.setNbrOfFirstValues(store
      .getDefaultInt("com.valtano.transform.exporting.nbrOfFirstValues"));
    config
      .setOutputBranchDepthThreshold(store
        .getDefaultInt("com.valtano.transform.exporting.outputBranchDepthThreshold"));
    config
      .setOutputParentColumns(FlattenerConfig.OutputParentColumns.get(store
        .getDefaultString("com.valtano.transform.exporting.outputParentColumns")));
    config
      .setPriorityToMaxOccursIfDefined(store
        .getDefaultBoolean("com.valtano.transform.exporting.priorityToMaxOccursIfDefined"));
    config.setUseManualSettings(store
      .getDefaultBoolean("com.valtano.transform.exporting.useManualSettings"));
    // Refresh parameter controls after changing config
    this.update();
  }

  /**
   * Runs synchronously on the calling thread. Old tabs are cleared first, so they are gone even
   * when no structure is found; the structure is then exported to a single Avro schema and
   * flattened with the current config.
   */
  public void flatten() {
    clear();
    final StructNode structure = getCurrentStructure();
    if (structure != null) {
      final ExporterAvro exporter = createExporter(structure);
      final Schema schema = exporter.exportStructure(structure);
      final AvroFlattener avroflattener = new AvroFlattener(config);
      // NullProgressMonitor means no progress is shown and the run cannot be cancelled.
      final List<Schema> flattenedSchemas = avroflattener.flatten(schema,
        new NullProgressMonitor());
      displayFlattenedSchemas(flattenedSchemas);
    }
  }

  private void displayFlattenedSchemas(final List<Schema> flattenedSchemas) {
    // Expects a non-empty, mutable list. The last element is taken out and gets the first tab, and
    // the rest follow in list order: for [A, B, R] the tabs read R, A, B. For an empty list size()
    // - 1 is -1, and remove throws IndexOutOfBoundsException.
    final Schema rootSchema = flattenedSchemas.remove(flattenedSchemas.size() - 1);
    addTabItem(rootSchema);
    for (final Schema schema : flattenedSchemas) {
      addTabItem(schema);
    }
    // GTK gives a folder that had no tab its client area only later: the shown text is sized then
    tabFolder.getDisplay().asyncExec(() -> {
      // Runs after pending events. By then the folder may have been disposed, and the selection
      // index is -1 when no tab is selected.
      if (!tabFolder.isDisposed() && tabFolder.getSelectionIndex() >= 0)
        tabFolder.getItem(tabFolder.getSelectionIndex()).getControl().setBounds(tabFolder.getClientArea());
    });
  }

  private void addTabItem(final Schema schema) {
    // Tabs are appended, so the call order gives the tab order.
    final TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
    tabItem.setText(schema.getName());
    // The Text is parented to the folder itself, as TabItem.setControl requires the control to be
    // a child of the item's folder.
    final Text text = new Text(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL
      | SWT.MULTI | SWT.BORDER);
    // The true argument asks Avro for indented, multi-line JSON.
    text.setText(schema.toString(true));
    tabItem.setControl(text);
  }

  private ExporterAvro createExporter(final StructNode node) {
    // The factory picks the exporter from the structure's effective runtime; the two flags below
    // are applied to whatever it returns.
    final ExporterAvro exporter = ExporterAvroFactory.create(node
      .getEffectiveRepRuntime());
    // Export the root element too
    exporter.setExportRootElement(true);
    // Include documentation
    exporter.setIncludeDocumentation(true);
    return exporter;
  }

  public void clear() {
    // Walks from the last item down, so disposing an item does not shift the indices still to
    // visit; with 3 tabs it disposes 2, then 1, then 0.
    for (int i = tabFolder.getItemCount() - 1; i >= 0; i--) {
      // The control is read before its item is disposed, since a disposed item can no longer be
      // queried. Disposing the item does not dispose its Text, which is a child of the folder, so
      // the Text is disposed explicitly.
      final Control control = tabFolder.getItem(i).getControl();
      tabFolder.getItem(i).dispose();
      if (control != null) {
        control.dispose();
      }
    }
  }

  public void copyToClipboard() {
    if (tabFolder.getItemCount() > 0) {
      // Get text widget and copy it to clipboard
      final int index = tabFolder.getSelectionIndex();
      if (index >= 0) {
        final TabItem tabItem = tabFolder.getItem(index);
        // The cast holds because addTabItem only ever sets Text controls.
        final Text text = (Text) tabItem.getControl();
        Editor.getOrCreateEditor().putTextOnClipboard(text.getText());
      }
    }
  }

  /**
   * Re-reads the user's saved preference values, undoing edits made in the view, then refreshes
   * the controls.
   */
  public void resetConfigToPreferences() {
    initConfigWithPreferences(config);
    this.update();
  }

  /**
   * Access to the parameters of a configuration, by parameter id.
   */
  private interface IParameters {

    /**
     * Returns null for an id the implementation does not know.
     */
    IParameter.Type getType(String paramId);

    String getLabel(String paramId);

    /**
     * SWT style passed to createControl; the boolean control needs SWT.CHECK to be a checkbox.
     */
    int getStyle(String paramId);

    boolean getBooleanValue(String paramId);

    void setBooleanValue(String paramId, boolean value);

    int getIntegerValue(String paramId);

    void setIntegerValue(String paramId, int value);

    /**
     * Enum values are addressed by index from 0 to getEnumSize - 1, and the combo items use the
     * same indices.
     */
    String getEnumLabel(String paramId, int index);

    int getEnumSize(String paramId);

    int getEnumIndex(String paramId);

    void setEnumIndex(String paramId, int index);
  }

  private class FlattenerParameters implements IParameters {

    /**
     * The view's shared config, so setters here take effect on the next flatten.
     */
    private FlattenerConfig config;

    public FlattenerParameters(final FlattenerConfig config) {
      this.config = config;
    }

    @Override
    public IParameter.Type getType(final String paramId) {
      // Seven boolean, four integer and one enum id, twelve in all, matching the entries of
      // PARAMETERS; any other id gives null.
      switch (paramId) {
      case "com.valtano.transform.exporting.allowMainBranchMaxLoopDepth":
      case "com.valtano.transform.exporting.allowConcat":
      case "com.valtano.transform.exporting.allowMultipleOutputForLoop":
      case "com.valtano.transform.exporting.allowMultipleOutputForUnion":
      case "com.valtano.transform.exporting.cleanupColumnNames":
      case "com.valtano.transform.exporting.useManualSettings":
      case "com.valtano.transform.exporting.priorityToMaxOccursIfDefined":
        return IParameter.Type.BOOLEAN;
      case "com.valtano.transform.exporting.nbrOfFirstValues":
      case "com.valtano.transform.exporting.outputBranchDepthThreshold":
      case "com.valtano.transform.exporting.mainBranchMaxLoopDepth":
      case "com.valtano.transform.exporting.maxNumberOfOutput":
        return IParameter.Type.INTEGER;
      case "com.valtano.transform.exporting.outputParentColumns":
        return IParameter.Type.ENUM;
      default:
        return null;
      }
    }

    @Override
    public String getLabel(final String paramId) {
      // Display text for each id, taken from GuiMessages; null for an unknown id.
      switch (paramId) {
      case "com.valtano.transform.exporting.allowConcat":
        return GuiMessages.StudioSchemaExporter_AllowConcat;
      case "com.valtano.transform.exporting.allowMultipleOutputForUnion":
        return GuiMessages.StudioSchemaExporter_AllowMultiOutputForUnion;
      case "com.valtano.transform.exporting.allowMultipleOutputForLoop":
        return GuiMessages.StudioSchemaExporter_AllowMultiOutputForLoop;
      case "com.valtano.transform.exporting.cleanupColumnNames":
        return GuiMessages.StudioSchemaExporter_CleanupColumnNames;
      case "com.valtano.transform.exporting.useManualSettings":
        return GuiMessages.StudioSchemaExporter_ManualSettings;
      case "com.valtano.transform.exporting.maxNumberOfOutput":
        return GuiMessages.StudioSchemaExporter_MaxNumberOfOutput;
      case "com.valtano.transform.exporting.outputParentColumns":
        return GuiMessages.StudioSchemaExporter_OutputParentColumns;
      case "com.valtano.transform.exporting.nbrOfFirstValues":
        return GuiMessages.StudioSchemaExporter_NumberOfFirstValues;
      case "com.valtano.transform.exporting.priorityToMaxOccursIfDefined":
        return GuiMessages.StudioSchemaExporter_PriorityToMaxOccursIfDefined;
      case "com.valtano.transform.exporting.outputBranchDepthThreshold":
        return GuiMessages.StudioSchemaExporter_OutputBranchDepthThreshold;
      case "com.valtano.transform.exporting.mainBranchMaxLoopDepth":
        return GuiMessages.StudioSchemaExporter_MainBranchMaxLoopDepth;
      case "com.valtano.transform.exporting.allowMainBranchMaxLoopDepth":
        return GuiMessages.StudioSchemaExporter_AllowMainBranchMaxLoopDepth;
      default:
        return null;
      }
    }

    @Override
    public int getStyle(final String paramId) {
      // Must return SWT.CHECK for every id that getType calls BOOLEAN, or BooleanParameter would
      // create a push button; the SWT.NONE returned for the rest is ignored by the integer and
      // enum controls.
      switch (paramId) {
      case "com.valtano.transform.exporting.cleanupColumnNames":
      case "com.valtano.transform.exporting.useManualSettings":
      case "com.valtano.transform.exporting.allowMultipleOutputForLoop":
      case "com.valtano.transform.exporting.allowMultipleOutputForUnion":
      case "com.valtano.transform.exporting.allowConcat":
      case "com.valtano.transform.exporting.priorityToMaxOccursIfDefined":
      case "com.valtano.transform.exporting.allowMainBranchMaxLoopDepth":
        return SWT.CHECK;
      default:
        return SWT.NONE;
      }
    }

    @Override
    public boolean getBooleanValue(final String paramId) {
      // Each typed accessor throws IllegalArgumentException for an id of another type, so a
      // mismatch with getType shows up as soon as the control for that id is created.
      switch (paramId) {
      case "com.valtano.transform.exporting.cleanupColumnNames":
        return config.isCleanupColumnNames();
      case "com.valtano.transform.exporting.useManualSettings":
        return config.isUseManualSettings();
      case "com.valtano.transform.exporting.allowMultipleOutputForLoop":
        return config.isAllowMultiOutputForLoop();
      case "com.valtano.transform.exporting.allowMultipleOutputForUnion":
        return config.isAllowMultiOutputForUnion();
      case "com.valtano.transform.exporting.allowConcat":
        return config.isAllowConcat();
      case "com.valtano.transform.exporting.priorityToMaxOccursIfDefined":
        return config.isPriorityToMaxOccursIfDefined();
      case "com.valtano.transform.exporting.allowMainBranchMaxLoopDepth":
        return config.isAllowMainBranchMaxLoopDepth();
      default:
        throw new IllegalArgumentException("Flattener parameter " + paramId
          + " is not a boolean");
      }
    }

    @Override
    public void setBooleanValue(final String paramId, final boolean value) {
      switch (paramId) {
      case "com.valtano.transform.exporting.cleanupColumnNames":
        config.setCleanupColumnNames(value);
        break;
      case "com.valtano.transform.exporting.useManualSettings":
        config.setUseManualSettings(value);
        break;
      case "com.valtano.transform.exporting.allowMultipleOutputForLoop":
        config.setAllowMultiOutputForLoop(value);
        break;
      case "com.valtano.transform.exporting.allowMultipleOutputForUnion":
        config.setAllowMultiOutputForUnion(value);
        break;
      case "com.valtano.transform.exporting.allowConcat":
        config.setAllowConcat(value);
        break;
      case "com.valtano.transform.exporting.priorityToMaxOccursIfDefined":
        config.setPriorityToMaxOccursIfDefined(value);
        break;
      case "com.valtano.transform.exporting.allowMainBranchMaxLoopDepth":
        config.setAllowMainBranchMaxLoopDepth(value);
        break;
      default:
        throw new IllegalArgumentException("Flattener parameter " + paramId
          + " is not a boolean");
      }
    }

    @Override
    public int getIntegerValue(final String paramId) {
      switch (paramId) {
      case "com.valtano.transform.exporting.maxNumberOfOutput":
        return config.getMaxNumberOfOutput();
      case "com.valtano.transform.exporting.nbrOfFirstValues":
        return config.getNbrOfFirstValues();
      case "com.valtano.transform.exporting.outputBranchDepthThreshold":
        return config.getOutputBranchDepthThreshold();
      case "com.valtano.transform.exporting.mainBranchMaxLoopDepth":
        return config.getMainBranchMaxLoopDepth();
      default:
        throw new IllegalArgumentException("Flattener parameter " + paramId
          + " is not an integer");
      }
    }

    @Override
    public void setIntegerValue(final String paramId, final int value) {
      switch (paramId) {
      case "com.valtano.transform.exporting.maxNumberOfOutput":
        config.setMaxNumberOfOutput(value);
        break;
      case "com.valtano.transform.exporting.nbrOfFirstValues":
        config.setNbrOfFirstValues(value);
        break;
      case "com.valtano.transform.exporting.outputBranchDepthThreshold":
        config.setOutputBranchDepthThreshold(value);
        break;
      case "com.valtano.transform.exporting.mainBranchMaxLoopDepth":
        config.setMainBranchMaxLoopDepth(value);
        break;
      default:
        throw new IllegalArgumentException("Flattener parameter " + paramId
          + " is not an integer");
      }
    }

    @Override
    public String getEnumLabel(final String paramId, int index) {
      switch (paramId) {
      case "com.valtano.transform.exporting.outputParentColumns":
        // The index is mapped to a constant by OutputParentColumns.get(int) before its label is
        // read.
        return FlattenerConfig.OutputParentColumns.get(index).getLabel();
      default:
        throw new IllegalArgumentException("Flattener parameter " + paramId
          + " is not an enum");
      }
    }

    @Override
    public int getEnumSize(final String paramId) {
      switch (paramId) {
      case "com.valtano.transform.exporting.outputParentColumns":
        // The size is the enum's constant count, so the combo lists every constant.
        return FlattenerConfig.OutputParentColumns.values().length;
      default:
        throw new IllegalArgumentException("Flattener parameter " + paramId
          + " is not an enum");
      }
    }

    @Override
    public int getEnumIndex(final String paramId) {
      switch (paramId) {
      case "com.valtano.transform.exporting.outputParentColumns":
        // Inverse of the index mapping used by getEnumLabel, so the combo shows the config's
        // current constant.
        return FlattenerConfig.OutputParentColumns.getIndex(config
          .getOutputParentColumns());
      default:
        throw new IllegalArgumentException("Flattener parameter " + paramId
          + " is not an enum");
      }
    }

    @Override
    public void setEnumIndex(final String paramId, final int value) {
      switch (paramId) {
      case "com.valtano.transform.exporting.outputParentColumns":
        // The combo index is turned back into a constant and stored straight into config.
        final FlattenerConfig.OutputParentColumns paramVal = FlattenerConfig.OutputParentColumns
          .get(value);
        config.setOutputParentColumns(paramVal);
        break;
      default:
        throw new IllegalArgumentException("Flattener parameter " + paramId
          + " is not an enum");
      }
    }

  }

  /**
   * Abstract parameter class.
   */
  private abstract class AbstractParameter implements IParameter {

    /**
     * Gives each subclass typed access to its own id; every getter and setter here forwards to
     * IParameters with the stored id.
     */
    private IParameters parameters;

    private IParameter.Type type;

    private String id;

    protected AbstractParameter(final IParameters parameters, final String id) {
      this.parameters = parameters;
      this.id = id;
      // The type is looked up once, at construction.
      this.type = parameters.getType(id);
    }

    protected String getId() {
      return id;
    }

    protected IParameters getParameters() {
      return parameters;
    }

    protected String getLabel() {
      return parameters.getLabel(id);
    }

    protected boolean getBooleanValue() {
      return parameters.getBooleanValue(id);
    }

    protected void setBooleanValue(final boolean value) {
      parameters.setBooleanValue(id, value);
    }

    protected int getIntegerValue() {
      return parameters.getIntegerValue(id);
    }

    protected void setIntegerValue(final int value) {
      parameters.setIntegerValue(id, value);
    }

    protected int getEnumIndex() {
      return parameters.getEnumIndex(id);
    }

    protected void setEnumIndex(final int index) {
      parameters.setEnumIndex(id, index);
    }
  }

  private class BooleanParameter extends AbstractParameter {

    private Button button;

    protected BooleanParameter(final IParameters parameters, final String id) {
      super(parameters, id);
    }

    @Override
    public Control createControl(final Composite parent, final int style) {
      // The button must be assigned before the update call below, which reads it.
      button = new Button(parent, style);
      button.setText(getLabel());
      // setSelection does not fire a selection event, so this first sync does not write back to
      // config.
      update();
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(final SelectionEvent e) {
          // Each click writes the new checked state into config at once.
          setBooleanValue(button.getSelection());
        }
      });
      return button;
    }

    @Override
    public void update() {
      button.setSelection(getBooleanValue());
    }
  }

  private class IntegerParameter extends AbstractParameter {

    private Text text;

    protected IntegerParameter(final IParameters parameters, final String id) {
      super(parameters, id);
    }

    @Override
    public Control createControl(final Composite parent, final int style) {
      final Composite compo = new Composite(parent, SWT.NONE);
      compo.setLayout(new GridLayout(2, false));
      final Label label = new Label(compo, SWT.NONE);
      label.setText(getLabel());
      text = new Text(compo, SWT.BORDER);
      text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Called before the modify listener is added, so filling the field here does not write the
      // value back to config.
      update();
      text.addModifyListener(new ModifyListener() {
        @Override
        public void modifyText(final ModifyEvent e) {
          // Every edit of the field is parsed, and only text that Integer.parseInt accepts reaches
          // config.
          final String val = text.getText();
          try {
            // Non-numeric, empty or out-of-int-range text is dropped, and config keeps the last
            // valid number: typing 12 then 12a leaves 12, and 3000000000 is refused. Negative
            // numbers such as -3 are accepted, since no range check is made here.
            final int value = Integer.parseInt(val);
            setIntegerValue(value);
          }
          catch (final NumberFormatException exception) {
            // We skip invalid values
          }
        }
      });
      return compo;
    }

    @Override
    public void update() {
      final int value = getIntegerValue();
      // Once the listener is attached, this also fires it, and the same value is written back.
      text.setText(Integer.toString(value));
    }
  }

  private class EnumParameter extends AbstractParameter {

    private Combo combo;

    protected EnumParameter(final IParameters parameters, final String id) {
      super(parameters, id);
    }

    @Override
    public Control createControl(final Composite parent, final int style) {
      final Composite compo = new Composite(parent, SWT.NONE);
      compo.setLayout(new GridLayout(2, false));
      final Label label = new Label(compo, SWT.NONE);
      label.setText(getLabel());
      combo = new Combo(compo, SWT.READ_ONLY);
      combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Items must be set before update, because select refers to an item index; items are listed
      // in enum index order.
      combo.setItems(getItems());
      update();
      combo.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(final SelectionEvent e) {
          // The chosen combo index equals the enum index, since getItems fills item i with the
          // label of constant i.
          setEnumIndex(combo.getSelectionIndex());
        }
      });
      return compo;
    }

    private String[] getItems() {
      // Builds the combo labels by asking IParameters for each index in turn, from 0 up to the
      // enum size.
      final int size = getParameters().getEnumSize(getId());
      final String[] items = new String[size];
      for (int i = 0; i < size; i++) {
        items[i] = getParameters().getEnumLabel(getId(), i);
      }
      return items;
    }

    @Override
    public void update() {
      combo.select(getEnumIndex());
    }
  }

  private class ParameterFactory {

    public IParameter createParameter(final IParameters parameters,
      final String paramId) {
      // For an unknown id the type is null, the switch throws NullPointerException, and
      // createPartControl stops at that id.
      final IParameter.Type type = parameters.getType(paramId);
      switch (type) {
      case BOOLEAN:
        return new BooleanParameter(parameters, paramId);
      case INTEGER:
        return new IntegerParameter(parameters, paramId);
      case ENUM:
        return new EnumParameter(parameters, paramId);
      default:
        return null;
      }
    }
  }
}
