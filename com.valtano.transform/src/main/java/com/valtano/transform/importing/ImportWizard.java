/*
 * An Eclipse import wizard that builds its page list at run time from an importer type looked up
 * in the editor's runtime. setupImporter creates the Importer, keeps only the first page, and
 * appends source, workspace node, properties, node location, repository properties and finished
 * pages as the type asks. addPage records each page in a typed field by its class. getNextPage and
 * pageForward drive the import: pages commit their source, properties and node path to the
 * Importer, and when Next leads to the finished page the importer runs in a forked, cancelable
 * operation. The flags initImporter, pathEvaluationOk and launchImporter, cleared by reset, keep
 * each step from repeating, and an optional IPageNavigator supplies pages after the finished page.
 */
package com.valtano.transform.importing;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ICreatedNodePathListener;
import com.valtano.base.MainNodeListener;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.Messages;
import com.valtano.gui.eclipse.IPageInfos;
import com.valtano.gui.wizard.FinishedPage;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.InputSourceProvider;
import com.valtano.gui.wizard.NodePage;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.gui.wizard.ProgressPage;
import com.valtano.gui.wizard.PropertiesPage;
import com.valtano.gui.wizard.RestApiNodeSourcePage;
import com.valtano.gui.wizard.SourcePage;
import com.valtano.gui.wizard.WorkSpaceNodeSourcePage;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.util.Util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.runtime.api.ExecutionStatus;

/**
 * A wizard that imports input data into the product.
 */
public class ImportWizard extends PrevPageTrackingWizard implements
        ImportWizardRuntime, IImportWizard {
    /**
     * Logger
     */
    private static final Logger _log = LoggerFactory.getLogger(ImportWizard.class);

    /**
     * The importer that is in use.
     */
    protected Importer _importer;

    // Location of the last directory selected by the user.
    protected File _currentDirectory;

    /**
     * Set to true in pageForward once the finished page is reached; canFinish requires it along
     * with the base class check.
     */
    protected boolean _canFinish;

    /**
     * addPage sets these page fields from the page's class, and clearPageField nulls them when
     * setupImporter disposes that page.
     */
    protected SourcePage _sourcePage;
    protected RestApiNodeSourcePage _restApiNodeSourcePage;
    protected StudioDatabaseConnectionNodeSourcePage _databaseConnectionNodeSourcePage;
    protected SelectDatabaseImporterPage _selectDatabaseImporterPage;
    /**
     * Every PropertiesPage passed to addPage lands here, including generic properties pages made
     * by addPropsPage, so it holds the last one added.
     */
    protected PropertiesPage _repPropsPage;
    protected ProgressPage _progressPage;
    /**
     * clearPageField never clears this field, because setupImporter keeps the first page across
     * rebuilds.
     */
    protected ImportSelectPage _importSelectPage;
    /**
     * Importer properties pages in the order they were added; setPropsNode casts the first entry
     * to PropertiesPage, so that entry must be one.
     */
    protected List<WizardPage> _propsPageList;
    protected NodePage _newNodePage;
    /**
     * The name last appended to the node page's container path for select path type 2, so that the
     * next suggestion replaces that segment instead of nesting under it.
     */
    protected String _prevSuggestedNodeName;
    
    private NodePage _finishedPage;
    /**
     * Collects the paths of nodes created during the import; a non-null value means the import has
     * already run for the current location and source.
     */
    private ICreatedNodePathListener nodePathListener;
    /**
     * The node that results from the import: the node page's selection, or the single created node
     * when exactly one path was recorded.
     */
    private BaseNode importedNode;
    /**
     * An optional navigator that supplies pages beyond this wizard's own list and takes part in
     * cancel and finish.
     */
    private IPageNavigator pageNavigator;
    private IWizardImageHolder wizardImageHolder;
    private boolean isTHMapWizard = false;
    /**
     * Page lists keyed by importer short name; setupImporter re-adds a stored list instead of
     * building new pages.
     */
    private Map<String, List<IWizardPage>> progressMap = new HashMap<String, List<IWizardPage>>();
    /**
     * The short name passed to the last setupImporter call; getNextPage compares against it so
     * that the pages are rebuilt only when the chosen type changes.
     */
    private String previousSetupName;
    /**
     * True once the node path has been committed to the importer on Next.
     */
    private boolean initImporter;
    /**
     * True once pageForward has opened the node page and applied any suggested name; getNextPage
     * commits the node path only after that.
     */
    private boolean pathEvaluationOk;
    /**
     * True once getNextPage has attempted the import for the finished page, so Back followed by
     * Next does not run it again until reset clears it.
     */
    private boolean launchImporter;

    public ImportWizard() {
        super();
        // The selection comes from the editor here rather than from init, so a subclass
        // constructor that calls setupImporter right after this already has it for its node page.
        _selection = Editor.getOrCreateEditor().getCurrentSelection();
        setDialogSettings(TransformPlugin.getDefault().getDialogSettings());
        // Back and Next stay visible even while the wizard holds a single page, because the page
        // list grows later.
        setForcePreviousAndNextButtons(true);
    }
    
    /**
     * THMap mode changes getNextPage and pageForward: the navigator's pages follow only if an
     * imported node is found; otherwise the finished page asks the user to pick one.
     */
    public ImportWizard(boolean isTHMapWizard) {
        this();
        this.isTHMapWizard = isTHMapWizard;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        // Pages may already exist when a subclass constructor called setupImporter, so the node
        // page receives the selection known after super.init.
        if (_newNodePage != null) {
            _newNodePage.setSelection(_selection);
        }
    }

    /**
     * This must be the first page added, because setupImporter keeps the first page and discards
     * the rest, and getNextPage rebuilds the list from the type chosen on this page.
     */
    public void addImportSelectPage() {
        ImportSelectPage importSelectPage = new ImportSelectPage();
        importSelectPage.setWizardImageHolder(wizardImageHolder);
        addPage(importSelectPage);
    }

    /**
     * Sets up the importer dynamically based on the passed type. This can be
     * called before or after addPages() depending on whether the wizard wants
     * to explicitly set up the importer or allow the user to select it.
     */
    protected void setupImporter(String itName) {
        setupImporter(itName, null);
    }

    protected void setupImporter(String itName, Importer.ImporterSetup importerSetup) {
        // Reset everything in preparation for adding the new pages
        if (_propsPageList != null) {
            _propsPageList.clear();
        }
        //remove all pages except the first one (i.e ImportSelectPage) 
        if (getPagesList().size() > 0) {
            // The first page survives every rebuild; all other pages are disposed and their typed
            // fields nulled, so stale pages are not reached through those fields.
            IWizardPage selectPage = getPagesList().get(0);
            for(IWizardPage page: getPagesList()) {
                if(page != selectPage) {
                    page.dispose();
                    clearPageField(page);
                }
            }
            getPagesList().clear();
            getPagesList().add(selectPage);
        }
        
        previousSetupName = itName;
        // A stored page list skips importer creation entirely, leaving _importer and the flags as
        // they were.
        List<IWizardPage> pagesList = progressMap.get(itName);
        if(pagesList != null) {
            getPagesList().addAll(pagesList);
        }
        else {
            Editor editor = Editor.getOrCreateEditor();
            RuntimeEngineInternal runtime = editor.getRuntimeEngine();
            ImporterType importerType = runtime.getImporterTypeFactory().getImporterType(itName);
            // importerSetup is null when called through the single-argument overload.
            _importer = importerType.createImporter(editor.getEditorApi(),
                    importerSetup);
            // This path listener will be registered for any created nodes
            nodePathListener = null;
            // A new importer starts the commit and run sequence over.
            initImporter = false;
            pathEvaluationOk = false;
            launchImporter = false;

            IProject[] projects = _importer.getEditorApi().getRuntime().getWritableProjects();
            // Without a writable project nothing can be created, so the error is shown and only
            // the kept first page remains.
            if (projects.length == 0) {
                editor.showError(NLS.bind(Messages.NodePage_NoProjects, runtime.getCapabilities().getName(), runtime.getCapabilities().getName()));
                return;
            }

            _importer.setWizard(this);

            // Pages are added in navigation order: source, workspace node, properties when they
            // come before node selection, node location, repository properties, late properties,
            // and then the finished page.
            if (_importer.getType().isAskFile()) {
                SourcePage sourcePage = new SourcePage();
                sourcePage.setWizardImageHolder(getWizardImageHolder());
                addPage(sourcePage);
            }
            if (_importer.getType().getWorkspaceNode() != null) {
                addWorkspaceNodePage(_importer.getType().getWorkSpaceNodeSourcePageClass());
            }

            if(!importerType.isImportPropsAfterNodeSelection()) {
                addPropsPages();
            }
            
            NodePage newNodePage = null;
            boolean dirOnly = false;
            // Select path types 1 to 3 each build a node page with a different constructor
            // argument; types 2 and 3 also pass dirOnly as true to the repository filter, and any
            // other value adds no node page.
            switch(importerType.getSelectPathType()) {
                case 1:
                    newNodePage = new NodePage(importerType.getNodeSelectType(), 
                                               64, _selection);
                    break;
                case 2:
                    newNodePage = new NodePage(importerType.getNodeSelectType(), 
                                               144, _selection);
                    dirOnly = true;
                    break;
                case 3:
                    newNodePage = new NodePage(importerType.getNodeSelectType(), 
                                               176, _selection);
                    dirOnly = true;
                    break;
            }
            if(newNodePage != null) {
                newNodePage.setWizardImageHolder(getWizardImageHolder());
                newNodePage.setAllowWrites(true);
                if(importerType.getSelectPathTitle() != null) {
                    newNodePage.setTitle(importerType.getSelectPathTitle());
                }
                if(importerType.getSelectPathMessage() != null) {
                    newNodePage.setPreferredMessage(importerType.getSelectPathMessage());
                }
                if(importerType.getSelectPathDescription() != null) {
                    newNodePage.setMessage(importerType.getSelectPathDescription(), IMessageProvider.INFORMATION);
                }
                if(importerType.getImportRepositoryType() != null) {
                    newNodePage.setFilterReposType(importerType.getImportRepositoryType(), dirOnly);
                }
                
                newNodePage.setMinimumPathLength(importerType.getMinimumPathLength());
                addPage(newNodePage);
                newNodePage.setSelection(_selection);
            }

            if (importerType.isAskRepProperties()) {
                PropertiesPage propsPage = new PropertiesPage();
                propsPage.setWizardImageHolder(getWizardImageHolder());
                propsPage.setFormFilterType(1);
                addPage(propsPage);
                // _repPropsPage is the propsPage just added, because addPage stores every
                // PropertiesPage there.
                _repPropsPage.setNodeType(importerType.getRepType());
            }
            
            if(importerType.isImportPropsAfterNodeSelection()) {
                addPropsPages();
            }           
            // The pages built above are configured from the importer type after they are added,
            // through the fields that addPage filled.
            if (_sourcePage != null) {
                _sourcePage.setAllowDir(importerType.isAllowFileDir());
            }
            if (_restApiNodeSourcePage != null) {
                _restApiNodeSourcePage.setWorkspaceNodeLabel(importerType.getWorkspaceNodeLabel());
                _restApiNodeSourcePage.setWorkspaceNode(importerType.getWorkspaceNode());
            }
            
            if (_databaseConnectionNodeSourcePage != null) {
                _databaseConnectionNodeSourcePage.setWorkspaceNodeLabel(importerType.getWorkspaceNodeLabel());
                _databaseConnectionNodeSourcePage.setWorkspaceNode(importerType.getWorkspaceNode());
            }

            // The finished page is the last page added here, and getNextPage runs the import when
            // Next leads to it.
            NodePage endPage = new FinishedPage(importerType.getNodeSelectType(), 64, _selection);
            endPage.setWizardImageHolder(getWizardImageHolder());
            addPage(endPage);

            // Called once every page for this importer exists.
            _importer.wizardSetupDone();
        }
    }
    
    /**
     * Only identity is compared, so a page held in none of these fields is left alone.
     */
    private void clearPageField(IWizardPage page) {
        if (page == _sourcePage) _sourcePage = null;
        if (page == _restApiNodeSourcePage) _restApiNodeSourcePage = null;
        if (page == _databaseConnectionNodeSourcePage) _databaseConnectionNodeSourcePage = null;
        if (page == _selectDatabaseImporterPage) _selectDatabaseImporterPage = null;
        if (page == _repPropsPage) _repPropsPage = null;
        if (page == _progressPage) _progressPage = null;
        if (page == _newNodePage) _newNodePage = null;
        if (page == _finishedPage) _finishedPage = null;
    }

    public boolean needsProgressMonitor() {
        // This reads the importer's type, so setupImporter must have run first.
        return _importer.getType().isNeedsProgressMonitor();
    }
    
    /**
     * Does nothing; the pages are added when the importer is set up.
     */
    @Override
    public void addPages() {
    }

    protected void addPropsPages() {
        // An importer type with no props page classes adds no properties pages.
        if (_importer.getType().getImporterPropsPageClassList() == null) {
            return;
        }

        for (Class propsPageClass : _importer.getType().getImporterPropsPageClassList()) {
            addPropsPage(propsPageClass);
        }
    }

    protected void addPropsPage(Class propsPageClass) {
        try {
            WizardPage propsPage = null;
            if (_propsPageList == null) {
                _propsPageList = new ArrayList<WizardPage>();
            }
            if (WizardPage.class.isAssignableFrom(propsPageClass)) {
                // The normal case, just make that page
                propsPage = (WizardPage) propsPageClass.newInstance();
                if (propsPage instanceof ImporterPropsPage) {
                    ((ImporterPropsPage) propsPage).setWizardImageHolder(getWizardImageHolder());
                }
            }
            else {
                // Special case where it is just a list of properties
                propsPage = new PropertiesPage();
                ((PropertiesPage) propsPage).setNodeType(_importer.getType().getImporterPropsNodeType());
            }

            // The page is recorded before addPage, so setPropsNode can reach the first page by its
            // list position.
            _propsPageList.add(propsPage);

            if (_importer.getType().getImporterPropsTitle() != null) {
                propsPage.setTitle(_importer.getType().getImporterPropsTitle());
            }

            // Every props page of this importer gets the same title and description from the
            // importer type.
            String desc = _importer.getType().getDescription();
            if (desc != null) {
                propsPage.setMessage(desc, _importer.getType().getDescriptionType());
            }

            if (propsPage instanceof PropertiesPage) {
                ((PropertiesPage) propsPage).setFormFilterType(1);
            }

            if (propsPage instanceof ImporterPropsPage) {
                ((ImporterPropsPage) propsPage).setImporter(_importer);
            }

            addPage(propsPage);
        } catch (InstantiationException e) {
            // A reflection failure on the no-arg constructor is passed to Util.impossible, and no
            // page is added or recorded.
            Util.impossible(e);
        } catch (IllegalAccessException e) {
            Util.impossible(e);
        }
    }

    @Override
    public void addPage(IWizardPage page) {
        // The checks run in order and stop at the first match, so a page that fits two branches is
        // stored only in the earlier field; isFinishedPage separates the location NodePage from
        // the finished one.
        if (page instanceof ProgressPage) {
            _progressPage = (ProgressPage) page;
        } else if (page instanceof PropertiesPage) {
            _repPropsPage = (PropertiesPage) page;
        } else if (page instanceof SourcePage) {
            _sourcePage = (SourcePage) page;
        } else if (page instanceof RestApiNodeSourcePage) {
            _restApiNodeSourcePage = (RestApiNodeSourcePage) page;
        } else if (page instanceof StudioDatabaseConnectionNodeSourcePage) {
            _databaseConnectionNodeSourcePage = (StudioDatabaseConnectionNodeSourcePage) page;
        } else if (page instanceof SelectDatabaseImporterPage) {
            _selectDatabaseImporterPage = (SelectDatabaseImporterPage) page;
        } else if (page instanceof NodePage && !((NodePage) page).isFinishedPage()) {
            _newNodePage = (NodePage) page;
        } else if (page instanceof NodePage && ((NodePage) page).isFinishedPage()) {
            _finishedPage = (NodePage) page;
        } else if (page instanceof ImportSelectPage) {
            _importSelectPage = (ImportSelectPage) page;
        }

        super.addPage(page);
    }

    @Override
    public boolean performFinish() {
        // Finish only reports completion to the importer; the import runs earlier, in getNextPage.
        _importer.allCommitted();
        return true;
    }

    @Override
    public boolean performCancel() {
        // Cancel can come before any importer exists, such as on the type selection page.
        if (_importer != null) {
            _importer.cancelled();
        }

        if (pageNavigator != null) {
            // With a navigator, its answer decides whether the dialog closes.
            return pageNavigator.performCancel();
        }
        return true;
    }

    void setImporter(Importer importer) {
        _importer = importer;
    }

    @Override
    public Importer getImporter() {
        return _importer;
    }

    /**
     * Sets the node shown on the first properties page.
     */
    public void setPropsNode(BaseNode propsNode) {
        if (_propsPageList != null) {
            ((PropertiesPage) _propsPageList.get(0)).setNode(propsNode);
        }
    }

    public void setRepNode(BaseNode repNode) {
        if (_repPropsPage != null) {
            // The title names the repository node being edited.
            _repPropsPage.setTitle(NLS.bind(GuiMessages.ImportWizard_EditRepProps,
                                            repNode.getName()));
            _repPropsPage.setNode(repNode);
        }
    }

    /**
     * Runs the importer while collecting the paths of the nodes it creates.
     */
    private static class ImporterRunner implements IRunnableWithProgress {
        private Importer _runnerImporter;
        private ICreatedNodePathListener nodePathListener;

        ImporterRunner(Importer importer, ICreatedNodePathListener nodePathListener) {
            _runnerImporter = importer;
            this.nodePathListener = nodePathListener;
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            // The listener is attached only for the duration of the import and is removed in
            // finally, even when the importer throws or is interrupted; without a main node
            // listener the import still runs but records no paths.
            MainNodeListener nodeListener = BaseTypeNode.getMainNodeListener();
            try {
                if (nodeListener != null) {
                    nodeListener.addCreatedNodePathListener(nodePathListener);
                }

                _runnerImporter.run(monitor);

            } finally {
                if (nodeListener != null) {
                    nodeListener.removeCreatedNodePathListener(nodePathListener);
                }
            }
        }
    }

    /**
     * Called from pages to approve advancing to a new page.
     */
    @Override
    public boolean approveNextPage() {
        if (_importer != null) {
            // Pages defer to the importer, which may refuse to advance; before any importer
            // exists, advancing is always allowed.
            return _importer.approveNextPage();
        }
        return true;
    }

    @SuppressWarnings("unused")
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page instanceof ImportSelectPage) {
            // Need to get the type here because generating the wizard name
            // before
            // the importer is initialized.
            ImporterType it = ((ImportSelectPage) page).getImporterType();

            // Choosing a different importer type rebuilds the rest of the page list, so
            // super.getNextPage below sees the new pages.
            if (!it.getShortName().equals(previousSetupName)) {
                setupImporter(it.getShortName());
            }
        } else if (page instanceof NodePage && !initImporter && pathEvaluationOk) {
            NodePage nnPage = (NodePage) page;
            boolean nextPressed = true;
            // Pages that track button presses can report that this call did not come from Next,
            // and then nothing is committed.
            if (page instanceof IPageInfos) {
                nextPressed = ((IPageInfos) page).isNextPressed();
            }
            if (nextPressed) {
                _importer.nodePathCommitted(nnPage.getContainerFullPath(),
                                            nnPage.getResource());
                initImporter = true;
            }
        } else if (page instanceof PropertiesPage || page instanceof ImporterPropsPage) {
            boolean nextPressed = true;
            if (page instanceof IPageInfos) {
                nextPressed = ((IPageInfos) page).isNextPressed();
            }
            // Properties are committed to the importer on every Next from a properties page, and
            // an ImporterPropsPage is told afterwards.
            if (nextPressed) {
                _importer.propertiesCommitted();
                if (page instanceof ImporterPropsPage) {
                    ((ImporterPropsPage) page).pageCommitted();
                }
            }
        }
        
        // The same rebuild as for the type selection page, here for the importer chosen on the
        // database importer page.
        if(page instanceof SelectDatabaseImporterPage) {
        	ImporterType it = ((SelectDatabaseImporterPage) page).getImporterType();
        	if (!it.getShortName().equals(previousSetupName)) {
        		setupImporter(it.getShortName());
        	}
        }

        // super.getNextPage gives the following page in the list, which may have just been rebuilt
        // above.
        IWizardPage nextPage = super.getNextPage(page);
        // Past the end of this wizard's own pages, navigation continues with the navigator's
        // pages.
        if (pageNavigator != null && nextPage == null) {
            return pageNavigator.getNextPage(this);
        }

        boolean nextPressed = true;
        if (page instanceof IPageInfos) {
            nextPressed = ((IPageInfos) page).isNextPressed();
        }
        // Running the import here, before the finished page is shown, lets pageForward title that
        // page from the importer's status.
        if (nextPressed && !launchImporter && initImporter && nextPage != null && nextPage instanceof NodePage && ((NodePage) nextPage).isFinishedPage()) {
            // Runs the importer before showing the finished page
            try {
                // Provide a confirmation indicator
                nextPage.setTitle(NLS.bind(GuiMessages.ImportWizard_Importing,
                                           _importer.getType().getName()));
                getContainer().updateTitleBar();
                // A non-null listener means the import already ran. reset clears it when the node
                // location or the source changes, so the import runs again.
                if (nodePathListener == null) {
                    // Will store all paths of created nodes during importer
                    nodePathListener = new ICreatedNodePathListener() {
                        Set<String> paths = new HashSet<String>();
                        
                        @Override
                        public void addNewCreatedNodePath(String pathToRoot) {
                            paths.add(pathToRoot);
                        }
                        
                        @Override
                        public Set<String> getNodePaths() {
                            return paths;
                        }
                    };
                    // Do it in another thread
                    ImporterRunner runner = new ImporterRunner(_importer, nodePathListener);
                    // Forked and cancelable
                    getContainer().run(true, true, runner);
                    
                    IStatus result = _importer.getIStatus();
                    if (!result.isOK()) {
                        // This means the user has cancelled it
                    }
                }

                // The node page's selection wins; otherwise exactly one created path identifies
                // the node, while zero or two paths leave importedNode null.
                importedNode = _newNodePage.getSelectedNode();
                if (importedNode == null && nodePathListener.getNodePaths().size() == 1) {
                    String path = (String) nodePathListener.getNodePaths().toArray()[0];
                    Editor editor = Editor.getOrCreateEditor();
                    importedNode = editor.getRuntime().findMainNodeFullPath(path);
                }
                // In THMap mode the navigator's next page is taken only when an imported node is
                // known; otherwise the finished page is shown so the user can pick one.
                if(!isTHMapWizard || importedNode != null) {
                    if (pageNavigator != null && pageNavigator.getNextPage(this) != null) {
                        nextPage = pageNavigator.getNextPage(this);
                    }
                }
            } catch (Exception e) {
                // Any failure, including one from the forked run, goes to Util.impossible, and
                // launchImporter is still set below.
                Util.impossible(e);
            }
            launchImporter = true;
        } else if (isTHMapWizard && nextPage instanceof FinishedPage) {
            if(pageNavigator != null && pageNavigator.getNextPage(this) != null) {
                nextPage = pageNavigator.getNextPage(this);
            }
        }
        return nextPage;
    }
    
    @Override
    public void pageChanged(final PageChangedEvent event) {
        super.pageChanged(event);
        IWizardPage page = (IWizardPage) event.getSelectedPage();
        // The starting page has no previous page to forward from, so its pageOpened is triggered
        // here instead of in pageForward.
        if (getStartingPage().equals(page) && page instanceof ImporterPropsPage) {
            ((ImporterPropsPage) page).pageOpened();
        }
    }

    /**
     * This is called by the next page when it IS WANTED to advance to a new
     * page.
     * 
     * @param prevPage
     *            The page that is advanced FROM
     */
    @Override
    public IWizardPage pageForward(IWizardPage prevPage) {
        // Pages can call this before setupImporter has run, and then nothing happens.
        if (_importer == null) {
            // Not init yet
            return null;
        }

        ImporterType it = _importer.getType();

        if (prevPage instanceof InputSourceProvider) {
            // Even after a rejection the method goes on, using the page that follows prevPage.
            if (!_importer.sourceCommitted(((InputSourceProvider) prevPage).getInputSource())) {
                // Try the page again
                getContainer().showPage(_sourcePage);
            }
        }

        // Get the default Next Page for the application
        IWizardPage nextPage = super.getNextPage(prevPage);

        if (nextPage instanceof ImporterPropsPage) {
            ((ImporterPropsPage) nextPage).pageOpened();
        } else if (nextPage instanceof RestApiNodeSourcePage) {
            ((RestApiNodeSourcePage) nextPage).pageOpened();
        }
        else if (nextPage instanceof StudioDatabaseConnectionNodeSourcePage) {
            ((StudioDatabaseConnectionNodeSourcePage) nextPage).pageOpened();
        } else if (nextPage instanceof NodePage && !((NodePage) nextPage).isFinishedPage()) {

            // The importer may propose a name once the source is known; a null name leaves the
            // page untouched but still marks the path as evaluated.
            String nodeName = _importer.getSuggestedNodeName();
            if (nodeName != null) {
                // For select path type 2 the name becomes the last path segment: with container
                // /proj/in/oldName, previous suggestion oldName and new name newName, the result
                // is /proj/in/newName, while a path ending in anything else just gets newName
                // appended.
                if (it.getSelectPathType() == 2) {
                    // Here the node dir for the new name should be the
                    // base dir
                    IPath path = _newNodePage.getContainerFullPath();
                    if (path != null && path.segmentCount() > 0) {
                        // see if we replace the last one
                        if (_prevSuggestedNodeName != null &&
                            path.lastSegment().equals(_prevSuggestedNodeName)) {
                            path = path.removeLastSegments(1);
                        }

                        path = path.append(nodeName);
                    } else if (_newNodePage.getSelection() != null) {
                        // Without a usable container path, the resource of the wizard selection's
                        // first element becomes the base.
                        IResource selRes = ResourceHelper.getResourceFromSelection(getSelection().getFirstElement());
                        if (selRes != null) {
                            path = selRes.getFullPath();
                            path = path.append(nodeName);
                        }
                    }
                    _newNodePage.setContainerFullPath(path);
                    _prevSuggestedNodeName = nodeName;
                } else {
                    // Just set the node name
                    _newNodePage.setNodeName(nodeName);
                }
            }
            // This lets getNextPage commit the node path on the next press of Next.
            pathEvaluationOk = true;
        } else if (nextPage instanceof FinishedPage) {
            try {
                // In THMap mode without an imported node, the finished page becomes a selection
                // step that needs validation, rooted at the node page's container, instead of a
                // result report.
                if (isTHMapWizard && importedNode == null) {
                    ((FinishedPage) nextPage).setNeedValidation(true);
                    if(pageNavigator != null && pageNavigator.getNextPage(this) == null) {
                        ((NodePage) nextPage).displayFinishedImage();
                    }
                    
                    IPath path = _newNodePage.getContainerFullPath();
                    ((NodePage) nextPage).setContainerFullPath(path);
                    _canFinish = true;
                    nextPage.setTitle("Select one of your imported structures for input/output.");
                    
                }
                else {
                    IStatus result = _importer.getIStatus();
                    
                    _canFinish = true;
                    ((NodePage) nextPage).clearContent();
                    if(pageNavigator != null && pageNavigator.getNextPage(this) == null) {
                        ((NodePage) nextPage).displayFinishedImage();
                    }
                    
                    // The title follows the import status: OK, cancel, or anything else, which is
                    // treated as a problem.
                    if (result.getSeverity() == IStatus.OK) {
                        nextPage.setTitle(GuiMessages.ImportWizard_FinishedImport);
                    } else if (result.getSeverity() == IStatus.CANCEL) {
                        nextPage.setTitle(GuiMessages.ImportWizard_ImportCanceled);
                    } else {
                        // This is an actual error.
                        // Need to tell the user about or it is lost.
                        // This is not always necessary if the importer has
                        // already
                        // displayed
                        // extensive information.
                        if (!_importer.getType().isImporterShowsErrors()) {
                            // We prefer details if they are available
                            Editor editor = (Editor) _importer.getEditorApi().getEditor();
                            if (result instanceof ExecutionStatus) {
                                editor.showResultsDialog(GuiMessages.ImportWizard_ImportResults, (ExecutionStatusInternal) result);
                            } else {
                                editor.showError(result.getMessage(),
                                        result.getException());
                            }
                        }
                        // IStatus.matches(WARNING) is true for warning severity, so warnings still
                        // get the success title while errors get the error title.
                        if (result.matches(IStatus.WARNING)) {
                            nextPage.setTitle(GuiMessages.ImportWizard_SuccessImport);
                        } else {
                            nextPage.setTitle(GuiMessages.ImportWizard_ImportHadErrors);
                        }
                    }
                    // The title and the Finish button are refreshed because _canFinish has just
                    // changed.
                    getContainer().updateTitleBar();
                    getContainer().updateButtons();
                }
                } catch (Exception e) {
                    // Failures while building the report go to Util.impossible.
                    Util.impossible(e);
                }
        }

        // This always returns null, whatever page follows.
        return null;
    }

    @Override
    public boolean canFinish() {
        // Finish needs both the base check and _canFinish from the finished page, and stays off
        // while the navigator still has a page to show.
        boolean result = super.canFinish() && _canFinish;
        if (result && pageNavigator != null && pageNavigator.getNextPage(this) != null) {
            return false;
        }
        return result;
    }

    /**
     * This is called by the next page when it is wanted to go back to a
     * previous page.
     * 
     * @param page
     *            The page that is currently displayed
     */
    @Override
    public IWizardPage pageBackward(IWizardPage page) {
        // Back from the source page leads to the type selection page whenever one exists.
        if (page instanceof SourcePage && _importSelectPage != null) {
            page.setPreviousPage(_importSelectPage);
        }
        
        // No dynamic change whatsoever, we will rely on the user "undo"
        if (_importer != null) {
            // Every Back asks the importer to undo; no page is returned.
            _importer.undo();
        }
        
        return null;
    }

    public void reset(IWizardPage prevPage, IWizardPage currentPage) {
        // We need to reset the props page downstream. This node WILL
        // need to reset the following node page
        if (prevPage instanceof NodePage && !((NodePage) prevPage).isFinishedPage() || prevPage instanceof SourcePage) {
            // When the current page is a different page, the committed path and the evaluated name
            // are dropped but the run state is kept.
            if (prevPage != currentPage) {
                // A selection of an previous node on another page
                initImporter = false;
                pathEvaluationOk = false;
            } else {
                // A change in a node location on the next page, or of the source
                initImporter = false; // the new location is committed on Next
                launchImporter = false;
                // With no listener, getNextPage runs the import again.
                nodePathListener = null;
            }
        }
    }

    public SourcePage getSourcePage() {
        return _sourcePage;
    }
    
    public RestApiNodeSourcePage getRestApiNodeSourcePage() {
        return _restApiNodeSourcePage;
    }

    public NodePage getNewNodePage() {
        return _newNodePage;
    }

    public List<WizardPage> getPropsPageList() {
        return _propsPageList;
    }

    @Override
    public BaseNode getSelectedNode() {
        // Prefers the node found after the import, then the node page's selection, then the
        // finished page's selection.
        if (importedNode != null) {
            return importedNode;
        }
        BaseNode node = _newNodePage.getSelectedNode();
        if (node == null) {
            node = _finishedPage.getSelectedNode();
        }
        return node;
    }

    public void setPageNavigator(IPageNavigator navigator) {
        pageNavigator  = navigator;
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        this.wizardImageHolder = wizardImageHolder;
    }

    public PropertiesPage getRepPropsPage() {
        return _repPropsPage;
    }

    public IWizardImageHolder getWizardImageHolder() {
        return wizardImageHolder;
    }

    @Override
    public WizardPage getWorkSpaceNodeSource() {
        // Always null here; workspace node pages are added through addWorkspaceNodePage instead.
        return null;
    }

    @Override
    public void addWorkspaceNodePage(Class workSpaceNodePage) {
        try {
            // The class needs a no-arg constructor and must be a WorkSpaceNodeSourcePage; any
            // reflection failure goes to Util.impossible and adds no page.
            WorkSpaceNodeSourcePage newPage = (WorkSpaceNodeSourcePage) workSpaceNodePage.getDeclaredConstructor().newInstance();
            newPage.setWizardImageHolder(wizardImageHolder);
            // Database connection pages receive the importer before addPage records them.
            if(newPage instanceof StudioDatabaseConnectionNodeSourcePage) {
            	((StudioDatabaseConnectionNodeSourcePage) newPage).initializeImporter(_importer);
            }
            addPage(newPage);
        }catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException| NoSuchMethodException |SecurityException e) {
            Util.impossible(e);
        }
    }
}
