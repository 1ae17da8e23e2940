/*
 * Collects IDoc search criteria from the user, runs the search through the metadata provider and
 * lets the user tick which found IDoc types to import. Each text field writes its value into the
 * query parameters on every edit, and the release combo sets the comparison operator. The Search
 * button or Enter in the name, description or extension field runs the search on the wizard
 * container with a progress monitor, connecting first if needed, then refills a checkbox table
 * with every result ticked. The page is complete while at least one row is ticked, and committing
 * passes the ticked rows' data to the provider as fetch criteria. An optional checkbox inserts a
 * release page after this one, which then takes over the fetch.
 */
package com.valtano.transform.rep.idocs;

import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SapIDocsImporterSearchPage extends AbstractSapIDocsImporterPage
{
    private Text    _name;
    private Text    _description;
    private Text    _extension;
    private Text    _release;

    /**
     * Written inside the progress runnable in search() and read after it returns; they are fields
     * because the anonymous runnable cannot assign the method's locals.
     */
    private boolean _connected;
    private boolean _searched;

    protected Table           _table;
    protected Label           _statusLabel;

    private Button            _searchButton;
    private Button            _selectAllButton;
    private Button            _selectNoneButton;
    private Button            _specifySapRelButton;

    private SapIDocsImporterSapReleasePage _sapReleasePage;

    public SapIDocsImporterSearchPage()
    {
        super(GuiMessages.SapIDocsImporterSearchPage_PageName, GuiMessages.SapIDocsImporterSearchPage_PageTitle);
    }

    @Override
    public void pageOpened()
    {
        _name.setFocus();
        // The table may still hold ticked rows from an earlier search when the user returns to
        // this page, so completeness is recomputed rather than assumed false.
        setPageComplete(isValid());
    }

    @Override
    public void pageCommitted()
    {
        // Only ticked rows become fetch criteria, in table order; see getIDocTypesSelected.
        getMetaProvider().setFetchCriteria(this.getIDocTypesSelected());
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = createContainer(parent);
        if (wizardImageHolder != null)
        {
            wizardImageHolder.addCurrentPanel(composite, 2);
        }

        createSearchControl(composite);
        createSearchButtonControl(composite);

        createResultControl(composite);

        // The table is empty at this point, so the select-all, select-none and release buttons
        // start disabled until a search returns rows.
        enableDisableTableButtons();

        setControl(composite);
        listenToPageChangingEvent();

        // Help context links
        Composite helpCompo = new Composite(composite, SWT.NONE);
        GridData helpLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        helpLayoutData.horizontalSpan = 2;
        helpCompo.setLayoutData(helpLayoutData);
        GridLayout helpLayout = new GridLayout();
        helpLayout.marginHeight = 0;
        helpLayout.marginWidth = 0;
        helpCompo.setLayout(helpLayout);
        setHelp(helpCompo, "tdm_flat_sapidocs_search");
    }

    private Composite createSearchControl(Composite parent)
    {
        Composite composite = parent;

        createLabel(composite, GuiMessages.SapIDocsImporterSearchPage_NameLabel);
        _name = createText(composite, this.getQueryParms().getQueryName(),
            new AbstractSapIdocsWizardPage.TextModifiedListener()
            {
                @Override
                public void handleModified(String newText)
                {
                    getQueryParms().setQueryName(newText);
                }
            });

        createLabel(composite, GuiMessages.SapIDocsImporterSearchPage_DescriptionLabel);
        _description = createText(composite, getQueryParms().getQueryDescription(),
            new AbstractSapIdocsWizardPage.TextModifiedListener()
            {
                @Override
                public void handleModified(String newText)
                {
                    getQueryParms().setQueryDescription(newText);
                }
            });

        createLabel(composite, GuiMessages.SapIDocsImporterSearchPage_ExtensionLabel);
        _extension = createText(composite, getQueryParms().getQueryExtension(),
            new AbstractSapIdocsWizardPage.TextModifiedListener()
            {
                @Override
                public void handleModified(String newText)
                {
                    getQueryParms().setQueryExtension(newText);
                }
            });

        createLabel(composite, GuiMessages.SapIDocsImporterSearchPage_ReleaseLabel);
        createReleaseControl(composite);
        
        // Must run after the text fields exist because it attaches listeners to them. The release
        // field is not included, so Enter there does not start a search.
        handleSearchOnEnter();
        return composite;
    }
    
    private void handleSearchOnEnter()
    {
        KeyAdapter adapter = new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                // Both the main Enter key and the keypad Enter trigger the search; keyReleased is
                // used, so holding the key still searches only once per release.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) 
                {
                    searchAndShowResults();
                }
            }
        };
 
        _name.addKeyListener(adapter);
        _description.addKeyListener(adapter);
        _extension.addKeyListener(adapter);
    }
    
    private void createReleaseControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginBottom = 5;
        composite.setLayout(layout);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.minimumHeight = 40;
        composite.setLayoutData(gd);

        final Combo combo = new Combo(composite, SWT.BORDER);
        combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        combo.add(GuiMessages.SapIDocsImporterSearchPage_EqualsToLabel);
        combo.add(GuiMessages.SapIDocsImporterSearchPage_GreaterThanLabel);
        combo.add(GuiMessages.SapIDocsImporterSearchPage_LowerThanLabel);
        // Index 0 is the equals option. A programmatic select does not fire the Selection listener
        // in SWT, so the query operator is only changed here once the user picks an entry.
        combo.select(0);
        combo.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                int i = combo.getSelectionIndex();

                // Indices follow the add order above: 0 is EQ, 1 is GT, 2 is LT. The combo is
                // editable, so typed text gives index -1, matches no case and leaves the operator
                // unchanged.
                switch (i)
                {
                    case 0: getQueryParms().setQueryReleaseOperator(SapIDocsMetaQueryParms.ReleaseOperator.EQ);
                            break;
                        
                    case 1: getQueryParms().setQueryReleaseOperator(SapIDocsMetaQueryParms.ReleaseOperator.GT);
                            break;
                    case 2: getQueryParms().setQueryReleaseOperator(SapIDocsMetaQueryParms.ReleaseOperator.LT);
                            break;
                }
            }
        });

        _release =  createText(composite, getQueryParms().getQueryRelease(), new AbstractSapIdocsWizardPage.TextModifiedListener()
            {
                @Override
                public void handleModified(String newText)
                {
                    getQueryParms().setQueryRelease(newText);
                }
            });
    }

    private void createSearchButtonControl(Composite parent)
    {
        Composite buttons = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 10;
        layout.marginWidth = 0;
        buttons.setLayout(layout);

        GridData gridData = new GridData(SWT.RIGHT, SWT.BEGINNING, false, false);
        gridData.horizontalSpan = 2;
        gridData.horizontalIndent = 0;
        buttons.setLayoutData(gridData);

        _searchButton = createButton(buttons, GuiMessages.SapIDocsImporterSearchPage_SearchButtonLabel, SWT.PUSH);
        _searchButton.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                searchAndShowResults();
            }
        });
    }

    private void searchAndShowResults()
    {
        // Existing fetch criteria are cleared before every search, even one that then fails; in
        // that case the table and status label keep their previous content.
        getMetaProvider().getFetchCriteria().clear();
        if (search())
        {
            // On success the table is rebuilt with all rows ticked, so the page becomes complete
            // whenever the search returned at least one result.
            setTableItems(getMetaProvider().getSearchResults());
            setPageHeaderLabel(getMetaProvider().getSearchResults().size());
            setPageComplete(isValid());
            enableDisableTableButtons();
        }
    }
    
    public void createResultControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 10;
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        composite.setLayout(layout);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        gridData.horizontalIndent = 0;
        composite.setLayoutData(gridData);
        
        // Status label
        _statusLabel = new Label(composite, SWT.LEFT);
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.horizontalIndent = 10;
        _statusLabel.setLayoutData(gd);

        // SWT.CHECK gives each row a checkbox; toggling one fires a Selection event, which is why
        // the listener below recomputes page completeness.
        _table = new Table(composite, SWT.CHECK | SWT.MULTI | SWT.BORDER);

        gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gridData.horizontalIndent = 0;
        gridData.heightHint = 200;
        
        _table.setLayoutData(gridData);

        _table.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setPageComplete(isValid());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                setPageComplete(isValid());
            }
        });

        // Select All/None Buttons
        Composite buttons = new Composite(composite, layout.marginWidth);
        GridLayout buttonsLayout = new GridLayout(3, false);

        buttonsLayout.marginHeight = 10;
        buttonsLayout.marginRight = 0;
        buttons.setLayout(buttonsLayout);

        gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.horizontalIndent = 0;
        buttons.setLayoutData(gd);

        _selectAllButton = createButton(buttons, com.valtano.transform.editor.GuiMessages.SelectPage_0, SWT.PUSH);
        _selectAllButton.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                TableItem[] items = _table.getItems();
                for (int i = 0; i < items.length; i++)
                {
                    items[i].setChecked(true);
                }
                setPageComplete(isValid());
            }
        });

        _selectNoneButton = createButton(buttons, com.valtano.transform.editor.GuiMessages.SelectPage_1,
            SWT.PUSH);
        _selectNoneButton.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                TableItem[] items = _table.getItems();
                for (int i = 0; i < items.length; i++)
                {
                    items[i].setChecked(false);
                }
                setPageComplete(isValid());
            }
        });

        // Ticking this box inserts the release page directly after this page and unticking removes
        // it; canFetchIDocs depends on which page ends up next.
        _specifySapRelButton = new Button(buttons, SWT.CHECK);
        _specifySapRelButton.setText(GuiMessages.SapIDocsImporterSearchPage_SetSegmentButton);
        _specifySapRelButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (_specifySapRelButton.getSelection())
                {
                    addSapReleasePage();
                }
                else
                {
                    removeSapReleasePage();
                }
            }
        });
        _specifySapRelButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false));
    }

    protected void addSapReleasePage()
    {
        // getSapReleasePage always returns a page, creating it on first use, so this branch is
        // taken whenever it is called.
        IWizardPage page = getSapReleasePage();
        if (page != null)
        {
            _sapReleasePage.insertAsNextPage(this);
        }
    }

    protected void removeSapReleasePage()
    {
        IWizardPage page = getSapReleasePage();
        if (page != null)
        {
            _sapReleasePage.removeAsNextPage(this);
        }
    }

    private IWizardPage getSapReleasePage()
    {
        if (_sapReleasePage == null)
        {
            // Created lazily and kept, so repeated ticking and unticking reuses one release page
            // instead of building a new one each time.
            _sapReleasePage = new SapIDocsImporterSapReleasePage();
            
            // The cast requires this page to be hosted by an ImportWizard; the release page is
            // given that wizard's importer and the wizard itself.
            ImportWizard wizard = (ImportWizard)getWizard();
            _sapReleasePage.setImporter(wizard.getImporter());
            _sapReleasePage.setWizard(wizard);
        }
        
        return _sapReleasePage;
    }

    private Button createButton(Composite parent, String text, int style)
    {
        Button button = new Button(parent, style);
        GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // A fixed 140-pixel width hint keeps the push buttons the same width regardless of label
        // length.
        layoutData.widthHint = 140;
        button.setLayoutData(layoutData);

        button.setText(text);

        return button;
    }

    private void enableDisableTableButtons()
    {
        // Row count, not ticked count, controls the buttons: a table with rows but none ticked
        // still allows select-all.
        boolean enabled = _table.getItems().length > 0;

        _selectAllButton.setEnabled(enabled);
        _selectNoneButton.setEnabled(enabled);
        _specifySapRelButton.setEnabled(enabled);
    }

    private boolean search()
    {
        // The current connection state is read first so the runnable only calls connect() when not
        // already connected.
        _connected = getMetaProvider().isConnected();
        _searched = false;

        try
        {
            // fork is true, so the runnable executes off the UI thread while the container shows
            // progress; cancelable is false, so the user cannot stop it midway.
            getContainer().run(true, false, new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                    InterruptedException
                {
                    // Progress totals 100 units: 20 after the connect step and 80 after the search
                    // step, whether or not each step succeeds.
                    monitor.beginTask(GuiMessages.SapIDocsImporterSearchPage_Searching, 100);

                    monitor.subTask(NLS.bind(GuiMessages.SapIDocsImporterConnPropsPage_Connecting,
                        getConnectionParms().getSapHost()));
                    if (!_connected)
                    {
                        _connected = getMetaProvider().connect();
                    }

                    monitor.worked(20);

                    // The search is skipped entirely when connecting failed, leaving _searched
                    // false.
                    if (_connected)
                    {
                        monitor.subTask(GuiMessages.SapIDocsImporterSearchPage_Retrieving);
                        _searched = getMetaProvider().search();
                    }

                    monitor.worked(80);

                    monitor.done();
                }
            });
        }
        catch (InvocationTargetException e)
        {
            // This should be impossible
            Util.impossible(e);
        }
        catch (InterruptedException e)
        {
            // This should be impossible
            Util.impossible(e);
        }

        // A connection failure takes precedence over a search failure, so at most one dialog is
        // shown. The method returns true only when both connecting and searching succeeded.
        if (!_connected)
        {
            showResultsDialog(GuiMessages.SapIDocsImporterConnPropsPage_ConnectionError);
        }
        else if (!_searched)
        {
            showResultsDialog(GuiMessages.SapIDocsImporterSearchPage_SearchError);
        }

        return _searched;
    }

    @Override
    public boolean isValid()
    {
        // Returns true at the first ticked row; an empty table, or one with no ticked rows, yields
        // false and keeps the page incomplete.
        TableItem[] items = _table.getItems();

        for (int i = 0; i < items.length; i++)
        {
            if (items[i].getChecked())
            {
                return true;
            }
        }
       
        return false;
    }

    public Button getSearchButton()
    {
        return _searchButton;
    }

    private void setTableItems(List<SapIDocsMetaProvider.SearchResult> result)
    {
        // Previous results are removed first, so the table always shows only the latest search.
        _table.removeAll();

        for (SapIDocsMetaProvider.SearchResult searchResult : result)
        {
            TableItem ti = new TableItem(_table, SWT.NONE);
            // Each row shows the friendly IDoc type name, starts ticked, and carries the result
            // object as its data for getIDocTypesSelected to read back.
            ti.setText(searchResult.getIDocTypeFriendlyName());
            ti.setChecked(true);
            ti.setData(searchResult);
        }
    }

    private void setPageHeaderLabel(int n)
    {
        // The result count is bound into the localized message, for example 12 results produce
        // that message with 12 filled in.
        _statusLabel.setText(NLS.bind(GuiMessages.SapIDocsImporterSearchPage_SearchResponse, n));
    }

    private List<SapIDocsMetaProvider.FetchCriteria> getIDocTypesSelected()
    {
        // A new list is built on each call; with no ticked rows it is empty.
        List<SapIDocsMetaProvider.FetchCriteria> idocTypes = new ArrayList<SapIDocsMetaProvider.FetchCriteria>();
        TableItem[] items = _table.getItems();

        for (int i = 0; i < items.length; i++)
        {
            if (items[i].getChecked())
            {
                // The row data placed by setTableItems is cast to FetchCriteria here.
                idocTypes.add((SapIDocsMetaProvider.FetchCriteria)items[i].getData());
            }
        }
        return idocTypes;
    }

    @Override
    protected boolean canFetchIDocs()
    {
        // When the release checkbox has inserted the release page as next page, that page performs
        // the fetch, so this page reports it cannot.
        if (getNextPage() instanceof SapIDocsImporterSapReleasePage)
        {
            // The sap release page does the fetch
            return false;
        }
        else
        {
            // Fetch without a specific SAP release
            List<SapIDocsMetaProvider.FetchCriteria> segmentsToFetch = getMetaProvider().getFetchCriteria();
            // Every fetch criterion gets an empty SAP release before fetching, so the fetch runs
            // without a specific release.
            for (SapIDocsMetaProvider.FetchCriteria fetch : segmentsToFetch)
            {
                fetch.setSapRelease("");
            }

            return true;
        }
    }
}
