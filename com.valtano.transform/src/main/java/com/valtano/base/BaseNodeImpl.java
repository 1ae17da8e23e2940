package com.valtano.base;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * The common node: type, parent, ordered children, name and description. Subclasses add their
 * own bean properties (getX/setX), which NodeXml saves and restores.
 */
public class BaseNodeImpl implements BaseNode
{
    /** The node last cut or copied, as a detached copy. */
    protected static BaseNode              _clipboard;

    protected BaseTypeNode                 _type;
    protected BaseNodeImpl                 _parent;
    protected final List<BaseNodeImpl>     _children  = new ArrayList<>();
    protected String                       _name;
    protected String                       _description;
    protected IBaseTree                    _tree;
    protected boolean                      _deleted;
    protected final List<IDeltaListener>   _listeners = new CopyOnWriteArrayList<>();

    public static void resetTest()
    {
        _clipboard = null;
    }

    public static BaseNode getClipboard()
    {
        return _clipboard;
    }

    /** Called by BaseTypeNode.createBaseNode right after construction. */
    public void init(BaseTypeNode type)
    {
        _type = type;
    }

    public BaseTypeNode getBaseTypeNode()
    {
        return _type;
    }

    public int getTypeNumber()
    {
        return _type.getTypeNumber();
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    /** The parent inside the node tree: null for a root node (whose parent is its main node). */
    public BaseNode getParentBaseNode()
    {
        return _parent instanceof BaseMainNode ? null : _parent;
    }

    public int getChildCount()
    {
        return _children.size();
    }

    public BaseNode getChildAt(int index)
    {
        return _children.get(index);
    }

    public int getIndex(BaseNode child)
    {
        return _children.indexOf(child);
    }

    public Object[] childrenArray()
    {
        return _children.toArray();
    }

    /** Inserts child at index (-1: at the end) without recording an action. */
    public void addChild(int index, BaseNodeImpl child)
    {
        if (index < 0 || index > _children.size())
            index = _children.size();
        _children.add(index, child);
        child._parent = this;
        child._deleted = false;
        for (IDeltaListener l : _listeners)
            l.add(child, index);
    }

    /** Removes child without recording an action; returns its former index. */
    public int removeChild(BaseNodeImpl child)
    {
        int index = _children.indexOf(child);
        if (index >= 0) {
            _children.remove(index);
            child._parent = null;
            child._deleted = true;
            for (IDeltaListener l : _listeners)
                l.remove(this, child);
        }
        return index;
    }

    public BaseNode findChildByName(String name)
    {
        for (BaseNodeImpl c : _children) {
            if (name.equals(c.getName()))
                return c;
        }
        return null;
    }

    public int getReadOnlyChildCount()
    {
        return getChildCount();
    }

    public BaseNode getReadOnlyChildAt(int index)
    {
        return getChildAt(index);
    }

    /**
     * Identifying paths start with the name of their root node, so a first component equal to this
     * node's name is this node; when that finds nothing the path is taken as relative. A main
     * node's own name is never part of a path (its identifying path is its file's).
     */
    public BaseNode findChildByPath(String path)
    {
        String[] parts = path.split(String.valueOf(PathUtils.SEPARATOR_CHAR));
        boolean own = parts.length > 0 && parts[0].equals(getName()) && !(this instanceof BaseMainNode);
        BaseNode node = walk(parts, own ? 1 : 0);
        return node == null && own ? walk(parts, 0) : node;
    }

    private BaseNode walk(String[] parts, int from)
    {
        BaseNode node = this;
        for (int i = from; i < parts.length && node != null; i++)
            node = node.findChildByName(parts[i]);
        return node;
    }

    public boolean isRoot()
    {
        return _parent == null || _parent instanceof BaseMainNode;
    }

    public boolean isDeleted()
    {
        return _deleted;
    }

    public String getIdentifyingPath()
    {
        if (isRoot())
            return getName();
        return _parent.getIdentifyingPath() + PathUtils.SEPARATOR_CHAR + getName();
    }

    public String getFullIdentifyingPath()
    {
        BaseMainNode main = getMainNode();
        if (main == null)
            return getIdentifyingPath();
        return main.getFullIdentifyingPathSansExt() + PathUtils.SEPARATOR_CHAR + getIdentifyingPath();
    }

    public String pathDisplayString()
    {
        return getIdentifyingPath();
    }

    /** The node with its main node, as shown in lists of nodes from several files. */
    public String listDisplayString()
    {
        BaseMainNode main = getMainNode();
        if (main == null || main == this)
            return toString();
        return toString() + " (" + main.getName() + ")";
    }

    /** The text of a link (SWT Link markup) to the node, e.g. in the Results view. */
    public String linkLabelString()
    {
        return "<a>" + pathDisplayString().replace("&", "&&") + "</a>";
    }

    public BaseNode getPropertiesNode()
    {
        return this;
    }

    public BaseMainNode getMainNode()
    {
        BaseNodeImpl n = this;
        while (n != null && !(n instanceof BaseMainNode))
            n = n._parent;
        return (BaseMainNode)n;
    }

    public IFile getResource()
    {
        BaseMainNode main = getMainNode();
        return main == null ? null : main.getResource();
    }

    public IProject getProjectNode()
    {
        IFile file = getResource();
        return file == null ? null : file.getProject();
    }

    public AppRuntime getRuntime()
    {
        return _type == null ? null : _type.getRuntime();
    }

    public AppEditor getEditor()
    {
        return getRuntime().getEditor();
    }

    public IBaseTree getTree()
    {
        return _tree;
    }

    public void setTree(IBaseTree tree)
    {
        _tree = tree;
    }

    public void modified(int what)
    {
        BaseMainNode main = getMainNode();
        if (main != null && main.getReposDelegate() != null)
            main.getReposDelegate().changed(+1);
        for (IDeltaListener l : _listeners)
            l.change(this);
    }

    public void fireRefresh()
    {
        for (IDeltaListener l : _listeners)
            l.refresh(this);
    }

    public void treeCellModified()
    {
        for (IDeltaListener l : _listeners)
            l.change(this);
    }

    public void treeStringModified()
    {
        treeCellModified();
    }

    /** Validation is per main node: a node inside one validates its main node. */
    public void uiValidate(int options)
    {
        BaseMainNode main = getMainNode();
        if (main != null && main != this)
            main.uiValidate(options);
    }

    /**
     * Writes a header and one row per node of the tree from this node, depth first: its
     * identifying path, its type name and its simple bean properties (NodeXml's), the columns being
     * every property met, in the order first met.
     */
    public void exportToCsv(Writer out) throws IOException
    {
        List<BaseNode> nodes = new ArrayList<>();
        collect(this, nodes);
        Map<String, PropertyDescriptor> columns = new LinkedHashMap<>();
        for (BaseNode n : nodes) {
            for (PropertyDescriptor pd : NodeXml.simpleProperties(n.getClass()))
                if (!pd.getName().equals("name"))
                    columns.putIfAbsent(pd.getName(), pd);
        }
        List<String> row = new ArrayList<>(List.of("Path", "Type"));
        row.addAll(columns.keySet());
        writeCsvRow(out, row);
        for (BaseNode n : nodes) {
            row.clear();
            row.add(n.getIdentifyingPath());
            row.add(n.getBaseTypeNode().getName());
            for (String column : columns.keySet()) {
                Object value = null;
                try {
                    PropertyDescriptor pd = new PropertyDescriptor(column, n.getClass());
                    value = pd.getReadMethod().invoke(n);
                }
                catch (Exception e) {
                    // the node's class has no such property: empty cell
                }
                row.add(value == null ? "" : value.toString());
            }
            writeCsvRow(out, row);
        }
    }

    private static void collect(BaseNode node, List<BaseNode> nodes)
    {
        nodes.add(node);
        for (int i = 0; i < node.getChildCount(); i++)
            collect(node.getChildAt(i), nodes);
    }

    /** One CSV line (RFC 4180): fields with a comma, quote or line break are quoted. */
    protected static void writeCsvRow(Writer out, List<String> fields) throws IOException
    {
        for (int i = 0; i < fields.size(); i++) {
            String f = fields.get(i);
            if (i > 0)
                out.write(',');
            if (f.indexOf(',') >= 0 || f.indexOf('"') >= 0 || f.indexOf('\n') >= 0 || f.indexOf('\r') >= 0)
                f = '"' + f.replace("\"", "\"\"") + '"';
            out.write(f);
        }
        out.write("\r\n");
    }

    public void nodeInsert(BaseNode parent, IBaseTree tree, int index)
    {
        ((BaseNodeImpl)parent).addChild(index, this);
        _tree = tree;
        parent.modified(0);
    }

    public void nodeDelete()
    {
        BaseNodeImpl parent = _parent;
        if (parent != null) {
            parent.removeChild(this);
            parent.modified(0);
        }
    }

    public void addListener(IDeltaListener listener)
    {
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    public void removeListener(IDeltaListener listener)
    {
        _listeners.remove(listener);
    }

    public BaseNode cloneNode(int options)
    {
        return NodeXml.copy(this);
    }

    public void doDelete(TreeActionComposite action)
    {
        TreeAction remove = TreeAction.removeAction(this);
        remove.perform(false);
        action.add(remove);
    }

    /** Puts a detached copy of this node on the clipboard. */
    public void doCopy()
    {
        _clipboard = cloneNode(0);
    }

    public void doCut(IBaseTree tree, TreeActionComposite action)
    {
        doCopy();
        doDelete(action);
    }

    public void doPaste(IBaseTree tree, int index, TreeActionComposite action, boolean select)
    {
        if (_clipboard == null)
            throw new PasteException("Nothing to paste", false);
        BaseNodeImpl copy = (BaseNodeImpl)_clipboard.cloneNode(0);
        TreeAction insert = TreeAction.insertAction(this, copy, index);
        if (select && tree != null)
            insert.setSelectAfter(tree);
        insert.perform(false);
        action.add(insert);
    }

    /** Writes this node's state into its element (NodeXml); subclasses add what is not a simple property. */
    protected void writeXml(org.w3c.dom.Element el)
    {
        NodeXml.writeProperties(el, this);
    }

    /** Restores this node's state from its element, children included. */
    protected void readXml(org.w3c.dom.Element el)
    {
        NodeXml.readProperties(el, this);
    }

    public void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused)
    {
        doPaste(tree, source, flags, index, unused, null);
    }

    public void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused,
                        TreeActionComposite action)
    {
        pasteCopy(tree, source, index, action, false);
    }

    public void uiDrop(IBaseTree tree, BaseNode source, int transferAction, int index, boolean select)
    {
        TreeActionComposite action = new TreeActionComposite("Drop " + source.getName(), getEditor());
        pasteCopy(tree, source, index, action, select);
        if (transferAction == TRANSFER_MOVE)
            source.doDelete(action);
        action.doAction();
    }

    /** A copy (or move) between main nodes, a move inside one; an explicit copy stays a copy. */
    public int getPreferredTransferAction(IBaseTree tree, int dndOperation, BaseMainNode target)
    {
        if (dndOperation == TRANSFER_COPY || getMainNode() != target)
            return TRANSFER_COPY;
        return TRANSFER_MOVE;
    }

    /** Main nodes and a node's own ancestors cannot be pasted into it (PasteException); the rest can. */
    public boolean allowsPaste(IBaseTree tree, BaseNodeImpl source, int transferAction)
    {
        if (source instanceof BaseMainNode)
            throw new PasteException("Cannot paste " + source.getBaseTypeNode().getName() + " " + source.getName()
                                     + " into " + getName());
        for (BaseNode n = this; n != null; n = n.getParentBaseNode()) {
            if (n == source)
                throw new PasteException("Cannot paste " + source.getName() + " into itself");
        }
        return true;
    }

    protected void pasteCopy(IBaseTree tree, BaseNode source, int index, TreeActionComposite action, boolean select)
    {
        allowsPaste(tree, (BaseNodeImpl)source, TRANSFER_COPY);
        TreeAction insert = TreeAction.insertAction(this, (BaseNodeImpl)source.cloneNode(0), index);
        if (select && tree != null)
            insert.setSelectAfter(tree);
        if (action == null) {
            insert.doAction();
            return;
        }
        insert.perform(false);
        action.add(insert);
    }

    public int compareTo(BaseNode other)
    {
        return String.valueOf(getFullIdentifyingPath()).compareTo(String.valueOf(other.getFullIdentifyingPath()));
    }

    public String toString()
    {
        return _name == null ? "" : _name;
    }
}
