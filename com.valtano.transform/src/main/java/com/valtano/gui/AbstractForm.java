package com.valtano.gui;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseNode;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionCommon;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.adapterswt.ComboAdaptor;
import com.valtano.gui.adapterswt.ValueModel;
import com.valtano.gui.eclipse.GridData;
import com.valtano.gui.eclipse.GridLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The base of the property forms. A form lays out its panel in {@link #setupPanel()} on a
 * 12-column grid: titles and fields made by <code>getFieldComp</code> are bound by name to the
 * bean properties of the node shown. A change the user makes is kept as pending and is written into
 * the node (through the setter, or the action of a registered {@link NodePropertyChangeHandler})
 * at once when the form is not in a property sheet, otherwise on {@link #commit()};
 * {@link #cancel()} drops the pending values.
 */
public abstract class AbstractForm implements Form
{
    /** Field kinds of getFieldComp. */
    public static final int           TEXT = 1, READ_ONLY = 2, PASSWORD = 3, MULTI_LINE = 4,
            NUMBER = 5, CHECKBOX = 6;

    protected static final int        COLUMNS = 12;

    protected GuiAppEditor            _editor;
    protected BaseNode                _baseNode;
    protected int                     _displayType;
    protected String                  _helpContext;
    protected IDialogMessage          _messageWrapper;
    protected Composite               _panel;
    protected Composite               _currentlyPopulatingPanel;
    protected Composite               _advancedProps;
    /** The button showing the advanced panel, when the form made its own before the panel. */
    protected Button                  _advancedButton;
    protected TreeActionComposite     _propertyChangeAction;
    /** The change of the text field being typed in: each keystroke updates it (one undo step). */
    protected TypingAction            _typing;
    protected PropertySheet           _propertySheet;
    protected BaseNode                _propertyChangeNode;
    protected DisplayTypeListener     _displayTypeListener;
    protected boolean                 _complete = true;
    protected int                     _fieldFilter;

    /** The value model of each bound property, and the controls showing it. */
    protected Map<String, ValueModel> _models = new LinkedHashMap<>();
    protected Map<String, List<Control>> _fieldControls = new HashMap<>();
    protected Map<String, Integer>    _fieldKinds = new HashMap<>();
    /** Values the user entered and that are not yet in the node. */
    protected Map<String, Object>     _pending = new LinkedHashMap<>();
    protected Map<String, NodePropertyChangeHandler> _changeHandlers = new HashMap<>();
    /** Set while the fields are filled from the node, so that no change is recorded. */
    protected boolean                 _loading;

    public AbstractForm()
    {
        _editor = (GuiAppEditor)AppEditorHelper.getEditor();
    }

    /** Lays out the panel's titles and fields. */
    public abstract void setupPanel();

    /** Lays out the advanced panel (shown under the advanced button). */
    public void setupAdvancedPanel()
    {
    }

    protected boolean hasAdvancedButton()
    {
        return false;
    }

    public boolean isUseScrollPanel()
    {
        return false;
    }

    /** True when the panel must be made again for each node shown. */
    protected boolean needsCreatePanelOnSetObject()
    {
        return false;
    }

    // ---------------------------------------------------------------- panel

    public Composite getPanel(Composite parent)
    {
        if (_panel == null || _panel.isDisposed())
            createPanel(parent);
        return _panel;
    }

    protected void createPanel(Composite parent)
    {
        _models.clear();
        _fieldControls.clear();
        _fieldKinds.clear();
        if (isUseScrollPanel()) {
            ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
            sc.setExpandHorizontal(true);
            sc.setExpandVertical(true);
            _panel = newGridPanel(sc, COLUMNS);
            sc.setContent(_panel);
        }
        else {
            _panel = newGridPanel(parent, COLUMNS);
        }
        _currentlyPopulatingPanel = _panel;
        _advancedButton = null;
        _advancedProps = null;
        setupPanel();
        if (_helpContext != null) // after setupPanel, which may set it (ExprNodeForm: the function's topic)
            GuiUtils.setHelp(_panel, _helpContext); // F1 on the form shows its topic
        if (hasAdvancedButton())
            addAdvancedPanel();
        _currentlyPopulatingPanel = _panel;
        loadFields();
        computePanelSize();
    }

    protected Composite newGridPanel(Composite parent, int columns)
    {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout(columns, false));
        return c;
    }

    /** Updates the minimum size of the scrolled panel after its content changed. */
    public void computePanelSize()
    {
        if (_panel != null && _panel.getParent() instanceof ScrolledComposite)
            ((ScrolledComposite)_panel.getParent()).setMinSize(_panel.computeSize(SWT.DEFAULT,
                    SWT.DEFAULT));
    }

    /** Adds the advanced panel, hidden until the advanced button shows it. */
    public void addAdvancedPanel()
    {
        Button b = _advancedButton;
        if (b == null || b.isDisposed()) {
            b = new Button(_currentlyPopulatingPanel, SWT.TOGGLE);
            addFieldwNoFill(b, COLUMNS);
        }
        _advancedProps = addSubPanel(COLUMNS);
        Composite save = _currentlyPopulatingPanel;
        _currentlyPopulatingPanel = _advancedProps;
        setupAdvancedPanel();
        _currentlyPopulatingPanel = save;
        setupAdvancedButton(b);
    }

    /** Makes <code>button</code> show and hide the advanced panel. */
    public void setupAdvancedButton(final Button button)
    {
        if (button.getText().isEmpty())
            button.setText("Advanced >>");
        _advancedButton = button;
        if (_advancedProps == null || _advancedProps.isDisposed())
            return; // addAdvancedPanel makes the panel and comes back here
        GuiUtils.setControlVisible(_advancedProps, button.getSelection());
        button.addListener(SWT.Selection, e -> {
            // a push button shows and hides the panel in turn
            GuiUtils.setControlVisible(_advancedProps, (button.getStyle() & SWT.TOGGLE) != 0 ? button.getSelection()
                : !_advancedProps.getVisible());
            _panel.layout(true, true);
            computePanelSize();
        });
    }

    public Composite getCurrentPanel()
    {
        return _currentlyPopulatingPanel;
    }

    public void setCurrentPanel(Composite panel)
    {
        _currentlyPopulatingPanel = panel;
    }

    /** A panel spanning <code>span</code> columns with a 12-column grid of its own. */
    public Composite addSubPanel(int span)
    {
        Composite c = newGridPanel(_currentlyPopulatingPanel, COLUMNS);
        c.setLayoutData(fill(span));
        return c;
    }

    /** A titled group spanning <code>span</code> columns with <code>columns</code> columns. */
    public Composite addSubPanel(int span, int columns, String title)
    {
        Group g = new Group(_currentlyPopulatingPanel, SWT.NONE);
        g.setText(title == null ? "" : title);
        g.setLayout(new GridLayout(columns, false));
        g.setLayoutData(fill(span));
        return g;
    }

    protected static GridData fill(int span)
    {
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalSpan = span;
        return gd;
    }

    // ---------------------------------------------------------------- titles

    public Control addTitle(String text)
    {
        return addTitlew(text, 2);
    }

    public Control addTitlew(String text, int span)
    {
        Label l = new Label(_currentlyPopulatingPanel, SWT.NONE);
        l.setText(text == null ? "" : text);
        GridData gd = new GridData();
        gd.horizontalSpan = span;
        l.setLayoutData(gd);
        return l;
    }

    public Control addTitlewFill(String text, int span)
    {
        return addTitlewFill(_currentlyPopulatingPanel, text, null, span);
    }

    public Control addTitlewFill(Composite parent, String text)
    {
        return addTitlewFill(parent, text, null, 1);
    }

    public Control addTitlewFill(Composite parent, String text, int span)
    {
        return addTitlewFill(parent, text, null, span);
    }

    /** One label "title value" filling <code>span</code> columns of <code>parent</code>. */
    public Control addTitlewFill(Composite parent, String title, String value, int span)
    {
        Label l = new Label(parent, SWT.WRAP);
        l.setText((title == null ? "" : title) + (value == null ? "" : value));
        l.setLayoutData(fill(span));
        return l;
    }

    public Control addTitlewFillRight(Composite parent, String text)
    {
        return addTitlewFillRight(parent, text, null, 1);
    }

    /**
     * A cell over <code>span</code> columns with the title and, right of it, the value filling
     * the rest.
     */
    public Control addTitlewFillRight(Composite parent, String title, String value, int span)
    {
        Composite c = new Composite(parent, SWT.NONE);
        org.eclipse.swt.layout.GridLayout gl = new org.eclipse.swt.layout.GridLayout(2, false);
        gl.marginWidth = gl.marginHeight = 0;
        c.setLayout(gl);
        c.setLayoutData(fill(span));
        new Label(c, SWT.NONE).setText(title == null ? "" : title);
        Label v = new Label(c, SWT.WRAP);
        v.setText(value == null ? "" : value);
        v.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false));
        return c;
    }

    /**
     * A title over <code>span</code> columns and <code>vSpan</code> rows, at the top of its cell
     * with <code>alignTop</code> (beside a tall value), filling its cell with <code>fill</code>.
     */
    public Control addTitleAw(Composite parent, String text, String toolTip, int span,
            int vSpan, boolean alignTop, boolean fill)
    {
        Label l = new Label(parent, SWT.NONE);
        l.setText(text == null ? "" : text);
        if (toolTip != null)
            l.setToolTipText(toolTip);
        GridData gd = new GridData(fill ? SWT.FILL : SWT.BEGINNING, alignTop ? SWT.TOP
                : SWT.CENTER, fill, false);
        gd.horizontalSpan = span;
        gd.verticalSpan = vSpan;
        l.setLayoutData(gd);
        return l;
    }

    /** A wrapping label filling <code>span</code> columns. */
    public Control addLabelw(Composite parent, String text, int span)
    {
        Label l = new Label(parent, SWT.WRAP);
        l.setText(text == null ? "" : text);
        GridData gd = fill(span);
        gd.widthHint = 200;
        l.setLayoutData(gd);
        return l;
    }

    public Control addBoldw(Composite parent, String text, int span)
    {
        Control l = GuiUtils.createBoldLabel(parent, text);
        l.setLayoutData(fill(span));
        return l;
    }

    /** A link (the text marks it with &lt;a&gt;) whose selection runs <code>listener</code>. */
    public Control addLinkw(Composite parent, String text, int span, Listener listener)
    {
        Link l = new Link(parent, SWT.NONE);
        l.setText(text == null ? "" : text);
        l.addListener(SWT.Selection, listener);
        l.setLayoutData(fill(span));
        return l;
    }

    public Control addSeparator()
    {
        Label l = new Label(_currentlyPopulatingPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
        l.setLayoutData(fill(COLUMNS));
        return l;
    }

    // ---------------------------------------------------------------- fields

    /** Places <code>field</code> over <code>span</code> columns, filling them. */
    public Control addFieldw(Control field, int span)
    {
        field.setLayoutData(fill(span));
        return field;
    }

    public Control addFieldwNoFill(Control field, int span)
    {
        return addFieldwNoFill(field, span, SWT.BEGINNING);
    }

    public Control addFieldwNoFill(Control field, int span, int alignment)
    {
        GridData gd = new GridData(alignment, SWT.CENTER, false, false);
        gd.horizontalSpan = span;
        field.setLayoutData(gd);
        return field;
    }

    public Control getFieldComp(String property, int kind)
    {
        return getFieldComp(_currentlyPopulatingPanel, property, kind);
    }

    /**
     * A field of the given kind (1 text, 2 read-only text, 3 password, 4 multi-line text, 5
     * number, 6 check box) bound to <code>property</code> of the node shown.
     */
    public Control getFieldComp(Composite parent, final String property, final int kind)
    {
        ValueModel m = model(property);
        _fieldKinds.put(property, kind);
        if (kind == CHECKBOX) {
            final Button b = new Button(parent, SWT.CHECK);
            b.addListener(SWT.Selection, e -> m.setValue(b.getSelection()));
            return bind(property, b, v -> b.setSelection(Boolean.TRUE.equals(v)));
        }
        int style = SWT.BORDER;
        if (kind == PASSWORD)
            style |= SWT.PASSWORD;
        else if (kind == MULTI_LINE)
            style |= SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
        else if (kind == READ_ONLY)
            style |= SWT.READ_ONLY;
        final Text t = new Text(parent, style);
        if (kind == NUMBER)
            t.addListener(SWT.Verify, e -> {
                String s = t.getText().substring(0, e.start) + e.text
                        + t.getText().substring(e.end);
                e.doit = s.matches("-?[0-9]*") && isNumberText(property, s);
            });
        t.addListener(SWT.Modify, e -> m.setValue(t.getText()));
        t.addListener(SWT.FocusOut, e -> _typing = null);
        return bind(property, t, v -> {
            String s = v == null ? "" : v.toString();
            if (!t.getText().equals(s))
                t.setText(s);
        });
    }

    public Control getFieldCombo(String property, Object[] pairs)
    {
        return getFieldCombo(property, pairs, false);
    }

    /** True when <code>s</code> converts to the type of <code>property</code> of the node shown. */
    private boolean isNumberText(String property, String s)
    {
        if (_baseNode == null)
            return true;
        try {
            convert(s, getDescriptor(_baseNode, property).getPropertyType());
            return true;
        }
        catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * A read-only combo bound to <code>property</code>; <code>pairs</code> holds a label
     * followed by the value it stands for, for each entry.
     * @param noWheel the mouse wheel does not change the value (for forms that scroll)
     */
    public Control getFieldCombo(String property, Object[] pairs, boolean noWheel)
    {
        return getFieldComboAdaptor(property, pairs, noWheel).getComboWidget();
    }

    public ComboAdaptor getFieldComboAdaptor(String property, Object[] pairs)
    {
        return getFieldComboAdaptor(property, pairs, false);
    }

    public ComboAdaptor getFieldComboAdaptor(String property, Object[] pairs, boolean noWheel)
    {
        Combo combo = new Combo(_currentlyPopulatingPanel, SWT.READ_ONLY);
        if (noWheel)
            disableMouseWheel(combo);
        ComboAdaptor a = new ComboAdaptor(combo, pairs, model(property));
        bind(property, combo, null);
        return a;
    }

    /** A radio button that sets <code>property</code> to <code>value</code> when chosen. */
    public Button getFieldRadio(Composite parent, String property, final Object value)
    {
        final ValueModel m = model(property);
        final Button b = new Button(parent, SWT.RADIO);
        b.addListener(SWT.Selection, e -> {
            if (b.getSelection())
                m.setValue(value);
        });
        bind(property, b, v -> b.setSelection(Objects.equals(v, value)));
        return b;
    }

    /**
     * A multi-selection list of <code>values</code> (nodes are listed by name) bound to the
     * list-valued <code>property</code>, which holds the names of the selected entries.
     */
    public org.eclipse.swt.widgets.List getFieldList(String property, Object[] values,
            List<?> selected)
    {
        final ValueModel m = model(property);
        final org.eclipse.swt.widgets.List l = new org.eclipse.swt.widgets.List(
                _currentlyPopulatingPanel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        for (Object v : values)
            l.add(v instanceof BaseNode ? ((BaseNode)v).getName() : String.valueOf(v));
        l.addListener(SWT.Selection, e -> m.setValue(new ArrayList<Object>(Arrays.asList(l
                .getSelection()))));
        Consumer<Object> show = v -> {
            l.deselectAll();
            if (v instanceof List)
                for (Object o : (List<?>)v)
                    l.select(l.indexOf(String.valueOf(o)));
        };
        show.accept(selected);
        return (org.eclipse.swt.widgets.List)bind(property, l, show);
    }

    /**
     * The control of <code>editor</code>, bound to <code>property</code>: the editor shows the
     * property's value and its choice goes into the property.
     */
    public Control getFieldEditor(String property, final SelectionEditor editor)
    {
        ValueModel m = model(property);
        editor.setValueModel(m);
        return bind(property, editor.getControl(), v -> {
            if (editor.needsTargetObject())
                editor.setTargetObject(_baseNode);
            editor.setValueSubclass(v);
        });
    }

    /**
     * The value model of <code>property</code>, made at first use; its changes become pending
     * changes of the form.
     */
    protected ValueModel model(final String property)
    {
        ValueModel m = _models.get(property);
        if (m == null) {
            m = new ValueModel();
            _models.put(property, m);
            m.addValueChangeListener(e -> fieldChanged(property, e.getNewValue()));
        }
        return m;
    }

    /**
     * Registers <code>c</code> as showing <code>property</code> (<code>show</code> puts a new
     * value into it) and loads the value when a node is shown.
     */
    protected Control bind(String property, Control c, final Consumer<Object> show)
    {
        ValueModel m = model(property);
        if (show != null)
            m.addValueChangeListener(e -> {
                if (!c.isDisposed())
                    show.accept(e.getNewValue());
            });
        _fieldControls.computeIfAbsent(property, k -> new ArrayList<>()).add(c);
        if (_baseNode != null)
            loadField(property);
        return c;
    }

    public void addNodePropertyChangeHandler(String property, NodePropertyChangeHandler handler)
    {
        _changeHandlers.put(property, handler);
    }

    /** Keeps a combo from changing its value when the panel is scrolled with the wheel. */
    public void disableMouseWheel(Combo combo)
    {
        combo.addListener(SWT.MouseVerticalWheel, e -> e.doit = false);
    }

    public int getFieldFilter()
    {
        return _fieldFilter;
    }

    public void setFieldFilter(int filter)
    {
        _fieldFilter = filter;
    }

    // ---------------------------------------------------------------- binding

    protected PropertyDescriptor getDescriptor(BaseNode node, String property)
    {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(node.getClass())
                    .getPropertyDescriptors()) {
                if (pd.getName().equals(property))
                    return pd;
            }
        }
        catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No property " + property + " on "
                + node.getClass().getName());
    }

    /** The value of <code>property</code> of <code>node</code> (through its getter). */
    public Object getPropertyValue(BaseNode node, String property)
    {
        try {
            return getDescriptor(node, property).getReadMethod().invoke(node);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets <code>property</code> of <code>node</code>, converting text to the property's type. */
    public void setPropertyValue(BaseNode node, String property, Object value)
    {
        PropertyDescriptor pd = getDescriptor(node, property);
        if (pd.getWriteMethod() == null)
            throw new IllegalStateException("Property " + property + " is read-only");
        try {
            pd.getWriteMethod().invoke(node, convert(value, pd.getPropertyType()));
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Object convert(Object value, Class<?> type)
    {
        if (!(value instanceof String) || type == String.class || type == Object.class)
            return value;
        String s = ((String)value).trim();
        if (type == int.class || type == Integer.class)
            return s.isEmpty() || s.equals("-") ? 0 : Integer.valueOf(s);
        if (type == long.class || type == Long.class)
            return s.isEmpty() || s.equals("-") ? 0L : Long.valueOf(s);
        if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(s);
        return value;
    }

    protected void loadFields()
    {
        for (String property : new ArrayList<>(_models.keySet()))
            loadField(property);
    }

    protected void loadField(String property)
    {
        ValueModel m = _models.get(property);
        if (m == null || _baseNode == null)
            return;
        Object v = _pending.containsKey(property) ? _pending.get(property)
                : getPropertyValue(_baseNode, property);
        _loading = true;
        try {
            m.reload(v);
            for (Control c : _fieldControls.getOrDefault(property, new ArrayList<>())) {
                if (!c.isDisposed())
                    c.setEnabled(_displayType == 0
                            || Objects.equals(_fieldKinds.get(property), READ_ONLY));
            }
        }
        finally {
            _loading = false;
        }
    }

    protected void fieldChanged(String property, Object value)
    {
        if (_loading || _baseNode == null)
            return;
        NodePropertyChangeHandler h = _changeHandlers.get(property);
        if (h != null && h.getValidator() != null && !h.getValidator().validate(value)) {
            loadField(property);
            return;
        }
        _pending.put(property, value);
        propertyChange(property, value);
        if (isApplyImmediately())
            commit();
    }

    /**
     * Hook: the user changed <code>property</code> to <code>value</code>.
     */
    protected void propertyChange(String property, Object value)
    {
    }

    /** Shows value in a bound text field; the field passes it on as a user edit would. */
    protected void setControlText(Text text, String value)
    {
        text.setText(value == null ? "" : value);
    }

    /** True when changes go into the node as they are made (not in a property sheet). */
    protected boolean isApplyImmediately()
    {
        return _propertySheet == null;
    }

    /**
     * Writes the pending values into the node as undoable actions: a property with a change handler
     * through its action, others through a property action (added to the property-change action
     * when there is one).
     */
    public void commit()
    {
        if (_baseNode == null)
            return;
        for (Map.Entry<String, Object> e : _pending.entrySet()) {
            String property = e.getKey();
            Object old = getPropertyValue(_baseNode, property);
            Object value = convert(e.getValue(), getDescriptor(_baseNode, property)
                    .getPropertyType());
            if (old == null ? value == null : old.equals(value))
                continue;
            NodePropertyChangeHandler h = _changeHandlers.get(property);
            if (h == null && _propertyChangeAction == null && isTyping(property)) {
                if (_typing != null && _typing.isDone() && _typing._node == _baseNode
                        && _typing._property.equals(property) && _baseNode.getMainNode() != null
                        && _baseNode.getMainNode().isDirty()) {
                    _typing._newValue = value;
                    _typing.doIt();
                }
                else {
                    _typing = new TypingAction(_baseNode, property, old, value);
                    _typing.doAction();
                }
                continue;
            }
            TreeActionCommon action = h != null ? h.getPropertyChangeAction(property, _baseNode,
                    old, value, property) : TreeAction.propertyAction(property, _baseNode,
                            property, old, value);
            if (_propertyChangeAction != null)
                _propertyChangeAction.add(action);
            else
                action.doAction();
        }
        _pending.clear();
    }

    /** True while a text field of <code>property</code> has the focus (the user types). */
    protected boolean isTyping(String property)
    {
        for (Control c : _fieldControls.getOrDefault(property, new ArrayList<>())) {
            if (c instanceof Text && !c.isDisposed() && c.isFocusControl())
                return true;
        }
        return false;
    }

    /** A property change whose new value follows the typing until the field loses the focus. */
    protected static class TypingAction extends TreeAction
    {
        final BaseNode _node;
        final String   _property;
        final Object   _oldValue;
        Object         _newValue;

        TypingAction(BaseNode node, String property, Object oldValue, Object newValue)
        {
            super(property, node);
            _node = node;
            _property = property;
            _oldValue = oldValue;
            _newValue = newValue;
        }

        protected void doIt()
        {
            setProperty(_node, _property, _newValue);
            _node.treeCellModified();
        }

        protected void undoIt()
        {
            setProperty(_node, _property, _oldValue);
            _node.treeCellModified();
        }
    }

    public void cancel()
    {
        _pending.clear();
        loadFields();
    }

    public boolean isComplete()
    {
        return _complete;
    }

    public void setComplete(boolean complete)
    {
        _complete = complete;
    }

    // ---------------------------------------------------------------- object

    public boolean setObject(BaseNode node)
    {
        return setObject(node, false);
    }

    public boolean setObject(BaseNode node, boolean force)
    {
        if (node == _baseNode && !force)
            return true;
        _pending.clear();
        setOnlyObject(node);
        setBeanValueModel(node);
        if (_panel != null && !_panel.isDisposed()) {
            if (needsCreatePanelOnSetObject()) {
                Composite parent = _panel.getParent() instanceof ScrolledComposite ? _panel
                        .getParent().getParent() : _panel.getParent();
                (_panel.getParent() instanceof ScrolledComposite ? _panel.getParent() : _panel)
                        .dispose();
                createPanel(parent);
                parent.layout(true, true);
            }
            else {
                loadFields();
            }
        }
        return true;
    }

    /** Sets the node shown without touching the panel. */
    public void setOnlyObject(BaseNode node)
    {
        _baseNode = node;
    }

    /** Hook: the form now shows <code>node</code>. */
    public void setBeanValueModel(BaseNode node)
    {
    }

    public BaseNode getObject()
    {
        return _baseNode;
    }

    /** The node the fields edit: with edits not committed yet, a detached copy holding them. */
    public BaseNode getWorkingCopy()
    {
        if (_baseNode == null || _pending.isEmpty())
            return _baseNode;
        BaseNode copy = com.valtano.base.NodeXml.copy(_baseNode);
        _pending.forEach((property, value) -> setPropertyValue(copy, property, value));
        return copy;
    }

    public AppEditor getEditor()
    {
        return _editor;
    }

    public void setBlankDisplay()
    {
        _pending.clear();
        _baseNode = null;
        _loading = true;
        try {
            for (List<Control> cs : _fieldControls.values()) {
                for (Control c : cs) {
                    if (c.isDisposed())
                        continue;
                    if (c instanceof Text)
                        ((Text)c).setText("");
                    else if (c instanceof Button)
                        ((Button)c).setSelection(false);
                    else if (c instanceof Combo)
                        ((Combo)c).deselectAll();
                    else if (c instanceof org.eclipse.swt.widgets.List)
                        ((org.eclipse.swt.widgets.List)c).deselectAll();
                    c.setEnabled(false);
                }
            }
        }
        finally {
            _loading = false;
        }
    }

    public BaseNode getPropertyChangeNode()
    {
        return _propertyChangeNode;
    }

    public void setPropertyChangeNode(BaseNode node)
    {
        _propertyChangeNode = node;
    }

    public TreeActionComposite getPropertyChangeAction()
    {
        return _propertyChangeAction;
    }

    public void setPropertyChangeAction(TreeActionComposite action)
    {
        _propertyChangeAction = action;
    }

    // ---------------------------------------------------------------- display type, messages

    public void setDisplayType(int displayType)
    {
        _displayType = displayType;
        loadFields();
    }

    public int getDisplayType()
    {
        return _displayType;
    }

    public void setDisplayTypeListener(DisplayTypeListener listener)
    {
        _displayTypeListener = listener;
    }

    /** Tells the display-type listener of the current display type. */
    public void displayTypeChanged()
    {
        if (_displayTypeListener != null)
            _displayTypeListener.displayTypeChanged(_displayType);
    }

    /** A check box switching between edit (0) and read-only (1) display. */
    public Control getDisplayTypeSelector(Composite parent)
    {
        final Button b = new Button(parent, SWT.CHECK);
        b.setText("Read only");
        b.setSelection(_displayType == 1);
        b.addListener(SWT.Selection, e -> {
            setDisplayType(b.getSelection() ? 1 : 0);
            displayTypeChanged();
        });
        return b;
    }

    public void attachMessageWrapper(IDialogMessage messageWrapper)
    {
        _messageWrapper = messageWrapper;
    }

    public void setCurrentMessageWrapper(IDialogMessage messageWrapper)
    {
        _messageWrapper = messageWrapper;
    }

    public void dispose()
    {
        if (_panel != null && !_panel.isDisposed())
            (_panel.getParent() instanceof ScrolledComposite ? _panel.getParent() : _panel)
                    .dispose();
        _panel = null;
        _models.clear();
        _fieldControls.clear();
        _pending.clear();
    }
}
