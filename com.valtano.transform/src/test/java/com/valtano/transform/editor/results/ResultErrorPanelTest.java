/*
 * Parses a short segment text against a small element tree with SegmentFormat, which puts an error
 * for the unknown segment into the status. It then builds a ResultErrorPanel for the first status
 * item in a shell and collects every label text found under the shell.
 */
package com.valtano.transform.editor.results;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.rep.ElemInfo;
import com.valtano.transform.runtime.rep.SegmentFormat;

/** A segment the structure does not have is shown by its tag. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class ResultErrorPanelTest
{
    /**
     * Walks the control tree depth first, adding each Label's text in child order, and returns the
     * same list it was given.
     */
    static List<String> texts(Control c, List<String> l)
    {
        if (c instanceof Label)
            l.add(((Label)c).getText());
        if (c instanceof Composite)
            for (Control k : ((Composite)c).getChildren())
                texts(k, l);
        return l;
    }

    @Test
    void anUnknownSegmentIsNamedByItsTag()
    {
        // The tree has a root PO with one required ST segment tagged ST, which holds an optional
        // ST01.
        ElemInfo root = new ElemInfo("PO");
        ElemInfo st = root.add("ST", 1, 1);
        st._tag = "ST";
        st.add("ST01", 0, 1);
        ExecutionStatusImpl status = new ExecutionStatusImpl(null);
        // The input holds a known ST segment and then an XYZ segment the tree lacks; the error
        // read from it is expected as item 0.
        new SegmentFormat().read(new ByteArrayInputStream("ST*850~XYZ*1~".getBytes()), null, root, status);
        Shell shell = new Shell(Display.getDefault());
        try {
            new ResultErrorPanel(shell, status.getItem(0), null, new DefaultResultsPanelExtensionImpl());
            List<String> l = texts(shell, new ArrayList<>());
            // The panel must label the unknown segment by its tag, in the form Node - : XYZ.
            assertTrue(l.contains("Node - : XYZ"), l.toString());
        }
        finally {
            shell.dispose();
        }
    }
}
