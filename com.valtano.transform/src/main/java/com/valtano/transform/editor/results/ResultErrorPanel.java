/*
 * Renders one status item as a block of SWT widgets added directly into a caller-supplied grid
 * composite. The block is a wrapped title label followed by a two-column inset composite. The
 * inset holds the exception text, description lines or element links, labelled location and id
 * rows, nested panels for contained items and an optional help link. All wording, element lookup
 * and navigation go through the ResultsPanelExtension passed in, so this class holds only ordering
 * and punctuation. The constructor does all the work, and the inset composite defers layout until
 * every child has been added.
 */
package com.valtano.transform.editor.results;

import com.valtano.gui.GuiUtils;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.StatusItemHelp;
import com.valtano.util.StringUtils;
import com.valtano.util.Util;

import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Displays the details of a StatusItem.
 */
public class ResultErrorPanel
{
    private static final Logger _log = LoggerFactory
            .getLogger(ResultErrorPanel.class);

    /**
     * The item being shown. Its sequence number, severity, side and code feed the title, and its
     * contained items are rendered recursively.
     */
    protected StatusItem _re;

    /**
     * The parent passed in, not a composite owned by this panel. The title label and inset
     * composites are added to it alongside whatever the caller already placed there.
     */
    public Composite _panelMain;

    public static final int NUM_COLUMNS = 2;

    /**
     * Left and right margin, in pixels, of every composite made by gridInsetPanel.
     */
    protected static final int INSET = 10;

    /**
     * Supplies code names, exception text, element lookups and navigation. The same instance is
     * handed to the nested panels for contained items.
     */
    private ResultsPanelExtension _extension;

    public ResultErrorPanel(Composite parent, StatusItem error,
            IWorkbenchPart part, ResultsPanelExtension extension)
    {
        _panelMain = parent;
        _re = error;
        _extension = extension;

        // The sequence prefix appears only for a positive number, so an unnumbered item starts
        // with the severity text. For sequence 3, side 2 and code 42, the text grows as "3: " plus
        // the severity. It is then bound into the output message, gets " - " and the code name
        // appended, and is finally bound with 42 into the message-number pattern.
        String title = ""; //$NON-NLS-1$
        if (_re.getSequenceNumber() > 0)
            title = _re.getSequenceNumber() + ": "; //$NON-NLS-1$
        // After the severity is appended, the side chooses the wrapper: 1 and 2 bind the text into
        // the input and output messages, and any other value leaves it unwrapped.
        title = title + ExecutionStatusImpl.severityToString(_re.getSeverity());

        // Side 1 is the input, side 2 the output
        if (_re.getSide() == 1)
        {
            title = NLS.bind(GuiMessages.ResultErrorPanel_ParenInput, title);
        }
        else if (_re.getSide() == 2)
        {
            title = NLS.bind(GuiMessages.ResultErrorPanel_ParenOutput, title);
        }

        title = title + " - "; //$NON-NLS-1$
        title = title + _extension.codeToString(_re.getCode());
        title = NLS.bind(GuiMessages.ResultErrorPanel_MsgNum, title, Integer
                .valueOf(_re.getCode()));

        // XXX Actually, if it's an elemnt message should add a copy icon
        // that puts the copy on the clipboard.

        // Title goes in very wide field
        Composite c = _panelMain;
        // The title goes into the caller's composite, not the inset grid. It grabs horizontal
        // space so SWT.WRAP can break a long title at the available width.
        Label l = new Label(_panelMain, SWT.WRAP);
        l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        l.setText(title);

        // Note that we use this Composite for layouts in the rest
        // of the object.
        c = gridInsetPanel(_panelMain, 2);
        // Layout of the inset grid is deferred while rows are added and released at the end of the
        // constructor, so it is laid out once instead of after every child.
        c.setLayoutDeferred(true);

        if (_re.getException() != null)
        {
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            // Spans both columns of the inset grid so the exception message gets a full-width row
            // rather than occupying the caption column.
            gd.horizontalSpan = 2;
            l = new Label(c, SWT.WRAP);
            l.setLayoutData(gd);
            l.setText(_extension.getExceptionMessage(_re.getException(),
                    Util.FOR_USER));
        }

        List descItems = _re.getDescriptionItems();
        if (descItems != null)
        {
            int len = descItems.size();
            for (int i = 0; i < len; i++)
            {
                DescriptionItem descItem = (DescriptionItem)descItems.get(i);
                // Reasons 200 and 203 are not displayed
                if (descItem.getReason() == 200
                        || descItem.getReason() == 203)
                {
                    continue;
                }

                // An element reason whose element can be resolved becomes a clickable link row.
                // When getElement returns null, the item falls through to a plain label showing
                // the reason name, element type and path.
                if (_extension.isElementReason(_re, descItem))
                {
                    Object element = _extension.getElement(_re, descItem);
                    if (element != null)
                    {
                        addLink(part, c, descItem, element);
                        continue;
                    }
                }

                l = new Label(c, SWT.WRAP);
                GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
                gd.horizontalSpan = 2;
                l.setLayoutData(gd);
                if (_extension.isElementReason(_re, descItem))
                {
                    String elementTypeStr = _extension.getElementType(_re,
                            descItem);
                    String elementPath = _extension.getElementPath(_re,
                            descItem);
                    l.setText(descItem.getReasonName() + " - " //$NON-NLS-1$
                            + elementTypeStr + ": " + (elementPath != null ? elementPath : descItem.getName())); //$NON-NLS-1$
                }
                else
                {
                    // Put together the primary reason for display
                    StringBuffer sb = new StringBuffer();

                    // Separators depend on which parts exist. All three parts give "Reason: Name -
                    // Desc", no name gives "Reason: Desc", no reason gives "Name - Desc", and a
                    // description alone is shown bare. The reason is skipped when empty, the name
                    // when null or empty, and the description only when null.
                    boolean reasonDisplayed = false;
                    // The reason part is optional in some circumstances
                    String reasonText = descItem.getReasonName();
                    if (!StringUtils.isEmpty(reasonText))
                    {
                        sb.append(reasonText);
                        sb.append(":"); //$NON-NLS-1$
                        reasonDisplayed = true;
                    }

                    boolean nameDisplayed = false;
                    if (descItem.getName() != null
                            && descItem.getName().length() > 0)
                    {
                        if (reasonDisplayed)
                            sb.append(" "); //$NON-NLS-1$
                        nameDisplayed = true;
                        sb.append(descItem.getName());
                    }

                    if (descItem.getDescription() != null)
                    {
                        if (nameDisplayed)
                        {
                            sb.append(" - "); //$NON-NLS-1$
                        }
                        else if (reasonDisplayed)
                        {
                            sb.append(" "); //$NON-NLS-1$
                        }
                        // The cast selects StringBuffer.append(Object), so the description is
                        // appended through String.valueOf whatever its declared type.
                        sb.append((Object)descItem.getDescription());
                    }
                    l.setText(sb.toString());
                }
            }
        }

        // Note that lineNumbers and columnNumbers greater than
        // zero means they are available.
        if (_re.getLineNumber() > 0 || _re.getColumnNumber() > 0)
        {
            // Both rows appear if either value is positive, so a known line with no column shows
            // the column as 0. Each row is a caption label in the first column and a value label
            // that grabs the remaining width.
            GridData gd = new GridData(SWT.NONE);
            l = new Label(c, SWT.NONE);
            l.setText(GuiMessages.ResultErrorPanel_Line);
            l.setLayoutData(gd);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(Integer.toString(_re.getLineNumber()));

            gd = new GridData(SWT.NONE);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(GuiMessages.ResultErrorPanel_Column);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(Integer.toString(_re.getColumnNumber()));
        }

        // Unlike line and column, zero is a valid offset here. An offset of 255 is shown as "0xff
        // (255)": hex from Integer.toString with radix 16, then decimal.
        if (_re.getByteOffset() >= 0)
        {
            GridData gd = new GridData(SWT.NONE);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(GuiMessages.ResultErrorPanel_ByteOffset);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText("0x"
                    + Integer.toString(_re.getByteOffset(), 16)
                    + " (" + _re.getByteOffset() + ")"); //$NON-NLS-1$
        }

        // The system and public ids each get a row only when non-null.
        if (_re.getSystemId() != null)
        {
            GridData gd = new GridData(SWT.NONE);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(GuiMessages.ResultErrorPanel_SystemId);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(_re.getSystemId());
        }

        if (_re.getPublicId() != null)
        {
            GridData gd = new GridData(SWT.NONE);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(GuiMessages.ResultErrorPanel_PublicId);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(_re.getPublicId());
        }

        // A validation code of zero is treated as absent and gets no row.
        if (_re.getValidateCode() != 0)
        {
            GridData gd = new GridData(SWT.NONE);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(GuiMessages.ResultErrorPanel_ErrorNumber);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            l = new Label(c, SWT.NONE);
            l.setLayoutData(gd);
            l.setText(Integer.toString(_re.getValidateCode()));
        }

        // Each contained item gets its own ResultErrorPanel with the same part and extension, so
        // nesting repeats as deep as the items go. The panel objects are not kept, because the SWT
        // parents own the widgets.
        List<StatusItem> sis = _re.getContainedItems();
        if (sis != null)
        {
            // Contained results are indented the full width of the dialog
            // so we go with just one, full width, column.
            Composite subC = gridInsetPanel(c, 1);

            int len = sis.size();
            for (int i = 0; i < len; i++)
            {
                StatusItem si = sis.get(i);
                new ResultErrorPanel(subC, si, part, extension);
            }

        }

        // Add a link to help for the encoding things if this is a big encoding
        // problem
        String helpItem = StatusItemHelp.lookupHelp(_re.getCode());
        // The lookup result only decides whether the link appears. The link always targets
        // StatusItemHelp.HELP_ENCODINGS and spans both columns of the inset grid.
        if (helpItem != null)
        {
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.horizontalSpan = 2;
            Editor editor = Editor.getEditor();
            Control cont = GuiUtils.getHelpLink(c, editor,
                    GuiMessages.ResultErrorPanel_AdditionalHelp,
                    StatusItemHelp.HELP_ENCODINGS);
            cont.setLayoutData(gd);
        }
        // Releases the deferral set earlier, letting the inset grid lay out all its rows in one
        // pass.
        c.setLayoutDeferred(false);
    }

    /**
     * Creates a composite with a cols-column grid that fills and grabs horizontal space. It has
     * INSET pixels of margin left and right, none on top and 5 below, and serves as the indented
     * body under a title.
     */
    protected Composite gridInsetPanel(Composite parent, int cols)
    {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gl = new GridLayout(cols, false);
        gl.marginRight = INSET;
        gl.marginLeft = INSET;
        gl.marginTop = 0;
        gl.marginBottom = 5;
        c.setLayout(gl);

        return c;
    }

    /**
     * Builds one row for an element reason: an optional icon, the reason name and a link whose
     * label comes from the extension, inside a three-column grid of its own. Clicking the link
     * passes the element and part to showElementInEditor, so the extension decides how to
     * navigate.
     */
    protected void addLink(final IWorkbenchPart part, Composite parent,
            DescriptionItem descItem, final Object element)
    {
        Composite c = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        c.setLayoutData(gd);
        GridLayout gl = new GridLayout(3, false);
        c.setLayout(gl);

        // When the extension returns null, no icon canvas is made. Otherwise a 16 by 16 canvas
        // repaints the image at its origin on every paint event.
        Image icon = _extension.getElementImage(element);
        if (icon != null)
        {
            final Image iconCopy = icon;
            Canvas canvas = new Canvas(c, SWT.NONE);
            gd = new GridData();
            gd.widthHint = 16;
            gd.heightHint = 16;
            canvas.setLayoutData(gd);
            canvas.addPaintListener(new PaintListener()
            {
                @Override
                public void paintControl(PaintEvent e)
                {
                    e.gc.drawImage(iconCopy, 0, 0);
                }
            });
        }

        Label label = new Label(c, SWT.NONE);
        label.setText(descItem.getReasonName());

        Link link = new Link(c, SWT.NONE);
        link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        link.setText(_extension.getElementLinkLabel(element));
        link.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                _extension.showElementInEditor(part, element);
            }
        });
    }

    /**
     * Returns the caller's composite that the widgets were added to, not a composite owned by this
     * panel.
     */
    public Composite getPanel()
    {
        return _panelMain;
    }

}
