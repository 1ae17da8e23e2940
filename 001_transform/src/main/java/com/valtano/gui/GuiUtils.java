package com.valtano.gui;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.valtano.base.BaseNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Small SWT helpers shared by the forms, pages and dialogs.
 */
public class GuiUtils
{
    /** The shell style of the application's resizable dialogs. */
    public static final int DIALOG_STYLE = SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX
            | SWT.APPLICATION_MODAL;

    /**
     * A font like <code>font</code> with the given style (SWT.BOLD, SWT.ITALIC); the caller owns
     * it.
     */
    public static Font deriveFont(Font font, int style)
    {
        FontData[] data = font.getFontData();
        for (FontData d : data)
            d.setStyle(style);
        return new Font(font.getDevice(), data);
    }

    /**
     * Shows or hides a control in a grid layout; a hidden control takes no room.
     */
    public static void setControlVisible(Control control, boolean visible)
    {
        control.setVisible(visible);
        Object data = control.getLayoutData();
        if (data instanceof GridData)
            ((GridData)data).exclude = !visible;
        else if (data instanceof com.valtano.gui.eclipse.GridData)
            ((com.valtano.gui.eclipse.GridData)data).exclude = !visible;
    }

    /** Enables or disables a composite and everything in it. */
    public static void setEnabledRecursive(Control control, boolean enabled)
    {
        control.setEnabled(enabled);
        if (control instanceof Composite) {
            for (Control c : ((Composite)control).getChildren())
                setEnabledRecursive(c, enabled);
        }
    }

    /** A horizontal line over the whole width of a grid composite. */
    public static Control addSeparator(Composite parent)
    {
        Label l = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        if (parent.getLayout() instanceof org.eclipse.swt.layout.GridLayout)
            gd.horizontalSpan = ((org.eclipse.swt.layout.GridLayout)parent.getLayout()).numColumns;
        l.setLayoutData(gd);
        return l;
    }

    public static Control createGreyLabel(Composite parent, String text)
    {
        Label l = new Label(parent, SWT.WRAP);
        l.setText(text == null ? "" : text);
        l.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        return l;
    }

    public static Control createBoldLabel(Composite parent, String text)
    {
        final Label l = new Label(parent, SWT.NONE);
        l.setText(text == null ? "" : text);
        final Font bold = deriveFont(l.getFont(), SWT.BOLD);
        l.setFont(bold);
        l.addDisposeListener(e -> bold.dispose());
        return l;
    }

    /** A text field that takes digits only. */
    public static Text createNumericText(Composite parent)
    {
        Text t = new Text(parent, SWT.BORDER);
        t.addListener(SWT.Verify, e -> e.doit = e.text.matches("[0-9]*"));
        return t;
    }

    /**
     * A listener making the toggle and radio buttons of <code>composite</code> exclusive: the
     * button of the event is selected, the others are cleared.
     */
    public static Listener getToggleButtonListener(final Composite composite)
    {
        return event -> {
            if (!(event.widget instanceof Button))
                return;
            for (Control c : composite.getChildren()) {
                if (c instanceof Button && c != event.widget
                        && (c.getStyle() & (SWT.TOGGLE | SWT.RADIO)) != 0)
                    ((Button)c).setSelection(false);
            }
            ((Button)event.widget).setSelection(true);
        };
    }

    /**
     * The character encodings of this Java runtime as label/value pairs for a combo (label and
     * value are both the encoding name).
     */
    public static Object[] getEncodingsForCombo()
    {
        List<Object> pairs = new ArrayList<>();
        for (String name : Charset.availableCharsets().keySet()) {
            pairs.add(name);
            pairs.add(name);
        }
        return pairs.toArray();
    }

    /** The BaseNode transfer action (TRANSFER_MOVE, else TRANSFER_COPY) of a DND operation. */
    public static int operationToTransferAction(int dndOperation)
    {
        return (dndOperation & DND.DROP_MOVE) != 0 && (dndOperation & DND.DROP_COPY) == 0
                ? BaseNode.TRANSFER_MOVE : BaseNode.TRANSFER_COPY;
    }
}
