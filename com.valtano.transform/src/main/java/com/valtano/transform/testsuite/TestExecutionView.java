/*
 * Eclipse view that lists one run of test cases for a map, with a counter panel and a progress bar
 * above a table of TestCaseState rows. createPartControl must run first, because it builds the
 * label, panels and table that later calls use. A caller then loads the rows with setTestCases and
 * reports each finished case with testCaseExecuted, which updates the counters and the failure
 * total and redraws that row. Double-click and the context menu either open the test case node in
 * the editor or, for failed cases, run the case again and show a dialog of result differences.
 */
package com.valtano.transform.testsuite;

import com.valtano.gui.eclipse.JUnitProgressBar;
import com.valtano.transform.EditorApi;
import com.valtano.transform.Icons;
import com.valtano.transform.editor.DocumentViewPanel;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorContributorMap;
import com.valtano.transform.editor.TestContext;
import com.valtano.transform.map.MapNode;
import com.valtano.util.Util;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestExecutionView extends ViewPart
{
    public static final String ID = "com.valtano.transform.testExecView";
    private static final Logger _log = LoggerFactory.getLogger(TestExecutionView.class);

    protected Editor _editor;
    protected EditorApi _editorApi;
    protected TableViewer _tableViewer;

    /**
     * Raw list whose elements the providers below cast to TestCaseState; the content provider
     * reads it on every refresh.
     */
    protected List _testCases;

    protected CounterPanel _counterPanel;
    protected JUnitProgressBar _progressBar;
    /**
     * Running count of failed cases since the last setTestCases, shown in the counter panel and
     * passed to the progress bar.
     */
    protected int _failures;

    protected Label _mapLabel;

    // The actions
    protected IAction _showFailedDialog;

    // The possible states for a test run execution element - based on the
    // status (to create the icons)
    public static final int ST_NOT_STARTED = 0;
    public static final int ST_RUNNING = 1;
    public static final int ST_FAILED = 2;
    public static final int ST_PASSED = 3;

    /**
     * Maps a run state 0 to 3 to its icon number; any other value goes to Util.impossible, and -1
     * is returned only if that call returns.
     */
    protected int getIconForTestState(int state)
    {
        switch (state)
          {
            case ST_NOT_STARTED:
                return Icons.TEST;

            case ST_RUNNING:
                return Icons.TEST_RUN;

            case ST_PASSED:
                return Icons.TEST_OK;

            case ST_FAILED:
                return Icons.TEST_FAIL;

          }
        Util.impossible("Invalid state: " + state);
        return -1;
    }

    /**
     * Make a new set of test cases.
     *
     * @param testCases
     */
    public void setTestCases(List testCases,
                             MapNode map)
    {
        // Resets the view for a new run; with 5 cases the progress maximum and the counter total
        // both become 5 and the failure count restarts at 0.
        _mapLabel.setText(map.getIdentifyingPath());
        _mapLabel.update();
        _counterPanel.reset();
        _progressBar.reset();
        // The field must be assigned before setInput, since getElements ignores its argument and
        // reads _testCases.
        _testCases = testCases;
        _progressBar.setMaximum(_testCases.size());
        _tableViewer.setInput(_testCases);
        _tableViewer.refresh();
        _counterPanel.setTotal(_testCases.size());
        _failures = 0;
    }

    /**
     * Refresh the entire test case
     */
    public void refreshTestCase(int index)
    {
        // Index is the row position in the table; with no sorter or filter set, that is the
        // position in the test case list.
        TestCaseState ts = (TestCaseState)_tableViewer.getElementAt(index);
        _tableViewer.update(ts, null);
    }

    /**
     * Handle the completion of a test case execution
     */
    public void testCaseExecuted(int index)
    {
        // Expects the row's _state to be final already, because a failure is counted only if it
        // reads ST_FAILED here.
        TestCaseState ts = (TestCaseState)_tableViewer.getElementAt(index);

        // The run count is index + 1, which assumes cases finish in list order; finishing index 2
        // shows 3 runs.
        _counterPanel.setRunValue(index + 1, 0);
        if (ts._state == ST_FAILED) {
            _failures++;
            _counterPanel.setFailureValue(_failures);
        }
        // Advances the bar by one case and passes the cumulative failure total, not just this
        // case's result.
        _progressBar.step(_failures);

        _tableViewer.update(ts, null);
    }

    /**
     * Builds a one-column panel with the counter above the progress bar, both stretched across the
     * width, and stores both in fields for setTestCases and testCaseExecuted.
     */
    protected Composite createProgressCountPanel(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        layout.numColumns = 1;
        _counterPanel = new CounterPanel(composite);
        _counterPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _progressBar = new JUnitProgressBar(composite);
        _progressBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return composite;
    }

    /**
     * Lays out, from top to bottom, the map label, the progress panel and the table; only the
     * table grabs extra vertical space.
     */
    public void createPartControl(Composite parent)
    {
        parent.setLayoutData(new GridData(SWT.FILL,
                                          SWT.FILL, true, true));
        parent.setLayout(new GridLayout());
        // The editor is obtained or created here, so getTitleImage and the providers depend on
        // this method having run.
        _editor = Editor.getOrCreateEditor();
        _editor.getPartActions().initPartActions(this, getViewSite().getActionBars());
        _editorApi = _editor.getEditorApi();

        _mapLabel = new Label(parent, SWT.NONE);
        _mapLabel.setLayoutData(new GridData(SWT.FILL,
                                             SWT.FILL, true, false));

        Composite panel = createProgressCountPanel(parent);
        panel.setLayoutData(new GridData(SWT.FILL,
                                         SWT.FILL, true, false));

        _tableViewer = new TableViewer(parent);
        _tableViewer.getControl().setLayoutData(new GridData(SWT.FILL,
                                                             SWT.FILL, true, true));

        // Context menu with two actions that work on the first selected row.
        MenuManager popup = new MenuManager();
        // Opens the selected test case node in the editor.
        popup.add(new Action(GuiMessages.TestExecutionView_GotoTestCase)
          {
            @Override
			public void run()
              {
                // Does nothing when no row is selected.
                TestCaseState ts = getSelectedTestCaseState();
                if (ts == null)
                    return;
                TestCaseNode testCase = ts._testCase;
                _editor.showNode(testCase);
              }
          });

        // Kept in a field so the selection listener can enable it only while a failed row is
        // selected.
        popup.add(_showFailedDialog = new Action(GuiMessages.TestExecutionView_ShowFailureDiffs)
        {
          @Override
		public void run()
          {
            TestCaseState ts = getSelectedTestCaseState();
            if (ts == null)
                return;
            showDiffs(ts);
          }
        });

        Table table = _tableViewer.getTable();
        table.setMenu(popup.createContextMenu(table));


        _tableViewer.setContentProvider(new IStructuredContentProvider()
          {
            @Override
			public void dispose()
              {
              }

            @Override
			public void inputChanged(Viewer viewer,
                                     Object oldInput,
                                     Object newInput)
              {
              }

            @Override
			public Object[] getElements(Object inputElement)
              {
                // Returns a fresh array of the current list, so a replaced list shows only after
                // setInput or a refresh.
                return _testCases.toArray();
              }
          });

        _tableViewer.setLabelProvider(new ILabelProvider()
          {

            @Override
			public void addListener(ILabelProviderListener listener)
              {
              }

            @Override
			public void dispose()
              {
              }

            @Override
			public boolean isLabelProperty(Object element,
                                           String property)
              {
                // Every property counts as a label property, so any update of an element redraws
                // its label.
                return true;
              }

            @Override
			public void removeListener(ILabelProviderListener listener)
              {
              }

            @Override
			public Image getImage(Object element)
              {
                TestCaseState ts = (TestCaseState)element;

                // The icon follows the row's current _state, which is why testCaseExecuted and
                // refreshTestCase call update after a state change.
                return _editor.getIconManager().getIcon(getIconForTestState(ts._state));

              }

            @Override
			public String getText(Object element)
              {
                TestCaseState ts = (TestCaseState)element;
                // Row text is the executed element followed by " - " and the test case.
                return ts._testCase.getExecuteElem().toString() + " - "
                       + ts._testCase.toString();
              }
          });

        // Double-clicking a failed row shows its differences; any other row opens the test case
        // node.
        _tableViewer.addDoubleClickListener(new IDoubleClickListener()
          {
            @Override
			public void doubleClick(DoubleClickEvent event)
              {
                // Assumes a row is selected; ts is dereferenced without a null check, unlike in
                // the menu actions.
                TestCaseState ts = getSelectedTestCaseState();
                TestCaseNode testCase = ts._testCase;

                if (ts._state == ST_FAILED) {
                    showDiffs(ts);
                }
                else {
                    _editor.showNode(testCase);
                }
              }
          });

        _tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
          @Override
		public void selectionChanged(SelectionChangedEvent event)
          {
            TestCaseState ts = getSelectedTestCaseState();
            // Only the first selected element decides, so a multi-selection is judged by its first
            // row.
            if (ts != null && ts._state == ST_FAILED) {
                _showFailedDialog.setEnabled(true);
            }
            else {
                _showFailedDialog.setEnabled(false);
            }
          }
        });

        // Publishes the table selection to the workbench so other parts receive the selected
        // TestCaseState objects.
        getViewSite().setSelectionProvider(_tableViewer);
    }

    protected TestCaseState getSelectedTestCaseState()
    {
        IStructuredSelection sel = (IStructuredSelection)_tableViewer.getSelection();
        // IStructuredSelection.getFirstElement returns null on an empty selection, so callers get
        // null when nothing is selected.
        TestCaseState ts = (TestCaseState)sel.getFirstElement();
        return ts;
    }

    /**
     * Runs the test case again in a fresh difference context and opens a dialog that combines the
     * stored results with a view of the newly produced output. The current editor contributor must
     * be an EditorContributorMap, or the cast fails.
     */
    protected void showDiffs(TestCaseState ts)
    {
        EditorContributorMap ecm = ((EditorContributorMap)_editor.getCurrentEditorContributor());


        TestCaseNode testCase = ts._testCase;

        // The title binds the executed element into the localized message, then appends a space
        // and the test case name.
        String title = NLS.bind(GuiMessages.TestExecutionView_TestCase,
                                testCase.getExecuteElem().toString()) + " "
                                 + testCase.getName();

        // 7 is the test context type for showing test run differences
        TestContext tcOut =
          new TestContext(null, title,
                          7);
        // The new context takes the test case, the output runtime and output structure from the
        // row's map, and selects the executed element.
        tcOut._testCase = testCase;
        tcOut._repRuntime = ts._map.getEffectiveOutputRepRuntime();
        tcOut._outputStruct = ts._map.getOutputStruct();
        tcOut._selectedNode = testCase.getExecuteElem();

        // The output is recorded for the panel below (it shows the output structure's document).
        tcOut._outputRecorder = tcOut._showRecorder = ecm.createEventRecorder();

        // The run must leave tcOut._mapEc set, since it is used right after without being assigned
        // here.
        ecm.executeTestRun(tcOut);

        // Marks the map execution context for test display before the output panel is built from
        // it.
        tcOut._mapEc.setForTestDisplay(true);

        // The same preference limits both the output panel and the dialog.
        int maxOutput = _editor.getPreferenceStore().
                getInt("com.valtano.transform.maxOutputSize");

        DocumentViewPanel outPanel = new DocumentViewPanel(
                                                           tcOut._repRuntime != null? tcOut._repRuntime
                                                                                   : null,
                                                           tcOut._outputStruct,
                                                           null,
                                                           tcOut._showRecorder,
                                                           tcOut._mapEc,
                                                           tcOut._outputStruct.getRootElem(),
                                                           maxOutput);

        // Pairs the original run's results and execution context with the new output panel, so the
        // dialog can compare stored results against fresh output.
        TestCaseResultPanel trp = new TestCaseResultPanel(_editor, ts._results,
                                                          testCase, ts._map, ts._testContext._mapEc,
                                                          outPanel);
        _editor.showCompositeDialog(trp, title, maxOutput);

    }

    /**
     * Shows differences for the first table row whatever its state; the table must hold at least
     * one row.
     */
    public void showDiffsForTests()
    {
        TestCaseState ts = (TestCaseState)_tableViewer.getElementAt(0);
        showDiffs(ts);
    }

    public void setFocus()
    {
        _tableViewer.getControl().setFocus();
    }

    @Override
	public void dispose()
    {
        super.dispose();
    }

    @Override
	public Image getTitleImage()
    {
        // Uses _editor, which is set only in createPartControl.
        return _editor.getIconManager().getIcon(Icons.TEST_CASE);
    }

}
