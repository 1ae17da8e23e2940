/*
 * Three checks on the editor window. EditorActionBarAdvisor must fill the Edit menu with command
 * items for cut, copy, paste and delete. EditorMap.setFocus must give the focus to its selected
 * tree. EditorStruct.selectionChanged must make the selected element the current node of its part
 * actions. Workbench interfaces come from stub, a dynamic proxy that answers getCommand from a
 * real CommandManager, records map calls in _mapped and otherwise returns false, zero, another
 * proxy or null. The editor helper's editor is cleared before each editor is built.
 */
package com.valtano.transform.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseNode;
import com.valtano.transform.TransformCapSet;
import com.valtano.transform.struct.StructTypes;
import com.valtano.gui.GuiTree;

/** The window's Edit menu: Cut, Copy, Paste and Delete run whatever handler their command has, a part's own too. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class EditMenuTest
{
    /**
     * Shared by every proxy that stub makes, so the same command id always yields the same Command
     * object.
     */
    final CommandManager _commands = new CommandManager();
    /** The action ids mapped to command ids (the workbench's action-command mapping). */
    final Map<Object, Object> _mapped = new HashMap<>();

    /** A stand-in for every workbench service: a real command manager, the rest answer nothing. */
    @SuppressWarnings("unchecked")
    <T> T stub(Class<T> type)
    {
        // Calls are matched by method name and arguments, rule by rule in the order below; the
        // first rule that returns gives the answer.
        InvocationHandler h = (proxy, m, args) -> {
            // getCommand with one String id returns the manager's command, defining it with no
            // name in the manager's default category on first use, so callers always get a defined
            // command.
            if (m.getName().equals("getCommand") && args != null && args.length == 1 && args[0] instanceof String) {
                Command c = _commands.getCommand((String)args[0]);
                if (!c.isDefined())
                    c.define(c.getId(), null, _commands.getCategory(null));
                return c;
            }
            // getService with an interface argument yields a new stub of that interface, so
            // services fetched from services answer as well; a class argument yields null.
            if (m.getName().equals("getService") && args != null && args[0] instanceof Class)
                return ((Class<?>)args[0]).isInterface() ? stub((Class<?>)args[0]) : null;
            // A two-argument map call records its first argument as key and its second as value,
            // then falls through to the return-type rules below.
            if (m.getName().equals("map") && args != null && args.length == 2)
                _mapped.put(args[0], args[1]);
            // Primitive boolean and int results cannot be null, since unboxing null would throw,
            // so they answer false and 0.
            Class<?> r = m.getReturnType();
            if (r == boolean.class)
                return false;
            if (r == int.class)
                return 0;
            if (m.getName().equals("hashCode"))
                return System.identityHashCode(proxy);
            if (m.getName().equals("equals"))
                return proxy == args[0];
            // Any other interface result is a further stub; class results are null.
            return r.isInterface() ? stub(r) : null;
        };
        return (T)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, h);
    }

    @Test
    void cutCopyPasteAndDeleteAreItemsOfTheirCommands()
    {
        // Makes sure the default Display exists before any of the workbench classes are used.
        Display.getDefault();
        PrefUtil.setUICallback(stub(PrefUtil.ICallback.class));
        EditorWorkbenchWindowAdvisor advisor = new EditorWorkbenchWindowAdvisor(stub(IWorkbenchWindowConfigurer.class), null);
        MenuManager bar = new MenuManager();
        // The inner advisor is created from the window advisor and fills the bar; the Edit submenu
        // is then found by its standard workbench id.
        advisor.new EditorActionBarAdvisor(stub(IActionBarConfigurer.class)).fillMenuBar(bar);
        IMenuManager edit = (IMenuManager)bar.find(IWorkbenchActionConstants.M_EDIT);
        // Each of the four ids must be a CommandContributionItem whose command id is
        // org.eclipse.ui.edit. followed by that id.
        for (String c : new String[] { "cut", "copy", "paste", "delete" }) {
            IContributionItem item = edit.find(c);
            assertTrue(item instanceof CommandContributionItem, c);
            assertEquals("org.eclipse.ui.edit." + c, ((CommandContributionItem)item).getCommand().getId());
            // a part's own handler of the action id (the Navigator's Copy ...) handles the command
            assertEquals("org.eclipse.ui.edit." + c, _mapped.get(c), c);
        }
    }

    /** A map editor activated again gives the focus to the tree of its selected element, where Copy and Paste act. */
    @Test
    void editorActivatedAgainFocusesTheTreeOfItsSelectedElement()
    {
        Shell shell = new Shell(Display.getDefault());
        // Clears the editor held in AppEditorHelper so the new EditorMap starts without one.
        AppEditorHelper.setEditor(null);
        EditorMap emo = new EditorMap();
        // Puts a link and then a tree in the sash, so the tree is not the sash's first child.
        emo._splitElemExpr = new SashForm(shell, SWT.VERTICAL);
        new Link(emo._splitElemExpr, SWT.NONE).setText("Input (<a>XML</a>)");
        Tree tree = new Tree(emo._splitElemExpr, SWT.NONE);
        // This GuiTree proxy returns the real SWT tree from getSwtTree and true from
        // isControlOkToUse; every other call returns null.
        emo._currentSelectedTree = (GuiTree)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GuiTree.class },
            (p, m, a) -> m.getName().equals("getSwtTree") ? tree : m.getName().equals("isControlOkToUse") ? (Object)true : null);
        // The shell must be open and visible before a control in it can take the focus.
        shell.open();
        emo.setFocus();
        assertTrue(tree.isFocusControl());
        shell.dispose();
    }

    /** An element that the program selects (one just inserted) is the one the Edit commands act on. */
    @Test
    void elementSelectedByTheProgramIsTheOneTheEditCommandsActOn()
    {
        AppEditorHelper.setEditor(null);
        EditorStruct emo = new EditorStruct();
        // The runtime is built with this editor's _editor and the capability set, and the
        // structure types are registered so that getType(167) can create a node.
        AppRuntimeImpl rt = new AppRuntimeImpl(emo._editor, TransformCapSet.getInstance().getCap());
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        BaseNode elem = rt.getType(167).createNode();
        GuiTree tree = (GuiTree)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GuiTree.class },
            (p, m, a) -> m.getReturnType() == boolean.class ? (Object)false : null);
        // Passes the new node with false as last argument; the part actions must then report this
        // exact node as their current node.
        emo.selectionChanged(tree, elem, false);
        assertSame(elem, emo._editor.getPartActions().getCurrentNode());
    }
}
