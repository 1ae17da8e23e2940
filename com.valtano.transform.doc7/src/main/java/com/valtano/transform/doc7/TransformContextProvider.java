/*
 * Supplies Eclipse help contexts for this bundle from its context.xml file, loading them lazily
 * per locale. The first getContext call for a locale runs loadContexts. That method locates the
 * file through getPathPrefix and find, parses it with ContextHandler, and caches the resulting
 * id-to-context map under that locale. Later calls for the same locale are served from the cache.
 * When no file is found or no contexts extensions are registered, nothing is cached, so each later
 * call for that locale repeats the search.
 */
package com.valtano.transform.doc7;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.AbstractContextProvider;
import org.eclipse.help.IContext;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TransformContextProvider extends AbstractContextProvider {

    private static final String CONTEXT_FILENAME = "context.xml"; //$NON-NLS-1$
    private static final String PLUGIN_ID = "com.valtano.transform.doc7"; //$NON-NLS-1$
    private static final String EXTENSION_POINT_CONTEXTS = "org.eclipse.help.contexts"; //$NON-NLS-1$
    private static final String ELEMENT_CONTEXT = "context"; //$NON-NLS-1$
    private static final String ELEMENT_DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String ELEMENT_TOPIC = "topic"; //$NON-NLS-1$
    private static final String ATTRIBUTE_LABEL = "label"; //$NON-NLS-1$
    private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$

    private final SAXParserFactory factory = SAXParserFactory.newInstance();
    private final Bundle _bundle = Platform.getBundle(PLUGIN_ID);

    /**
     * Maps a locale (possibly null, which HashMap accepts as a key) to the contexts parsed for it.
     * Only loadContexts fills it, and it is never cleared.
     */
    private Map<String, Map<String, IContext>> _contextsByLocale = new HashMap<String, Map<String, IContext>>();

    @Override
    public IContext getContext(String id, String locale) {
        if (_contextsByLocale.get(locale) == null)
            loadContexts(locale);

        final Map<String, IContext> contexts = _contextsByLocale.get(locale);
        if (contexts == null)
            return null;

        // Only the segment after the last dot is used as the key, so
        // "com.valtano.transform.doc7.export" looks up "export". An id without a dot is used
        // unchanged.
        int pos = id.lastIndexOf('.');
        id = (pos == -1) ? id : id.substring(pos + 1);

        return contexts.get(id);

    }

    private void loadContexts(final String locale) {

        // one lookup per contributed extension; context.xml is always
        // searched for in this bundle
        final IConfigurationElement[] elements = Platform.getExtensionRegistry()
                .getConfigurationElementsFor(EXTENSION_POINT_CONTEXTS);

        // The same file is located and parsed once per registered contexts extension, and each
        // result replaces the previous one under this locale.
        for (int i = 0; i < elements.length; i++) {

            String file = "context.xml"; //$NON-NLS-1$
            final URL url = find(file, locale);
            if (url != null) {
                _contextsByLocale.put(locale, readContexts(url, locale));
            }
        }
    }

    private Map<String, IContext> readContexts(URL url, String locale) {
        // Any failure, including the parse errors wrapped by the other overload, is rethrown
        // unchecked. A broken file therefore surfaces from getContext instead of yielding null.
        try (InputStream stream = url.openStream()) {
            if (stream == null)
                throw new FileNotFoundException();

            return readContexts(stream, locale);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private Map<String, IContext> readContexts(InputStream in, String locale) {
        try {
            // do not resolve external entities or DTDs
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            // The features are set on the shared factory before each parser is created, so every
            // parse uses them.
            final SAXParser saxParser = factory.newSAXParser();
            final ContextHandler handler = new ContextHandler(locale);

            saxParser.parse(in, handler);
            return handler.getContexts();

        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private URL find(String file, String locale) {
        return find((file), getPathPrefix(locale));
    }

    /**
     * Prefixes are tried in the order getPathPrefix returns them, most specific first, and the
     * first match in the bundle wins. Returns null when no prefix matches.
     */
    private URL find(String file, List<String> pathPrefix) {
        for (int i = 0; i < pathPrefix.size(); i++) {

            final URL url = FileLocator.find(_bundle, new Path((pathPrefix.get(i) + file)), null);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    private List<String> getPathPrefix(String locale) {
        final List<String> pathPrefix = new ArrayList<String>(3);

        if (locale == null) {
            // Without an explicit locale the platform's NL setting is used. If that is also null,
            // only the bundle root is searched.
            locale = Platform.getNL();
        }

        // append full locale if present
        if (locale != null && locale.length() >= 5) {
            // Characters 0-1 and 3-4 are taken, so "de_CH" yields "nl/de/CH/" here, then "nl/de/",
            // and finally "", which makes the root copy the last fallback. A two-letter locale
            // such as "de" skips this step.
            pathPrefix.add("nl/" + locale.substring(0, 2) + '/' + locale.substring(3, 5) + '/');
        }
        // append base language if present
        if (locale != null && locale.length() >= 2) {
            pathPrefix.add("nl/" + locale.substring(0, 2) + '/');
        }
        pathPrefix.add("");
        return pathPrefix;
    }

    /**
     * Collects one TransformHelpContext per context element. The current id, description and label
     * are overwritten as elements arrive rather than kept on a stack.
     */
    private class ContextHandler extends DefaultHandler {

        private final String _locale;

        private Map<String, IContext> _contexts = new HashMap<String, IContext>();

        private String _id;
        private String _description;
        private String _label;
        /**
         * Accumulates all character data since the last description start, not only the text
         * inside description.
         */
        private String _characters = ""; //$NON-NLS-1$

        public ContextHandler(String locale) {
            _locale = locale;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

            if (ELEMENT_CONTEXT.equals(qName)) {
                _id = attributes.getValue(ATTRIBUTE_ID);
                _description = null;
                // Reset so that a context without a description or topic does not inherit values
                // from the previous one.
                _label = null;

            } else if (ELEMENT_DESCRIPTION.equals(qName)) {
                _characters = ""; //$NON-NLS-1$

            } else if (ELEMENT_TOPIC.equals(qName)) {
                // When there are several topic elements, the last label wins.
                _label = attributes.getValue(ATTRIBUTE_LABEL);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may deliver one text node in several chunks, so the chunks are appended.
            _characters = _characters + new String(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (ELEMENT_CONTEXT.equals(qName)) {
                // A repeated id replaces the earlier entry. The bundle version goes into the link,
                // and the locale as passed to getContext, possibly null, selects its language.
                _contexts.put(_id, new TransformHelpContext(_id, _description, _locale, _bundle.getVersion(), _label));

            } else if (ELEMENT_DESCRIPTION.equals(qName)) {
                _description = _characters;
            }
        }

        public Map<String, IContext> getContexts() {
            return _contexts;
        }
    }

    @Override
    public String[] getPlugins() {

        // Names this bundle as the only plug-in listed by this provider.
        return new String[] { "com.valtano.transform.doc7" }; //$NON-NLS-1$
    }
}
