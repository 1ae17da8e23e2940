package com.valtano.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard that remembers the path the user took through its pages: Back returns to the page the
 * user came from, whatever the order of the page list. The page list is the open, protected
 * <code>pages</code> list, so subclasses can rebuild it while the wizard runs. When the user
 * moves to another page, {@link #pageForward(IWizardPage)} or {@link #pageBackward(IWizardPage)}
 * is told the page that was left; a page it returns (other than the one shown) is shown instead.
 */
public class PrevPageTrackingWizard extends TDMWizard implements IPageChangedListener, INewWizard
{
    protected List<IWizardPage>        pages    = new ArrayList<>();

    protected IStructuredSelection     _selection;

    /** The pages the user went through, the current one last. */
    protected final List<IWizardPage>  _history = new ArrayList<>();

    private boolean                    _forceButtons;

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        _selection = selection;
    }

    public IStructuredSelection getSelection()
    {
        return _selection;
    }

    public List<IWizardPage> getPagesList()
    {
        return pages;
    }

    /**
     * Chooses the page to go to when the user went forward from <code>currentPage</code>; null
     * keeps the page the dialog went to.
     */
    public IWizardPage pageForward(IWizardPage currentPage)
    {
        return null;
    }

    /**
     * Chooses the page to go to when the user went back from <code>currentPage</code>; null keeps
     * the page the dialog went to.
     */
    public IWizardPage pageBackward(IWizardPage currentPage)
    {
        return null;
    }

    /**
     * A value of <code>changedPage</code> that later pages depend on was changed while
     * <code>currentPage</code> is shown; subclasses forget what they derived from it.
     */
    public void reset(IWizardPage changedPage, IWizardPage currentPage)
    {
    }

    public void pageChanged(PageChangedEvent event)
    {
        IWizardPage page = (IWizardPage)event.getSelectedPage();
        int size = _history.size();
        if (size > 0 && _history.get(size - 1) == page)
            return;
        IWizardPage left = size > 0 ? _history.get(size - 1) : null;
        IWizardPage other;
        boolean back = size > 1 && _history.get(size - 2) == page;
        if (back) {
            _history.remove(size - 1);
            other = pageBackward(left);
        }
        else {
            _history.remove(page);
            _history.add(page);
            other = left == null ? null : pageForward(left);
        }
        if (other != null && other != page && getContainer() != null) {
            _history.remove(page);
            int i = _history.indexOf(other);
            if (back && i >= 0)
                _history.subList(i + 1, _history.size()).clear();
            else {
                _history.remove(other);
                _history.add(other);
            }
            getContainer().showPage(other);
        }
    }

    @Override
    public void createPageControls(Composite pageContainer)
    {
        for (IWizardPage page : pages) {
            if (page.getControl() == null) {
                page.createControl(pageContainer);
                page.getControl().setVisible(false);
            }
        }
        if (getContainer() instanceof IPageChangeProvider)
            ((IPageChangeProvider)getContainer()).addPageChangedListener(this);
    }

    @Override
    public void addPage(IWizardPage page)
    {
        pages.add(page);
        page.setWizard(this);
    }

    @Override
    public IWizardPage[] getPages()
    {
        return pages.toArray(new IWizardPage[pages.size()]);
    }

    @Override
    public int getPageCount()
    {
        return pages.size();
    }

    @Override
    public IWizardPage getPage(String name)
    {
        for (IWizardPage page : pages) {
            if (page.getName().equals(name))
                return page;
        }
        return null;
    }

    @Override
    public IWizardPage getStartingPage()
    {
        return pages.isEmpty() ? null : pages.get(0);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        int index = pages.indexOf(page);
        if (index < 0 || index == pages.size() - 1)
            return null;
        return pages.get(index + 1);
    }

    /**
     * The page the user came from; for a page not reached yet, the one before it in the list.
     */
    @Override
    public IWizardPage getPreviousPage(IWizardPage page)
    {
        int h = _history.indexOf(page);
        if (h > 0)
            return _history.get(h - 1);
        int index = pages.indexOf(page);
        if (index <= 0)
            return null;
        return pages.get(index - 1);
    }

    @Override
    public boolean canFinish()
    {
        for (IWizardPage page : pages) {
            if (!page.isPageComplete())
                return false;
        }
        return true;
    }

    @Override
    public boolean needsPreviousAndNextButtons()
    {
        return _forceButtons || pages.size() > 1;
    }

    @Override
    public void setForcePreviousAndNextButtons(boolean b)
    {
        _forceButtons = b;
        super.setForcePreviousAndNextButtons(b);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        for (IWizardPage page : pages)
            page.dispose();
    }

    @Override
    public boolean performFinish()
    {
        return true;
    }
}
