/*
 * Shows one side of a map in the tree mapper: the input is a MapNode, and its only top-level
 * element is the input root on the left side or the output root otherwise. Everything else comes
 * from LabelAndContentProviderImpl, apart from images, which are turned off.
 */
package com.valtano.transform.treemapper.debug;

import com.valtano.gui.LabelAndContentProviderImpl;
import com.valtano.transform.map.MapNode;

import org.eclipse.swt.graphics.Image;
import org.talend.transform.treemapper.TreeMapper;

/**
 * Label and Content provider
 */
public class TDMapperLabelAndContentProvider extends LabelAndContentProviderImpl
{

	private TreeMapper.Side side;

	public TDMapperLabelAndContentProvider(TreeMapper.Side side)
	{
		this.side = side;
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object node)
	{
		// The input must be a MapNode, as TDMapperContentProvider passes on for both sides.
		MapNode map = (MapNode)node;
		Object root;
		if (side.isLeft())
		{
			root = map.getInputMapElem();
		}
		else
		{
			root = map.getOutputMapElem();
		}
		return new Object[] { root };
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object obj)
	{
		// for now no images
		return null;
	}

}
