/*
 * Hosts a REMEditor in a wizard page, showing the flattener context's model with a pivot label and
 * a link above the tree. A listener on the editor reacts to each model change: it clears the
 * context's column count, updates the pivot display and has the wizard re-check its buttons. When
 * the page is shown, it either shows the context's error or loads the context's model. While the
 * page is visible, a display-wide key filter maps Ctrl+Z and Ctrl+Y to undo and redo.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

public class REMEditorPage extends WizardPage {

	private static final String EMPTY_STR = ""; //$NON-NLS-1$
	
	private REMEditor _editor;

	private StructNode _sourceStructNode;
	
	private FlattenerContext _flattenerContext;

	private REMListener _remListener;
	private Listener undoRedoListener;

	private Label pivotLabel;
	private Hyperlink pivotLink;
	
	protected REMEditorPage(FlattenerContext flattenerContext) {
		super("REMEditor");
		_flattenerContext = flattenerContext;
		setPageComplete(false);
		setTitle(GuiMessages.REMEditorPage_Title);
		setMessage(GuiMessages.REMEditorPage_EditModel);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		pivotLabel = new Label(composite, SWT.NONE);
		pivotLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		pivotLink = new Hyperlink(composite, SWT.WRAP);
		pivotLink.setText(EMPTY_STR);
		pivotLink.setUnderlined(true);
		pivotLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pivotLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The link is disabled whenever there is no pivot, and this check also guards a
				// click that arrives anyway.
				if (_flattenerContext.hasPivot()) {
					_editor.reveal(_flattenerContext.getPivot());
				}
			}
		});
		
		_editor = createREMEditor(composite);

		setControl(composite);
	}
	
	protected REMEditor createREMEditor(Composite parent) {
		final REMEditor editor = new REMEditor();
		Control remEditorControl = editor.createControl(parent);
		remEditorControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Runs after every command, undo and redo; updateButtons makes the wizard call
		// isPageComplete again.
		_remListener = new REMListener() {
			@Override
			public void onModelChanged(RepeatableElementModel model) {
				_flattenerContext.clearColumnCount();
				updatePivotLabel(model);
				getContainer().updateButtons();
			}
		};
		editor.addREMListener(_remListener);
		return editor;
	}
	
	private void clearPivotLabel() {
		pivotLabel.setText(EMPTY_STR);
		pivotLink.setText(EMPTY_STR);
		pivotLink.setEnabled(false);
	}
	
	private void updatePivotLabel(RepeatableElementModel model) {
		if (model.hasPivot()) {
			pivotLabel.setText(GuiMessages.REMEditorPage_SelectedPivot);
			pivotLink.setText(model.getPivot().getOriginalPath());
			pivotLink.setEnabled(true);
		} else {
			pivotLabel.setText(GuiMessages.REMEditorPage_NoPivot);
			pivotLink.setText(EMPTY_STR);
			pivotLink.setEnabled(false);
		}
		// Lays out the parent again because the label and the wrapping link change length with the
		// pivot path.
		pivotLabel.getParent().layout(true, true);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// When the context has an error, the editor's model is removed so nothing stale stays
		// editable.
		if (visible) {
			if (_flattenerContext.getErrorMessage() != null) {
				setErrorMessage(_flattenerContext.getErrorMessage());
				_editor.setModel(null);
				clearPivotLabel();
			} else {
				setErrorMessage(null);
				setMessage(GuiMessages.REMEditorPage_EditModel);
				// The model is replaced only when none is loaded or it is a different object.
				// Coming back to the page with the same model skips setModel, so the controller's
				// executor is not cleared.
				if (!_editor.hasModel() || (_editor.getModel() != _flattenerContext.getModel())) {
					_editor.setModel(_flattenerContext.getModel());
					if (_flattenerContext.getModel().hasPivot()) {
						_editor.reveal(_flattenerContext.getModel().getPivot());
					}
				}
				updatePivotLabel(_editor.getModel());
			}
			getContainer().updateMessage();
			activateKeyBinding();
		} else {
			deactivateKeyBinding();
		}
		super.setVisible(visible);
	}
	
	private void activateKeyBinding() {
		this.undoRedoListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				// SWT reports letter keys as lowercase characters, so comparing with 'z' and 'y'
				// matches whether or not Shift is held.
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL) { // ctrl pressed
					if (e.keyCode == 'z') {
						undo();
					} else if (e.keyCode == 'y') {
						redo();
					}
				}
			}
		};
		// A display filter sees key presses whatever widget has focus, which is why it is added
		// only while the page is visible.
		PlatformUI.getWorkbench().getDisplay().addFilter(SWT.KeyDown, this.undoRedoListener);
	}
	
	private void undo() {
		if (_editor.getController().canUndo()) {
			_editor.getController().undo();
		}
	}
	
	private void redo() {
		if (_editor.getController().canRedo()) {
			_editor.getController().redo();
		}
	}
	
	private void deactivateKeyBinding() {
		// The null check lets hiding and dispose both call this without removing the filter twice.
		if (undoRedoListener != null) {
			PlatformUI.getWorkbench().getDisplay().removeFilter(SWT.KeyDown, this.undoRedoListener);
			undoRedoListener = null;
		}
	}
	
	@Override
	public boolean isPageComplete() {
		// Needs both a loaded model and a valid structure from the context; after an error the
		// model is null, so the page is incomplete.
		if (_editor.hasModel() && _flattenerContext.hasValidStructure()) {
			return true;
		}
		
		return false;
	}

	@Override
	public void dispose() {
		// The key filter is removed here as well, because a display filter would outlive the page
		// if it were disposed while visible.
		_editor.removeREMListener(this._remListener);
		deactivateKeyBinding();
		super.dispose();
	}

}
