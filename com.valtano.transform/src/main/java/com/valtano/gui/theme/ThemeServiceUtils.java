package com.valtano.gui.theme;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.PlatformUI;

/**
 * Colours from the workbench theme (the <code>org.eclipse.ui.themes</code> colour definitions).
 */
public class ThemeServiceUtils
{
    /**
     * @param pluginId the plug-in declaring the colour definition
     * @param key the colour definition id
     * @return the colour of the current theme, or null when it is not defined (or there is no
     *         workbench)
     */
    public static Color getColorFromThemeService(String pluginId, String key)
    {
        if (!PlatformUI.isWorkbenchRunning())
            return null;
        ColorRegistry registry = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
                .getColorRegistry();
        Color color = registry.get(key);
        if (color == null && pluginId != null && !key.startsWith(pluginId))
            color = registry.get(pluginId + "." + key);
        return color;
    }
}
