/*
 * Shows a preference page with two drop-down lists, logger content and logger destination, whose
 * choices come from a properties resource fetched through the editor runtime. createFieldEditors
 * first loads that resource into _mapping, then reads the numbered entries for each list, turns
 * them into label/value pairs and builds the combos. Values are kept in the editor's preference
 * store, and performOk reapplies logging once they are saved.
 */
package com.valtano.transform.editor;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.LoggerSupport;
import com.valtano.gui.Messages;
import com.valtano.util.Util;
import com.valtano.utillog.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LoggerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    private static final Log _log = LoggerSupport.makeLogger();

    public static final String LOGPROPS_FILE = "logprops.txt";

    // Maps the types to just lists of the log bases
    protected Properties _mapping;

    public LoggerPreferencePage()
    {
        super(FieldEditorPreferencePage.GRID);
        // We are just a proxy - always go to the editor
        setPreferenceStore(Editor.getOrCreateEditor().getPreferenceStore());
    }

    @Override
    public void createFieldEditors()
    {
        // The mapping must be loaded before getLogProps runs, since getLogProps reads _mapping.
        loadLogProps("logprops");
        addField(new ComboFieldEditor(
            "com.valtano.logger.content",
            Messages.LoggerPreferencePage_LoggerContent,
            convertToNameValue(getLogProps("content")),
            getFieldEditorParent()));

        addField(new ComboFieldEditor(
            "com.valtano.logger.dest",
            Messages.LoggerPreferencePage_LoggerDestination,
            convertToNameValue(getLogProps("dest")),
            getFieldEditorParent()));
    }

    //
    // Loads all the log properties names from the resource directory
    //    
    public void loadLogProps(final String path)
    {
        ClassLoader cl = getClass().getClassLoader();
        if (cl == null)
        {
            cl = ClassLoader.getSystemClassLoader();
        }

        // With path "logprops" the resource name becomes "logprops/logprops.txt", which is looked
        // up through the editor runtime.
        String resourceName = path + "/" + LOGPROPS_FILE;
        InputStream is;
        try
        {
            URL logFileUrl = AppEditorHelper.getEditor().getRuntime().getResource(resourceName);

            // A fresh Properties replaces any earlier mapping on each load, so repeated calls do
            // not mix entries.
            _mapping = new Properties();
            is = logFileUrl.openStream();
            _mapping.load(is);
            is.close();
        }
        catch (final IOException ex)
        {
            Util.impossible("Resource for: " + resourceName, ex);
        }
    }

    protected String[][] convertToNameValue(String[] props)
    {
        // The combo takes rows of label and value; each entry is used as both, so the stored
        // preference equals the text shown, and an empty input gives an empty combo.
        String[][] retVal = new String[props.length][2];
        for (int i = 0; i < retVal.length; i++)
        {
            retVal[i][0] = props[i];
            retVal[i][1] = props[i];
        }
        return retVal;
    }

    protected String[] getLogProps(final String type)
    {
        List props = new ArrayList();
        int i = 1;
        while (true)
        {
            // Keys are read as type.1, type.2 and so on, stopping at the first missing number:
            // with content.1 and content.2 present both values are returned, while a gap after
            // content.1 hides any later keys.
            final String resourceName = _mapping.getProperty(type + "." + i);
            if (resourceName == null)
            {
                break;
            }
            props.add(resourceName);
            i++;
        }

        final String[] retVal = new String[props.size()];
        for (int i1 = 0; i1 < retVal.length; i1++)
        {
            retVal[i1] = (String) props.get(i1);
        }
        return retVal;
    }

    @Override
    public boolean performOk()
    {
        // Saving through super first stores the field values, so logging is set up from the new
        // settings; the page then always reports true.
        super.performOk();
        // Setup the logging after it has been changed
        LoggerSupport.setupLogging(AppEditorHelper.getEditor());
        return true;
    }

    public void init(IWorkbench workbench)
    {
    }

}
