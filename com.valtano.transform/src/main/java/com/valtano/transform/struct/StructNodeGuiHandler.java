package com.valtano.transform.struct;

import org.eclipse.jface.action.Action;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.transform.editor.Editor;

/**
 * The menu of a structure (150) adds Generate Sample: a sample document made by a Java class of
 * the user's (Editor.runAddJavaSample, the Java fragment's AddJavaSample).
 */
public class StructNodeGuiHandler extends BaseTypeNodeGuiHandler
{
    public StructNodeGuiHandler(BaseTypeNode typeNode)
    {
        super(typeNode);
    }

    protected void initPopupSubclass()
    {
        super.initPopupSubclass();
        final BaseNode node = getCurrentNode();
        if (node instanceof StructNode && canWrite()) {
            _popup.appendToGroup("group.new", new Action(GuiMessages.StructNodeGuiHandler_GenerateSample)
            {
                public void run()
                {
                    ((Editor)getEditor()).runAddJavaSample((StructNode)node);
                }
            });
        }
    }
}
