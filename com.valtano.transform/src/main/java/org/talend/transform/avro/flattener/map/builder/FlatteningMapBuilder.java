/*
 * The setters gather names, project-relative structure paths, an optional element provider and an
 * optional policy, and build must come after them. build finds both structures in the current
 * project through the editor runtime and binds them to a new map node. When its name matches, the
 * input's default representation is bound too. It then finds the row element at output root/row,
 * sets its loop to the pivot's path and sets each column's value from expression. The map node is
 * serialized to UTF-8 XML in a FlatteningMap. Cancelling the monitor stops the column loop early,
 * but the partly filled map is still returned.
 */
package org.talend.transform.avro.flattener.map.builder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.talend.transform.avro.flattener.map.FlatteningMap;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.schema.Column;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;

import com.valtano.base.BaseNode;
import com.valtano.base.NodeXml;
import com.valtano.transform.EditorApi;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

/**
 * Makes the map from an input structure to its flattened structure (both in the current project,
 * paths under the project): the row loops over the pivot, each column takes its input element,
 * the n-th one inside one repeatable element outside the pivot.
 */
public class FlatteningMapBuilder
{
    protected String                      _mapName, _inputRootName, _inputStructurePath, _inputRepName;
    protected String                      _outputRootName, _outputRowName, _outputStructurePath;
    protected InputMapElemProvider        _provider;
    protected FlatteningMapBuilderPolicy  _policy;
    /** Prefix to URI of the input's namespaces (the references use the structure's own element names). */
    protected final Map<String, String>   _namespaces = new LinkedHashMap<>();

    public void setMapName(String name)
    {
        _mapName = name;
    }

    public void setInputRootName(String name)
    {
        _inputRootName = name;
    }

    public void setInputStructurePath(String path)
    {
        _inputStructurePath = path;
    }

    public void setInputMapElemProvider(InputMapElemProvider provider)
    {
        _provider = provider;
    }

    public void setBuilderPolicy(FlatteningMapBuilderPolicy policy)
    {
        _policy = policy;
    }

    public void setInputRepName(String name)
    {
        _inputRepName = name;
    }

    public void setOutputRootName(String name)
    {
        _outputRootName = name;
    }

    public void setOutputRowName(String name)
    {
        _outputRowName = name;
    }

    public void setOutputStructurePath(String path)
    {
        _outputStructurePath = path;
    }

    public void addInputNamespace(String uri, String prefix)
    {
        // A null prefix is stored under "", and a later call with the same prefix replaces the
        // URI.
        _namespaces.put(prefix == null ? "" : prefix, uri);
    }

    /** Adds a namespace no element uses, so that the map declares its own prefix. */
    public void addDummyNamespace()
    {
        // putIfAbsent keeps any URI already registered under the "dummy" prefix.
        _namespaces.putIfAbsent("dummy", "http://dummy");
    }

    public FlatteningMap build(FlattenedSchemaModel fsm, ProgressMonitor monitor)
    {
        RuntimeEngineInternal rt = EditorApi.getEditorApi().getRuntime();
        IProject project = EditorApi.getEditorApi().getCurrentProject();
        // find gives null when there is no current project, which also ends in the exception
        // below.
        StructNode in = find(rt, project, _inputStructurePath), out = find(rt, project, _outputStructurePath);
        if (in == null || out == null)
            throw new IllegalStateException("Structure not found: " + (in == null ? _inputStructurePath : _outputStructurePath));
        MapNode map = (MapNode)rt.getType(190).createNode();
        map.setName(_mapName);
        map.setInputStruct(in);
        map.setOutputStruct(out);
        // The representation is bound only on an exact name match; a null _inputRepName never
        // matches, since equals(null) is false.
        if (in.getDefaultRep() != null && in.getDefaultRep().getName().equals(_inputRepName))
            map.setInputRep(in.getDefaultRep());
        // Column names are looked up under this row element, so they are paths relative to it.
        MapElemNode row = (MapElemNode)map.getOutputMapElem().findChildByPath(_outputRootName + "/" + _outputRowName);
        try {
            // Without a pivot, no loop expression is set on the row.
            if (fsm.getPivot() != null)
                row.setExprText(ExprHolderNode.EXPR_LOOP, ref(fsm.getPivot().getOriginalPath()));
            for (int i = 0; i < fsm.getSize() && !monitor.isCanceled(); i++) {
                Column c = fsm.getColumn(i);
                BaseNode target = row.findChildByPath(c.getName());
                String expr = expression(c);
                // A column gets a value only if its target is a map element and it has an
                // expression; a policy, when set, can still veto it per column.
                if (target instanceof MapElemNode && expr != null && (_policy == null || _policy.generateMappingExpressions(c)))
                    ((MapElemNode)target).setExprText(ExprHolderNode.EXPR_VALUE, expr);
                monitor.worked(1);
            }
        }
        catch (ExprParseException e) {
            // The parse error is rethrown unchecked with its message and cause kept.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new FlatteningMap(new String(NodeXml.toBytes(map), StandardCharsets.UTF_8));
    }

    /** The value of a column: its input element, or its n-th occurrence within one limited repeatable. */
    protected String expression(Column c)
    {
        String path = c.getSourceOriginalPath();
        // A column gets no expression if its path is missing from the provider's tree or its
        // context has more than one index, as with nested limited repeatables.
        if (!hasInput(path) || (c.hasMaxOccursContext() && c.getMaxOccursContext().getIndexes().length > 1))
            return null;
        if (!c.hasMaxOccursContext())
            return ref(path);
        // For example, index 2 on "order/line/note" gives
        // Iteration/FilterSingleIndex[index="2"]({in:order/line/note}).
        return "Iteration/FilterSingleIndex[index=\"" + c.getMaxOccursContext().getIndexes()[0] + "\"](" + ref(path) + ")";
    }

    /** True when the provider's tree has the element at path (starting with the root name). */
    protected boolean hasInput(String path)
    {
        // Without a provider, every path counts as present.
        if (_provider == null)
            return true;
        Object e = _provider.getRoot();
        String[] segs = path.split("/");
        // The first segment must be the input root name. With root "order", the path "order/line"
        // then looks for "line" among the root's children.
        if (!segs[0].equals(_inputRootName))
            return false;
        for (int i = 1; i < segs.length && e != null; i++) {
            Object found = null;
            // Children are read only when hasChildren is true, and when several children share a
            // local name, the last one wins.
            for (Object c : _provider.hasChildren(e) ? _provider.getChildren(e) : new Object[0]) {
                if (segs[i].equals(_provider.getLocalName(c)))
                    found = c;
            }
            e = found;
        }
        return e != null;
    }

    protected static String ref(String path)
    {
        return "{in:" + path + "}";
    }

    protected static StructNode find(RuntimeEngineInternal rt, IProject project, String path)
    {
        // A leading slash is dropped, so in project P both "a/b" and "/a/b" resolve to "/P/a/b".
        String p = path.startsWith("/") ? path.substring(1) : path;
        return project == null ? null : rt.findStruct(null, "/" + project.getName() + "/" + p);
    }
}
