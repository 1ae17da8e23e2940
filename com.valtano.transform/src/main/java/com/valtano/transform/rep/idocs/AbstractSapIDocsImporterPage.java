/*
 * Wizard page base that fetches IDoc metadata from the meta provider when the user presses Next,
 * and allows the page change only if the fetch succeeds. fetch runs executeFetch as a forked,
 * cancellable operation in the wizard container. A provider listener reports progress per item and
 * stops further work once the user cancels. Subclasses decide through canFetchIDocs whether a
 * fetch is needed at all.
 */
package com.valtano.transform.rep.idocs;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.importing.ImporterPropsPage;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractSapIDocsImporterPage extends AbstractSapIdocsWizardPage implements ImporterPropsPage {

  protected IWizardImageHolder wizardImageHolder;
  /**
   * Written by the fetch operation and read after container.run returns; it holds the provider's
   * fetch result.
   */
  private boolean _fetched;
  /**
   * Counts fetching callbacks so the progress text can show "n of total"; it is reset to 0 at the
   * start of every fetch.
   */
  private int _fetching;

  public AbstractSapIDocsImporterPage(String pageName, String pageTitle) {
    super(pageName, pageTitle);
  }

  @Override
  public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
    this.wizardImageHolder = wizardImageHolder;
  }

  protected boolean fetch() {
    _fetched = false;
    _fetching = 0;
    try {
      // The first true forks the work off the UI thread and the second makes it cancellable. run
      // returns only after the operation has finished, so _fetched is final when it is checked
      // below.
      getContainer().run(true, true, new IRunnableWithProgress() {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {
          List<SapIDocsMetaProvider.FetchCriteria> idocsToFetch = getMetaProvider().getFetchCriteria();
          // The total work equals the number of criteria, and fetched adds 1 per item, so 3
          // criteria complete the bar after 3 fetched callbacks.
          monitor.beginTask(GuiMessages.SapIDocsImporterPage_Fetching, idocsToFetch.size());
          executeFetch(idocsToFetch, monitor);
          monitor.done();
        }
      });
    } catch (InvocationTargetException e) {
      Util.impossible(e);
    } catch (InterruptedException e) {
      Util.impossible(e);
    }

    // A failed or cancelled fetch shows the importer's accumulated status as the error dialog,
    // which also resets that status.
    if (!_fetched) {
      showResultsDialog(GuiMessages.SapIDocsImporterPage_FetchError);
    }
    return _fetched;
  }

  protected void executeFetch(final List<SapIDocsMetaProvider.FetchCriteria> segmentsToFetch, final IProgressMonitor monitor) {
    _fetched = getMetaProvider().fetch(segmentsToFetch, new SapIDocsMetaProvider.FetchListener() {
      @Override
      public boolean fetching(SapIDocsMetaProvider.SearchResult searchResult) {
        // With 5 criteria, the third callback shows progress 3 of 5 along with that result's IDoc
        // type name.
        _fetching++;
        monitor.subTask(NLS.bind(GuiMessages.SapIDocsImporterPage_FetchingProgress, new Object[] {
            Integer.valueOf(_fetching), Integer.valueOf(segmentsToFetch.size()),
            searchResult.getIDocTypeName() }));
        // Both callbacks return false once the user cancels, which is the only way the provider is
        // told to stop.
        return !monitor.isCanceled();
      }

      @Override
      public boolean fetched(SapIDocsMetaProvider.SearchResult type) {
        monitor.worked(1);
        return !monitor.isCanceled();
      }
    });
  }

  protected abstract boolean canFetchIDocs();

  @Override
  protected void handlePageForward(PageChangingEvent event) {
    boolean canFetch = canFetchIDocs();
    if (canFetch) {
      // Setting doit to false keeps the wizard on this page when the fetch fails. When no fetch is
      // possible, forward movement is always allowed.
      event.doit = fetch();
    } else {
      event.doit = true;
    }
  }

}
