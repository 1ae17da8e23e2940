package com.valtano.base;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Identifying paths resolve from a main node and from a root node named like its main node or child; root nodes have no tree parent. */
class FindChildByPathTest {

    public static class Doc extends BaseMainNodeImpl { }

    static BaseNodeImpl node(BaseTypeNode type, String name, BaseNodeImpl parent) {
        BaseNodeImpl n = (BaseNodeImpl)type.createNode();
        n.setName(name);
        if (parent != null)
            parent.addChild(-1, n);
        return n;
    }

    @Test
    void pathsResolveWhateverTheNames() {
        BaseTypeNode docType = new BaseTypeNode(null, 150, "Structure", Doc.class);
        BaseTypeNode elemType = new BaseTypeNode(null, 167, "Element", BaseNodeImpl.class);
        BaseNodeImpl doc = node(docType, "order", null);
        BaseNodeImpl root = node(elemType, "order", doc);
        BaseNodeImpl inner = node(elemType, "order", root);
        BaseNodeImpl x = node(elemType, "x", inner);

        assertSame(root, doc.findChildByPath(root.getIdentifyingPath()));   // "order": not the main node itself
        assertSame(x, doc.findChildByPath(x.getIdentifyingPath()));         // "order/order/x"
        assertSame(x, root.findChildByPath("order/order/x"));               // root-inclusive
        assertSame(x, root.findChildByPath("order/x"));                     // relative
        assertSame(root, root.findChildByPath("order"));                    // its own identifying path
        assertNull(root.findChildByPath("order/y"));

        // a root node has no parent in its tree, yet knows its main node
        assertNull(root.getParentBaseNode());
        assertSame(root, inner.getParentBaseNode());
        assertSame(doc, x.getMainNode());
    }
}
