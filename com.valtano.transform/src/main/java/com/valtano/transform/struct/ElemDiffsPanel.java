/*
 * Shows a list of ElemDiffs inside a scrolled composite: one compare or inherit subpanel per
 * entry, each followed by an empty spacer label. getControl must run first because it creates
 * _panel. The diffs are then rendered either from the constructor's list or later through setDiffs
 * or setNoDiffs. Each rebuild disposes the controls from the previous one, which are tracked in
 * _diffControls. A resize listener recomputes the content height so the scrollbars follow the
 * window.
 */
package com.valtano.transform.struct;

import com.valtano.base.AppEditor;
import com.valtano.gui.CompositeDialog;
import com.valtano.gui.CompositeDialogPanel;
import com.valtano.transform.editor.Editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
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

/**
 * Class for displaying a list of ElemDiffs, either in a dialog or in a view. Use setDiffs to show the diffs, or
 * setNoDiffs to show a label when there are none.
 */
public class ElemDiffsPanel implements CompositeDialogPanel
{
  protected Composite _panel;

  protected Composite _parent;

  // Scrolled composite holding the panel
  protected ScrolledComposite _scrolledComposite;

  protected Editor _editor;

  /**
   * The menu manager for the form
   */
  protected IMenuManager _menuManager;

  protected boolean _shownInView;

  protected boolean _useComparePanel;

  protected List<ElemNode.ElemDiffs> _diffs;

  // The list of controls for display
  protected List<Control> _diffControls;

  public static final boolean SHOW_LIMIT_DIALOG = true;

  public static final boolean SHOWN_IN_VIEW = true;

  public static final boolean USE_COMPARE_PANEL = true;

  protected void computePanelSize(ScrolledComposite scrolled, Composite panel)
  {

    // The content is laid out at the scrolled area's current width with a free height; that height
    // becomes the minimum height, so the vertically expanding composite shows a scrollbar once the
    // content is taller.
    Point size = panel.computeSize(scrolled.getClientArea().width, SWT.DEFAULT);

    // Set the min height so the scrollbars will work
    scrolled.setMinHeight(size.y);

    panel.layout();
  }

  /**
   * Constructor with the diffs to display.
   * @param editor
   * @param diffs
   * @param shownInView true to show in a view, false to show in a dialog
   * @param useComparePanel true to use the compare panel to display, false to use the inherit panel layout
   */
  public ElemDiffsPanel(AppEditor editor, List<ElemNode.ElemDiffs> diffs, boolean shownInView, boolean useComparePanel)
  {
    _editor = (Editor)editor;
    _diffs = diffs;
    _shownInView = shownInView;
    _useComparePanel = useComparePanel;
  }

  /**
   * The constructor for use in a view. The setDiffs method must be called to set the items.
   * @param useComparePanel true to use the compare panel to display, false to use the inherit panel layout
   */
  public ElemDiffsPanel(boolean useComparePanel)
  {
    // This constructor leaves _diffs null, so getControl only sizes an empty panel until setDiffs
    // or setNoDiffs is called.
    _editor = Editor.getOrCreateEditor();
    _shownInView = true;
    _useComparePanel = useComparePanel;
  }

  public Composite getControl(Composite parent)
  {
    _parent = parent;

    _scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    _scrolledComposite.setExpandHorizontal(true);
    _scrolledComposite.setExpandVertical(true);
    _scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // Need to do this to make sure that we show the vertical scroll
    // bars when the size of the screen changes
    _scrolledComposite.addListener(SWT.Resize, new Listener()
    {
      public void handleEvent(Event e)
      {
        // A resize can arrive before _panel is created a few lines below.
        if (_panel != null)
          computePanelSize(_scrolledComposite, _panel);
      }
    });

    _panel = new Composite(_scrolledComposite, SWT.NONE);
    _scrolledComposite.setContent(_panel);

    GridLayout layout = new GridLayout();
    _panel.setLayout(layout);

    if (_diffs != null)
      createDiffComponents();
    else
      computePanelSize(_scrolledComposite, _panel);

    return _scrolledComposite;
  }

  /**
   * Set up the diffs after the panel controls have been set up.
   */
  public void setDiffs(List<ElemNode.ElemDiffs> diffs)
  {
    _diffs = diffs;
    createDiffComponents();
  }

  /**
   * Used when there are no diffs to display.
   */
  public void setNoDiffs(String label)
  {
    // Removes any earlier diff panels before adding the label, so the label replaces them.
    clearDiffControls();

    Label noDiffsLabel = new Label(_panel, SWT.NONE);
    noDiffsLabel.setText(label);
    _diffControls.add(noDiffsLabel);

    computePanelSize(_scrolledComposite, _panel);
  }

  protected void clearDiffControls()
  {
    if (_diffControls != null)
    {
      for (Control control : _diffControls)
      {
        control.dispose();
      }
    }
    // A new list is always created, so adding controls works even on the first rebuild.
    _diffControls = new ArrayList<Control>();
  }

  protected void createDiffComponents()
  {
    // Redraw is turned off and layout deferred while many widgets are created; both are restored
    // before the panel size is computed.
    _panel.setRedraw(false);
    _panel.setLayoutDeferred(true);

    Control control;

    clearDiffControls();

    for (ElemNode.ElemDiffs diff : _diffs)
    {

      // The layout flag from the constructor decides between three-column compare panels and
      // four-column inherit panels.
      if (_useComparePanel)
      {
        ElemDiffComparePanel comparePanel = new ElemDiffComparePanel(_panel, diff);
        control = comparePanel.getControl();
      }
      else
      {
        ElemDiffInheritPanel inheritPanel = new ElemDiffInheritPanel(_panel, diff);
        control = inheritPanel.getControl();
      }
      _diffControls.add(control);

      // Blank line after each different elem diffs
      if (_diffs.size() > 0)
      {
        control = new Label(_panel, SWT.NONE);
        _diffControls.add(control);
      }
    }

    _panel.setRedraw(true);
    _panel.setLayoutDeferred(false);

    computePanelSize(_scrolledComposite, _panel);
  }

  public boolean needsSave()
  {
    // Nothing on the panel is editable, so there is never anything to save.
    return false;
  }

  public void doSave(int type)
  {
    // Nothing - no controls
  }

  public void dispose()
  {
    _scrolledComposite.dispose();
    _panel.dispose();
  }

  public void setDialog(CompositeDialog cd)
  {
    // Nothing - not used
  }

}
