package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseExecutionStatus;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Cap;
import com.valtano.base.Environment;
import com.valtano.base.LoggerSupport;
import com.valtano.base.ModifiedListener;
import com.valtano.base.RunnableWithProgressMonitor;
import com.valtano.transform.TransformCapSet;
import com.valtano.util.BugReport;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application editor of the GUI: it holds the workbench window and the runtime, the dependency
 * manager, the part actions, the results of runs per main node, the icons and the clipboard, runs
 * work on the display thread, shows messages and progress (not in batch test mode), and follows
 * the parts of its window. Made once; the constructor registers it with {@link AppEditorHelper}.
 * The set-up order is setWindow, init, initializePrefs, initIconManager, openWorkspace (which
 * calls createRuntime and createDependencyManager), postSetWindowInit.
 */
public abstract class AppEditorImpl implements GuiAppEditor, IPartListener
{
    private static final Logger _log = LoggerFactory.getLogger(AppEditorImpl.class);

    /** The view id of the standalone navigator. */
    public static final String NAVIGATOR_ID = "com.valtano.gui.navigator";

    /** Wait option: the runnable runs in its own thread while the display stays live. */
    public static final int WAIT_FORK = 2;

    /** Wait option: the progress dialog offers Cancel. */
    public static final int WAIT_CANCELABLE = 16;

    /** Suppression bits of suppressGuiUpdateBegin. */
    public static final int SUPPRESS_MAIN_NODE_REFRESH = 1;
    public static final int SUPPRESS_GUI_UPDATE = 2;
    public static final int SUPPRESS_MARKING_DIRTY = 4;

    /** Batch tests: the name askDuplicateName answers, and how it was asked. */
    public static String _testName;
    public static int _testNameCount;
    public static boolean _testNameExpected;
    public static boolean _testNameAsked;
    public static boolean _testNameCancel;

    /** Batch tests: the errors that would have been shown. */
    public static final List<String> _testErrors = new ArrayList<>();

    protected IWorkbenchWindow _window;
    protected AppRuntime _runtime;
    protected DependencyManager _dependencyManager;
    protected AppPartActions _partActions;
    protected IconManager _iconManager;
    /** The API object handed to scripts (set by the subclass). */
    protected Object _appEditorApi;
    protected Throwable _deadEditorException;
    protected String _deadEditorMessage;
    protected boolean _showProgressDialogs;
    protected boolean _standalone;
    protected boolean _licenseFailed;

    protected final Map<BaseMainNode, BaseExecutionStatus> _execStatus = new ConcurrentHashMap<>();
    protected final Map<BaseMainNode, List<ModifiedListener>> _modifiedListeners = new HashMap<>();
    protected final Map<Class, Class> _formClasses = new HashMap<>();
    protected final int[] _suppress = new int[3];
    protected Clipboard _clipboard;
    protected volatile IProgressMonitor _modalProgressMonitor;

    public AppEditorImpl()
    {
        AppEditorHelper.setEditor(this);
        _partActions = new AppPartActions(this);
    }

    /**
     * Gives the calling (background) thread the editor bundle's class loader as context class loader,
     * as Standalone gives the UI thread, so lookups by class loader (JAXP, ServiceLoader) behave the same.
     */
    public void newThreadContext()
    {
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    }

    public static void resetTest()
    {
        _testName = null;
        _testNameCount = 0;
        _testNameExpected = false;
        _testNameAsked = false;
        _testNameCancel = false;
        resetTestErrors();
    }

    public static void resetTestErrors()
    {
        synchronized (_testErrors) {
            _testErrors.clear();
        }
    }

    // ------------------------------------------------------------- set-up hooks

    /** Takes the window to work in and follows its parts. */
    public void setWindow(IWorkbenchWindow window)
    {
        if (_window != null)
            _window.getPartService().removePartListener(this);
        _window = window;
        if (window != null)
            window.getPartService().addPartListener(this);
    }

    protected void initIconManager()
    {
        if (_iconManager == null)
            _iconManager = new IconManager(getClass().getClassLoader());
    }

    /** Drops a runtime left from an earlier workspace (the subclass makes the new one). */
    protected void createRuntime()
    {
        LoggerSupport.setupLogging(this);
        if (_runtime instanceof com.valtano.base.AppRuntimeImpl)
            ((com.valtano.base.AppRuntimeImpl)_runtime).close();
        _runtime = null;
        _execStatus.clear();
    }

    protected void createDependencyManager()
    {
        if (_dependencyManager != null)
            _dependencyManager.dispose();
        _dependencyManager = new DependencyManager(this);
    }

    /** The window is set and the workspace open: names the window and installs the type commands. */
    protected void postSetWindowInit()
    {
        if (_window != null && _window.getShell() != null)
            _window.getShell().setText(getCapabilities().getName());
        _partActions.globalInit();
    }

    /** Closes the runtime and forgets what belonged to it. */
    public void closeWorkspace()
    {
        if (_dependencyManager != null)
            _dependencyManager.dispose();
        _dependencyManager = null;
        if (_runtime instanceof com.valtano.base.AppRuntimeImpl)
            ((com.valtano.base.AppRuntimeImpl)_runtime).close();
        _execStatus.clear();
        synchronized (_modifiedListeners) {
            _modifiedListeners.clear();
        }
    }

    public void dispose()
    {
        closeWorkspace();
        setWindow(null);
        resetClipboard();
        if (_iconManager != null)
            _iconManager.dispose();
        _iconManager = null;
        if (AppEditorHelper.getEditor() == this)
            AppEditorHelper.setEditor(null);
    }

    /** Restores the global state changed for a run (batch test mode off). */
    public void resetEnvironment()
    {
        setBatchTestMode(false);
    }

    public void setBatchTestMode(boolean batch)
    {
        Environment.setBatchTestMode(batch);
        ErrorDialog.AUTOMATED_MODE = batch;
        if (batch)
            _showProgressDialogs = false;
    }

    /** Adds a "new" entry for each main node type with a new-wizard. */
    public void addNewWizards(MenuManager mm)
    {
        if (_runtime == null)
            return;
        for (Iterator<BaseTypeNode> it = _runtime.getNodeTypeManager().getAllTypes(); it.hasNext();) {
            final BaseTypeNode type = it.next();
            final Class<?> wc = type.getNewWizardExecutor();
            if (wc == null || !type.isMainNode())
                continue;
            Action action = new Action(type.getName() + "...") {
                @Override
                public void run()
                {
                    runNewWizard(wc);
                }
            };
            Object gh = type.getGuiHandler();
            if (gh instanceof GuiHandler && ((GuiHandler)gh).getIcon() != null)
                action.setImageDescriptor(org.eclipse.jface.resource.ImageDescriptor
                        .createFromImage(((GuiHandler)gh).getIcon()));
            mm.add(action);
        }
    }

    /** Runs a wizard class: its static runWizard(), else an instance in a wizard dialog. */
    protected void runNewWizard(Class<?> wc)
    {
        try {
            try {
                Method m = wc.getMethod("runWizard");
                if (Modifier.isStatic(m.getModifiers())) {
                    m.invoke(null);
                    return;
                }
            }
            catch (NoSuchMethodException e) {
                // Open it ourselves
            }
            IWizard wizard = (IWizard)wc.getConstructor().newInstance();
            if (wizard instanceof IWorkbenchWizard)
                ((IWorkbenchWizard)wizard).init(getWorkbench(), getCurrentSelection());
            new WizardDialog(getShell(), wizard).open();
        }
        catch (Exception e) {
            showError(e instanceof java.lang.reflect.InvocationTargetException
                    ? e.getCause() : e);
        }
    }

    // ------------------------------------------------------------- workbench

    public boolean isStandalone()
    {
        return _standalone;
    }

    public IWorkbenchWindow getWorkbenchWindow()
    {
        return _window;
    }

    public IWorkbench getWorkbench()
    {
        if (_window != null)
            return _window.getWorkbench();
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench() : null;
    }

    public IWorkbenchPage getWorkbenchPage()
    {
        return _window == null ? null : _window.getActivePage();
    }

    public Shell getShell()
    {
        if (_window != null && _window.getShell() != null)
            return _window.getShell();
        Display d = getEffectiveDisplay();
        return d == null ? null : d.getActiveShell();
    }

    public Display getEffectiveDisplay()
    {
        Display d = Display.getCurrent();
        if (d != null)
            return d;
        if (PlatformUI.isWorkbenchRunning())
            return PlatformUI.getWorkbench().getDisplay();
        return Display.getDefault();
    }

    public boolean hasGui()
    {
        return PlatformUI.isWorkbenchRunning();
    }

    /** The workbench command of <code>id</code> as a menu item. */
    public IContributionItem getContributionItem(String id)
    {
        IWorkbenchWindow w = _window != null ? _window
                : PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return new CommandContributionItem(new CommandContributionItemParameter(w, id, id,
                CommandContributionItem.STYLE_PUSH));
    }

    public IconManager getIconManager()
    {
        return _iconManager;
    }

    public AppPartActions getPartActions()
    {
        return _partActions;
    }

    public DependencyManager getDependencyManager()
    {
        return _dependencyManager;
    }

    public Logger getLog()
    {
        return _log;
    }

    /** The selection of the active part, or an empty one. */
    public IStructuredSelection getCurrentSelection()
    {
        IWorkbenchPage page = getWorkbenchPage();
        ISelection sel = page == null ? null : page.getSelection();
        return sel instanceof IStructuredSelection ? (IStructuredSelection)sel
                : StructuredSelection.EMPTY;
    }

    /** Opens (or shows) the workspace resource of a full path such as "/proj/Maps/m.xml". */
    public void openResource(String path)
    {
        IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
        if (res == null)
            showError("Not found: " + path);
        else
            showNode(res, 4);
    }

    /** Shows the navigator of the run mode (on part's page) with resource selected. */
    public void selectInNavigator(IResource resource, IWorkbenchPart part)
    {
        IWorkbenchPage page = part != null ? part.getSite().getPage() : getWorkbenchPage();
        if (page == null || resource == null)
            return;
        try {
            IViewPart view = page.showView(_standalone ? NAVIGATOR_ID : IPageLayout.ID_PROJECT_EXPLORER);
            if (view instanceof ISetSelectionTarget)
                ((ISetSelectionTarget)view).selectReveal(new StructuredSelection(resource));
        }
        catch (PartInitException e) {
            showError(e);
        }
    }

    // ------------------------------------------------------------- parts

    public void partActivated(IWorkbenchPart part)
    {
        _partActions.setupActions(part);
    }

    public void partBroughtToTop(IWorkbenchPart part)
    {
    }

    public void partClosed(IWorkbenchPart part)
    {
        _partActions.partClosed(part);
    }

    public void partDeactivated(IWorkbenchPart part)
    {
    }

    public void partOpened(IWorkbenchPart part)
    {
    }

    // ------------------------------------------------------------- runtime

    public AppRuntime getRuntime()
    {
        return _runtime;
    }

    public void setRuntime(AppRuntime runtime)
    {
        _runtime = runtime;
    }

    /** The runtime's capabilities; before the runtime exists, the installed ones. */
    public Cap getCapabilities()
    {
        return _runtime != null ? _runtime.getCapabilities() : TransformCapSet.getInstance().getCap();
    }

    public boolean hasCapability(int category, int bit)
    {
        return getCapabilities().hasCapability(category, bit);
    }

    public void setFormClassForClass(Class nodeClass, Class formClass)
    {
        _formClasses.put(nodeClass, formClass);
    }

    public Class getFormClassForClass(Class nodeClass)
    {
        for (Class c = nodeClass; c != null; c = c.getSuperclass()) {
            Class f = _formClasses.get(c);
            if (f != null)
                return f;
        }
        return null;
    }

    // ------------------------------------------------------------- results of runs

    public BaseExecutionStatus getExecStatus(BaseMainNode node)
    {
        return node == null ? null : _execStatus.get(node);
    }

    /** The results of the last run of <code>node</code> (they replace the earlier ones). */
    public void addExecStatus(BaseMainNode node, BaseExecutionStatus status)
    {
        if (node != null && status != null)
            _execStatus.put(node, status);
    }

    public void forgetExecStatus(BaseMainNode node)
    {
        if (node != null)
            _execStatus.remove(node);
    }

    /** The main node's file was moved to <code>newFile</code>: the old node is dropped. */
    public void nodeMoved(BaseMainNode node, IFile newFile)
    {
        forgetExecStatus(node);
        if (_dependencyManager != null)
            _dependencyManager.forgetMainNode(node);
        if (_runtime != null)
            _runtime.forgetMainNode(node);
    }

    // ------------------------------------------------------------- modification listeners

    public void addModifiedListener(BaseMainNode node, ModifiedListener listener)
    {
        synchronized (_modifiedListeners) {
            _modifiedListeners.computeIfAbsent(node, n -> new ArrayList<>()).add(listener);
        }
    }

    public void removeModifiedListener(BaseMainNode node)
    {
        synchronized (_modifiedListeners) {
            _modifiedListeners.remove(node);
        }
    }

    /** Tells the listeners of node's main node that node was modified. */
    public void fireModified(BaseNode node)
    {
        List<ModifiedListener> ls;
        synchronized (_modifiedListeners) {
            List<ModifiedListener> l = _modifiedListeners.get(node.getMainNode());
            ls = l == null ? null : new ArrayList<>(l);
        }
        if (ls != null)
            for (ModifiedListener l : ls)
                l.modified(node);
    }

    // ------------------------------------------------------------- suppression and undo

    public void suppressGuiUpdateBegin(int what)
    {
        synchronized (_suppress) {
            for (int i = 0; i < _suppress.length; i++)
                if ((what & (1 << i)) != 0)
                    _suppress[i]++;
        }
    }

    public void suppressGuiUpdateEnd(int what)
    {
        synchronized (_suppress) {
            for (int i = 0; i < _suppress.length; i++)
                if ((what & (1 << i)) != 0 && _suppress[i] > 0)
                    _suppress[i]--;
        }
    }

    public boolean isSuppressMainNodeRefresh()
    {
        return _suppress[0] > 0;
    }

    public boolean isSuppressGuiUpdate()
    {
        return _suppress[1] > 0;
    }

    public boolean isSuppressMarkingDirty()
    {
        return _suppress[2] > 0;
    }

    /** Without a workbench there is no undo: actions are done directly. */
    public boolean isIgnoreUndoRedo()
    {
        return !hasGui();
    }

    public IOperationHistory getOperationHistory()
    {
        return OperationHistoryFactory.getOperationHistory();
    }

    // ------------------------------------------------------------- display thread

    /** Runs r on the display thread and waits for it. */
    public void displaySyncExec(Runnable r)
    {
        Display d = getEffectiveDisplay();
        if (d == null || d.getThread() == Thread.currentThread())
            r.run();
        else if (!d.isDisposed())
            d.syncExec(r);
    }

    /** Runs r later on the display thread, unless the runtime has been replaced or closed by then. */
    public void displayAsyncExec(final Runnable r)
    {
        final AppRuntime rt = _runtime;
        displayAsyncExecNoCheck(new Runnable() {
            public void run()
            {
                if (rt == _runtime && (rt == null || !rt.isClosed()))
                    r.run();
            }
        });
    }

    /** Runs r later on the display thread. */
    public void displayAsyncExecNoCheck(Runnable r)
    {
        Display d = getEffectiveDisplay();
        if (d != null && !d.isDisposed())
            d.asyncExec(r);
    }

    /** A job that runs r on the display thread (schedule it). */
    public Job getUIJob(String name, final RunnableWithProgressMonitor r)
    {
        return new UIJob(getEffectiveDisplay(), name) {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
                r.run(monitor);
                return Status.OK_STATUS;
            }
        };
    }

    public void showWaitCursorWhile(Runnable r)
    {
        doWaitOptions(r, 0);
    }

    public void showWaitCursorWhile(Runnable r, int options)
    {
        doWaitOptions(r, options);
    }

    /**
     * Runs r behind a wait cursor; with WAIT_FORK in its own thread while the display keeps
     * dispatching (r may syncExec onto it). Off the display thread r just runs.
     */
    public void doWaitOptions(final Runnable r, int options)
    {
        final Display d = Display.getCurrent();
        if (d == null) {
            r.run();
            return;
        }
        if ((options & WAIT_FORK) == 0) {
            BusyIndicator.showWhile(d, r);
            return;
        }
        final Throwable[] failure = new Throwable[1];
        final Thread t = new Thread(() -> {
            try {
                r.run();
            }
            catch (Throwable e) {
                failure[0] = e;
            }
            finally {
                d.wake();
            }
        }, "wait");
        BusyIndicator.showWhile(d, () -> {
            t.start();
            while (t.isAlive())
                if (!d.readAndDispatch())
                    d.sleep();
        });
        rethrow(failure[0]);
    }

    protected static void rethrow(Throwable t)
    {
        if (t instanceof RuntimeException)
            throw (RuntimeException)t;
        if (t instanceof Error)
            throw (Error)t;
        if (t != null)
            throw new RuntimeException(t);
    }

    public void showWaitCursorWhileProgress(Runnable r, String title)
    {
        showWaitCursorWhileProgress(r, title, 0);
    }

    /**
     * Runs r with a progress dialog titled <code>title</code> (getModalProgressMonitor() is its
     * monitor meanwhile); without progress dialogs r runs with a monitor of its own.
     */
    public void showWaitCursorWhileProgress(final Runnable r, final String title, int options)
    {
        IProgressMonitor previous = _modalProgressMonitor;
        try {
            if (!_showProgressDialogs || Display.getCurrent() == null || getShell() == null) {
                _modalProgressMonitor = new NullProgressMonitor();
                r.run();
                return;
            }
            final Throwable[] failure = new Throwable[1];
            new ProgressMonitorDialog(getShell()).run((options & WAIT_FORK) != 0,
                    (options & WAIT_CANCELABLE) != 0, monitor -> {
                        _modalProgressMonitor = monitor;
                        monitor.beginTask(title, IProgressMonitor.UNKNOWN);
                        try {
                            r.run();
                        }
                        catch (Throwable e) {
                            failure[0] = e;
                        }
                        finally {
                            monitor.done();
                        }
                    });
            rethrow(failure[0]);
        }
        catch (java.lang.reflect.InvocationTargetException | InterruptedException e) {
            showError(title, e);
        }
        finally {
            _modalProgressMonitor = previous;
        }
    }

    public IProgressMonitor getModalProgressMonitor()
    {
        return _modalProgressMonitor;
    }

    // ------------------------------------------------------------- messages

    /** In batch test mode messages are printed (errors also kept), not shown. */
    protected boolean noDialogs(String kind, String text, Throwable ex)
    {
        if (!Environment.isBatchTestMode() && hasGui())
            return false;
        System.out.println(kind + ": " + text);
        if (ex != null)
            ex.printStackTrace(System.out);
        if (kind.equals("ERROR"))
            synchronized (_testErrors) {
                _testErrors.add(text);
            }
        return true;
    }

    protected void openMessage(final int kind, final String title, final String message)
    {
        displaySyncExec(() -> MessageDialog.open(kind, getShell(), title, message, 0));
    }

    public void showError(String message)
    {
        showError(message, (Throwable)null);
    }

    public void showError(Throwable ex)
    {
        showError(ex.getMessage() != null ? ex.getMessage() : ex.toString(), ex);
    }

    public void showError(final String message, final Throwable ex)
    {
        _log.error(message, ex);
        if (noDialogs("ERROR", message, ex))
            return;
        if (ex == null) {
            openMessage(MessageDialog.ERROR, Messages.AppEditorImpl_Error, message);
            return;
        }
        final IStatus status = new Status(IStatus.ERROR, "com.valtano.transform", ex.toString(), ex);
        displaySyncExec(() -> ErrorDialog.openError(getShell(), Messages.AppEditorImpl_Error,
                message, status));
    }

    /** Shows a message of a MessageDialog kind (MessageDialog.ERROR ...). */
    public void showError(String title, String message, int kind)
    {
        if (noDialogs(kind == MessageDialog.ERROR ? "ERROR" : "MESSAGE", title + ": " + message, null))
            return;
        openMessage(kind, title, message);
    }

    public void showWarning(String message)
    {
        _log.warn(message);
        if (!noDialogs("WARNING", message, null))
            openMessage(MessageDialog.WARNING, Messages.AppEditorImpl_Warning, message);
    }

    public void showInfo(String title, String message)
    {
        if (!noDialogs("INFO", title + ": " + message, null))
            openMessage(MessageDialog.INFORMATION, title, message);
    }

    public void showMessage(String title, String message)
    {
        showInfo(title, message);
    }

    /** Asks a yes/no question; batch tests answer yes. */
    public boolean showQuestion(final String title, final String message)
    {
        if (noDialogs("QUESTION", title + ": " + message, null))
            return true;
        final boolean[] answer = new boolean[1];
        displaySyncExec(() -> answer[0] = MessageDialog.openQuestion(getShell(), title, message));
        return answer[0];
    }

    /**
     * Shows a message dialog of a MessageDialog kind whose body the creator adds below the
     * message; <code>logMessage</code> is what batch tests print instead.
     */
    public void showCustomDialog(final int kind, final String title, final String message,
            String logMessage, final DialogBodyCreator creator)
    {
        if (noDialogs(kind == MessageDialog.ERROR ? "ERROR" : "MESSAGE", logMessage, null))
            return;
        displaySyncExec(() -> new MessageDialog(getShell(), title, null, message, kind, 0,
                org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL) {
            @Override
            protected Control createCustomArea(Composite parent)
            {
                return (Control)creator.createDialogBody(parent);
            }
        }.open());
    }

    public int showCompositeDialog(CompositeDialogPanel panel, String title, int maxOutput)
    {
        return showCompositeDialog(panel, title, maxOutput, null, null, true);
    }

    /**
     * Shows panel in a {@link CompositeDialog}; returns Window.OK or CANCEL (OK at once when not
     * blocking).
     */
    public int showCompositeDialog(final CompositeDialogPanel panel, final String title,
            int maxOutput, final String okLabel, final String cancelLabel, final boolean block)
    {
        final int[] result = new int[1];
        displaySyncExec(() -> {
            CompositeDialog dialog = new CompositeDialog(getShell(), panel, title, okLabel,
                    cancelLabel);
            dialog.setBlockOnOpen(block);
            result[0] = dialog.open();
        });
        return result[0];
    }

    /** The bug report of a logged status (the subclass adds the product version). */
    public BugReport createBugReport(IStatus status)
    {
        return status.getException() != null ? new BugReport(status.getException())
                : new BugReport(status.getMessage());
    }

    // ------------------------------------------------------------- clipboard

    public void putTextOnClipboard(final String text)
    {
        displaySyncExec(() -> {
            if (_clipboard == null)
                _clipboard = new Clipboard(getEffectiveDisplay());
            _clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        });
    }

    public void resetClipboard()
    {
        if (_clipboard != null && !_clipboard.isDisposed())
            displaySyncExec(() -> _clipboard.dispose());
        _clipboard = null;
    }
}
