/*
 * Runs add, remove, clear and composite operations on an EnumSymbolMap through a real operation
 * history, then checks the map after execute, undo and redo. Each test starts from an empty map
 * and history. The symbols on the left side act as sources and those on the right as targets, and
 * the last constructor argument sets the order in which a target's sources are listed.
 */
package com.valtano.transform.func.functions.mapValues;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.operations.DefaultOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.junit.jupiter.api.Test;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * The symbol-map rules through the undoable operations the MapValues form runs in its history.
 */
public class SymbolMappingOperationsTest
{
    /**
     * JUnit builds a new instance for each test, so every test gets its own empty map and history.
     */
    final EnumSymbolMap map = new EnumSymbolMap();
    final IOperationHistory history = new DefaultOperationHistory();
    final IUndoContext ctx = new ObjectUndoContext(this);
    /**
     * Fresh is given a lower last argument than Open, which is why it is listed first even though
     * it is passed second.
     */
    final EnumSymbol open = new EnumSymbol(Side.LEFT, "OPEN", null, 1), fresh = new EnumSymbol(Side.LEFT, "NEW", null, 0);
    final EnumSymbol p = new EnumSymbol(Side.RIGHT, "P", null, 0), n = new EnumSymbol(Side.RIGHT, "N", null, 1);

    @Test
    void addMapsSourcesInChildOrderAndUndoRedo() throws Exception
    {
        // One operation maps two sources to P; they come back as fresh, open, ordered by that
        // number and not by the order passed in.
        history.execute(new AddSymbolMappingOperation(ctx, map, p, open, fresh), null, null);
        assertEquals(List.of(fresh, open), map.getInputMappedSymbols(p));
        // a symbol compares by side and name: the source "P" is not the target P
        assertFalse(map.isMapped(new EnumSymbol(Side.LEFT, "P", null, 0)));
        // Description and number both differ here, yet the symbol still counts as mapped.
        assertTrue(map.isMapped(new EnumSymbol(Side.LEFT, "OPEN", "other description", 9)));
        // Undo removes both pairs that the single operation added.
        history.undo(ctx, null, null);
        assertFalse(map.hasMappedValues());
        history.redo(ctx, null, null);
        assertTrue(map.areMapped(open, p) && map.areMapped(fresh, p));
    }

    @Test
    void undoingAnAddKeepsThePairsMappedBefore() throws Exception
    {
        history.execute(new AddSymbolMappingOperation(ctx, map, p, open), null, null);
        // Open to P already exists, so this operation really adds only fresh to P.
        history.execute(new AddSymbolMappingOperation(ctx, map, p, open, fresh), null, null);
        // Undo must remove only the pair this operation created; removing open to P too would undo
        // the earlier edit.
        history.undo(ctx, null, null);
        assertTrue(map.areMapped(open, p));
        assertFalse(map.areMapped(fresh, p));
    }

    @Test
    void removeByTargetDropsAllItsPairsAndUndoPutsThemBack() throws Exception
    {
        history.execute(new AddSymbolMappingOperation(ctx, map, p, open, fresh), null, null);
        history.execute(new AddSymbolMappingOperation(ctx, map, n, fresh), null, null);
        // Removing by target P drops open to P and fresh to P and leaves fresh to N: 3 pairs
        // become 1.
        history.execute(new RemoveSymbolMappingOperation(ctx, map, Arrays.asList(p)), null, null);
        assertEquals(1, map.getCopyOfMapping().size());
        assertTrue(map.areMapped(fresh, n));
        history.undo(ctx, null, null);
        assertEquals(3, map.getCopyOfMapping().size());
    }

    @Test
    void compositeUndoesInReverseOrder() throws Exception
    {
        history.execute(new AddSymbolMappingOperation(ctx, map, n, fresh), null, null);
        // The composite holds an add and then a clear. Executing it empties the map, including the
        // pair made before the composite.
        MapValuesMapperCompositeOperation op = new MapValuesMapperCompositeOperation(ctx, "step", map);
        op.add(new AddSymbolMappingOperation(ctx, map, p, open));
        op.add(new ClearAllMappedValuesOperation(ctx, map));
        history.execute(op, null, null);
        assertFalse(map.hasMappedValues());
        history.undo(ctx, null, null);
        // the clear is undone first (both pairs back), then the add removes open -> p
        assertEquals(1, map.getCopyOfMapping().size());
        assertTrue(map.areMapped(fresh, n));
    }
}
