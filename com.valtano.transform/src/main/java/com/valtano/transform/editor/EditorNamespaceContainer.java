/*
 * Sets up the node-properties editor for a namespace container node: without expressions or a
 * test-document panel, with a tree rooted at the container's namespace root but not showing that
 * root, and with the first namespace selected when one exists.
 */
package com.valtano.transform.editor;

import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorNamespaceContainer extends EditorNodeProps
{
    private static final Logger _log = LoggerFactory
        .getLogger(EditorNamespaceContainer.class);

    public static final String ID = "com.valtano.transform.namespaceContainerEditor";

    public EditorNamespaceContainer()
    {
        _usesExprs = false;
        _usesTestDocPanel = false;
    }

    @Override
    protected int getInitialDisplayType()
    {
        return 0;
    }

    public Class getExpectedClass()
    {
        // The delegate's init uses this to reject main nodes that are not this class or a
        // subclass.
        return NamespaceContainerNode.class;
    }

    /**
     * Set up the namespace tree
     */
    protected void createComponents(Composite parent)
    {
        super.createComponents(parent);

        _treeNodes.setName(GuiMessages.EditorNamespaceContainer_Namespaces);
        _treeNodes.setType(5);
        // With the root hidden, its children appear as the top-level entries of the tree.
        _treeNodes.setRootVisible(false);

        _treeNodes.setTreePopupType(_editor.getRuntime().getType(222));
    }

    @Override
    protected void init()
    {
        super.init();

        NamespaceContainerNode nsContainerNode = (NamespaceContainerNode)_mainNode;

        NamespaceNode nsRoot = nsContainerNode.getNamespaceRoot();

        // The root's link to its container is set only when missing, so an existing link is left
        // as it is.
        if (nsRoot.getNamespaceContainer() == null)
        {
            nsRoot.setNamespaceContainer(nsContainerNode);
        }

        _treeNodes.setRootNode(nsRoot);

        // An empty container starts with nothing selected, since there is no child at index 0.
        if (nsRoot.getChildCount() > 0)
        {
            setCurrentSelectedTopNode(nsRoot.getChildAt(0));
        }

        refresh();
    }

    @Override
    protected void initNodeType()
    {
        _nodeType = _editor.getRuntime().getType(222);
    }

    protected int getCapabilityCategory()
    {
        return 14;
    }

}
