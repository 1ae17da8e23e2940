/*
 * Gives the editor the bundle's preference store and registers a default for each editor key, so a
 * key the user never set reads back that default. setDefault fills only the default layer and
 * leaves values the user saved untouched. The constructor therefore has to run before code reads
 * these keys, or they read as the store's built-in false, 0 or empty string. getStorePreferences
 * returns the instance-scope node of the bundle id for callers that work with the node rather than
 * the JFace store.
 */
package com.valtano.transform.editor;

import com.valtano.base.LoggerSupport;
import com.valtano.transform.TransformPlugin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The editor's preferences: the preference store of the com.valtano.transform bundle (the same
 * store TransformPlugin gives), with the defaults of every editor key. The store is saved by the
 * preference dialog and when the bundle stops.
 */
public class EditorPrefs
{
    /**
     * The bundle's store, kept so that getPreferenceStore returns the same instance on each call.
     */
    protected IPreferenceStore _store;

    public EditorPrefs(Editor editor)
    {
        _store = TransformPlugin.getDefault().getPreferenceStore();

        // Defaults are held only in memory and never saved, so each run has to set them again
        // here.
        _store.setDefault("com.valtano.transform.showStartDialog", true);
        _store.setDefault("com.valtano.transform.exprDisplayMode", Editor.EXPR_SHOW_TEXT);
        _store.setDefault("com.valtano.transform.mapLines", Editor.MAP_LINES_ALL);
        _store.setDefault("com.valtano.transform.openStructEditorMode", Editor.OPEN_STRUCT_EDITABLE);
        _store.setDefault("com.valtano.transform.offerMapInheritance", true);
        _store.setDefault("com.valtano.transform.prettyPrintTestOutput", true);
        _store.setDefault("com.valtano.transform.showResultsIfError", true);
        _store.setDefault("com.valtano.transform.autoloadTestDoc", true);
        // Size and count limits; the General preference page accepts any value from 0 up to
        // Integer.MAX_VALUE for each of these.
        _store.setDefault("com.valtano.transform.maxAutoInputSize", 1000000);
        _store.setDefault("com.valtano.transform.maxOutputSize", 1000000);
        _store.setDefault("com.valtano.transform.maxRowsToShow", 1000);
        _store.setDefault("com.valtano.transform.maxIters", 100000);
        _store.setDefault("com.valtano.transform.maxExecutionStatusSize", 1000);
        _store.setDefault("com.valtano.transform.func.filter.favorites", false);
        _store.setDefault("com.valtano.transform.useTestRunExecProps", false);
        _store.setDefault("com.valtano.transform.testRunExecPropsFilename", "execProperties");
        _store.setDefault("com.valtano.transform.testRunExecPropsDelimiter", ",");
        _store.setDefault("com.valtano.transform.testRunExecPropsExternalMapFilename", "externalMap");
        _store.setDefault("com.valtano.transform.testRunExecPropsExternalMapDelimiter", ",");
        // The logger's keys are held in the same store; their names and defaults are the constants
        // LoggerSupport declares.
        _store.setDefault(LoggerSupport.PREF_CONTENT, LoggerSupport.DEFAULT_CONTENT);
        _store.setDefault(LoggerSupport.PREF_DEST, LoggerSupport.DEST_CONSOLE);
    }

    public IPreferenceStore getPreferenceStore()
    {
        return _store;
    }

    /** The instance-scope node behind the store */
    public IEclipsePreferences getStorePreferences()
    {
        // Looked up on each call rather than kept in a field.
        return InstanceScope.INSTANCE.getNode(TransformPlugin.ID);
    }
}
