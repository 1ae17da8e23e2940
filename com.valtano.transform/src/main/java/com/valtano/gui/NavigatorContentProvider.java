/*
 * Supplies both the tree content and the labels for the program's workspace viewers, as one
 * object. getChildren goes from the workspace root to its projects, from containers to their
 * filtered members, from a typed file to the children of its main node's root (only when the
 * file's node type always has children), and from a node to its children. getParent undoes each of
 * these steps, so a top-level node leads back to its file. File handling depends on the current
 * editor's runtime being present and not closed. Without that runtime, files are plain leaves with
 * workbench names and icons.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Content and labels of the workspace as the program shows it (navigator, resource and node
 * choosers, search results): projects, folders and files without the hidden ones, the files of
 * node types whose nodes always have children open onto those nodes, and nodes show their
 * children. Files of node types are named without extension and get the type's icon.
 */
public class NavigatorContentProvider extends LabelProvider implements ITreeContentProvider
{
    /** Option: labels also give the folder of a resource (flat lists). */
    public static final int WITH_PATH = 1;

    protected int                    _options;
    protected WorkbenchLabelProvider _resourceLabels = new WorkbenchLabelProvider();

    public NavigatorContentProvider()
    {
        this(0);
    }

    public NavigatorContentProvider(int options)
    {
        _options = options;
    }

    protected AppRuntime getRuntime()
    {
        // getEditor() is asked twice; with no editor the result is null, and typeOf then treats
        // every file as an ordinary resource.
        return AppEditorHelper.getEditor() == null ? null : AppEditorHelper.getEditor().getRuntime();
    }

    /** The node type of a file, or null. */
    protected BaseTypeNode typeOf(Object element)
    {
        AppRuntime rt = getRuntime();
        // Only files can have a type, and only while a runtime exists and is open; any other
        // element gives null.
        return element instanceof IFile && rt != null && !rt.isClosed()
                ? rt.getResourceType((IFile)element) : null;
    }

    /** The resources shown: hidden (dot) and derived ones left out. */
    public Object[] filterTDMResources(IResource[] resources)
    {
        // Drops names beginning with '.', derived resources and team-private ones, and keeps the
        // order of the input.
        List<IResource> shown = new ArrayList<>();
        for (IResource r : resources)
            if (!r.getName().startsWith(".") && !r.isDerived() && !r.isTeamPrivateMember())
                shown.add(r);
        return shown.toArray();
    }

    public Object[] getElements(Object input)
    {
        return getChildren(input);
    }

    public Object[] getChildren(Object parent)
    {
        try {
            // Projects come back unfiltered, so a project whose name starts with '.' is still
            // listed.
            if (parent instanceof IWorkspaceRoot)
                return ((IWorkspaceRoot)parent).getProjects();
            // A closed project or a missing folder gives no children rather than reaching
            // members(); a CoreException from members() also gives an empty array.
            if (parent instanceof IContainer)
                return ((IContainer)parent).isAccessible()
                        ? filterTDMResources(((IContainer)parent).members()) : new Object[0];
        }
        catch (CoreException e) {
            return new Object[0];
        }
        if (parent instanceof IFile) {
            BaseTypeNode type = typeOf(parent);
            if (type == null || !type.isAlwaysHasChildren())
                return new Object[0];
            // getRuntime() is not null here, because typeOf returns a type only when a runtime
            // exists. FIND_CREATE lets the runtime create the main node if needed. The root's
            // children are returned, so the root itself never shows under the file.
            BaseMainNode node = getRuntime().findMainNode((IFile)parent, null, AppRuntime.FIND_CREATE);
            return node == null ? new Object[0] : node.getMainNodeRoot().childrenArray();
        }
        if (parent instanceof BaseNode)
            return ((BaseNode)parent).childrenArray();
        return new Object[0];
    }

    public Object getParent(Object element)
    {
        if (element instanceof IResource)
            return ((IResource)element).getParent();
        if (!(element instanceof BaseNode))
            return null;
        BaseNode node = (BaseNode)element;
        BaseNode parent = node.getParentBaseNode();
        BaseMainNode main = node.getMainNode();
        // Mirrors getChildren: a node directly under the main node's root, or one with no parent,
        // reports the main node's file as its parent. A node without a main node has no parent.
        if (parent == null || (main != null && parent == main.getMainNodeRoot()))
            return main == null ? null : main.getResource();
        return parent;
    }

    public boolean hasChildren(Object element)
    {
        // Only accessibility is checked, so an empty open folder still shows an expander. A typed
        // file gets one from its type alone, without loading the node.
        if (element instanceof IContainer)
            return ((IContainer)element).isAccessible();
        if (element instanceof IFile) {
            BaseTypeNode type = typeOf(element);
            return type != null && type.isAlwaysHasChildren();
        }
        return element instanceof BaseNode && ((BaseNode)element).getChildCount() > 0;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }

    @Override
    public String getText(Object element)
    {
        if (element instanceof BaseNode)
            return ((BaseNode)element).getName();
        if (!(element instanceof IResource))
            return super.getText(element);
        IResource r = (IResource)element;
        String text = typeOf(r) != null ? BaseTypeNode.getNameSansExtension((IFile)r) : r.getName();
        // For example, with WITH_PATH a plain file b.txt in /proj/sub reads "b.txt - proj/sub",
        // because makeRelative drops the leading slash. A project's parent is the root, so it gets
        // no suffix.
        if ((_options & WITH_PATH) != 0 && r.getParent() != null
                && r.getParent().getType() != IResource.ROOT)
            text += " - " + r.getParent().getFullPath().makeRelative();
        return text;
    }

    @Override
    public Image getImage(Object element)
    {
        // A node uses its type's handler to get an icon for that node, and a typed file uses the
        // handler's general icon. A handler that is not a GuiHandler, or a null icon, falls back
        // to the workbench icon.
        Object gh = null;
        if (element instanceof BaseNode)
            gh = ((BaseNode)element).getBaseTypeNode().getGuiHandler();
        else if (typeOf(element) != null)
            gh = typeOf(element).getGuiHandler();
        if (gh instanceof GuiHandler) {
            Image image = element instanceof BaseNode
                    ? ((GuiHandler)gh).getLabelIcon((BaseNode)element) : ((GuiHandler)gh).getIcon();
            if (image != null)
                return image;
        }
        return _resourceLabels.getImage(element);
    }

    @Override
    public void dispose()
    {
        // The workbench label provider is made for each instance, so it is disposed here along
        // with the instance.
        _resourceLabels.dispose();
        super.dispose();
    }
}
