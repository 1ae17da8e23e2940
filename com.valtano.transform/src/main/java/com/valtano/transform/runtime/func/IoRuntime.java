package com.valtano.transform.runtime.func;

import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapOrStructRuntimeInternal;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * The reading or writing of a document by a map: which element is the document's root, in which
 * representation, and the I/O expression that directs it.
 */
public class IoRuntime
{
    protected final MapOrStructRuntimeInternal  _mapRuntime;
    protected final MapExecutionContextInternal _ec;
    protected final RuntimeElemNode             _elem;
    protected RuntimeElemNode                   _rootElem;
    protected RepRuntime                        _repRuntime;
    protected ExprNode                          _ioExpr;

    public IoRuntime(MapOrStructRuntimeInternal mapRuntime, MapExecutionContextInternal ec, RuntimeElemNode elem)
    {
        _mapRuntime = mapRuntime;
        _ec = ec;
        _elem = elem;
    }

    /**
     * Completes the set-up: the document's root element and its representation (rep, else the
     * effective representation of the root's structure). False, with an error in the status, when
     * there is no representation.
     */
    public boolean finishSetup(MapExecutionContextInternal ec, ExprNode ioExpr, RuntimeElemNode rootElem, IoRuntime io,
                               RepRuntime rep)
    {
        _ioExpr = ioExpr;
        _rootElem = rootElem;
        _repRuntime = rep;
        if (_repRuntime == null)
        {
            ElemNode e = RepRuntimeImpl.toElemNode(rootElem != null ? rootElem : _elem);
            StructNode struct = (e != null) ? e.getStructNode() : null;
            if (struct != null && struct.getEffectiveRep() != null)
                _repRuntime = RepRuntimeFactory.createRepRuntime(struct.getEffectiveRep());
        }
        if (_repRuntime == null)
        {
            ec.getExecutionStatusInternal().addItem(4, StatusItemImpl.CODE_WRITE_FAILED, null, 2)
                .addDescription(3, "representation", "no representation for the output").addNode(rootElem);
            return false;
        }
        return true;
    }

    public RepRuntime getRepRuntime()
    {
        return _repRuntime;
    }

    public RuntimeElemNode getRootElem()
    {
        return _rootElem;
    }

    public ExprNode getIoExpr()
    {
        return _ioExpr;
    }
}
