package com.valtano.transform.namespacecontainer;

import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;

/**
 * A namespace container file (type 220): a default namespace URI and, under its namespace root
 * (221), the prefix/URI pairs (222).
 */
public class NamespaceContainerNode extends BaseMainNodeImpl
{
    protected String _defaultNamespaceUri;

    public String getDefaultNamespaceUri()
    {
        return _defaultNamespaceUri;
    }

    public void setDefaultNamespaceUri(String uri)
    {
        _defaultNamespaceUri = uri;
    }

    /** The node holding the namespaces; made on first use. */
    public NamespaceNode getNamespaceRoot()
    {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof NamespaceNode)
                return (NamespaceNode)getChildAt(i);
        }
        BaseTypeNode type = getRuntime().getType(221);
        NamespaceNode root = (NamespaceNode)type.createNode();
        root.setName(type.getName());
        addChild(-1, root);
        return root;
    }

    /** The namespace with the URI, or null. */
    public NamespaceNode findNamespaceByUri(String uri)
    {
        NamespaceNode root = getNamespaceRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            NamespaceNode ns = (NamespaceNode)root.getChildAt(i);
            if (uri != null && uri.equals(ns.getNamespaceUri()))
                return ns;
        }
        return null;
    }

    /** Adds a namespace (prefix, URI) under the root and returns it. */
    public NamespaceNode addNamespace(String prefix, String uri)
    {
        NamespaceNode ns = (NamespaceNode)getRuntime().getType(222).createNode();
        ns.setName(prefix);
        ns.setNamespaceUri(uri);
        ((BaseNodeImpl)getNamespaceRoot()).addChild(-1, ns);
        modified(0);
        return ns;
    }
}
