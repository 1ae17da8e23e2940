/*
 * Acts as a wizard node that builds one nested wizard on first request, chosen by a type code:
 * manual structure, import or custom structure. Each wizard it builds is registered with the
 * enclosing wizard, which must also be an INewStructSelectWizard. getWizard caches the result, so
 * the registration and setup run only once per holder. An optional flag makes a TDMWizard reuse
 * the enclosing wizard's default page image.
 */
package com.valtano.transform.editor;

import com.valtano.gui.wizard.IStructureSelectWizard;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.TDMWizard;
import com.valtano.transform.importing.IPageNavigator;
import com.valtano.transform.importing.ImportWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class WizardHolder implements IWizardNode {
	/**
	 * MANUAL, IMPORT and CUSTOMIZE are the values of type that getWizard switches on.
	 */
	public static final int MANUAL = 0;
	public static final int IMPORT = 1;
	public static final int CUSTOMIZE = 2;

	IStructureSelectWizard enclosingWizard;
	
	private int type;
	private Editor editor;
	private IWizardPage previousPage;

	private IWizard wizard;
	private IWizardImageHolder wizardImageHolder;
	/**
	 * False by default, so nested wizards keep their own images unless
	 * setUseEnclosingWizardImage(true) is called before getWizard.
	 */
	private boolean useEnclosingWizardImage = false;

	public WizardHolder(Editor editor, int type, IStructureSelectWizard wizard) {
		this.type = type;
		this.enclosingWizard = wizard;
		this.editor = editor;
	}

	public WizardHolder(Editor editor, int type,	IStructureSelectWizard wizard, IWizardPage previousPage,
			IWizardImageHolder holder) {
		this (editor, type, wizard);
	    this.previousPage = previousPage;
	    this.wizardImageHolder = holder;
	}

	/**
	 * Sets whether to use the wizard image specified in the enclosingWizard
	 * for new wizards being created. if false, use standard allocated images.
	 * @param state
	 */
	public void setUseEnclosingWizardImage(boolean state) {
		useEnclosingWizardImage = state;
	}
	
	public Point getExtent() {
		// -1 means we do not have a preference
		return new Point(-1, -1);
	}

	public IWizard getWizard() {
		// The wizard is built lazily and cached, so later calls return the same instance without
		// registering it again.
		if (wizard == null) {
			// This cast throws ClassCastException if the enclosing wizard does not also implement
			// INewStructSelectWizard.
			INewStructSelectWizard wiz = (INewStructSelectWizard) enclosingWizard;
			switch (type) {
			case MANUAL:
				wizard = new NewStructWizard(editor, GuiMessages.StructSelectWizardPage_NewStruct);
				wiz.setmanualWizard((NewStructWizard) wizard);
				break;
			case IMPORT:
				// The import wizard gets its image holder and its selection page before init runs,
				// and is registered as the input or the output importer depending on isInput.
				wizard = new ImportWizard(wiz.isStructureSelectionEnabled());
				ImportWizard importWizard = (ImportWizard) wizard;
				importWizard.setWizardImageHolder(wizardImageHolder);
				importWizard.addImportSelectPage();
				if (wiz.isInput()) {
					wiz.setInputImportWizard(importWizard);
				} else {
					wiz.setOutputImportWizard(importWizard);
				}
				if (wiz instanceof IPageNavigator) {
					importWizard.setPageNavigator((IPageNavigator) wiz);
				}
				importWizard.init(editor.getWorkbench(), enclosingWizard.getSelection());
				break;
			case CUSTOMIZE:
				wizard = new NewCustomStructWizard(editor, GuiMessages.StructSelectWizardPage_NewCustomStruct);
				wiz.setcustomWizard((NewCustomStructWizard) wizard);
				break;
			}
			// For a type outside the three constants, wizard stays null, the instanceof test fails
			// and null is returned.
			if (useEnclosingWizardImage) {
				if (wizard instanceof TDMWizard) {
					setWizardPageImage((TDMWizard) wizard);
				}
			}
		}
		return wizard;
	}
	
	/**
	 * Sets the images used by the wizard to the default one used in the enclosing wizard.
	 * @param wizard
	 */
	protected void setWizardPageImage (TDMWizard wizard) {
		Image enclosingWizardPageImage = enclosingWizard.getDefaultPageImage();
		// Without a default page image, the nested wizard keeps whatever image it already has.
		if (enclosingWizardPageImage != null) {
			ImageDescriptor imageDescriptor = ImageDescriptor
					.createFromImage(enclosingWizardPageImage);
			wizard.setDefaultPageImageDescriptor(imageDescriptor);
		}		
	}
	
	public boolean isContentCreated() {

		// True once the nested wizard has been built and cached, so its pages are added only once.
		return wizard != null;
	}
	
	public void dispose() {

	}

}
