package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.struct.RepNode;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The flat (delimited or positional) representation (173). When its node asks for it, the texts
 * that end each field are recorded while reading (the "flat parsing rules").
 */
public class DelimitedRepRuntimeImpl extends RepRuntimeImpl
{
    protected Map<String, List<String>> _recordedStopLists;

    public DelimitedRepRuntimeImpl(AppRuntime runtime, RepNode repNode)
    {
        super(runtime, repNode, 173);
    }

    @Override
    protected DocFormat createFormat()
    {
        DelimitedFormat f = new DelimitedFormat();
        if (_repNode instanceof DelimitedRepNode)
        {
            DelimitedRepNode r = (DelimitedRepNode)_repNode;
            if (r.getDelimiter() != null && !r.getDelimiter().isEmpty())
                f._delimiter = r.getDelimiter();
            // Platform line breaks: any line break is read
            f._newLine = (r.getNewLineType() == 0) ? null : DocFormat.newLineFor(r.getNewLineType(), r.getNewLine());
            f._numRowsSkip = r.getNumRowsSkip();
            f._outputHeader = r.isOutputDelimitedHeader();
            f._positional = r.isPositional();
            Character pad = DocFormat.firstChar(r.getPadChar());
            f._padChar = (pad != null) ? pad : ' ';
            f._recordStopLists = r.isRecordStopLists();
            f._impliedDecimalSign = r.isOutputImpliedDecimalSign();
        }
        return f;
    }

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        DelimitedFormat f = (DelimitedFormat)format();
        DataNode doc = f.read(in, systemId, setRecord(root), status);
        if (f._recordStopLists)
            _recordedStopLists = f.getRecordedStopLists();
        return doc;
    }

    /** The stop list of each field from the last read, or null when not recorded. */
    public Map<String, List<String>> getRecordedStopLists()
    {
        return _recordedStopLists;
    }
}
