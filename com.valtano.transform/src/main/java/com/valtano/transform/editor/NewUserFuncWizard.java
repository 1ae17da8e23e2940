/*
 * Creates a user function node of type 211 through NewMainWizard, with no parent title; runWizard
 * delegates to runNewMain with the shared editor.
 */
package com.valtano.transform.editor;

/**
 * The wizard to create a new transform userfunction
 */
public class NewUserFuncWizard
extends NewMainWizard
{
    public NewUserFuncWizard()
    {
        this(Editor.getEditor());
    }

    public NewUserFuncWizard(Editor editor)
    {
        super(editor, null, 211);
    }

    public static void runWizard()
    {
        runNewMain(Editor.getEditor(), 211);
    }
}
