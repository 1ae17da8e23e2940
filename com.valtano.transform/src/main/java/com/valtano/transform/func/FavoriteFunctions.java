/*
 * Keeps a set of function paths, loaded once from the preference store in the constructor and
 * written back after every change. add and remove save only when the set actually changed.
 */
package com.valtano.transform.func;

import com.valtano.transform.TransformPlugin;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The favorite functions of one pane of the Functions view, kept (by "Category/Name" path) in the
 * plugin's preferences under PREF_PREFIX + the pane's editor id, so they last across restarts.
 */
public class FavoriteFunctions
{
    public static final String       PREF_PREFIX = "com.valtano.transform.func.favorites."; //$NON-NLS-1$

    protected final IPreferenceStore _store;
    protected final String           _key;
    /**
     * Insertion-ordered with no duplicates; the saved string keeps this order.
     */
    protected final Set<String>      _paths      = new LinkedHashSet<>();

    public FavoriteFunctions(FunctionViewExtension extension)
    {
        this(extension, TransformPlugin.getDefault().getPreferenceStore());
    }

    public FavoriteFunctions(FunctionViewExtension extension, IPreferenceStore store)
    {
        _store = store;
        _key = PREF_PREFIX + extension.getEditorId();
        // Paths are stored joined by newlines. Empty pieces, such as those produced by an empty
        // stored value, are skipped.
        for (String p : store.getString(_key).split("\n")) {
            if (!p.isEmpty())
                _paths.add(p);
        }
    }

    public boolean isFavorite(FuncNode func)
    {
        return _paths.contains(func.getPath());
    }

    public boolean isEmpty()
    {
        return _paths.isEmpty();
    }

    public void addFavorite(FuncNode func)
    {
        // Set.add returns false for a path already present, so nothing is saved in that case.
        if (_paths.add(func.getPath()))
            save();
    }

    public void removeFavorite(FuncNode func)
    {
        if (_paths.remove(func.getPath()))
            save();
    }

    public void clearAllFavorites()
    {
        _paths.clear();
        // Saves even when the set was already empty.
        save();
    }

    protected void save()
    {
        _store.setValue(_key, String.join("\n", _paths));
        // A persistent store is written at once; a failed write is raised as an unchecked
        // exception.
        if (_store instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore)_store).save();
            }
            catch (IOException e) {
                throw new IllegalStateException("Cannot save the favorite functions", e);
            }
        }
    }
}
