package com.valtano.transform.map;

import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.struct.ElemNode;

/**
 * One value in the value-mapping editor (type 282): its name is the value, its description the
 * value's description. An output value holds as children the input values mapped to it; an input
 * value shown under an output value knows the row it came from (its input-side partner).
 */
public class ValueMapElemNode extends BaseNodeImpl
{
    protected boolean          _input;
    protected boolean          _used;
    protected ElemNode         _elemNode;
    protected ValueMapElemNode _inputSidePartner;

    public boolean isInput()
    {
        return _input;
    }

    public void setInput(boolean input)
    {
        _input = input;
    }

    /** True for an input value mapped to some output value. */
    public boolean isUsed()
    {
        return _used;
    }

    public void setUsed(boolean used)
    {
        _used = used;
    }

    public ElemNode getElemNode()
    {
        return _elemNode;
    }

    public void setElemNode(ElemNode elemNode)
    {
        _elemNode = elemNode;
    }

    public ValueMapElemNode getInputSidePartner()
    {
        return _inputSidePartner;
    }

    public void setInputSidePartner(ValueMapElemNode partner)
    {
        _inputSidePartner = partner;
    }

    /** Removing an input value from under an output value frees its row on the input side. */
    public void nodeDelete()
    {
        super.nodeDelete();
        if (_inputSidePartner != null) {
            _inputSidePartner.setUsed(false);
            _inputSidePartner.treeCellModified();
        }
    }
}
