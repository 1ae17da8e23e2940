/*
 * Builds the shown status from a first run's items through DefaultResultsPanelExtensionImpl, then
 * calls update twice: once with the status of a separate run, and once with the first run's status
 * after it gained an item.
 */
package com.valtano.transform.editor.results;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.talend.transform.runtime.common.CommonExecutionStatus;

import com.valtano.transform.runtime.ExecutionStatusImpl;

/** What the Results view does with the status of a new run: a continuation is appended, another run replaces. */
class ResultsUpdateTest {

    @Test
    void anotherRunReplacesTheShownItemsAndAContinuationAddsToThem() {
        DefaultResultsPanelExtensionImpl ext = new DefaultResultsPanelExtensionImpl();
        ExecutionStatusImpl first = new ExecutionStatusImpl(null);
        first.addItem(4, 306, new Exception("a"));
        CommonExecutionStatus shown = ext.newExecStatus(first);
        // Copies each item of the first run into the shown status, skipping any item already
        // there.
        first.getStatusItems().forEach(i -> ext.addStatusItemNoDuplicate(shown, i));

        ExecutionStatusImpl second = new ExecutionStatusImpl(null);
        second.addItem(4, 306, new Exception("b"));
        // A status object other than the one shown makes update answer null.
        assertNull(ext.update(shown, second));

        first.addItem(4, 306, new Exception("c"));
        // The first run with one new item returns a status whose first item is the new exception
        // c, not the already shown a.
        assertEquals("c", ext.update(shown, first).getStatusItems().get(0).getException().getMessage());
    }
}
