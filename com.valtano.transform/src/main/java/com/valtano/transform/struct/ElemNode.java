/*
 * Models one structure element: occurrence and size limits, type codes, delimiter, EDI and text
 * properties, plus references to other nodes stored as path strings and resolved through the
 * runtime on each access. Inheritance links an element to another structure's root element:
 * setInheritsFromWithStatus copies missing children and, under copy rule 31, the DIFF_PROPS
 * values, while getInheritedElem walks up to the nearest inheriting ancestor and back down the
 * same relative path. The difference methods compare DIFF_PROPS by bean reflection and feed the
 * icon logic. validate reports range errors, duplicate child names and unresolved references over
 * the whole subtree.
 */
package com.valtano.transform.struct;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.PasteException;
import com.valtano.base.PathUtils;
import com.valtano.transform.expr.ExprHolderSupport;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.StatusItemImpl;

/**
 * An element of a structure (type 167): its occurrence, size, group/data/element types, flat-file
 * and EDI properties, texts, and its inheritance from another structure. Node references
 * (inherited structure, use-children-of element, quote handler, namespace) are kept as paths.
 */
public class ElemNode extends BaseNodeImpl implements RuntimeElemNode
{
    /**
     * Label and code pairs: each even index holds a display label and the next index its int code,
     * the layout label() expects.
     */
    public static final Object[]   GROUP_TYPES             = { "None", 0, "Sequence", 1, "Array", 2, "Choice", 3,
        "All", 4, "Union", 5, "Map", 6 };
    public static final Object[]   ELEM_TYPES              = { "Element", 0, "Attribute", 1, "Text", 2,
        "Processing instruction", 3, "Comment", 4, "Value", 5, "Any", 6 };
    /**
     * Data-format lists by data type: no type (0) allows only Default, data type 2 adds Text, and
     * every other type offers the number formats.
     */
    public static final Object[]   DF_TYPES_DEFAULT        = { "Default", 0 };
    static final Object[]          DF_TYPES_STRING         = { "Default", 0, "Text", 1 };
    static final Object[]          DF_TYPES_NUMBER         = { "Default", 0, "Text", 1, "Binary", 2,
        "Packed decimal", 3, "Zoned decimal", 4 };
    public static final Object[]   EDI_ELEM_TYPES          = { "None", 0, "Segment", 1, "Composite", 2,
        "Data element", 3, "Loop", 4 };
    /** Copy rule 1: only the children are inherited; 31: the element's own properties too. */
    public static final Object[]   INHERIT_COPY_RULE_TYPES = { "Children only", 1, "Element and children", 31 };
    /**
     * The index order fixes the _texts slot of each text property and matches TEXT_DESCRIPTIONS;
     * e.g. index 3 is defaultValue.
     */
    public static final String[]   TEXT_PROP_NAMES         = { "documentation", "notes", "example",
        "defaultValue", "fixedValue", "pattern" };
    public static final String[]   TEXT_DESCRIPTIONS       = { "Documentation", "Notes", "Example",
        "Default value", "Fixed value", "Pattern" };
    /** The properties compared when looking for differences between two elements. */
    static final String[]          DIFF_PROPS              = { "description", "occurMinTimes", "occurMaxTimes",
        "minSize", "maxSize", "groupType", "dataType", "elemType", "dataFormat", "decimalPositions", "visible",
        "nullable", "delimInitiator", "delimTerminator", "delimRelease", "xpathName", "externalName" };

    /** Nesting of sections in which unresolvable references are tolerated silently. */
    protected static int           _condValidateAllow;

    /** The differences of one element from another. */
    public static class ElemDiffs
    {
        public List<ElemDiff> _diffs = new ArrayList<>();
        public String         _elem2Label;
        /**
         * Either an element node or, for an added element, its identifying path string, described
         * by _elem2Label ("Compared with", "Inherited" or "Added").
         */
        public Object         _elem2;
        public ElemNode       _elem1;
    }

    /** One difference: the field, the two values and why. */
    public static class ElemDiff
    {
        public String _field;
        public String _value1;
        public String _value2;
        public String _reason;

        public ElemDiff(String field, String value1, String value2, String reason)
        {
            _field = field;
            _value1 = value1;
            _value2 = value2;
            _reason = reason;
        }
    }

    protected int     _occurMinTimes = 1;
    /**
     * A negative maximum, such as -1, means unbounded for getOccurText; isArray treats -1 as
     * unbounded.
     */
    protected int     _occurMaxTimes = 1;
    protected int     _minSize;
    /**
     * -1 means no maximum size; validate skips the range check for any negative maximum.
     */
    protected int     _maxSize       = -1;
    protected int     _groupType;
    protected int     _dataType;
    protected int     _elemType;
    protected int     _dataFormat;
    protected int     _decimalPositions;
    protected boolean _visible       = true;
    protected boolean _nullable;
    protected String  _delimInitiator;
    protected String  _delimTerminator;
    protected boolean _delimIncludeInitiator;
    protected boolean _delimIncludeTerminator;
    protected String  _delimRelease;
    protected int     _startOffset;
    protected int     _column;
    protected int     _ediElemType;
    protected String  _ediElemRef;
    protected String  _ediSyntaxRules;
    protected String  _sequenceId;
    protected String  _xpathName;
    protected String  _externalName;
    protected String  _templateAnchor;
    /**
     * One slot per TEXT_PROP_NAMES entry; a null slot means the text is unset.
     */
    protected String[] _texts        = new String[TEXT_PROP_NAMES.length];
    /**
     * Defaults to 31, so a new element inherits its own properties as well as the children.
     */
    protected int     _inheritsFromCopyRule = 31;
    protected boolean _ignoreInheritedAdditions;
    /**
     * _inheritsFromPath, _repHandlerPath and _namespacePath hold portable workspace paths of main
     * nodes, while _useChildrenOfPath is an identifying path inside the element's own structure.
     */
    protected String  _inheritsFromPath;
    protected String  _useChildrenOfPath;
    protected String  _repHandlerPath;
    protected String  _namespacePath;
    /**
     * Picks the namespace inside the container named by _namespacePath.
     */
    protected String  _namespaceUri;
    /** The expression slots; structures use the value slot for an element's default value expression. */
    protected final ExprHolderSupport _exprSupport = new ExprHolderSupport(this);

    public static void resetTest()
    {
        // Clears the shared counter so a start left unmatched does not keep errors silenced.
        _condValidateAllow = 0;
    }

    public static void startCondValidateAllow()
    {
        // Each start must be paired with endCondValidateAllow; sections may nest.
        _condValidateAllow++;
    }

    public static void endCondValidateAllow()
    {
        // The counter never drops below 0, so an extra end is harmless.
        if (_condValidateAllow > 0)
            _condValidateAllow--;
    }

    /** Throws when name cannot be an element name. */
    public static void checkNameCharsStatic(String name)
    {
        // Null, empty and whitespace-only names are all rejected.
        if (name == null || name.trim().isEmpty())
            throw new PasteException("A name is required");
        for (char c : name.toCharArray()) {
            // The path separator is barred because names are joined with it into paths, as
            // getInheritedElem does; markup characters and control characters are barred as well.
            if (c == PathUtils.SEPARATOR_CHAR || c == '\\' || c == '<' || c == '>' || c == '&' || c == '"'
                || Character.isISOControl(c))
                throw new PasteException("The character '" + c + "' is not allowed in a name");
        }
    }

    /** The label/value pairs of the data formats allowed for a data type (2 is string). */
    public static Object[] getDataFormatValues(Integer dataType)
    {
        // A null or 0 data type offers only Default; 2 offers Default and Text; any other type
        // offers the number formats.
        if (dataType == null || dataType == 0)
            return DF_TYPES_DEFAULT;
        return dataType == 2 ? DF_TYPES_STRING : DF_TYPES_NUMBER;
    }

    static String label(Object[] pairs, int value)
    {
        // value is boxed to Integer for the comparison; e.g. label(GROUP_TYPES, 2) gives "Array",
        // while an unknown code such as 9 gives "9".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1].equals(value))
                return (String)pairs[i];
        }
        return Integer.toString(value);
    }

    public void setName(String name)
    {
        // A null name skips the check and is passed on.
        if (name != null)
            checkNameCharsStatic(name);
        super.setName(name);
    }

    // ---- structure and children

    public StructNode getStructNode()
    {
        BaseMainNode main = getMainNode();
        // Null when the element's main node is not a structure.
        return main instanceof StructNode ? (StructNode)main : null;
    }

    public ExprHolderSupport getExprSupport()
    {
        return _exprSupport;
    }

    /** The representations header of the element's structure. */
    public BaseNode getEffectiveRepHeader()
    {
        StructNode struct = getStructNode();
        return struct == null ? null : struct.getHeader(StructNodeImpl.REPS_HEADER);
    }

    public Object[] getChildren()
    {
        return childrenArray();
    }

    /** The children shown for this element: those of the use-children-of element when set, else its own. */
    protected List<BaseNode> getReadOnlyChildren()
    {
        // A new list is built on each call, so callers may change it freely.
        List<BaseNode> list = new ArrayList<>();
        BaseNode source = this;
        if (_useChildrenOfPath != null) {
            source = getUseChildrenOf();
            if (source == null) {
                // The error is shown on every call that cannot resolve the path, unless a
                // tolerance section is open; the element's own children then stand in.
                if (_condValidateAllow == 0 && getRuntime() != null)
                    getRuntime().showError("Cannot find " + _useChildrenOfPath + " used by " + getIdentifyingPath(), null);
                source = this;
            }
        }
        for (int i = 0; i < source.getChildCount(); i++)
            list.add(source.getChildAt(i));
        return list;
    }

    public int getReadOnlyChildCount()
    {
        // Both accessors rebuild the list through getReadOnlyChildren on each call.
        return getReadOnlyChildren().size();
    }

    public BaseNode getReadOnlyChildAt(int index)
    {
        return getReadOnlyChildren().get(index);
    }

    public List<BaseNode> getVisibleChildren()
    {
        List<BaseNode> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is assumed to be an ElemNode; any other child type throws
            // ClassCastException.
            if (((ElemNode)getChildAt(i)).isVisible())
                list.add(getChildAt(i));
        }
        return list;
    }

    public List<BaseNode> getReadOnlyVisibleChildren()
    {
        List<BaseNode> list = getReadOnlyChildren();
        // Removing from the fresh list leaves the real children untouched.
        list.removeIf(n -> !((ElemNode)n).isVisible());
        return list;
    }

    /** Named after the part of the name after its namespace prefix. */
    public String getLocalName()
    {
        String name = getName();
        // Without a colon, indexOf gives -1 and the whole name is returned; "ns:item" gives
        // "item".
        return name == null ? null : name.substring(name.indexOf(':') + 1);
    }

    /** True when every child is a value (elemType 5): the element is an enumeration. */
    public boolean isEnum()
    {
        // A leaf is never an enumeration.
        if (getChildCount() == 0)
            return false;
        for (int i = 0; i < getChildCount(); i++) {
            if (((ElemNode)getChildAt(i)).getElemType() != 5)
                return false;
        }
        return true;
    }

    public boolean isPrimitive()
    {
        // Any nonzero data type counts as primitive.
        return _dataType != 0;
    }

    public boolean isArray()
    {
        // A maximum of -1 or of 2 or more makes an array; 0, 1 and other negatives do not.
        return _occurMaxTimes == -1 || _occurMaxTimes > 1;
    }

    /** Values can be shown for the element when its structure has a representation. */
    public boolean allowShow()
    {
        StructNode struct = getStructNode();
        return struct != null && struct.getEffectiveRep() != null;
    }

    // ---- simple properties

    public int getOccurMinTimes() { return _occurMinTimes; }
    public void setOccurMinTimes(int v) { _occurMinTimes = v; }
    public int getOccurMaxTimes() { return _occurMaxTimes; }
    public void setOccurMaxTimes(int v) { _occurMaxTimes = v; }
    public int getMinSize() { return _minSize; }
    public void setMinSize(int v) { _minSize = v; }
    public int getMaxSize() { return _maxSize; }
    public void setMaxSize(int v) { _maxSize = v; }
    public int getGroupType() { return _groupType; }
    public void setGroupType(int v) { _groupType = v; }
    public int getDataType() { return _dataType; }
    public void setDataType(int v) { _dataType = v; }
    public int getElemType() { return _elemType; }
    public void setElemType(int v) { _elemType = v; }
    public int getDataFormat() { return _dataFormat; }
    public void setDataFormat(int v) { _dataFormat = v; }
    public int getDecimalPositions() { return _decimalPositions; }
    public void setDecimalPositions(int v) { _decimalPositions = v; }
    public boolean isVisible() { return _visible; }
    public void setVisible(boolean v) { _visible = v; }
    public boolean isNullable() { return _nullable; }
    public void setNullable(boolean v) { _nullable = v; }
    public String getDelimInitiator() { return _delimInitiator; }
    public void setDelimInitiator(String v) { _delimInitiator = v; }
    public String getDelimTerminator() { return _delimTerminator; }
    public void setDelimTerminator(String v) { _delimTerminator = v; }
    public boolean isDelimIncludeInitiator() { return _delimIncludeInitiator; }
    public void setDelimIncludeInitiator(boolean v) { _delimIncludeInitiator = v; }
    public boolean isDelimIncludeTerminator() { return _delimIncludeTerminator; }
    public void setDelimIncludeTerminator(boolean v) { _delimIncludeTerminator = v; }
    public String getDelimRelease() { return _delimRelease; }
    public void setDelimRelease(String v) { _delimRelease = v; }
    public int getStartOffset() { return _startOffset; }
    public void setStartOffset(int v) { _startOffset = v; }
    public int getColumn() { return _column; }
    public void setColumn(int v) { _column = v; }
    public int getEdiElemType() { return _ediElemType; }
    public void setEdiElemType(int v) { _ediElemType = v; }
    public String getEdiElemRef() { return _ediElemRef; }
    public void setEdiElemRef(String v) { _ediElemRef = v; }
    public String getEdiSyntaxRules() { return _ediSyntaxRules; }
    public void setEdiSyntaxRules(String v) { _ediSyntaxRules = v; }
    public String getSequenceId() { return _sequenceId; }
    public void setSequenceId(String v) { _sequenceId = v; }
    public String getXpathName() { return _xpathName; }
    public void setXpathName(String v) { _xpathName = v; }
    public String getExternalName() { return _externalName; }
    public void setExternalName(String v) { _externalName = v; }
    public String getTemplateAnchor() { return _templateAnchor; }
    public void setTemplateAnchor(String v) { _templateAnchor = v; }
    public int getInheritsFromCopyRule() { return _inheritsFromCopyRule; }
    public void setInheritsFromCopyRule(int v) { _inheritsFromCopyRule = v; }
    public boolean isIgnoreInheritedAdditions() { return _ignoreInheritedAdditions; }
    public void setIgnoreInheritedAdditions(boolean v) { _ignoreInheritedAdditions = v; }
    /**
     * Each text accessor reads or writes its fixed _texts slot.
     */
    public String getDocumentation() { return _texts[0]; }
    public void setDocumentation(String v) { _texts[0] = v; }
    public String getNotes() { return _texts[1]; }
    public void setNotes(String v) { _texts[1] = v; }
    public String getExample() { return _texts[2]; }
    public void setExample(String v) { _texts[2] = v; }
    public String getDefaultValue() { return _texts[3]; }
    public void setDefaultValue(String v) { _texts[3] = v; }
    public String getFixedValue() { return _texts[4]; }
    public void setFixedValue(String v) { _texts[4] = v; }
    public String getPattern() { return _texts[5]; }
    public void setPattern(String v) { _texts[5] = v; }

    /** The text area i (0..5, in the order of TEXT_PROP_NAMES). */
    public String getText(int i)
    {
        // An index outside 0..5 throws ArrayIndexOutOfBoundsException.
        return _texts[i];
    }

    // ---- display strings

    public String getGroupTypeAsString()
    {
        return label(GROUP_TYPES, _groupType);
    }

    public String getElemTypeAsString()
    {
        return label(ELEM_TYPES, _elemType);
    }

    public String getDataFormatAsString()
    {
        // The labels depend on the data type: with data type 2, format 3 is not in the list and
        // shows as "3".
        return label(getDataFormatValues(_dataType), _dataFormat);
    }

    public String getEdiElemTypeAsString()
    {
        return label(EDI_ELEM_TYPES, _ediElemType);
    }

    public String getInheritsFromCopyRuleAsString()
    {
        return label(INHERIT_COPY_RULE_TYPES, _inheritsFromCopyRule);
    }

    /** E.g. "Occurs 0 to unbounded". */
    public String getOccurText()
    {
        // Any negative maximum shows as "unbounded"; e.g. 1 and 5 give "Occurs 1 to 5".
        return "Occurs " + _occurMinTimes + " to " + (_occurMaxTimes < 0 ? "unbounded" : Integer.toString(_occurMaxTimes));
    }

    /** E.g. "1 to 10", "any". */
    public String getSizeText()
    {
        // "any" needs both no minimum (0 or less) and no maximum; 5 and -1 give "5 to unbounded",
        // 0 and 10 give "0 to 10".
        if (_minSize <= 0 && _maxSize < 0)
            return "any";
        return _minSize + " to " + (_maxSize < 0 ? "unbounded" : Integer.toString(_maxSize));
    }

    // ---- references

    public StructNode getInheritsFrom()
    {
        // Resolved on each call; null without a runtime, and the cast assumes the path names a
        // structure.
        return _inheritsFromPath == null || getRuntime() == null ? null
            : (StructNode)getRuntime().findMainNodeFullPath(_inheritsFromPath);
    }

    public void setInheritsFrom(StructNode struct)
    {
        // Stored in portable form, with '/' separators.
        _inheritsFromPath = struct == null ? null : struct.getResource().getFullPath().toPortableString();
    }

    public boolean hasInheritsFrom()
    {
        return _inheritsFromPath != null;
    }

    public IFile getInheritsFromFile()
    {
        // Builds a workspace file handle from the stored path without resolving the structure; a
        // runtime is required when a path is set.
        return _inheritsFromPath == null ? null : getRuntime().getWorkspaceRoot().getFile(new Path(_inheritsFromPath));
    }

    /**
     * Inherits from struct: records it and copies the children of its root element that this
     * element does not have yet (and, with copy rule 31, the root element's own properties). An
     * element without a name (the root of a customized structure) takes the root element's name.
     */
    public void setInheritsFromWithStatus(StructNode struct)
    {
        // The path is recorded even when the structure has no root element, so the element still
        // counts as inheriting.
        setInheritsFrom(struct);
        ElemNode root = struct == null ? null : struct.getRootElem();
        if (root == null)
            return;
        // Only an unnamed element takes the root element's name; an existing name is kept.
        if (getName() == null)
            setName(root.getName());
        // Every DIFF_PROPS value is copied by reflection from the inherited root, overwriting this
        // element's own values.
        if (_inheritsFromCopyRule == 31) {
            for (String prop : DIFF_PROPS)
                setProp(this, prop, getProp(root, prop));
        }
        // Children are matched by name: a child already present keeps its local form, and each
        // missing one is cloned and appended at the end.
        for (int i = 0; i < root.getChildCount(); i++) {
            BaseNode child = root.getChildAt(i);
            if (findChildByName(child.getName()) == null)
                addChild(-1, (BaseNodeImpl)child.cloneNode(0));
        }
    }

    /** The element this one inherits from: its counterpart under the nearest inheriting ancestor. */
    public ElemNode getInheritedElem()
    {
        // E.g. for element c under b under a, where a inherits structure S: rel grows to "/c",
        // then "/b/c", and at a the result is S's root child at path "b/c". An element that
        // inherits itself gets S's root; no inheriting ancestor gives null.
        StringBuilder rel = new StringBuilder();
        for (BaseNode n = this; n instanceof ElemNode; n = n.getParentBaseNode()) {
            ElemNode e = (ElemNode)n;
            if (e.hasInheritsFrom()) {
                StructNode struct = e.getInheritsFrom();
                ElemNode root = struct == null ? null : struct.getRootElem();
                // A missing structure or root element yields null.
                if (root == null || rel.length() == 0)
                    return root;
                return (ElemNode)root.findChildByPath(rel.substring(1));
            }
            rel.insert(0, PathUtils.SEPARATOR_CHAR + e.getName());
        }
        return null;
    }

    /** The root element of the inherited structure, when this element itself inherits. */
    public ElemNode getInheritedElemAtInheritsFrom()
    {
        if (!hasInheritsFrom())
            return null;
        StructNode struct = getInheritsFrom();
        return struct == null ? null : struct.getRootElem();
    }

    /** The inherited element whose children this inheriting element takes. */
    public ElemNode getRecursiveInheritElem()
    {
        // Under copy rule 31 this is null; otherwise it is the inherited root of an element that
        // inherits itself.
        return _inheritsFromCopyRule == 31 ? null : getInheritedElemAtInheritsFrom();
    }

    /** True when node (for a map element: its structure element) is this element or below it. */
    public boolean isAncestorOf(BaseNode node)
    {
        // A map element is replaced by its structure element first; an element counts as its own
        // ancestor, and a null node gives false.
        if (node instanceof com.valtano.transform.map.MapElemNode)
            node = ((com.valtano.transform.map.MapElemNode)node).getElemNode();
        for (BaseNode n = node; n != null; n = n.getParentBaseNode()) {
            if (n == this)
                return true;
        }
        return false;
    }

    protected boolean isInInheritingTree()
    {
        // The walk includes this element and stops at the first non-element ancestor.
        for (BaseNode n = this; n instanceof ElemNode; n = n.getParentBaseNode()) {
            if (((ElemNode)n).hasInheritsFrom())
                return true;
        }
        return false;
    }

    public BaseNode getUseChildrenOf()
    {
        StructNode struct = getStructNode();
        // Looked up in the element's own structure; null when no path is set or there is no
        // structure.
        return _useChildrenOfPath == null || struct == null ? null : struct.findElem(_useChildrenOfPath);
    }

    public void setUseChildrenOf(BaseNode elem)
    {
        _useChildrenOfPath = elem == null ? null : elem.getIdentifyingPath();
    }

    /** The structure whose quote handling applies to this element, or null. */
    public BaseMainNode getRepHandlerStruct()
    {
        // Needs a runtime when a path is set.
        return _repHandlerPath == null ? null : getRuntime().findMainNodeFullPath(_repHandlerPath);
    }

    public void setRepHandlerStruct(BaseMainNode struct)
    {
        _repHandlerPath = struct == null ? null : struct.getResource().getFullPath().toPortableString();
    }

    public NamespaceNode getNamespaceNode()
    {
        if (_namespacePath == null)
            return null;
        BaseMainNode main = getRuntime().findMainNodeFullPath(_namespacePath);
        // Null when the path does not name a namespace container.
        return main instanceof NamespaceContainerNode ? ((NamespaceContainerNode)main).findNamespaceByUri(_namespaceUri)
            : null;
    }

    public void setNamespaceNode(NamespaceNode ns)
    {
        _namespacePath = ns == null ? null : ns.getNamespaceContainer().getResource().getFullPath().toPortableString();
        _namespaceUri = ns == null ? null : ns.getNamespaceUri();
    }

    /** The position of the element's namespace in its container, or -1. */
    public int getNamespaceIndex()
    {
        NamespaceNode ns = getNamespaceNode();
        if (ns == null)
            return -1;
        // Position among the children of the container's namespace root, compared by identity.
        BaseNode root = ns.getNamespaceContainer().getNamespaceRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) == ns)
                return i;
        }
        return -1;
    }

    protected void writeXml(Element el)
    {
        // Null references write no attribute, and getAttr turns an absent attribute back into
        // null, so the values round-trip.
        putAttr(el, "inheritsFrom", _inheritsFromPath);
        putAttr(el, "useChildrenOf", _useChildrenOfPath);
        putAttr(el, "repHandlerStruct", _repHandlerPath);
        putAttr(el, "namespaceContainer", _namespacePath);
        putAttr(el, "namespaceUri", _namespaceUri);
        // Own attributes first, then the base class, then the expressions; readXml keeps the same
        // order.
        super.writeXml(el);
        _exprSupport.writeXml(el);
    }

    protected void readXml(Element el)
    {
        _inheritsFromPath = getAttr(el, "inheritsFrom");
        _useChildrenOfPath = getAttr(el, "useChildrenOf");
        _repHandlerPath = getAttr(el, "repHandlerStruct");
        _namespacePath = getAttr(el, "namespaceContainer");
        _namespaceUri = getAttr(el, "namespaceUri");
        super.readXml(el);
        _exprSupport.readXml(el);
    }

    static void putAttr(Element el, String name, String value)
    {
        if (value != null)
            el.setAttribute(name, value);
    }

    static String getAttr(Element el, String name)
    {
        // DOM's getAttribute returns "" for an absent attribute, so hasAttribute separates absent
        // (null) from present but empty ("").
        return el.hasAttribute(name) ? el.getAttribute(name) : null;
    }

    // ---- validation

    /**
     * Records the problems of this element and its descendants: occurrences or sizes whose minimum
     * exceeds the maximum and repeated child names (errors), references that cannot be found
     * (warnings).
     */
    public void validate(ExecutionStatusImpl status)
    {
        String at = getIdentifyingPath() + ": ";
        // A negative maximum, such as unbounded, skips the check; minimum 3 and maximum 2 is an
        // error.
        if (_occurMaxTimes >= 0 && _occurMinTimes > _occurMaxTimes)
            problem(status, IStatus.ERROR, at + "occurs at least " + _occurMinTimes + " but at most " + _occurMaxTimes);
        // Same rule for sizes: a maximum of -1 never conflicts.
        if (_maxSize >= 0 && _minSize > _maxSize)
            problem(status, IStatus.ERROR, at + "minimum size " + _minSize + " exceeds maximum size " + _maxSize);
        if (_inheritsFromPath != null && getInheritsFrom() == null)
            problem(status, IStatus.WARNING, at + "cannot find the inherited structure " + _inheritsFromPath);
        if (_useChildrenOfPath != null && getUseChildrenOf() == null)
            problem(status, IStatus.WARNING, at + "cannot find " + _useChildrenOfPath + " whose children it uses");
        if (_namespacePath != null && getNamespaceNode() == null)
            problem(status, IStatus.WARNING, at + "cannot find the namespace " + _namespaceUri + " in " + _namespacePath);
        java.util.Set<String> names = new HashSet<>();
        for (int i = 0; i < getChildCount(); i++) {
            // HashSet keeps one null, so two unnamed children also count as duplicates.
            if (!names.add(getChildAt(i).getName()))
                problem(status, IStatus.ERROR, at + "more than one child is named " + getChildAt(i).getName());
            ((ElemNode)getChildAt(i)).validate(status);
        }
    }

    static void problem(ExecutionStatusImpl status, int severity, String text)
    {
        // The text is wrapped in an Exception because the status item takes one.
        status.addItem(severity, StatusItemImpl.CODE_RULE, new Exception(text));
    }

    // ---- differences

    static Object getProp(Object node, String prop)
    {
        try {
            // The name maps to the bean accessors, e.g. "visible" to isVisible and "occurMinTimes"
            // to getOccurMinTimes; the descriptor requires both getter and setter to exist.
            return new PropertyDescriptor(prop, node.getClass()).getReadMethod().invoke(node);
        }
        catch (Exception e) {
            throw new IllegalStateException(prop, e);
        }
    }

    static void setProp(Object node, String prop, Object value)
    {
        try {
            // Primitive properties get boxed values, which invoke unboxes for the setter.
            new PropertyDescriptor(prop, node.getClass()).getWriteMethod().invoke(node, value);
        }
        catch (Exception e) {
            throw new IllegalStateException(prop, e);
        }
    }

    /** The property differences from other, or null when there are none. */
    public ElemDiffs getDifferencesFrom(ElemNode other)
    {
        ElemDiffs diffs = new ElemDiffs();
        diffs._elem1 = this;
        diffs._elem2 = other;
        diffs._elem2Label = "Compared with";
        for (String prop : DIFF_PROPS) {
            Object v1 = getProp(this, prop);
            Object v2 = getProp(other, prop);
            // Objects.equals handles null values, and String.valueOf shows them as "null".
            if (!Objects.equals(v1, v2))
                diffs._diffs.add(new ElemDiff(prop, String.valueOf(v1), String.valueOf(v2), "Modified"));
        }
        // Null rather than an empty result when all properties match.
        return diffs._diffs.isEmpty() ? null : diffs;
    }

    /**
     * The differences of this element and its descendants from the elements they inherit:
     * changed properties, added elements and inherited elements that were removed.
     */
    public List<ElemDiffs> getDifferencesFromInherited()
    {
        List<ElemDiffs> list = new ArrayList<>();
        addDifferencesFromInherited(list);
        return list;
    }

    protected void addDifferencesFromInherited(List<ElemDiffs> list)
    {
        ElemNode inherited = getInheritedElem();
        if (inherited == null) {
            // An element with no counterpart inside an inheriting tree is reported as added, and
            // its descendants are not visited.
            if (isInInheritingTree()) {
                ElemDiffs d = new ElemDiffs();
                d._elem1 = this;
                d._elem2Label = "Added";
                d._elem2 = getIdentifyingPath();
                d._diffs.add(new ElemDiff("name", getName(), "", "Not in the inherited structure"));
                list.add(d);
            }
            return;
        }
        // Properties are compared for elements below an inheriting one, and for an inheriting
        // element only under copy rule 31; under rule 1 just the children are inherited.
        if (!hasInheritsFrom() || _inheritsFromCopyRule == 31) {
            ElemDiffs d = getDifferencesFrom(inherited);
            if (d != null) {
                d._elem2Label = "Inherited";
                list.add(d);
            }
        }
        // Children the inherited element has but this one lacks are reported as removed, unless
        // inherited additions are ignored.
        if (!_ignoreInheritedAdditions) {
            for (int i = 0; i < inherited.getChildCount(); i++) {
                BaseNode c = inherited.getChildAt(i);
                if (findChildByName(c.getName()) == null) {
                    ElemDiffs d = new ElemDiffs();
                    d._elem1 = this;
                    d._elem2Label = "Inherited";
                    d._elem2 = c;
                    d._diffs.add(new ElemDiff("name", "", c.getName(), "Removed from the inherited structure"));
                    list.add(d);
                }
            }
        }
        // Recursion collects the differences of the whole subtree into one list.
        for (int i = 0; i < getChildCount(); i++)
            ((ElemNode)getChildAt(i)).addDifferencesFromInherited(list);
    }

    public boolean isModifiedInChild()
    {
        // True when this element or any descendant has any difference, which needs the full diff
        // list of the subtree.
        return isInInheritingTree() && !getDifferencesFromInherited().isEmpty();
    }

    /** 1 when the element is new against the inherited structure, 2 when it was modified, else 0. */
    public int getIconType()
    {
        // Outside an inheriting tree there is no icon (0); in one, an element without a
        // counterpart is new (1).
        if (!isInInheritingTree())
            return 0;
        ElemNode inherited = getInheritedElem();
        if (inherited == null)
            return 1;
        // An inheriting element under copy rule 1 takes only children, so its own properties never
        // mark it modified.
        if (hasInheritsFrom() && _inheritsFromCopyRule != 31)
            return 0;
        return getDifferencesFrom(inherited) != null ? 2 : 0;
    }
}
