package com.valtano.transform.doc7;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.osgi.framework.Version;

/**
 * Represents a part of the documentation to present to the user. It is typically a text that contains information and
 * may contain links to related topics.
 */
public class TransformHelpContext implements IContext {
    private static final String DEFAULT_LANG = "en";

    private static final String HREF_FORMAT = "https://docs.example/%1$s?env=prd&lang=%2$s&version=%3$s"; //$NON-NLS-1$

    private final String _text;
    private final IHelpResource[] _resources;

    /**
     * 
     * @param id used to find the link
     * @param text text of context
     * @param locale language of context
     * @param osgiVersion used to derive the document version
     * @param label label of the IHelpResource
     */
    public TransformHelpContext(String id, String text, String locale, Version osgiVersion, String label) {
        _text = text;
        final String lang = locale == null ? DEFAULT_LANG : locale.substring(0, 2);
        final String href = formatHref(id, lang, osgiVersion);

        _resources = new IHelpResource[] { new HelpResource(label, href) };
    }

    private static String formatHref(String id, String lang, Version osgiVersion) {
        final String version = String.format("%1$d%2$d", osgiVersion.getMajor(), osgiVersion.getMinor());

        return String.format(HREF_FORMAT, id, lang, version);
    }

    @Override
    public IHelpResource[] getRelatedTopics() {
        return _resources;
    }

    @Override
    public String getText() {
        return _text;
    }

    class HelpResource implements IHelpResource {
        private final String _label;
        private final String _href;

        public HelpResource(String label, String href) {
            _label = label;
            _href = href;
        }

        @Override
        public String getHref() {
            return _href;
        }

        @Override
        public String getLabel() {
            return _label;
        }
    }
}
