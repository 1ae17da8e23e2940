package com.valtano.gui;

import com.valtano.base.IBaseTree;

/** Told when the items a tree shows change (expand, collapse, new content, scrolling). */
public interface VisibleChangeListener
{
    void itemsChanged(IBaseTree tree);
}
