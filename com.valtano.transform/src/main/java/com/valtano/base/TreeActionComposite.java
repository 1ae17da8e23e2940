package com.valtano.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Several actions done, undone and redone as one. Actions added after they already ran are not
 * run again by doAction.
 */
public class TreeActionComposite extends TreeActionCommon
{
    /** Code given to run: the composite was done or redone. */
    public static final int DONE   = 4;
    /** Code given to run: the composite was undone. */
    public static final int UNDONE = 10;

    /** Work to do after the composite ran, e.g. select and expand the nodes it made. */
    public static abstract class PostActionRunnable
    {
        protected abstract void run(int what);
    }

    protected final List<TreeActionCommon> _actions = new ArrayList<>();
    protected PostActionRunnable           _postActionRunnable;

    public TreeActionComposite(String label, AppEditor editor)
    {
        super(label, editor);
    }

    public void add(TreeActionCommon action)
    {
        action.joinComposite(this);
        _actions.add(action);
    }

    public List<TreeActionCommon> getActions()
    {
        return _actions;
    }

    public void setPostActionRunnable(PostActionRunnable runnable)
    {
        _postActionRunnable = runnable;
    }

    /** Each member keeps its own state, so a composite that never ran still undoes members that did. */
    protected void perform(boolean undo)
    {
        if (undo)
            undoIt();
        else
            doIt();
        _done = !undo;
    }

    protected void doIt()
    {
        for (TreeActionCommon a : _actions)
            a.perform(false);
        if (_postActionRunnable != null)
            _postActionRunnable.run(DONE);
    }

    protected void redone()
    {
        for (TreeActionCommon a : _actions)
            a.redone();
    }

    protected void undoIt()
    {
        for (int i = _actions.size() - 1; i >= 0; i--)
            _actions.get(i).perform(true);
        if (_postActionRunnable != null)
            _postActionRunnable.run(UNDONE);
    }
}
