package com.valtano.gui;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Icons by number: the number map gives each icon number a file name inside the images folder,
 * which is read through the class loader of the application (bundle root or class path). Images
 * are made once and disposed with the manager.
 */
public class IconManager
{
    protected ClassLoader           _loader;
    protected String                _imagesDir = "images";
    protected Map<Integer, String>  _iconNumberMap = new HashMap<>();
    protected Map<Integer, Image>   _icons = new HashMap<>();
    protected Map<Integer, Image>   _disabledIcons = new HashMap<>();

    public IconManager(ClassLoader loader)
    {
        _loader = loader;
    }

    public void setImagesDir(String dir)
    {
        _imagesDir = dir;
    }

    public void setIconNumberMap(Map<Integer, String> map)
    {
        _iconNumberMap = map;
    }

    /**
     * @return the descriptor, or null when the number or its file is unknown
     */
    public ImageDescriptor getImageDescriptor(int number)
    {
        String name = _iconNumberMap.get(number);
        if (name == null)
            return null;
        URL url = _loader.getResource(_imagesDir + "/" + name);
        return url == null ? null : ImageDescriptor.createFromURL(url);
    }

    public Image getIcon(int number)
    {
        Image image = _icons.get(number);
        if (image == null) {
            ImageDescriptor d = getImageDescriptor(number);
            if (d == null)
                return null;
            image = d.createImage(false);
            if (image != null)
                _icons.put(number, image);
        }
        return image;
    }

    /** The greyed form of an icon. */
    public Image getDisabledIcon(int number)
    {
        Image image = _disabledIcons.get(number);
        if (image == null) {
            Image icon = getIcon(number);
            if (icon == null)
                return null;
            image = new Image(Display.getCurrent(), icon, SWT.IMAGE_DISABLE);
            _disabledIcons.put(number, image);
        }
        return image;
    }

    public void dispose()
    {
        for (Image i : _icons.values())
            i.dispose();
        for (Image i : _disabledIcons.values())
            i.dispose();
        _icons.clear();
        _disabledIcons.clear();
    }
}
