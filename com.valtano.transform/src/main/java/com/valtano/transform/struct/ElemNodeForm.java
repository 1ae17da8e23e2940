/*
 * Builds the details panel for a structure element node, either as an editable form of bound
 * widgets or as a read-only summary, chosen by _displayType in setupPanel. In edit mode each row
 * pairs a title with widgets fetched by node property name, and the data-type combo drives the
 * choices of the data-format combo. A separate selector combo flips a StackLayout between six
 * bound text fields. In read-only mode each section appears only when the node holds values for
 * it, and links move the editor to the namespace, inherited-from and reused-children nodes.
 */
package com.valtano.transform.struct;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.adapterswt.ComboAdaptor;
import com.valtano.gui.eclipse.GridData;
import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NodeEditors;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.util.StringUtils;
import com.valtano.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Classes to maintain the details panel for structure element.
 * 
 */
public class ElemNodeForm extends AbstractForm implements Form {

    private static final Logger _log = LoggerFactory.getLogger(ElemNodeForm.class);

    /**
     * Not bound to the node; its selection index is used directly as an index into _textComps to
     * choose the visible text field.
     */
    protected Combo _textAreaSelector;
    /**
     * Index into _textComps of the text field on top of the stack; reset to 0 on every edit-panel
     * build.
     */
    protected int _currentTextCompIndex;
    protected int _textCompRow;
    protected Button _buttonShowAll;
    protected Composite _textCompPanel;
    protected StackLayout _textCompStack;
    /**
     * Read by the data-type listeners only when an event runs, so it must be assigned before any
     * data-type change arrives; populateEditPanel assigns it after registering those listeners.
     */
    protected ComboAdaptor _dataFormatComboAdaptor;

    /**
     * Holds six fields, at indices 0 to 5, matching ElemNode.TEXT_PROP_NAMES and
     * ElemNode.TEXT_DESCRIPTIONS in order.
     */
    protected Text[] _textComps;

    /**
     * Height hint for the text stack panel, applied at creation and again on every resize of the
     * populating panel.
     */
    protected static final int TEXT_HEIGHT = 200;

    // This is the spaces between the : and the text
    private final static String LABEL_SPACE = " ";

    /**
     * The read-only layout adds or omits whole sections depending on the node's values, so a
     * different node can need a different set of widgets; returns false for every other display
     * type.
     */
    protected boolean needsCreatePanelOnSetObject() {
        // We always depop/repop for read only
        if (_displayType == 1) {
            return true;
        }

        return false;
    }

    /**
     * Display type 1 builds the read-only summary and 0 the editable form; any other value is
     * reported through Util.impossible and builds nothing.
     */
    @Override
    public void setupPanel() {
        if (_displayType == 1) {
            populateReadOnlyPanel();
        } else if (_displayType == 0) {
            populateEditPanel();
        } else {
            Util.impossible("Unsupported display type: " + _displayType);
        }
    }

    /**
     * Each row is a title followed by widgets created from a node property name; the number passed
     * to addFieldw or addTitlew is the width the widget takes in the row.
     */
    protected void populateEditPanel() {

        Control comp;

        addTitle(GuiMessages.ElemNodeForm_Name);
        addFieldw(getFieldComp("name", 1), 10); //$NON-NLS-1$

        addTitle(GuiMessages.ElemNodeForm_Description);
        addFieldw(getFieldComp("description", 1), 10); //$NON-NLS-1$

        // An empty title leaves the label column blank so the hint text lines up under the fields.
        addTitle(""); //$NON-NLS-1$
        addTitlew(GuiMessages.ElemNodeForm_SpecfyMinus1, 10);

        // Occur
        addTitle(GuiMessages.ElemNodeForm_OccursMinMax);
        // Minimum and maximum share one title row, each in a narrow field.
        comp = getFieldComp("occurMinTimes", 5); //$NON-NLS-1$
        addFieldw(comp, 2);
        comp = getFieldComp("occurMaxTimes", 5); //$NON-NLS-1$
        addFieldw(comp, 2);

        // Size
        addTitle(GuiMessages.ElemNodeForm_SizeMinMax);
        comp = getFieldComp("minSize", 5); //$NON-NLS-1$
        addFieldw(comp, 2);
        comp = getFieldComp("maxSize", 5); //$NON-NLS-1$
        addFieldw(comp, 2);

        // ---- Basic stuff
        addTitle(GuiMessages.ElemNodeForm_GroupType);

        // The handler is tied to the node being edited: its validator checks group-type choices in
        // the combo, and it is also registered for groupType property changes.
        GroupTypeChangeHandler groupTypeChangeHandler = new GroupTypeChangeHandler(
                getEditor());
        groupTypeChangeHandler.setEditedNode(_baseNode);

        ComboAdaptor groupTypeComboAdaptor = getFieldComboAdaptor("groupType", //$NON-NLS-1$
                ElemNode.GROUP_TYPES, true);
        groupTypeComboAdaptor.setValidator(groupTypeChangeHandler.getValidator());
        comp = groupTypeComboAdaptor.getComboWidget();
        addFieldw(comp, 4);
        addNodePropertyChangeHandler("groupType", groupTypeChangeHandler); //$NON-NLS-1$

        addTitle(GuiMessages.ElemNodeForm_DataType);
        final ComboAdaptor typeComboAdaptor = getFieldComboAdaptor("dataType", //$NON-NLS-1$
                Types.TYPES_ENUM, true);

        // Runs on any change to the data-type value model, including ones not made by the user: it
        // recomputes the format choices for the new type, then shows the format stored on the
        // node.
        typeComboAdaptor.getValueModel().addValueChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    Object[] values = ElemNode.getDataFormatValues((Integer) evt.getNewValue());
                    _dataFormatComboAdaptor.setValues(values);
                    // Default the values
                    _dataFormatComboAdaptor.setValue((Integer) (((ElemNode) _baseNode)
                            .getDataFormat()));

                }
            });

        Combo combo = typeComboAdaptor.getComboWidget();
        // A user selection in the data-type combo also refreshes the format choices, but resets
        // both the value model and the shown value to 0 instead of keeping the node's stored
        // format.
        combo.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Object value = typeComboAdaptor.getSelectedValue();
                Object[] dataFormatValues = ElemNode.getDataFormatValues((Integer) value);
                _dataFormatComboAdaptor.setValues(dataFormatValues);
                _dataFormatComboAdaptor.getValueModel().setValue(0);
                _dataFormatComboAdaptor.setValue((Integer) 0);
            }
        });
        addFieldw(typeComboAdaptor.getComboWidget(), 4);

        addTitle(GuiMessages.ElemNodeForm_ElemType);
        comp = getFieldCombo("elemType", ElemNode.ELEM_TYPES, true); //$NON-NLS-1$
        addFieldw(comp, 4);

        addTitle(GuiMessages.ElemNodeForm_DataFormat);
        // Starts with the default format list; either data-type listener replaces these choices
        // once the type changes.
        _dataFormatComboAdaptor = getFieldComboAdaptor("dataFormat", //$NON-NLS-1$
                ElemNode.DF_TYPES_DEFAULT, true);
        addFieldw(_dataFormatComboAdaptor.getComboWidget(), 4);

        addTitle(""); //$NON-NLS-1$
        addTitlew(GuiMessages.ElemNodeForm_Visible, 1);
        comp = getFieldComp("visible", 6); //$NON-NLS-1$
        addFieldw(comp, 1);

        addTitlew(GuiMessages.ElemNodeForm_Null, 1);
        comp = getFieldComp("nullable", 6); //$NON-NLS-1$
        addFieldw(comp, 1);

        addTitle(GuiMessages.ElemNodeForm_DecimalPlaces);
        comp = getFieldComp("decimalPositions", 5); //$NON-NLS-1$
        addFieldw(comp, 4);

        // ---- Flat file stuff
        addSeparator();

        addTitle(GuiMessages.ElemNodeForm_Initiator);
        comp = getFieldComp("delimInitiator", 1); //$NON-NLS-1$
        addFieldw(comp, 4);
        addTitle(GuiMessages.ElemNodeForm_Terminator);
        comp = getFieldComp("delimTerminator", 1); //$NON-NLS-1$
        addFieldw(comp, 4);

        addTitle(""); //$NON-NLS-1$
        addTitlew(GuiMessages.ElemNodeForm_IncludeInit, 2);
        comp = getFieldComp("delimIncludeInitiator", 6); //$NON-NLS-1$
        addFieldw(comp, 2);
        // This is just a fill
        addTitle(""); //$NON-NLS-1$

        addTitlew(GuiMessages.ElemNodeForm_IncludeTerm, 2);
        comp = getFieldComp("delimIncludeTerminator", 6); //$NON-NLS-1$
        addFieldw(comp, 2);

        addTitle(GuiMessages.ElemNodeForm_StartOffset);
        comp = getFieldComp("startOffset", 5); //$NON-NLS-1$
        addFieldw(comp, 4);

        addTitle(GuiMessages.ElemNodeForm_Column);
        comp = getFieldComp("column", 5); //$NON-NLS-1$
        addFieldw(comp, 4);

        // Find all of the rep handler structures so we can populate repHandler
        // structure fields
        EditorApi editorApi = Editor.getEditor().getEditorApi();
        RuntimeEngineInternal rt = editorApi.getRuntimeInternal();

        IFolder dirNode = ResourceHelper.getProjectFolder(rt.getBuiltinProject(),
            "Structures/Representation Handlers", rt); //$NON-NLS-1$
        int len = 0;
        IResource[] members = null;

        if (dirNode != null) {
            try {
                members = dirNode.members();
                len = members.length;
            } catch (CoreException e) {
                // members() throws before len is set, so if Util.impossible returns, len is still
                // 0 and the loop below is skipped.
                Util.impossible("Unexpected exception getting rep handlers", e); //$NON-NLS-1$
            }
        }

        // A flat list of label and value pairs: the None label maps to an empty string, and each
        // handler maps to its node, labelled with its name passed through removeExtensionStatic.
        List repList = new ArrayList();
        repList.add(GuiMessages.ElemNodeForm_None);
        repList.add(""); //$NON-NLS-1$

        for (int i = 0; i < len; i++) {
            // Each member is cast to IFile; members for which findMainNode returns null add
            // nothing, so labels and values stay paired.
            BaseMainNode repHandler = rt.findMainNode((IFile) members[i]);
            if (repHandler != null) {
                repList.add(BaseTypeNode.removeExtensionStatic(repHandler.getName()));
                repList.add(repHandler);
            }
        }
        Object[] repHandlers = repList.toArray();

        addTitle(GuiMessages.ElemNodeForm_QuoteHandling);
        comp = getFieldCombo("repHandlerStruct", repHandlers, true); //$NON-NLS-1$
        addFieldw(comp, 4);
        addTitle(GuiMessages.ElemNodeForm_Release);
        comp = getFieldComp("delimRelease", 1); //$NON-NLS-1$
        addFieldw(comp, 4);

        // ------EDI stuff
        addTitle(GuiMessages.ElemNodeForm_EdiElemType);
        comp = getFieldCombo("ediElemType", ElemNode.EDI_ELEM_TYPES, true); //$NON-NLS-1$
        addFieldw(comp, 4);

        addTitle(GuiMessages.ElemNodeForm_EdiElemRef);
        comp = getFieldComp("ediElemRef", 1); //$NON-NLS-1$
        addFieldw(comp, 4);

        addSeparator();

        // ---------Inheritance
        addTitle(GuiMessages.ElemNodeForm_InheritsFrom);

        // inheritsFrom is edited with a structure node chooser rather than a plain field.
        comp = getFieldEditor("inheritsFrom", //$NON-NLS-1$
                NodeEditors.getStructNodeEditor(_editor, _currentlyPopulatingPanel,
                    GuiMessages.ElemNodeForm_SelectInheritsFromStruct));
        addFieldw(comp, 10);

        addTitle(GuiMessages.ElemNodeForm_InheritedRoot);
        comp = getFieldCombo("inheritsFromCopyRule", //$NON-NLS-1$
                ElemNode.INHERIT_COPY_RULE_TYPES, true);
        addFieldw(comp, 10);

        addTitle(""); //$NON-NLS-1$

        addTitle(GuiMessages.ElemNodeForm_IgnoreInheritedAdds);
        comp = getFieldComp("ignoreInheritedAdditions", 6); //$NON-NLS-1$
        addFieldw(comp, 2);

        addTitlew("", 6); //$NON-NLS-1$
        addTitle(GuiMessages.ElemNodeForm_UseChildrenOf);
        // useChildrenOf gets an element node chooser, which also receives this form.
        comp = getFieldEditor("useChildrenOf", //$NON-NLS-1$
                NodeEditors.getElemNodeEditor(_editor, this, _currentlyPopulatingPanel, true,
                    GuiMessages.ElemNodeForm_SelectUseChildrenOf));
        addFieldw(comp, 10);

        addSeparator();

        // -------- Syntax
        addTitle(GuiMessages.ElemNodeForm_SyntaxRules);
        comp = getFieldComp("ediSyntaxRules", 1); //$NON-NLS-1$
        addFieldw(comp, 10);

        addTitle(GuiMessages.ElemNodeForm_SequenceId);
        comp = getFieldComp("sequenceId", 1); //$NON-NLS-1$
        addFieldw(comp, 10);

        // ---------- XPath name override
        addSeparator();
        addTitle(GuiMessages.ElemNodeForm_XpathName);
        comp = getFieldComp("xpathName", 1); //$NON-NLS-1$
        addFieldw(comp, 4);

        // ---------- Text areas
        addTitle(GuiMessages.ElemNodeForm_Text);

        // A plain read-only SWT combo; choosing an entry changes only which text field is visible,
        // not any node value.
        _textAreaSelector = new Combo(_currentlyPopulatingPanel, SWT.READ_ONLY);
        addFieldw(_textAreaSelector, 4);
        _textAreaSelector.setItems(ElemNode.TEXT_DESCRIPTIONS);
        _textAreaSelector.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                // make sure the select matches the data we have
                _currentTextCompIndex = _textAreaSelector.getSelectionIndex();
                // StackLayout shows only topControl, and layout() has to run after the change or
                // the previous text field stays on screen.
                _textCompStack.topControl = _textComps[_currentTextCompIndex];

                _textCompPanel.layout();
            }
        });
        disableMouseWheel(_textAreaSelector);
        _currentTextCompIndex = 0;

        addTitlew("", 6); // roughly half //$NON-NLS-1$

        // Spans 12 and grabs extra space in both directions so the text field can fill the row.
        _textCompPanel = new Composite(_currentlyPopulatingPanel, SWT.NONE);
        final GridData gdPanel = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Put it so we can adjust the size later when it is really used
        gdPanel.heightHint = TEXT_HEIGHT;
        gdPanel.horizontalSpan = 12;
        _textCompPanel.setLayoutData(gdPanel);

        _textCompStack = new StackLayout();
        _textCompPanel.setLayout(_textCompStack);

        // On each resize the width hint becomes the event width minus 20, so a width of 620 gives
        // 600, and the height hint is reset to TEXT_HEIGHT.
        _currentlyPopulatingPanel.addListener(SWT.Resize, new Listener() {

            public void handleEvent(Event e) {
                // Keep the text panel sized to the parent width
                gdPanel.widthHint = e.width - 20;
                gdPanel.heightHint = TEXT_HEIGHT;

            }
        });

        _textComps = new Text[6];

        for (int i = 0; i <= 5; i++) {

            // The parent is _textCompPanel, not the populating panel, so the StackLayout manages
            // these fields.
            _textComps[i] = (Text) getFieldComp(_textCompPanel, ElemNode.TEXT_PROP_NAMES[i],
                    4);

            // This needs to get bigger
            GridData gd = new GridData(1808);
            _textComps[i].setLayoutData(gd);
        }

        // Init with the first text selection
        _textAreaSelector.select(_currentTextCompIndex);
        _textCompStack.topControl = _textComps[_currentTextCompIndex];
        _textCompPanel.layout();
        // End text

        addTitle(GuiMessages.ElemNodeForm_ExternalName);
        // Unlike the other rows, this field sits after the text stack, at the end of the form.
        addFieldw(getFieldComp("externalName", 1), 10); //$NON-NLS-1$
    }

    /**
     * Indents the text by four spaces and adds it as a title filling a 12-wide row.
     */
    protected void readOnlyInheritDetails(ElemNode elemNode, String text) {
        StringBuffer sb = new StringBuffer();
        sb.append("    "); //$NON-NLS-1$
        sb.append(text);
        addTitlewFill(sb.toString(), 12);
    }

    /**
     * With no node the panel is left empty; otherwise sections are added in a fixed order, each
     * only when the node has data for it.
     */
    protected void populateReadOnlyPanel() {

        if (_baseNode == null) {
            return;
        }

        final ElemNode elemNode = (ElemNode) _baseNode;

        Composite pBasic;

        // Also decides where the sequence id appears: in the Basic section when there is no EDI
        // data, and in the EDI section otherwise.
        boolean hasEdi = (elemNode.getEdiElemType() != 0 || elemNode.getEdiSyntaxRules() != null);

        // Any one flat-file setting is enough to add the Flat section, including a non-zero start
        // offset or column.
        boolean hasDelim = (elemNode.getDelimInitiator() != null
                || elemNode.getDelimTerminator() != null || elemNode.getDelimRelease() != null
                || elemNode.getRepHandlerStruct() != null || elemNode.getStartOffset() != 0 || elemNode
                .getColumn() != 0);

        // The description is shown in bold across the full row, above every section.
        if (elemNode.getDescription() != null) {
            addBoldw(_currentlyPopulatingPanel, elemNode.getDescription(), 12);
        }

        if (!elemNode.isVisible()) {
            Composite pHidden = addSubPanel(12);
            addTitlewFill(pHidden, "", //$NON-NLS-1$
                GuiMessages.ElemNodeForm_ElementDoesNotAppear, 1);
        }

        // The Basic section has two columns: one-wide entries fill a cell and two-wide entries
        // fill a row. The six fixed entries fill three rows, and the empty fills after decimal
        // places and sequence id complete their rows.
        pBasic = addSubPanel(12, 2, GuiMessages.ElemNodeForm_Basic);

        String occurText = elemNode.getOccurText();

        if (elemNode.isNullable()) {
            // A nullable element has its occurrence text wrapped in the nullable message pattern.
            occurText = NLS.bind(GuiMessages.ElemNodeForm_nullable, occurText);
        }

        addTitlewFillRight(pBasic, "", //$NON-NLS-1$
            occurText, 1);
        addTitlewFillRight(pBasic, GuiMessages.ElemNodeForm_Size + LABEL_SPACE,
            elemNode.getSizeText(), 1);
        addTitlewFillRight(pBasic, GuiMessages.ElemNodeForm_Group + LABEL_SPACE,
            elemNode.getGroupTypeAsString(), 1);
        addTitlewFillRight(pBasic, GuiMessages.ElemNodeForm_DataTypeSpace + LABEL_SPACE,
            Types.typeToString(elemNode.getDataType()), 1);
        addTitlewFillRight(pBasic, GuiMessages.ElemNodeForm_ElemSpace + LABEL_SPACE,
            elemNode.getElemTypeAsString(), 1);
        addTitlewFillRight(pBasic, GuiMessages.ElemNodeForm_FormatSpace + LABEL_SPACE,
            elemNode.getDataFormatAsString(), 1);

        if (elemNode.getDecimalPositions() != 0) {
            addTitlewFillRight(pBasic, GuiMessages.ElemNodeForm_ImpliedDecimal + LABEL_SPACE,
                Integer.toString(elemNode.getDecimalPositions()), 1);
            addTitlewFill(pBasic, "", "", 1); //$NON-NLS-1$ //$NON-NLS-2$

        }

        if (!hasEdi && elemNode.getSequenceId() != null) {
            addTitlewFillRight(pBasic, GuiMessages.ElemNodeForm_SequenceIdSpace + LABEL_SPACE,
                elemNode.getSequenceId(), 1);
            addTitlewFill(pBasic, "", "", 1); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (elemNode.getXpathName() != null) {
            addTitlewFill(pBasic, GuiMessages.ElemNodeForm_XpathNameSpace + LABEL_SPACE,
                elemNode.getXpathName(), 2);
        }

        if (elemNode.getTemplateAnchor() != null) {
            addTitlewFill(pBasic, GuiMessages.ElemNodeForm_TemplateAnchorSpace + LABEL_SPACE,
                elemNode.getTemplateAnchor(), 2);
        }

        final NamespaceNode nsNode = elemNode.getNamespaceNode();
        if (nsNode != null) {
            // For jumping to the namespace node when the link
            // is pressed.
            Listener l = new Listener() {
                public void handleEvent(Event event) {
                    // Show the selected node
                    String nsUri = nsNode.getNamespaceUri();
                    IFile ifile = nsNode.getNamespaceContainer().getResource();
                    NamespaceContainerNode ncn = (NamespaceContainerNode) _editor.getRuntime()
                            .findMainNode(ifile);
                    NamespaceNode targetNsNode = ncn.findNamespaceByUri(nsUri);
                    elemNode.getEditor().showNode(targetNsNode, 1);

                }
            };

            // Only the URI is inside the link tags and so clickable; the namespace name follows in
            // parentheses.
            addLinkw(pBasic, GuiMessages.ElemNodeForm_NamespaceSpace + LABEL_SPACE + "<a>" //$NON-NLS-1$
                    + nsNode.getNamespaceUri() + "</a> (" + nsNode.getName() + ")", 12, l); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // ---------- Delim
        if (hasDelim) {
            Composite pDelim = addSubPanel(12, 2, GuiMessages.ElemNodeForm_Flat);

            // Delimiters are shown in double quotes, with the none message when unset.
            addTitlewFillRight(pDelim, GuiMessages.ElemNodeForm_InitiatorSpace + LABEL_SPACE,
                elemNode.getDelimInitiator() != null ? "\"" + elemNode.getDelimInitiator() + "\"" //$NON-NLS-1$ //$NON-NLS-2$
                        : GuiMessages.ElemNodeForm_none, 1);

            if (elemNode.isDelimIncludeInitiator()) {
                addTitlewFillRight(pDelim, GuiMessages.ElemNodeForm_InitIncluded);
            }

            addTitlewFillRight(pDelim, GuiMessages.ElemNodeForm_TerminatorSpace + LABEL_SPACE,
                elemNode.getDelimTerminator() != null ? "\"" + elemNode.getDelimTerminator() + "\"" //$NON-NLS-1$ //$NON-NLS-2$
                        : GuiMessages.ElemNodeForm_none, 1);

            if (elemNode.isDelimIncludeTerminator()) {
                addTitlewFillRight(pDelim, GuiMessages.ElemNodeForm_TermIncluded);
            }

            if (elemNode.getDelimRelease() != null) {
                addTitlewFillRight(pDelim, GuiMessages.ElemNodeForm_Release, "\"" //$NON-NLS-1$
                        + elemNode.getDelimRelease() + "\"", 2); //$NON-NLS-1$
            }

            if (elemNode.getRepHandlerStruct() != null) {
                addTitlewFillRight(pDelim, GuiMessages.ElemNodeForm_Quote + LABEL_SPACE,
                    BaseTypeNode.removeExtensionStatic(elemNode.getRepHandlerStruct().getName()), 2);
            }

            // Offset and column are shown together when either is non-zero, so offset 5 with
            // column 0 shows both values.
            if (elemNode.getStartOffset() != 0 || elemNode.getColumn() != 0) {
                addTitlewFillRight(pDelim, GuiMessages.ElemNodeForm_StartOffsetSpace + LABEL_SPACE,
                    Integer.toString(elemNode.getStartOffset()), 1);

                addTitlewFillRight(pDelim, GuiMessages.ElemNodeForm_ColumnSpace + LABEL_SPACE,
                    Integer.toString(elemNode.getColumn()), 1);
            }
        }

        // --------- EDI
        if (hasEdi) {
            // The EDI section has three columns. colsUsed counts the cells on the first row: the
            // element type always, plus ref and sequence id when set. With only a ref, colsUsed is
            // 2, and the loop adds one empty cell so the syntax rules start a new row.
            Composite pEdi = addSubPanel(12, 3, GuiMessages.ElemNodeForm_EDI);

            // Column 1
            int colsUsed = 1;
            if (elemNode.getEdiElemRef() != null) {
                colsUsed++;
            }

            if (elemNode.getSequenceId() != null) {
                colsUsed++;
            }

            addTitlewFillRight(pEdi, "", //$NON-NLS-1$
                elemNode.getEdiElemTypeAsString(), 1);

            if (elemNode.getEdiElemRef() != null) {
                addTitlewFillRight(pEdi, GuiMessages.ElemNodeForm_RefSpace + LABEL_SPACE,
                    elemNode.getEdiElemRef(), 1);
            }

            if (elemNode.getSequenceId() != null) {
                addTitlewFillRight(pEdi, GuiMessages.ElemNodeForm_SequenceSpace + LABEL_SPACE,
                    elemNode.getSequenceId(), 1);
            }

            for (int i = 0; i < 3 - colsUsed; i++) {
                addTitlewFill(pEdi, ""); //$NON-NLS-1$
            }

            if (elemNode.getEdiSyntaxRules() != null) {
                // Column 1 and 2
                addTitleAw(pEdi, GuiMessages.ElemNodeForm_SyntaxRules, null, 1, 1, true, false);
                // Rules take the label cell plus a two-wide value, with a space added after each
                // ';'.
                addLabelw(pEdi, StringUtils.replace(elemNode.getEdiSyntaxRules(), ";", "; "), 2); //$NON-NLS-1$ //$NON-NLS-2$

            }
        }

        // inherits from or uses children from
        if (elemNode.hasInheritsFrom()) {
            Composite pInherit = addSubPanel(12, 1, GuiMessages.ElemNodeForm_Inheritance);

            if (elemNode.hasInheritsFrom()) {
                Listener l = new Listener() {
                    public void handleEvent(Event event) {
                        // The link jumps to the inherited-from file, while its text shows the full
                        // identifying path passed through removeExtensionStatic.
                        elemNode.getEditor().showNode(elemNode.getInheritsFromFile(), 1);
                    }
                };
                addLinkw(pInherit,
                    "<a>" //$NON-NLS-1$
                            + BaseTypeNode.removeExtensionStatic(elemNode.getInheritsFrom()
                                    .getFullIdentifyingPath()) + "</a>", //$NON-NLS-1$
                    1, l);

                // The copy rule, the ignore-additions note and the recursive-inheritance link are
                // shown only when the editor reports this capability; otherwise only the
                // inherited-from link appears.
                if (elemNode.getEditor().hasCapability(9, 524288)) {

                    addTitlewFill(pInherit, elemNode.getInheritsFromCopyRuleAsString());

                    if (elemNode.isIgnoreInheritedAdditions()) {
                        addTitlewFill(pInherit, GuiMessages.ElemNodeForm_IgnoreInheritedAddsRO);
                    }

                    // When getRecursiveInheritElem returns an element, a note with a link to that
                    // element is added.
                    ElemNode inheritElem = elemNode.getRecursiveInheritElem();
                    if (inheritElem != null) {
                        // For jumping to the structure node when the link
                        // is pressed.
                        Listener l2 = new Listener() {
                            public void handleEvent(Event event) {
                                elemNode.getEditor().showNode(inheritElem, 1);
                            }
                        };

                        addLinkw(pInherit, NLS.bind(
                            GuiMessages.ElemNodeForm_ChildrenNoteShownRO_withLink,
                            inheritElem.getIdentifyingPath()), 1, l2);
                    }
                }
            }
        }

        // The link text is the toString of the useChildrenOf node, and clicking it shows that
        // node.
        if (elemNode.getUseChildrenOf() != null) {
            Composite pRecurse = addSubPanel(12, 1, GuiMessages.ElemNodeForm_UseChildrenOfRO);
            // For jumping to the structure node when the link
            // is pressed.
            Listener l = new Listener() {
                public void handleEvent(Event event) {
                    elemNode.getEditor().showNode(elemNode.getUseChildrenOf(), 1);
                }
            };
            addLinkw(pRecurse, "<a>" + elemNode.getUseChildrenOf().toString() + "</a>", 1, l); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Each non-null text gets its own subpanel titled by the matching TEXT_DESCRIPTIONS entry,
        // using the same indices 0 to 5 as the edit panel's text stack.
        for (int i = 0; i <= 5; i++) {
            String text = elemNode.getText(i);
            if (text != null) {
                Composite pDesc = addSubPanel(12, 1, ElemNode.TEXT_DESCRIPTIONS[i]);
                addLabelw(pDesc, text, 1);
            }
        }
    }
}
