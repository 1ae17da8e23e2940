/*
 * Shows the Avro schemas that the Confluent importer fetched from a schema registry as a flat,
 * filterable tree table, lets the user tick the ones to import, and hands the ticked schemas back
 * to the importer when the page is committed. setImporter must run before pageOpened, and
 * createControl must run before pageOpened. pageOpened pulls and sorts the schemas, wraps each one
 * in a ConfSchemaItem that holds its checked flag, records the highest version per subject and
 * sets the items as viewer input. Changes from the cell editor, the popup actions or the check-all
 * button all end in refresh(), which redraws the table, syncs the check-all button, the count
 * label and the wizard buttons. pageCommitted then collects every checked item.
 */
package com.valtano.transform.rep.avro;

import com.valtano.gui.GuiUtils;
import com.valtano.gui.theme.ThemeServiceUtils;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterPropsPage;
import com.valtano.transform.rep.GuiMessages;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.talend.transform.common.ui.hyperlink.HyperLinkLabelProvider;
import org.talend.transform.confluent.schema.registry.ConfluentSchema;
import org.talend.transform.org.json.JSONPrinter;

/**
 * Wizard page whose checked state lives in the ConfSchemaItem model objects rather than in tree
 * widgets, so ticks survive filtering and redraws.
 */
public class ConfluentAvroSchemaImporterFilterPage extends WizardPage implements ImporterPropsPage {
    
    /**
     * Header text for the checkbox and preview columns, which have no title.
     */
    private static final String EMPTY_LABEL = "";

    /**
     * Theme key for the foreground colour of the preview hyperlinks.
     */
    private static final String CONFLUENT_SCHEMA_PREVIEW_COLOR_KEY = "com.valtano.transform.rep.avro.confluent.preview.link";

    /**
     * Optional holder; when it is null, createControl does not register the panel.
     */
    private IWizardImageHolder _wizardImageHolder;
    
    private FilteredTree _filteredTree;
    
    private TreeViewer _treeViewer;
    
    private Button _checkAllButton;

    private Label label;
    
    /**
     * Set while the page itself changes the check-all button's state, so the button's listener
     * ignores any selection event raised during that change.
     */
    private boolean _checkButtonRefreshInProgress;
    
    /**
     * Set by setImporter; pageOpened and pageCommitted dereference it, so it must be set before
     * either runs.
     */
    private ConfluentAvroSchemaImporter _importer;
    
    /**
     * Maps each subject to the highest version among the fetched schemas; it is rebuilt whenever
     * new input is set.
     */
    private Map<String, Integer> _latestVersions;
    
    /**
     * Created the first time the latest-version box is ticked and reused afterwards, so
     * removeFilter removes the same instance that was added.
     */
    private LatestVersionFilter _latestVersionFilter;
    
    public ConfluentAvroSchemaImporterFilterPage() {
        super(GuiMessages.ConfluentAvroSchemaImporterFilterPage_PageName);
        setTitle(GuiMessages.ConfluentAvroSchemaImporterFilterPage_PageTitle);
    }

    @Override
    public void createControl(Composite parent) {
        
        Composite composite = createContainer(parent);
        
        if (_wizardImageHolder != null) {
            _wizardImageHolder.addCurrentPanel(composite);
        }
        
        // The tree is created before the bottom row, so the single-column grid places it above the
        // two checkboxes.
        createFilteredTreeControl(composite);
        
        Composite bottomCompo = new Composite(composite, SWT.NONE);
        bottomCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two equal-width columns, so the check-all box and the latest-version box share the row
        // evenly.
        GridLayout layout = new GridLayout(2, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        bottomCompo.setLayout(layout);

        _checkAllButton = new Button(bottomCompo, SWT.CHECK);
        _checkAllButton.setText(GuiMessages.ConfluentAvroSchemaImporterFilterPage_CheckUncheckAll);
        _checkAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _checkAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (!_checkButtonRefreshInProgress) {
                    // Only rows now in the tree are changed, so items hidden by the text or
                    // latest-version filter keep their state.
                    checkUncheckAllVisible(_checkAllButton.getSelection());
                }
            }
        });

        Button latestVersionFilterButton = new Button(bottomCompo, SWT.CHECK);
        latestVersionFilterButton.setText(GuiMessages.ConfluentAvroSchemaImporterFilterPage_LastestVersionFilter);
        latestVersionFilterButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        latestVersionFilterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Toggles the latest-version filter on or off; refresh then re-applies the viewer
                // filters and updates the button, the label and the wizard buttons.
                if (latestVersionFilterButton.getSelection()) {
                    if (_latestVersionFilter == null) {
                        _latestVersionFilter = new LatestVersionFilter();
                    }
                    _treeViewer.addFilter(_latestVersionFilter);
                }
                else if (_latestVersionFilter != null) {
                    _treeViewer.removeFilter(_latestVersionFilter);
                }
                refresh();
            }
        });

        Composite labelCompo = new Composite(composite, SWT.NONE);
        labelCompo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        GridLayout labelCompoLayout = new GridLayout();
        labelCompoLayout.marginTop = 10;
        labelCompo.setLayout(labelCompoLayout);

        label = new Label(labelCompo, SWT.NONE);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // The count is passed directly because the viewer has no input yet, and the no-argument
        // updateLabel would read the items list.
        updateLabel(label, 0);

        // Set help
        GuiUtils.setHelp(composite, "tdm_avro_confluent_filter");
        
        setControl(composite);
    }

    private Composite createContainer(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout containerLayout = new GridLayout();
        containerLayout.horizontalSpacing = 30;
        composite.setLayout(containerLayout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;
    }
    
    private void createFilteredTreeControl(Composite parent) {
        
        // The ConfluentSchemaPatternFilter supplies the match rule for the FilteredTree's text
        // box; SWT.MULTI allows several rows to be selected for the popup actions.
        _filteredTree = new FilteredTree(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION, new ConfluentSchemaPatternFilter(), true, true);
        _treeViewer = _filteredTree.getViewer();

        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 670;
        _treeViewer.getTree().setLayoutData(gridData);
        _treeViewer.setContentProvider(new ConfluentSchemaTreeContentProvider());
        _treeViewer.setLabelProvider(new ConfluentSchemaLabelProvider());
        // Hash lookup finds the widget for an element by equals and hashCode; ConfSchemaItem
        // overrides neither, so each item is matched by identity, even when two items wrap equal
        // schemas.
        _treeViewer.setUseHashlookup(true);
        _treeViewer.getTree().setLinesVisible(true);
        _treeViewer.getTree().setHeaderVisible(true);
        addColumns(_treeViewer);
        
        configurePopupMenu(_treeViewer);
        
        ColumnViewerToolTipSupport.enableFor(_treeViewer);
        
        _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Asks the wizard container to re-evaluate Next and Finish whenever the row
                // selection changes.
                getWizard().getContainer().updateButtons();
            }
        });
        
    }

    private void addColumns(TreeViewer viewer) {
        
        // The checkbox column comes first, is fixed at 50 pixels and cannot be resized.
        TreeViewerColumn checkBoxCol = createTreeViewerColumn(viewer, EMPTY_LABEL, 50, false, SWT.CENTER);
        checkBoxCol.setLabelProvider(new CheckBoxColumnLabelProvider());
        checkBoxCol.setEditingSupport(new CheckBoxColumnEditingSupport(viewer));
        
        TreeViewerColumn subjectCol = createTreeViewerColumn(viewer, GuiMessages.ConfluentAvroSchemaImporterFilterPage_SubjectLabel, 400, true, SWT.LEFT);
        subjectCol.setLabelProvider(new ColumnLabelProvider() {
            
            @Override
            public String getText(Object element) {
                ConfSchemaItem item = (ConfSchemaItem)element;
                return item.getSchema().getSubject();
            }
        });
        
        TreeViewerColumn idCol = createTreeViewerColumn(viewer, GuiMessages.ConfluentAvroSchemaImporterFilterPage_IdLabel, 70, true, SWT.LEFT);
        idCol.setLabelProvider(new ColumnLabelProvider() {
            
            @Override
            public String getText(Object element) {
                ConfSchemaItem item = (ConfSchemaItem)element;
                return String.valueOf(item.getSchema().getId());
            }
        });
        
        TreeViewerColumn versionCol = createTreeViewerColumn(viewer, GuiMessages.ConfluentAvroSchemaImporterFilterPage_VersionLabel, 50, true, SWT.LEFT);
        versionCol.setLabelProvider(new ColumnLabelProvider() {
            
            @Override
            public String getText(Object element) {
                ConfSchemaItem item = (ConfSchemaItem)element;
                return String.valueOf(item.getSchema().getVersion());
            }
        });
        
        // Every row shows the same preview text; the hyperlink wrapper draws it as a link and
        // sends clicks to PreviewHyperlinkHandler.
        TreeViewerColumn previewCol = createTreeViewerColumn(viewer, EMPTY_LABEL, 100, true, SWT.LEFT);
        
        CellLabelProvider previewLabelProvider = new ColumnLabelProvider() {
 
            @Override
            public String getText(Object element) {
                return GuiMessages.ConfluentAvroSchemaImporterFilterPage_PreviewText;
            }
        };
        
        HyperLinkLabelProvider hyperLinkLabelProvider = new HyperLinkLabelProvider(
                previewLabelProvider, new PreviewHyperlinkHandler()) {

            @Override
            protected Color getHyperlinkForegroundColor() {
                return ThemeServiceUtils.getColorFromThemeService(TransformPlugin.ID, CONFLUENT_SCHEMA_PREVIEW_COLOR_KEY);
            }    
        };
        previewCol.setLabelProvider(hyperLinkLabelProvider);
    }

    private TreeViewerColumn createTreeViewerColumn(TreeViewer treeViewer, String title, int width, boolean resizable, int style) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, style);
        column.getColumn().setText(title);
        column.getColumn().setResizable(resizable);
        column.getColumn().setWidth(width);
        return column;
    }

    protected void configurePopupMenu(TreeViewer viewer) {
        MenuManager mgr = new MenuManager();
        // The menu is emptied before each display so that fillPopupMenu rebuilds it from the
        // current selection.
        mgr.setRemoveAllWhenShown(true);
        mgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillPopupMenu(manager);
            }

        });

        Menu menu = mgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
    }

    protected void fillPopupMenu(IMenuManager manager) {
        // When a selection mixes checked and unchecked items, both the check and the uncheck
        // actions are added.
        if (!_treeViewer.getSelection().isEmpty()) {
            List selection = _treeViewer.getStructuredSelection().toList();
            // The cast holds because the viewer input contains only ConfSchemaItem objects.
            if (selection.stream().anyMatch(o -> ((ConfSchemaItem) o).isChecked() == false)) {
                manager.add(new CheckUncheckSelectedItemsAction(GuiMessages.ConfluentAvroSchemaImporterFilterPage_CheckSelected, true));
            }
            if (selection.stream().anyMatch(o -> ((ConfSchemaItem) o).isChecked())) {
                manager.add(new CheckUncheckSelectedItemsAction(GuiMessages.ConfluentAvroSchemaImporterFilterPage_UncheckSelected, false));
            }
        }        
    }
    
    /**
     * A class used to add the popup menu actions
     */
    private class CheckUncheckSelectedItemsAction extends Action {

        /**
         * The checked state that run() applies to every selected item.
         */
        private boolean newCheckStatus;

        public CheckUncheckSelectedItemsAction(String label, boolean newCheckStatus) {
            super(label, AS_PUSH_BUTTON);
            this.newCheckStatus = newCheckStatus;
        }

        @Override
        public void run() {
            // The selection is read when the action runs, not when the menu was built.
            Iterator iter = _treeViewer.getStructuredSelection().iterator();
            while (iter.hasNext()) {
                ConfSchemaItem item = (ConfSchemaItem) iter.next();
                item.setChecked(newCheckStatus);
            }
            refresh();
        }
    }

    @Override
    public void setImporter(Importer importer) {
        _importer = (ConfluentAvroSchemaImporter) importer;
    }

    @Override
    public void pageOpened() {
        // The check-all box is cleared on each opening; the flag makes its listener ignore this
        // change.
        _checkButtonRefreshInProgress = true;
        try {
            _checkAllButton.setSelection(false);
        }
        finally {
            _checkButtonRefreshInProgress = false;
        }
        // If the fetch failed, this list may be empty; the error text then replaces the count
        // message.
        List<ConfluentSchema> schemas = getAllSchemas();
        setTableItems(schemas);
        if (_importer.getFetchSchemasException() == null) {
            setErrorMessage(null);
            setMessage(NLS.bind(GuiMessages.ConfluentAvroSchemaImporterFilterPage_NumberOfSchemasRetrieved, schemas.size()));
        }
        else {
            // The error line shows the whole cause chain, joined by the caused-by text.
            setErrorMessage(formatException(_importer.getFetchSchemasException()));
            setMessage(null);
        }
    }
    
    private List<ConfluentSchema> getAllSchemas() {
        List<ConfluentSchema> schemas = _importer.getAllSchemas();
        // With no list from the importer, an immutable empty list is returned and nothing is
        // sorted.
        if (schemas == null) {
            return Collections.emptyList();
        }
        // Sorts the importer's own list in place by subject, ignoring case. Collections.sort is
        // stable, so versions of one subject keep the order the importer gave them.
        Collections.sort(schemas, new Comparator<ConfluentSchema>() {

            @Override
            public int compare(ConfluentSchema o1, ConfluentSchema o2) {
                return o1.getSubject().compareToIgnoreCase(o2.getSubject());
            }
        });
        return schemas;
    }
    
    /**
     * Builds one line from the exception and each cause in turn, using the message or toString()
     * when the message is null. For example, an exception with message "timeout" whose cause has
     * no message gives "timeout", then the caused-by text, then the cause's toString().
     */
    private String formatException(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append(ex.getMessage() == null ? ex.toString() : ex.getMessage());
        if (ex.getCause() != null) {
            sb.append(GuiMessages.ConfluentAvroSchemaImporterFilterPage_ExceptionCausedBy);
            sb.append(formatException(ex.getCause()));
        }
        return sb.toString();
    }

    @Override
    public void pageCommitted() {
        // Reads every input item, including rows hidden by a filter, so a checked item that is now
        // filtered out is still imported.
        List<ConfluentSchema> selectedSchemas = getItems().stream().filter(i -> i.isChecked()).map(i -> i.getSchema()).collect(Collectors.toList());
        _importer.setSelectedSchemas(selectedSchemas);
    }

    @Override
    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        _wizardImageHolder = wizardImageHolder;
    }
    
    private void setTableItems(List<ConfluentSchema> allSchemas) {
        List<ConfSchemaItem> items = allSchemas.stream().map(s -> new ConfSchemaItem(s)).collect(Collectors.toList());
        // The map is filled before setInput, so the latest-version filter sees the new data when
        // the viewer applies its filters to the new input.
        populateLatestVersions(items);
        _treeViewer.setInput(items);
    }
    
    /**
     * Keeps the maximum version per subject. For example, "orders" with versions 1, 3 and 2 maps
     * to 3. The map is cleared rather than replaced when it already exists.
     */
    protected void populateLatestVersions(List<ConfSchemaItem> items) {
        if (_latestVersions == null) {
            _latestVersions = new HashMap<>();
        } else {
            _latestVersions.clear();
        }
        for (ConfSchemaItem item : items) {
            ConfluentSchema confluentSchema = item.getSchema();
            int version = confluentSchema.getVersion();
            String subject = confluentSchema.getSubject();
            Integer lastestVersion = _latestVersions.get(subject);
            if (lastestVersion == null || lastestVersion < version) {
                _latestVersions.put(subject, version);
            }
        }
    }
    
    /**
     * Returns -1 when the map has not been built or the subject is unknown, so the latest-version
     * filter then keeps only an item whose version is -1.
     */
    protected int getLatestVersion(String subject) {
        if (_latestVersions != null) {
            Integer latestVersion = _latestVersions.get(subject);
            return latestVersion != null ? latestVersion : -1;
        }
        return -1;
    }
    
    @Override
    public boolean canFlipToNextPage() {
        // Next is enabled only when at least one schema is checked.
        return isValid();
    }
    
    private List<ConfSchemaItem> getItems() {
        // Unchecked cast of the viewer input; it is null until pageOpened sets the items.
        return (List<ConfSchemaItem>)_treeViewer.getInput();
    }
    
    public boolean isValid() {
        List<ConfSchemaItem> items = getItems();
        // Returns false before any input is set, and also when the input is empty.
        return items != null ? items.stream().anyMatch(i -> i.isChecked()) : false;
    }

    /**
     * Checks every input item, including rows hidden by filters, unlike checkUncheckAllVisible.
     */
    public void selectAll() {
        List<ConfSchemaItem> items = getItems();
        if (items != null) {
            items.forEach(i -> i.setChecked(true));
            refresh();
        }
    }

    protected void checkUncheckAllVisible(boolean selected) {
        // getItems returns only the top-level rows now in the widget, which are the rows that pass
        // the filters; because the tree is flat, these are all the visible rows.
        TreeItem[] treeItems = _treeViewer.getTree().getItems();
        for (TreeItem treeItem : treeItems) {
            ConfSchemaItem item = (ConfSchemaItem) treeItem.getData();
            item.setChecked(selected);
        }
        refresh();
    }
    
    protected void setItemChecked(ConfSchemaItem item, boolean checked) {
        item.setChecked(checked);
        refresh();
    }
    
    /**
     * Maps the checked count over all input items to a tri-state button. For example, 0 of 5 gives
     * unselected, 5 of 5 gives selected, and 3 of 5 gives selected and grayed.
     */
    protected void refreshCheckButton() {
        _checkButtonRefreshInProgress = true;
        try {
            List<ConfSchemaItem> items = getItems();
            int size = items.size();
            long checkedCount = items.stream().filter(i -> i.isChecked()).count();
            if (checkedCount == 0) {
                _checkAllButton.setSelection(false);
                _checkAllButton.setGrayed(false);
            }
            else if (checkedCount == size) {
                _checkAllButton.setSelection(true);
                _checkAllButton.setGrayed(false);
            }
            else {
                _checkAllButton.setSelection(true);
                _checkAllButton.setGrayed(true);
            }
        }
        finally {
            _checkButtonRefreshInProgress = false;
        }
    }
    
    public void refresh() {
        // The viewer is refreshed first, so the rows and the checkbox images show the new checked
        // flags before the counts are recomputed.
        _treeViewer.refresh();
        refreshCheckButton();
        updateLabel();
        getWizard().getContainer().updateButtons();
    }
    
    private void updateLabel() {
        // Counts every checked input item, whether or not the row is visible.
        long count = getItems().stream().filter(i -> i.isChecked()).count();
        updateLabel(label, count);
        // Request a layout so the label is resized, not only its text replaced
        label.requestLayout();
    }
    
    private void updateLabel(Label label, long count) {
        label.setText(NLS.bind(GuiMessages.ConfluentAvroSchemaImporterFilterPage_NumberOfSchemasSelected, count));
    }
    
    private class ConfluentSchemaPatternFilter extends PatternFilter {
        
        /**
         * A row stays visible when the filter text matches its subject or its version number as
         * text.
         */
        @Override
        protected boolean isLeafMatch(Viewer viewer, Object element) {
            ConfSchemaItem item = (ConfSchemaItem)element;
            String subject = item.getSchema().getSubject();
            String version = String.valueOf(item.getSchema().getVersion());
            if (wordMatches(subject) || wordMatches(version)) {
                return true;
            }
            return false;
        }
        
    }

    /**
     * Supplies the item list as top-level elements with no children, so the tree works as a flat
     * table.
     */
    private static class ConfluentSchemaTreeContentProvider implements ITreeContentProvider {
        
        
        private static final Object[] NO_CHILDREN = new Object[0];
        
        @Override
        public Object[] getElements(Object inputElement) {
            // The input must be a List of ConfSchemaItem, as setTableItems provides.
            return ((List<ConfSchemaItem>)inputElement).toArray();
        }
        
        @Override
        public Object[] getChildren(Object parentElement) {
            return NO_CHILDREN;
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return false;
        }
    }
    
    /**
     * Opens a dialog that shows the schema text of the clicked row, pretty-printed as JSON.
     */
    private static class PreviewHyperlinkHandler implements HyperLinkLabelProvider.LinkHandler {

        @Override
        public void openLink(ColumnViewer viewer, Object element) {
            ConfSchemaItem item = (ConfSchemaItem)element;
            ConfluentSchema confluentSchema = item.getSchema();
            JSONPrinter printer = new JSONPrinter(3);
            // Pretty-print the schema for display
            String schema = printer.prettyPrint(confluentSchema.getSchema());
            ConfluentSchemaPreviewDialog dialog = new ConfluentSchemaPreviewDialog(viewer.getControl().getShell(), schema);
            // The shell exists only after create(), so its size and title are set between create()
            // and open().
            dialog.create();
            dialog.getShell().setSize(500, 500);
            // The title is bound with the subject and the version of the schema.
            dialog.getShell().setText(NLS.bind(GuiMessages.ConfluentAvroSchemaImporterFilterPage_PreviewDialogTitle, confluentSchema.getSubject(), confluentSchema.getVersion()));
            dialog.open();
        }
    }
    
    private static class ConfluentSchemaLabelProvider extends LabelProvider {

        @Override
        public String getText(Object element) {
            return ((ConfSchemaItem)element).getSchema().getSubject();
        }
    }
    
    /**
     * Pairs a fetched schema with its import flag, which starts unchecked.
     */
    private static class ConfSchemaItem {
        
        private ConfluentSchema schema;
        
        private boolean checked;
        
        public ConfSchemaItem(ConfluentSchema schema) {
            this.schema = schema;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public ConfluentSchema getSchema() {
            return schema;
        }
    }
    
    /**
     * Draws the check state as one of two plugin images, not as a native checkbox.
     */
    private static class CheckBoxColumnLabelProvider extends StyledCellLabelProvider {
        
        @Override
        public void update(ViewerCell cell) {
            ConfSchemaItem item = (ConfSchemaItem)cell.getElement();
            cell.setImage(getImage(item));
        }
        
        private Image getImage(ConfSchemaItem item) {
            return item.isChecked() ? TransformPlugin.getImage("com.valtano.transform.images.checked") : TransformPlugin.getImage("com.valtano.transform.images.notChecked"); //$NON-NLS-1$
        }
    }
    
    /**
     * Makes the checkbox column editable with a toggle editor; each edit passes through
     * setItemChecked, which refreshes the whole page.
     */
    private class CheckBoxColumnEditingSupport extends EditingSupport {
        
        public CheckBoxColumnEditingSupport(ColumnViewer viewer) {
            super(viewer);
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // A new editor is built for each edit, attached to the tree control.
            return new CheckboxCellEditor((Composite) getViewer().getControl());
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            return ((ConfSchemaItem)element).isChecked();
        }

        @Override
        protected void setValue(Object element, Object value) {
            // The CheckboxCellEditor supplies a Boolean value.
            Boolean selected = (Boolean) value;
            setItemChecked((ConfSchemaItem)element, selected);
        }
        
    }

    /**
     * Keeps only items whose version equals the highest version recorded for their subject; if two
     * items share that highest version, both are shown.
     */
    private class LatestVersionFilter extends ViewerFilter {
        
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            ConfSchemaItem item = (ConfSchemaItem) element;
            if (item.getSchema().getVersion() == getLatestVersion(item.getSchema().getSubject())) {
                return true;
            }
            return false;
        }
    }

}
