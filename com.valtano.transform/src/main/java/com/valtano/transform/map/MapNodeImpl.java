/*
 * Keeps the two sides of a map, input and output, each as a structure, a chosen representation
 * type, display and validation flags and a sample-document folder, plus a link to a next map.
 * Structures and the next map are stored as full identifying paths and resolved through the
 * runtime, with the structures cached in fields until their path changes. Changing a side's
 * structure swaps that side's MapElemNode root under this node through replaceRoot, which parks
 * the replaced tree in _oldRoots so that setting the old structure again brings it back. doOpen
 * and uiValidate both bring the element trees in line with their structures, and uiValidate also
 * records a status that getLastValidatedResults returns. A pasted or dropped structure goes
 * through doPaste, which wraps the change in an undoable TreeAction calling setStruct.
 */
package com.valtano.transform.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.IBaseTree;
import com.valtano.base.PasteException;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructNodeImpl;

/**
 * The common map: its children are the input root and the output root (MapElemNodes). Structures,
 * representations, the next map and the document folders are saved by their workspace paths (or
 * representation type numbers) and found again on first use.
 */
public abstract class MapNodeImpl extends BaseMainNodeImpl implements MapNode
{
    /**
     * Stored full identifying path of the input structure; _inputStruct only caches its lookup and
     * is cleared whenever the path is set directly.
     */
    protected String      _inputStructPath;
    protected String      _outputStructPath;
    /**
     * Lazily filled caches: null means either not looked up yet or not found, so a failed lookup
     * is tried again on every getter call.
     */
    protected StructNode  _inputStruct;
    protected StructNode  _outputStruct;
    /**
     * Representation type numbers; 0 means no choice, and rep then falls back to the structure's
     * effective representation.
     */
    protected int         _inputRepType;
    protected int         _outputRepType;
    protected boolean     _inputShowOnlyVisibleElems;
    protected boolean     _outputShowOnlyVisibleElems;
    protected boolean     _useStructValidation;
    protected boolean     _useOutputValidation;
    protected boolean     _inputUseMapForDocs;
    protected boolean     _outputUseMapForDocs;
    protected String      _inputDocFolderPath;
    protected String      _outputDocFolderPath;
    /**
     * Unlike the structures, the next map has no cached node, so getNextMap looks the path up
     * again on each call.
     */
    protected String      _nextMapPath;
    /**
     * Replaced as a whole by each uiValidate run and not cleared in between.
     */
    protected ExecutionStatusInternal _lastValidatedResults;
    /** Element trees of structures replaced in this session, so an undo gets them back. */
    protected final Map<String, MapElemNode> _oldRoots = new HashMap<>();

    /**
     * Gives null for a null path, for a path that finds nothing, and for a path whose main node is
     * not a StructNode.
     */
    protected StructNode findStruct(String path)
    {
        BaseMainNode n = path == null ? null : getRuntime().findMainNodeFullPath(path);
        return n instanceof StructNode ? (StructNode)n : null;
    }

    public String getInputStructPath()
    {
        return _inputStructPath;
    }

    /**
     * Unlike setInputStruct, this does not call replaceRoot, so the input element tree under the
     * map is left as it is.
     */
    public void setInputStructPath(String path)
    {
        _inputStructPath = path;
        _inputStruct = null;
    }

    public String getOutputStructPath()
    {
        return _outputStructPath;
    }

    public void setOutputStructPath(String path)
    {
        _outputStructPath = path;
        _outputStruct = null;
    }

    public StructNode getInputStruct()
    {
        // The cache is filled only when the lookup found something; a null result leaves it null
        // for the next call.
        if (_inputStruct == null)
            _inputStruct = findStruct(_inputStructPath);
        return _inputStruct;
    }

    public StructNode getOutputStruct()
    {
        if (_outputStruct == null)
            _outputStruct = findStruct(_outputStructPath);
        return _outputStruct;
    }

    /**
     * replaceRoot must run before the fields change, because it reads the old path both to detect
     * "same structure" and to key the parked tree.
     */
    public void setInputStruct(StructNode struct)
    {
        replaceRoot(true, _inputStructPath, struct);
        _inputStruct = struct;
        _inputStructPath = struct == null ? null : struct.getFullIdentifyingPath();
    }

    public void setOutputStruct(StructNode struct)
    {
        replaceRoot(false, _outputStructPath, struct);
        _outputStruct = struct;
        _outputStructPath = struct == null ? null : struct.getFullIdentifyingPath();
    }

    /** Puts the element tree of struct on one side (a new one, or the one it had before). */
    protected void replaceRoot(boolean input, String oldPath, StructNode struct)
    {
        // The side prefix keeps the two trees of one structure apart in _oldRoots, for example
        // "in:" plus the path for the input tree and "out:" plus the same path for the output
        // tree.
        String side = input ? "in:" : "out:";
        String newPath = struct == null ? null : struct.getFullIdentifyingPath();
        MapElemNode old = getRoot(input);
        if (old != null) {
            // Setting the structure already shown keeps the current tree untouched; nothing is
            // parked and no new root is built.
            if (newPath != null && newPath.equals(oldPath))
                return;
            // Example: switching the input from A to B parks A's tree under "in:" plus A's path;
            // switching back to A later removes it there and re-adds that same tree, expressions
            // included.
            _oldRoots.put(side + oldPath, old);
            removeChild(old);
        }
        // With no structure, or a structure without a root element, the side stays empty while the
        // previous tree stays parked.
        if (struct == null || struct.getRootElem() == null)
            return;
        // A parked tree is taken out of the map as it is reused, so each parked tree is put back
        // at most once.
        MapElemNode root = _oldRoots.remove(side + newPath);
        if (root == null)
            root = MapElemNode.create(this, struct.getRootElem(), input);
        // The input root goes to index 0; the output root goes to index 1 when the map has any
        // child, else to 0. Example: with only the input root present, size is 1 and the output
        // root lands after it.
        addChild(input ? 0 : Math.min(1, _children.size()), root);
    }

    protected MapElemNode getRoot(boolean input)
    {
        // The first MapElemNode child of the asked side is returned; other children such as the
        // document header or the parent-map header fail the instanceof test and are skipped.
        for (BaseNodeImpl c : _children) {
            if (c instanceof MapElemNode && ((MapElemNode)c).isInput() == input)
                return (MapElemNode)c;
        }
        return null;
    }

    public MapElemNode getInputMapElem()
    {
        return getRoot(true);
    }

    public MapElemNode getOutputMapElem()
    {
        return getRoot(false);
    }

    public int getInputRepType()
    {
        return _inputRepType;
    }

    public void setInputRepType(int type)
    {
        _inputRepType = type;
    }

    public int getOutputRepType()
    {
        return _outputRepType;
    }

    public void setOutputRepType(int type)
    {
        _outputRepType = type;
    }

    /** The chosen representation of the input structure, else its effective one. */
    public RepNode getInputRep()
    {
        return rep(getInputStruct(), _inputRepType);
    }

    public RepNode getOutputRep()
    {
        return rep(getOutputStruct(), _outputRepType);
    }

    /**
     * Example: type 0 skips the lookup; a type number the structure has no representation for
     * makes getRepByType give null; both end with getEffectiveRep.
     */
    protected static RepNode rep(StructNode struct, int type)
    {
        if (struct == null)
            return null;
        RepNode rep = type == 0 ? null : struct.getRepByType(type);
        return rep != null ? rep : struct.getEffectiveRep();
    }

    /**
     * Nothing is kept on the map: each call asks RepRuntimeFactory again for the current output
     * representation.
     */
    public RepRuntime getEffectiveOutputRepRuntime()
    {
        RepNode rep = getOutputRep();
        return rep == null ? null : RepRuntimeFactory.createRepRuntime(rep);
    }

    /**
     * Only the type number is stored, so after a structure change the same number is looked up on
     * the new structure by getInputRep.
     */
    public void setInputRep(RepNode rep)
    {
        _inputRepType = rep == null ? 0 : rep.getTypeNumber();
    }

    public void setOutputRep(RepNode rep)
    {
        _outputRepType = rep == null ? 0 : rep.getTypeNumber();
    }

    public boolean isInputShowOnlyVisibleElems()
    {
        return _inputShowOnlyVisibleElems;
    }

    public void setInputShowOnlyVisibleElems(boolean show)
    {
        _inputShowOnlyVisibleElems = show;
    }

    public boolean isOutputShowOnlyVisibleElems()
    {
        return _outputShowOnlyVisibleElems;
    }

    public void setOutputShowOnlyVisibleElems(boolean show)
    {
        _outputShowOnlyVisibleElems = show;
    }

    public boolean isUseStructValidation()
    {
        return _useStructValidation;
    }

    public void setUseStructValidation(boolean use)
    {
        _useStructValidation = use;
    }

    public boolean isUseOutputValidation()
    {
        return _useOutputValidation;
    }

    public void setUseOutputValidation(boolean use)
    {
        _useOutputValidation = use;
    }

    public boolean isInputUseMapForDocs()
    {
        return _inputUseMapForDocs;
    }

    public void setInputUseMapForDocs(boolean use)
    {
        _inputUseMapForDocs = use;
    }

    public boolean isOutputUseMapForDocs()
    {
        return _outputUseMapForDocs;
    }

    public void setOutputUseMapForDocs(boolean use)
    {
        _outputUseMapForDocs = use;
    }

    public boolean isUseMapForDocs(DocRefNode docRef)
    {
        // Any document type other than INPUT counts as the output side.
        return docRef.getDocType() == DocRefNode.INPUT ? _inputUseMapForDocs : _outputUseMapForDocs;
    }

    /**
     * The sample documents of the input (1) or output (5) side; one reference per side is made
     * on first use, so a test run always has one to fill.
     */
    public List<DocRefNode> getDocRefs(int docType)
    {
        // If several children carry the header type number, the last one found is the one used.
        BaseNodeImpl header = null;
        for (BaseNodeImpl c : _children) {
            if (c.getTypeNumber() == StructNodeImpl.DOCREFS_HEADER)
                header = c;
        }
        if (header == null) {
            // A missing header is added with addChild directly rather than through a TreeAction.
            header = (BaseNodeImpl)getRuntime().getType(StructNodeImpl.DOCREFS_HEADER).createNode();
            header.setName("Sample Documents");
            addChild(-1, header);
        }
        List<DocRefNode> refs = new ArrayList<>();
        // Every header child is cast to DocRefNode, so the header is expected to hold only
        // document references.
        for (Object o : header.childrenArray()) {
            if (((DocRefNode)o).getDocType() == docType)
                refs.add((DocRefNode)o);
        }
        MapElemNode root = docType == DocRefNode.INPUT ? getInputMapElem() : getOutputMapElem();
        // Example: an input side with no reference and an input root named "Order" gets one new
        // INPUT reference named "Order"; a side without a root gets none and an empty list.
        if (refs.isEmpty() && root != null) {
            DocRefNode ref = (DocRefNode)getRuntime().getType(166).createNode();
            ref.setDocType(docType);
            ref.setName(root.getName());
            header.addChild(-1, ref);
            refs.add(ref);
        }
        return refs;
    }

    /** The input root reads the input document and the output root writes the output one. */
    public boolean isNeedsRootIoExpr(BaseNode root)
    {
        // Only the two current roots qualify; null or any other element gets false.
        if (root == null || (root != getInputMapElem() && root != getOutputMapElem()))
            return false;
        // a database table is read from its database, not from a sample document
        RepNode rep = (root == getInputMapElem()) ? getInputRep() : getOutputRep();
        // A side without any representation still needs its root expression; only a representation
        // that reports no document support drops it.
        return rep == null || rep.isSupportsDocuments();
    }

    /** Input documents are read with the input representation, output ones with the output's. */
    public RepNode getDefaultRep(DocRefNode docRef)
    {
        return docRef.getDocType() == DocRefNode.INPUT ? getInputRep() : getOutputRep();
    }

    public void setUseMapForDocs(DocRefNode docRef, boolean use)
    {
        if (docRef.getDocType() == DocRefNode.INPUT)
            _inputUseMapForDocs = use;
        else
            _outputUseMapForDocs = use;
    }

    public String getInputDocFolderPath()
    {
        return _inputDocFolderPath;
    }

    public void setInputDocFolderPath(String path)
    {
        _inputDocFolderPath = path;
    }

    public String getOutputDocFolderPath()
    {
        return _outputDocFolderPath;
    }

    public void setOutputDocFolderPath(String path)
    {
        _outputDocFolderPath = path;
    }

    protected IFolder folder(String path)
    {
        return path == null ? null : getRuntime().getWorkspaceRoot().getFolder(new Path(path));
    }

    public IFolder getInputDocFolder()
    {
        return folder(_inputDocFolderPath);
    }

    public void setInputDocFolder(IFolder folder)
    {
        _inputDocFolderPath = folder == null ? null : folder.getFullPath().toString();
    }

    public IFolder getOutputDocFolder()
    {
        return folder(_outputDocFolderPath);
    }

    public void setOutputDocFolder(IFolder folder)
    {
        _outputDocFolderPath = folder == null ? null : folder.getFullPath().toString();
    }

    public String getNextMapPath()
    {
        return _nextMapPath;
    }

    public void setNextMapPath(String path)
    {
        _nextMapPath = path;
    }

    public MapNode getNextMap()
    {
        BaseMainNode n = _nextMapPath == null ? null : getRuntime().findMainNodeFullPath(_nextMapPath);
        return n instanceof MapNode ? (MapNode)n : null;
    }

    public void setNextMap(MapNode map)
    {
        _nextMapPath = map == null ? null : map.getFullIdentifyingPath();
    }

    /** Opening the map brings its element trees in line with the structures (not a change). */
    public void doOpen()
    {
        super.doOpen();
        // The dirty-ignoring flag is restored in finally, so a failing syncTree cannot leave the
        // map stuck ignoring changes; a null action means the sync records no undo step.
        boolean ignore = startIgnoreSetDirty();
        try {
            for (MapElemNode root : new MapElemNode[] { getInputMapElem(), getOutputMapElem() }) {
                if (root != null)
                    root.syncTree(null);
            }
        }
        finally {
            endIgnoreSetDirty(ignore);
        }
    }

    /** The problems found by the last uiValidate, or null before the first. */
    public ExecutionStatusInternal getLastValidatedResults()
    {
        return _lastValidatedResults;
    }

    /**
     * Adds the missing map elements of both sides (one undoable edit, none when nothing was
     * missing) and records the problems: elements whose structure element is gone (warning) and
     * expressions needing attention (error).
     */
    public void uiValidate(int options)
    {
        // All sync steps of both roots collect in this one composite, which is run only when it
        // holds something, so a map already in line adds no undo entry.
        TreeActionComposite action = new TreeActionComposite("Synchronize map", getEditor());
        ExecutionStatusImpl status = new ExecutionStatusImpl(getRuntime());
        status.setTitle("Validation of " + getName());
        for (MapElemNode root : new MapElemNode[] { getInputMapElem(), getOutputMapElem() }) {
            if (root == null)
                continue;
            // Syncing comes before collecting the subtree, so elements added by the sync are
            // checked too.
            root.syncTree(action);
            List<MapElemNode> elems = new ArrayList<>();
            root.addSubtree(elems);
            for (MapElemNode e : elems) {
                // A missing structure element gives a warning, but its expressions are still
                // checked below; the last argument to addItem is 1 for input elements and 2 for
                // output ones.
                if (!e.isStructElemExists())
                    status.addItem(IStatus.WARNING, StatusItemImpl.CODE_MISSING_ELEM,
                                   new Exception(e.getIdentifyingPath() + ": the structure element no longer exists"),
                                   e.isInput() ? 1 : 2);
                // Every expression slot named in EXPR_NAMES is checked by index; empty slots give
                // null and are skipped, and any positive needsAttention value becomes an error.
                for (int i = 0; i < ExprHolderNode.EXPR_NAMES.length; i++) {
                    ExprNode expr = e.getExpr(i);
                    if (expr != null && expr.needsAttention() > 0)
                        status.addItem(IStatus.ERROR, StatusItemImpl.CODE_RULE,
                                       new Exception(expr.getIdentifyingPath() + ": unknown reference or missing argument in "
                                                     + expr.exportAsExpression(null)), e.isInput() ? 1 : 2);
                }
            }
        }
        if (!action.getActions().isEmpty())
            action.doAction();
        // The status is stored even with no items, so after the first run getLastValidatedResults
        // returns an empty status rather than null.
        _lastValidatedResults = status;
    }

    /**
     * A structure pasted or dropped on the map becomes the input (tree type 3) or output (4)
     * structure, as an undoable edit.
     */
    /** Only a structure can be dropped on a map (it becomes one side). */
    public boolean allowsPaste(IBaseTree tree, BaseNodeImpl source, int transferAction)
    {
        // Instead of returning false, a non-structure source throws PasteException, which makes
        // doPaste stop before any change.
        if (!(source instanceof StructNode))
            throw new PasteException("Only a structure can be put into a map");
        return true;
    }

    public void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused,
                        TreeActionComposite action)
    {
        allowsPaste(tree, (BaseNodeImpl)source, BaseNode.TRANSFER_COPY);
        // Only tree type 4 selects the output side; a null tree or any other tree type sets the
        // input.
        final boolean input = tree == null || tree.getType() != 4;
        // The current structure is captured before the change so undoIt can set it back; through
        // setStruct and replaceRoot the undo also gets back the parked element tree.
        final StructNode old = input ? getInputStruct() : getOutputStruct();
        TreeAction a = new TreeAction("Set " + (input ? "input" : "output") + " structure", this) {
            protected void doIt()
            {
                setStruct(input, (StructNode)source);
            }

            protected void undoIt()
            {
                setStruct(input, old);
            }
        };
        // The action is run right away in both cases; with a composite it is also added there, so
        // the caller's edit can undo it.
        if (action != null)
            action.add(a);
        a.doAction();
    }

    /** Sets the side's structure and shows the change in the map's open editor (its trees take the new roots). */
    protected void setStruct(boolean input, StructNode struct)
    {
        if (input)
            setInputStruct(struct);
        else
            setOutputStruct(struct);
        // The editor refresh only happens when the map's editor is the transform editor; any other
        // editor gets just the cell change.
        treeCellModified();
        if (getEditor() instanceof com.valtano.transform.editor.Editor)
            ((com.valtano.transform.editor.Editor)getEditor()).refreshMainNode(this);
    }

    public void uiDrop(IBaseTree tree, BaseNode source, int transferAction, int index, boolean select)
    {
        // A drop passes flags 0 and no composite, so the structure change runs as its own action.
        doPaste(tree, source, 0, index, null, null);
    }

    /** The CSV export: one row per element (exporting.CsvListing). */
    public void exportToCsv(java.io.Writer out) throws java.io.IOException
    {
        // All export work is done by CsvListing.writeMap, which gets this map and the writer.
        com.valtano.transform.exporting.CsvListing.writeMap(this, out);
    }
}
