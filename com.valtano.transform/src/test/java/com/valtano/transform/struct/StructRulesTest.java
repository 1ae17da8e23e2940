/*
 * Checks two things. The first is what structure validation reports as a structure gains a root
 * element, occurrence limits and repeated child names. The second is how a position in raw EDI
 * text is carried over to the display copy, which has a line end after each '~'. makeDisplayString
 * fills the offsets list, and fixLocatorForDisplay reads that list, so the same list must go from
 * the first call to the second.
 */
package com.valtano.transform.struct;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.NodeLocationCache.Location;
import com.valtano.base.NodeLocationCache.LocatorEntry;
import com.valtano.transform.rep.edi.EdiRepNode;
import com.valtano.transform.runtime.ExecutionStatusImpl;

/** Structure validation and the locations of elements in a reflowed EDI document. */
class StructRulesTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own runtime. The
     * initializer registers the structure node types on it before any helper calls getType.
     */
    AppRuntimeImpl runtime = new AppRuntimeImpl(null, null);
    { StructTypes.addTypes(runtime, runtime.getNodeTypeManager()); }

    /**
     * Creates an element from the runtime's type table and names it. It is attached under parent
     * only when one is given, so a null parent leaves it free to be set as a structure's root.
     */
    ElemNode elem(ElemNode parent, String name) {
        ElemNode e = (ElemNode)runtime.getType(167).createNode();
        e.setName(name);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    @Test
    void validationReportsBadOccurrencesAndRepeatedNames() {
        StructNodeImpl s = (StructNodeImpl)runtime.getType(150).createNode();
        s.setName("S");
        ExecutionStatusImpl status = new ExecutionStatusImpl(runtime);
        // A structure with no root element yields exactly one status item.
        s.validate(status);
        assertEquals(1, status.getStatusItems().size());

        ElemNode root = elem(null, "r");
        s.setRootElem(root);
        ElemNode a = elem(root, "a");
        ElemNode b = elem(root, "b");
        b.setOccurMinTimes(3);
        // With a minimum of 3 and a maximum of -1, the element still passes the validation below,
        // so these occurrence settings are not reported.
        b.setOccurMaxTimes(-1);
        status = new ExecutionStatusImpl(root.getRuntime());
        s.validate(status);
        assertTrue(status.getStatusItems().isEmpty(), status.toString());

        // Raising a's minimum and adding a second child named b turns the clean result above into
        // two status items.
        a.setOccurMinTimes(2);
        elem(root, "b");
        status = new ExecutionStatusImpl(runtime);
        s.validate(status);
        assertEquals(2, status.getStatusItems().size(), status.toString());
        assertEquals(4, status.getOverallSeverity());
    }

    @Test
    void locationsFollowTheLineEndsInsertedForDisplay() {
        EdiRepNode rep = new EdiRepNode();
        List<Object> offsets = new ArrayList<>();
        // The display copy gains one character, the newline after the first '~'. That character is
        // recorded in offsets for the locator fix below.
        assertEquals("A*1~\nB*2~", rep.makeDisplayString("A*1~B*2~", offsets));
        LocatorEntry b = new LocatorEntry(Location.lineLocation(1, 5), Location.byteLocation(6));
        LocatorEntry shown = rep.fixLocatorForDisplay(b, offsets);
        assertEquals(2, shown._start.getLineNumber());
        assertEquals(1, shown._start.getColumnNumber());
        assertEquals(7, shown._end.getOffset());
    }
}
