/*
 * Creates a namespace container node of runtime type 220 with NewMainWizard's default single page;
 * runWizard opens it without blocking.
 */
package com.valtano.transform.editor;

/**
 * Create a new namespace container.
 */

public class NewNamespaceContainerWizard extends NewMainWizard
{
    public NewNamespaceContainerWizard()
    {
        this(Editor.getEditor());
    }

    public NewNamespaceContainerWizard(Editor editor)
    {
        super(editor, null, 220);
    }

    public static void runWizard()
    {
        runNewMain(Editor.getEditor(), 220);
    }
}
