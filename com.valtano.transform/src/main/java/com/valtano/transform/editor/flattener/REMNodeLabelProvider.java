package com.valtano.transform.editor.flattener;

import com.valtano.transform.TransformPlugin;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.avro.flattener.model.REMNode;

/**
 * Provides the element text shown for each node. If the show types
 * option is set, displays the type in square brackets after the name, if this
 * is an array or map.
 * <p>
 * The name is displayed in a bold font, if the element is within the pivoting
 * sub-document.
 * <p>
 * An icon is also shown indicated if this is a repeating element or a simple
 * one, with a mark, if it is within the pivot.
 * 
 */
public class REMNodeLabelProvider extends StyledCellLabelProvider {
	/**
	 * Created here, so this provider owns the colour and must release it in dispose.
	 */
	private Color typeColor = new Color(Display.getDefault(), 150, 150, 150);

	private static final String TYPE_BEGIN = "["; //$NON-NLS-1$
	private static final String TYPE_END = "]"; //$NON-NLS-1$

	private boolean displayTypes;

	public REMNodeLabelProvider(boolean displayTypes) {
		super();
		this.displayTypes = displayTypes;
	}

	public void setDisplayTypes(boolean displayTypes) {
		this.displayTypes = displayTypes;
	}

	public void update(final ViewerCell cell) {
		final REMNode node = (REMNode) cell.getElement();
		cell.setText(getText(node));
		cell.setImage(getImage(node));
		cell.setStyleRanges(getStyleRanges(node));
	}

	protected String getText(final REMNode node) {
		final StringBuilder buf = new StringBuilder();
		buf.append(node.getRelativeOriginalPath());
		// The type suffix is added only for arrays and maps, and only while types are displayed.
		if (displayTypes && node.isRepeatableElement()) {
			buf.append("   "); //$NON-NLS-1$
			buf.append(TYPE_BEGIN);
			buf.append(getNodeType(node));
			buf.append(TYPE_END);
		}
		return buf.toString();
	}

	/**
	 * Any repeatable node that is not an array is labelled as a map.
	 */
	protected String getNodeType(final REMNode node) {
		if (node.getAvroType() == REMNode.AvroType.ARRAY)
			return Messages.getMessage("editor.rem.column.label.nodes.array");
		else
			return Messages.getMessage("editor.rem.column.label.nodes.map");
	}

	/**
	 * The text is rebuilt here, so the ranges always match what getText returns. For example, a
	 * name "items" with types shown gives "items   [array]": the name range is 0 to 8, covering
	 * the three spaces, and the type range starts at 8 with length 7.
	 */
	protected StyleRange[] getStyleRanges(final REMNode node) {
		final String text = getText(node);
		int nameLength = -1;
		int typePos = -1;
		int typeLength = -1;
		if (displayTypes && node.isRepeatableElement()) {
			typePos = text.indexOf(TYPE_BEGIN);
			// The name range runs up to the bracket, so the three separating spaces stay in the
			// name style.
			nameLength = typePos;
			typeLength = text.indexOf(TYPE_END) - typePos + 1;
		} else {
			nameLength = text.length();
		}
		final Color foregroundColor = Display.getDefault().getSystemColor(
				SWT.DEFAULT);
		final Color backgroundColor = Display.getDefault().getSystemColor(
				SWT.COLOR_WHITE);
		final StyleRange nameStyle = new StyleRange(0, nameLength,
				foregroundColor, backgroundColor);
		if (node.isInPivot()) {
			nameStyle.font = getBoldFont();
		}
		// A type range exists only when typePos was set; otherwise it stays at -1 and only the
		// name range is returned.
		if (typePos > 0) {
			final StyleRange labelStyle = new StyleRange(typePos, typeLength,
					typeColor, backgroundColor);
			return new StyleRange[] { nameStyle, labelStyle };
		}
		return new StyleRange[] { nameStyle };
	}

	private Font getBoldFont() {
		final FontRegistry fr = JFaceResources.getFontRegistry();
		final Font boldFont = fr
				.getBold(JFaceResources.DEFAULT_FONT);
		return boldFont;
	}

	/**
	 * Chooses one of four icons, based on whether the node repeats and whether it is within the
	 * pivot.
	 */
	public Image getImage(final REMNode node) {
		if (node.isRepeatableElement()) {
			if (node.isInPivot())
				return TransformPlugin
						.getImage("com.valtano.transform.images.repeatElem.pivot");
			else
				return TransformPlugin.getImage("com.valtano.transform.images.repeatElem");
		}
		if (node.isInPivot())
			return TransformPlugin.getImage("com.valtano.transform.images.elem.pivot");
		else
			return TransformPlugin.getImage("com.valtano.transform.images.elem");
	}

	@Override
	public String getToolTipText(Object element) {
		// The tooltip always gives the primitive count, and adds the array or map type only for
		// repeatable nodes.
		REMNode node = (REMNode) element;
		final StringBuilder buf = new StringBuilder();
		buf.append(Messages.getMessage("editor.rem.tooltip.primitives",
				node.getPrimitiveNumber()));
		buf.append("\n");
		if (node.isRepeatableElement()) {
			buf.append(Messages.getMessage("editor.rem.tooltip.type",
					getNodeType(node)));
		}
		return buf.toString();
	}

	@Override
	public void dispose() {
		// release the color
		typeColor.dispose();
		super.dispose();
	}

}
