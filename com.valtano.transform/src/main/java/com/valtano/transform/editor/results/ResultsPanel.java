/*
 * Shows an execution status as a scrollable column of ResultErrorPanel blocks, one per status
 * item, and can save that status as text or XML. getControl(parent) must run first, because it
 * creates the scrolled composite and the inner panel that later calls fill. setExecStatus either
 * appends new items to the displayed status, when the extension allows and reports an update, or
 * replaces the whole display. addExecStatus numbers, records and renders items up to a preference
 * limit. The extension owns the held status copy, the sorting and how items are added to it.
 */
package com.valtano.transform.editor.results;

import com.valtano.base.AppEditor;
import com.valtano.base.Environment;
import com.valtano.gui.CompositeDialog;
import com.valtano.gui.CompositeDialogPanel;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.editor.SavableDialogPanel;
import com.valtano.util.FileUtils;
import com.valtano.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPart;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Displays results within a main editor or separate view.
 */
public class ResultsPanel extends SavableDialogPanel implements
        CompositeDialogPanel
{
    /**
     * Values for the info argument of saveToFile: plain toString text or exportToXml output.
     */
    public static final int SAVE_AS_STRING = 1;

    public static final int SAVE_AS_XML = 2;

    protected Composite _panel;

    protected ScrolledComposite _scrolledComposite;

    protected Editor _editor;

    // Causes a dialog to appear specifying how many errors were filtered
    // out
    protected boolean _showLimitDialog;

    /**
     * Count of items handled since the last replacement. It keeps growing across appends, so
     * numbering and the display limit apply to the running total, not to each batch.
     */
    protected int _numberShown;

    protected IMenuManager _menuManager;

    protected boolean _shownInView;

    /**
     * The status copy produced by the extension's newExecStatus. Rendered items are added to it,
     * and saveToFile writes it out.
     */
    protected CommonExecutionStatus _results;

    private ResultsPanelExtension _extension;

    /**
     * Named values for the boolean constructor arguments, so call sites can pass SHOW_LIMIT_DIALOG
     * or !SHOWN_IN_VIEW.
     */
    public static final boolean SHOW_LIMIT_DIALOG = true;

    public static final boolean SHOWN_IN_VIEW = true;

    // Make sure the panel always takes the full width of the window
    protected void computePanelSize(ScrolledComposite sc, Composite panel)
    {
        // Yes, it's actually OK to include margins in the client area size
        // and the composite
        // will take the whole width before it wraps the controls. (I thought
        // this was wrong but it works).
        Point size = panel.computeSize(sc.getClientArea().width, SWT.DEFAULT);
        // The height needed at the current client width becomes the scroller's minimum height. A
        // vertical scrollbar therefore appears only when the wrapped content is taller than the
        // view.
        sc.setMinHeight(size.y);
        panel.layout();
    }

    public ResultsPanel(AppEditor editor, boolean showLimitDialog,
            boolean shownInView)
    {
        // Uses no workbench part and the manager's default extension.
        this(editor, null,
                ResultsPanelExtensionManager.getInstance().getDefaultExtension(),
                showLimitDialog, shownInView);
    }

    public ResultsPanel(AppEditor editor, IWorkbenchPart part,
            ResultsPanelExtension extension, boolean showLimitDialog,
            boolean shownInView)
    {
        // The editor must be an Editor; any other AppEditor fails this cast.
        _editor = (Editor)editor;
        _extension = extension;
        _showLimitDialog = showLimitDialog;
        _shownInView = shownInView;
    }

    public Control getControl()
    {
        // Null until getControl(Composite) has been called.
        return _scrolledComposite;
    }

    @Override
    protected void saveToFile(File outputFile, int info) throws IOException
    {
        // _results must already be set. info selects plain text or XML, and both are written in
        // the platform encoding.
        switch (info)
        {
        case SAVE_AS_STRING:
            FileUtils.putStringToFilePlatformEncoding(outputFile,
                    _results.toString());
            break;
        case SAVE_AS_XML:
            StringWriter w = new StringWriter();
            _results.exportToXml(w);
            FileUtils.putStringToFilePlatformEncoding(outputFile, w.toString());
            break;
        default:
            Util.impossible("Invalid info value: " + info);
        }
    }

    @Override
    protected String getFilename()
    {
        return "execStatus.txt"; //$NON-NLS-1$
    }

    @Override
    protected String getSaveTitle()
    {
        return GuiMessages.ResultsPanel_SaveResults;
    }

    @Override
    public Composite getControl(Composite parent)
    {
        _scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL
                | SWT.V_SCROLL);
        // This makes the panel always take up the available space
        // then resize the ScrolledComposite as this changes.
        _scrolledComposite.setExpandHorizontal(true);
        _scrolledComposite.setExpandVertical(true);
        _scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));

        // Arrange for the size of the scrolled composite to be reset to
        // just display the main composite.
        _scrolledComposite.addListener(SWT.Resize, new Listener()
        {
            @Override
            public void handleEvent(Event e)
                    {
                // clear disposes the panel and then replaces it, so a resize that finds it missing
                // or disposed is ignored.
                if (_panel == null || _panel.isDisposed())
                    return;
                computePanelSize(_scrolledComposite, _panel);
            }
        });

        createPanel();

        return _scrolledComposite;
    }

    public void clear()
    {
        clearPanel();
        // A fresh empty panel replaces the old one, discarding every row from the previous status
        // in one step.
        createPanel();
    }

    protected void createPanel()
    {
        _panel = new Composite(_scrolledComposite, SWT.NONE);
        _scrolledComposite.setContent(_panel);

        GridLayout gl = new GridLayout();
        // A single default column, so each title label and inset grid added by a ResultErrorPanel
        // takes its own row.
        _panel.setLayout(gl);
    }

    protected void clearPanel()
    {
        if (_panel != null && !_panel.isDisposed())
        {
            _panel.dispose();
            // The scroller's content is cleared after disposal, so it never points at a disposed
            // control before createPanel sets the new one.
            _scrolledComposite.setContent(null);
        }
    }

    public void setExecStatus(IWorkbenchPart part, CommonExecutionStatus es)
    {
        // If test mode then always set the results
        if (Environment.isBatchTestMode())
        {
            // Recorded before the disposal check, so tests still receive the status when the
            // widgets are already gone.
            Editor.setTestResults(es);
        }

        // Sometimes the result widget is disposed, (for instance,
        // when the mian editor is closed)
        // but the translation continues. In that case there is no point
        // in doing
        // All this work.
        if (_scrolledComposite.isDisposed() || _panel.isDisposed())
            return;

        // We are continuing the existing result from a rerun of part of the
        // transform
        // Unlocking, or otherwise continuing the transform
        if (_extension.canAppendExecStatus() && _results != null)
        {
            // Overall the same status
            if (_results.equals(es))
                return;

            // Lots of complicated logic to determine whether or not to append.
            // The 'extension' determines whether or not we do..
            CommonExecutionStatus addedEs = _extension.update(_results, es);
            // A non-null result holds only the newly added part, which is rendered below the
            // existing rows. Null falls through to a full replacement.
            if (addedEs != null)
            {
                // We're adding to the existing
                addExecStatus(part, addedEs);
                return;
            }
        }

        // Full replacement: the extension's copy becomes the held status, numbering restarts from
        // zero and the old rows are cleared.
        _results = _extension.newExecStatus(es);
        _numberShown = 0;

        clear();

        // With new styled panel we have room to display the detailed
        // information
        // It's not necessary to repeat it
        if (_shownInView)
        {
            // The header appears only in a view; ResultsDialog passes !SHOWN_IN_VIEW, so the
            // dialog omits it.
            Label label = new Label(_panel, 0);
            label.setText(GuiMessages.ResultsPanel_0);
            label.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false));
        }

        addExecStatus(part, es);
    }

    public CommonExecutionStatus getExecStatus()
    {
        return _results;
    }

    protected void addExecStatus(IWorkbenchPart part, CommonExecutionStatus es)
    {
        List<StatusItem> res = es.getStatusItems();
        if (res == null)
            return;

        // setExecStatus sets _results before calling here, so this branch cannot loop back. It
        // only routes a first call through the full replacement path.
        if (_results == null)
        {
            // Shouldn't happen
            setExecStatus(part, es);
            return;
        }

        // Sorted in place before numbering, so sequence numbers follow the extension's order.
        _extension.sort(res);

        // Redraw and layout are suspended while rows are built and restored after the loop,
        // including when the limit stops it early.
        _panel.setRedraw(false);
        _panel.setLayoutDeferred(true);

        int len = res.size();
        for (int i = 0; i < len; i++)
        {
            _numberShown++;
            // The limit is read from preferences for every item, and zero or a negative value
            // means no limit. With a limit of 100, 80 items shown and 30 arriving, 20 are added.
            // The 21st raises the count to 101, shows a message quoting 30 and 100 if enabled, and
            // stops the loop.
            int maxErrors = _editor.getPreferenceStore().getInt(
                    "com.valtano.transform.maxExecutionStatusSize"); //$NON-NLS-1$
            if (_numberShown > maxErrors && maxErrors > 0)
            {
                if (_showLimitDialog)
                    _editor.showError(NLS.bind(
                            GuiMessages.ResultsPanel_ThereAreErrors,
                            Integer.toString(len),
                            Integer.toString(maxErrors)));
                break;
            }

            StatusItem re = res.get(i);
            // The item is numbered in place, which gives its title the "N: " prefix. It is then
            // added to the held status through the extension before its panel is built.
            re.setSequenceNumber(_numberShown);
            _extension.addStatusItemNoDuplicate(_results, re);
            new ResultErrorPanel(_panel, re, part, _extension);
        }
        _panel.setLayoutDeferred(false);
        _panel.setRedraw(true);

        // Recomputes the scroll height to cover the rows just added.
        computePanelSize(_scrolledComposite, _panel);
    }

    @Override
    public void setDialog(CompositeDialog cd)
    {
    }

    public void dispose()
    {
        // Each control is disposed only if it exists and is not already disposed, so repeated
        // calls do nothing more.
        if (_scrolledComposite != null && !_scrolledComposite.isDisposed())
        {
            _scrolledComposite.dispose();
        }

        if (_panel != null && !_panel.isDisposed())
        {
            _panel.dispose();
        }
    }
}
