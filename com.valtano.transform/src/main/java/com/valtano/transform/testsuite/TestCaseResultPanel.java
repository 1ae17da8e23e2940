/*
 * Builds a dialog panel for a failed test case: a header label naming the test case and the map,
 * then a vertical sash with the status items of the check above the output document panel. The
 * output panel comes in ready-made and handles saving. The results panel is created only in
 * getControl, so dispose and setDialog allow for it being absent.
 */
package com.valtano.transform.testsuite;

import com.valtano.gui.CompositeDialog;
import com.valtano.gui.CompositeDialogPanel;
import com.valtano.transform.editor.DocumentViewPanel;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.results.ResultsPanel;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The failure of a test case (Test Execution view, Show Failure Differences): the differences
 * verifyResults found (each linked to its test case value) above the output of the rerun.
 */
public class TestCaseResultPanel implements CompositeDialogPanel
{
    protected Editor                  _editor;
    protected ExecutionStatusInternal _results;
    protected TestCaseNode            _testCase;
    protected MapNode                 _map;
    protected DocumentViewPanel       _outPanel;
    protected ResultsPanel            _resultsPanel;

    /** @param mapEc the context of the run that failed (its status is in results) */
    public TestCaseResultPanel(Editor editor, ExecutionStatusInternal results, TestCaseNode testCase,
                               MapNode map, MapExecutionContextInternal mapEc, DocumentViewPanel outPanel)
    {
        _editor = editor;
        _results = results;
        _testCase = testCase;
        _map = map;
        _outPanel = outPanel;
    }

    public Composite getControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout());
        // The header text binds the test case name and the map's identifying path into the
        // message.
        new Label(panel, SWT.NONE).setText(NLS.bind(GuiMessages.TestCaseResultPanel_Header,
            _testCase.getName(), _map.getIdentifyingPath()));
        // The sash stacks its children in creation order, so the results appear above the output.
        SashForm sash = new SashForm(panel, SWT.VERTICAL);
        sash.setLayoutData(new GridData(GridData.FILL_BOTH));
        _resultsPanel = new ResultsPanel(_editor, false, !ResultsPanel.SHOWN_IN_VIEW);
        _resultsPanel.getControl(sash);
        // The status is set after getControl has built the results panel's widgets.
        _resultsPanel.setExecStatus(_editor.getCurrentMainObjectEditor(), _results);
        _outPanel.getControl(sash);
        return panel;
    }

    public boolean needsSave()
    {
        // Save state and saving come from the output panel alone; the results panel is not asked.
        return _outPanel.needsSave();
    }

    public void doSave(int type)
    {
        _outPanel.doSave(type);
    }

    public void dispose()
    {
        // _resultsPanel stays null until getControl runs, while the output panel given to the
        // constructor is always disposed.
        if (_resultsPanel != null)
            _resultsPanel.dispose();
        _outPanel.dispose();
    }

    public void setDialog(CompositeDialog dialog)
    {
        // Both child panels learn the dialog, the results panel only once it has been created.
        _outPanel.setDialog(dialog);
        if (_resultsPanel != null)
            _resultsPanel.setDialog(dialog);
    }
}
