package com.valtano.transform.runtime;

import com.valtano.base.AppEditor;
import com.valtano.transform.TransformCapSet;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.map.MapTypes;
import com.valtano.transform.struct.StructTypes;

/**
 * Creates the designer's runtime engine with all node types and gives it to the editor.
 */
public class RuntimeFactoryInternal
{
    /**
     * The runtime of editor (null when run without one); options are kept for the callers'
     * compatibility and select nothing here.
     */
    public static RuntimeEngineInternal createRuntime(AppEditor editor, int options)
    {
        RuntimeEngineImpl rt = new RuntimeEngineImpl(editor, TransformCapSet.getInstance().getCap());
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        MapTypes.addTypes(rt, rt.getNodeTypeManager());
        FuncLibrary.addTypes(rt, rt.getNodeTypeManager());
        if (editor != null)
            editor.setRuntime(rt);
        return rt;
    }
}
