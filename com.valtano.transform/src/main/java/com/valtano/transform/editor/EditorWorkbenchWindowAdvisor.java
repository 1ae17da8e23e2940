package com.valtano.transform.editor;

import com.valtano.base.Environment;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * The window advisor of the standalone designer. Once the window and its page exist it hands the
 * window to the editor and sets the editor up: preferences, icons, the workspace with its runtime,
 * the editor node types. Its action bar advisor builds the menu bar (File, Edit, Window, Help) with
 * the groups the editor contributors add to.
 */
public class EditorWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{
    protected Editor _editor;

    public EditorWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer, Editor editor)
    {
        super(configurer);
        _editor = editor;
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
    {
        return new EditorActionBarAdvisor(configurer);
    }

    @Override
    public void preWindowOpen()
    {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(1200, 800));
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
    }

    /**
     * The page exists here and its views are not created yet, so they find the runtime.
     */
    @Override
    public void postWindowCreate()
    {
        // Editors the workbench restored from the last session would be created before the
        // runtime and the dependency manager exist: they are dropped (the user opens nodes again)
        IWorkbenchPage page = getWindowConfigurer().getWindow().getActivePage();
        if (page != null && page.getEditorReferences().length > 0) {
            page.closeEditors(page.getEditorReferences(), false);
        }
        _editor.setWindow(getWindowConfigurer().getWindow());
        _editor.init();
        _editor.initializePrefs();
        _editor.initIconManager();
        _editor.activateBundle();
        _editor.openWorkspace(Environment.isBatchTestMode() ? Editor.TEST : 0);
        _editor.createEditorNodeTypes();
        _editor.postSetWindowInit();
    }

    /** The menu bar and the actions behind it */
    protected class EditorActionBarAdvisor extends ActionBarAdvisor
    {
        public EditorActionBarAdvisor(IActionBarConfigurer configurer)
        {
            super(configurer);
        }

        protected IWorkbenchAction add(ActionFactory factory, IWorkbenchWindow window)
        {
            IWorkbenchAction action = factory.create(window);
            register(action);
            return action;
        }

        /**
         * The item of the factory's command: enabled and run by the command's active handler, that
         * of a focused node tree as well as a part's own (the factory's action, registered, makes
         * a part's global action handler of its id a handler of the command).
         */
        protected IContributionItem command(ActionFactory factory, IWorkbenchWindow window)
        {
            add(factory, window);
            return new CommandContributionItem(new CommandContributionItemParameter(window, factory.getId(),
                    factory.getCommandId(), CommandContributionItem.STYLE_PUSH));
        }

        @Override
        protected void fillMenuBar(IMenuManager menuBar)
        {
            IWorkbenchWindow w = getActionBarConfigurer().getWindowConfigurer().getWindow();

            MenuManager file = new MenuManager(IDEWorkbenchMessages.Workbench_file,
                                               IWorkbenchActionConstants.M_FILE);
            MenuManager newMenu = new MenuManager(IDEWorkbenchMessages.Workbench_new, "new");
            newMenu.setRemoveAllWhenShown(true);
            newMenu.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager)
                {
                    _editor.addNewWizards((MenuManager)manager);
                }
            });
            file.add(newMenu);
            file.add(new Separator());
            file.add(add(ActionFactory.CLOSE, w));
            file.add(add(ActionFactory.CLOSE_ALL, w));
            file.add(new Separator());
            file.add(add(ActionFactory.SAVE, w));
            file.add(add(ActionFactory.SAVE_ALL, w));
            file.add(new Separator());
            file.add(add(ActionFactory.IMPORT, w));
            file.add(add(ActionFactory.EXPORT, w));
            file.add(new Separator());
            file.add(add(ActionFactory.PROPERTIES, w));
            file.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            file.add(new Separator());
            file.add(add(ActionFactory.QUIT, w));
            menuBar.add(file);

            MenuManager edit = new MenuManager(IDEWorkbenchMessages.Workbench_edit,
                                               IWorkbenchActionConstants.M_EDIT);
            edit.add(add(ActionFactory.UNDO, w));
            edit.add(add(ActionFactory.REDO, w));
            edit.add(new Separator());
            edit.add(command(ActionFactory.CUT, w));
            edit.add(command(ActionFactory.COPY, w));
            edit.add(command(ActionFactory.PASTE, w));
            edit.add(new Separator());
            edit.add(command(ActionFactory.DELETE, w));
            edit.add(add(ActionFactory.SELECT_ALL, w));
            edit.add(add(ActionFactory.RENAME, w));
            edit.add(new Separator());
            edit.add(add(ActionFactory.FIND, w));
            edit.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
            edit.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            menuBar.add(edit);

            menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

            MenuManager window = new MenuManager(IDEWorkbenchMessages.Workbench_window,
                                                 IWorkbenchActionConstants.M_WINDOW);
            MenuManager showView = new MenuManager(IDEWorkbenchMessages.Workbench_showView, "showView");
            showView.add(ContributionItemFactory.VIEWS_SHORTLIST.create(w));
            window.add(showView);
            window.add(add(ActionFactory.RESET_PERSPECTIVE, w));
            window.add(new Separator());
            window.add(add(ActionFactory.PREFERENCES, w));
            menuBar.add(window);

            MenuManager help = new MenuManager(IDEWorkbenchMessages.Workbench_help,
                                               IWorkbenchActionConstants.M_HELP);
            help.add(add(ActionFactory.HELP_CONTENTS, w));
            help.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            help.add(add(ActionFactory.ABOUT, w));
            menuBar.add(help);
        }
    }
}
