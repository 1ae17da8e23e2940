package com.valtano.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * An execution status holding its items in order. Severities are IStatus values; the runtime's
 * status extends this and makes richer items through createItem.
 */
public class BaseExecutionStatusImpl implements BaseExecutionStatus
{
    /** One message: severity, code and the exception behind it, if any. */
    public static class Item
    {
        protected final int       _severity;
        protected final int       _code;
        protected final Throwable _exception;

        public Item(int severity, int code, Throwable exception)
        {
            _severity = severity;
            _code = code;
            _exception = exception;
        }

        public int getSeverity()
        {
            return _severity;
        }

        public int getCode()
        {
            return _code;
        }

        public Throwable getException()
        {
            return _exception;
        }
    }

    protected final List<Item> _items = new ArrayList<>();

    public void addItem(int severity, int code)
    {
        addItem(severity, code, null);
    }

    public synchronized void addItem(int severity, int code, Throwable ex)
    {
        _items.add(createItem(severity, code, ex));
    }

    protected Item createItem(int severity, int code, Throwable ex)
    {
        return new Item(severity, code, ex);
    }

    public synchronized List<Item> getItems()
    {
        return new ArrayList<>(_items);
    }

    public synchronized int getOverallSeverity()
    {
        int severity = IStatus.OK;
        for (Item i : _items)
            severity = Math.max(severity, i.getSeverity());
        return severity;
    }

    /** True when no item is an error (or worse); warnings and infos do not fail. */
    public boolean isOK()
    {
        return getOverallSeverity() < IStatus.ERROR;
    }

    public synchronized boolean isEmpty()
    {
        return _items.isEmpty();
    }

    public synchronized void reset()
    {
        _items.clear();
    }
}
