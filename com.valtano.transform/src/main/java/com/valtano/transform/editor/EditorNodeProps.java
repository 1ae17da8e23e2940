/*
 * Builds an editor with a node tree on the left of a horizontal sash and a property form on the
 * right, and keeps that form in step with the selected node. createComponents builds the widgets
 * in a fixed order: tree stack, right panel, form taken from _nodeType, top line with an optional
 * display-type selector, bold name label, and finally displayTypeChanged to place the form's
 * panel. _nodeType must be non-null by the time getForm is called, and initNodeType is the hook
 * run just before that. refreshExprHolder and the undo/redo listener added in init() both push the
 * selection back into the form. close() removes that listener and disposes the form.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseTypeNode;
import com.valtano.base.IBaseTree;
import com.valtano.gui.AbstractForm;
import com.valtano.gui.DisplayTypeListener;
import com.valtano.gui.Form;
import com.valtano.gui.GuiTree;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.TreeImpl;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorNodeProps extends EditorMainObjectImpl implements
        DisplayTypeListener {

    private static final Logger _log = LoggerFactory.getLogger(EditorNodeProps.class);

    /**
     * Static, so it is shared by every instance: it is derived once from the first name label's
     * font and reused afterwards.
     */
    protected static Font _boldFont;

    protected SashForm _splitNodeProps;

    protected GuiTree _treeNodes;

    protected Composite _rightPanel;

    protected Composite _topLine;

    protected Composite _topLabelHolder;

    protected Label _topLabel;

    /**
     * When null, setupTopLabel creates no label and disposes any existing one.
     */
    protected String _topLabelText;

    protected Label _nodeNameLabel;

    protected Composite _innerPropSheetPanel;

    protected Composite _innerPropSheetStack;

    /** Stacked panel holding the nodes tree or the initial text label */
    protected Composite _stack;

    protected StackLayout _psStackLayout;

    protected Form _form;

    protected BaseTypeNode _nodeType;

    /**
     * When true, the form reports display-type changes back to this object, and the top line gets
     * either a selector or a placeholder label.
     */
    protected boolean _switchDisplayType;

    protected StackLayout _topStackLayout;

    protected int _initialDisplayType;

    /**
     * When non-null, a label with this text covers the tree until clicked, and the sash starts at
     * 50/50 instead of 35/65.
     */
    protected String _initialText;

    private IOperationHistoryListener operationHistoryListener;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        // Cached here so createComponents can hand it to the form; subclasses change it by
        // overriding getInitialDisplayType.
        _initialDisplayType = getInitialDisplayType();
    }

    protected int getInitialDisplayType() {
        return 1;
    }

    @Override
    protected boolean isTopTree(IBaseTree tree) {
        if (tree == _treeNodes) {
            return true;
        }
        return false;
    }

    @Override
    protected IBaseTree getTree(int treeType, int treeNumber) {
        // Trees known to the superclass win; only when none matches is the nodes tree checked, by
        // type alone, ignoring treeNumber.
        IBaseTree tree = super.getTree(treeType, treeNumber);
        if (tree != null) {
            return tree;
        }

        if (_treeNodes.getType() == treeType) {
            return _treeNodes;
        }

        // No such tree type
        return null;
    }

    protected void setTreeAsTop() {
        // StackLayout shows only topControl, and layout() must be called for the switch to become
        // visible.
        _topStackLayout.topControl = _treeNodes.getControl();
        _stack.layout();
    }

    @Override
    protected void createComponents(Composite parent) {
        super.createComponents(parent);

        // Runs before _nodeType is asked for its form further down.
        initNodeType();

        _splitNodeProps = new SashForm(parent, SWT.HORIZONTAL);
        _splitNodeProps.setLayout(new GridLayout());

        _stack = new Composite(_splitNodeProps, SWT.BORDER);
        _stack.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        _stack.setLayout(_topStackLayout = new StackLayout());

        _treeNodes = new TreeImpl(_stack, _editor, "Node Props", null, 0);
        _treeNodes.setMainNode(_mainNode);
        // Level 2 shows the root together with its direct children.
        _treeNodes.getTreeViewer().setAutoExpandLevel(2);

        // Node selections in the tree are delivered to this editor.
        _treeNodes.addNodeSelectListener(this);

        _rightPanel = new Composite(_splitNodeProps, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        _rightPanel.setLayoutData(gd);

        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        _rightPanel.setLayout(gl);

        if (_initialText != null) {

            // Show the initial text in place of the tree until it is clicked
            Label l = new Label(_stack, SWT.BORDER);
            l.setText(_initialText);
            // Borrowing the tree's menu and background makes the placeholder look and act like the
            // tree it covers.
            l.setMenu(_treeNodes.getSwtTree().getMenu());
            l.setBackground(_treeNodes.getSwtTree().getBackground());
            _topStackLayout.topControl = l;
            // mouseDown fires on every click, so a double click repeats the same swap a second
            // time; either way the tree comes to the top and the sash moves to 35/65.
            l.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    setTreeAsTop();
                    _splitNodeProps.setWeights(new int[]{ 35,
                                                         65 });
                }

                @Override
                public void mouseDown(MouseEvent e) {
                    setTreeAsTop();
                    _treeNodes.getSwtTree().setFocus(); // the click lands on the tree it uncovers
                    _splitNodeProps.setWeights(new int[]{ 35,
                                                         65 });
                }
            });

            _splitNodeProps.setWeights(new int[]{ 50,
                                                 50 });
        }
        else {
            // Just show the tree
            setTreeAsTop();
            _splitNodeProps.setWeights(new int[]{ 35,
                                                 65 });
        }
        // The form may be null, in which case no display type is set and no listener is attached.
        _form = (Form)_nodeType.getForm();
        if (_form != null) {
            _form.setDisplayType(_initialDisplayType);

            if (_switchDisplayType) {
                _form.setDisplayTypeListener(this);
            }
        }

        _topLine = new Composite(_rightPanel, SWT.BORDER);
        _topLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _topLine.setLayout(new GridLayout(2, false));

        setupTopLabel();

        // The selector or an empty label fills the first of the top line's two grid columns, so
        // the name label always lands in the second; the capability check decides which.
        if (_switchDisplayType && (_form != null)) {
            if (_editor.hasCapability(getCapabilityCategory(), 4)) {
                _form.getDisplayTypeSelector(_topLine);
            }
            else {
                new Label(_topLine, SWT.NONE);
            }
        }

        _nodeNameLabel = new Label(_topLine, SWT.NONE);
        _nodeNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
        // Only the first instance derives the font; later ones reuse the static value.
        if (_boldFont == null) {
            _boldFont = GuiUtils.deriveFont(_nodeNameLabel.getFont(), SWT.BOLD);
        }
        _nodeNameLabel.setFont(_boldFont);

        _psStackLayout = new StackLayout();

        // Places the form's panel for its current display type into the right panel, below the top
        // line.
        if (_form != null) {
            displayTypeChanged(_form.getDisplayType());
        }
    }

    @Override
    protected void init() {
        super.init();
        // After an undo or redo, if a top node is selected, the form (if any) is reloaded from the
        // current selected top node with the true flag, so its fields show the restored values.
        operationHistoryListener = new IOperationHistoryListener() {

            @Override
            public void historyNotification(OperationHistoryEvent event) {
                if (event.getEventType() == OperationHistoryEvent.UNDONE
                        || event.getEventType() == OperationHistoryEvent.REDONE) {
                    if (_currentSelectedTopNode != null && _form != null) {
                        _form.setObject(_currentSelectedTopNode, true);
                    }
                }
            }
        };
        // Removed again in close().
        _delegate.addOperationHistoryListener(operationHistoryListener);
    }

    protected void setupTopLabel() {
        // Without a holder composite there is nowhere to put the label, so nothing happens.
        if (_topLabelHolder == null) {
            return;
        }
        if (_topLabelText != null) {
            _topLabel = new Label(_topLabelHolder, SWT.NONE);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            // The label spans two grid columns of its holder.
            gd.horizontalSpan = 2;
            _topLabel.setLayoutData(gd);
            _topLabel.setText(_topLabelText);
        }
        else if (_topLabel != null) {
            // No label text, so remove the existing top label
            _topLabel.dispose();
            _topLabel = null;
        }
    }

    protected void initNodeType() {
    }

    protected boolean showIntroPanel() {
        return false;
    }

    @Override
    public void setFocus() {
        super.setFocus();

        // The node/props sash takes focus only when the superclass has no element-expression
        // split.
        if (_splitElemExpr == null) {
            _splitNodeProps.setFocus();
        }
    }

    public void displayTypeChanged(int displayType) {
        // The displayType argument is not read; the form's own state decides which panel it
        // returns inside the right panel.
        Composite newPanel = _form.getPanel(_rightPanel);

        newPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        newPanel.layout();
    }

    public void setDisplayType(int displayType) {
        _form.setDisplayType(displayType);
    }

    @Override
    void close() {

        // Null when init() never ran, so there is nothing to remove.
        if (operationHistoryListener != null)
            _delegate.removeOperationHistoryListener(operationHistoryListener);

        _nodeType = null;
        _treeNodes = null;
        // The form is disposed before the references are cleared and before the superclass closes.
        if (_form != null) {
            _form.dispose();
        }

        _form = null;
        _nodeType = null;

        super.close();
    }

    public GuiTree getNodesTree() {
        return _treeNodes;
    }

    @Override
    public void refreshExprHolder(final boolean refreshExprs, final boolean newExprHolder) {
        // All widget updates go through the editor's displaySyncExec.
        _editor.displaySyncExec(new Runnable() {

            @Override
            public void run() {
                // close() sets _form to null, so refresh events arriving after close end here.
                if (_form == null) {
                    // A stray event - ignore
                    return;
                }

                EditorNodeProps.super.refreshExprHolder(refreshExprs, newExprHolder);

                if (_currentSelectedTopNode != null) {
                    _form.setObject(_currentSelectedTopNode);

                    // For example, a node with no name shows its identifying path followed by the
                    // Unnamed message.
                    String name = _currentSelectedTopNode.getIdentifyingPath();
                    if (_currentSelectedTopNode.getName() == null) {
                        name += GuiMessages.EditorNodeProps_Unnamed;
                    }
                    _nodeNameLabel.setText(name);
                }
                else {
                    _form.setBlankDisplay();
                    _nodeNameLabel.setText(GuiMessages.EditorNodeProps_nothingSelected);
                }

                // The name label's text has changed, so the top line is laid out again to size it.
                _topLine.layout();
            }
        });
    }

    @Override
    public void updateGui() {
        // Assumes the form is an AbstractForm, whose displayTypeChanged rebuilds it for its
        // current display type.
        if (_form != null) {
            ((AbstractForm)_form).displayTypeChanged();
        }
    }
}
