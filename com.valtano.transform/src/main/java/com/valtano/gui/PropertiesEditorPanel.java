package com.valtano.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a set of name/value properties, one "name=value" per line.
 */
public class PropertiesEditorPanel
{
    protected Composite _panel;
    protected Text      _text;

    public PropertiesEditorPanel(Composite parent, Map<String, String> properties)
    {
        _panel = new Composite(parent, SWT.NONE);
        _panel.setLayout(new FillLayout());
        _text = new Text(_panel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : properties.entrySet())
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        _text.setText(sb.toString());
    }

    public Composite getComponent()
    {
        return _panel;
    }

    /** The properties of the lines that have a name (a line without '=' has an empty value). */
    public Map<String, String> getProperties()
    {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : _text.getText().split("\\R")) { //$NON-NLS-1$
            int eq = line.indexOf('=');
            String name = (eq < 0 ? line : line.substring(0, eq)).trim();
            if (!name.isEmpty())
                m.put(name, eq < 0 ? "" : line.substring(eq + 1).trim()); //$NON-NLS-1$
        }
        return m;
    }
}
