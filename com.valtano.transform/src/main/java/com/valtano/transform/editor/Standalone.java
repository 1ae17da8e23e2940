/*
 * Equinox application entry point. It scans the start-up arguments: "-editexamples" drops the
 * example data plugins from the list to load, and any argument starting with "-test" turns on
 * batch test mode. It then creates the editor and runs the Eclipse workbench on a new display
 * until the workbench closes. The workbench's return code becomes the application exit code, and
 * the editor and display are disposed whatever the outcome.
 */
package com.valtano.transform.editor;

import com.valtano.base.Environment;
import com.valtano.transform.TransformCapSet;

import java.util.Iterator;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start up this application standalone with the data transform.
 */
public class Standalone implements IApplication
{
    private static final Logger _log = LoggerFactory.getLogger(Standalone.class);

    @Override
    public Object start(IApplicationContext context) throws Exception
    {
        // Make sure we use the transform class loader
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        // Below are some of the args that we accept on start up
        // Run in "edit examples" mode
        String editExamples = "-editexamples";

        // APPLICATION_ARGS may be absent, in which case argument handling is skipped.
        String[] args = (String[])context.getArguments().get(IApplicationContext.APPLICATION_ARGS);

        if (args != null)
        {
            for (int index = 0; index < args.length; index++)
            {
                // Case-insensitive exact match. Removal goes through the iterator so that it does
                // not throw ConcurrentModificationException while the list is being walked.
                if (args[index].equalsIgnoreCase(editExamples))
                {
                    List dp = TransformCapSet.getInstance().getToLoadDataPlugins();
                    Iterator it = dp.iterator();
                    while (it.hasNext())
                    {
                        String plugin = (String)it.next();

                        if (plugin.startsWith("com.valtano.data.transform.examples"))
                        {
                            it.remove();
                        }
                    }
                    System.out.println("Edit examples mode: " + dp);

                }
                else if (args[index].startsWith("-test"))
                {
                    Environment.setBatchTestMode(true);
                }
            }
        }

        Editor editor = Editor.getOrCreateEditor();
        EditorWorkbenchAdvisor ewa = new EditorWorkbenchAdvisor(editor);
        Display display = PlatformUI.createDisplay();

        try
        {
            // Blocks until the workbench closes; only a restart request maps to EXIT_RESTART.
            int returnCode = PlatformUI.createAndRunWorkbench(display, ewa);
            if (returnCode == PlatformUI.RETURN_RESTART)
            {
                return IApplication.EXIT_RESTART;
            }
            return IApplication.EXIT_OK;

        }
        catch (Throwable ex)
        {
            _log.error("Caught Exception in outer block", ex);
            ex.printStackTrace(System.err);
            throw new Exception(ex);
        }
        finally
        {
            // Runs on every path, including after a caught failure, so the editor and display are
            // always released.
            editor.dispose();
            display.dispose();
        }

    }

    /**
     * The editor may not exist if the application is stopped before start created it.
     */
    @Override
    public void stop()
    {
        Editor editor = Editor.getEditor();
        if (editor != null)
            editor.dispose();
    }

}
