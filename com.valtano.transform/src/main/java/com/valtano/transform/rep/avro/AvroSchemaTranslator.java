/*
 * Turns parsed Avro schemas into structure nodes and reports each step to an optional Listener.
 * translate(monitor) creates a structure per schema at a folder taken from its store-path
 * property, fills it through the protected translate, then saves it. The protected translate
 * builds the element tree with elem and the recursive type, then adds the representation named by
 * the default-rep property. Unlike AvroSchemaImporter, field names are taken as they are, maps
 * keep no key and value children, and enums are typed by dataType as primitives.
 */
package com.valtano.transform.rep.avro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

import com.valtano.base.TreeAction;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * Writes Avro schemas as structures: the top record is the root element, fields its children,
 * arrays and maps repeating elements, a union with null an optional element, other unions a
 * choice. translate(monitor) creates each structure at the schema's talend.store.path (under the
 * parent folder) with the representation of talend.default.rep (else the default one).
 */
public class AvroSchemaTranslator
{
    public static final String PROP_STORE_PATH  = "talend.store.path";
    public static final String PROP_DEFAULT_REP = "talend.default.rep";

    /** Follows a translation; false from aboutToTranslate or translated stops it. */
    public interface Listener
    {
        /**
         * Returning false leaves the schema untranslated and stops translate(monitor) before it
         * saves anything for this schema.
         */
        boolean aboutToTranslate(Schema schema);

        /**
         * Returning false after the tree is built stops translate(monitor) before it saves the
         * filled structure.
         */
        boolean translated(Schema schema);

        void primitiveVisited(String name);

        void reportError(String message, Throwable ex);
    }

    protected final Representation        _defaultRep;
    protected final RuntimeEngineInternal _runtime;
    protected final IContainer            _parentDir;
    protected final Listener              _listener;
    protected final Schema[]              _schemas;

    public AvroSchemaTranslator(Representation defaultRep, RuntimeEngineInternal runtime, IContainer parentDir,
                                Listener listener, Schema... schemas)
    {
        _defaultRep = defaultRep;
        _runtime = runtime;
        _parentDir = parentDir;
        _listener = listener;
        _schemas = schemas;
    }

    /** Creates and saves one structure per schema. */
    public void translate(IProgressMonitor monitor) throws IOException
    {
        for (Schema s : _schemas) {
            String store = s.getProp(PROP_STORE_PATH);
            // With a store path of "orders/Order" the node "Order" is created in the "orders"
            // folder under _parentDir; without the property, the schema name alone puts the node
            // directly under _parentDir.
            IPath path = new Path(store != null ? store : s.getName());
            TreeAction action = _runtime.getType(150).createMainNodeAction(
                _parentDir.getFullPath().append(path.removeLastSegments(1)), null, path.lastSegment(), "Translate");
            action.doAction();
            StructNode struct = (StructNode)action.getNewNode();
            // When a listener refuses, the node just created by the action stays unsaved and all
            // later schemas are skipped.
            if (!translate(struct, s, monitor))
                break;
            struct.doSave(0);
            struct.getBaseTypeNode().finishCreateNode(struct);
        }
    }

    /** Fills struct with the first schema. */
    public void translate(StructNode struct, IProgressMonitor monitor) throws IOException
    {
        // Uses only the first schema and ignores the listener's result; an empty schema list
        // throws ArrayIndexOutOfBoundsException.
        translate(struct, _schemas[0], monitor);
    }

    protected boolean translate(StructNode struct, Schema s, IProgressMonitor monitor)
    {
        if (_listener != null && !_listener.aboutToTranslate(s))
            return false;
        ElemNode root = elem(null, s.getType() == Schema.Type.RECORD ? s.getName() : "root");
        type(root, s, new HashSet<>());
        struct.setRootElem(root);
        String rep = s.getProp(PROP_DEFAULT_REP);
        Representation r = _defaultRep;
        // The default-rep property must name a Representation constant. An unknown name is
        // reported through the listener, and the constructor's default is then used.
        try {
            if (rep != null)
                r = Representation.valueOf(rep);
        }
        catch (IllegalArgumentException e) {
            if (_listener != null)
                _listener.reportError("Unknown representation " + rep, e);
        }
        // A representation is added and made the default only when the structure has none of that
        // type yet; with no representation resolved, none is added.
        if (r != null && struct.getRepByType(r._repType) == null)
            struct.setDefaultRep(struct.addRep(r._repType, null));
        return _listener == null || _listener.translated(s);
    }

    protected ElemNode elem(ElemNode parent, String name)
    {
        ElemNode e = (ElemNode)_runtime.getType(167).createNode();
        e.setName(name);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    /** Gives e the content of s; a record met again on its own branch is left empty. */
    protected void type(ElemNode e, Schema s, Set<String> records)
    {
        if (s.getDoc() != null && e.getDocumentation() == null)
            e.setDocumentation(s.getDoc());
        switch (s.getType()) {
        case RECORD:
            // The same check as in AvroSchemaImporter: a record already open on this branch leaves
            // the element empty.
            if (!records.add(s.getFullName()))
                return;
            e.setGroupType(1);
            for (Schema.Field f : s.getFields()) {
                ElemNode c = elem(e, f.name());
                if (f.doc() != null)
                    c.setDocumentation(f.doc());
                type(c, f.schema(), records);
            }
            records.remove(s.getFullName());
            break;
        case ARRAY:
        case MAP:
            e.setOccurMinTimes(0);
            e.setOccurMaxTimes(-1);
            // A map is handled like an array: the element repeats and takes the map's value type
            // directly.
            type(e, s.getType() == Schema.Type.ARRAY ? s.getElementType() : s.getValueType(), records);
            break;
        case UNION:
            List<Schema> types = new ArrayList<>(s.getTypes());
            if (types.removeIf(t -> t.getType() == Schema.Type.NULL)) {
                e.setOccurMinTimes(0);
                e.setNullable(true);
            }
            if (types.size() == 1)
                type(e, types.get(0), records);
            else {
                e.setGroupType(3);
                for (Schema alt : types)
                    type(elem(e, alt.getType() == Schema.Type.RECORD ? alt.getName() : alt.getType().getName()), alt, records);
            }
            break;
        // Enums, fixed and all primitives land here and are reported to the listener by element
        // name.
        default:
            e.setDataType(AvroSchemaImporter.dataType(s));
            if (_listener != null)
                _listener.primitiveVisited(e.getName());
        }
    }
}
