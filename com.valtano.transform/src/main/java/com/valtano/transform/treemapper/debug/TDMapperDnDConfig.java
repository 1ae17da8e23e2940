/*
 * Drag and drop for the tree mapper, where elements are dragged from the left (input) tree and
 * dropped on the right (output) tree through LocalSelectionTransfer. init must supply the
 * TreeMapper before any listener runs, and setEditor must supply an editor before drags start or
 * drops have any effect. A drop passes the single dragged map element to the target node's uiDrop,
 * then refreshes the editor and the mapper.
 */
package com.valtano.transform.treemapper.debug;

import com.valtano.gui.GuiUtils;
import com.valtano.transform.editor.EditorMap;
import com.valtano.transform.map.MapElemNode;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperDnDConfig;

/**
 * Drag and Drop configuration
 */
public class TDMapperDnDConfig implements TreeMapperDnDConfig
{

	/** The current editor */
	private EditorMap editor;

	/**
	 * {@link TreeMapper} referenced for refresh purpose
	 */
	private TreeMapper treeMapper;

	/**
	 * Until this is called with a non-null editor, drags are refused and drops do nothing.
	 */
	public void setEditor(EditorMap editorMap)
	{
		this.editor = editorMap;
	}

	/**
	 * @see org.talend.transform.treemapper.TreeMapperDnDConfig#init(org.talend.transform.treemapper.TreeMapper)
	 */
	@Override
	public void init(TreeMapper treeMapper)
	{
		// Kept so the listeners can read the tree selection and refresh the mapper after a drop.
		this.treeMapper = treeMapper;
	}

	@Override
	public boolean isDragSource(TreeMapper.Side side)
	{
		// Only the input tree can start a drag.
		if (side == TreeMapper.Side.LEFT)
		{
			return true;
		}
		return false;
	}

	@Override
	public DragSourceListener getDragListener(final TreeMapper.Side side)
	{
		return new DragSourceListener()
		{

			@Override
			public void dragStart(DragSourceEvent event)
			{
				// Cancels the drag when there is no editor or nothing is selected in the source
				// tree.
				event.doit = (editor != null)
						&& !treeMapper.getTreeViewer(side).getStructuredSelection().isEmpty();
				// Fills the transfer right away so the selection is available even before SWT asks
				// for data.
				dragSetData(event);
			}

			@Override
			public void dragSetData(DragSourceEvent event)
			{
				LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
				IStructuredSelection selection = treeMapper.getTreeViewer(side)
						.getStructuredSelection();
				// Copies the selection into a new StructuredSelection, so the transfer holds the
				// elements as they were when the drag started.
				transfer.setSelection(new StructuredSelection(selection.toArray()));
				event.data = transfer.getSelection();
			}

			@Override
			public void dragFinished(DragSourceEvent event)
			{
				// Clears the shared transfer after every drag so a later drop cannot pick up an
				// old selection.
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}
		};
	}

	@Override
	public int getDragOperations(TreeMapper.Side side)
	{
		// Copy, default and move are all allowed; the chosen operation reaches the drop as
		// event.detail.
		return DND.DROP_COPY | DND.DROP_DEFAULT | DND.DROP_MOVE;
	}

	@Override
	public Transfer[] getDragTransfers(TreeMapper.Side side)
	{
		return new Transfer[] { LocalSelectionTransfer.getTransfer() };
	}

	@Override
	public boolean isDropTarget(TreeMapper.Side side)
	{
		// Only the output tree accepts drops.
		if (side == TreeMapper.Side.RIGHT)
		{
			return true;
		}
		return false;
	}

	@Override
	public DropTargetListener getDropListener(TreeMapper.Side side)
	{
		return new DropTargetListener()
		{

			@Override
			public void dropAccept(DropTargetEvent event)
			{
			}

			@Override
			public void drop(DropTargetEvent event)
			{
				if (editor == null)
				{
					// no editor opened
					return;
				}
				// Reads the selection that dragSetData stored; the event data itself is not used.
				IStructuredSelection structuredSelection = (IStructuredSelection)LocalSelectionTransfer.getTransfer().getSelection();

				// Only a single dragged MapElemNode is handled; multi-selections and other objects
				// are ignored.
				if (structuredSelection.size() == 1
						&& structuredSelection.getFirstElement() instanceof MapElemNode)
				{
					MapElemNode sourceNode = (MapElemNode)structuredSelection.getFirstElement();
					TreeItem item = (TreeItem)event.item;
					// event.item is null when the drop lands outside any tree item, and then
					// nothing happens.
					if (item != null)
					{
						MapElemNode targetNode = (MapElemNode)item.getData();
						// Converts the SWT drop operation into the transfer action code that
						// uiDrop expects.
						int action = GuiUtils.operationToTransferAction(event.detail);
						targetNode.uiDrop(null, sourceNode, action, -1, false);
						// Refreshes the editor first and then the mapper, so the mapper redraws
						// links from the updated map.
						editor.refresh();
						treeMapper.refresh(true, false);
					}
				}
			}

			@Override
			public void dragOver(DropTargetEvent event)
			{
			}

			@Override
			public void dragOperationChanged(DropTargetEvent event)
			{
			}

			@Override
			public void dragLeave(DropTargetEvent event)
			{
			}

			@Override
			public void dragEnter(DropTargetEvent event)
			{
			}
		};
	}

	@Override
	public int getDropOperations(TreeMapper.Side side)
	{
		// Drops accept the same operations that drags offer.
		return DND.DROP_COPY | DND.DROP_DEFAULT | DND.DROP_MOVE;
	}

	@Override
	public Transfer[] getDropTransfers(TreeMapper.Side side)
	{
		return new Transfer[] { LocalSelectionTransfer.getTransfer() };
	}

	/**
	 * @see org.talend.transform.treemapper.TreeMapperDnDConfig#dispose()
	 */
	@Override
	public void dispose()
	{
	}

}
