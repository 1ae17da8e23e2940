/*
 * Tree label handler for expression nodes. It picks an input, output or invalid reference icon for
 * map element references. Nodes that need attention are drawn in red with a derived font.
 */
package com.valtano.transform.expr;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.gui.GuiUtils;
import com.valtano.transform.Icons;
import com.valtano.transform.editor.Editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gui handler for a basic expression node
 */

public class ExprNodeGuiHandler
    extends BaseTypeNodeGuiHandler
{

  private static final Logger _log = LoggerFactory.getLogger(ExprNodeGuiHandler.class);

  /**
   * Static, so all handlers share one font and one colour, each created only by the first
   * initFonts call.
   */
  protected static Font       _needsAttentionFont;
  protected static Color      _needsAttentionColor;
  
  public ExprNodeGuiHandler(BaseTypeNode typeNode)
  {
    super(typeNode);
    initFonts();
  }
  
  @Override
  protected void initFonts()
  {
    super.initFonts();
    // Inits for the needs attention font
    if (_needsAttentionFont == null)
    {
      // Derived from the handler's base font with normal style.
      _needsAttentionFont = GuiUtils.deriveFont(_baseFont, SWT.NORMAL);
    }    
    if (_needsAttentionColor == null)
      _needsAttentionColor = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
  }

  @Override
  public Image getLabelIcon(BaseNode node)
  {
    if (node instanceof ExprMapElemRefNode)
    {
      Editor e = (Editor)_typeNode.getEditor();
      ExprMapElemRefNode meNode = (ExprMapElemRefNode)node;
      // A reference whose target node is gone gets the invalid icon; otherwise the icon shows
      // whether the map element is on the input or output side.
      if (meNode.getReferencedNode() == null)
      {
        return e.getIconManager().getIcon(Icons.ELEM_REF_INVALID);
      }
      else if (meNode.getMapElem().isInput())
        return e.getIconManager().getIcon(Icons.ELEM_REF_IN);
      else
        return e.getIconManager().getIcon(Icons.ELEM_REF_OUT);
    }

    return super.getLabelIcon(node);
  }

  @Override
  public Font getLabelFont(BaseNode node)
  {
    // Any positive needsAttention count switches to the attention font, and the next method uses
    // the same test to switch to red; every node passed here must be an ExprNode.
    if (((ExprNode)node).needsAttention() > 0)
      return _needsAttentionFont;

    return super.getLabelFont(node);
  }

  @Override
  public Color getLabelForegroundColor(BaseNode node)
  {
    if (((ExprNode)node).needsAttention() > 0)
      return _needsAttentionColor;

    return super.getLabelForegroundColor(node);
  }
}
