package com.valtano.gui;

import com.valtano.base.IBaseTree;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * What the editor keeps about a navigator view it is hooked to: the view and its perspective, the
 * listeners it added to the viewer (removed again when unhooked) and the viewer as a node tree.
 */
public class NavigatorInfo
{
    public String                    _viewerId;
    public String                    _perspectiveId;
    public CommonNavigator           _cn;
    /** Set to skip the next selection event of the viewer (a selection made by the program). */
    public boolean                   _ignoreNextSelection;
    public ISelectionChangedListener _navSelectionListener;
    public IDoubleClickListener      _navDoubleClickListener;
    public ITreeViewerListener       _navExpansionListener;
    public IBaseTree                 _navTreeAdaptor;
}
