/*
 * Collects a run's status items in the inherited _items list, always under this object's lock. It
 * presents them as a list of StatusItem and also as one Eclipse IStatus whose code, exception and
 * message come from the item of highest severity. Items come in through addItem, either built here
 * with a side or passed in with optional duplicate dropping. getAddedItems compares two statuses
 * to pull out the newer items. exportToXml and toString render the title and items, and the XML
 * form nests each item's descriptions and contained items.
 */
package com.valtano.transform.runtime;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseExecutionStatusImpl;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.eclipse.core.runtime.IStatus;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;

/**
 * The execution status of the runtime: StatusItemImpl items, a title and a section.
 * Severities are 1 info, 2 warning, 4 error, 8 cancel and 64 fatal.
 */
public class ExecutionStatusImpl extends BaseExecutionStatusImpl implements ExecutionStatusInternal
{
    /**
     * Above IStatus.CANCEL (8), so getSeverity reports it as ERROR and severityToString names it
     * on its own.
     */
    public static final int FATAL = 64;

    /**
     * Handed on to the statuses that getAddedItems creates.
     */
    protected final AppRuntime _runtime;
    /**
     * MapOrStructRuntimeImpl.run sets this to the running map or structure, and getAddedItems
     * copies the other status's section.
     */
    protected SectionInternal  _section;
    /**
     * When set, it heads toString and the XML export and is the message of an empty status.
     */
    protected String           _title;

    public ExecutionStatusImpl(AppRuntime runtime)
    {
        _runtime = runtime;
    }

    /**
     * Resets only StatusItemImpl's static counter, between tests.
     */
    public static void resetTest()
    {
        StatusItemImpl.resetCount();
    }

    /**
     * Gives the XML severity attribute: 2 gives "Warning", 64 gives "Fatal", and an unlisted 16
     * gives "Severity 16".
     */
    public static String severityToString(int severity)
    {
        switch (severity)
        {
        case IStatus.OK:
            return "OK";
        case IStatus.INFO:
            return "Info";
        case IStatus.WARNING:
            return "Warning";
        case IStatus.ERROR:
            return "Error";
        case IStatus.CANCEL:
            return "Cancelled";
        case FATAL:
            return "Fatal";
        default:
            return "Severity " + severity;
        }
    }

    /**
     * Items made through the base class's factory hook are StatusItemImpl, which keeps them usable
     * by the casts to StatusItem in this class.
     */
    @Override
    protected Item createItem(int severity, int code, Throwable ex)
    {
        return new StatusItemImpl(severity, code, ex);
    }

    public StatusItemImpl addItem(int severity, int code, Throwable ex, int side)
    {
        // The item records which document it concerns: MapInputReader passes 1 for input and
        // MapOrStructRuntimeImpl passes 2 for output. It is always added, even when an equal item
        // exists, and it is returned so callers can attach nodes or descriptions.
        StatusItemImpl item = new StatusItemImpl(severity, code, ex);
        item.setSide(side);
        addItem(item, false);
        return item;
    }

    public synchronized void addItem(StatusItem item, boolean noDuplicate)
    {
        // Equality goes by the items' equals: with noDuplicate a second equal item is dropped, and
        // without it duplicates pile up.
        if (noDuplicate && _items.contains(item))
            return;
        // The item must also be an Item of the base status for this cast.
        _items.add((Item)item);
    }

    public synchronized List<StatusItem> getStatusItems()
    {
        // A new list is returned, so callers may change it without touching the status's own
        // items.
        List<StatusItem> l = new ArrayList<>();
        for (Item i : _items)
            l.add((StatusItem)i);
        return l;
    }

    public synchronized StatusItem getItem(int index)
    {
        // The index follows insertion order; an index out of range throws as the list's get does.
        return (StatusItem)_items.get(index);
    }

    public AppRuntime getRuntime()
    {
        return _runtime;
    }

    public SectionInternal getSection()
    {
        return _section;
    }

    public void setSection(SectionInternal section)
    {
        _section = section;
    }

    public synchronized CommonExecutionStatus getAddedItems(ExecutionStatusInternal other)
    {
        // A difference is defined only when this status's items are a subset of the other's;
        // otherwise the result is null, not an empty status.
        if (!other.getStatusItems().containsAll(_items))
            return null;
        // The result shares the runtime and takes the other's section, and each item of other
        // missing here is added once. For example, this {a} and other {a, b, b} give {b}.
        ExecutionStatusImpl added = new ExecutionStatusImpl(_runtime);
        added._section = other.getSection();
        for (StatusItem si : other.getStatusItems())
        {
            if (!_items.contains(si))
                added.addItem(si, true);
        }
        return added;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    // IStatus

    public IStatus[] getChildren()
    {
        // Items are not exposed as IStatus children; isMultiStatus agrees by returning false.
        return new IStatus[0];
    }

    public synchronized int getCode()
    {
        // The guard keeps worst() from reading the first item of an empty list, so an empty status
        // has code 0.
        return _items.isEmpty() ? 0 : worst().getCode();
    }

    public synchronized Throwable getException()
    {
        return _items.isEmpty() ? null : worst().getException();
    }

    public synchronized String getMessage()
    {
        if (_items.isEmpty())
            return (_title != null) ? _title : "OK";
        // The message of the worst item stands for the whole status.
        return ((StatusItemImpl)worst()).getMessage();
    }

    public String getPlugin()
    {
        return "com.valtano.transform";
    }

    /** The IStatus severity: fatal counts as ERROR. */
    public int getSeverity()
    {
        // Anything above CANCEL (8), such as FATAL 64, becomes ERROR (4), so IStatus users only
        // see the standard values.
        int sev = getOverallSeverity();
        return (sev > IStatus.CANCEL) ? IStatus.ERROR : sev;
    }

    public boolean isMultiStatus()
    {
        return false;
    }

    public boolean matches(int severityMask)
    {
        // Bit test on the mapped severity: a mask of WARNING|ERROR (6) matches an error status (4)
        // but not an info one (1).
        return (getSeverity() & severityMask) != 0;
    }

    /**
     * The caller holds the lock and has checked that the list is non-empty. With equal severities
     * the earliest item wins, because only a strictly higher one replaces it: severities 2, 4, 4
     * pick the first 4.
     */
    private Item worst()
    {
        Item w = _items.get(0);
        for (Item i : _items)
        {
            if (i.getSeverity() > w.getSeverity())
                w = i;
        }
        return w;
    }

    public synchronized void exportToXml(Writer writer) throws IOException
    {
        try
        {
            // A fresh factory is made on each call; the writer is flushed but not closed, so the
            // caller keeps ownership of it.
            XMLStreamWriter xw = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            xw.writeStartDocument();
            xw.writeStartElement("executionStatus");
            if (_title != null)
                xw.writeAttribute("title", _title);
            for (Item i : _items)
                writeItem(xw, (StatusItem)i);
            xw.writeEndElement();
            xw.writeEndDocument();
            xw.flush();
        }
        catch (XMLStreamException ex)
        {
            // StAX errors leave as IOException with the original as cause.
            throw new IOException(ex);
        }
    }

    /**
     * Location parts appear only when set: line and column when positive, and offset when zero or
     * more. Side is written as "input" for 1 and "output" for any other nonzero value.
     */
    protected void writeItem(XMLStreamWriter xw, StatusItem si) throws XMLStreamException
    {
        xw.writeStartElement("item");
        xw.writeAttribute("severity", severityToString(si.getSeverity()));
        xw.writeAttribute("code", Integer.toString(si.getCode()));
        xw.writeAttribute("name", StatusItemImpl.codeToString(si.getCode()));
        if (si.getSide() != 0)
            xw.writeAttribute("side", si.getSide() == 1 ? "input" : "output");
        if (si.getLineNumber() > 0)
            xw.writeAttribute("line", Integer.toString(si.getLineNumber()));
        if (si.getColumnNumber() > 0)
            xw.writeAttribute("column", Integer.toString(si.getColumnNumber()));
        if (si.getByteOffset() >= 0)
            xw.writeAttribute("offset", Integer.toString(si.getByteOffset()));
        if (si.getSystemId() != null)
            xw.writeAttribute("systemId", si.getSystemId());
        if (si.getException() != null)
        {
            xw.writeStartElement("exception");
            // String.valueOf gives the exception's toString, not its stack trace.
            xw.writeCharacters(String.valueOf(si.getException()));
            xw.writeEndElement();
        }
        if (si.getDescriptionItems() != null)
        {
            for (DescriptionItem di : si.getDescriptionItems())
            {
                xw.writeStartElement("description");
                xw.writeAttribute("reason", di.getReasonName());
                xw.writeCharacters(di.toString());
                xw.writeEndElement();
            }
        }
        // Contained items are written recursively inside this item's element, so the XML mirrors
        // their nesting.
        if (si.getContainedItems() != null)
        {
            for (StatusItem c : si.getContainedItems())
                writeItem(xw, c);
        }
        xw.writeEndElement();
    }

    @Override
    public synchronized String toString()
    {
        // One line per item, after the optional title line, using each item's own toString.
        StringBuilder sb = new StringBuilder();
        if (_title != null)
            sb.append(_title).append('\n');
        for (Item i : _items)
            sb.append(i).append('\n');
        return sb.toString();
    }
}
