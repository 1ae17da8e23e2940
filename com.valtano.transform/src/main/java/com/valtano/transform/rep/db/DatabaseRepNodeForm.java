/*
 * Property form for a database representation: it always shows the database picker and the table
 * name, and for a representation of a single table whose structure has a root element it adds
 * primary-key, key-generation and sequence fields.
 */
package com.valtano.transform.rep.db;

import com.valtano.base.BaseNode;
import com.valtano.gui.Form;
import com.valtano.gui.eclipse.GridData;
import com.valtano.transform.editor.NodeEditors;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

public class DatabaseRepNodeForm
    extends RepNodeForm
    implements Form
{
    public DatabaseRepNodeForm()
    {
        _helpContext = "tdm_rep_database";
    }

    @Override
    public void setupPanelSubclass()
    {
        // Adds bits to the current field filter rather than replacing it.
        setFieldFilter(getFieldFilter() | 0x1001);

        addTitle(GuiMessages.DatabaseRepNodeForm_Database);
        Control comp = getFieldEditor("database",
            NodeEditors.getDatabaseNodeEditor(_editor,
                _currentlyPopulatingPanel, null));
        addFieldw(comp, 10);

        addTitle(GuiMessages.DatabaseRepNodeForm_DatabaseTable);
        addFieldw(getFieldComp("table", 1), 10);

        // Only do primary key for table representations of a single table
        DatabaseRepNode dbRepNode = (DatabaseRepNode) getObject();
        // Key columns are offered from the children of the structure's root element; with no root,
        // or for a representation spanning several tables, the form ends after the table field.
        BaseNode colsParent = dbRepNode.getStructNode().getRootElem();
        if (colsParent == null)
        {
            return;
        }
        if (!dbRepNode.isSingleTableRep())
        {
            return;
        }

        Object[] values = colsParent.childrenArray();

        // An empty list is set first so the key list control is bound to a list, never null.
        if (dbRepNode.getPrimaryKey() == null)
        {
            dbRepNode.setPrimaryKey(new ArrayList<>());
        }

        addTitle(GuiMessages.DatabaseRepNodeForm_PrimaryKeyCols);
        List list = getFieldList("primaryKey", values,
            dbRepNode.getPrimaryKey());
        GridData c = new GridData(768);
        c.horizontalSpan = 10;
        c.verticalSpan = 1;
        // Eight item heights tall, so about eight columns are visible before scrolling.
        c.heightHint = (8 * list.getItemHeight());
        list.setLayoutData(c);

        addTitle(GuiMessages.DatabaseRepNodeForm_KeyGeneration);
        addFieldw(getFieldCombo("generationStrategy",
            DatabaseRepNode.VALID_GENERATION_STRATEGIES), 10);

        addTitle(GuiMessages.DatabaseRepNodeForm_GenerationSequenceName);
        addFieldw(
            getFieldComp("generationSequence", 1),
            10);

    }
}
