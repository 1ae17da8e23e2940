package com.valtano.transform.editor.custommap;

import com.valtano.transform.editor.GuiMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * 
 * Manages the extensions to contribute custom "new map" wizard
 * 
 */
public class NewCustomMapExtensionManager {
  /**
   * this value determines the name of the extension point, which is to be used
   */
  public static final String NEW_CUSTOM_MAP_WIZARD_EXTENSION_POINT = "com.valtano.transform.newCustomMapExtension";

  /**
   * Configurable element's name
   */
  public static final String NEW_COSTUM_MAP_WIZARD_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "newCustomMap";

  /**
   * Key of the attribute containing the implementation class
   */
  public static final String ATTRIBUTE_CLASS = "class";

  // singleton
  private static NewCustomMapExtensionManager singleton = null;

  // flag to store if there are `new custom map` extensions
  private boolean hasExtensions;

  /**
   * Returns the singleton instance of the manager. Creates is if needed
   * 
   * @return the singleton instance of the manager
   */
  public static NewCustomMapExtensionManager getInstance() {
    // Not synchronized: two threads calling this at once can each construct a manager and scan the
    // registry; the last one assigned wins.
    if (singleton == null) {
      new NewCustomMapExtensionManager();
    }
    return singleton;
  }

  /**
   * Assigns the singleton before scanning so getInstance() returns this instance; the extension
   * check runs only once per instance, so plug-ins added later are not reflected in hasExtensions.
   */
  private NewCustomMapExtensionManager() {
    singleton = this;

    hasExtensions = checkExtensions();
  }

  /**
   * Only checks that some extension declares a "newCustomMap" element; no class is instantiated,
   * so a true result does not guarantee getNewCustomMapWizards() returns anything.
   */
  private boolean checkExtensions() {
    boolean found = false;

    final IExtensionRegistry registry = Platform.getExtensionRegistry();
    final IExtensionPoint point = registry
        .getExtensionPoint(NEW_CUSTOM_MAP_WIZARD_EXTENSION_POINT);
    if (point != null) {
      final IExtension[] extensions = point.getExtensions();
      OUTER: for (final IExtension ext : extensions) {
        final IConfigurationElement[] configurableElements = ext.getConfigurationElements();
        for (final IConfigurationElement configElement : configurableElements) {
          final String configElementName = configElement.getName();
          if (NEW_COSTUM_MAP_WIZARD_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
            found = true;
            break OUTER;
          }
        }
      }
    }
    return found;
  }

  /**
   * Fills the given list in registry order, unsorted; the return value is always null, the result
   * is only the list. Instances not implementing INewCustomMap are silently dropped.
   */
  private INewCustomMap loadExtensions(List<INewCustomMap> newCustomMapWizard) {

    // first make sure that the extension point exists
    final IExtensionRegistry registry = Platform.getExtensionRegistry();
    final IExtensionPoint point = registry
        .getExtensionPoint(NEW_CUSTOM_MAP_WIZARD_EXTENSION_POINT);
    if (point == null) {
      return null;
    }

    // get all extensions and load them
    final IExtension[] extensions = point.getExtensions();
    for (final IExtension ext : extensions) {

      // for each extension get the configuration elemets
      final IConfigurationElement[] configurableElements = ext.getConfigurationElements();
      for (final IConfigurationElement configElement : configurableElements) {
        final String configElementName = configElement.getName();

        if (NEW_COSTUM_MAP_WIZARD_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
          try {
            // creates the extension instance
            final Object instance = configElement.createExecutableExtension(ATTRIBUTE_CLASS);
            if (instance instanceof INewCustomMap) {
              newCustomMapWizard.add((INewCustomMap) instance);
            }
          } catch (final CoreException e) {
            // A single failing contribution aborts loading of all the rest, as an unchecked
            // exception to the caller.
            throw new RuntimeException(GuiMessages.CustomMapWizardExtensionManager_error, e);
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns true if there custom new map wizards
   * 
   * @return true if there custom new map wizards
   */
  public boolean hasNewCustomMapWizards() {
    return hasExtensions;
  }

  /**
   * Return the list of custom new map wizards
   * 
   * @return the list of custom new map wizards
   */
  public List<INewCustomMap> getNewCustomMapWizards() {
    // Each call creates new wizard instances from the registry; callers wanting ordering must sort
    // the list themselves.
    List<INewCustomMap> wizards = new ArrayList<>();
    loadExtensions(wizards);
    return wizards;
  }

}
