/*
 * Saves one favorite through a FavoriteFunctions backed by a preference file, then reads the file
 * into a second store and checks that the favorite is still there. It then filters a two-category
 * tree with that set. The test builds the tree content in place of a library, so it can check
 * exactly which categories and functions the filter keeps, both with one favorite and with none.
 */
package com.valtano.transform.func;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Favorites are kept per pane in a preference file across a "restart" (a new store on the same
 * file), and the filter keeps only favorite functions and the categories holding one.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class FavoritesFilterTest
{
    /**
     * Builds a detached node with only category and name set; the check on a newly built Concat
     * node shows that favorites match by these values, not by the instance that was added.
     */
    static FuncNode func(String category, String name)
    {
        FuncNode f = new FuncNode();
        f.setCategory(category);
        f.setName(name);
        return f;
    }

    /**
     * Compares the model objects behind the items rather than their labels, since LabelProvider
     * only shows toString.
     */
    static Object[] data(TreeItem[] items)
    {
        return Arrays.stream(items).map(TreeItem::getData).toArray();
    }

    @Test
    void favoritesLastAndFilterKeepsOnlyThem() throws Exception
    {
        FuncNode concat = func("String", "Concat"), upper = func("String", "UpperCase"), abs = func("Number", "Abs");
        File file = Files.createTempFile("fav", ".prefs").toFile();
        PreferenceStore store = new PreferenceStore(file.getPath());
        DefaultFunctionViewExtension pane = new DefaultFunctionViewExtension();
        // The pane given here must be the one given to the reloaded set, because favorites are
        // kept apart per pane.
        new FavoriteFunctions(pane, store).addFavorite(concat);

        PreferenceStore reloaded = new PreferenceStore(file.getPath());
        // Without load() the new store starts empty and the favorite check would fail even if the
        // file was written.
        reloaded.load();
        FavoriteFunctions favorites = new FavoriteFunctions(pane, reloaded);
        assertTrue(favorites.isFavorite(func("String", "Concat")));
        assertFalse(favorites.isFavorite(upper));

        Shell shell = new Shell(Display.getDefault());
        try {
            TreeViewer viewer = new TreeViewer(shell);
            viewer.setContentProvider(new ITreeContentProvider() {
                public Object[] getElements(Object input) { return new Object[] { "String", "Number" }; }
                public Object[] getChildren(Object p)
                {
                    // String holds Concat and UpperCase, Number holds Abs, and any other element
                    // has no children.
                    return "String".equals(p) ? new Object[] { concat, upper } : "Number".equals(p) ? new Object[] { abs } : new Object[0];
                }
                public Object getParent(Object e) { return null; }
                // Only categories are expandable, so functions are leaves.
                public boolean hasChildren(Object e) { return e instanceof String; }
            });
            viewer.setLabelProvider(new LabelProvider());
            viewer.setInput("lib");
            viewer.addFilter(new FavoritesFilter(favorites));
            // Expanding creates the child items that the next assertion reads; before that the
            // second level may not exist yet.
            viewer.expandAll();
            // Number is dropped because Abs is not a favorite, and String stays because it holds
            // Concat.
            assertArrayEquals(new Object[] { "String" }, data(viewer.getTree().getItems()));
            assertArrayEquals(new Object[] { concat }, data(viewer.getTree().getItem(0).getItems()));

            favorites.clearAllFavorites();
            // The viewer runs the filter again only on refresh; clearing the favorites alone
            // leaves the old items.
            viewer.refresh();
            assertArrayEquals(new Object[0], data(viewer.getTree().getItems()));
        }
        finally {
            // Runs even when an assertion fails, so the widget and the temp file do not outlive
            // the test.
            shell.dispose();
            file.delete();
        }
    }
}
