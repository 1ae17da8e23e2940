/*
 * Serves as the default results panel extension and recognises EditorMainObjectImpl parts as
 * execution contexts. Every status operation goes through adapt, which accepts only
 * ExecutionStatusInternal and throws IllegalArgumentException otherwise, so statuses passed here
 * must come from that implementation. Description items and elements are cast straight to
 * DescriptionItemImpl and BaseNode, so other types fail with ClassCastException. Element labels,
 * icons and navigation come from the node model and the shared Editor.
 */
package com.valtano.transform.editor.results;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.GuiHandler;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorMainObject;
import com.valtano.transform.editor.EditorMainObjectImpl;
import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.SectionInternal;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.util.Util;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;

public class DefaultResultsPanelExtensionImpl implements ResultsPanelExtension {

  public static final String ID = "com.valtano.transform.DefaultExecStatusContext";

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public boolean isDefault() {
    return true;
  }

  @Override
  public boolean isExecCtxPart(IWorkbenchPart part) {
    return part instanceof EditorMainObjectImpl;
  }

  @Override
  public void addStatusItemNoDuplicate(CommonExecutionStatus executionStatus,
      StatusItem item) {
    this.adapt(executionStatus).addItem(item, true);
  }

  @Override
  public CommonExecutionStatus newExecStatus(
      CommonExecutionStatus executionStatus) {
    // The new status is built from the given one's runtime and then given its section; the cast
    // through Object lets the compiler accept the conversion to SectionInternal, which fails at
    // run time if the section is not one.
    ExecutionStatusInternal results = new ExecutionStatusImpl(
        (AppRuntime) this.adapt(executionStatus).getRuntime());
    results.setSection((SectionInternal) (Object) this.adapt(executionStatus).getSection());
    return results;
  }

  @Override
  public boolean canAppendExecStatus() {
    return true;
  }

  @Override
  public CommonExecutionStatus update(CommonExecutionStatus refExecStatus,
      CommonExecutionStatus newExecStatus) {
    // The reference status takes over the newer section before its added items are computed
    // against the new status.
    this.adapt(refExecStatus).setSection((SectionInternal) (Object) this.adapt(newExecStatus).getSection());
    return this.adapt(refExecStatus).getAddedItems(this.adapt(newExecStatus));
  }

  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public <T extends StatusItem> void sort(List<T> items) {
    // The raw cast lets the items be sorted by StatusItemImpl's natural order; the caller's list
    // is sorted in place, and every element must be a StatusItemImpl.
    List<StatusItemImpl> itemList = (List<StatusItemImpl>) (List) items;
    Collections.sort(itemList);
  }

  @Override
  public String codeToString(int code) {
    return StatusItemImpl.codeToString(code);
  }

  @Override
  public void reset(CommonExecutionStatus executionStatus) {
    this.adapt(executionStatus).reset();
  }

  private ExecutionStatusInternal adapt(
      CommonExecutionStatus executionStatus) {
    if (executionStatus instanceof ExecutionStatusInternal) {
      return (ExecutionStatusInternal) executionStatus;
    }
    throw new IllegalArgumentException(
        "Execution status is not an instance of ExecutionStatusInternal");
  }

  @Override
  public String getDescription(Editor editor, IWorkbenchPart part) {
    // The part argument is not used; null is returned when no main object editor is current or it
    // has no main node.
    EditorMainObject emo = editor.getCurrentMainObjectEditor();
    BaseMainNode mainNode = null;
    if (emo != null) {
      mainNode = emo.getMainNode();
    }
    if (mainNode != null) {
      return mainNode.getFullIdentifyingPathSansExt();
    }
    return null;
  }

  @Override
  public String getExceptionMessage(Throwable ex, boolean forUser) {
    return Util.getExceptionMessage(ex, forUser);
  }

  @Override
  public boolean canShowInDialog() {
    return true;
  }

  @Override
  public boolean isElementReason(StatusItem statusItem,
      DescriptionItem descriptionItem) {
    return adaptItem(descriptionItem).isNodeReason();
  }

  @Override
  public Object getElement(StatusItem statusItem,
      DescriptionItem descriptionItem) {
    return adaptItem(descriptionItem).getNode();
  }

  @Override
  public String getElementType(StatusItem statusItem,
      DescriptionItem descriptionItem) {
    BaseTypeNode nodeType = adaptItem(descriptionItem).getNodeType();
    // An empty string, not null, stands for a missing node type.
    String nodeTypeStr = ""; //$NON-NLS-1$
    if (nodeType != null) {
      nodeTypeStr = nodeType.getName();
    }
    return nodeTypeStr;
  }

  @Override
  public String getElementPath(StatusItem statusItem,
      DescriptionItem descriptionItem) {
    return adaptItem(descriptionItem).getNodePath();
  }

  @Override
  public String getElementLinkLabel(Object element) {
    return adaptElem(element).linkLabelString();
  }

  @Override
  public Image getElementImage(Object element) {
    Image icon = null;
    BaseNode node = adaptElem(element);
    // Nodes inside a main node show the icon of the main node's type; others show their own type's
    // icon.
    if (node.getMainNode() != null) {
      icon = ((GuiHandler) node.getMainNode().getBaseTypeNode().getGuiHandler())
          .getIcon();
    } else {
      icon = ((GuiHandler) node.getBaseTypeNode().getGuiHandler()).getIcon();
    }
    return icon;
  }

  @Override
  public void showElementInEditor(IWorkbenchPart part, Object element) {
    BaseNode node = adaptElem(element);
    // The node is shown in the shared Editor through displayAsyncExec; the part argument is not
    // used.
    Editor editor = Editor.getEditor();
    editor.displayAsyncExec(new Runnable() {
      @Override
      public void run() {
        editor.showNode(node, 3);
      }
    });
  }

  private DescriptionItemImpl adaptItem(DescriptionItem item) {
    return (DescriptionItemImpl) item;
  }

  private BaseNode adaptElem(Object element) {
    return (BaseNode) element;
  }

}
