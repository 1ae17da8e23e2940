package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.wizard.PropertiesPage;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.namespacecontainer.NamespaceNodeForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * The namespace form bound to a namespace node: fields show the node's properties, edits reach the
 * node through the setters.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class AbstractFormTest
{
    Shell             _shell;
    NamespaceNode     _node;
    NamespaceNodeForm _form;

    @BeforeEach
    void setUp()
    {
        _shell = new Shell(Display.getDefault());
        _node = new NamespaceNode();
        _node.setName("ns1");
        _node.setNamespaceUri("http://a");
        _form = new NamespaceNodeForm();
    }

    @AfterEach
    void tearDown()
    {
        _shell.dispose();
    }

    /**
     * Reads the form's per-property control list directly and takes its first entry; every test
     * calls it only after getPanel has built the widgets.
     */
    static Control field(AbstractForm form, String property)
    {
        return form._fieldControls.get(property).get(0);
    }

    Text uriField()
    {
        return (Text)field(_form, "namespaceUri");
    }

    @Test
    void fieldsShowNodeAndEditIsCommittedInPropertySheet()
    {
        PropertySheet sheet = new PropertySheet(_node, _form);
        // Building the panel fills the widgets from the node, which the two assertions below
        // confirm.
        sheet.getPanel(_shell, 0);
        assertEquals("http://a", uriField().getText());
        assertEquals("ns1", ((Text)field(_form, "name")).getText());

        uriField().setText("http://b");
        Button madeUp = (Button)field(_form, "madeUp");
        madeUp.setSelection(true);
        // In SWT, setSelection alone fires no Selection event, so the event is sent by hand to let
        // the form's listener see the change.
        madeUp.notifyListeners(SWT.Selection, new Event());
        // In a property sheet nothing reaches the node before the commit
        assertEquals("http://a", _node.getNamespaceUri());
        assertFalse(_node.isMadeUp());

        // With the form complete, commitResult returns false and writes both edits. In the later
        // test the form is marked incomplete, the result is true and nothing is written.
        assertFalse(sheet.commitResult(true));
        assertEquals("http://b", _node.getNamespaceUri());
        assertTrue(_node.isMadeUp());
    }

    @Test
    void cancelRestoresNodeValues()
    {
        PropertySheet sheet = new PropertySheet(_node, _form);
        sheet.getPanel(_shell, 0);
        uriField().setText("http://changed");
        sheet.cancelResult();
        assertEquals("http://a", uriField().getText());
        sheet.commitResult(true);
        assertEquals("http://a", _node.getNamespaceUri());
    }

    @Test
    void editorPanelAppliesAtOnceAndIncompleteSheetRefusesCommit()
    {
        // Without a sheet the form's own panel is bound to the node. SWT's Text.setText fires
        // Modify, which is enough to push the empty URI through the setter at once.
        _form.setObject(_node);
        _form.getPanel(_shell);
        uriField().setText("");
        assertEquals("", _node.getNamespaceUri());

        NamespaceNodeForm other = new NamespaceNodeForm();
        PropertySheet sheet = new PropertySheet(_node, other);
        sheet.getPanel(_shell, 0);
        ((Text)field(other, "directory")).setText("dir");
        // A second form on the same node is marked incomplete after typing. The sheet then refuses
        // the commit (true result), and the typed directory never reaches the node.
        other.setComplete(false);
        assertTrue(sheet.commitResult(true));
        assertNull(_node.getDirectory());
    }

    @Test
    void propertiesPageShowsWhatWasSetOnTheNodeAfterItWasFilled()
    {
        // The type ties node class to form class, so PropertiesPage can build a NamespaceNodeForm
        // for a node created from it.
        BaseTypeNode type = new BaseTypeNode(new AppRuntimeImpl(null, null), 220, "Namespace", NamespaceNode.class);
        type.setFormClass(NamespaceNodeForm.class);
        NamespaceNode node = (NamespaceNode)type.createNode();
        PropertiesPage page = new PropertiesPage();
        page.createControl(_shell);
        page.setNode(node);
        // The URI is set after setNode, so the assertion proves the page reads the node when it
        // becomes visible, not when the node is handed over. The sheet it built is reached through
        // PropertySheet._testLastSheet.
        node.setNamespaceUri("http://read");
        page.setVisible(true);
        assertEquals("http://read", ((Text)field(PropertySheet._testLastSheet.getForm(), "namespaceUri")).getText());
    }

    @Test
    void comboSetsThePairedValueAndValidatorRefusesChoice()
    {
        final Object[] pairs = { "A", "http://a", "B", "http://b", "C", "http://c" };
        final com.valtano.gui.adapterswt.ComboAdaptor[] adaptor = { null };
        AbstractForm form = new AbstractForm() {
            public void setupPanel()
            {
                adaptor[0] = getFieldComboAdaptor("namespaceUri", pairs);
            }
        };
        form.setObject(_node);
        form.getPanel(_shell);
        Combo combo = adaptor[0].getComboWidget();
        assertEquals(0, combo.getSelectionIndex());

        combo.select(1);
        combo.notifyListeners(SWT.Selection, new Event());
        assertEquals("http://b", _node.getNamespaceUri());

        adaptor[0].setValidator(v -> !"http://c".equals(v));
        combo.select(2);
        combo.notifyListeners(SWT.Selection, new Event());
        assertEquals(1, combo.getSelectionIndex());
        assertEquals("http://b", _node.getNamespaceUri());
    }
}
