package com.valtano.transform;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.valtano.transform bundle: gives the bundle's preference store, dialog
 * settings and the images registered under the TransformImages keys.
 */
public class TransformPlugin extends AbstractUIPlugin
{
    public static final String      ID           = "com.valtano.transform";

    /** Key prefix; an image key "PREFIX + x" is loaded from IMAGES_DIR + "x.png" */
    static final String             PREFIX       = "com.valtano.transform.images.";

    static final String             IMAGES_DIR   = "icons/";

    /** The suffixes of the image keys the code asks for */
    static final String[]           IMAGE_KEYS   = { "back", "checked", "clear", "clearAll",
            "collapseAll", "copy", "dsqlmap", "elem", "elem.pivot", "expandAll", "favorite",
            "favorite.add", "favorite.clearAll", "favorite.filter", "favorite.func",
            "favorite.remove", "filter", "flattener.computeColumns", "flattener.flatten",
            "flattener.newFlatMap", "flattener.newFlatStruct", "flattener.sync",
            "flattener.test.monitor", "forward", "multiPaste", "notChecked", "paste",
            "pivot.select", "redo", "redo.disabled", "repeatElem", "repeatElem.pivot",
            "setMaxOccursAll", "undo", "undo.disabled" };

    private static TransformPlugin  _plugin;

    public TransformPlugin()
    {
        _plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        _plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        _plugin = null;
        super.stop(context);
    }

    public static TransformPlugin getDefault()
    {
        return _plugin;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg)
    {
        for (String key : IMAGE_KEYS) {
            reg.put(PREFIX + key, imageDescriptorFromPlugin(ID, IMAGES_DIR + key + ".png"));
        }
    }

    /** The shared image registered under the given key, or null when there is none */
    public static org.eclipse.swt.graphics.Image getImage(String key)
    {
        return getDefault().getImageRegistry().get(key);
    }

    /** The descriptor of the image registered under the given key, or null when there is none */
    public static ImageDescriptor getImageDescriptor(String key)
    {
        return getDefault().getImageRegistry().getDescriptor(key);
    }
}
