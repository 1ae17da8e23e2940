/*
 * Shows the schema string given to the constructor in a read-only, resizable dialog with a single
 * OK button. createDialogArea builds a DocViewer, gives it one PreviewDocStyleProvider instance
 * and a PreviewVerticalRulerConfigurer for the line-number ruler, and then feeds the schema in
 * through a DocContent tokenized by DefaultDocLexer. Both nested classes read their colors from
 * the theme service under TransformPlugin.ID, so the text and the ruler follow the current theme
 * while every token is drawn in the same color.
 */
package com.valtano.transform.rep.avro;

import com.valtano.gui.theme.ThemeServiceUtils;
import com.valtano.transform.TransformPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DefaultDocStyleProvider;
import org.talend.transform.doc.viewer.DefaultVerticalRulerConfigurer;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;

public class ConfluentSchemaPreviewDialog extends Dialog {
	/**
	 * Text shown in the viewer; it is set once by the constructor and read only when the dialog
	 * area is built.
	 */
	private String schema;

	public ConfluentSchemaPreviewDialog(Shell parentShell, String schema) {
		super(parentShell);
		this.schema = schema;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Builds on the composite that Dialog creates, and the method returns this same composite
		// with the viewer inside it.
		Composite composite = (Composite) super.createDialogArea(parent);

		DocViewer docViewer = new DocViewer();
		// The same style provider instance is given both to the source viewer configuration and to
		// the viewer itself, so the two use the same colors.
		DocStyleProvider styleProvider = new PreviewDocStyleProvider();
		DocSourceViewerConfiguration sourceViewerConfig = new DefaultDocSourceViewerConfiguration(styleProvider);
		docViewer.setConfiguration(sourceViewerConfig);
		// Passes true to the inherited show flag; the subclass changes only how the ruler colors
		// are applied.
		VerticalRulerConfigurer verticalRulerConfigurer = new PreviewVerticalRulerConfigurer(true);
		docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);
		docViewer.setStyleProvider(styleProvider);
		// Read-only, since the dialog only previews the schema.
		docViewer.setEditable(false);
		Control viewerCtrl = docViewer.createControl(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// FILL_BOTH lets the viewer grow with the dialog, which isResizable lets the user resize.
		viewerCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The schema is tokenized by DefaultDocLexer, but every token still gets one color because
		// PreviewDocStyleProvider ignores the token passed to it.
		DocContent docContent = new DocContent();
		docContent.setLexer(new DefaultDocLexer());
		docContent.set(this.schema);
		// The input is supplied only after the viewer control has been created and configured
		// above.
		docViewer.setInput(docContent);

		return composite;
	}

	/*
	 * (non-Javadoc) Method declared on Window.
	 */
	protected boolean isResizable() {
		return true;
	}

	/*
	 * @see Dialog#createButtonsForButtonBar
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button, made the default button; there is no cancel because nothing can be
		// edited.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Style provider that ignores token kinds: every token gets the themed preview foreground and
	 * the inherited default background.
	 */
	private static class PreviewDocStyleProvider extends DefaultDocStyleProvider {

		/**
		 * The key for the foreground color of the preview text
		 */
		public final static String PREVIEW_FOREGROUND_KEY = "com.valtano.transform.rep.avro.confluent.preview.foreground";

		public PreviewDocStyleProvider() {
			super();
		}

		/*
		 * (non-Javadoc) Overrides method to return the preview foreground color from the theme
		 */
		@Override
		public Color getDefaultForegroundColor() {
			// Looked up on every call rather than cached, so each token's color request asks the
			// theme service again.
			Color color = ThemeServiceUtils.getColorFromThemeService(TransformPlugin.ID, PREVIEW_FOREGROUND_KEY);
			return color;
		}

		/*
		 * (non-Javadoc) Overrides method to use the default foreground color for every token
		 */
		@Override
		public Color getForegroundColor(DocToken token) {
			return getDefaultForegroundColor();
		}

		/*
		 * (non-Javadoc) Overrides method to use the default background color for every token
		 */
		@Override
		public Color getBackgroundColor(DocToken token) {
			return getDefaultBackgroundColor();
		}
	}

	/**
	 * Ruler configurer whose line-number column takes its foreground and background from two theme
	 * keys instead of the inherited colors.
	 */
	private static class PreviewVerticalRulerConfigurer extends DefaultVerticalRulerConfigurer {
		/**
		 * The key for the foreground color of the ruler
		 */
		public final static String RULER_FOREGROUND_KEY = "com.valtano.transform.document.ruler.foreground";

		/**
		 * The key for the background color of the ruler
		 */
		public final static String RULER_BACKGROUND_KEY = "com.valtano.transform.document.ruler.background";

		public PreviewVerticalRulerConfigurer(boolean show) {
			super(show);
		}

		/*
		 * (non-Javadoc) Overrides method to apply foreground color
		 */
		@Override
		protected void applyForegroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
			// Called with the line number column, and it replaces the inherited foreground with
			// the themed ruler color.
			lineNumberRulerColumn.setForeground(getRulerForegroundColor());
		}

		/*
		 * (non-Javadoc) Overrides method to apply background color
		 */
		@Override
		protected void applyBackgroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
			lineNumberRulerColumn.setBackground(getRulerBackgroundColor());
		}

		/**
		 * Returns the ruler foreground color
		 */
		protected Color getRulerForegroundColor() {
			// Read from the theme on each call, like the preview foreground color.
			return ThemeServiceUtils.getColorFromThemeService(TransformPlugin.ID, RULER_FOREGROUND_KEY);
		}

		/**
		 * Returns the ruler background color
		 */
		protected Color getRulerBackgroundColor() {
			return ThemeServiceUtils.getColorFromThemeService(TransformPlugin.ID, RULER_BACKGROUND_KEY);
		}
	}

}
