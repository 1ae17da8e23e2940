/*
 * Checks that a BaseExecutionStatusImpl starts empty with OK severity, that its overall severity
 * is the highest item severity added so far, and that isOK holds while that severity is below
 * ERROR. It also checks that reset returns the status to empty and OK.
 */
package com.valtano.base;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

/** The overall severity of a status is the highest of its items. */
class BaseExecutionStatusImplTest {

    @Test
    void overallSeverityIsTheHighestItemSeverity() {
        BaseExecutionStatusImpl status = new BaseExecutionStatusImpl();
        assertTrue(status.isEmpty());
        assertEquals(IStatus.OK, status.getOverallSeverity());
        status.addItem(IStatus.WARNING, 1);
        status.addItem(IStatus.INFO, 2);
        assertEquals(IStatus.WARNING, status.getOverallSeverity());
        // A warning still counts as OK; only the ERROR item added next makes isOK false.
        assertTrue(status.isOK());
        status.addItem(IStatus.ERROR, 20, new IllegalStateException("x"));
        status.addItem(IStatus.INFO, 3);
        assertEquals(IStatus.ERROR, status.getOverallSeverity());
        assertFalse(status.isOK());
        assertEquals(4, status.getItems().size());
        status.reset();
        assertTrue(status.isEmpty());
        assertEquals(IStatus.OK, status.getOverallSeverity());
    }
}
