package com.valtano.transform.namespacecontainer;

import com.valtano.base.BaseNodeImpl;

/**
 * A namespace (type 222): its prefix is the node name. The namespace root (221) is of this class too.
 */
public class NamespaceNode extends BaseNodeImpl
{
    protected String                 _namespaceUri;
    protected String                 _directory;
    protected boolean                _madeUp;
    protected NamespaceContainerNode _container;

    public String getNamespaceUri() { return _namespaceUri; }
    public void setNamespaceUri(String uri) { _namespaceUri = uri; }
    /** The folder (under a structure folder) for structures of this namespace. */
    public String getDirectory() { return _directory; }
    public void setDirectory(String directory) { _directory = directory; }
    /** True when the prefix was invented (the schema gave none). */
    public boolean isMadeUp() { return _madeUp; }
    public void setMadeUp(boolean madeUp) { _madeUp = madeUp; }

    public String getPrefix()
    {
        return getName();
    }

    /** The container set by its editor, else the file the node is in. */
    public NamespaceContainerNode getNamespaceContainer()
    {
        if (_container != null)
            return _container;
        return getMainNode() instanceof NamespaceContainerNode ? (NamespaceContainerNode)getMainNode() : null;
    }

    public void setNamespaceContainer(NamespaceContainerNode container)
    {
        _container = container;
    }
}
