package com.valtano.transform.testsuite;

import org.eclipse.jface.action.Action;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.IBaseTree;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorContributorMap;

/**
 * The GUI handler of test cases (type 262): the popup runs the test case in the Test Execution
 * view (pass/fail), or shows its output with "Accept Results" (the map editor's contributor).
 */
public class TestCaseNodeGuiHandler extends BaseTypeNodeGuiHandler
{
    public TestCaseNodeGuiHandler(BaseTypeNode typeNode)
    {
        super(typeNode);
    }

    protected void initPopupSubclass()
    {
        super.initPopupSubclass();
        if (!(getCurrentNode() instanceof TestCaseNode) || getCurrentNode().getTypeNumber() != 262)
            return;
        final TestCaseNode testCase = (TestCaseNode)getCurrentNode();
        final Editor editor = (Editor)getEditor();
        _popup.appendToGroup("additions", new Action(GuiMessages.TestCaseNodeGuiHandler_Execute) {
            public void run()
            {
                editor.executeTests(testCase);
            }
        });
        if (editor.getCurrentEditorContributor() instanceof EditorContributorMap)
            _popup.appendToGroup("additions", new Action(com.valtano.transform.editor.GuiMessages.EditorContributorMap_TestCastOutput) {
                public void run()
                {
                    ((EditorContributorMap)editor.getCurrentEditorContributor()).uiTestCaseRun(testCase);
                }
            });
    }

    /** Double-clicking a test case executes it. */
    public void doDoubleClick(IBaseTree tree, BaseNode node)
    {
        if (node != null && node.getTypeNumber() == 262)
            ((Editor)getEditor()).executeTests((TestCaseNode)node);
        else
            super.doDoubleClick(tree, node);
    }
}
