/*
 * Produces the result tree of one map run. produce first checks that the map has an output
 * structure with a root element and an output map element. It then reads the input document
 * through the input representation, when there is an input structure with a root. Last, it
 * evaluates the output map element tree with a MapEvaluator against that input. produce reads
 * _showInput, which only compileShowElem sets, so the show-input mode takes effect only when
 * compileShowElem ran before it. Every problem found here is added as a status item, and the run
 * ends with a null result.
 */
package com.valtano.transform.runtime;

import com.valtano.base.BaseNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.func.MapEvaluator;
import com.valtano.transform.runtime.rep.DataNode;
import com.valtano.transform.runtime.rep.DatabaseFormat;
import com.valtano.transform.runtime.rep.DatabaseRepRuntimeImpl;
import com.valtano.transform.runtime.rep.ElemInfo;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

/**
 * Runs a map: reads the input document by the input representation, evaluates the output map
 * elements and writes the output by the output representation (or the given write runtime).
 */
public class MapRuntimeImpl extends MapOrStructRuntimeImpl implements MapRuntimeInternal
{
    /**
     * The map this runtime runs; it is fixed when the runtime is made.
     */
    protected final MapNode _map;
    /**
     * True when the element being shown belongs to the map's input structure. While it is true,
     * produce returns the read input instead of evaluating the map.
     */
    protected boolean       _showInput;

    public MapRuntimeImpl(RuntimeEngineInternal runtime, MapNode map)
    {
        super(runtime);
        _map = map;
    }

    public MapNode getMapNode()
    {
        return _map;
    }

    /** The map's workspace path, by which a called map's test context finds it. */
    public String getName()
    {
        // Uses the resource's full workspace path when the map has a resource, otherwise the map's
        // own name.
        return (_map.getResource() != null) ? _map.getResource().getFullPath().toString() : _map.getName();
    }

    public boolean isUseOutputValidation()
    {
        return _map.isUseOutputValidation();
    }

    /** Showing an input element: the run writes the input document instead of the map's output. */
    public void compileShowElem(MapExecutionContextInternal ec, BaseNode node, StructNode struct)
    {
        // The test is identity with this map's input structure, not equality. Showing the output
        // structure, or any other structure, leaves the flag false, so the map is evaluated. Each
        // call overwrites the flag.
        _showInput = (struct != null && struct == _map.getInputStruct());
        // This only reports the problem; produce checks the structures again on its own.
        if (struct == null || struct.getRootElem() == null)
            ec.getExecutionStatusInternal().addItem(4, StatusItemImpl.CODE_RULE, null, 1).addNode(_map)
                .addDescription(4, null, "The map has no structure on this side");
    }

    /**
     * An explicit representation wins over the structure's effective one. The result is null when
     * neither exists, or when the representation has no runtime.
     */
    protected static RepRuntime repOf(RepNode rep, StructNode struct)
    {
        if (rep == null && struct != null)
            rep = struct.getEffectiveRep();
        return (rep != null) ? rep.getRepRuntime() : null;
    }

    protected RepRuntime getDefaultOutputRep()
    {
        return repOf(_map.getOutputRep(), _map.getOutputStruct());
    }

    protected BaseNode getDefaultOutputRoot()
    {
        return _map.getOutputMapElem();
    }

    @Override
    protected DataNode produce(MapExecutionContextInternal ec)
    {
        StructNode in = _map.getInputStruct();
        StructNode out = _map.getOutputStruct();
        ExecutionStatusInternal status = ec.getExecutionStatusInternal();
        // All three are needed: the root element builds the output info, and the output map
        // element is the root of evaluation.
        if (out == null || out.getRootElem() == null || _map.getOutputMapElem() == null)
        {
            status.addItem(4, StatusItemImpl.CODE_RULE, null, 2).addNode(_map)
                .addDescription(4, null, "The map has no output structure");
            return null;
        }
        DataNode input = null;
        // Without an input structure the map still runs, and the evaluator gets a null input.
        if (in != null && in.getRootElem() != null)
        {
            RepRuntime rep = repOf(_map.getInputRep(), in);
            if (rep == null)
            {
                status.addItem(4, StatusItemImpl.CODE_RULE, null, 1).addNode(in)
                    .addDescription(4, null, "The input structure has no representation");
                return null;
            }
            input = MapInputReader.read(ec, in, _map, rep, RepRuntimeImpl.buildInfo(in.getRootElem()));
            // A null input ends the run here without a status item of its own.
            if (input == null)
                return null;
            // Show-input mode returns the input tree before any output info is built.
            if (_showInput)
                return input;
        }
        ElemInfo outRoot = RepRuntimeImpl.buildInfo(out.getRootElem());
        // A write runtime set from outside takes precedence over the map's own output
        // representation.
        RepRuntime outRep = (_overrideIoWriteRuntime != null) ? _overrideIoWriteRuntime.getRepRuntime() : getDefaultOutputRep();
        // The test runs on whichever runtime was chosen, so an override that writes to a database
        // also switches the output info to table form.
        if (outRep instanceof DatabaseRepRuntimeImpl)
            DatabaseFormat.table(outRoot);
        MapElemNode root = _map.getOutputMapElem();
        // Each run gets a new evaluator holding the context, the input tree and the output element
        // info.
        return new MapEvaluator(ec, input, outRoot).evaluate(root);
    }
}
