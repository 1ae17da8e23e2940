/*
 * Wizard page where the user edits SAP connection fields and optional connection properties, and
 * which must reach the server before the wizard moves on. createControl first loads the saved
 * preferences into the shared connection parameters. It then builds label and text rows whose
 * listeners write each change straight back into those parameters, plus a properties editor seeded
 * from them. isValid requires host, user and password, and pageOpened uses it to set completion.
 * On forward navigation, connect runs the meta provider's connect inside the wizard container,
 * shows an error dialog on failure and vetoes the move. pageCommitted writes the editor's
 * properties back, copies all parameters into the preferences and saves them.
 */
package com.valtano.transform.rep.idocs;

import com.valtano.gui.PropertiesEditorPanel;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.importing.ImporterPropsPage;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.util.StringUtils;
import com.valtano.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page dedicated to editing SAP importer's connection parameters.
 */
public class SapIDocsImporterConnPropsPage extends AbstractSapIdocsWizardPage implements ImporterPropsPage {
    private static final int MAX_OPTION_PROPERTIES = 4;

    /**
     * Working copy handed to the properties editor; it is emptied and refilled from the connection
     * parameters each time the options table is built.
     */
    private Map<String, String> _optionProperties = new HashMap<String, String>();
    private PropertiesEditorPanel _optionsEditor;

    /** Flag showing if the connection could be established */
    private boolean _connected;

    /** Wizard Image Holder */
    private IWizardImageHolder wizardImageHolder;

    public SapIDocsImporterConnPropsPage() {
        super(GuiMessages.SapIDocsImporterConnPropsPage_PageName, GuiMessages.SapIDocsImporterConnPropsPage_PageTitle);
    }

    /**
     * Completion reflects the field values at the moment the page opens.
     */
    public void pageOpened() {
        setPageComplete(isValid());
    }

    /**
     * The options must be set first so that copyTo carries them into the preferences; save then
     * flushes both preference stores.
     */
    public void pageCommitted() {
        getConnectionParms().setSapOptionConnectionProperties(_optionsEditor.getProperties());
        getConnectionParms().copyTo(_prefs);
        _prefs.save();
    }

    public void createControl(Composite parent) {
        // Must run before the form is built, because every text field is initialised from the
        // connection parameter getters.
        _prefs.copyTo(getConnectionParms());
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout containerLayout = new GridLayout();
        composite.setLayout(containerLayout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The image holder is optional and only takes effect if setWizardImageHolder was called
        // before this method.
        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(composite);
        }
        createParmsForm(composite);
        createOptionsTable(composite);
        setControl(composite);
        listenToPageChangingEvent();
        setHelp(composite, "tdm_flat_sapidocs_connprops"); //$NON-NLS-1$
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        this.wizardImageHolder = wizardImageHolder;
    }

    /**
     * Two-column grid in which each createLabel and createText pair fills one row. Each listener
     * writes the new text straight into the connection parameters, so isValid and connect read
     * current values without any read-back step.
     */
    private void createParmsForm(final Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 30;
        layout.marginBottom = 20;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        createLabel(composite, GuiMessages.SapIDocsImporterConnPropsPage_SapHostLabel);
        createText(composite, getConnectionParms().getSapHost(), new TextModifiedListener() {
            public void handleModified(String newText) {
                getConnectionParms().setSapHost(newText);
            }
        });

        createLabel(composite, GuiMessages.SapIDocsImporterConnPropsPage_SapSysnrLabel);
        createText(composite, getConnectionParms().getSapSysnr(), new TextModifiedListener() {
            public void handleModified(String newText) {
                getConnectionParms().setSapSysnr(newText);
            }
        });

        createLabel(composite, GuiMessages.SapIDocsImporterConnPropsPage_SapUserLabel);
        createText(composite, getConnectionParms().getSapUser(), new TextModifiedListener() {
            public void handleModified(String newText) {
                getConnectionParms().setSapUser(newText);
            }
        });

        createLabel(composite, GuiMessages.SapIDocsImporterConnPropsPage_SapPasswordLabel);
        createPassword(composite, getConnectionParms().getSapPassword(), new TextModifiedListener() {
            public void handleModified(String newText) {
                getConnectionParms().setSapPassword(newText);
            }
        });

        createLabel(composite, GuiMessages.SapIDocsImporterConnPropsPage_SapClientLabel);
        createText(composite, getConnectionParms().getSapClient(), new TextModifiedListener() {
            public void handleModified(String newText) {
                getConnectionParms().setSapClient(newText);
            }
        });

        createLabel(composite, GuiMessages.SapIDocsImporterConnPropsPage_SapLanguageLabel);
        createText(composite, getConnectionParms().getSapLanguage(), new TextModifiedListener() {
            public void handleModified(String newText) {
                getConnectionParms().setSapLanguage(newText);
            }
        });
    }

    private void createOptionsTable(Composite parent) {
        Label label = createLabel(parent, GuiMessages.SapIDocsImporterConnPropsPage_SapOptionsTableLabel);
        GridData layoutData = (GridData) label.getLayoutData();
        layoutData.horizontalIndent = 5;

        // Clearing first keeps entries from an earlier build out of the editor. A null result from
        // getOptionProperties means there are no options and leaves the map empty.
        _optionProperties.clear();
        if (getOptionProperties() != null) {
            _optionProperties.putAll(getOptionProperties());
        }
        _optionsEditor = new PropertiesEditorPanel(parent, _optionProperties);
        Composite cpPanel = _optionsEditor.getComponent();
        GridData gd = new GridData();
        // Fixed 150-pixel height for the editor, which fills the width it is given without
        // claiming extra horizontal space.
        gd.heightHint = 150;
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = false;
        cpPanel.setLayoutData(gd);
    }

    public Map<String, String> getOptionProperties() {
        return getConnectionParms().getSapOptionConnectionProperties();
    }

    /**
     * Only host, user and password are checked; client, system number and language may be blank.
     * Example: host "sap01", user "" and a non-blank password give false.
     */
    public boolean isValid() {
        boolean valid = true;

        if (StringUtils.isBlank(getConnectionParms().getSapHost())) {
            valid = false;
        }

        if (StringUtils.isBlank(getConnectionParms().getSapUser())) {
            valid = false;
        }

        if (StringUtils.isBlank(getConnectionParms().getSapPassword())) {
            valid = false;
        }

        return valid;
    }

    protected void handlePageForward(PageChangingEvent event) {
        // Setting doit to false keeps the wizard on this page.
        event.doit = connect();
    }

    private boolean connect() {
        _connected = false;
        try {
            // The first argument forks the work off the UI thread and the second makes it
            // non-cancelable. The monitor starts with 100 units and goes straight to done once
            // connect returns.
            getContainer().run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(NLS.bind(
                            GuiMessages.SapIDocsImporterConnPropsPage_Connecting, getConnectionParms().getSapHost()),
                            100);
                    _connected = getMetaProvider().connect();
                    monitor.done();
                }
            });
        } catch (InvocationTargetException e) {
            Util.impossible(e);
        } catch (InterruptedException e) {
            Util.impossible(e);
        }
        // _connected was reset at the start, so a true result from an earlier attempt cannot skip
        // this check.
        if (!_connected) {
            showResultsDialog(GuiMessages.SapIDocsImporterConnPropsPage_ConnectionError);
        }
        return _connected;
    }
}
