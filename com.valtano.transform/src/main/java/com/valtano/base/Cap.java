package com.valtano.base;

/**
 * The capabilities of the running product: its name, its category and the granted bits.
 */
public interface Cap
{
    String getName();

    String getCategoryId();

    String getCategoryName();

    boolean hasCapability(int category, int bit);

    /** The edition of the product, shown in bug reports. */
    String getEdition();

    /** The id of the plug-in holding the help pages. */
    String getDocPluginId();

    /** The help context id of a short topic id. */
    String mangleHelpTopicId(String shortId);

    /** The project made current at start, or null for the last one used. */
    String getInitialProject();
}
