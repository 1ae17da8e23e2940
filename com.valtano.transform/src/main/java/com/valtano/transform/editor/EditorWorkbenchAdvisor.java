/*
 * Sets up the Eclipse workbench for the application. During initialize it registers a platform log
 * listener that turns logged statuses into bug reports, or records them in batch test mode,
 * declares IDE images, and removes the listed action sets and the resource-mapping object
 * contributions. postStartup activates the application context, initializes the navigators when a
 * window exists and may open the startup dialog. postShutdown removes the listener that initialize
 * registered. The class also supplies the window advisor, the initial perspective and a comparator
 * that moves two pages to the front.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseUtils;
import com.valtano.base.Environment;
import com.valtano.gui.AppWorkbenchAdvisorImpl;
import com.valtano.gui.BugReportDialog;
import com.valtano.gui.GuiAppEditor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.ObjectActionContributorManager;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.model.ContributionComparator;
import org.eclipse.ui.model.IComparableContribution;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorWorkbenchAdvisor extends AppWorkbenchAdvisorImpl

{
    private static final Logger _log        = LoggerFactory.getLogger(EditorWorkbenchAdvisor.class);

    /**
     * Kept from initialize until postShutdown so the same listener can be removed from the
     * platform.
     */
    protected ILogListener      _listener;

    /**
     * These paths are resolved against the org.eclipse.ui.ide bundle's entries in
     * declareWorkbenchImage.
     */
    static final String         ICONS_PATH  = "icons/full/";
    static final String         PATH_OBJECT = ICONS_PATH + "obj16/";
    static final String         PATH_WIZBAN = ICONS_PATH + "wizban/";

    public EditorWorkbenchAdvisor(GuiAppEditor editor)
    {
        super(editor);
    }

    /**
     * Registers the listener with the platform and returns it so the caller can remove it later. A
     * status is dropped when BaseUtils.filterLogReport returns false, when its message contains
     * the startup-failure text, or when it carries a PartInitException. Otherwise it is either
     * recorded for batch tests or reported through a dialog.
     */
    static ILogListener setupLogListener(final GuiAppEditor appEditor)
    {
        ILogListener listener = new ILogListener()
        {
            public void logging(IStatus status, String plugin)
            {
                if (!BaseUtils.filterLogReport(status, plugin,
                  "Failed to start Data Transformer Designer"))
                    return;

                // Ignore these errors that come from the starting of the
                // workbench
                if (status.getMessage().indexOf("Failed to start Data Transformer Designer") >= 0)
                    return;

                if (status.getException() instanceof PartInitException)
                    return;

                // In batch test mode no dialog opens. The status is printed to standard output
                // unless a bug report was expected, and its exception and message are always
                // stored in Editor's static fields, overwriting any earlier ones.
                if (Environment.isBatchTestMode())
                {
                    if (!Editor._testExpectedBugReport)
                    {
                        String stackTrace = "";
                        // The stack-trace text stays empty when the status carries no exception.
                        if (status.getException() != null)
                        {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            status.getException().printStackTrace(pw);
                            stackTrace = sw.toString();
                        }
                        System.out
                          .println("FIXME - Bug Report - Batch Test Mode: \n"
                            + status + "\n" + stackTrace);
                    }
                    Editor._testBugReportException = status.getException();
                    Editor._testBugReportMessage = status.getMessage();
                    return;
                }

                // Any failure while opening the report is caught and written to standard error, so
                // it never escapes the listener.
                try
                {
                    BugReportDialog.openBugReport(status, appEditor);
                }
                catch (Exception ex)
                {
                    System.err.println("FATAL: exception during bug reporting");
                    ex.printStackTrace(System.err);
                }
            }
        };

        Platform.addLogListener(listener);

        return listener;
    }

    public void initialize(IWorkbenchConfigurer wbc)
    {
        super.initialize(wbc);

        // The listener is registered right after the superclass setup, so statuses logged during
        // the rest of initialization are already reported.
        _listener = setupLogListener(_editor);

        Bundle ideBundle = Platform.getBundle("org.eclipse.ui.ide");

        // The two project images are declared shared, and the save-as banner is declared not
        // shared.
        declareWorkbenchImage(wbc, ideBundle, "IMG_OBJ_PROJECT",
          PATH_OBJECT + "prj_obj.png", true);
        declareWorkbenchImage(wbc, ideBundle,
          "IMG_OBJ_PROJECT_CLOSED", PATH_OBJECT
            + "cprj_obj.png", true);

        declareWorkbenchImage(wbc, ideBundle, "IMG_DLGBAN_SAVEAS_DLG",
          PATH_WIZBAN + "saveas_wiz.png", false);

        // Remove the actions we don't need from the menu
        ActionSetRegistry reg = WorkbenchPlugin.getDefault()
          .getActionSetRegistry();
        IActionSetDescriptor[] actionSets = reg.getActionSets();

        final String[] removeActionSets = new String[] {
                "org.eclipse.ui.cheatsheets.actionSet",
                "org.eclipse.ui.edit.text.actionSet.annotationNavigation",
                "org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo",
                "org.eclipse.ui.externaltools.ExternalToolsSet",
                "org.eclipse.update.ui.softwareUpdates" };

        // Each registered action set is compared by exact id against the removal list; the inner
        // loop stops at the first match.
        for (int i = 0; i < actionSets.length; i++)
        {
            boolean found = false;
            for (int j = 0; j < removeActionSets.length; j++)
            {
                if (removeActionSets[j].equals(actionSets[i].getId()))
                {
                    found = true;
                    break;
                }
            }
            if (found)
            {
                IExtension ext = actionSets[i].getConfigurationElement()
                  .getDeclaringExtension();
                // Removes just this action set object from its declaring extension.
                reg.removeExtension(ext, new Object[] { actionSets[i] });
            }
        }

        // Remove the resource mapping object contributions
        ObjectActionContributorManager om = ObjectActionContributorManager
          .getManager();
        om.unregisterContributors("org.eclipse.core.resources.mapping.ResourceMapping");
    }

    private void declareWorkbenchImage(IWorkbenchConfigurer configurer,
      Bundle ideBundle, String symbolicName, String path, boolean shared)
    {
        URL url = ideBundle.getEntry(path);
        ImageDescriptor desc = ImageDescriptor.createFromURL(url);
        configurer.declareImage(symbolicName, desc, shared);
    }

    /**
     * The context is activated first. The navigators are initialized only when an active window
     * exists, and the startup dialog opens only outside batch test mode and when its preference is
     * true.
     */
    public void postStartup()
    {
        super.postStartup();

        IWorkbench workbench = PlatformUI.getWorkbench();

        IContextService cs = (IContextService)workbench
          .getAdapter(IContextService.class);
        cs.activateContext("com.valtano.transform.context");

        // For launch from the command line, the navigator will not
        // exist until now
        if (workbench.getActiveWorkbenchWindow() != null)
            ((Editor)_editor).initNavigators();

        if (!Environment.isBatchTestMode()
          && _editor.getPreferenceStore()
            .getBoolean("com.valtano.transform.showStartDialog"))
        {
            EditorStartupDialog ed = new EditorStartupDialog((Editor)_editor);
            ed.open();
        }
    }

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
      IWorkbenchWindowConfigurer configurer)
    {
        // _editor must be an Editor here, or the cast fails.
        return new EditorWorkbenchWindowAdvisor(configurer, (Editor)_editor);
    }

    public String getInitialWindowPerspectiveId()
    {
        return "com.valtano.transform.perspective";
    }

    /*
     * Get the comparator for contribution type that we have to override -- for
     * the property or preference page
     */
    public ContributionComparator getComparatorFor(String contributionType)
    {
        // Any contribution type other than property or preference gets the superclass comparator
        // unchanged.
        if (!contributionType.equals("property")
          && !contributionType.equals("preference"))
        {
            return super.getComparatorFor(contributionType);
        }

        return new ContributionComparator()
        {

            public int category(IComparableContribution c)
            {
                // Only PreferenceNode contributions supply an id here; all others, and nodes with
                // a null id, keep the default category.
                String id = null;
                if (c instanceof PreferenceNode)
                    id = ((PreferenceNode)c).getId();
                if (id == null)
                    return super.category(c);

                // Put the General preference page and the file property page
                // at highest priority and thus closest to first in menu
                if (id.equals("com.valtano.transform.editor.GeneralPreferencePage")
                  || id.equals("com.valtano.transform.filePropPage"))
                    return -100;
                return super.category(c);
            }
        };
    }

    public void postShutdown()
    {
        // The log listener is removed only after the superclass shutdown has run.
        super.postShutdown();
        Platform.removeLogListener(_listener);
    }
}
