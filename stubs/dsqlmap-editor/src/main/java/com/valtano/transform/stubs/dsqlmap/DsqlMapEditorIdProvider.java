// Stand-in for the hosting studio's DSQL map editor: its editor id provider.
package com.valtano.transform.stubs.dsqlmap;

import org.eclipse.core.resources.IFile;

import com.valtano.base.editor.EditorIdProvider;
import com.valtano.transform.editor.dsql.DsqlMapFileUtils;

/** Names DsqlMapEditor for .dsqlmap files, no editor for any other file. */
public class DsqlMapEditorIdProvider implements EditorIdProvider
{
    public static final String EDITOR_ID = "com.valtano.transform.stubs.dsqlmap.editor";

    public String getEditorId(IFile file)
    {
        return DsqlMapFileUtils.isDsqlMap(file) ? EDITOR_ID : null;
    }
}
