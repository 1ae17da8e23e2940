/*
 * Runs only where a DISPLAY variable is set, since SWT needs a display. Builds a map whose input
 * and output are both Order(Name, Code) and shows it in a TreeMapper inside a throwaway shell.
 * Drag-and-drop is wired by MappingDnDConfig below. The test creates SWT's own DND event
 * reflectively and calls the registered drag and drop listeners directly: dragStart on the left
 * tree, then drop on the right tree's Name item. Afterwards the output Name must refer to the
 * input Name, and the content provider must list exactly that one mapping.
 */
package org.talend.transform.treemapper;

import static org.junit.jupiter.api.Assertions.*;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.gui.GuiUtils;
import com.valtano.transform.TransformCapSet;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapTypes;
import com.valtano.transform.map.StandardMapNodeImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;
import com.valtano.transform.treemapper.debug.TDMapperConfig;
import com.valtano.transform.treemapper.debug.TDMapperContentProvider;

import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEffect;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/** A drag from the input tree onto the output tree, through the listeners the mapper registers. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class TreeMapperTest
{
    @Test
    void dropOfAnInputElementOnAnOutputElementMapsIt() throws Exception
    {
        AppRuntimeImpl rt = new AppRuntimeImpl(null, TransformCapSet.getInstance().getCap());
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        // Struct, function and map types are all registered before getType creates the map.
        FuncLibrary.addTypes(rt, rt.getNodeTypeManager());
        MapTypes.addTypes(rt, rt.getNodeTypeManager());
        StandardMapNodeImpl map = (StandardMapNodeImpl)rt.getType(190).createNode();
        map.setInputStruct(struct(rt));
        map.setOutputStruct(struct(rt));
        // Both sides come from the same structure, so the same path finds the matching element on
        // each.
        MapElemNode in = (MapElemNode)map.getInputMapElem().findChildByPath("Order/Name");
        MapElemNode out = (MapElemNode)map.getOutputMapElem().findChildByPath("Order/Name");

        // The shell is disposed in the finally block, which also releases the mapper's controls.
        Shell shell = new Shell(Display.getDefault());
        try
        {
            TreeMapper mapper = new TreeMapper();
            TDMapperContentProvider content = new TDMapperContentProvider();
            mapper.setConfiguration(new TDMapperConfig());
            mapper.setContentProvider(content);
            mapper.setDndConfig(new MappingDnDConfig());
            // Configuration, content provider and drag-and-drop config are set before
            // createControl. The drag source and drop target read below are found on the trees by
            // then.
            mapper.createControl(shell);
            mapper.setInput(map);
            // No mappings exist before the drop.
            assertTrue(content.getMappingElements(map).isEmpty());

            TreeViewer left = mapper.getTreeViewer(TreeMapper.Side.LEFT);
            TreeViewer right = mapper.getTreeViewer(TreeMapper.Side.RIGHT);
            // Expanding the output tree creates the item for Name, which testFindItem has to find.
            right.expandAll();
            // This selection is what the drag listener copies into the local selection transfer.
            left.setSelection(new StructuredSelection(in), true);
            // The left side is not a drop target, so its tree carries no drop target.
            assertNull(left.getTree().getData(DND.DROP_TARGET_KEY));
            DragSource source = (DragSource)left.getTree().getData(DND.DRAG_SOURCE_KEY);
            // The event classes are built from SWT's DND event, which is not public and so is
            // found by name.
            DragSourceEvent start = DragSourceEvent.class.getConstructor(dndEventClass())
                    .newInstance(dndEvent(left.getTree(), null));
            // DragSourceEffect listeners are left out; every other drag listener receives
            // dragStart, including the config's listener that fills the transfer.
            for (DragSourceListener l : source.getDragListeners())
                if (!(l instanceof DragSourceEffect))
                    l.dragStart(start);
            // No listener cancelled the drag, so doit is still the true that dndEvent set.
            assertTrue(start.doit);

            DropTarget target = (DropTarget)right.getTree().getData(DND.DROP_TARGET_KEY);
            DropTargetEvent drop = DropTargetEvent.class.getConstructor(dndEventClass())
                    .newInstance(dndEvent(right.getTree(), right.testFindItem(out)));
            for (DropTargetListener l : target.getDropListeners())
                if (!(l instanceof DropTargetEffect))
                    l.drop(drop);

            // The drop set the output element's expression to a reference to the input element.
            assertSame(in, ((ExprMapElemRefNode)out.getExpr(6)).getMapElem());
            // Exactly one mapping is listed, and it equals the provider's virtual element for this
            // input and output pair.
            assertEquals(List.of(content.getVirtualMappingElement(in, out)), content.getMappingElements(map));
        }
        finally
        {
            shell.dispose();
        }
    }

    /** Order/Name, Order/Code */
    private static StructNodeImpl struct(AppRuntimeImpl rt)
    {
        // The structure gets no name of its own; only its root and the two children are named.
        StructNodeImpl s = (StructNodeImpl)rt.getType(150).createNode();
        ElemNode root = (ElemNode)rt.getType(167).createNode();
        root.setName("Order");
        for (String name : new String[] { "Name", "Code" })
        {
            ElemNode e = (ElemNode)rt.getType(167).createNode();
            e.setName(name);
            root.addChild(-1, e);
        }
        s.setRootElem(root);
        return s;
    }

    private static Class<?> dndEventClass() throws ClassNotFoundException
    {
        return Class.forName("org.eclipse.swt.dnd.DNDEvent");
    }

    /** SWT's own (package-private) DND event, as the platform hands it to the listeners. */
    private static Event dndEvent(Widget widget, Widget item) throws Exception
    {
        // The no-argument constructor is not public, so it is made accessible before use.
        var ctor = dndEventClass().getDeclaredConstructor();
        ctor.setAccessible(true);
        Event event = (Event)ctor.newInstance();
        event.widget = widget;
        event.display = widget.getDisplay();
        event.item = item;
        event.doit = true;
        // DROP_COPY is the operation that operationToTransferAction turns into the action passed
        // to uiDrop.
        event.detail = DND.DROP_COPY;
        return event;
    }

    /** Maps the dragged input element onto the output element dropped on, as TDMapperDnDConfig does. */
    private static class MappingDnDConfig implements TreeMapperDnDConfig
    {
        /**
         * Set in init. The listeners read it only when their events fire, so init must come first.
         */
        private TreeMapper _mapper;

        public void init(TreeMapper treeMapper)
        {
            _mapper = treeMapper;
        }

        public boolean isDragSource(TreeMapper.Side side)
        {
            // Only the left tree can start a drag.
            return side.isLeft();
        }

        public DragSourceListener getDragListener(TreeMapper.Side side)
        {
            return new DragSourceAdapter() {
                @Override
                public void dragStart(DragSourceEvent event)
                {
                    // The whole selection of the dragged side's viewer goes into the shared
                    // transfer; the drop uses only its first element.
                    LocalSelectionTransfer.getTransfer().setSelection(_mapper.getTreeViewer(side).getStructuredSelection());
                }
            };
        }

        public int getDragOperations(TreeMapper.Side side)
        {
            return DND.DROP_COPY | DND.DROP_MOVE;
        }

        public Transfer[] getDragTransfers(TreeMapper.Side side)
        {
            return new Transfer[] { LocalSelectionTransfer.getTransfer() };
        }

        public boolean isDropTarget(TreeMapper.Side side)
        {
            // Only the right tree accepts drops.
            return !side.isLeft();
        }

        public DropTargetListener getDropListener(TreeMapper.Side side)
        {
            return new DropTargetAdapter() {
                @Override
                public void drop(DropTargetEvent event)
                {
                    // The dragged element comes from the transfer that dragStart filled, and the
                    // target is the element behind the tree item dropped on.
                    Object source = ((IStructuredSelection)LocalSelectionTransfer.getTransfer().getSelection()).getFirstElement();
                    ((MapElemNode)event.item.getData()).uiDrop(null, (MapElemNode)source,
                            GuiUtils.operationToTransferAction(event.detail), -1, false);
                    // The refresh makes the mapper show the mapping the drop just made.
                    _mapper.refresh(true, false);
                }
            };
        }

        public int getDropOperations(TreeMapper.Side side)
        {
            return DND.DROP_COPY | DND.DROP_MOVE;
        }

        public Transfer[] getDropTransfers(TreeMapper.Side side)
        {
            return new Transfer[] { LocalSelectionTransfer.getTransfer() };
        }

        /**
         * The config holds nothing that needs releasing.
         */
        public void dispose()
        {
        }
    }
}
