/*
 * Wizard page that lists the record names a COBOL importer finds and lets the user check which
 * ones to import. refreshTable fills the table from the importer and reports load failures through
 * the importer's execution status. pageCommitted copies the checked rows back into the importer's
 * import list.
 */
package com.valtano.transform.rep.delimited;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.editor.SelectPage;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.rep.Messages;
import com.valtano.transform.rep.cobol.CobolImporter;
import com.valtano.transform.runtime.ExecutionStatusInternal;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.widgets.TableItem;
import org.xml.sax.SAXException;

public class CobolRecordSelectPage extends SelectPage {

    protected CobolImporter _importer;

    public CobolRecordSelectPage() {
        super(Messages.CobolRecordSelectPage_0,
                Messages.CobolRecordSelectPage_1,
                null);
        setMessage(Messages.CobolRecordSelectPage_2,
                DialogPage.INFORMATION);
    }

    @Override
    public void setImporter(Importer importer) {
        _importer = (CobolImporter)importer;
    }

    @Override
    public void pageCommitted() {

        TableItem[] items = _tableList.getItems();

        // Clearing first makes the importer's list match exactly the rows checked now. With no
        // rows checked, the list ends up empty.
        _importer.clearRecordsToImport();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getChecked()) {
                _importer.addRecordToImport(items[i].getText());
            }
        }
    }

    @Override
    protected boolean refreshTable() {

        ExecutionStatusInternal es = (ExecutionStatusInternal)_importer.getExecutionStatus();
        _tableList.removeAll();
        List<String> tables = null;
        try {
            tables = _importer.getRecordList();
        } catch (IOException e) {
            es.addItem(4, 20, e);
        } catch (CoreException e) {
            es.addItem(4, 20, e);
        } catch (SAXException e) {
            es.addItem(4, 20, e);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            es.addItem(4, 740, e);
        }

        // Any recorded failure is shown once, then the status is reset so a later refresh does not
        // report the same items again. Returning false tells the caller the table was not filled.
        if (es != null && !es.isOK()) {
            Editor.getEditor().showResultsDialog(
                    GuiMessages.SelectPage_2, 
                    es);
            es.reset();
            return false;
        }

        // Passes the record names to the shared SelectPage filler both as a list and as a set
        // holding the same names.
        return refreshTableDoer(es, tables, new HashSet<String>(tables));
    }

}
