/*
 * Sets up an EditorMap by hand: expressions on, a panel composite holding one SWT Text, a proxy
 * expression panel that reads that Text and a proxy top node that allows expressions. isDirty is
 * then checked with the Text empty, after text is typed and after the shell and all its widgets
 * are disposed.
 */
package com.valtano.transform.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.ITreeInternal;
import com.valtano.transform.expr.ExprHolderNode;

/** Typed expression text not yet taken makes a map editor dirty; once its widgets are gone it no longer counts. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class ExprTextDirtyTest
{
    @Test
    void typedTextDirtiesTheEditorUntilItsWidgetsAreDisposed()
    {
        Shell shell = new Shell(Display.getDefault());
        AppEditorHelper.setEditor(null);
        EditorMap emo = new EditorMap();
        emo._usesExprs = true;
        emo._panelExprHolder = new Composite(shell, SWT.NONE);
        Text text = new Text(emo._panelExprHolder, SWT.NONE);
        // The proxy implements both interfaces, and getTree returns the proxy itself; getExprText
        // reads the live Text each time, hasTrees is true and other methods return 0.
        emo._currentSelectedExpressionPanel = (ExpressionPanelHolder)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ExpressionPanelHolder.class, ITreeInternal.class }, (p, m, a) -> switch (m.getName()) {
                case "hasTrees" -> true;
                case "getTree" -> p;
                case "getExprText" -> text.getText();
                default -> 0;
            });
        // isExprAllowedForUi answers true; every other method of this node returns an empty
        // string.
        emo._currentSelectedTopNode = (ExprHolderNode)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ExprHolderNode.class }, (p, m, a) -> m.getName().equals("isExprAllowedForUi") ? (Object)true : "");

        // With the Text still empty the editor must not be dirty yet.
        assertFalse(emo.isDirty());
        text.setText("{in:a/b}");
        assertTrue(emo.isDirty());
        // Disposing the shell disposes the panel composite and the Text inside it as well.
        shell.dispose();
        // Closing the editor asks isDirty after its widgets are disposed.
        assertFalse(emo.isDirty());
        // Clears the editor helper again so later tests start without this editor.
        AppEditorHelper.setEditor(null);
    }
}
