/*
 * Property form for a DatabaseJoinNode: a combo offering DatabaseJoinNode.JOIN_TYPES, and a large
 * where-condition text area.
 */
package com.valtano.transform.func.functions;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.eclipse.GridData;

import org.eclipse.swt.widgets.Control;

public class DatabaseJoinNodeForm
    extends AbstractForm
    implements Form
{
    public DatabaseJoinNodeForm()
    {
        _helpContext = "func_databasejoin";
    }

    @Override
    public void setupPanel()
    {
        // Join type
        addTitle(GuiMessages.DatabaseJoinNodeForm_JoinType);
        Control comp = getFieldCombo("joinType",
            DatabaseJoinNode.JOIN_TYPES);
        // The combo spans ten columns but does not stretch to fill them.
        addFieldwNoFill(comp, 10);

        // Where condition
        addTitlewFill(GuiMessages.DatabaseJoinNodeForm_WhereCondition, 12);
        comp = getFieldComp("whereString", 4);
        // The where field gets its own layout data so it spans all twelve columns and ten rows.
        GridData c = new GridData(1808);
        c.horizontalSpan = 12;
        c.verticalSpan = 10;
        comp.setLayoutData(c);
    }

}
