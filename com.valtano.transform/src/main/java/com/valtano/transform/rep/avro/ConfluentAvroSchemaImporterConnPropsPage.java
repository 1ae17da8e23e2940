/*
 * Wizard page that collects schema-registry connection settings: a host plus either a key and
 * secret or an OAuth pool id, cluster id and token. createControl loads saved preferences, builds
 * the host field and two radio buttons, and shows the key/secret group in a StackLayout area; the
 * OAuth group is built the first time its radio is picked. Every text field's modify listener
 * copies the text into a String field and re-runs isValid, which checks only the host.
 * pageCommitted saves the non-secret values and then runs the importer's fetch in the wizard
 * container with a progress monitor.
 */
package com.valtano.transform.rep.avro;

import com.valtano.gui.GuiUtils;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterPropsPage;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.idocs.AbstractSapIdocsWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;

/**
 * ConfluentAvroSchemaImporterConnPropsPage class for ConfluentAvroSchemaImporter schema.
 */
public class ConfluentAvroSchemaImporterConnPropsPage extends WizardPage implements ImporterPropsPage {

    /**
     * The importer.
     */
    private ConfluentAvroSchemaImporter            _importer;

    /**
     * The respective Texts.
     */
    private Text                      _hostText;
    /**
     * Each String mirrors its Text: loadPreferences seeds it before the widget is built, and the
     * widget's modify listener overwrites it after every edit.
     */
    private String                    _host;
    private Text                      _keyText;
    private String                    _key;
    private Text                      _secretText;
    /**
     * The secret and the OAuth token are neither loaded nor saved, so they start empty on each
     * opening of the page.
     */
    private String                    _secret;
    private Text                      _oauthPoolIdText;
    private String					  _oauthPoolId;
    private Text                      _oauthClusterIdText;
    private String                    _oauthClusterId;
    private Text                      _oauthTokenText;
    private String                    _oauthToken;

    /**
     * The user preferences.
     */
    private IEclipsePreferences       _prefs = InstanceScope.INSTANCE.getNode("com.valtano.transform.rep.avro.confluent.preferences");

    /**
     * The keys.
     */
    private static final String       HOST                         = "Host";
    /**
     * Preference keys in _prefs; only host, key, pool id and cluster id have one.
     */
    private static final String       KEY                          = "Key";
    private static final String 	  POOL_ID		               = "POOL_ID";
    private static final String       CLUSTER_ID	               = "CLUSTER_ID";

    /**
     * The wizard image holder for swapping the image.
     */
    private IWizardImageHolder        _wizardImageHolder;
    
    /**
     * Authentification Options Buttons
     */
    private Button 					  keySecretGroupButton;
    private Button 					  oAuthGroupButton;
    
    /**
     * Authentification Options Buttons administration
     */
    private boolean 				  keySecretEnabled;
    
    /**
     * Authentification Options Groups
     */
    private Group 					  groupKeySecret;
    /**
     * Stays null until the OAuth radio is first selected, because setKeySecretEnabledView builds
     * this group lazily.
     */
    private Group 					  groupOAuth;
    
    /**
     * Authentification View Administration
     */
    private StackLayout 			  layout;
    /**
     * Parent of both credential groups; its StackLayout shows one group at a time.
     */
    private Composite				  layoutComposite;
    
    
    public ConfluentAvroSchemaImporterConnPropsPage() {
        super(GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_PageName);
        setTitle(GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_PageTitle);

    }

    /**
     * @wbp.parser.entryPoint
     */
    public void createControl(Composite parent) {

        // The form must be built before setControl so the page has complete content when the
        // wizard shows it.
        Composite composite = createContainer(parent);
        createPropsForm(composite);
        GuiUtils.setHelp(composite, "tdm_avro_confluent_connprops");
        setControl(composite);

    }

    /**
     * Creates the container.
     * 
     * @param parent
     *            the parent
     * @return the composite
     */
    private Composite createContainer(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout containerLayout = new GridLayout();
        composite.setLayout(containerLayout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;

    }

    /**
     * Creates the props form.
     * 
     * @param parent
     *            the parent
     */
    private void createPropsForm(Composite parent) {
    	
        // Must run before any Text is created, because createText copies the current field value
        // into the widget only once.
        loadPreferences();

        Composite composite = createComposite(parent);
        
        // The image holder is set through setWizardImageHolder and can be null if that was never
        // called before createControl.
        if (_wizardImageHolder != null) {
            _wizardImageHolder.addCurrentPanel(composite);
        }

        // Host
        Composite compositeText = new Composite(composite, SWT.NONE);
        GridLayout layoutc = new GridLayout(4, false);
        compositeText.setLayout(layoutc);
        compositeText.setLayoutData(new GridData(GridData.FILL_BOTH));
        createLabel(compositeText, GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_HostLabel);
        // The host is the only field isValid checks, so editing it drives whether the page is
        // complete.
        _hostText = createText(compositeText, _host, new AbstractSapIdocsWizardPage.TextModifiedListener() {
            public void handleModified(String newText) {
                _host = newText;
            }
        });
        
        // separator
        addSeparator(composite);
        
        // Authentification Options
        buildAuthentificationOptions(composite);
        
        // The stack area goes into the outer container rather than the two-column form, so it sits
        // below the form; createCompoLayout also assigns the layout field that the next line uses.
        layoutComposite = createCompoLayout(parent);
        // Only the key/secret group exists at first, matching the radio that
        // buildAuthentificationOptions selects by default.
        layout.topControl = createKeySecretGroup(layoutComposite);
        
    }
    
    /**
     * Two-column grid that grabs width but not height, used for both the host form and the radio
     * row.
     */
    private  Composite createComposite(Composite parent) {
    	
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 20;
        layout.marginBottom = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        return composite;
    }
    
    /** 
     * Creates the composite layout
     * 
     * @param parent
     * 
     * @return Composite with StackLayout
     */
    protected Composite createCompoLayout(Composite parent) {
    	
    	Composite compo = new Composite(parent, SWT.NONE);
    	compo.setLayoutData(new GridData(GridData.FILL_BOTH));
    	
    	// Kept in a field so setKeySecretEnabledView can switch topControl later.
    	layout = new StackLayout();
    	compo.setLayout(layout);
    	
    	
    	return compo;
    }
    
    /**
     * Creates the Key and Secret Group
     * 
     * @param parent
     * 
     * @return the group
     */
    private Group createKeySecretGroup(Composite parent) {
    	
    	// Storing the group in a field lets setKeySecretEnabledView reuse it instead of building a
    	// second copy.
    	groupKeySecret = createGroup(parent, GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_KeySecretGroupLabel);
    	
    	// Key
    	createLabel(groupKeySecret, GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_KeyLabel);
        _keyText = createText(groupKeySecret, _key, new AbstractSapIdocsWizardPage.TextModifiedListener() {
            public void handleModified(String newText) {
                _key = newText;
            }
        });

        // Secret
        createLabel(groupKeySecret, GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_SecretLabel);
        // SWT.PASSWORD masks the typed characters; the value still reaches _secret through the
        // listener.
        _secretText = createPassword(groupKeySecret, _secret, new AbstractSapIdocsWizardPage.TextModifiedListener() {
            public void handleModified(String newText) {
                _secret = newText;
            }
        });
        
        return groupKeySecret;
    }
    
    /**
     * Creates the OAuth Group
     * 
     * @param parent
     * 
     * @return the group
     */
    private Group createOAuthGroup(Composite parent) {
    	
    	// Built on demand; its fields start from _oauthPoolId and _oauthClusterId as loaded from
    	// preferences, and from an empty token.
    	groupOAuth = createGroup(parent, GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_OAuthGroupLabel);
    	
    	// OAuth Pool Id
    	createLabel(groupOAuth, GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_OAuthPoolIdLabel);
        _oauthPoolIdText = createText(groupOAuth, _oauthPoolId, new AbstractSapIdocsWizardPage.TextModifiedListener() {
			@Override
			public void handleModified(String newText) {
				_oauthPoolId = newText;
				
			}
		});
        
        // OAuth Cluster Id
        createLabel(groupOAuth, GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_OAuthClusterIdLabel);
        _oauthClusterIdText = createText(groupOAuth, _oauthClusterId, new AbstractSapIdocsWizardPage.TextModifiedListener() {
			@Override
			public void handleModified(String newText) {
				_oauthClusterId = newText;
				
			}
		});
        
        // OAuth Token
        createLabel(groupOAuth, GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_OAuthTokenLabel);
        _oauthTokenText = createPassword(groupOAuth, _oauthToken, new AbstractSapIdocsWizardPage.TextModifiedListener() {
			@Override
			public void handleModified(String newText) {
				_oauthToken = newText;
				
			}
		});
        
    	return groupOAuth;
    }
    
    /**
     * Creates a group using the parent
     * @param parent
     * @return group and its properties
     */
    private Group createGroup(Composite parent, String label)  {
    	Group group = new Group(parent, SWT.NONE);
        group.setText(label);
        group.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Spans both columns of a two-column parent, with a 5-pixel gap above; the group's own two
        // columns hold label and text pairs.
        gd.horizontalSpan = 2;
        gd.verticalIndent = 5;
        group.setLayoutData(gd);
        
        return group;
    }

    @Override
    public void setImporter(Importer importer) {
        // The cast throws ClassCastException for any other Importer type.
        _importer = (ConfluentAvroSchemaImporter) importer;
    }

    @Override
    public void pageOpened() {
        // Re-checks the host when the page opens so Finish and Next reflect the stored value.
        setPageComplete(isValid());
    }

    @Override
    public void pageCommitted() {
        // Preferences are saved first, but the fetch reads the in-memory fields, so a failed save
        // throws before any fetch starts.
        savePreferences();
        fetchSchemas();
    }

    /**
     * Loads the credentials from the preferences.
     */
    private void loadPreferences() {

        // Missing keys default to "", so the fields are non-null for isValid and for the later put
        // calls.
        _host = _prefs.get(HOST, "");
        _key = _prefs.get(KEY, "");
        _oauthPoolId = _prefs.get(POOL_ID, "");
        _oauthClusterId = _prefs.get(CLUSTER_ID, "");
    }

    /**
     * Saves the credentials in the preferences.
     */
    private void savePreferences() {

        try {
            _prefs.put(HOST, _host);
            _prefs.put(KEY, _key);
            _prefs.put(POOL_ID, _oauthPoolId);
            _prefs.put(CLUSTER_ID, _oauthClusterId);
            // flush writes the node to its backing store; a failure surfaces as an unchecked
            // RuntimeException from pageCommitted.
            _prefs.flush();
        } catch (BackingStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetches the schemas from the schema registry.
     */
    private void fetchSchemas() {
    	
        IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

                // 100 ticks in total: 10 are reported at once and 90 go to the importer's child
                // monitor.
                SubMonitor sm = SubMonitor.convert(monitor, 100);
                sm.subTask(GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_Fetching);
                sm.worked(10);
                // All six values are passed whichever radio is selected, since switching views
                // never clears the fields of the hidden group.
                _importer.fetchSchemas(_host, _key, _secret,_oauthPoolId,_oauthClusterId,_oauthToken, sm.newChild(90));
                sm.worked(90);
                sm.done();
            }
        };

        try {
            // fork=true runs the operation off the UI thread and cancelable=true enables the
            // Cancel button; a failure or cancellation ends up in the catch below.
            getWizard().getContainer().run(true, true, op);
        } catch (InvocationTargetException | InterruptedException e) {
            // Errors go to the page's message area instead of propagating out of pageCommitted.
            setErrorMessage(e.getMessage());
        }
    }

    @Override
    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        _wizardImageHolder = wizardImageHolder;
    }

    /**
     * Checks to see if the page is valid.
     */
    public boolean isValid() {

        // Clearing first means a corrected host also removes an earlier error message.
        setErrorMessage(null);

        if (_host == null || _host.isEmpty()) {
            setErrorMessage(GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_MissingHost);
            return false;
        }

        // extra validation of URI format for display user friendly message
        if (_host.startsWith("mock:")) {
            // A host starting with "mock:" skips URL parsing entirely, so "mock:test" counts as
            // valid.
            return true;
        }
        try {
            new URI(_host).toURL();
            return true;
        } catch (Exception e) {
            // NLS.bind puts the host into {0} and the exception text into {1} of the message
            // template.
            setErrorMessage(NLS.bind(GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_InvalidHost, _host, e.getMessage()));
            return false;
        }
    }

    @Override
    public boolean canFlipToNextPage() {
        // Calling isValid here also refreshes the error message as a side effect.
        return isValid();
    }

    /**
     * Creates a label.
     *
     * @param parent the parent
     * @param text the text
     * @return the label
     */
    public Label createLabel(Composite parent, String text) {

        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        return label;

    }

    /**
     * Creates a password text.
     *
     * @param parent the parent
     * @param initText the init text
     * @param modListener the mod listener
     * @return the text
     */
    public Text createPassword(Composite parent, String initText, AbstractSapIdocsWizardPage.TextModifiedListener modListener) {

        // Same setup as createText, but the widget masks input.
        return setUpText(new Text(parent, SWT.BORDER | SWT.PASSWORD), initText, modListener);
    }

    /**
     * Creates a text.
     *
     * @param parent the parent
     * @param initText the init text
     * @param modListener the mod listener
     * @return the text
     */
    public Text createText(Composite parent, String initText, AbstractSapIdocsWizardPage.TextModifiedListener modListener) {

        return setUpText(new Text(parent, SWT.BORDER), initText, modListener);
    }

    /**
     * Sets the up text.
     *
     * @param text the text
     * @param initText the init text
     * @param modListener the mod listener
     * @return the text
     */
    public Text setUpText(Text text, String initText, AbstractSapIdocsWizardPage.TextModifiedListener modListener) {

        // A null initial value becomes "" because Text.setText rejects null.
        text.setText(initText == null ? "" : initText);
        text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        text.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event e) {
                // The field is updated before isValid runs, so validation sees the text just
                // typed.
                modListener.handleModified(((Text) e.widget).getText());

                // update state of wizard page based on the updated text
                setPageComplete(isValid());
            }
        });
        return text;
    }
    
    /**
     * Gets the Host Text.
     */
    public Text getHostText() {
        return _hostText;
    }
    
    /**
     * Authentification Options Builder
     * @param parent 
     */
    protected void buildAuthentificationOptions(Composite parent) {
    	
        // Both radios share this composite, which makes them mutually exclusive.
        Composite comp = createComposite(parent);
        
        keySecretGroupButton = new Button(comp, SWT.RADIO);
        keySecretGroupButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        keySecretGroupButton.setText(GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_KeySecretGroupLabel);
        // Starts selected to match the key/secret group that createPropsForm shows first.
        keySecretGroupButton.setSelection(true);
        keySecretGroupButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e)
        	{
        		// Uses layoutComposite, which is set in createPropsForm after this method returns,
        		// so it is assigned before any click can happen.
        		setKeySecretEnabledView(true, layoutComposite);
        	}
		});
        
        oAuthGroupButton = new Button(comp, SWT.RADIO);
        oAuthGroupButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        oAuthGroupButton.setText(GuiMessages.ConfluentAvroSchemaImporterConnPropsPage_OAuthGroupLabel);
        oAuthGroupButton.setSelection(false);
        oAuthGroupButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e)
        	{
        		setKeySecretEnabledView(false, layoutComposite);
        	}
		});
    }
   
    /**
     * Changes view composition between KeySecret and OAuth
     * @param enabled as KeySecret enabled, otherwise OAuth
     * @param parent
     */
    private void setKeySecretEnabledView(boolean enabled, Composite parent) {
    	// Each group is built once and reused, so values typed into a hidden group survive
    	// switching back and forth; the first OAuth click builds that group and later clicks reuse
    	// it.
    	if(enabled) {
    		if(groupKeySecret == null) {
    			layout.topControl = createKeySecretGroup(parent);
    		} else {
        		layout.topControl = groupKeySecret;
        	}
    	} else if(groupOAuth == null) {
    		layout.topControl = createOAuthGroup(parent);
    	} else {
        	layout.topControl = groupOAuth;
        }
		// A StackLayout shows a new topControl only after the parent lays out again.
		parent.layout();
    }
    
    /**
     * Lays out a field spanning w columns and h rows, filling horizontally.
     */
    protected void addFieldwh(Control comp, int w, int h)
    {
        // A new GridData that fills and grabs horizontally across w columns and h rows, replacing
        // any layout data the control already had.
        GridData c = new GridData();
        c.grabExcessHorizontalSpace = true;
        c.horizontalAlignment = GridData.FILL;
        c.horizontalSpan = w;
        c.verticalSpan = h;
        comp.setLayoutData(c);
    }
    
    /**
     * Creates a blank row (basically a field with no content).
     */
    protected Control addSeparator(Composite comp)
    {
        // A label holding one space occupies a row of its own and adds vertical spacing.
        Label label = new Label(comp, SWT.NONE);
        label.setText(" ");
        addFieldwh(label, 5, 1);
        return label;
    }

   
}
