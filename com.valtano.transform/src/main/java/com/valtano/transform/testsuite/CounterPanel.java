/*
 * Shows run and failure counters in two labels side by side. setTotal fixes the total used by
 * later setRunValue calls, and reset sets both counters and the total back to zero.
 */
package com.valtano.transform.testsuite;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The counters of the Test Execution view: test cases run out of the total, and failures.
 */
public class CounterPanel extends Composite
{
    protected Label _runs;
    protected Label _failures;
    protected int   _total;

    public CounterPanel(Composite parent)
    {
        super(parent, SWT.NONE);
        // Two columns of equal width, one for each label.
        setLayout(new GridLayout(2, true));
        _runs = new Label(this, SWT.NONE);
        _runs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _failures = new Label(this, SWT.NONE);
        _failures.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        reset();
    }

    public void reset()
    {
        _total = 0;
        setRunValue(0, 0);
        setFailureValue(0);
    }

    public void setTotal(int total)
    {
        _total = total;
        setRunValue(0, 0);
    }

    /** @param ignored the test cases not run (shown when any) */
    public void setRunValue(int run, int ignored)
    {
        String s = NLS.bind(GuiMessages.CounterPanel_Runs, run, _total);
        // The ignored count is added only when it is positive; for example, run 3 with 0 ignored
        // shows just the run text.
        _runs.setText(ignored > 0 ? s + " " + NLS.bind(GuiMessages.CounterPanel_Ignored, ignored) : s);
        // Lays out again so the new text width is taken into account.
        layout();
    }

    public void setFailureValue(int failures)
    {
        _failures.setText(NLS.bind(GuiMessages.CounterPanel_Failures, failures));
        layout();
    }
}
