/*
 * Wizard page that shows the connection's SAP release and lists each IDoc fetch criterion from the
 * meta provider with a text field for its SAP release. Each field writes directly into its
 * FetchCriteria object, which is why pageCommitted has nothing to do. The rows sit in a two-column
 * composite inside a ScrolledComposite. When the page loads, they are disposed and rebuilt so they
 * match the provider's current criteria. insertAsNextPage and removeAsNextPage splice this page
 * into a tracking wizard's page list directly after a given page.
 */
package com.valtano.transform.rep.idocs;

import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page dedicated to editing SAP release.
 */
public class SapIDocsImporterSapReleasePage extends AbstractSapIDocsImporterPage {
    /**
     * Width passed to computeSize for the scrolled content; the height follows from the number of
     * rows.
     */
    private static final int CONTROLS_COMPOSITE_WIDTH = 480;
    /**
     * Row labels longer than this are shortened by StringUtils.abbreviate.
     */
    private static final int MAX_LABEL_LENGTH = 60;

    private List<Text> _textFields;
    private Composite _container;
    private List<Label> _labels;
    private Composite _table;

    public SapIDocsImporterSapReleasePage() {
        super(GuiMessages.SapIDocsImporterSapReleasePage_name, GuiMessages.SapIDocsImporterSapReleasePage_title);
    }

    public void pageOpened() {
        // Needs at least one criterion row, because with none get(0) throws
        // IndexOutOfBoundsException.
        _textFields.get(0).setFocus();
        setPageComplete(isValid());
    }

    public void pageCommitted() {
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout containerLayout = new GridLayout(1, false);
        containerLayout.horizontalSpacing = 30;
        container.setLayout(containerLayout);

        Label releaseLabel = new Label(container, SWT.NONE);
        releaseLabel.setText(
                NLS.bind(GuiMessages.SapIDocsImporterSapReleasePage_lblSapRelease,getMetaProvider().getConnectionRelease()));
        GridData lblGd = new GridData(SWT.FILL, SWT.LEFT, true, false);
        releaseLabel.setLayoutData(lblGd);

        // Declared as Composite but created as a ScrolledComposite; createSegmentControls casts it
        // back to set the content.
        _container = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridLayout _containerLayout = new GridLayout(1, false);
        _containerLayout.horizontalSpacing = 30;
        _container.setLayout(_containerLayout);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        _container.setLayoutData(gridData);

        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(_container, GridData.VERTICAL_ALIGN_BEGINNING);
        }
        // The lists exist only after this point, and isValid treats a null list as controls not
        // yet created.
        _textFields = new ArrayList<Text>();
        _labels = new ArrayList<Label>();
        createSegmentControls();

        setControl(container);

        listenToPageChangingEvent();
    }

    private Composite createSegmentControls() {
        _table = new Composite(_container, GridData.VERTICAL_ALIGN_BEGINNING);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gridData.horizontalIndent = 10;
        _table.setLayoutData(gridData);
        GridLayout layout = new GridLayout(2, false);
        _table.setLayout(layout);
        createSelectedIDocs(_table);

        // A ScrolledComposite does not size its content itself. Fixing the table size at its
        // computed size for 480 pixels of width lets the scroll bars appear once the rows outgrow
        // the view.
        _table.setSize(_table.computeSize(CONTROLS_COMPOSITE_WIDTH, SWT.DEFAULT));
        ((ScrolledComposite) _container).setContent(_table);

        return _container;
    }

    private void createSelectedIDocs(Composite table) {
        List<SapIDocsMetaProvider.FetchCriteria> results = getMetaProvider().getFetchCriteria();
        for (final SapIDocsMetaProvider.FetchCriteria result : results) {
            String segment = getIDocDisplayName(result, MAX_LABEL_LENGTH);
            _labels.add(createLabel(table, segment));
            // A null or empty release becomes "", so every text field and criterion starts from a
            // non-null string.
            String initReleaseVersion = (result.getSapRelease() != null && !result.getSapRelease().isEmpty()) ?
                    result.getSapRelease() : ""; //$NON-NLS-1$

            // this is needed to make sure the initial release is set if the form is not modified
            result.setSapRelease(initReleaseVersion);
            Text text = createText(table, initReleaseVersion, new TextModifiedListener() {
                public void handleModified(String newText) {
                    result.setSapRelease(newText);
                }
            });
            _textFields.add(text);
        }
    }

    /**
     * Example: type "ORDERS05", extension "ZEXT" and description "Orders" give "ORDERS05.ZEXT -
     * Orders", shortened to maxLength if needed. An empty but non-null extension still adds the
     * dot, while a blank description is left out.
     */
    private String getIDocDisplayName(SapIDocsMetaProvider.FetchCriteria idocType, int maxLength) {
        StringBuilder sb = new StringBuilder();
        sb.append(idocType.getIDocTypeName());
        String extension = idocType.getIDocTypeExtension();
        if (extension != null) {
            sb.append("."); //$NON-NLS-1$
            sb.append(extension);
        }
        String description = idocType.getIDocTypeDescription();
        if (StringUtils.isNotBlank(description)) {
            sb.append(" - "); //$NON-NLS-1$
            sb.append(description);
        }
        return StringUtils.abbreviate(sb.toString(), maxLength);
    }

    @Override
    public boolean isValid() {
        // Only checks that the controls exist; empty release values are accepted.
        if (_textFields == null) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean canFetchIDocs() {
        return isValid();
    }

    /**
     * The page goes right after prevPage. If prevPage is not in the list, indexOf gives -1 and the
     * page is inserted at index 0. Wizards that are not PrevPageTrackingWizard are left unchanged.
     */
    protected void insertAsNextPage(IWizardPage prevPage) {
        ImportWizard wizard = (ImportWizard) prevPage.getWizard();
        if (wizard instanceof PrevPageTrackingWizard) {
            PrevPageTrackingWizard trackingWizard = (PrevPageTrackingWizard) wizard;
            List<IWizardPage> pagesList = trackingWizard.getPagesList();
            int prevPageIndex = pagesList.indexOf(prevPage);
            pagesList.add(prevPageIndex + 1, this);
        }
    }

    /**
     * Removes the first occurrence of this page and does nothing when it is absent.
     */
    protected void removeAsNextPage(IWizardPage prevPage) {
        ImportWizard wizard = (ImportWizard) prevPage.getWizard();
        if (wizard instanceof PrevPageTrackingWizard) {
            PrevPageTrackingWizard trackingWizard = (PrevPageTrackingWizard) wizard;
            List<IWizardPage> pagesList = trackingWizard.getPagesList();
            pagesList.remove(this);
        }
    }

    @Override
    protected void handlePageLoading(PageChangingEvent event) {
        removeSegmentControls();
        createSegmentControls();
        _container.layout();
    }

    /**
     * Labels and text fields are disposed before their table. Clearing the lists keeps pageOpened
     * and the rebuild from touching disposed widgets.
     */
    private void removeSegmentControls() {
        for (Label label : _labels) {
            label.dispose();
        }
        _labels.clear();
        for (Text textField : _textFields) {
            textField.dispose();
        }
        _textFields.clear();
        _table.dispose();
    }
}
