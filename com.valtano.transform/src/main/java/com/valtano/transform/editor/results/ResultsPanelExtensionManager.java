/*
 * Discovers results-panel contributions through the Eclipse extension registry and returns them as
 * ResultsPanelExtension objects. getExtensions and getDefaultExtension both rescan the registry
 * through loadExtensions. Every call therefore builds a new list and creates new instances from
 * the class attribute of each matching configuration element. Nothing is cached except the manager
 * itself, which getInstance creates on first use.
 */
package com.valtano.transform.editor.results;

import com.valtano.transform.editor.GuiMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ResultsPanelExtensionManager
{
  public static final String RESULTS_VIEW_EXTENSION_POINT = "com.valtano.transform.mapperProblemsViewExtension"; //$NON-NLS-1$

  public static final String RESULTS_VIEW_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "resultsPanelExtension"; //$NON-NLS-1$

  public static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

  /**
   * Created on the first getInstance call and reused by every later call.
   */
  private static ResultsPanelExtensionManager singleton = null;

  /**
   * Get the instance of the Results Panel Extension Manager
   *
   * @return ResultsPanelExtensionManager
   */
  public static ResultsPanelExtensionManager getInstance()
  {
    if (singleton == null)
    {
      singleton = new ResultsPanelExtensionManager();
    }
    return singleton;
  }

  /**
   * Constructor for ResultsPanelExtensionManager.
   */
  private ResultsPanelExtensionManager()
  {
  }

  /**
   * @return List
   */
  public List<ResultsPanelExtension> getExtensions()
  {
    // Returns a newly built list on each call, or null when the extension point is not registered.
    return loadExtensions();
  }

  /**
   * The first extension that is marked as the default one.
   *
   * @return Results view extension
   */
  public ResultsPanelExtension getDefaultExtension()
  {
    List<ResultsPanelExtension> extensions = loadExtensions();
    if (extensions == null)
    {
      return null;
    }

    // Picks the first extension in registry order whose isDefault is true. A second default is
    // ignored here, while ResultsView rejects that case.
    Optional<ResultsPanelExtension> defaultExt = extensions.stream().filter(e -> e.isDefault()).findFirst();

    // Null when no loaded extension is marked as default.
    return defaultExt.isPresent() ? defaultExt.get() : null;
  }

  private List<ResultsPanelExtension> loadExtensions()
  {
    List<ResultsPanelExtension> resultsPanelExtensions = new ArrayList<>();
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint point = registry.getExtensionPoint(RESULTS_VIEW_EXTENSION_POINT);
    // A missing extension point yields null rather than an empty list.
    if (point == null)
    {
      return null;
    }

    IExtension[] extensions = point.getExtensions();
    for (IExtension ext : extensions)
    {
      IConfigurationElement[] configurableElements = ext.getConfigurationElements();

      for (IConfigurationElement configElement : configurableElements)
      {
        String configElementName = configElement.getName();
        // Configuration elements with any other name under the same extension are skipped.
        if (RESULTS_VIEW_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName))
        {
          // instantiate the class named by the class attribute
          try
          {
            Object instance = configElement.createExecutableExtension(ATTRIBUTE_CLASS);
            // Instances of any other type are dropped without notice, so such a contribution adds
            // nothing to the list.
            if (instance instanceof ResultsPanelExtension)
            {
              // check that the impl is a Results Panel Extension
              resultsPanelExtensions.add((ResultsPanelExtension) instance);
            }
          }
          catch (CoreException e)
          {
            // One failing contribution aborts the whole scan by wrapping the CoreException in an
            // unchecked exception, so no partial list is ever returned.
            throw new RuntimeException(GuiMessages.ResultsViewExtensionManager_error, e);
          }
        }
      }
    }
    return resultsPanelExtensions;
  }
}
