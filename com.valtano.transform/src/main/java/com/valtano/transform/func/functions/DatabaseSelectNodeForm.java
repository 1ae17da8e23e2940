/*
 * Property form for a database select function that offers two inputs, a where condition and a
 * complete query string, under a shared heading and separator, each as a large text area.
 */
package com.valtano.transform.func.functions;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.eclipse.GridData;

import org.eclipse.swt.widgets.Control;

public class DatabaseSelectNodeForm
    extends AbstractForm
    implements Form
{
    public DatabaseSelectNodeForm()
    {
        _helpContext = "func_databaseselect";
    }

    @Override
    public void setupPanel()
    {

        // Heading and separator above the two alternative fields.
        addTitlewFill(GuiMessages.DatabaseSelectNodeForm_WhereOrQuery, 12);
        addSeparator();

        // Where condition
        addTitlewFill(GuiMessages.DatabaseSelectNodeForm_WhereCond, 12);
        Control comp = getFieldComp("whereString", 4);
        GridData c = new GridData(1808);
        c.horizontalSpan = 12;
        c.verticalSpan = 10;
        comp.setLayoutData(c);

        addTitlewFill(GuiMessages.DatabaseSelectNodeForm_QueryString, 12);

        comp = getFieldComp("queryString", 4);
        // A fresh GridData is made for the second field so each control holds its own layout data
        // object.
        c = new GridData(1808);
        c.horizontalSpan = 12;
        c.verticalSpan = 10;
        comp.setLayoutData(c);
    }

}
