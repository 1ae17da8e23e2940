/*
 * Creates a new map through a non-blocking wizard and, on finish, attaches a given input and
 * output struct to it. The constructor stores both structs and builds the page message from their
 * names. runWizard shows the dialog and returns the wizard at once. performFinishSubclass runs the
 * base finish first, so the new node exists before the structs are added.
 */
package com.valtano.transform.editor;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This wizard is used to create a new map for the purposes of extracting a map
 * for inheritance.
 */

public class ExtractMapWizard extends NewMainWizard implements IPageChangedListener
{

    @SuppressWarnings("unused")
    final private static Logger _log = LoggerFactory.getLogger(ExtractMapWizard.class);

    protected StructNode        _inputStruct;

    protected StructNode        _outputStruct;

    public ExtractMapWizard(Editor editor, StructNode inputStruct, StructNode outputStruct)
    {
        super(editor, GuiMessages.ExtractMapWizard_ExtractMapForInheritance, 190);

        _inputStruct = inputStruct;
        _outputStruct = outputStruct;

        _customTitle = GuiMessages.ExtractMapWizard_ExtractMapTitle;
        // Both structs must be non-null here, since their names are read during construction.
        _customMessage = NLS.bind(GuiMessages.ExtractMapWizard_ExtractMapMessage, _inputStruct.getName(), _outputStruct.getName());
    }

    public static ExtractMapWizard runWizard(StructNode inputStruct, StructNode outputStruct)
    {
        Editor editor = Editor.getEditor();
        ExtractMapWizard wizard = new ExtractMapWizard(editor, inputStruct, outputStruct);
        ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor.getShell(), wizard);
        // With blocking off, open returns immediately, so the returned wizard may not have
        // finished yet.
        dialog.setBlockOnOpen(false);
        dialog.open();

        return wizard;
    }

    @Override
    public boolean canFinish()
    {
        // Adds no checks of its own; finishing is allowed exactly when the base wizard allows it.
        boolean canFinish = super.canFinish();

        return canFinish;
    }

    /**
     * Intentionally does nothing for this wizard.
     */
    @Override
    protected void finishCreateAction()
    {
    }

    @Override
    protected boolean performFinishSubclass()
    {
        super.performFinishSubclass();

        // The cast assumes the base finish created a MapNode.
        MapNode mapNode = (MapNode)_action.getNewNode();

        mapNode.addStructToMap(_inputStruct, true);
        mapNode.addStructToMap(_outputStruct, false);

        return true;
    }
}
