package org.talend.transform.parser.xsd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How the structures of an XML schema import are put into folders by namespace: one folder per
 * namespace prefix, a folder tree following the namespace, or one folder named by the whole
 * namespace string.
 */
public enum XsdFolderHandlerType
{
    PREFIX, TREE, STRING;

    /**
     * The folder names (relative to the import folder) for namespace, declared with prefix (may
     * be null); none for no namespace. "http://example.com/po/v1" gives [po] with prefix "po",
     * [com, example, po, v1] for TREE and [example.com_po_v1] for STRING.
     */
    public List<String> getFolders(String namespace, String prefix)
    {
        List<String> folders = new ArrayList<>();
        if (namespace == null || namespace.isEmpty())
            return folders;
        String ns = namespace.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*:(//)?", "");
        switch (this) {
        case PREFIX:
            folders.add(clean(prefix != null && !prefix.isEmpty() ? prefix : ns));
            break;
        case STRING:
            folders.add(clean(ns));
            break;
        case TREE:
            String[] parts = ns.split("/");
            List<String> host = new ArrayList<>(List.of(parts[0].split("\\.")));
            Collections.reverse(host);
            for (String h : host)
                if (!h.isEmpty())
                    folders.add(clean(h));
            for (int i = 1; i < parts.length; i++)
                if (!parts[i].isEmpty())
                    folders.add(clean(parts[i]));
            break;
        }
        return folders;
    }

    private static String clean(String s)
    {
        return s.replaceAll("[^A-Za-z0-9_.-]", "_");
    }
}
