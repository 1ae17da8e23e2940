/*
 * Shows the JSON locator service's cache as a five-column tree of nodes, with name, type, flags,
 * key and value positions, and alternative name. The view never loads data itself: handlers call
 * setCache and then refresh, and refresh hands the stored node to the tree viewer as its input.
 * Opening the view switches the service on and clears its cache, and disposing it switches the
 * service off.
 */
package com.valtano.transform.rep.json;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.part.ViewPart;

import com.valtano.transform.rep.json.JsonLocationCache.Node;

public class JsonLocationDebugView extends ViewPart
{
  public static final String ID = "com.valtano.transform.rep.json.debug.JsonLocationView";

  private TreeViewer treeViewer;

  /**
   * Root node to display; null until a handler sets it, and set back to null by the clear handler.
   */
  private Node cache;

  public void setCache(Node cache)
  {
    this.cache = cache;
  }

  public void createPartControl(Composite parent)
  {
    treeViewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

    Tree tree = treeViewer.getTree();
    tree.setHeaderVisible(true);
    tree.setLinesVisible(true);

    TreeViewerColumn column = createTreeViewerColumn("Node", 250);
    column.setLabelProvider(new CellLabelProvider()
    {
      @Override
      public void update(ViewerCell cell)
      {
        Node node = (Node)cell.getElement();
        cell.setText(node.getName());
      }
    });

    column = createTreeViewerColumn("Type", 100);
    column.setLabelProvider(new CellLabelProvider()
    {

      @Override
      public void update(ViewerCell cell)
      {
        Node node = (Node)cell.getElement();
        cell.setText(node.getType().toString());
      }
    });

    column = createTreeViewerColumn("Flags", 200);
    column.setLabelProvider(new CellLabelProvider()
    {

      @Override
      public void update(ViewerCell cell)
      {
        Node node = (Node)cell.getElement();
        String flags = node.getFlagsAsString();
        cell.setText(flags);
      }
    });

    column = createTreeViewerColumn("Positions", 200);
    column.setLabelProvider(new CellLabelProvider()
    {

      @Override
      public void update(ViewerCell cell)
      {
        Node node = (Node)cell.getElement();
        cell.setText(node.getKeyAndValuePositionsAsString());
      }
    });

    column = createTreeViewerColumn("Alternative name", 150);
    column.setLabelProvider(new CellLabelProvider()
    {

      @Override
      public void update(ViewerCell cell)
      {
        Node node = (Node)cell.getElement();
        String alternativeName = node.getAlternativeName();
        // SWT rejects null item text, so a missing alternative name is shown as empty.
        cell.setText(alternativeName == null ? "" : alternativeName);
      }
    });

    treeViewer.setContentProvider(new ITreeContentProvider()
    {
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
      {
      }

      public void dispose()
      {
      }

      public boolean hasChildren(Object element)
      {
        return ((Node)element).hasChildren();
      }

      public Object getParent(Object element)
      {
        return ((Node)element).getParent();
      }

      // The input node itself is not shown; its children become the top-level rows.
      public Object[] getElements(Object inputElement)
      {
        // The root element
        return getChildren(inputElement);
      }

      public Object[] getChildren(Object parentElement)
      {
        // Calls toArray unconditionally, so every node, leaves included, must return a collection
        // rather than null.
        return ((Node)parentElement).getChildren().toArray();
      }
    });

    // No input is set here, so the tree stays empty until the first refresh.
    JsonLocatorService.getInstance().setActive(true);
    JsonLocatorService.getInstance().clearCache();
  }

  private TreeViewerColumn createTreeViewerColumn(String name, int width)
  {
    // Every column is centred and resizable, and the given width is its initial width in pixels.
    TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.CENTER);
    column.getColumn().setText(name);
    column.getColumn().setResizable(true);
    column.getColumn().setWidth(width);
    return column;
  }

  public void refresh()
  {
    // Setting the input rebuilds the whole tree from the stored node; a null node leaves the tree
    // empty.
    treeViewer.setInput(cache);
  }

  public void expandAll()
  {
    treeViewer.expandAll();
  }

  @Override
  public void setFocus()
  {
    treeViewer.getTree().setFocus();
  }

  @Override
  public void dispose()
  {
    // Undoes the activation done in createPartControl.
    JsonLocatorService.getInstance().setActive(false);
    super.dispose();
  }
}
