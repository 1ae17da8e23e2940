/*
 * Drives a multi-page wizard that flattens a nested structure into a flat CSV structure and
 * creates a map from the input to that output. Page changes go through handlePageChanging, which
 * proposes an output name, builds the repeatable element model and counts the generated columns,
 * each slow step running in the wizard container with a progress monitor. A FlattenerContext
 * shared with the two custom pages carries the selected structure, schemas, model, column count
 * and errors from step to step. On finish, performFinishSubclass builds the flattened schema,
 * writes and saves the output structure, runs any extra processes, then creates, saves and opens
 * the map, checking for cancellation between steps.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.editor.NewMapWizard;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.exporting.ExporterAvroFactory;
import com.valtano.transform.map.StandardMapNodeImpl;
import com.valtano.transform.rep.StructWriterErrorReportImpl;
import com.valtano.transform.rep.avro.AvroSchemaTranslator;
import com.valtano.transform.rep.avro.AvroSchemaTranslatorFactory;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.flattener.AvroFlattenerException;
import org.talend.transform.avro.flattener.map.FlatteningMap;
import org.talend.transform.avro.flattener.model.REMBuilder;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.monitor.StandardProgressMonitor;
import org.talend.transform.avro.flattener.monitor.UnknownProgressMonitor;
import org.talend.transform.avro.flattener.pivot.PivotSelector;
import org.talend.transform.avro.flattener.schema.AvroFlattener;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.schema.SchemaExternalConstants;

public class NewFlatteningMapWizard extends NewMapWizard
    implements IPageChangingListener
{
  private static final Logger _log = LoggerFactory.getLogger(NewFlatteningMapWizard.class);

  private static final String EMPTY_STR = "";
  private static final String PATH_SEP = "/";
  private static final String STRUCT_FOLDER_NAME = "Structures";
  private static final String MAP_FOLDER_NAME = "Maps";
  private static final String NAME_SEP = "_";
  private static final String XML_EXTENSION = ".xml";
  private static final String FLAT_SUFFIX = "flat";

  private NodePage _selectStructPage;
  private NodePage _outputStructPage;
  private REMEditorPage _remEditorPage;
  private GeneratedColumnsPage _generatedColumnsPage;
  /**
   * One selector serves both calls: choosing the pivot right after the model is built, and
   * counting generated columns from that model later.
   */
  private PivotSelector _pivotSelector = new PivotSelector();
  /**
   * Passed to both custom pages in addPages, so wizard and pages read and write the same state
   * object.
   */
  private FlattenerContext _flattenerContext;
  /**
   * Filled once in init from the extension manager; whether each entry runs is decided later by
   * its needRun against the context.
   */
  private List<ExtraFlattenerProcess> _extraFlattenerProcesses = new ArrayList<>();

  public NewFlatteningMapWizard(Editor editor)
  {
    super(editor, StandardMapNodeImpl.class);
    // Created before init and before addPages, because the custom pages receive it in their
    // constructors.
    _flattenerContext = new FlattenerContext();

    init();
  }

  public NodePage getSelectStructPage()
  {
    return _selectStructPage;
  }

  public NodePage getOutputStructPage()
  {
    return _outputStructPage;
  }

  public REMEditorPage getREMEditorPage()
  {
    return _remEditorPage;
  }

  public GeneratedColumnsPage getGeneratedColumnsPage()
  {
    return _generatedColumnsPage;
  }

  public FlattenerContext getFlattenerContext()
  {
    return _flattenerContext;
  }

  /**
   * Copies the registered extra processes only when the manager reports some, so the list stays
   * empty otherwise.
   */
  private void init()
  {
    ExtraFlattenerProcessExtensionManager manager = ExtraFlattenerProcessExtensionManager.getInstance();

    if (manager.hasExtraFlattenerProcesses())
      _extraFlattenerProcesses.addAll(manager.getExtraFlattenerProcesses());
  }

  @Override
  public void createPageControls(Composite parent)
  {
    super.createPageControls(parent);

    // Done after the base controls exist, when the wizard already has its hosting container.
    addPageChangingListener();
  }

  /**
   * WizardDialog and ScrollingWizardDialog are handled in separate branches; any other container
   * type makes page setup fail with an IllegalStateException naming that type.
   */
  private void addPageChangingListener()
  {
    // Register for page changes on whichever supported dialog hosts this wizard
    IWizardContainer wizardContainer = getContainer();
    if (wizardContainer instanceof WizardDialog)
    {
      WizardDialog wizardDialog = (WizardDialog) wizardContainer;
      wizardDialog.addPageChangingListener(this);
    }
    else if (wizardContainer instanceof ScrollingWizardDialog)
    {
      ScrollingWizardDialog wizardDialog = (ScrollingWizardDialog) wizardContainer;
      wizardDialog.addPageChangingListener(this);
    }
    else
    {
      throw new IllegalStateException(NLS.bind(GuiMessages.NewFlatteningMapWizard_UnhandledWizardDialog,
                                               wizardContainer.getClass().getName()));
    }
  }

  @Override
  public boolean needsProgressMonitor()
  {
    // Required so the container can show progress for the runnables passed to getContainer().run
    // below.
    return true;
  }

  @Override
  public void addPages()
  {
    // Create the NewMap & Data Mapper Select Node Page & Titles
    super.addPages();

    // The four extra pages are created only on the first call, while super.addPages still runs on
    // every call.
    if (_selectStructPage != null)
      return;

    _selectStructPage = new NodePage(_editor.getRuntime().getType(150),
                                     64,
                                     _selection);
    // Look for any element beneath the Structures folder
    _selectStructPage.setFilterReposType("Structures", false);
    _selectStructPage.setTitle(GuiMessages.NewFlatteningMapWizard_SelectInputStructureTitle);
    _selectStructPage.setDescription(GuiMessages.NewFlatteningMapWizard_SelectInputStructureDescription);
    _selectStructPage.setSelection(_selection);
    // Added first, so it is the page handlePageChanging expects before the output page.
    addPage(_selectStructPage);

    _outputStructPage = new NodePage(_editor.getRuntime().getType(150),
                                     160);
    _outputStructPage.setAllowWrites(true);
    _outputStructPage.setSelection(_selection);
    // Look for folders only and look from the STRUCT directory for them
    _outputStructPage.setFilterReposType("Structures", true);

    _outputStructPage.setTitle(GuiMessages.NewFlatteningMapWizard_SelectOutputStructureTitle);
    _outputStructPage.setDescription(GuiMessages.NewFlatteningMapWizard_SelectOutputStructureDescription);
    addPage(_outputStructPage);

    // Both custom pages are built on the same context, so each sees what the wizard stores there.
    _remEditorPage = new REMEditorPage(_flattenerContext);
    addPage(_remEditorPage);

    _generatedColumnsPage = new GeneratedColumnsPage(_flattenerContext);
    addPage(_generatedColumnsPage);
  }

  /**
   * Four fixed units (each one a newChild(1) in the finish runnable) plus one per extra process
   * whose needRun is true now; for example, two of three processes needing to run gives 6.
   */
  private int getTotalWork()
  {
    // 1.   Build FSM
    // 2.   Build Flattened Schema
    // 3.   Build flattened structure
    // 4.   Save all
    // 5-N. Extra Flattener Processes if needed

    return getNbrOfRunnableExtraFlattenerProcesses() + 4;
  }

  /**
   * Stops at the first process that needs to run; an empty list gives false.
   */
  private boolean needRunExtraFlattenerProcesses()
  {
    // check if at least one of the registered processes need to run
    for (ExtraFlattenerProcess extraFlattenerProcess : _extraFlattenerProcesses)
    {
      if (extraFlattenerProcess.needRun(_flattenerContext))
        return true;
    }

    return false;
  }

  /**
   * needRun is asked again here, so the total matches the loop in runExtraFlattenerProcesses only
   * when each answer stays the same.
   */
  private int getNbrOfRunnableExtraFlattenerProcesses()
  {
    // get the sum of the number of registered processes that need to be run
    int size = 0;

    for (ExtraFlattenerProcess extraFlattenerProcess : _extraFlattenerProcesses)
    {
      if (extraFlattenerProcess.needRun(_flattenerContext))
        size++;
    }

    return size;
  }

  /**
   * Only the registered processes whose needRun returns true are run here, and each takes one
   * unit of work. A cancel stops before the next process; a process failure is logged
   * and rethrown unchecked so the finish runnable ends.
   */
  private void runExtraFlattenerProcesses(ProgressMonitor monitor)
  {
    try
    {
      // Runs all the registered processes
      for (ExtraFlattenerProcess extraFlattenerProcess : _extraFlattenerProcesses)
      {
        // check if the processes is canceled
        if (monitor.isCanceled())
          return;

        if (extraFlattenerProcess.needRun(_flattenerContext))
          extraFlattenerProcess.run(_flattenerContext, monitor.newChild(1));
      }
    }
    catch (ExtraFlattenerProcessException e)
    {
      _log.error(e.getMessage(), e);
      throw new FlatteningMapException(e);
    }
  }

  /**
   * Exports the structure as Avro schema text, with its root element and documentation, then
   * parses that text back into a Schema object; a parse failure surfaces as Avro's unchecked parse
   * exception.
   */
  private Schema getSchema(StructNode _sourceStructNode)
  {
    ExporterAvro exporter = ExporterAvroFactory.create(_sourceStructNode.getEffectiveRepRuntime());
    exporter.setExportRootElement(true);
    exporter.setIncludeDocumentation(true);
    String exported = exporter.exportStructure(_sourceStructNode).toString();
    Schema schema = new Schema.Parser().parse(exported);

    return schema;
  }

  /**
   * Gives false as soon as any page in the inherited pages list reports itself incomplete, so
   * Finish stays disabled until every page, custom ones included, is complete.
   */
  @Override
  public boolean canFinish()
  {
    // We are NEVER complete unless all the pages are complete
    for (int i = 0; i < pages.size(); i++)
    {
      IWizardPage page = (IWizardPage) pages.get(i);
      if (!page.isPageComplete())
        return false;
    }

    return true;
  }

  @Override
  public void handlePageChanging(PageChangingEvent event)
  {
    Object currentPage = event.getCurrentPage();
    Object targetPage = event.getTargetPage();
    boolean ok = true;

    // Only the forward move from the input page to the output page sets the selected structure and
    // the proposed name.
    if (currentPage == _selectStructPage && targetPage == _outputStructPage)
    {
      // check th selected structure and propose an output name
      StructNode selectedStructure = (StructNode) _selectStructPage.getSelectedNode();
      _flattenerContext.setSelectedStructure(selectedStructure);

      // Initialize the text field
      String inputStructName = selectedStructure.getName();
      // The proposed name is the input name plus "_flat", so a structure "orders" gives
      // "orders_flat".
      _outputStructPage.setNodeName(new StringBuilder(String.valueOf(inputStructName)).append(NAME_SEP).append(FLAT_SUFFIX).toString());
    }

    // The model is rebuilt only when the selected structure changed, so going back and forward
    // keeps the user's edits to the model. A build error leaves the input structure null, and the
    // page stays put when the build was cancelled or failed to run.
    if (currentPage == _outputStructPage && targetPage == _remEditorPage && _flattenerContext.structureHasChanged())
    {
      // check the structure and initialize the model
      _flattenerContext.clearError();
      // Clears the error and column count left by any earlier model, so the columns page cannot
      // show stale values.
      _flattenerContext.clearColumnCount();

      // ok is false when the build was cancelled or the runnable failed; a flattener error still
      // returns true but sets the context error.
      ok = buildREM(_flattenerContext.getSelectedStructure());

      // The input structure is kept only on a clean build; the finish step later reads it to
      // create the map.
      if (ok && !_flattenerContext.hasError())
        _flattenerContext.setInputStructure(_flattenerContext.getSelectedStructure());
      else
        _flattenerContext.setInputStructure(null);
    }

    // Recounted on every forward move to the columns page, so the count follows the model as it is
    // then; with no model, ok stays true and the count stays cleared.
    if (currentPage == _remEditorPage && targetPage == _generatedColumnsPage)
    {
      if (_flattenerContext.getModel() != null)
        ok = computeTotalNbrOfColumns();
    }

    // Setting doit to false keeps the dialog on the current page.
    event.doit = ok;
  }

  /**
   * Runs the export and model build forked and cancelable in the container; the one-element array
   * lets the anonymous runnable set the result. Gives false on cancellation or when the runnable
   * throws or is interrupted.
   */
  public boolean buildREM(StructNode inputStruct)
  {
    final boolean[] result = new boolean[] {true};

    try {

      getContainer().run(true, true, new IRunnableWithProgress()
      {
        public void run(IProgressMonitor mainMonitor) throws InvocationTargetException, InterruptedException
        {
          try
          {
            // The total is unknown, so the monitor is only an activity indicator, converted for
            // the flattener calls.
            mainMonitor.beginTask(EMPTY_STR, IProgressMonitor.UNKNOWN);
            ProgressMonitor monitor = UnknownProgressMonitor.convert(mainMonitor);

            Schema inputSchema = getSchema(inputStruct);

            // Cancellation is checked only after the export; when cancelled, the new input schema
            // is not stored.
            if (monitor.isCanceled())
            {
              result[0] = false;
              return;
            }

            _flattenerContext.setInputSchema(inputSchema);

            try
            {
              REMBuilder builder = new REMBuilder(inputSchema);

              RepeatableElementModel rem = builder.build(monitor);

              // On cancellation the new model is dropped and whatever model the context already
              // held is left unchanged.
              if (!monitor.isCanceled())
              {
                _flattenerContext.setModel(rem);
                _pivotSelector.selectPivot(rem, monitor);
              }
              else
              {
                result[0] = false;
              }
            }
            catch (AvroFlattenerException e)
            {
              // A flattener error clears the model and records its message, which
              // handlePageChanging then checks with hasError.
              _flattenerContext.setModel(null);
              _flattenerContext.setErrorMessage(e.getMessage());
            }
          }
          finally
          {
            mainMonitor.done();
          }
        }
      });
    }
    catch (InvocationTargetException | InterruptedException e)
    {
      // The container wraps any exception thrown by the runnable, unchecked ones included, in
      // InvocationTargetException, so export failures end here.
      _log.error(e.getMessage(), e);
      // Re-flags the thread only when it was interrupted; a failed run returns false.
      if (e instanceof InterruptedException)
        Thread.currentThread().interrupt();
      result[0] = false;
    }

    return result[0];
  }

  /**
   * Same runnable pattern as buildREM; the count is stored only when not cancelled. A thrown or
   * interrupted run is logged but leaves the result true, so the page change goes ahead with the
   * count left cleared.
   */
  public boolean computeTotalNbrOfColumns()
  {
    final boolean[] result = new boolean[] {true};

    try {

      getContainer().run(true, true, new IRunnableWithProgress()
      {
        public void run(IProgressMonitor mainMonitor) throws InvocationTargetException, InterruptedException
        {
          try
          {
            mainMonitor.beginTask(EMPTY_STR, IProgressMonitor.UNKNOWN);
            ProgressMonitor monitor = UnknownProgressMonitor.convert(mainMonitor);

            // The count is a long; translate later narrows it to int for the task length.
            long columnSize = _pivotSelector.computeTotalNumberOfGeneratedColumns(_flattenerContext.getModel(), monitor);

            if (monitor.isCanceled())
            {
              result[0] = false;
              return;
            }

            _flattenerContext.setColumnCount(columnSize);
          }
          finally
          {
            mainMonitor.done();
          }
        }
      });
    }
    catch (InvocationTargetException | InterruptedException e)
    {
      _log.error(e.getMessage(), e);
      if (e instanceof InterruptedException)
        Thread.currentThread().interrupt();
    }

    return result[0];
  }

  /**
   * Strips a single leading slash only, so "//a" becomes "/a".
   */
  private String removeSepIfNeeded(String path)
  {
    if (path.startsWith(PATH_SEP))
    {
      return path.substring(1);
    }

    return path;
  }

  /**
   * Turns a workspace folder path into a store path relative to the Structures folder, using plain
   * text prefix checks. Example: folder "/Proj/Structures/sub", project "Proj", name "orders_flat"
   * gives "Proj/Structures/sub", then "/Structures/sub", "Structures/sub", "/sub" and finally
   * "/sub/orders_flat". A folder of exactly "/Proj/Structures" ends empty and gives just
   * "orders_flat".
   */
  private String getOutputStructStorePath(String outputStructName, String folder, String projectName)
  {
    // compute the store path : remove project name and Structures folder, then append struct name
    String folderPath = folder;

    folderPath = removeSepIfNeeded(folderPath);

    if (folderPath.startsWith(projectName))
      folderPath = folderPath.substring(projectName.length());

    folderPath = removeSepIfNeeded(folderPath);

    if (folderPath.startsWith(STRUCT_FOLDER_NAME))
      folderPath = folderPath.substring(STRUCT_FOLDER_NAME.length());

    folderPath = new StringBuilder(folderPath.isEmpty() ? EMPTY_STR : new StringBuilder(folderPath).append(PATH_SEP))
                                                                                                        .append(outputStructName).toString();

    return folderPath;
  }

  @Override
  // Called on Finish to create a new Empty Map -- override so we can open
  // it since we put some other pages in front of this that can change the
  // input/output store names.
  protected boolean performFinishSubclass()
  {
    final boolean[] result = new boolean[] {true};

    // The project comes from the base wizard's action and is used for every structure and map
    // lookup below.
    IProject project = _action.getProject();

    AvroFlattener flattener = new AvroFlattener();
    // The custom property filter is registered before the custom properties are set and before any
    // build step runs.
    flattener.addCustomPropFilter(new CustomPropertyFilterImpl());

    String outputStructName = _outputStructPage.getResource();
    _flattenerContext.setOutputStructureName(outputStructName);
    IPath outputStructFolderPath = _outputStructPage.getContainerFullPath();

    String storePath = getOutputStructStorePath(outputStructName, outputStructFolderPath.toString(),
                                                _action.getProject().getName());

    // set required store path and default representation
    flattener.updateCustomProp("talend.store.path", storePath);
    flattener.updateCustomProp("talend.default.rep", SchemaExternalConstants.Representation.CSV.name());

    // set the flattened schema name
    flattener.setFSMName(outputStructName);

    try {

      // Forked and cancelable; the monitor total comes from getTotalWork, and each step after the
      // first runs only while not cancelled.
      getContainer().run(true, true, new IRunnableWithProgress()
      {
        public void run(IProgressMonitor mainMonitor) throws InvocationTargetException, InterruptedException
        {
          ProgressMonitor monitor = StandardProgressMonitor.convert(mainMonitor);

          try
          {
            monitor.beginTask(EMPTY_STR, getTotalWork());

            // The flattened schema model is built from the exported input schema and the model as
            // edited on the REM page.
            FlattenedSchemaModel fsm = flattener.buildFSM(_flattenerContext.getInputSchema(), monitor.newChild(1),
                                                          _flattenerContext.getModel());
            _flattenerContext.setFlattenedSchemaModel(fsm);
            // Stays null if cancellation comes before the schema step; the translate block then
            // also skips, since cancellation is checked again.
            Schema outputSchema = null;

            if (!monitor.isCanceled())
            {
              outputSchema = flattener.buildSchema(fsm, monitor.newChild(1));
              _flattenerContext.setOutputSchema(outputSchema);
            }

            if (!monitor.isCanceled())
            {
              RuntimeEngineInternal runtime = _editor.getRuntimeEngine();
              ExecutionStatusImpl results = new ExecutionStatusImpl(runtime);
              ProgressMonitor subMonitor = monitor.newChild(1);
              // The listener receives the column count from the columns page so its progress text
              // can show a total.
              TranslateListener listener = new TranslateListener(results, _flattenerContext.getColumnCount(), subMonitor);

              try
              {
                translate(runtime, SchemaExternalConstants.Representation.CSV, outputSchema, listener, subMonitor);
              }
              catch (IOException e)
              {
                _log.error(e.getMessage(), e);
                // Rethrown unchecked so the container wraps it in InvocationTargetException, which
                // the outer catch turns into a false result.
                throw new RuntimeException(e);
              }
            }

            // The saved structure is found at the store path plus ".xml", e.g.
            // "/sub/orders_flat.xml".
            String outputStructPath = new StringBuilder(String.valueOf(storePath)).append(XML_EXTENSION).toString();

            if (!monitor.isCanceled())
            {
              monitor.subTask(NLS.bind(GuiMessages.NewFlatteningMapWizard_SavingFlattenedStructure, outputStructName));
              // Looks the output structure up by that path within the project and saves it before
              // the Structures folder is refreshed.
              StructNode outputStruct = ((RuntimeEngineInternal) (_editor.getRuntime())).findStruct(project,
                                                                                                    outputStructPath);
              outputStruct.uiSave();

              FlatteningMapUtils.refreshStructFolder(project);
            }

            // Extra processes run after the output structure is saved and before the map is
            // created.
            if (!monitor.isCanceled() && needRunExtraFlattenerProcesses())
            {
              runExtraFlattenerProcesses(monitor);
            }

            if (!monitor.isCanceled())
            {
              // The node created by the base wizard is saved first, because its name is read below
              // and it is forgotten once the map exists.
              _createdNode.uiSave();

              // Prefixes "Structures" and adds a slash only when missing: "/sub/orders_flat.xml"
              // becomes "Structures/sub/orders_flat.xml" and "orders_flat.xml" becomes
              // "Structures/orders_flat.xml".
              String outputStructFullPath = new StringBuilder(STRUCT_FOLDER_NAME)
                                                                                 .append(outputStructPath.startsWith(PATH_SEP)
                                                                                                                               ? outputStructPath
                                                                                                                               : new StringBuilder(PATH_SEP).append(outputStructPath)
                                                                                                                                                            .toString())
                                                                                                                                                                        .toString();

              String newMapPath = _action.getPath().toString();

              // Retrieves the resource parent folder from Editor View.
              String newMapFolder = FlatteningMapUtils.getResourceFolderPath(newMapPath, MAP_FOLDER_NAME);

              String newMapName = _createdNode.getName();

              // Creates the data mapper
              FlatteningMap map = FlatteningMapUtils.createAndSaveFlatteningMap(_flattenerContext.getInputStructure(),
                                                                                outputStructFullPath,
                                                                                newMapFolder,
                                                                                _flattenerContext.getFlattenedSchemaModel(),
                                                                                newMapName,
                                                                                project,
                                                                                monitor.newChild(1));

              monitor.subTask(NLS.bind(GuiMessages.NewFlatteningMapWizard_SavingFlatteningMap, newMapName));

              // Forgets the node created by the NewMapWizard
              _editor.getRuntime().forgetMainNode(_createdNode);

              // Loads and opens the data mapper
              ((RuntimeEngineInternal) (_editor.getRuntime())).findMap(project, map.getMapPath());
              FlatteningMapUtils.refreshMapFolder(project);

              FlatteningMapUtils.setMapRepresentations(map, project, true);
              FlatteningMapUtils.openMap(map, project);
            }
          }
          finally
          {
            // Any cancellation during the steps makes the finish return false; exceptions still
            // propagate to the container.
            if (monitor.isCanceled())
              result[0] = false;

            monitor.done();
          }
        }
      });
    }
    catch (InvocationTargetException | InterruptedException e)
    {
      _log.error(e.getMessage(), e);
      if (e instanceof InterruptedException)
        Thread.currentThread().interrupt();
      // A failed or interrupted run also returns false; the interrupt flag is set again only for
      // an interruption.
      result[0] = false;
    }

    return result[0];
  }

  /**
   * Builds the flattened structure from the output schema, with CSV as the default representation;
   * the task length is the column count narrowed to int.
   */
  private void translate(RuntimeEngineInternal runtime,
                         SchemaExternalConstants.Representation defaultRep,
                         Schema schema,
                         AvroSchemaTranslator.Listener listener,
                         ProgressMonitor monitor) throws IOException
  {
    monitor.beginTask(GuiMessages.NewFlatteningMapWizard_BuildFlattenedStructure,
                      (int) (_flattenerContext.getColumnCount()));

    // All structures are in the "Structures" folder
    IContainer parentDir = _action.getProject().getFolder(STRUCT_FOLDER_NAME);
    AvroSchemaTranslator translator = AvroSchemaTranslatorFactory.create(defaultRep,
                                                                         runtime,
                                                                         parentDir,
                                                                         _cAction,
                                                                         listener,
                                                                         schema);

    // The flattener monitor is adapted to an Eclipse monitor for the translator's progress
    // reporting.
    translator.translate((IProgressMonitor) monitor.adapt(IProgressMonitor.class));
  }

  /**
   * Connects translator callbacks to the sub-monitor and reports errors through the inherited
   * report built on the execution status. Both schema callbacks return false once the monitor is
   * cancelled.
   */
  private class TranslateListener extends StructWriterErrorReportImpl implements AvroSchemaTranslator.Listener
  {
    private ProgressMonitor monitor;
    private long size;
    private long counter = 0;

    public TranslateListener(ExecutionStatusInternal results, long size, ProgressMonitor monitor)
    {
      super(results);
      this.size = size;
      this.monitor = monitor;
    }

    @Override
    public boolean aboutToTranslate(Schema schema)
    {
      return !monitor.isCanceled();
    }

    @Override
    public boolean translated(Schema schema)
    {
      return !monitor.isCanceled();
    }

    @Override
    public void primitiveVisited(String name)
    {
      // Each visited primitive counts one unit; every tenth updates the subtask text, for example
      // "20/57 (price)".
      counter++;
      monitor.worked(1);
      if (counter % 10 == 0)
        monitor.subTask(new StringBuilder(String.valueOf(counter)).append("/") //$NON-NLS-1$
                                                                  .append(size) //$NON-NLS-1$
                                                                  .append(" (") //$NON-NLS-1$
                                                                  .append(name)
                                                                  .append(")").toString()); //$NON-NLS-1$
    }
  }
}
