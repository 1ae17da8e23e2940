/*
 * Builds the Eclipse search dialog page where the user picks object types, the property to
 * examine, a match mode and extra options, all held in one SearchQuery. createControl creates the
 * query, seeds it from the current selection and the stored configuration, builds the widgets,
 * then calls readFromQuery to push the query into them. Every widget event goes through
 * handleEvent to processAction, which updates one query field from the widget's data tag and then
 * calls readFromQuery so that selections, the checked-type count and enabled states follow the
 * query. performAction copies the whole panel into the query with writeToQuery and runs it as a
 * background search.
 */
package com.valtano.transform.editor.search;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.expr.ExprHolderNode;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The page is the Listener for every button made by addButton and for focus loss on the search
 * field, so one handleEvent dispatches them all by the widget's data tag.
 */
public class SearchPage extends DialogPage implements ISearchPage, Listener
{
    private static final Logger _log = LoggerFactory.getLogger(SearchPage.class);

    public static final String ID = "com.valtano.transform.searchPage";

    /**
     * Created in createControl; every other instance method that touches the query assumes
     * createControl has already run.
     */
    protected SearchQuery _query;
    protected Text _searchValueField;
    protected ISearchPageContainer _container;
    protected Composite _mainPanel;

    /**
     * Filled by createFindInPanel with one check box per searchable type the editor has the
     * capability for; types without a button are skipped wherever this map is consulted.
     */
    protected Map<BaseTypeNode, Button> _searchObjectButtons;

    /**
     * These two stay null when their capability is missing, so every use checks for null first.
     */
    protected Button _searchExprTreeButton;
    protected Button _includeInheritedElemsButton;
    protected Button _findNameButton;
    protected Button _findDescButton;
    protected Button _findInheritedStructButton;
    protected Button _findInvalidMapElemsButton;
    protected Button _ignoreCaseButton;
    protected Button _fullStringButton;
    protected Button _startsWithButton;
    protected Button _containsButton;

    // Objectype count, determines whether the searech button is enabled or not
    protected int _searchObjectCount;

    // Widget data values
    public static final String OBJECTTYPE = "objectType";
    /**
     * Stored as each widget's data and compared with equals in processAction; object type buttons
     * carry their BaseTypeNode as data instead of one of these strings.
     */
    public static final String SEARCHVALUE = "searchValue";
    public static final String SEARCHEXPR = "searchExpr";
    public static final String INCLUDEINHERITED = "includeInherited";
    public static final String NAME = "name";
    public static final String DESC = "desc";
    public static final String INVALID = "invalid";
    public static final String INVALIDEXPR = "invalidExpr";
    public static final String INHERITEDSTRUCT = "inheritedStruct";
    public static final String FULL = "full";
    public static final String STARTSWITH = "startsWith";
    public static final String CONTAINS = "contains";
    public static final String IGNORECASE = "ignoreCase";

    protected SelectionListener _linkSelectionListener;

    protected static final int COLUMNS = 3;

    protected DecimalFormat _format;

    protected Editor _editor;

    /***
     * Special test counters
     */

    // For unit testing, hold a reference to the created search page
    public static SearchPage _testSearchPage;

    // For unit testing, if the search itself throws an exception, hold it here.
    public static Exception _searchException;

    // For unit testing, skips reading the persistent search configuration
    public static boolean _skipReadPersistentConf;

    /**
     * Clears all three static test fields so one test's page, exception or skip flag does not
     * carry into the next.
     */
    public static void resetTest() {
        _testSearchPage = null;
        _searchException = null;
        _skipReadPersistentConf = false;
    }

    // Always do the search on selection
    protected static final boolean SELECTION_ONLY = true;

    /****
     * Constructor
     */

    public SearchPage() {
        _searchException = null;
        // Each new page replaces the static test reference, and any exception left by an earlier
        // search is cleared first.
        _testSearchPage = this;

        _editor = Editor.getOrCreateEditor();

        _searchObjectButtons = new HashMap<BaseTypeNode, Button>();
        _format = new DecimalFormat("####0.00");
    }

    /**
     * Set the selection if the user started the searh panel with something
     * already selected in the editor window.
     */
    protected void setQueryFromSelection(ISelection sel) {
        // Only a non-empty structured selection is used, and only its first element.
        if (sel == null || sel.isEmpty()) {
            return;
        }

        if (!(sel instanceof IStructuredSelection)) {
            return;
        }

        Object obj = ((IStructuredSelection)sel).getFirstElement();
        BaseTypeNode type = null;

        // A resource maps to its type through the runtime, a model node through its main node's
        // type; any other element leaves the query unchanged.
        if (obj instanceof IResource) {
            type = _editor.getRuntime().getResourceType((IResource)obj);
        } else if (obj instanceof BaseNode) {
            BaseMainNode mainNode = ((BaseNode)obj).getMainNode();
            type = mainNode.getBaseTypeNode();
        }

        if (type == null) {
            return;
        }

        // The set is replaced rather than added to, so the query ends up searching exactly the
        // selected element's type.
        _query._typesToSearch = new HashSet<BaseTypeNode>();
        _query._typesToSearch.add(type);
    }

    /**
     * Transfers values from the query data structure to the panel
     */
    protected void readFromQuery() {

        // Search for
        if (_query._searchValue != null) {
            // A null search value leaves whatever text the field already has.
            _searchValueField.setText(_query._searchValue);
        }

        // Buttons for searching in these objects
        resetFindInButtons();
        // All type check boxes are cleared first, then those whose type is in the query are
        // checked; query types without a button are ignored here.
        Iterator it = _query._typesToSearch.iterator();
        while (it.hasNext()) {
            BaseTypeNode type = (BaseTypeNode)it.next();
            Button b = _searchObjectButtons.get(type);
            if (b != null) {
                b.setSelection(true);
            }
        }

        // Type of match buttons
        resetMatchButtons();
        // The codes match those set in processAction: 1 full string, 2 starts with, 3 contains;
        // any other value leaves all three radios off.
        switch (_query._matchType) {
        case 1:
            _fullStringButton.setSelection(true);
            break;
        case 2:
            _startsWithButton.setSelection(true);
            break;
        case 3:
            _containsButton.setSelection(true);
            break;
        }

        // Ignore case button
        _ignoreCaseButton.setSelection(_query._ignoreCase);

        // What to Find in buttons
        resetFindWhatButtons();
        // Codes 1, 2, 3 and 5 come from the NAME, DESC, INVALID and INHERITEDSTRUCT buttons; a
        // button missing for lack of capability is simply not selected.
        switch (_query._propType) {
        case 1:
            _findNameButton.setSelection(true);
            break;

        case 2:
            if (_findDescButton != null) {
                _findDescButton.setSelection(true);
            }
            break;

        case 3:
            if (_findInvalidMapElemsButton != null) {
                _findInvalidMapElemsButton.setSelection(true);
            }
            break;

        case 5:
            _findInheritedStructButton.setSelection(true);
            break;
        }

        // Additional search buttons
        resetSearchQualButtons();
        if (_includeInheritedElemsButton != null) {
            _includeInheritedElemsButton.setSelection(_query._includeInheritedElems);
        }
        if (_searchExprTreeButton != null) {
            _searchExprTreeButton.setSelection(_query._searchExprTree);
        }

        // Initialize the button choices
        _searchObjectCount = 0;
        boolean showExprHolder = false;
        boolean showSearchInherited = false;
        // The count comes from the buttons, not the query, so a query holding types A (with a
        // button) and B (without one) gives a count of 1.
        it = _searchObjectButtons.keySet().iterator();
        while (it.hasNext()) {
            BaseTypeNode type = (BaseTypeNode)it.next();
            Button b = _searchObjectButtons.get(type);
            if (b.getSelection()) {
                _searchObjectCount++;
            }
            // The expression tree option is enabled when any checked type's node class is
            // ExprHolderNode or a subclass, or when type number 150 or 190 is checked; only 150
            // also enables the inherited option.
            if (ExprHolderNode.class.isAssignableFrom(type.getNodeClass()) && b.getSelection()) {
                showExprHolder = true;
            }
            // Special check for struct - only good for schema, need better generic
            // way to check to see if we can search into the schema
            if (type.getTypeNumber() == 150 && b.getSelection()) {
                showExprHolder = true;
                showSearchInherited = true;
            }
            if (type.getTypeNumber() == 190 && b.getSelection()) {
                showExprHolder = true;
            }
        }

        // Enable the search button
        _container.setPerformActionEnabled(_searchObjectCount > 0);

        // Enable/disable expression search button
        if (_searchExprTreeButton != null) {
            if (showExprHolder) {
                _searchExprTreeButton.setEnabled(true);
            } else {
                _searchExprTreeButton.setEnabled(false);
            }
        }

        // Enable/disable inherited search button
        if (_includeInheritedElemsButton != null) {
            if (showSearchInherited) {
                _includeInheritedElemsButton.setEnabled(true);
            } else {
                _includeInheritedElemsButton.setEnabled(false);
            }
        }

    }

    /****
     * Transfers values from the UI to the query data structure
     */

    public void writeToQuery() {
        // Rebuilds the query from the widgets instead of relying on the incremental updates made
        // by processAction, and takes the scope from the container.
        _query._searchValue = _searchValueField.getText();
        _query._scope = getContainer().getSelectedScope();

        // Find the selected object types.
        _query._typesToSearch = new HashSet<BaseTypeNode>();
        // A new set is built, so types that came from stored configuration but have no check box
        // are dropped here.
        Iterator it = _searchObjectButtons.keySet().iterator();

        while (it.hasNext()) {
            BaseTypeNode type = (BaseTypeNode)it.next();
            Button b = _searchObjectButtons.get(type);
            if (b.getSelection()) {
                _query._typesToSearch.add(type);
            }
        }

        // Store the appropriate scope info based on the scope selection
        switch (_query._scope) {
        // Only the field for the chosen scope is refreshed; the fields of the other scopes keep
        // their earlier values, and workspace scope stores nothing extra.
        case ISearchPageContainer.SELECTION_SCOPE:
            _query._selection = getContainer().getSelection();
            break;

        case ISearchPageContainer.WORKING_SET_SCOPE:
            _query._workingSets = getContainer().getSelectedWorkingSets();
            break;

        case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
            _query._projects = getContainer().getSelectedProjectNames();
            break;
        }

        // The configuration is written on every call, so the panel's last state is kept even if
        // the search fails later.
        _query.writeConfiguration();
    }

    /**
     * The search runs as a background job through NewSearchUI, so returning true here lets the
     * dialog close without waiting for results or errors.
     */
    public boolean performAction() {
        writeToQuery();

        NewSearchUI.runQueryInBackground(_query);
        return true;
    }

    public void setContainer(ISearchPageContainer container) {
        _container = container;
    }

    public ISearchPageContainer getContainer() {
        return _container;
    }

    @Override
    public void setVisible(boolean visible) {
        // Called by the dialog framework, possibly before createControl has built the control or
        // after it was disposed; nothing is done then.
        if (getControl() == null || getControl().isDisposed()) {
            return;
        }

        // A non-empty selection switches the dialog to selection scope before the page is shown.
        if (getContainer().getSelection() != null && !getContainer().getSelection().isEmpty()) {
            getContainer().setSelectedScope(ISearchPageContainer.SELECTION_SCOPE);
            _container.setActiveEditorCanProvideScopeSelection(true);
        }
        // Reapplies the enable state from the count kept by the last readFromQuery each time the
        // page is shown.
        _container.setPerformActionEnabled(_searchObjectCount > 0);

        super.setVisible(visible);
    }

    /**** Create methods ****/

    public void createControl(Composite parent) {
        // A fresh query per control creation, so state carried between dialog openings comes only
        // from the selection and the stored configuration.
        _query = new SearchQuery(_editor);

        // Read the selection before reading persistent data
        setQueryFromSelection(getContainer().getSelection());
        // Tests set this flag to start from a query holding only the selection.
        if (!_skipReadPersistentConf) {
            // Read the query from a persistent store
            _query.readConfiguration();
        }

        // All controllers are added to the main panel
        _mainPanel = new Composite(parent, SWT.NONE);

        // With three columns the label and text field each span a full row; the Find In group
        // fills column one over two rows, Find What and Match sit in columns two and three, and
        // the additional group spans columns two and three below them.
        GridLayout gbl = new GridLayout(COLUMNS, false);
        _mainPanel.setLayout(gbl);

        // Search value
        label:
        {
            // The label: and panel: prefixes are statement labels on plain blocks that only scope
            // the local variables; reusing panel: is legal because the blocks are not nested.
            Label label = new Label(_mainPanel, SWT.LEFT);
            label.setText(GuiMessages.SearchPage_SearchFor);
            label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, COLUMNS, 1));

            // The value is picked up when the field loses focus
            _searchValueField = new Text(_mainPanel, SWT.BORDER);
            GridData gd = new GridData();
            gd.horizontalSpan = COLUMNS;
            gd.horizontalAlignment = SWT.FILL;
            gd.grabExcessHorizontalSpace = true;
            _searchValueField.setLayoutData(gd);
            // The data tag routes focus loss to the SEARCHVALUE branch of processAction.
            _searchValueField.setData(SEARCHVALUE);
            _searchValueField.addListener(SWT.FocusOut, this);
        }

        // Find in panel
        panel:
        {
            Composite panel = createFindInPanel(_mainPanel);
            GridData gd = new GridData();
            gd.verticalSpan = 2;
            gd.verticalAlignment = SWT.BEGINNING;
            panel.setLayoutData(gd);
        }

        // Find what panel
        panel:
        {
            Composite panel = createFindWhatPanel(_mainPanel);
            GridData gd = new GridData();
            gd.verticalAlignment = SWT.BEGINNING;
            panel.setLayoutData(gd);
        }

        // Match panel
        panel:
        {
            Composite panel = createMatchPanel(_mainPanel);
            GridData gd = new GridData();
            gd.verticalAlignment = SWT.BEGINNING;
            panel.setLayoutData(gd);
        }

        // Additional searching panel
        if (_editor.hasCapability(22, 1) ||
            _editor.hasCapability(8, 1)) {
            // Built only when at least one of its two buttons will exist, using the same
            // capability checks as createSearchQualPanel.
            Composite panel = createSearchQualPanel(_mainPanel);
            GridData gd = new GridData();
            gd.horizontalSpan = 2;
            gd.verticalAlignment = SWT.BEGINNING;
            panel.setLayoutData(gd);
        }

        // Initialize the panel data from the query
        readFromQuery();

        setControl(_mainPanel);

        // If nothing is selected, initial state is struct
        if (_searchObjectCount == 0) {
            // Falls back to type number 150 as the only type; the second readFromQuery checks its
            // box and recounts, and if that type has no button the count stays 0.
            _query._typesToSearch = new HashSet<BaseTypeNode>();
            BaseTypeNode type = _editor.getRuntime().getType(150);
            _query._typesToSearch.add(type);
            // Keep the count and initial button selection in sync
            readFromQuery();
        }

        // Enabled
        getContainer().setPerformActionEnabled(true);
    }

    /**
     * Every button gets the page as Selection listener and its tag as data; radio groups add a
     * second listener after this one, and SWT calls listeners in the order they were added.
     */
    protected Button addButton(Composite parent, String showName, Object actionName, int type) {
        Button button = new Button(parent, type);
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        button.setText(showName);
        button.setData(actionName);
        button.addListener(SWT.Selection, this);
        return button;
    }

    /**** OBJECT TYPE (Find In) ****/

    protected void resetFindInButtons() {
        // Clears only the widgets; the query's type set is left as it is.
        Iterator it = _searchObjectButtons.values().iterator();
        while (it.hasNext()) {
            Button b = (Button)it.next();
            b.setSelection(false);
        }
    }

    protected Composite createFindInPanel(Composite parent) {
        Group panel = new Group(parent, SWT.NONE);
        panel.setText(GuiMessages.SearchPage_ObjectTypes);
        GridLayout gbl = new GridLayout();
        panel.setLayout(gbl);

        // The type object itself becomes the button's data, which processAction later matches by
        // identity.
        Iterator it = _editor.getRuntime().getNodeTypeManager().getAllTypes();
        while (it.hasNext()) {
            BaseTypeNode type = (BaseTypeNode)it.next();
            if (type.isSearchObject() && _editor.hasCapability(type.getCapCategory(), 1)) {
                Button button = addButton(panel, type.getName(), type, SWT.CHECK);
                _searchObjectButtons.put(type, button);
            }
        }

        return panel;
    }

    /**** ADDITIONAL SEARCHING ****/

    protected void resetSearchQualButtons() {
        // Checks for null because createSearchQualPanel may not have created either button.
        if (_searchExprTreeButton != null) {
            _searchExprTreeButton.setSelection(false);
        }
        if (_includeInheritedElemsButton != null) {
            _includeInheritedElemsButton.setSelection(false);
        }
    }

    protected Composite createSearchQualPanel(Composite parent) {
        Group panel = new Group(parent, SWT.NONE);
        panel.setText(GuiMessages.SearchPage_AdditionalSearching);
        GridLayout gbl = new GridLayout();
        panel.setLayout(gbl);

        if (_editor.hasCapability(22, 1)) {
            _searchExprTreeButton = addButton(panel, GuiMessages.SearchPage_SearchExprs, SEARCHEXPR, SWT.CHECK);
        }

        if (_editor.hasCapability(8, 1)) {
            _includeInheritedElemsButton = addButton(panel, GuiMessages.SearchPage_SearchInterited, INCLUDEINHERITED, SWT.CHECK);
        }

        return panel;
    }

    /**** FIND WHAT ****/

    protected void resetFindWhatButtons() {
        // The name radio is always created, so it alone needs no null check.
        _findNameButton.setSelection(false);
        if (_findDescButton != null) {
            _findDescButton.setSelection(false);
        }
        if (_findInheritedStructButton != null) {
            _findInheritedStructButton.setSelection(false);
        }
        if (_findInvalidMapElemsButton != null) {
            _findInvalidMapElemsButton.setSelection(false);
        }
    }

    protected Composite createFindWhatPanel(Composite parent) {
        Group panel = new Group(parent, SWT.NONE);
        panel.setText(GuiMessages.SearchPage_Examine);
        GridLayout gbl = new GridLayout();
        panel.setLayout(gbl);

        // Runs after the page's own listener, so processAction has already updated the query and
        // redrawn from it; this then forces exactly the clicked radio on.
        Listener l = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // On click, reset all of the "find what" buttons then set the
                // one that was clicked
                resetFindWhatButtons();
                ((Button)event.widget).setSelection(true);
            }
        };

        // Name
        _findNameButton = addButton(panel, GuiMessages.SearchPage_Name, NAME, SWT.RADIO);
        _findNameButton.addListener(SWT.Selection, l);
        // Must be on
        _findNameButton.setSelection(true);

        // Without the capability the field stays null, which readFromQuery and
        // resetFindWhatButtons tolerate.
        if (_editor.hasCapability(30, 1048576)) {
            // Description
            _findDescButton = addButton(panel, GuiMessages.SearchPage_Description, DESC, SWT.RADIO);
            _findDescButton.addListener(SWT.Selection, l);
        }

        // Inherited struct names
        _findInheritedStructButton = addButton(panel, GuiMessages.SearchPage_InheritedStructName, INHERITEDSTRUCT, SWT.RADIO);
        _findInheritedStructButton.addListener(SWT.Selection, l);

        if (_editor.hasCapability(10, 1)) {
            // Invalid Map Elements
            _findInvalidMapElemsButton = addButton(panel, GuiMessages.SearchPage_InvalidMapElems, INVALID, SWT.RADIO);
            _findInvalidMapElemsButton.addListener(SWT.Selection, l);
        }

        return panel;
    }

    /**** MATCH ****/

    protected void resetMatchButtons() {
        // All three match radios are always created by createMatchPanel, so no null checks are
        // needed.
        _fullStringButton.setSelection(false);
        _startsWithButton.setSelection(false);
        _containsButton.setSelection(false);
    }

    protected Composite createMatchPanel(Composite parent) {
        Group panel = new Group(parent, SWT.NONE);
        panel.setText(GuiMessages.SearchPage_Match);
        GridLayout gbl = new GridLayout();
        panel.setLayout(gbl);

        Listener l = new Listener() {
            @Override
            public void handleEvent(Event event) {
                resetMatchButtons();
                ((Button)event.widget).setSelection(true);
            }
        };
        _fullStringButton = addButton(panel, GuiMessages.SearchPage_FullString, FULL, SWT.RADIO);
        _fullStringButton.addListener(SWT.Selection, l);
        // Must be on
        _fullStringButton.setSelection(true);

        _startsWithButton = addButton(panel, GuiMessages.SearchPage_StartsWith, STARTSWITH, SWT.RADIO);
        _startsWithButton.addListener(SWT.Selection, l);

        _containsButton = addButton(panel, GuiMessages.SearchPage_Contains, CONTAINS, SWT.RADIO);
        _containsButton.addListener(SWT.Selection, l);

        // A check box with no exclusivity listener; processAction reads its current state into the
        // query.
        _ignoreCaseButton = addButton(panel, GuiMessages.SearchPage_IgnoreCase, IGNORECASE, SWT.CHECK);

        return panel;
    }

    @Override
    public void handleEvent(Event e) {
        // The data tag set by addButton, or by setData for the text field, decides which query
        // field changes.
        Object data = e.widget.getData();
        processAction(data, e.widget);
    }

    protected void processAction(Object data, Widget widget) {
        if (_log.isDebugEnabled()) {
            _log.debug("handleEvent: " + data);
        }

        // Each string tag sets one query field; a tag that matches none of them, such as a
        // BaseTypeNode, reaches the last branch.
        if (data.equals(NAME)) {
            _query._propType = 1;
        } else if (data.equals(DESC)) {
            _query._propType = 2;
        } else if (data.equals(INVALID)) {
            _query._propType = 3;
        } else if (data.equals(INVALIDEXPR)) {
            _query._propType = 4;
        } else if (data.equals(INHERITEDSTRUCT)) {
            _query._propType = 5;
        } else if (data.equals(FULL)) {
            _query._matchType = 1;
        } else if (data.equals(STARTSWITH)) {
            _query._matchType = 2;
        } else if (data.equals(CONTAINS)) {
            _query._matchType = 3;
        } else if (data.equals(IGNORECASE)) {
            _query._ignoreCase = _ignoreCaseButton.getSelection();
        } else if (data.equals(SEARCHEXPR)) {
            _query._searchExprTree = _searchExprTreeButton.getSelection();
        } else if (data.equals(INCLUDEINHERITED)) {
            _query._includeInheritedElems = _includeInheritedElemsButton.getSelection();
        } else if (data.equals(SEARCHVALUE)) {
            _query._searchValue = _searchValueField.getText();
        } else {
            // An object type button: add or remove its type from the query
            Iterator it = _editor.getRuntime().getNodeTypeManager().getAllTypes();
            // Compares the tag by identity with each runtime type; the set adds or removes it by
            // check state, and HashSet ignores duplicate adds and removals of absent types.
            while (it.hasNext()) {
                BaseTypeNode type = (BaseTypeNode)it.next();
                if (data == type) {
                    if (((Button)widget).getSelection()) {
                        _query._typesToSearch.add(type);
                    } else {
                        _query._typesToSearch.remove(type);
                    }
                }
            }
        }

        // To set enabled/disabled states
        readFromQuery();

    }

    @Override
    public void dispose() {
        // Writes the configuration on close even if no search was run, so option changes persist.
        _query.writeConfiguration();
        super.dispose();
    }

    /****
     * UNIT TEST METHODS
     ****/

    public Text getSearchValueField() {
        return _searchValueField;
    }

    public void setStartsWith(boolean value) {
        // processAction sets match type 2 whatever the value, and readFromQuery then redraws all
        // three radios from the query.
        _startsWithButton.setSelection(value);
        processAction(STARTSWITH, _startsWithButton);
    }

    public void setContains(boolean value) {
        _containsButton.setSelection(value);
        processAction(CONTAINS, _containsButton);
    }

    public void setIgnoreCase(boolean value) {
        // processAction reads the button state, so the value passed becomes the query's ignore
        // case flag.
        _ignoreCaseButton.setSelection(value);
        processAction(IGNORECASE, _ignoreCaseButton);
    }

    public void setSearchExprTree(boolean value) {
        _searchExprTreeButton.setSelection(value);
        processAction(SEARCHEXPR, _searchExprTreeButton);
    }

    public void setIncludeInherited(boolean value) {
        _includeInheritedElemsButton.setSelection(value);
        processAction(INCLUDEINHERITED, _includeInheritedElemsButton);
    }

    public void setObjectType(int typeNumber, boolean value) {
        Button b = getObjectTypeButton(typeNumber);
        // Unlike the other test setters this calls writeToQuery, which rebuilds the whole query
        // from all widgets and writes the configuration; it does not call readFromQuery, so the
        // count and enabled states are not refreshed.
        b.setSelection(value);
        writeToQuery();
    }

    public SearchQuery getQuery() {
        return _query;
    }

    public Button getObjectTypeButton(int typeNumber) {
        // Returns null when the type has no check box, because it is not a search object or lacks
        // the capability.
        BaseTypeNode type = _editor.getRuntime().getType(typeNumber);
        return _searchObjectButtons.get(type);
    }
}
