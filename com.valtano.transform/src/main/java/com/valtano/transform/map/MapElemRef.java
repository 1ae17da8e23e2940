package com.valtano.transform.map;

/**
 * One input-to-output link: the output element's expression refers _count times to the input
 * element. Equal when both ends are.
 */
public class MapElemRef
{
    public MapElemNode _inputElem;
    public MapElemNode _outputElem;
    public int         _count;

    public MapElemRef(MapElemNode inputElem, MapElemNode outputElem, int count)
    {
        _inputElem = inputElem;
        _outputElem = outputElem;
        _count = count;
    }

    public boolean equals(Object o)
    {
        return o instanceof MapElemRef && ((MapElemRef)o)._inputElem == _inputElem
               && ((MapElemRef)o)._outputElem == _outputElem;
    }

    public int hashCode()
    {
        return System.identityHashCode(_inputElem) * 31 + System.identityHashCode(_outputElem);
    }

    public String toString()
    {
        return _inputElem + " -> " + _outputElem;
    }
}
