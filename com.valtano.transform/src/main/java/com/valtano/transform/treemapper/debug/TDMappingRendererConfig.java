/*
 * Draws every mapping line in the tree mapper with a fixed width of 2 and the system dark cyan
 * colour, ignoring which mapping item is drawn.
 */
package com.valtano.transform.treemapper.debug;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;

public class TDMappingRendererConfig implements MappingRendererConfig
{

	/*
	 * (non-Javadoc)
	 *
	 * @see org.talend.transform.treemapper.renderer.MappingRendererConfig#getWidth(java.lang.Object)
	 */
	@Override
	public int getWidth(Object mappingItem)
	{
		return 2;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.talend.transform.treemapper.renderer.MappingRendererConfig#getColor(java.lang.Object)
	 */
	@Override
	public Color getColor(Object mappingItem)
	{
		// System colours belong to the Display, so this colour must not be disposed by callers.
		return Display.getDefault().getSystemColor(SWT.COLOR_DARK_CYAN);
	}

}
