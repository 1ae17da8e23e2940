package com.valtano.transform.rep.delimited;

import com.valtano.transform.editor.SelectPage;
import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.rep.Messages;
import com.valtano.transform.rep.cobol.CobolImporter;
import com.valtano.transform.runtime.ExecutionStatusInternal;

import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.widgets.TableItem;

/**
 * Select the record that should be looped; we assume there is just one, and if
 * more than one is checked the last one checked is used.
 */
public class CobolRecordLoopSelectPage extends SelectPage
{
    protected CobolImporter _importer;

    public CobolRecordLoopSelectPage()
    {
        super(Messages.CobolRecordLoopSelectPage_0,
                Messages.CobolRecordLoopSelectPage_1, null);
        setDescription(Messages.CobolRecordLoopSelectPage_2);
    }

    @Override
    public void setImporter(Importer importer)
    {
        // Throws ClassCastException unless the wizard supplies a CobolImporter.
        _importer = (CobolImporter)importer;
    }

    @Override
    public void pageCommitted()
    {
        // Get what is checked (which is selected)
        TableItem[] items = _tableList.getItems();
        // Every checked row calls setLoop, so when several are checked the last one in table order
        // wins; if none is checked the loop is left unchanged.
        for (int i = 0; i < items.length; i++) {
            if (items[i].getChecked()) {
                _importer.setLoop(items[i].getText());
            }
        }
    }

    @Override
    protected boolean refreshTable()
    {
        final ImportWizard wizard = (ImportWizard)getWizard();

        // Force the previous page to commit its selection
        SelectPage recordSelectPage = (SelectPage)wizard
            .getPreviousPage(this);
        // The record list below comes from the importer, so the previous page must commit first or
        // the table would show the records chosen before the user's latest change.
        recordSelectPage.pageCommitted();

        _tableList.removeAll();
        List<String> tables = null;

        tables = _importer.getRecordsToProcessList();
        // The same list is passed as the set of items to pre-check.
        return refreshTableDoer((ExecutionStatusInternal)_importer
            .getExecutionStatus(), tables, new HashSet<String>(tables));

    }

}
