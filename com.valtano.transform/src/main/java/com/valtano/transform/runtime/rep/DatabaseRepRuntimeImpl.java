package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.rep.db.DatabaseRepNode;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.struct.RepNode;

import java.util.Properties;

import javax.xml.transform.OutputKeys;

/**
 * The database representation (174): a structure's table, read and written through JDBC as its
 * database definition says. Only a map's output is stored; showing values (a structure or input
 * element as the root) writes nothing.
 */
public class DatabaseRepRuntimeImpl extends RepRuntimeImpl
{
    public DatabaseRepRuntimeImpl(AppRuntime runtime, RepNode repNode)
    {
        super(runtime, repNode, 174);
    }

    @Override
    protected DocFormat createFormat()
    {
        return new DatabaseFormat((DatabaseRepNode)_repNode);
    }

    @Override
    public TreeSerializer newWriter(Properties props, MapExecutionContextInternal ec, BaseNode root)
    {
        Properties p = (props != null) ? props : new Properties();
        DatabaseFormat f = (DatabaseFormat)format();
        f._store = root instanceof MapElemNode && !((MapElemNode)root).isInput();
        TreeSerializer s = f.newSerializer(buildInfo(toElemNode(root)), p);
        s.setEncoding(p.getProperty(OutputKeys.ENCODING, getEncoding()));
        if (ec != null)
            s.setStatus(ec.getExecutionStatusInternal());
        return s;
    }

    /** The rows are shown from the events, not from a written text. */
    @Override
    public boolean isShowOutputStreamResult()
    {
        return false;
    }
}
