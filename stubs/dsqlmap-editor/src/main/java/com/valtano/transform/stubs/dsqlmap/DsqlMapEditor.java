// Stand-in for the hosting studio's DSQL map editor: the editor itself.
package com.valtano.transform.stubs.dsqlmap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

import com.valtano.transform.editor.dsql.DsqlMapEditorInput;

/**
 * Shows and edits the text of a .dsqlmap file; opened with the flag to synchronize the map with its
 * structures, it says so in its title, as the studio's editor has nothing here to synchronize with.
 */
public class DsqlMapEditor extends TextEditor
{
    @Override
    protected void doSetInput(IEditorInput input) throws CoreException
    {
        super.doSetInput(input);
        if (input instanceof DsqlMapEditorInput && ((DsqlMapEditorInput)input).isSyncMapWithStructuresOnOpen())
            setPartName(input.getName() + " [sync]");
    }
}
