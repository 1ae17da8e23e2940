package com.valtano.transform.editor.compare;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.IResourceProvider;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.compare.structuremergeviewer.IStructureCreator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * Makes the comparable tree of a structure file (one side of a compare): the file's structure is
 * read through the runtime and its elements become {@link Element}s, paired by name between the
 * sides. An element with children has, as first child, an Element standing for its own properties,
 * so that the differencer compares them too.
 */
public class StructStructureCreator implements IStructureCreator
{
    public static class Element implements IStructureComparator, ITypedElement
    {
        public ElemNode  _elemNode;
        /** True for the child that stands for the properties of its parent's element. */
        protected boolean _self;

        public Element(ElemNode elemNode, boolean self)
        {
            _elemNode = elemNode;
            _self = self;
        }

        public Object[] getChildren()
        {
            List<Object> children = new ArrayList<>();
            if (!_self) {
                for (Object c : _elemNode.getChildren()) {
                    if (c instanceof ElemNode)
                        children.add(new Element((ElemNode)c, false));
                }
                if (!children.isEmpty())
                    children.add(0, new Element(_elemNode, true));
            }
            return children.toArray();
        }

        public boolean equals(Object o)
        {
            return o instanceof Element && ((Element)o)._self == _self
                && _elemNode.getName().equals(((Element)o)._elemNode.getName());
        }

        public int hashCode()
        {
            return _elemNode.getName().hashCode() + (_self ? 1 : 0);
        }

        public String getName()
        {
            return _elemNode.getName();
        }

        public Image getImage()
        {
            return null;
        }

        public String getType()
        {
            return _elemNode.getChildCount() > 0 && !_self ? FOLDER_TYPE : "elem";
        }

        public String toString()
        {
            return _elemNode.getIdentifyingPath() + (_self ? " (properties)" : "");
        }
    }

    public String getName()
    {
        return "Structure Compare";
    }

    /** The root element of the structure in input (an IStreamContentAccessor), or null when it holds none. */
    public IStructureComparator getStructure(Object input)
    {
        if (!(input instanceof IStreamContentAccessor))
            return null;
        IProject project = input instanceof IResourceProvider && ((IResourceProvider)input).getResource() != null
            ? ((IResourceProvider)input).getResource().getProject() : null;
        try (InputStream in = ((IStreamContentAccessor)input).getContents()) {
            BaseMainNode node = in == null ? null : AppEditorHelper.getEditor().getRuntime().materializeMainNode(in,
                ((ITypedElement)input).getName(), project);
            ElemNode root = node instanceof StructNode ? ((StructNode)node).getRootElem() : null;
            return root == null ? null : new Element(root, false);
        }
        catch (CoreException | IOException e) {
            throw new IllegalStateException("Cannot read " + ((ITypedElement)input).getName(), e);
        }
    }

    /** The element of input at the path of node's element, or null. */
    public IStructureComparator locate(Object node, Object input)
    {
        Element root = (Element)getStructure(input);
        if (!(node instanceof Element) || root == null)
            return null;
        ElemNode e = ((Element)node)._elemNode;
        ElemNode found = e.getParentBaseNode() instanceof ElemNode
            ? root._elemNode.getStructNode().findElem(e.getIdentifyingPath()) : root._elemNode;
        return found == null ? null : new Element(found, ((Element)node)._self);
    }

    /** A text of the element's properties, for text comparison. */
    public String getContents(Object node, boolean ignoreWhitespace)
    {
        ElemNode e = ((Element)node)._elemNode;
        return e.getName() + " " + e.getOccurText() + " " + e.getSizeText() + " " + e.getGroupTypeAsString() + " "
            + e.getElemTypeAsString() + (e.getDescription() == null ? "" : " " + e.getDescription());
    }

    public void save(IStructureComparator node, Object input)
    {
        // structures are not edited in the compare viewer (its copy actions do nothing)
    }
}
