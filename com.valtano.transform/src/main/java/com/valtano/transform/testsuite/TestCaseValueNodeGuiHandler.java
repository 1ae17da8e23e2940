/*
 * Picks the icon for a test case value node from its parent's type number: the test case input
 * icon under a parent of type 264, the output icon under any other parent. The icon is loaded
 * through the editor's icon manager, and the editor is fetched once from the type node when the
 * handler is built.
 */
package com.valtano.transform.testsuite;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.transform.Icons;
import com.valtano.transform.editor.Editor;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCaseValueNodeGuiHandler extends BaseTypeNodeGuiHandler
{
        private static final Logger _log = LoggerFactory.getLogger(TestCaseValueNodeGuiHandler.class);

	protected Editor _editor;

	public TestCaseValueNodeGuiHandler(BaseTypeNode typeNode)
	{
		super(typeNode);
		// Caches the owning editor cast to Editor, so the type node's editor must be an Editor or
		// construction fails with a ClassCastException.
		_editor = (Editor)_typeNode.getEditor();
	}

	/**
	 * Get the icon for nodes represented by this type
	 */
	@Override
	public Image getLabelIcon(BaseNode node)
	{
                int iconNumber;
                // The node must have a parent, because getTypeNumber is called on the result
                // without a null check.
                BaseNode parent = node.getParentBaseNode();
                // 264 is the type number of the test case input node
                if (parent.getTypeNumber() == 264) {
                    iconNumber = Icons.TEST_CASE_INPUT_VALUE;
                }
                else {
                    // Any parent type other than 264 gets the output icon, not only output nodes.
                    iconNumber = Icons.TEST_CASE_OUTPUT_VALUE;
                }
	    
		return _editor.getIconManager().getIcon(iconNumber);
	}
}
