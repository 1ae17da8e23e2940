/*
 * Keeps SAP IDoc connection settings across sessions. Plain fields go in an Eclipse instance-scope
 * preference node, and the password goes in the default secure-storage node under the same path.
 * Getters read with fallback defaults. Setters write only to the in-memory nodes and return this
 * for chaining, so nothing reaches disk until save flushes both nodes. copyTo pushes every field,
 * plus the optional properties, into another parameter object. Optional connection properties
 * share the plain node with the fixed keys: any key not in RESERVED_KEYS is treated as an option.
 */
package com.valtano.transform.rep.idocs;

import com.valtano.util.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.osgi.service.prefs.BackingStoreException;

public class SapIDocsConnPropsPreference implements SapIDocsMetaConnectionParms {
    private static final String SAP_SYSNR = "sapSysnr"; //$NON-NLS-1$
    private static final String SAP_HOST = "sapHost"; //$NON-NLS-1$
    private static final String SAP_LANGUAGE = "sapLanguage"; //$NON-NLS-1$
    private static final String SAP_PASSWORD = "sapPassword"; //$NON-NLS-1$
    private static final String SAP_USER = "sapUser"; //$NON-NLS-1$
    private static final String SAP_CLIENT = "sapClient"; //$NON-NLS-1$
    /**
     * Keys of the fixed fields. Every other key in the plain node counts as an optional connection
     * property, and an option whose name equals one of these would overwrite that field when
     * stored.
     */
    private static final List<String> RESERVED_KEYS = Arrays.asList(SAP_SYSNR, SAP_HOST, SAP_LANGUAGE, SAP_PASSWORD,
            SAP_USER, SAP_CLIENT);

    private IEclipsePreferences _prefs = new InstanceScope().getNode(
            "com.valtano.transform.rep.idocs.preferences"); //$NON-NLS-1$
    /** The password, encrypted in Eclipse's secure storage and never in the plain store */
    private ISecurePreferences _securePrefs = SecurePreferencesFactory.getDefault().node(
            "com.valtano.transform.rep.idocs.preferences"); //$NON-NLS-1$

    /**
     * The plain node is flushed before the secure one. Values changed through the setters stay in
     * memory only until this runs.
     */
    public void save() {
        try {
            _prefs.flush();
            _securePrefs.flush();
        } catch (BackingStoreException | IOException e) {
            Util.impossible(e);
        }
    }

    /**
     * Because the getters supply defaults, the target receives for example client "800" and
     * language "EN" even when nothing was ever stored. The options map passed on is null when no
     * options exist.
     */
    public void copyTo(SapIDocsMetaConnectionParms connProps) {
        connProps.setSapClient(getSapClient());
        connProps.setSapHost(getSapHost());
        connProps.setSapLanguage(getSapLanguage());
        connProps.setSapPassword(getSapPassword());
        connProps.setSapSysnr(getSapSysnr());
        connProps.setSapUser(getSapUser());
        connProps.setSapOptionConnectionProperties(getSapOptionConnectionProperties());
    }

    public SapIDocsMetaConnectionParms setSapClient(String sapClient) {
        _prefs.put(SAP_CLIENT, sapClient);
        return this;
    }

    public SapIDocsMetaConnectionParms setSapUser(String sapUser) {
        _prefs.put(SAP_USER, sapUser);
        return this;
    }

    /**
     * Any copy of the password in the plain store is removed before the encrypted write, where the
     * third argument true requests encryption. If secure storage throws, the plain copy is already
     * gone, so the password is kept nowhere.
     */
    public SapIDocsMetaConnectionParms setSapPassword(String sapPassword) {
        _prefs.remove(SAP_PASSWORD);
        try {
            _securePrefs.put(SAP_PASSWORD, sapPassword, true);
        } catch (StorageException e) {
            // no master password given: the password is not kept
        }
        return this;
    }

    public SapIDocsMetaConnectionParms setSapLanguage(String sapLanguage) {
        _prefs.put(SAP_LANGUAGE, sapLanguage);
        return this;
    }

    public SapIDocsMetaConnectionParms setSapHost(String sapHost) {
        _prefs.put(SAP_HOST, sapHost);
        return this;
    }

    public SapIDocsMetaConnectionParms setSapSysnr(String sapSysnr) {
        _prefs.put(SAP_SYSNR, sapSysnr);
        return this;
    }

    /**
     * Replaces the whole option set, while fixed keys are kept. A null map leaves stored options
     * untouched, and an empty map deletes them all. Example: stored {trace=1} with argument
     * {pool=5} leaves only pool=5 among the options.
     */
    public SapIDocsMetaConnectionParms setSapOptionConnectionProperties(Map<String, String> properties) {
        if (properties != null) {
            try {
                // keys() returns an array, so removing entries inside this loop does not disturb
                // the iteration.
                for (String key : _prefs.keys()) {
                    if (!RESERVED_KEYS.contains(key)) {
                        _prefs.remove(key);
                    }
                }
            } catch (BackingStoreException e) {
                Util.impossible(e);
            }
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                _prefs.put(entry.getKey(), entry.getValue());
            }
            return this;
        }
        return this;
    }

    /**
     * The default client "800", and likewise "EN" and "00" below, are literals here; the other
     * defaults come from constants of the implemented interface.
     */
    public String getSapClient() {
        return _prefs.get(SAP_CLIENT, "800"); //$NON-NLS-1$
    }

    public String getSapUser() {
        return _prefs.get(SAP_USER, DEFAULT_SAP_USER);
    }

    /**
     * DEFAULT_SAP_PASSWORD is returned both when no password is stored and when secure storage
     * cannot be read.
     */
    public String getSapPassword() {
        try {
            return _securePrefs.get(SAP_PASSWORD, DEFAULT_SAP_PASSWORD);
        } catch (StorageException e) {
            return DEFAULT_SAP_PASSWORD;
        }
    }

    public String getSapLanguage() {
        return _prefs.get(SAP_LANGUAGE, "EN"); //$NON-NLS-1$
    }

    public String getSapHost() {
        return _prefs.get(SAP_HOST, DEFAULT_SAP_HOST); 
    }

    public String getSapSysnr() {
        return _prefs.get(SAP_SYSNR, "00"); //$NON-NLS-1$
    }

    /**
     * Collects every non-reserved key with its value. It returns null instead of an empty map when
     * there are no options, so callers must check for null.
     */
    public Map<String, String> getSapOptionConnectionProperties() {
        Map<String, String> optionProperties = new HashMap<String, String>();
        try {
            for (String key : _prefs.keys()) {
                if (RESERVED_KEYS.contains(key)) {
                    continue;
                }
                // Reading with a null default lets keys without a value be skipped.
                String value = _prefs.get(key, null);
                if (value != null) {
                    optionProperties.put(key, _prefs.get(key, value));
                }
            }
        } catch (BackingStoreException e) {
            Util.impossible(e);
        }
        return optionProperties.size() > 0 ? optionProperties : null;
    }
}
