/*
 * Runs the workbench side of the transform designer. It builds the runtime engine and dependency
 * manager when a workspace opens, and it hooks selection, double-click and expansion listeners
 * into each common navigator it finds. Requests to open, show, refresh or close main nodes are
 * routed to the matching EditorMainObject parts on the active page. Showing a node goes through
 * showNode, which chooses synchronous or asynchronous UI execution, and then doShowNode, which
 * dispatches on the node kind and uses a stack to guard against re-entry. Results views, test-case
 * runs and many static test flags share this instance, and resetTest restores those flags between
 * tests.
 */
package com.valtano.transform.editor;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseExecutionStatus;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Environment;
import com.valtano.base.IBaseTree;
import com.valtano.base.ImportExportBase;
import com.valtano.base.MainNodeListener;
import com.valtano.base.NodeSelectListener;
import com.valtano.base.ReposDelegate;
import com.valtano.base.ResourceHelper;
import com.valtano.base.RunnableWithProgressMonitor;
import com.valtano.base.file.TransformFileHandlerExtensionManager;
import com.valtano.gui.AppEditorImpl;
import com.valtano.gui.AppPartActions;
import com.valtano.gui.BugReportDialog;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiHandler;
import com.valtano.gui.GuiTree;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.NavigatorInfo;
import com.valtano.gui.NavigatorTreeAdaptorImpl;
import com.valtano.gui.PropertySheet;
import com.valtano.gui.ResourceSelectDialog;
import com.valtano.gui.eclipse.FilteredMainNodesSelectionDialog;
import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.transform.CommandLineRuntime;
import com.valtano.transform.EditorApi;
import com.valtano.transform.Icons;
import com.valtano.transform.NodeTypesEditor;
import com.valtano.transform.RuntimeEditor;
import com.valtano.transform.TransformCap;
import com.valtano.transform.TransformCapSet;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.db.DatabaseNodeImpl;
import com.valtano.transform.editor.dsql.DsqlMapFileUtils;
import com.valtano.transform.editor.results.ResultsDialog;
import com.valtano.transform.editor.results.ResultsView;
import com.valtano.transform.editor.search.SearchQuery;
import com.valtano.transform.editor.search.SearchResultPage;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.func.UserFuncNode;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterTypesCreatorGui;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.map.MapRefNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextImpl;
import com.valtano.transform.runtime.MapInputReader;
import com.valtano.transform.runtime.MapOrStructRuntimeImpl;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.runtime.RuntimeResourceListener;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructReader;
import com.valtano.transform.testsuite.TestCaseNode;
import com.valtano.transform.testsuite.TestCaseState;
import com.valtano.transform.testsuite.TestCaseValueNode;
import com.valtano.transform.testsuite.TestExecutionView;
import com.valtano.util.BugReport;
import com.valtano.util.ImpossibleException;
import com.valtano.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener3;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.navigator.NavigatorFilterService;
import org.eclipse.ui.internal.navigator.extensions.NavigatorContentDescriptor;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewFolderResourceWizard;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.api.RuntimeEngine;
import org.talend.transform.runtime.common.CommonExecutionStatus;

/**
 * This is the main editor class.
 */

public class Editor extends AppEditorImpl implements GuiAppEditor, Runnable,
        RuntimeEditor
{
    /**
     * Logger for the whole class. Many debug messages are built only after isDebugEnabled()
     * returns true, so the string concatenation is skipped when debug logging is off.
     */
    private static final Logger _log          = LoggerFactory
                                                      .getLogger(Editor.class);

    public static final String  FUNC_NAVIGATOR_ID     = "com.valtano.transform.funcNavigator";

    /**
     * Perspective id compared in the perspective listener. While this perspective is active, the
     * transform command context is activated, and it is deactivated when another perspective takes
     * over.
     */
    public static final String  PERSPECTIVE_ID        = "com.valtano.transform.perspective";

    /**
     * Name of the project that createDefaultProject creates. In assume-empty mode,
     * createDefaultProject also looks for an existing project with this name and skips creation if
     * it finds one.
     */
    public static final String  DEFAULT_PROJECT       = "Default Project";

    /** Option flag for running in test mode */
    public static final int TEST = 1;

    /** Set once the editor has been disposed */
    protected boolean           _disposed;

    /** Listener for changes to the editor prefs */
    protected IPropertyChangeListener _propertyChangeListener;

    /**
     * Created once in postSetWindowInit and then added to _window. The null check there keeps a
     * second window setup from adding another listener, and dispose removes it from the same
     * window.
     */
    protected IPerspectiveListener3 _perspectiveListener;

    /** Listener for messages from the log */
    protected ILogListener      _logListener;

    /**
     * Facade over the runtime engine, built in createRuntime and also stored in the base class as
     * _appEditorApi. closeWorkspace and dispose clear it, so getEditorApi returns null before a
     * runtime is created, after a failed runtime start, and after shutdown.
     */
    protected EditorApi         _editorApi;

    /** Display the expression as a tree */
    public static final boolean EXPR_SHOW_TREE      = true;

    /** Display the expression as text */
    public static final boolean EXPR_SHOW_TEXT      = false;

    /** Open structures with the editor */
    public static final boolean OPEN_STRUCT_EDITABLE       = true;

    /** Open structures with the property sheet */
    public static final boolean OPEN_STRUCT_READONLY       = false;

    /** Don't display any lines in the mapper */
    public static final int MAP_LINES_NONE = 0;

    /** Display lines in the maper for the selected node */
    public static final int MAP_LINES_SELECTED = 1;

    /** Display lines in the mapper for all the nodes */
    public static final int MAP_LINES_ALL = 2;

    /**
     * Created by initializePrefs. getPreferenceStore and every preference getter and setter in
     * this class go through it, so initializePrefs must run before any of them.
     */
    protected EditorPrefs       _editorPrefs;

    /**
     * Holds the nodes that doShowNode is currently showing. A node that is already on the stack is
     * skipped, which stops endless recursion between a node and its enclosing node. init creates
     * the stack.
     */
    protected Stack             _showNodeStack;

    /** Last ResultsView that was deactivated (used for context menu) */
    protected ResultsView       _lastResultsViewDeactivated;

    /**
     * When non-null, getCurrentMainObjectEditor returns this part instead of the page's active
     * editor. Code that runs while that editor is still initialising therefore treats it as the
     * current editor.
     */
    EditorMainObject            _initializingEditor;

    /** Results views that have been shown */
    protected Set<IViewPart>    _resultsViews   = new HashSet<IViewPart>();

    /**
     * Navigator state keyed by viewer id. initNavigator fills it; partClosed, perspectiveClosed
     * and unhookFromNavigators remove entries. It stays null until init runs, and getNavigatorInfo
     * and initNavigator check for that.
     */
    protected Map<String, NavigatorInfo> _navigatorInfo;

    /**
     * This is the last result from the last execution. It is useful for tests
     * to get at results that happen in long running threads.
     */
    public static ExecutionStatusInternal _testResults;

    /** Used by tests to specify that the file to open is not found */
    public static boolean        _testFileNotFoundDelete;

    /**
     * When opening a main node, the file was not found, so a new main node was
     * created
     */
    public static boolean        _testGotFileNotFound;

    /**
     * Used by test suite to signal that we expect to have a bug report sent,
     * and it's ok
     */
    public static boolean        _testExpectedBugReport;

    /** Exception a bug report was generated about */
    public static Throwable      _testBugReportException;

    /** The error message passed to BugReport */
    public static String         _testBugReportMessage;

    /** Used by tests to discard unsaved main nodes when closing them */
    public static boolean        _testDiscardUnsavedNode;

    /**
     * Test case that executeTestList is running. It is set before each case runs, so test code can
     * see which case is executing or was executed last.
     */
    public static TestCaseState  _testCaseState;

    /**
     * When true, showResultsViewAsync calls showResultsView directly instead of queuing it on the
     * display.
     */
    public static boolean        _testForceSyncResults;

    /**
     * Set by doTheOpen when the workbench opens an editor for a node but the returned part is not
     * an EditorMainObject.
     */
    public static boolean        _testPartOpenFailed;

    /**
     * Puts every static test flag of this class back to its default and calls resetTest on the
     * collaborating classes, so state from one test does not leak into the next. The workbench's
     * RUN_IN_BACKGROUND preference is forced to true first.
     */
    public static void resetTest()
    {
        WorkbenchPlugin.getDefault().getPreferenceStore().setValue(
                "RUN_IN_BACKGROUND", true);
        _testFileNotFoundDelete = false;
        _testGotFileNotFound = false;
        _testExpectedBugReport = false;
        _testBugReportException = null;
        _testBugReportMessage = null;
        _testDiscardUnsavedNode = false;
        _testForceSyncResults = false;
        _testPartOpenFailed = false;
        _testResults = null;
        _testCaseState = null;
        AppRuntimeImpl.resetTest();
        BaseNodeImpl.resetTest();
        ImportExportBase.resetTest();
        MapRuntimeImpl.resetTest();
        ExecutionStatusImpl.resetTest();
        AppPartActions.resetTest();
        ResourceHelper.resetTest();
        ResourceSelectDialog.resetTest();
        ElemNode.resetTest();
        TransformCapSet.resetTest();
        StructNodeImpl.resetTest();
        SearchQuery.resetTest();
        SearchResultPage.resetTest();
        Importer.resetTest();
        AbstractEditorContributor.resetTest();
        DocRefSelectionSupport.resetTest();
        EditorTestDocViewerImpl.resetTest();
        AppEditorImpl.resetTest();
        ReposDelegate.resetTest();
        StructReader.resetTest();
        Util.resetTest();
        MapOrStructRuntimeImpl.resetTest();
        MapOrStructRuntimeImpl.resetTest();
        MapElemNode.resetTest();
        DatabaseNodeImpl.resetTest();
        MapExecutionContextImpl.resetTest();
        DocumentViewPanel.resetTest();
        TestContext.resetTest();
        Importer.resetTest();
        PropertySheet.resetTest();
        BugReportDialog.resetTest();
        CommandLineRuntime.resetTest();
        MapInputReader.resetTest();
    }

    /**
     * Use the active workbench window if no window has been set yet.
     */
    protected void setupWindow()
    {
        // Only binds a window when none is set yet; later calls keep the existing _window. This
        // lets getOrCreateEditor call the method on every lookup without replacing the window.
        if (_window == null) {
            // Try to find a page on the current window
            IWorkbenchWindow window = null;
            // PlatformUI.getWorkbench throws when no workbench is running. The exception is
            // swallowed here and _window stays null.
            try {
                window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            }
            catch (Exception e) {
                // If this is thrown, it will be taken care of by the
                // general mechanism
            }
            // No active window, for example during startup, leaves _window unset. init then finds
            // no page, and initNavigators registers nothing.
            if (window != null) {
                setWindow(window);
            }
        }
    }

    /**
     * Starts the plugin bundle explicitly. A BundleException is reported through Util.impossible
     * instead of being passed to the caller.
     */
    protected void activateBundle()
    {
        Bundle rb = Platform.getBundle("com.valtano.transform");
        try {
            rb.start();
        }
        catch (BundleException e) {
            Util.impossible("Failed to start Editor bundle: "
                    + "com.valtano.transform", e);
        }
    }

    /**
     * Initialize the editor.
     */
    protected void init()
    {
        System.setProperty("eclipse.registry.nulltoken", "true");

        // The map must exist before initNavigators runs, because initNavigator returns null and
        // registers nothing while _navigatorInfo is null.
        _navigatorInfo = new HashMap<String, NavigatorInfo>();
        // A window must be set before the navigators, because initNavigator returns null when
        // getWorkbenchPage() has no page.
        setupWindow();
        initNavigators();
        // In batch test mode startShowingProgress leaves progress dialogs off. Otherwise it turns
        // them on.
        startShowingProgress();

        // Created last. doShowNode pushes and pops on this stack, so showNode must not run before
        // init.
        _showNodeStack = new Stack<BaseNode>();
    }

    @Override
    protected void initIconManager()
    {
        // The base icon manager is set up first. After that the images directory and the Icons
        // number table are set, so lookups by Icons constants resolve to files under images.
        super.initIconManager();
        getIconManager().setImagesDir("images");
        getIconManager().setIconNumberMap(Icons._icons);
    }

    public void setupTesting(int options)
    {
        // Incarnation checking is turned back on at every call and is turned off again only when
        // the TEST bit is in options. For example, options 0 gives ignore false and no batch mode,
        // while options 1 (TEST) gives batch test mode and ignore true.
        Environment.setIgnoreIncarnation(false);

        if ((options & TEST) != 0) {
            setBatchTestMode(true);
            Environment.setIgnoreIncarnation(true);
        }
    }

    public void initializePrefs()
    {
        // Must run before any preference accessor such as getExprDisplayMode or
        // getPreferenceStore, since all of them read the store through _editorPrefs.
        _editorPrefs = new EditorPrefs(this);
    }

    /**
     * Creates the dependency trakcer - this must be done when the runtime is
     * set.
     */
    @Override
    protected void createDependencyManager()
    {
        // The base class creates _dependencyManager. The nature setting, the workspace-open call
        // and the resource listener below all use it, so they must follow this call.
        super.createDependencyManager();
        _dependencyManager
                .setProjectNature("com.valtano.transform.runtime.nature");

        // Tell the map engine the worksapce is open
        getRuntime().getProjectProperties().openWorkspace(getRuntime());

        // Listen for resource changes
        _dependencyManager.addResourceListener(new RuntimeResourceListener());
    }

    @Override
    protected void createRuntime()
    {
        super.createRuntime();
        try {
            // The runtime is created against this editor. The code below reads _runtime and casts
            // it to RuntimeEngineInternal, so _runtime must be set once this call returns.
            RuntimeFactoryInternal.createRuntime(this, 9);

            // A closed runtime means initialisation failed. Bug report dialogs are disabled, and
            // the method returns before the editor API, the default project and the current
            // project are set up, which leaves _editorApi null.
            if (_runtime.isClosed()) {
                // Runtime fails to initialize, no sense showing an angry
                // crash dialog
                BugReportDialog.disable();
                return;
            }

            // Setup the prebuilt types for the editor
            ImporterTypesCreatorGui ithg = new ImporterTypesCreatorGui();
            ithg.setupImporterTypesForGui((RuntimeEngineInternal) _runtime);

            // One EditorApi instance serves as both this class's _editorApi and the base class's
            // _appEditorApi, so both views of the API stay in step.
            _editorApi = new EditorApi(getRuntimeEngine(), this);
            _appEditorApi = _editorApi;
            // Runs before the project scan, so a default project created here can be chosen as the
            // current project.
            createDefaultProject(_runtime);

            // Set the default project
            IProject defaultProject = null;

            // Without an initial project from the capabilities, the workspace is scanned. The loop
            // does not break, so when several accessible projects carry either accepted nature,
            // the last one in getProjects order becomes current. If none qualifies, the current
            // project is left unchanged.
            String initialProject = getCapabilities().getInitialProject();
            if (initialProject == null) {
                IProject[] projects = _runtime.getWorkspaceRoot().getProjects();
                for (int i = 0; i < projects.length; i++) {
                    if (projects[i].isAccessible()
                            && (projects[i].getDescription()
                                    .hasNature("com.valtano.transform.runtime.nature") || projects[i].getDescription()
                                    .hasNature("org.talend.core.talendnature"))) {
                        defaultProject = projects[i];
                    }
                }
                if (defaultProject != null) {
                     _runtime.setCurrentProject(defaultProject);
                }
            }
            else {
                 // An initial project name from the capabilities takes precedence over the scan
                 // and is passed to the runtime by name.
                 _runtime.setCurrentProject(initialProject);
            }

            // If the project has the Documents folder instead of the
            // Sample Data folder, rename it
            StringBuffer projectsChanged = new StringBuffer();
            // Checks each accessible, writable project that carries either accepted nature. A
            // project with no Sample Data folder but with a Documents folder has that folder moved
            // to the Sample Data path, and each move adds one line to a summary.
            IProject[] projects = _runtime.getWorkspaceRoot().getProjects();
            for (int i = 0; i < projects.length; i++) {
                if (projects[i].isAccessible()
                        && projects[i].getResourceAttributes() != null
                        && !projects[i].getResourceAttributes().isReadOnly()
                        && (projects[i].getDescription().hasNature("com.valtano.transform.runtime.nature") || projects[i]
                                .getDescription().hasNature("org.talend.core.talendnature"))) {
                    IResource f = ResourceHelper.getProjectFolder(projects[i],
                                                             "Sample Data",
                                                             _runtime);
                    // The rename only happens when Sample Data is missing or does not exist, so a
                    // project that already has both folders is left alone. findMember returns null
                    // when there is no Documents member, which also skips the move.
                    if ((f == null) || !f.exists()) {
                        f = projects[i].findMember("Documents");
                        if ((f != null) && f.exists() && (f instanceof IFolder))
                        {
                            try {
                                // The folder is moved with force set to true and no progress
                                // monitor. On CoreException an error naming the project is shown,
                                // and the loop continues with the next project.
                                f.move(ResourceHelper.getProjectPath(projects[i],
                                                               "Sample Data",
                                                               _runtime),
                                       true,
                                       null);
                                projectsChanged.append("\n" + projects[i].getName()
                                                        + ": " + f.getName()
                                                        + " -> " + "Sample Data");
                            }
                            catch (CoreException e) {
                                showError(NLS
                                                .bind(GuiMessages.Editor_RenameFailed,
                                                      new Object[] {
                                                              projects[i].getName(),
                                                              "Documents",
                                                              "Sample Data" }));
                            }
                        }
                    }
                }
            }
            // One info dialog summarises all the renames. For example, two renamed projects A and
            // B produce two lines, "A: Documents -> Sample Data" and "B: Documents -> Sample
            // Data".
            if (projectsChanged.length() > 0) {
                showInfo(GuiMessages.Editor_DocFoldersRenamedTitle,
                         NLS.bind(GuiMessages.Editor_OldDocRenamed,
                                  new Object[] { projectsChanged }));
            }

        }
        catch (Throwable ex) {
            // Any failure during startup is stored as the dead-editor exception and message that
            // the base class keeps.
            _deadEditorException = ex;
            _deadEditorMessage = "Failed to start Data Transformer Designer";

            // A ClassCastException whose message mentions xerces gets its own message pointing at
            // the endorsed directory. The editor is then disposed, any error from dispose is
            // ignored, and the method returns without rethrowing.
            if (ex instanceof ClassCastException
                    && ex.getMessage().contains("xerces")) {
                // More helpful error message about the xerces libraries
                _deadEditorMessage = "Failed to start Data Transformer Designer "
                        + "because the Xerces libaries are likely in the Java endorsed directory, "
                        + "please remove these from your JAVA_HOME/libs/endorsed directory";
                showError(_deadEditorMessage);
                try {
                    dispose();
                }
                catch (Throwable e) {
                }
                return;
            }

            // Util.impossible ends in an ImpossibleException. It is caught here only so the editor
            // can be disposed before the same exception is rethrown.
            try {
                Util.impossible(ex);
            }
            catch (ImpossibleException t) {
                dispose();
                throw t;
            }
        }
    }

    @Override
    public void addNewWizards(MenuManager mm)
    {
        // Don't create projects or folders for talend - it makes no sense
        if (!Environment.isTalendStudio()) {
            // Project creation is delegated to NewProjectWizard.runWizard; no dialog is built
            // here.
            IAction action = new Action(GuiMessages.Editor_Project) {
                @Override
                public void run()
                {
                    NewProjectWizard.runWizard();
                }
            };
            action.setImageDescriptor(getIconManager().getImageDescriptor(
                                                                          Icons.PROJECT_CLOSED));
            action.setDescription(GuiMessages.Editor_CreateProject);
            mm.add(action);

            action = new Action(GuiMessages.Editor_Folder) {
                @Override
                public void run()
                {
                    // The folder wizard is initialised with the current navigator selection, so it
                    // proposes the selected container as the parent. It is shown in a
                    // ScrollingWizardDialog titled and linked to the standard new-folder help
                    // context.
                    BasicNewFolderResourceWizard wizard = new BasicNewFolderResourceWizard();
                    wizard.init(PlatformUI.getWorkbench(),
                                getCurrentSelection());
                    wizard.setNeedsProgressMonitor(true);

                    ScrollingWizardDialog dialog = new ScrollingWizardDialog(getShell(),
                                                                             wizard);
                    dialog.create();
                    dialog.getShell()
                            .setText(IDEWorkbenchMessages.CreateFolderAction_title);
                    PlatformUI
                            .getWorkbench()
                            .getHelpSystem()
                            .setHelp(dialog.getShell(),
                                     "org.eclipse.ui.ide.new_folder_wizard_context");
                    dialog.open();
                }
            };
            action.setImageDescriptor(getIconManager().getImageDescriptor(
                                                                          Icons.FOLDER));
            action.setDescription(GuiMessages.Editor_CreateNewFolder);
            mm.add(action);

            action = new Action(GuiMessages.Editor_File) {
                @Override
                public void run()
                {
                    // Same steps as the folder action, but the wizard is shown in a plain
                    // WizardDialog with the new-file title and help context.
                    BasicNewFileResourceWizard wizard = new BasicNewFileResourceWizard();
                    wizard.init(PlatformUI.getWorkbench(),
                                getCurrentSelection());
                    wizard.setNeedsProgressMonitor(true);
                    WizardDialog dialog = new WizardDialog(getShell(), wizard);
                    dialog.create();
                    dialog.getShell()
                            .setText(IDEWorkbenchMessages.CreateFileAction_title);
                    PlatformUI
                            .getWorkbench()
                            .getHelpSystem()
                            .setHelp(dialog.getShell(),
                                     "org.eclipse.ui.ide.new_file_wizard_context");
                    dialog.open();
                }
            };
            action.setImageDescriptor(getIconManager().getImageDescriptor(
                                                                          Icons.FILE));
            action.setDescription(GuiMessages.Editor_CreateNewFile);
            mm.add(action);

            // The separator divides these three actions from the entries that super.addNewWizards
            // adds next.
            mm.add(new Separator());
        }
        super.addNewWizards(mm);
    }

    /** Add in plugin specific new wizards */
    protected String addAdditionalNewWizards()
    {
        // Returns the text of an XML wizard element for the project wizard. The category id comes
        // from the capabilities, and the class attribute uses NewProjectWizard's class name, so
        // the entry points at the same wizard the Project action runs.
        return "<wizard \n"
                + "  category='"
                + getCapabilities().getCategoryId()
                + "' \n"
                + "  class='"
                + NewProjectWizard.class.getName()
                + "' \n"
                + "  descriptionImage='images/prj_obj.gif' \n"
                + "  icon='images/prj_obj.gif'\n"
                + "  id='com.valtano.transform.wizard.project'\n"
                + "  name='Project'\n"
                + "  project='true'>\n"
                + "  <description>\n"
                + "    Creates a data mapper project.\n"
                + "  </description>\n"
                + "</wizard>\n";
    }

    /**
     * Ignore the next selection event for a given navigator
     */
    void ignoreNextSelection(String viewerId)
    {
        // Unknown viewer ids are ignored. The flag is used by that navigator's selection listener,
        // which drops exactly one following selection event and then clears the flag.
        NavigatorInfo ni = getNavigatorInfo(viewerId);
        if (ni == null) {
            return;
        }
        ni._ignoreNextSelection = true;
    }

    /** Return the NavigatorInfo for the given navigator */
    public NavigatorInfo getNavigatorInfo(String viewerId)
    {
        // Null before init creates the map, so callers must handle a null result as well as an
        // unregistered id.
        if (_navigatorInfo == null) {
            return null;
        }
        return _navigatorInfo.get(viewerId);
    }

    /**
     * Return the navigator for the given viewer id
     */
    public CommonNavigator getNavigator(String viewerId)
    {
        // Returns null for a viewer id that initNavigator never registered or that was removed
        // since.
        NavigatorInfo ni = _navigatorInfo.get(viewerId);
        if (ni != null) {
            return ni._cn;
        }
        return null;
    }

    /**
     * Return the current navigator info (based on the active page, it's
     * perspective)
     */
    public NavigatorInfo getCurrentNavigatorInfo()
    {
        // Without a page or a perspective, no navigator can be current.
        if (getWorkbenchPage() == null) {
            return null;
        }

        if (getWorkbenchPage().getPerspective() == null) {
            return null;
        }
        String perspectiveId = getWorkbenchPage().getPerspective().getId();
        // Two passes over the map. The first returns any entry registered under the active
        // perspective id; the second returns the default navigator for the mode, whatever its
        // perspective. If several entries share a perspective, map iteration order decides. In
        // standalone mode with only the project explorer registered, both passes miss and the
        // result is null.
        if (_navigatorInfo != null) {
            // First look exactly for the current perspective
            Iterator iterator = _navigatorInfo.values().iterator();
            NavigatorInfo ni;
            while (iterator.hasNext()) {
                ni = (NavigatorInfo) iterator.next();
                if (ni._perspectiveId.equals(perspectiveId)) {
                    return ni;
                }
            }

            // If it's not available on the current perspective,
            // take the default navigator
            iterator = _navigatorInfo.values().iterator();
            while (iterator.hasNext()) {
                ni = (NavigatorInfo) iterator.next();
                if (_standalone && (ni._viewerId.equals("com.valtano.gui.navigator"))) {
                    return ni;
                }
                if (!_standalone && (ni._viewerId.equals("org.eclipse.ui.navigator.ProjectExplorer"))) {
                    return ni;
                }
            }
        }

        // Cannot be found
        return null;
    }

    /**
     * Return the current navigator (based on the active page, it's perspective)
     */
    public CommonNavigator getNavigator()
    {
        NavigatorInfo ni = getCurrentNavigatorInfo();
        if (ni == null) {
            return null;
        }
        return ni._cn;
    }

    /**
     * Return the view id for the current navigator (based on the active page,
     * it's perspective)
     */
    public String getNavigatorViewId()
    {
        // With nothing registered, this falls back to the default id for the mode. Callers such as
        // openWorkspace can therefore show the view first and register it afterwards.
        NavigatorInfo ni = getCurrentNavigatorInfo();
        if (ni == null) {
            if (_standalone) {
                return "com.valtano.gui.navigator";
            }
            else {
                return "org.eclipse.ui.navigator.ProjectExplorer";
            }
        }
        return ni._viewerId;
    }

    void initNavigators()
    {
        // Only the default navigator for the mode is registered here. Other navigators are
        // registered later, because partActivated calls initNavigator for every activated view.
        if (_standalone) {
            initNavigator("com.valtano.gui.navigator");
        }
        else {
            initNavigator("org.eclipse.ui.navigator.ProjectExplorer");
        }
    }

    /**
     * Registers a CommonNavigator view once: it stores its info, attaches selection, double-click
     * and expansion listeners, builds a tree adaptor and schedules a UI job for filters. Repeat
     * calls return the existing entry. Null means no page, no map, no such view on the page, or a
     * part that is not a CommonNavigator.
     */
    public NavigatorInfo initNavigator(String viewerId)
    {
        if (getWorkbenchPage() == null) {
            return null;
        }

        if (_navigatorInfo == null) {
            return null;
        }

        // Check if already done so
        NavigatorInfo niLook = getNavigatorInfo(viewerId);
        if (niLook != null) {
            return niLook;
        }

        final NavigatorInfo ni = new NavigatorInfo();
        ni._viewerId = viewerId;

        // findViewReference returns null when the view was never opened on this page. Nothing is
        // registered then, and a later partActivated can try again.
        IViewReference ref = getWorkbenchPage().findViewReference(viewerId);

        if (ref == null) {
            return null;
        }
        // getPart(false) does not restore the part, so a view that exists only as an unrestored
        // reference yields null here and is skipped for now.
        if (!(ref.getPart(false) instanceof CommonNavigator)) {
            return null;
        }

        CommonNavigator cn = (CommonNavigator) ref.getPart(false);

        if (cn == null) {
            return null;
        }

        ni._cn = cn;
        // Each entry is tied to the perspective that is active when it is registered.
        // perspectiveClosed later removes entries by this id.
        ni._perspectiveId = getWorkbenchPage().getPerspective().getId();

         _navigatorInfo.put(viewerId, ni);

        // A selection change updates the part actions for this navigator on a later UI turn
        // through displayAsyncExec, unless ignoreNextSelection set the one-shot skip.
        ni._navSelectionListener = new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                if (_log.isDebugEnabled()) {
                    _log.debug("selectionChanged: " + event.getSelection());
                }
                // The flag is cleared as soon as it is seen, so only one event is dropped for each
                // call to ignoreNextSelection.
                if (ni._ignoreNextSelection) {
                    if (_log.isDebugEnabled()) {
                        _log.debug("selectionChanged: ignored");
                    }
                    ni._ignoreNextSelection = false;
                    return;
                }

                displayAsyncExec(new Runnable() {
                    @Override
                    public void run()
                    {
                        getPartActions().setupActions(cn, (IStructuredSelection) event.getSelection());
                    }
                });
            }
        };

        // Works out what to open on a double-click. A file with no resource type opens in the
        // default workbench editor. A typed file is resolved to its main node. A BaseNode element
        // is used directly. The GUI handler of the node's type then performs the action.
        ni._navDoubleClickListener = new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event)
            {
                IStructuredSelection ss = (IStructuredSelection) event.getSelection();
                Object obj = ss.getFirstElement();
                if (obj == null) {
                    return;
                }
                BaseNode node = null;
                if (obj instanceof IFile) {
                    BaseTypeNode typeNode = getRuntime().getResourceType((IResource) obj);
                    if (typeNode == null) {
                        // Just open it in the editor
                        try {
                            IDE.openEditor(getWorkbenchPage(), (IFile) obj, true);
                        }
                        catch (PartInitException e) {
                          showError(e);
                        }
                    return;
                    }

                    // If it is a type that always has children, we must
                    // force the creation of that main node in order to
                    // enumerate the children. Otherwise
                    // entries for the children show up on the navigator tree,
                    // but are context menu is blank, and the rename and
                    // delete operations
                    // can't be performed.
                    int findOptions = (typeNode.isAlwaysHasChildren() ? 8 : 0);

                    // The option chosen above, 8 for types that always have children and 0
                    // otherwise, is passed unchanged to findMainNode.
                    node = getRuntime().findMainNode((IFile) obj, null,
                                                        findOptions);

                    BaseTypeNode type = getRuntime().getResourceType((IResource) obj);

                    // A typed file that has no main node opens in the default editor only when the
                    // file handler extension manager marks it as external. Otherwise the
                    // double-click does nothing.
                    if (node == null && type != null) {
                        // External files are opened in the default editor
                        if (TransformFileHandlerExtensionManager.getInstance()
                                .isExternal((IFile) obj)) {
                            // Just open it in the editor
                            try {
                                IDE.openEditor(getWorkbenchPage(), (IFile) obj, true);
                            }
                            catch (PartInitException e) {
                                showError(e);
                            }
                        }
                        return;
                    }
                }
                // Navigator elements that are already BaseNode instances skip the file lookup
                // entirely.
                if (obj instanceof BaseNode) {
                    node = (BaseNode) obj;
                }

                if (node == null) {
                    return;
                }
                if (_log.isDebugEnabled()) {
                    _log.debug("doubleClick: node: " + node);
                }
                // The type's GUI handler receives no source tree and the resolved node, and it
                // decides what a double-click means for that type.
                if (node != null) {
                    ((GuiHandler) (node.getBaseTypeNode().getGuiHandler()))
                            .doDoubleClick(null, node);
                }
                if (_log.isDebugEnabled()) {
                    _log.debug("doubleClick: DONE -  node: " + node);
                }
            }
        };

        // Expanding a file element opens its main node if no editor is open for it yet. Collapsing
        // does nothing.
        ni._navExpansionListener = new ITreeViewerListener() {

            public void treeCollapsed(TreeExpansionEvent event)
            {
                /* Do nothing */
            }

            public void treeExpanded(TreeExpansionEvent event)
            {
                // When a node is expanded, open its main node if it is not
                // already open
                Object element = event.getElement();
                BaseMainNode node = null;

                // A DSQL .map file is not a real map file
                if (DsqlMapFileUtils.isDsqlMapFile(element)) {
                    return;
                }

                // Elements that are not files, such as folders, leave node null, so expanding them
                // has no effect.
                if (element instanceof IFile) {
                    // Don't force the existance
                    node = _runtime.findMainNode((IFile) element);
                }

                // isOpen looks for an editor on the node's resource, so uiOpen runs only when no
                // such editor exists.
                if (node != null && !isOpen(node)) {
                    node.uiOpen();
                }
            }
        };

        // The part actions are wired to this navigator's action bars before its listeners are
        // attached.
        getPartActions().initPartActions(cn, cn.getViewSite().getActionBars());

        CommonViewer viewer = cn.getCommonViewer();

        // If this is eclipse 3.4, adjust the priority of the content
        // extension to insure it's handled before anything else
        Bundle bundle = Platform.getBundle("org.eclipse.ui.navigator");
        Dictionary headers = bundle.getHeaders();
        String version = (String) headers.get("Bundle-Version");
        // Only Bundle-Version values starting with 3.4.0 or 3.4.1 take this path. The content
        // descriptor's private priority field is found by name and set to 6 through reflection,
        // and any reflection failure is reported through Util.impossible.
        if (version.startsWith("3.4.0") || version.startsWith("3.4.1")) {
            INavigatorContentService ncs = cn.getNavigatorContentService();

            NavigatorContentDescriptor desc = (NavigatorContentDescriptor) ncs.getContentDescriptorById("com.valtano.transform.navigatorContent");

            try {
                Field[] fields = desc.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i].getName().equals("priority")) {
                        fields[i].setAccessible(true);
                        fields[i].set(desc, new Integer(6));
                        break;
                    }
                }
            }
            catch (Exception e) {
                Util.impossible(e);
            }
        }

        // unhookFromNavigators later removes these same three listener instances, using the
        // references kept in ni.
        viewer.addDoubleClickListener(ni._navDoubleClickListener);
        viewer.addSelectionChangedListener(ni._navSelectionListener);
        viewer.addTreeListener(ni._navExpansionListener);

        // The tree adaptor wraps the viewer and reuses the viewer's content provider, which must
        // be an ITreeContentProvider for the cast on the next line to succeed.
        ni._navTreeAdaptor = new NavigatorTreeAdaptorImpl(viewer, this,
                                                          "Common Navigator", 0);
        ((NavigatorTreeAdaptorImpl) ni._navTreeAdaptor).setContentProvider((ITreeContentProvider) viewer.getContentProvider());

        // Filter setup is handed to a scheduled UI job instead of running inline during
        // registration.
        Job job = getUIJob("Fixup navigator",
                           new RunnableWithProgressMonitor() {
                               public void run(IProgressMonitor monitor)
                               {
                                   fixupNavigator(cn);
                               }
                           });
        job.schedule();

        return ni;
    }

    protected void fixupNavigator(CommonNavigator cn)
    {
        // Adds navigator filters by id and refreshes the viewer after each one. One filter applies
        // when Environment reports the studio host, another when the license check failed, and
        // both can apply at once.
        if (Environment.isTalendStudio()) {
            NavigatorFilterService fs = (NavigatorFilterService) cn.getNavigatorContentService()
                    .getFilterService();
            fs.addActiveFilterIds(new String[] { "com.valtano.transform.filter.transformProject" });
            fs.updateViewer();
        }

        if (_licenseFailed) {
            NavigatorFilterService fs = (NavigatorFilterService) cn.getNavigatorContentService()
                    .getFilterService();
            fs.addActiveFilterIds(new String[] { "com.valtano.transform.filter.notTransformProject" });
            fs.updateViewer();
        }
    }

    protected void unhookFromNavigators()
    {
        // Removes the three listeners from every registered navigator's viewer and empties
        // _navigatorInfo through the iterator. An entry whose viewer is gone is still removed, so
        // later lookups find no navigators until initNavigator runs again.
        Iterator<NavigatorInfo> it = _navigatorInfo.values().iterator();
        while (it.hasNext()) {
            NavigatorInfo ni = it.next();
            CommonViewer viewer = ni._cn.getCommonViewer();
            if (viewer != null) {
                viewer.removeSelectionChangedListener(ni._navSelectionListener);
                viewer.removeDoubleClickListener(ni._navDoubleClickListener);
                viewer.removeTreeListener(ni._navExpansionListener);
            }
            it.remove();
        }
    }

    @Override
    protected void postSetWindowInit()
    {
        // Runs after the window is set. It names the display in standalone mode, removes the
        // general preference page when the capability check fails, and installs the preference,
        // perspective and (when embedded) log listeners that dispose later removes.
        super.postSetWindowInit();

        // Setup the app name to match what the runtime wants
        if (isStandalone()) {
            Display.setAppName(_runtime.getCapabilities().getName());
        }

        // Remove this preference page if the capability is missing
        if (!hasCapability(6, 1024)) {
            PreferenceManager pm = getWorkbench().getPreferenceManager();
            pm.remove("com.valtano.transform.editor.GeneralPreferencePage");
        }

        // Reacts only to the expression display mode key. The new value is pushed to every
        // EditorMainObject on the page that is already instantiated, because getEditor(false)
        // returns null for editors that have not been restored.
        _propertyChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event)
            {
                if (event.getProperty().equals("com.valtano.transform.exprDisplayMode")) {
                    if (getWorkbenchPage() == null) {
                        return;
                    }

                    // Get at all the map editors and change their expression
                    // display mode
                    Object val = event.getNewValue();
                    boolean newExprMode;
                    // The value can arrive as text, for example "true", or as a Boolean, depending
                    // on how it was stored, so both forms are turned into a boolean.
                    if (val instanceof String) {
                        newExprMode = Boolean.valueOf((String) event.getNewValue());
                    }
                    else {
                        newExprMode = (Boolean) val;
                    }
                    IEditorReference[] editors = getWorkbenchPage().getEditorReferences();
                    for (int i = 0; i < editors.length; i++) {
                        IEditorPart ep = editors[i].getEditor(false);
                        if ((ep != null) && (ep instanceof EditorMainObject)) {
                            EditorMainObject emo = (EditorMainObject) ep;
                            emo.setExprDisplayMode(newExprMode);
                        }
                    }
                    return;
                }
            }
        };
        TransformPlugin.getDefault()
                .getPreferenceStore()
                .addPropertyChangeListener(_propertyChangeListener);

        // Activate the transform context while the transform perspective
        // is active

        if (_perspectiveListener == null) {
            _perspectiveListener = new IPerspectiveListener3() {
                // Keeps the activation handle so the context can be deactivated when another
                // perspective becomes active.
                private IContextActivation _contextActivationPerspective;

                public void perspectiveActivated(
                    IWorkbenchPage page,
                    IPerspectiveDescriptor perspective)
                {
                    IContextService cs = (IContextService) getWorkbench().getAdapter(IContextService.class);
                    // Switching to the transform perspective activates the transform context.
                    // Switching to any other perspective deactivates the handle held from the last
                    // activation, if there is one.
                    if (perspective.getId().equals(PERSPECTIVE_ID)) {
                        _contextActivationPerspective = cs.activateContext("com.valtano.transform.context");
                    }
                    else {
                        if (_contextActivationPerspective != null) {
                            cs.deactivateContext(_contextActivationPerspective);
                        }
                    }
                }

                public void perspectiveChanged(
                    IWorkbenchPage page,
                    IPerspectiveDescriptor perspective,
                    String changeId)
                {
                }

                public void perspectiveChanged(
                    IWorkbenchPage arg0,
                    IPerspectiveDescriptor arg1,
                    IWorkbenchPartReference arg2,
                    String arg3)
                {
                }

                public void perspectiveClosed(
                    IWorkbenchPage arg0,
                    IPerspectiveDescriptor pd)
                {
                    // Remove the navigator info for this perspective
                    // so we don't attempt to do anything with the
                    // selection (or anything else) when this navigator
                    // goes inactive.
                    Iterator<NavigatorInfo> it = _navigatorInfo.values().iterator();
                    while (it.hasNext()) {
                        NavigatorInfo ni = it.next();
                        // Every entry whose perspective id matches is removed, not just the first
                        // one, because several navigators can share a perspective.
                        if (ni._perspectiveId.equals(pd.getId())) {
                            it.remove();
                        }
                    }
                }

                public void perspectiveDeactivated(
                    IWorkbenchPage arg0,
                    IPerspectiveDescriptor arg1)
                {
                }

                public void perspectiveOpened(
                    IWorkbenchPage arg0,
                    IPerspectiveDescriptor arg1)
                {
                }

                public void perspectiveSavedAs(
                    IWorkbenchPage arg0,
                    IPerspectiveDescriptor arg1,
                    IPerspectiveDescriptor arg2)
                {
                }
            };

            // The listener is registered on the window, not on a page, so it hears perspective
            // events from every page of that window.
            _window.addPerspectiveListener(_perspectiveListener);
        }

        // The platform log listener is installed only when embedded in the workbench. dispose uses
        // the same condition to remove it.
        if (!isStandalone()) {
            _logListener = EditorWorkbenchAdvisor.setupLogListener(this);
        }
    }

    /** Open the workspace with the given capabilities */
    public void openWorkspace(int options)
    {
        // Testing mode is set before the runtime exists, so batch mode and incarnation settings
        // are in place when createRuntime runs.
        setupTesting(options);

        try {
            // Order matters here: runtime first, then a page on the workspace root if none exists,
            // then the views, then progress and the dependency manager, and the navigators last.
            createRuntime();

            if (getWorkbenchPage() == null) {
                getWorkbenchWindow().openPage(_runtime.getWorkspaceRoot());
            }

            // Start the various public views
            getWorkbenchPage().showView("com.valtano.transform.funcView");
            // getNavigatorViewId falls back to the default id while nothing is registered, so the
            // navigator view is shown here before initNavigators registers it.
            getWorkbenchPage().showView(getNavigatorViewId());

            startShowingProgress();
            createDependencyManager();

            // Needs the dependency manager done first.
            initNavigators();
        }
        catch (PartInitException e) {
            // A failure to open the page or the views is reported through Util.impossible.
            Util.impossible(e);
        }
        catch (WorkbenchException e) {
            Util.impossible(e);
        }
    }

    @Override
    public void closeWorkspace()
    {
        // Closes every editor without save prompts (closeAllEditors with false), closes the page,
        // and clears the cached actions, API and results views. The base class then closes the
        // workspace, and the navigators and clipboard are reset last.
        IWorkbenchPage page = getWorkbenchPage();
        if (page == null) {
            // This is allowed in test code
            return;
        }

        // Progress dialogs are turned off first, so closing the editors and the page does not
        // bring up progress UI.
        _showProgressDialogs = false;

        page.closeAllEditors(false);

        page.close();

        // Easiest place to get this cleared to prevent memory leaks
        if (_partActions != null) {
            _partActions.resetCurrentStuff();
        }

        // setRuntime(null) detaches the API from the runtime before the reference is dropped, so
        // any holder of the old EditorApi no longer reaches the closed runtime.
        if (_editorApi != null) {
            _editorApi.setRuntime(null);
            _editorApi = null;
        }
        _lastResultsViewDeactivated = null;
        _resultsViews.clear();
        super.closeWorkspace();

        // Emptying the navigator map means a reopened workspace registers fresh entries, with
        // listeners on the new viewers.
        unhookFromNavigators();
        resetClipboard();
    }

    public String getVersion()
    {
        // Uses the runtime's version when a runtime exists. Before that, it falls back to the
        // plugin bundle's Bundle-Version header.
        if (_runtime != null) {
            return _runtime.getVersion();
        }

        Bundle bundle = Platform.getBundle("com.valtano.transform");
        Dictionary headers = bundle.getHeaders();
        return (String) headers.get("Bundle-Version");
    }

    /**
     * Forget the execution status of the node, and the last test results.
     */
    @Override
    public void forgetExecStatus(BaseMainNode node)
    {
        // The static _testResults is cleared whichever node is forgotten, not only for the node
        // that produced them.
        setTestResults(null);
        super.forgetExecStatus(node);
    }

    /** Set the results of the last execution */
    public static void setTestResults(ExecutionStatusInternal results)
    {
        _testResults = results;
    }

    /** Handles the signature mistmatch for public methods */
    public static void setTestResults(CommonExecutionStatus results)
    {
        // Statuses of other implementations are ignored, and the previous test results stay in
        // place.
        if (results instanceof ExecutionStatusInternal) {
            setTestResults((ExecutionStatusInternal) results);
        }
    }

    /** Hide the results view */
    public void hideResultsView()
    {
        IWorkbenchPage page = getWorkbenchPage();
        if (page == null) {
            // Happens in tests
            return;
        }

        // The primary results view is hidden and removed from the set first. Then every other
        // results view recorded by doShowResultsView is hidden, and the set is emptied.
        ResultsView rv = (ResultsView) page.findView("com.valtano.transform.resultsView");
        if (rv != null) {
            page.hideView(rv);
            _resultsViews.remove(rv);
        }

        for (IViewPart view : _resultsViews) {
            page.hideView(view);
        }
        _resultsViews.clear();
    }

    /** Return any execution status that has been set */
    public ExecutionStatusInternal getCurrentExecStatus()
    {
        // Returns null when no main-object editor is active, or when its status is missing or
        // empty. Callers can treat null as "nothing to show".
        BaseMainNode node = getCurrentMainNode();
        if (node == null) {
            return null;
        }
        ExecutionStatusInternal es = (ExecutionStatusInternal) getExecStatus(node);
        if (es == null || es.isEmpty()) {
            return null;
        }
        return es;
    }

    /**
     * This is called with an error thrown which should be shown in the view .
     */
    public void showErrorInView(String title, Throwable ex)
    {
        // Wraps the throwable as a single item in a new status, using fixed severity and code
        // arguments, and shows it through showResultsView.
        ExecutionStatusInternal es = new ExecutionStatusImpl(getRuntime());
        es.addItem(4, 306, ex);
        showResultsView(es);
    }

    /** Actually do the show of the results view */
    protected void doShowResultsView(final BaseExecutionStatus results)
    {
        try {
            // Runs on the UI thread, because showResultsView hands it to displaySyncExec or
            // displayAsyncExec.
            IWorkbenchPage page = getWorkbenchPage();
            if (page == null) {
                return;
            }
            // VIEW_VISIBLE makes the view visible without activating it, so focus stays where it
            // was.
            IViewPart view = page.showView("com.valtano.transform.resultsView",
                                           null,
                                           IWorkbenchPage.VIEW_VISIBLE);

            ResultsView rv = (ResultsView) view;
            _resultsViews.add(rv);

            BaseMainNode node = getCurrentMainNode();
            ExecutionStatusInternal showResults;
            // With a current main node, the results are merged into that node's stored status and
            // the merged status is shown. Without one, the given results are shown as they are.
            if (node != null) {
                addExecStatus(node, results);
                showResults = (ExecutionStatusInternal) getExecStatus(node);
            }
            else {
                showResults = (ExecutionStatusInternal) results;
            }
            if (showResults != null) {
                rv.setExecStatus(getCurrentMainObjectEditor(), showResults);
            }
        }
        catch (PartInitException e) {
            Util.impossible(e);
        }
    }

    /** Show the results of an execution */
    @Override
    public void showResultsView(final BaseExecutionStatus results)
    {
        // Records the results on the current main node, then shows the view. In batch test mode
        // this happens synchronously, so the view is filled before the call returns; otherwise it
        // is queued.
        BaseMainNode node = getCurrentMainNode();
        if (node != null) {
            addExecStatus(node, results);
        }

        if (Environment.isBatchTestMode()) {
            displaySyncExec(new Runnable() {
                @Override
                public void run()
                {
                    doShowResultsView(results);
                }
            });
        }
        else {
            displayAsyncExec(new Runnable() {
                @Override
                public void run()
                {
                    doShowResultsView(results);
                }
            });
        }
    }

    public void showResultsDialog(String title, BaseExecutionStatus results)
    {
        // The status is cast to ExecutionStatus before the dialog is shown, so it must implement
        // that interface as well.
        ResultsDialog.showDialog(title, (ExecutionStatus) results, this);
    }

    /** Show the results view after a UI refresh is done */
    public void showResultsViewAsync(BaseExecutionStatus results)
    {
        // Tests may force the results to be shown synchronously
        if (_testForceSyncResults) {
            showResultsView(results);
            return;
        }
        // The call is queued behind pending UI events, and when it runs, showResultsView
        // dispatches again, synchronously in batch test mode and asynchronously otherwise.
        displayAsyncExecNoCheck(new Runnable() {
            @Override
            public void run()
            {
                showResultsView(results);
            }
        });
    }

    protected void startShowingProgress()
    {
        // Progress dialogs stay off in batch test mode. This method only turns them on;
        // closeWorkspace is what turns them off.
        if (Environment.isBatchTestMode()) {
            return;
        }
        _showProgressDialogs = true;
    }

    /**
     * Creates the node types for the editor.
     */
    public void createEditorNodeTypes()
    {
        // Constructing NodeTypesEditor against the runtime engine is the whole effect; the
        // instance is not kept.
        new NodeTypesEditor((RuntimeEngineInternal) getRuntime());
    }

    @Override
    public IPreferenceStore getPreferenceStore()
    {
        return _editorPrefs.getPreferenceStore();
    }

    public EditorPrefs getEditorPrefs()
    {
        return _editorPrefs;
    }

    public TransformCap getTransformCapabilities()
    {
        return (TransformCap) getCapabilities();
    }

    /** Make the editor visible */
    public void makeVisible()
    {
        // Requires _window to be set, as it goes straight through the window's shell.
        _window.getShell().setVisible(true);
    }

    public AbstractUIPlugin getPlugin()
    {
        return TransformPlugin.getDefault();
    }

    public String getDocPluginId()
    {
        return getCapabilities().getDocPluginId();
    }

    public String getPluginId()
    {
        return "com.valtano.transform";
    }

    public String getHelpBase()
    {
        // Builds a path from the doc plugin id. For example, id "docs" gives "/docs/help/".
        return "/" + getDocPluginId() + "/help/";
    }

    public RuntimeEngineInternal getRuntimeEngine()
    {
        // Casts the base class runtime, which is null before createRuntime has run.
        return (RuntimeEngineInternal) _runtime;
    }

    public EditorApi getEditorApi()
    {
        return _editorApi;
    }

    public void runAddJavaSample(StructNode struct)
    {
        // Loads AddJavaSample from the java subpackage of TransformPlugin's package by name and
        // constructs it with the structure; the constructor does the work. Any reflection failure
        // is printed to standard error, and the call returns normally.
        try {
            Class c = getClass().getClassLoader()
                    .loadClass(TransformPlugin.class.getPackage().getName()
                            + ".java.AddJavaSample");
            if (c == null) {
                return;
            }
            Constructor con = c.getConstructor(new Class[] { StructNode.class });
            if (con != null) {
                con.newInstance(new Object[] { struct });
            }
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public BugReport createBugReport(IStatus status)
    {
        // An exception in the status takes precedence over its message. Either way, the report
        // carries the product info string as its version.
        BugReport br = null;
        if (status.getException() != null) {
            br = new BugReport(status.getException());
        }
        else {
            br = new BugReport(status.getMessage());
        }
        br.setVersion(getBugReportProductInfo());
        return br;
    }

    public String getBugReportProductInfo()
    {
        // Format is P, the edition, -V, then the version. For example, edition 2 with version 1.0
        // gives "P2-V1.0".
        return "P" + getCapabilities().getEdition() + "-V" + getVersion();
    }

    // Various preferences

    public boolean getExprDisplayMode()
    {
        // Stored under the same key that the listener from postSetWindowInit watches. true matches
        // EXPR_SHOW_TREE and false matches EXPR_SHOW_TEXT.
        return getPreferenceStore().getBoolean("com.valtano.transform.exprDisplayMode");
    }

    public void setExprDisplayMode(boolean value)
    {
        getPreferenceStore().setValue("com.valtano.transform.exprDisplayMode",
                                      value);
    }

    @Override
    public boolean isPrettyPrintTestOutput()
    {
        return getPreferenceStore().getBoolean("com.valtano.transform.prettyPrintTestOutput");
    }

    public void setPrettyPrintTestOutput(boolean pp)
    {
        getPreferenceStore().setValue("com.valtano.transform.prettyPrintTestOutput",
                                      pp);
    }

    public boolean isOfferMapInheritance()
    {
        return getPreferenceStore().getBoolean("com.valtano.transform.offerMapInheritance");
    }

    public boolean getOpenStructEditorMode()
    {
        // true matches OPEN_STRUCT_EDITABLE and false matches OPEN_STRUCT_READONLY.
        return getPreferenceStore().getBoolean("com.valtano.transform.openStructEditorMode");
    }

    public void setOpenStructEditorMode(boolean value)
    {
        getPreferenceStore().setValue("com.valtano.transform.openStructEditorMode",
                                      value);
    }

    public boolean isShowResultsIfError()
    {
        return getPreferenceStore().getBoolean("com.valtano.transform.showResultsIfError");
    }

    public boolean isShowLineNumbers()
    {
        // Read from the text editors plugin's preference store, not this editor's, so it follows
        // the workbench-wide line number setting.
        return EditorsPlugin.getDefault().getPreferenceStore().getBoolean("lineNumberRuler");
    }

    /** Ask the user for the input or output structure of the map */
    public void askMapStruct(final MapNode mapNode, final boolean input)
    {
        // The callback resolves the chosen file to its main node and sets it as the map's input or
        // output structure, depending on input, then marks the map modified. The dialog title also
        // depends on input.
        ResourceSelectDialog.SetValue setValue = new ResourceSelectDialog.SetValue() {
            public void setValue(Object value)
            {
                IFile structFile = (IFile) value;
                if (input) {
                    mapNode.setInputStruct((StructNode) getRuntime().findMainNode(structFile));
                }
                else {
                    mapNode.setOutputStruct((StructNode) getRuntime().findMainNode(structFile));
                }
                mapNode.modified(0);
            }
        };

        ResourceSelectDialog.showDialog(getShell(),
                                        input
                                                ? GuiMessages.Editor_InputStructNotFound
                                                : GuiMessages.Editor_OutputStructNotFound,
                                        ResourcesPlugin.getWorkspace()
                                                .getRoot(),
                                        null,
                                        32,
                                        "Structures",
                                        setValue,
                                        true,
                                        false,
                                        false);
    }

    /** Called when the repository is to be saved */
    public void preSave()
    {
        // Commits the expression being edited in the active editor, and refreshes the expressions,
        // before the repository is saved.
        saveCurrentExpr();
    }

    public void handleRepositoryException()
    {
    }

    /**
     * Before validating the current expression, make sure that we aren't in
     * the middle of working on or about to switch to, the node that is being
     * set. This prevents trying to switch among various types when doing an
     * import
     */
    public void validateCurrentExpr(BaseNode proposedReposNode)
    {
        // Validation is skipped when the active editor is already on the proposed node, or when
        // there is no active editor or main node.
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null && emo.getMainNode() != null
                && emo.getMainNode() != proposedReposNode) {
            emo.validateExpr();
        }
    }

    /**
     * Called whenever any node gets a dirty flag (in the gui thread, or bg
     * threads?) BE CAREFULL NOT TO LOOP BY CAUSING THIS TO BE CALLED
     * RECURSIVELY
     */
    public void setDirty(BaseNode node, boolean isDirty)
    {
        // Need to update the dirty state on the editor
        if (getWorkbenchPage() == null) {
            // Don't go further if exiting the app
            return;
        }

        // Only an open EditorMainObject for the node's resource is notified. Nodes with no
        // resource, or with no open editor, are ignored.
        EditorMainObject emo = findMainObjectEditor(node);
        if (emo != null) {
            emo.dirtyStateChanged();
        }
    }

    @Override
    public void nodeMoved(BaseMainNode node, IFile newFile)
    {
        // Only when an EditorMainObject is open for the node does it update its resource, and only
        // then is the base class told about the move.
        EditorPart editorPart = (EditorPart) findOpenEditor(node);
        if ((editorPart != null) && (editorPart instanceof EditorMainObject))
        {
            ((EditorMainObject) editorPart).resourceMoved(node, newFile);
            super.nodeMoved(node, newFile);
            return;
        }
    }

    public boolean isOpen(BaseNode node)
    {
        // Matches an editor by the node's resource, so a node without a resource is reported as
        // not open.
        if (getWorkbenchPage() == null) {
            return false;
        }
        IEditorPart emo = findEditor(node);
        if (emo != null) {
            return true;
        }
        return false;
    }

    @Override
    public BaseMainNode getCurrentMainNode()
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            return emo.getMainNode();
        }
        return null;
    }

    public void refreshCurrentMainNode()
    {
        // Either suppression switch skips the refresh. refreshMainNode and refreshMainNodeDoc use
        // the same guard.
        if (isSuppressGuiUpdate() || isSuppressMainNodeRefresh()) {
            return;
        }

        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            emo.refresh();
        }
    }

    public void refreshMainNode(BaseMainNode mainNode)
    {
        if (isSuppressGuiUpdate() || isSuppressMainNodeRefresh()) {
            return;
        }

        EditorMainObject emo = findMainObjectEditor(mainNode);
        if (emo != null) {
            emo.refresh();
        }
    }

    public void refreshMainNodeDoc(BaseMainNode mainNode)
    {
        if (isSuppressGuiUpdate() || isSuppressMainNodeRefresh()) {
            return;
        }

        EditorMainObject emo = findMainObjectEditor(mainNode);
        if (emo != null) {
            emo.refreshDoc();
        }
    }

    public AbstractEditorContributor getCurrentEditorContributor()
    {
        // Requires an active main-object editor whose action bar contributor is an
        // AbstractEditorContributor.
        return (AbstractEditorContributor) getCurrentMainObjectEditor().getEditorSite().getActionBarContributor();
    }

    public IUndoContext getCurrentUndoContext()
    {
        // Returns null while undo and redo are ignored. Otherwise an active EditorMainObject
        // supplies its own undo context, and any other active part, or none, falls back to the
        // workbench-wide context.
        if (isIgnoreUndoRedo()) {
            return null;
        }

        if (getWorkbenchPage() == null) {
            return null;
        }

        IWorkbenchPart part = getWorkbenchPage().getActivePart();

        // If there is a current main object, return it's undo context
        if (part instanceof EditorMainObject) {
            return ((EditorMainObject) part).getUndoContext();
        }
        return getGlobalUndoContext();
    }

    public IUndoContext getGlobalUndoContext()
    {
        if (isIgnoreUndoRedo()) {
            return null;
        }

        if (getWorkbench() == null) {
            return null;
        }
        return getWorkbench().getOperationSupport().getUndoContext();
    }

    public boolean isUndoAllowed()
    {
        // Asks the workbench history about the global context only, not about the active editor's
        // own context.
        return getWorkbench().getOperationSupport()
                .getOperationHistory()
                .canUndo(getGlobalUndoContext());
    }

    public NodeSelectListener getCurrentMainObjectNodeSelectListener()
    {
        return getCurrentMainObjectEditor();
    }

    public EditorMainObject getCurrentMainObjectEditor()
    {
        // _initializingEditor takes priority over the page, so while an editor is being set up,
        // every current-editor lookup returns it even if another editor is active.
        if (_initializingEditor != null) {
            return _initializingEditor;
        }

        IWorkbenchPage page = getWorkbenchPage();
        if (page == null) {
            return null;
        }

        IEditorPart editorPart = page.getActiveEditor();
        if (editorPart instanceof EditorMainObject) {
            return (EditorMainObject) editorPart;
        }
        return null;
    }

    /** Find the gui repository editor if it is open */
    private EditorMainObject findMainObjectEditor(BaseNode reposNode)
    {
        // Returns null when no editor is open for the node or when the open part is not an
        // EditorMainObject.
        IEditorPart editorPart = findEditor(reposNode);
        if (editorPart == null) {
            return null;
        }

        if (editorPart instanceof EditorMainObject) {
            return (EditorMainObject) editorPart;
        }
        return null;
    }

    /** Find the gui repository editor if it is open */
    private IEditorPart findEditor(BaseNode reposNode)
    {
        // Editors are matched by FileEditorInput on the resource. When several match, the first
        // reference wins, and getPart(false) can return null for an editor that has not been
        // restored.
        IWorkbenchPage page = getWorkbenchPage();
        if ((page == null) || reposNode == null
                || reposNode.getResource() == null) {
            return null;
        }

        IEditorReference[] refs = page.findEditors(new FileEditorInput(reposNode.getResource()),
                                                   null,
                                                   IWorkbenchPage.MATCH_INPUT);
        if (refs.length == 0) {
            return null;
        }
        IEditorPart editorPart = (IEditorPart) refs[0].getPart(false);
        return editorPart;
    }

    @Override
    public void partActivated(IWorkbenchPart part)
    {
        // Any activated view may be a navigator. initNavigator registers it once, and returns the
        // existing entry or null otherwise.
        if (part instanceof IViewPart) {
            String viewerId = ((IViewPart) part).getSite().getId();
            initNavigator(viewerId);
        }

        // The flag tells doTheOpen that activation has already happened, so doTheOpen does not
        // call partActivated a second time.
        _partActivatedFlag = true;
        partStateChanged(part);

        if (part instanceof EditorMainObject) {
            EditorMainObject emo = (EditorMainObject) part;
            emo.partActivated();
        }

        IContextService cs = (IContextService) getWorkbench().getAdapter(IContextService.class);
        // The transform context is held while a TransformPart is active and released when any
        // other part activates. The null checks prevent a double activation and a double release.
        if (part instanceof TransformPart) {
            if (_contextActivationPart == null) {
                _contextActivationPart = cs.activateContext("com.valtano.transform.context");
            }
        }
        else {
            if (_contextActivationPart != null) {
                cs.deactivateContext(_contextActivationPart);
                _contextActivationPart = null;
            }
        }

        super.partActivated(part);
    }

    @Override
    public void partDeactivated(IWorkbenchPart part)
    {
        if (_log.isDebugEnabled()) {
            _log.debug("partDeactivated: " + part);
        }

        // A results view being left is remembered, so context menu commands that run after the
        // menu takes focus can still find it. Deactivating any other part clears it.
        if (part instanceof ResultsView) {
            _lastResultsViewDeactivated = (ResultsView) part;
        }
        else {
            _lastResultsViewDeactivated = null;
        }

        // Validate the current expression before another part is selected
        EditorMainObject emo = getCurrentMainObjectEditor();
        // The active editor's expression is validated even when the part being deactivated is a
        // view.
        if (emo != null) {
            emo.validateExpr();
        }

        partStateChanged(part);

        if (part instanceof EditorMainObject) {
            ((EditorMainObject) part).partDeactivated();
        }
        super.partDeactivated(part);
    }

    @Override
    public void partClosed(IWorkbenchPart part)
    {
        // A closing navigator view drops its entry. If it reopens, initNavigator registers it
        // again when the view is next activated.
        Iterator<NavigatorInfo> it = _navigatorInfo.values().iterator();
        while (it.hasNext()) {
            NavigatorInfo ni = it.next();
            if (ni._viewerId.equals(part.getSite().getId())) {
                it.remove();
            }
        }
        super.partClosed(part);
    }

    /**
     * Return the ResultsView that was deactivated. This is necessary to
     * execute context menu commands (such as export, replay, rerun) from the
     * results view.
     */
    public ResultsView getLastResultsViewDeactivated()
    {
        return _lastResultsViewDeactivated;
    }

    /** Called when a part is activated or deactivated */
    protected void partStateChanged(IWorkbenchPart part)
    {
    }

    /**
     * Called to make sure that the modification stamp of the editor for the
     * node is up to date even though no change was made to it.
     */
    public void updateCurrentEditorModificationStamp(BaseMainNode node)
    {
        if (node != null) {
            // A null node, or a node with no open editor, is ignored.
            EditorMainObject emo = (EditorMainObject) findEditor(node);
            if (emo != null) {
                emo.updateModificationStamp();
            }
        }
    }

    public void setCurrentMainNode(BaseMainNode reposNode)
    {
        // Uses option value 1, the same bit that showNode treats as a user selection.
        setCurrentMainNode(reposNode, 1);
    }

    protected void doTheOpen(BaseMainNode reposNode, int showOptions)
    {
        // A null active page ends the open silently.
        if (_window.getActivePage() == null) {
            return; // Problems with startup
        }

        EditorMainObject emo;
        // A failed license blocks every open and shows an error instead.
        if (_licenseFailed) {
            showError(GuiMessages.Editor_LicenseFailed);
            return;
        }

        // If the editor is already open, just activate it rather than
        // creating another,
        // If it's the current editor, this will cause it to be selected
        emo = findMainObjectEditor(reposNode);

        // Not open yet: the main node listener can veto the open first. Then an editor is opened
        // with the id chosen by the node's type. A returned part that is not an EditorMainObject
        // sets the test flag and stops.
        if (emo == null) {
            IEditorInput editorInput = new FileEditorInput(reposNode.getResource());
            try {
                // If the main node listener is set, consult it before the
                // opening of the
                // editor. This is the earliest place we can check to see if
                // we should allow the operation.
                MainNodeListener l = BaseTypeNode.getMainNodeListener();
                if (l != null) {
                    boolean doTheOpen = l.beforeEditorOpen(reposNode.getResource());
                    if (_log.isDebugEnabled()) {
                        _log.debug("doTheOpen: called MainNodeListener.beforeEditorOpen() returned: "
                                + doTheOpen);
                    }
                    if (!doTheOpen) {
                        return;
                    }
                }

                String editorId = reposNode.getBaseTypeNode().getEditorId(reposNode);
                Object obj = _window.getActivePage().openEditor(editorInput,
                                                                editorId);
                if (!(obj instanceof EditorMainObject)) {
                    _testPartOpenFailed = true;
                    return;
                }
            }
            catch (PartInitException e) {
                Util.impossible(e);
            }
        } else {
            if (emo.getMainNode() == null) {
                // This editor is in the midst of being opened,
                // reentrancy in this window can be caused by selection
                // listeners
                if (_log.isDebugEnabled()) {
                    _log.debug("doTheOpen: skipping because already being opened: "
                            + emo);
                }
                return;
            }
            // If the editor is open, but not the current part
            // make the editor the current part.
            _window.getActivePage().activate(emo);
        }

        // Invoke the part activation directly if it did not happen
        if (!_partActivatedFlag) {
            // If no activation was seen, the now-active part is passed through partActivated
            // directly. For an EditorMainObject, user selection is ignored unless bit 1 is in
            // showOptions (options 0 ignores it, options 1 keeps it), and the ignore flag is reset
            // right after.
            IWorkbenchPart newPart = _window.getActivePage()
                    .getActivePart();
            if (newPart instanceof EditorMainObject) {
                // Ignore the selection unless this is a user action
                emo = (EditorMainObject) newPart;
                emo.setIgnoreUserSelect((showOptions & 1) == 0);
                partActivated(newPart);
                emo.setIgnoreUserSelect(false);
            }
            else {
                partActivated(newPart);
            }
        }
    }

    /** Finish the createition of a node after all the initialization is done */
    public void finishCreateNode(BaseNode node)
    {
        // Importers and the flattener create nodes in a worker thread
        displaySyncExec(() -> {
            // Runs synchronously on the UI thread, so a worker thread that created the node waits
            // until the active editor's GUI has been updated.
            EditorMainObject emo = getCurrentMainObjectEditor();
            if (emo != null) {
                emo.updateGui();
            }
        });
    }

    public void setCurrentMainNode(
        final BaseMainNode reposNode,
        int showOptions)
    {
        if (_log.isDebugEnabled()) {
            _log.debug("setCurrentMainNode: " + reposNode);
        }
        // Cleared before any open, so doTheOpen can tell whether partActivated fired during
        // openEditor or activate.
        _partActivatedFlag = false;
        if ((_window == null) || (_window.getActivePage() == null)) {
            _log.debug("setCurrentMainNode - _window == null");
            return;
        }

        IWorkbenchPart oldPart =  _window.getActivePage().getActivePart();

        EditorMainObject emo = getCurrentMainObjectEditor();
        // Nothing happens when the active part is already the main-object editor showing this
        // node.
        if (oldPart == emo &&
                (emo != null && emo.getMainNode() == reposNode)) {
            _log.debug("setCurrentMainNode - already current");
            return;
        }
        // Make sure whatever we were doing is validated correctly
        validateCurrentExpr(reposNode);

        // Either activate the editor now, or file the work to do so later.
        if ((showOptions & 8) != 0) {
            // With bit 8 set, the open is queued. The runtime captured now is compared when the
            // open runs, so a request from a closed or replaced runtime is dropped. Otherwise the
            // open runs synchronously on the UI thread.
            final AppRuntime runtime = getRuntime();
            displayAsyncExec(new Runnable() {
                @Override
                public void run()
                {
                    if (runtime != getRuntime() || runtime.isClosed()) {
                        // Whatever this node is about, it's too old to do
                        // anything
                        return;
                    }
                    doTheOpen(reposNode, showOptions);
                }
            });
        }
        else {
            displaySyncExec(new Runnable() {
                @Override
                public void run()
                {
                    doTheOpen(reposNode, showOptions);
                }
            });
        }
    }

    /**
     * Close the main node from the gui, saving the resource optionally. Do not
     * re-open the main node.
     */
    public void closeMainNode(final BaseMainNode reposNode, boolean save)
    {
        if (_log.isDebugEnabled()) {
            _log.debug("closeMainNode: " + reposNode);
        }
        // The editor is looked up before any thread switch. A node with no resource has no editor,
        // so only the navigator is refreshed.
        final IEditorPart emo = (IEditorPart) findOpenEditor(reposNode);

        if (Environment.isBatchTestMode()) {
            // If a test requests that unsaved main nodes get discarded,
            // we'll simulate a user hit Discard via a testing flag
            if (_testDiscardUnsavedNode) {
                save = false;
            }
            // We cannot close a node that is dirty without requiring
            // a save - in a normal situation a prompt to the user would
            // be required, but in a test we just fail immediately
            if (save && (!reposNode.isSaved())) {
                // In batch test mode a save request on a dirty node fails at once, because no save
                // prompt can be answered.
                Util.impossible("Requring a save on an unsaved node - would require a user prompt");
            }
        }

        // Must save locally since we are running in a different thread
        final boolean localSave = save;
        // Runs synchronously on the UI thread. It refreshes the resource's entry in the current
        // navigator, then closes the editor, saving when localSave is true. A failure to close is
        // only logged at debug level.
        displaySyncExec(new Runnable() {
            @Override
            public void run()
            {
                if (getNavigator() != null
                        && getNavigator().getCommonViewer() != null) {
                    if (_log.isDebugEnabled()) {
                        _log.debug("closeMainNode - refresh navigator "
                                + reposNode.getResource());
                    }
                    getNavigator().getCommonViewer()
                            .refresh(reposNode.getResource());
                }

                if (emo != null && getWorkbenchPage() != null) {
                    try {
                        getWorkbenchPage().closeEditor(emo, localSave);
                    } catch (Exception ex) {
                        // Closing the editor can fail, just log it
                        _log.debug("Exception closing: " + reposNode, ex);
                    }
                }
            }
        });

    }

    @Override
    public boolean isEditorOpenedAndDirty(IFile file)
    {
        // True when any editor open on the file is dirty; with no matching editors the result is
        // false. A workbench page must exist.
        IWorkbenchPage page = getWorkbenchPage();

        IEditorReference[] refs = page.findEditors(new FileEditorInput(file),
                                                   null,
                                                   IWorkbenchPage.MATCH_INPUT);
        if (refs.length == 0) {
            return false;
        }

        boolean isDirty = false;
        for (IEditorReference r : refs) {
            isDirty = isDirty || r.isDirty();
        }

        return isDirty;
    }

    /** Return the editor if it is open */
    public Object findOpenEditor(BaseMainNode reposNode)
    {
        // Returns null without a page or a resource, and otherwise the first editor matched on the
        // resource.
        if (getWorkbenchPage() == null) {
            return null;
        }
        // Some nodes don't have resources
        if (reposNode.getResource() == null) {
            return null;
        }
        return findEditor(reposNode);
    }

    public void reloadEditor(BaseMainNode mainNode)
    {
        // The editor for the node must be open, and it reloads itself from the node's current
        // resource.
        EditorMainObject emo = (EditorMainObject) findOpenEditor(mainNode);
        emo.reloadEditor(this, mainNode, mainNode.getResource());
    }

    void mainNodeClosed(
        EditorMainObject reposBase,
        BaseMainNode mainNode,
        boolean dirty)
    {
        // Called when a main node's editor closes. It collapses the resource in the current
        // navigator, forgets the node's execution status and the last test results, and tells the
        // dependency manager whether the editor closed dirty.
        if (_log.isDebugEnabled()) {
            _log.debug("mainNodeClosed " + mainNode);
        }
        if (getNavigator() != null
                && getNavigator().getCommonViewer() != null
                && mainNode.getResource() != null) {
            // Collapse the node in the navigator
            getNavigator().getCommonViewer().collapseToLevel(mainNode.getResource(),
                                                             1);
        }
        forgetExecStatus(mainNode);
        _dependencyManager.editorClosed(mainNode, dirty);
    }

    public void forgetMainNode(BaseMainNode node)
    {
        if (_log.isDebugEnabled()) {
            _log.debug("forgetMainNode: " + node);
        }
        // The editor is closed without saving first. The dependency manager step is skipped when
        // no dependency manager exists yet.
        closeMainNode(node, false);
        if (_dependencyManager != null) {
            _dependencyManager.forgetMainNode(node);
        }
    }

    public StructNode getCurrentStruct()
    {
        // The cast requires the current main node to be a structure, though null passes through.
        // getCurrentMap and getCurrentUserFunc follow the same rule for maps and user functions.
        return (StructNode) getCurrentMainNode();
    }

    public MapNode getCurrentMap()
    {
        return (MapNode) getCurrentMainNode();
    }

    public UserFuncNode getCurrentUserFunc()
    {
        return (UserFuncNode) getCurrentMainNode();
    }

    public IBaseTree getStructEditTree()
    {
        // Each tree getter from here on returns null unless the active editor is of the matching
        // editor class.
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorStruct) {
            return ((EditorStruct) emo).getNodesTree();
        }
        return null;
    }

    public IBaseTree getNamespaceTree()
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorNamespaceContainer) {
            return ((EditorNamespaceContainer) emo).getNodesTree();
        }
        return null;
    }

    public IBaseTree getMapInputTree()
    {
        EditorMap editorMap = getCurrentEditorMap();
        return (editorMap == null) ? null : editorMap.getInputTree();
    }

    public IBaseTree getMapOutputTree()
    {
        EditorMap editorMap = getCurrentEditorMap();
        return (editorMap == null) ? null : editorMap.getOutputTree();
    }

    public EditorMap getCurrentEditorMap()
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorMap) {
            return (EditorMap) emo;
        }
        return null;
    }

    public IBaseTree getTestSuiteInputTree()
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorTwoTree) {
            return ((EditorTwoTree) emo).getInputTree();
        }
        return null;
    }

    public IBaseTree getTestSuiteOutputTree()
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorTwoTree) {
            return ((EditorTwoTree) emo).getOutputTree();
        }
        return null;
    }

    /**
     * Runs the cases in list order through the current map editor's contributor. For each one,
     * _state is set to 1 and its row refreshed, the case runs, its results are verified and
     * stored, and _state ends as 3 or 2.
     */
    protected void executeTestList(TestExecutionView view, List cases)
    {
        int len = cases.size();
        for (int i = 0; i < len; i++) {
            TestCaseState ts = (TestCaseState) cases.get(i);

            // Published statically, so test code can see which case is executing.
            _testCaseState = ts;

            ts._state = 1;
            view.refreshTestCase(i);
            // The current editor's contributor must be an EditorContributorMap, and its map is
            // recorded on the state.
            EditorContributorMap ecm = (EditorContributorMap) getCurrentEditorContributor();
            ts._map = ecm._map;
            TestContext tc = ecm.uiAutoTestRun(ts._testCase);

            ExecutionStatusInternal results = tc._testCase.verifyResults();
            ts._testContext = tc;
            ts._results = results;

            // Overall severity 0 gives state 3, and any other value, such as 4, gives state 2.
            // Both outcomes notify the view with the same index.
            if (results.getOverallSeverity() == 0) {
                ts._state = 3;
                view.testCaseExecuted(i);
            }
            else {
                ts._state = 2;
                view.testCaseExecuted(i);
            }
        }
    }

    public void executeTests(TestCaseNode testCase)
    {
        try {
            // Shows the execution view, wraps the single case in a TestCaseState, and runs it
            // against the map that owns the case's execute element.
            getWorkbenchPage().showView("com.valtano.transform.testExecView");
        }
        catch (PartInitException e) {
            // A failure to show the view goes to Util.impossible.
            Util.impossible();
        }
        TestExecutionView view = (TestExecutionView) getWorkbenchPage().findView("com.valtano.transform.testExecView");
        List cases = new ArrayList();
        TestCaseState ts = new TestCaseState();
        ts._testCase = testCase;
        cases.add(ts);

        view.setTestCases(cases, (MapNode) testCase.getExecuteElem()
                .getMainNode());
        executeTestList(view, cases);
    }

    /** Execute all the test cases in the tree */
    public void executeTests(MapElemNode testSuiteElem)
    {
        // Collect the test cases into a simple array (list is easy)
        List cases = new ArrayList();
        addTestCases(cases, testSuiteElem);
        // Don't display results if no UI operations need to be done
        // (no tests)
        if (cases.size() == 0) {
            return;
        }
        try {
            getWorkbenchPage().showView("com.valtano.transform.testExecView");
        }
        catch (PartInitException e) {
            Util.impossible();
        }
        TestExecutionView view = (TestExecutionView) getWorkbenchPage().findView("com.valtano.transform.testExecView");

        // Unlike the single-case form, this takes the map from the current editor's contributor.
        EditorContributorMap ecm = (EditorContributorMap) getCurrentEditorContributor();
        view.setTestCases(cases, ecm._map);
        executeTestList(view, cases);
    }

    /** Find the test cases, recursively add them */
    protected void addTestCases(List cases, MapElemNode testSuiteElem)
    {
        // Collects depth-first: a node's own cases come before those of its children. A suite with
        // cases A and B at the root and C under a child yields A, B, C.
        TestCaseNode tcRoot = testSuiteElem.getTestCaseRoot();
        if (tcRoot != null) {
            int len = tcRoot.getChildCount();
            for (int i = 0; i < len; i++) {
                TestCaseState ts = new TestCaseState();
                ts._testCase = (TestCaseNode) tcRoot.getChildAt(i);
                cases.add(ts);
            }
        }
        int len = testSuiteElem.getChildCount();
        for (int i = 0; i < len; i++) {
            addTestCases(cases, (MapElemNode) testSuiteElem.getChildAt(i));
        }
    }

    public void saveCurrentExpr()
    {
        // Commits the active editor's expression, then refreshes all expressions; the refresh is
        // skipped while GUI updates are suppressed.
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            emo.saveCurrentExpr();
        }
        refreshAllExprs();
    }

    protected void refreshAllExprs()
    {
        if (isSuppressGuiUpdate()) {
            return;
        }

        EditorMainObject emo = getCurrentMainObjectEditor();

        if (emo != null) {
            emo.refreshAllExprs(false);
        }
    }

    public void refreshEditorSelectedNode(BaseNode node)
    {
        // Only the editor's currently selected top node is refreshed, synchronously on the UI
        // thread. Any other node is only logged.
        if (isSuppressGuiUpdate()) {
            return;
        }

        // Need to reevaluate the node in the editor
        final EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            if (emo.getCurrentSelectedTopNode() == node) {
                if (_log.isDebugEnabled()) {
                    _log.debug("refreshEditorSelectednode: " + node
                            + " will do");
                }
                displaySyncExec(new Runnable() {
                    @Override
                    public void run()
                    {
                        emo.refreshExprHolder(true, false);
                    }
                });
            }
            else {
                if (_log.isDebugEnabled()) {
                    _log.debug("refreshEditorSelectednode: "
                            + node
                            + " skipped: current node: "
                            + emo.getCurrentSelectedTopNode());
                }
            }
        }
    }

    public void deleteEditorSelectedNode(BaseNode node)
    {
        // Unselect the node
        EditorMainObject emo = getCurrentMainObjectEditor();
        // The selection is cleared only when the deleted node is the one selected, so the editor
        // does not keep a deleted node selected.
        if ((emo != null) && (emo.getCurrentSelectedTopNode() == node)) {
            emo.setCurrentSelectedTopNode(null);
        }
    }

    public void selectExprByType(int exprTypeNum)
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            emo.selectExprByType(exprTypeNum);
        }
    }

    public ElemNode getCurrentElemNode()
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorStruct) {
            return (ElemNode) ((EditorStruct) emo).getCurrentSelectedTopNode();
        }
        return null;
    }

    public RepNode getCurrentEffectiveRep()
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorStruct) {
            return ((EditorStruct) emo).getCurrentRep();
        }
        return null;
    }

    public MapElemNode getCurrentMapElemNode()
    {
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorMap) {
            return (MapElemNode) ((EditorMap) emo).getCurrentSelectedTopNode();
        }
        return null;
    }

    /**
     * Display the given MapElemNode in the given Tree in the gui, regardless of
     * whether it's a source or target.
     */
    public void showMapElemNode(IBaseTree tree, MapElemNode elemNode)
    {
        // Ignored unless the active editor is a map editor. It sets both the selected node and the
        // tree that node is shown in.
        EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo instanceof EditorMap) {
            ((EditorMap) emo).setCurrentSelectedTopNode(elemNode);
            ((EditorMap) emo).setCurrentMapElemTree(tree);
        }
    }

    public IBaseTree getExprTree(int treeNum)
    {
        final EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            return emo.getTree(treeNum);
        }
        return null;
    }

    public BaseNode getExprTreeModel(int treeNum)
    {
        final EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            return emo.getTree(treeNum).getRootNode();
        }
        return null;
    }

    public String getExprText(int index)
    {
        final EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            return emo.getExprText(index);
        }
        return null;
    }

    public void setExprText(int index, String expr)
    {
        final EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            emo.setExprText(index, expr);
        }
    }

    public int getExprTabIndex(int index)
    {
        final EditorMainObject emo = getCurrentMainObjectEditor();
        if (emo != null) {
            return emo.getExprTabIndex(index);
        }
        // -1 when no main-object editor is active.
        return -1;
    }

    /**
     * If the selected object in the navigator is a map or struct, return the
     * BaseMainNode for it.
     */
    public BaseMainNode getSelectedMainNode()
    {
        // Only a file selection resolves to a main node. Any other first element gives null.
        IStructuredSelection sel = getCurrentSelection();
        if (sel.isEmpty()) {
            return null;
        }
        Object selected = sel.getFirstElement();
        if (selected instanceof IFile)
        {
            return _runtime.findMainNode((IFile) selected);
        }
        return null;
    }

    /**
     * Show the node in the gui as a user selection.
     */
    public void showNode(BaseNode node)
    {
        // Treated as a user selection, with option 1.
        showNode(node, 1);
    }

    /** Run the showNode action when there is no more UI to be done */
    @Override
    public void showNode(final BaseNode node, final int options)
    {
        // Requests that are not user selections are dropped while GUI updates are suppressed; user
        // selections always go through. Bit 8 queues the work, and otherwise it runs synchronously
        // on the UI thread.
        boolean userSelect = (options & 1) != 0;
        if (!userSelect) {
            if (isSuppressGuiUpdate()) {
                return;
            }
        }

        if (_log.isDebugEnabled()) {
            _log.debug("showNode: " + node);
        }

        Runnable r = new Runnable() {
            @Override
            public void run()
            {
                doShowNode(node, options, userSelect);
            }
        };

        if ((options & 8) != 0) {
            displayAsyncExec(r);
        }
        else {
            displaySyncExec(r);
        }
    }

    /**
     * Dispatches on the node kind. Expression nodes, test cases and their values, structure
     * elements, map elements and namespace nodes first show their enclosing or main node, then
     * select the node in the matching tree. Other nodes with a resource are shown in the
     * navigator, and deleted nodes produce an error.
     */
    void doShowNode(BaseNode node, int options, boolean userSelect)
    {
        // Prevent loops
        if (_showNodeStack.contains(node)) {
            return;
        }

        try {
            // Pushed inside the try, so the pop in finally matches the push even on the early
            // returns below.
            _showNodeStack.push(node);

            if (node.isDeleted()) {
                showError(NLS.bind(GuiMessages.Editor_ObjectDeleted,
                                   node.listDisplayString()));
                return;
            }

            // User selections pass select option 2 to the trees, and all other requests pass 0.
            int selectOption = userSelect ? 2 : 0;

            if (node instanceof ExprNode) {
                ExprNode exprNode = (ExprNode) node;
                ExprHolderNode encNode = exprNode.getEnclosingNode();
                int exprTree = exprNode.getEnclosingNodeTree();
                // The enclosing node is shown with bit 1 cleared, so it does not count as a user
                // selection. The expression is then selected and expanded in the tree it belongs
                // to.
                showNode(encNode, options & ~1);
                getExprTree(exprTree).selectNode(node, selectOption);
                getExprTree(exprTree).expandNodeAndChildren(node);
                return;
            }

            if (node instanceof TestCaseNode) {
                ExprHolderNode encNode = ((TestCaseNode) node).getExecuteElem();
                showNode(encNode, options & ~1);
                selectNodeInTestCaseTree(node, selectOption);
                return;
            }

            // Two node types are recognised by type number. Their parent is shown first, when
            // there is one, and the node is then selected in the test case tree.
            if (node.getBaseTypeNode().getTypeNumber() == 264
                    || node.getBaseTypeNode().getTypeNumber() == 265) {
                BaseNode tcNode = node.getParentBaseNode();
                if (tcNode != null) {
                    showNode(tcNode, options);
                }
                selectNodeInTestCaseTree(node, selectOption);
                return;
            }

            if (node instanceof TestCaseValueNode) {
                BaseNode encNode = ((TestCaseValueNode) node).getParentBaseNode();
                // The parent may not be set yet
                if (encNode != null) {
                showNode(encNode, options);
                }
                selectNodeInTestCaseTree(node, selectOption);
                return;
            }

            if (node instanceof ElemNode) {
                ElemNode elemNode = (ElemNode) node;
                setCurrentMainNode(elemNode.getStructNode(),
                                   (options & ~1));
                // With bit 2 in options, the structure editor is switched to display type 0 before
                // the node is selected. The active editor must be an EditorStruct by this point.
                if ((options & 2) != 0) {
                    // Force to tree mode
                    EditorStruct editorStruct = (EditorStruct) getCurrentMainObjectEditor();
                    editorStruct.setDisplayType(0);
                }
                // Select the tree gui node for the given node
                getStructEditTree().selectNode(node, selectOption);
                return;
            }

            if (node instanceof RepNode || node instanceof MapRefNode) {
                // Rep nodes are not displayed
                return;
            }

            // The map editor becomes current first. The input or output tree is then chosen by the
            // element's input flag.
            if ((node instanceof MapElemNode)) {
                MapElemNode mapElemNode = (MapElemNode) node;
                MapNode mapNode = mapElemNode.getMapNode();
                setCurrentMainNode(mapNode,
                                   (options & ~1));
                _log.debug("showNode: before selecting map elem");
                GuiTree tree = (GuiTree) (mapElemNode.isInput()
                        ? getMapInputTree()
                        : getMapOutputTree());
                tree.selectNode(node, selectOption);
                MapElemNode selectedNode = (MapElemNode) tree.getSelectedNode();
                return;
            }

            if (node instanceof NamespaceNode) {
                NamespaceNode nsNode = (NamespaceNode) node;
                setCurrentMainNode(nsNode.getNamespaceContainer(),
                                   options & ~1);
                nsNode.getTree().selectNode(node, selectOption);
                return;
            }

            // Fallback for other nodes: their resource is revealed and opened through the resource
            // form of showNode.
            if (node.getResource() != null) {
                showNode(node.getResource(), options);
                return;
            }

            // Reached only when no branch above handled the node.
            Util.impossible("Can't figure out how to show: " + node);
        } finally {
            _showNodeStack.pop();
        }
    }

    /**
     * The test case tab is selected whenever the active editor is an EditorTwoTree, even if it has
     * no test case tree. Other editors are left untouched.
     */
    protected void selectNodeInTestCaseTree(BaseNode node, int selectOption)
    {
        Object obj = getCurrentMainObjectEditor();
        if (obj instanceof EditorTwoTree) {
            EditorTwoTree e2t = (EditorTwoTree) obj;
            IBaseTree tree = e2t.getTestCaseTree();
            e2t.selectTestCaseTab();
            if (tree != null) {
                tree.selectNode(node, selectOption);
            }
        }
    }

    // Show an item in the repository view
    @Override
    public void showNode(final IResource res, final int options)
    {
        if (getWorkbenchPage() == null) {
            return;
        }

        if (_log.isDebugEnabled()) {
            _log.debug("showNode: (res) " + res);
        }

        // Returns early when there is no page or no current navigator.
        final CommonNavigator setSel = getNavigator();
        if (setSel == null) {
            return;
        }

        displaySyncExec(new Runnable() {
            @Override
            public void run()
            {
                // The resource is revealed when linking is on or bit 4 is in options. The
                // navigator view is shown first, so selectReveal reaches a visible view.
                if (getNavigator().isLinkingEnabled()
                        || (options & 4) != 0) {
                    // If it happens not to be created, it will be now.
                    // This should be lightweight if already created.
                    try {
                        getWorkbenchPage().showView(getNavigatorViewId());
                    }
                    catch (PartInitException e) {
                        Util.impossible(e);
                    }
                    ((ISetSelectionTarget) setSel).selectReveal(new StructuredSelection(
                                                                                        res));
                }
                // A file with a main node is then opened if its type allows opening and names an
                // editor. Nodes that do not allow opening show their properties instead.
                if (res instanceof IFile) {
                    BaseMainNode node = getRuntime().findMainNode((IFile) res);
                    if (node != null) {
                        if (node.isAllowOpen()) {
                            if (node.getBaseTypeNode().getEditorId(node) != null) {
                                node.uiOpen();
                            }
                        }
                        else {
                            node.uiProperties();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a file dialog filtered to structure objects. After OK with exactly one file, its main
     * node is read under a wait cursor and returned; otherwise the result is null.
     */
    public StructNode selectStruct(String message)
    {
        IContainer input = ResourcesPlugin.getWorkspace().getRoot();

        // Choose only valid selection with attached resources
        ViewerFilter structFilter = GuiUtils.getReposObjectFilter(getRuntime(),
                                                                  "Structures",
                                                                  false,
                                                                  false);

        // Just look for a file that will be a struct
        FilteredMainNodesSelectionDialog dialog = new FilteredMainNodesSelectionDialog(getShell(),
                                                                                       true,
                                                                                       input,
                                                                                       IResource.FILE,
                                                                                       structFilter);
        dialog.setTitle(message);
        int resultCode = dialog.open();
        if (resultCode != Window.OK) {
            return null;
        }

        // A one-element array lets the runnable hand the node back to this method.
        final StructNode[] structHolder = new StructNode[1];
        final Object[] result = dialog.getResult();

        // Pop up wait box while reading in the file, if it hasn't been
        // read in already
        if (result.length == 1) {
            showWaitCursorWhileProgress(new Runnable() {
                @Override
                public void run()
                {
                    structHolder[0] = (StructNode) getRuntime().findMainNode((IFile) result[0]);
                }
            }, NLS.bind(GuiMessages.Editor_Reading, ((IFile) result[0]).getName()));

            return structHolder[0];
        }
        return null;
    }

    /**
     * Written by the dialog in askDuplicateName on the UI thread, and read after the synchronous
     * call returns.
     */
    private String              _askDuplicateResult;

    /**
     * Set by partActivated, cleared by setCurrentMainNode, and read by doTheOpen.
     */
    private boolean             _partActivatedFlag;

    /**
     * Activation handle of the transform context for TransformPart parts; it is non-null while
     * that context is active.
     */
    private IContextActivation _contextActivationPart;

    /**
     * In interactive mode a modal input dialog asks for a new name, and the result is the entered
     * name, or null on cancel. In batch test mode the result is a name prepared by test code,
     * after checks that the question was expected.
     */
    public String askDuplicateName(BaseNode node, final String name)
    {
        // Show a dialog to get the new name
        if (!Environment.isBatchTestMode()) {
            final String message = NLS.bind(GuiMessages.Editor_NameAlreadyExists,
                                            name);
            displaySyncExec(new Runnable() {
                @Override
                public void run()
                {
                    InputDialog id = new InputDialog(getShell(),
                                                     GuiMessages.Editor_DuplicateName,
                                                     message,
                                                     null,
                                                     null) {
                        // Overrides the text style with a plain border.
                        protected int getInputTextStyle()
                        {
                            return SWT.BORDER;
                        }
                    };
                    int result = id.open();
                    if (result == Window.OK) {
                        _askDuplicateResult = id.getValue();
                    }
                    else {
                        _askDuplicateResult = null;
                    }
                }
            });
            return _askDuplicateResult;
        }

        // See if our testing code is expecting this, and if we have a value
        // to return
        if (_testNameCount++ > 1) {
            Util.impossible("Too many times through askDuplicateName");
        }

        // A null _testName is accepted only when the test declared that the question is expected.
        if ((_testName == null) && (!_testNameExpected)) {
           Util.impossible("Unexpected DuplicateNameException");
        }

        _testNameAsked = true;

        // _testNameCancel stands for the user cancelling, and gives null.
        if (_testNameCancel) {
            return null;
        }

        return _testName;
    }

    public static void createDefaultProject(AppRuntime runtime)
    {
        // Returns without doing anything when the capability check fails.
        if (!runtime.hasCapability(3, 4)) {
            return;
        }

            IProject[] projects = runtime.getWorkspaceRoot().getProjects();

        // Create a default project, unless there is one there already
        if ((projects.length == (((TransformCap) runtime.getCapabilities()).getToLoadDataPlugins()).size()) || (Environment.isAssumeWorkspaceEmpty())) {
            if (_log.isDebugEnabled()) {
                _log.debug("no projects found - adding default project");
            }
            if (Environment.isAssumeWorkspaceEmpty()) {
                for (int i = 0; i < projects.length; i++) {
                    if (projects[i].getName().equals(DEFAULT_PROJECT)) {
                        return;
                    }
                }
            }

            // EditorApi is built without an editor, so this static path works before the editor's
            // own API exists.
            EditorApi editorApi = new EditorApi((RuntimeEngine) runtime, null);
            editorApi.createProject(DEFAULT_PROJECT);
        }

        // Do this to name and initialize workspace
        runtime.getWorkspaceRoot().getProjects();
    }

    /**
     * Closes the workbench... ensures full shutdown cycle is run.
     */
    public void close()
    {
        getWorkbench().close();
    }

    @Override
    public void dispose()
    {
        // Later calls return at once, so dispose can be called more than once, including from
        // createRuntime's error paths.
        if (_disposed) {
            return;
        }

        // Release these because they can cause a lingering reference to the
        // editor, thus preventing it from being recovered.
        unhookFromNavigators();
        resetEnvironment();

        // This prevents multiple listeners from accumulating during tests
        if (_propertyChangeListener != null) {
            TransformPlugin.getDefault()
                    .getPreferenceStore()
                    .removePropertyChangeListener(_propertyChangeListener);
            _propertyChangeListener = null;
        }

        // Uses _window, the window postSetWindowInit added the listener to.
        if (_perspectiveListener != null) {
            _window.removePerspectiveListener(_perspectiveListener);
            _perspectiveListener = null;
        }

        // Same condition that postSetWindowInit used to install the log listener.
        if (!isStandalone() && _logListener != null) {
            Platform.removeLogListener(_logListener);
            _logListener = null;
        }

        _lastResultsViewDeactivated = null;

        _editorApi = null;
        // Marked as disposed before the base class dispose runs, so a nested dispose call during
        // super.dispose returns early.
        _disposed = true;
        super.dispose();
    }

    // UI AND DEBUGGING STUFF

    /**
     * Keeps the GUI running even after everything is shutdown so you can look
     * around.
     */
    public static void lookAtEditor()
    {
        // Dispatches UI events without end, sleeping while idle, so the call does not return.
        // Display.getCurrent() is null off the UI thread, so it must be called from the UI thread.
        lookAtEditorNoSleep();
        Display display = Display.getCurrent();
        System.out.println("!!! Looking at Editor - WAITING");
        System.out.flush();
        boolean lookContinue = true;
        while (lookContinue)
        {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    public static void lookAtEditorNoSleep()
    {
        // Switches the running editor to an interactive state: tree expression mode, batch test
        // mode off, error dialogs shown, and shell visible. Failures are printed instead of
        // thrown.
        try {
            Editor e = getEditor();
            if (!e.getExprDisplayMode()) {
                e.setExprDisplayMode(true);
            }
            e.setBatchTestMode(false);
            // Show error dialogs
            ErrorDialog.AUTOMATED_MODE = false;
            e.makeVisible();
        } catch (Exception ex) {
            System.err.println("lookAtEditor failed");
            ex.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        // It just gets the display going so we see the UI
        getShell().open();
    }

    public static Editor getEditor()
    {
        // Returns the editor registered with AppEditorHelper, cast to this class.
        Editor editor = (Editor) AppEditorHelper.getEditor();
        return editor;
    }

    public static Editor getOrCreateEditor()
    {
        // Locks on the class so two threads cannot both create an editor. A RuntimeException from
        // the constructor returns null. The existing or new editor is given the active window if
        // it has none.
        synchronized (Editor.class) {
            Editor editor = getEditor();
            if (editor == null) {
                try {
                    editor = new Editor();
                }
                catch (RuntimeException e) {
                    // Return no editor
                    return null;
                }
            }
            editor.setupWindow();
            return editor;
        }
    }

    public static final boolean CONVERTED = true;
}
