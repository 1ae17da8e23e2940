package com.valtano.base;

/**
 * Access to the application's editor for code that has no other way to it.
 */
public class BasePlugin
{
    public static AppEditor getAppEditor()
    {
        return AppEditorHelper.getEditor();
    }
}
