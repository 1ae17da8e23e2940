/*
 * Base class for the SAP IDocs wizard pages. It links each page to its importer for connection,
 * query and provider data, and offers widget helpers that re-check page completeness on every
 * edit. It also turns the hosting dialog's page-changing events into forward, loading and backward
 * hooks. listenToPageChangingEvent registers the listener, and dispose removes it. setImporter
 * must be called before the importer getters, which otherwise fail on a null importer.
 */
package com.valtano.transform.rep.idocs;

import com.valtano.base.BasePlugin;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.eclipse.IPageInfos;
import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.util.StringUtils;
import com.valtano.util.Util;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractSapIdocsWizardPage extends WizardPage implements IPageInfos {

  protected SapIDocsImporter _importer;
  /**
   * Each page creates its own preference object at construction.
   */
  protected final SapIDocsConnPropsPreference _prefs;
  /**
   * Set to false while canFlipToNextPage or isMovingForward run, then left true afterwards, even
   * if they throw.
   */
  protected boolean isNextPressed;
  protected IPageChangingListener pageListener;

  static enum PageChangeEvent {
    FORWARD, LOADING, BACKWARD
  }

  public AbstractSapIdocsWizardPage(String pageName, String pageTitle) {
    super(pageName);
    setTitle(pageTitle);
    _prefs = new SapIDocsConnPropsPreference();
  }

  public void setImporter(Importer importer) {
    // The importer must be a SapIDocsImporter, or this cast fails.
    _importer = (SapIDocsImporter)importer;
  }

  public SapIDocsMetaConnectionParms getConnectionParms() {
    return _importer.getConnectionParms();
  }

  public SapIDocsMetaQueryParms getQueryParms() {
    return _importer.getQueryParms();
  }

  public SapIDocsMetaProvider getMetaProvider() {
    return _importer.getMetaProvider();
  }

  public abstract boolean isValid();

  public Composite createContainer(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    // Two columns spaced 30 pixels apart, filling the parent in both directions.
    GridLayout containerLayout = new GridLayout(2, false);
    containerLayout.horizontalSpacing = 30;
    composite.setLayout(containerLayout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return composite;
  }

  public void setHelp(Composite parent, String topicId) {
    GuiUtils.addSeparator(parent);
    GuiUtils.generateHelpLink(parent, (GuiAppEditor)BasePlugin.getAppEditor(), topicId,
        GuiUtils.getHelpLabel((GuiAppEditor)BasePlugin.getAppEditor(), topicId));
  }

  public void showResultsDialog(String message) {
    ExecutionStatusInternal es = _importer.getExecutionStatusInternal();
    Editor.getEditor().showResultsDialog(message, es);
    // Resets the status after it is shown so the same messages are not repeated in the next
    // dialog.
    es.reset();
  }

  public boolean hasImporterErrors() {
    ExecutionStatusInternal es = _importer.getExecutionStatusInternal();
    // A missing status counts as an error, so only a non-null, OK status returns false.
    if (es != null && es.isOK()) {
      return false;
    }
    return true;
  }

  // Utils
  public Label createLabel(Composite parent, String text) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(text);
    label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
    return label;
  }

  public Text createPassword(Composite parent, String initText, TextModifiedListener modListener) {
    return setUpText(new Text(parent, SWT.BORDER | SWT.PASSWORD), initText,
        modListener);
  }

  public Text createText(Composite parent, String initText, TextModifiedListener modListener) {
    return setUpText(new Text(parent, SWT.BORDER), initText, modListener);
  }

  public Text setUpText(final Text text, String initText, final TextModifiedListener modListener) {
    // A null initial text becomes empty, since Text rejects null. Each edit first passes the new
    // text to the listener and then recomputes page completeness from isValid, so validity sees
    // the updated value.
    text.setText(initText == null ? "" : initText); //$NON-NLS-1$
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    text.addListener(SWT.Modify, new Listener() {
      @Override
      public void handleEvent(Event e) {
        modListener.handleModified(((Text)e.widget).getText());
        setPageComplete(isValid());
      }
    });
    return text;
  }

  // A listener to notify the page changing events on the hosting wizard
  // dialog.

  protected void listenToPageChangingEvent() {
    pageListener = new IPageChangingListener() {

      @Override
      public void handlePageChanging(PageChangingEvent event) {
        handlePageChangingEvent(event);
      }
    };

    addPageChangingListener(pageListener);
  }

  protected void handlePageChangingEvent(PageChangingEvent event) {
    // The FORWARD case has no break, so a forward change calls handlePageForward and then
    // handlePageLoading.
    switch (getPageChangeEvent(event)) {
    case FORWARD:
      handlePageForward(event);
    case LOADING:
      handlePageLoading(event);
      break;
    case BACKWARD:
      handlePageBackward(event);
      break;
    }
  }

  protected void handlePageForward(PageChangingEvent event) {
  }

  protected void handlePageLoading(PageChangingEvent event) {
  }

  protected void handlePageBackward(PageChangingEvent event) {
  }

  public void addPageChangingListener(IPageChangingListener listener) {
    IWizardContainer container = getWizard().getContainer();
    // The container must be either WizardDialog or ScrollingWizardDialog
    if (container instanceof WizardDialog) {
      ((WizardDialog)container).addPageChangingListener(listener);
    } else if (container instanceof ScrollingWizardDialog) {
      ((ScrollingWizardDialog)container).addPageChangingListener(listener);
    } else {
      Util.impossible();
    }
  }

  public void removePageChangingListener(IPageChangingListener listener) {
    // A null listener is ignored, so dispose works even when listenToPageChangingEvent was never
    // called.
    if (listener != null) {
      IWizardContainer container = getWizard().getContainer();
      if (container instanceof WizardDialog) {
        ((WizardDialog)container).removePageChangingListener(listener);
      } else if (container instanceof ScrollingWizardDialog) {
        ((ScrollingWizardDialog)container).removePageChangingListener(listener);
      } else {
        Util.impossible();
      }
    }
  }

  public String getCurrentPageName(PageChangingEvent event) {
    return getPageName(event.getCurrentPage());
  }

  public String getTargetPageName(PageChangingEvent event) {
    return getPageName(event.getTargetPage());
  }

  /**
   * The change counts as forward only when this page is the current page and the target is this
   * page's next page. During the getNextPage() call here, isNextPressed() returns false.
   */
  public boolean isMovingForward(PageChangingEvent event) {
    this.isNextPressed = false;
    try {
      boolean result = (StringUtils.equals(this.getName(), getCurrentPageName(event)) && StringUtils
          .equals(this.getNextPage().getName(), getTargetPageName(event)));
      return result;
    } finally {
      this.isNextPressed = true;
    }
  }

  protected PageChangeEvent getPageChangeEvent(PageChangingEvent event) {
    if (isMovingForward(event)) {
      return PageChangeEvent.FORWARD;
    } else {
      // Any other change counts as loading when this page is the target, and as backward
      // otherwise. Going from page A to this page is loading, and leaving this page for an earlier
      // page is backward.
      return StringUtils.equals(this.getName(), getTargetPageName(event)) ? PageChangeEvent.LOADING
          : PageChangeEvent.BACKWARD;
    }
  }

  @Override
  public boolean canFlipToNextPage() {
    this.isNextPressed = false;
    try {
      boolean result = super.canFlipToNextPage();
      return result;
    } finally {
      this.isNextPressed = true;
    }
  }

  @Override
  public boolean isNextPressed() {
    return isNextPressed;
  }

  private String getPageName(Object page) {
    // A null page gives a null name. Any non-null page must be a WizardPage.
    return page == null ? null : ((WizardPage)page).getName();
  }

  @Override
  public void dispose() {
    // The listener is unregistered from the dialog before disposal, so the dialog does not keep
    // calling a disposed page.
    removePageChangingListener(this.pageListener);
    super.dispose();
  }

  // A Listener definition for the page to handle the modification event
  public interface TextModifiedListener {
    public void handleModified(String text);
  }
}
