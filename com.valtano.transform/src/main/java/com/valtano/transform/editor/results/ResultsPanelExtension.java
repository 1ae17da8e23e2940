/*
 * Defines the hooks that ResultsPanel and ResultErrorPanel call for everything specific to a kind
 * of result. These cover how displayed statuses are created, merged and sorted, and how codes and
 * exceptions become text. They also map description items to editor elements that can be shown
 * with an icon and navigated to.
 */
package com.valtano.transform.editor.results;

import com.valtano.transform.editor.Editor;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;

public interface ResultsPanelExtension
{

    public String getId();

    public boolean isDefault();

    public boolean isExecCtxPart(IWorkbenchPart part);

    /**
     * Called by ResultsPanel for each rendered item, after it is numbered, to add it to the status
     * the panel holds.
     */
    public void addStatusItemNoDuplicate(CommonExecutionStatus results,
            StatusItem item);

    /**
     * The returned status becomes the one ResultsPanel holds, appends to and saves.
     */
    public CommonExecutionStatus newExecStatus(CommonExecutionStatus status);

    /**
     * Indicate whether the extension will display multiple execution statuses
     * in the results panel.
     * 
     * @return whether multiple execution statuses will be aggregated in one
     *         results panel.
     */
    public boolean canAppendExecStatus();

    /**
     * Update the execution status being displayed to include another execution
     * status.
     * 
     * @param existing the execution status being displayed
     * @param incoming the execution status being added
     * @return the status added to the panel, if the panel was updated, or null
     *         if no update occurred
     */
    public CommonExecutionStatus update(CommonExecutionStatus existing,
            CommonExecutionStatus incoming);

    /**
     * Reset the execution status.
     * 
     * @param status the execution status to reset
     */
    public void reset(CommonExecutionStatus status);

    <T extends StatusItem> void sort(List<T> items);

    /**
     * Supplies the code name placed in each item's title ahead of the numeric code.
     */
    String codeToString(int code);

    public String getDescription(Editor editor, IWorkbenchPart part);

    public String getExceptionMessage(Throwable exception, boolean forUser);

    public boolean canShowInDialog();

    public boolean isElementReason(StatusItem item, DescriptionItem descItem);

    /**
     * A null result makes ResultErrorPanel show a text row built from getElementType and
     * getElementPath instead of a link.
     */
    public Object getElement(StatusItem item, DescriptionItem descItem);

    public String getElementType(StatusItem item, DescriptionItem descItem);

    String getElementPath(StatusItem item, DescriptionItem descItem);

    public String getElementLinkLabel(Object element);

    /**
     * A null result leaves the link row without an icon.
     */
    public Image getElementImage(Object element);

    public void showElementInEditor(IWorkbenchPart part, Object element);
}
