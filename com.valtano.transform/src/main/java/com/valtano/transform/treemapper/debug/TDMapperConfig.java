/*
 * Supplies the tree mapper with its per-side providers and line-drawing settings. Each call builds
 * new objects, and the content and label roles for a side get separate
 * TDMapperLabelAndContentProvider instances rather than a shared one.
 */
package com.valtano.transform.treemapper.debug;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperConfiguration;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;

/**
 * The Mapper Configuration for the tree mapper
 */
public class TDMapperConfig implements TreeMapperConfiguration
{

	@Override
	public ITreeContentProvider getContentProvider(TreeMapper.Side side)
	{
		return new TDMapperLabelAndContentProvider(side);
	}

	@Override
	public IBaseLabelProvider getLabelProvider(TreeMapper.Side side)
	{
		return new TDMapperLabelAndContentProvider(side);
	}

	@Override
	public MappingRendererConfig getMappingRendererConfig()
	{
		// Returns a new renderer config each time; it holds no state, so every instance draws
		// lines the same way.
		return new TDMappingRendererConfig();
	}

	@Override
	public void dispose()
	{

	}

}
