/*
 * Builds a TransformMap for one input structure and saves a map as XML in the workspace.
 * createTransformMap loads a caller-supplied MapBuilder with the map name, the input root, the
 * input structure path and an element provider. It also passes the output structure path. For XML
 * input it adds the input namespaces, then builds the map. setMapPath then writes the map's XML to
 * "<mapName>.xml" in a target folder and stores the file's path, relative to "Maps", back on the
 * map.
 */
package com.valtano.transform.editor.transformmap;

import com.valtano.base.BaseNode;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructInputMapElemProvider;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.map.api.TransformMap;
import org.talend.transform.map.api.builder.InputMapElemProvider;
import org.talend.transform.map.api.builder.MapBuilder;

public class TransformMapUtils {
	public static final String XML_EXTENTION = ".xml";
	public static final String COLON = ":";
	
	public static TransformMap createTransformMap(IProject project, StructNode inputStructure,
			 	String outputStructurePath,
				MapBuilder mapBuilder, String mapName, ProgressMonitor monitor) {
		
		// The default representation may be null, in which case no namespaces are added at all.
		RepNode inputRep = inputStructure.getDefaultRep();
		InputMapElemProvider inputMapElemProvider = createInputMapElemProvider(inputStructure);
		
		mapBuilder.setMapName(mapName);
		mapBuilder.setInputRootName(inputStructure.getRootElem().getName());
		// A structure from another project gets a project-qualified path. For example, project
		// "Other" and identifying path "Structs/Order" give "Other:Structs/Order".
		mapBuilder.setInputStructurePath(getInputStructrePath(project, inputStructure));
		mapBuilder.setInputMapElemProvider(inputMapElemProvider);
		
		mapBuilder.setOutputStructurePath(outputStructurePath);
		
		if (inputRep != null) {
			// Add the input namespaces
			// -- this is for XML only at this point
			if (inputRep.getName().equals("XML")) {
				// Set once any namespace is added from any container, so the dummy namespace is
				// added at most once and only after at least one real one.
				boolean nsAdded = false;
				List<NamespaceContainerNode> namespaceContainers = inputRep.getRepRuntime()
						.getNamespaceContainers();
				for(NamespaceContainerNode nsContainer : namespaceContainers) {
					BaseNode ncRoot = nsContainer.getNamespaceRoot();
					for (int i = 0; i < ncRoot.getChildCount(); i++) {
						// The cast requires every child of a namespace root to be a NamespaceNode;
						// any other child type throws ClassCastException.
						NamespaceNode ns = (NamespaceNode)ncRoot.getChildAt(i);
						String nsUri = ns.getNamespaceUri();
						// TODO Do we need to trim?
						if (nsUri != null) {
							String nsPprefix = ns.getPrefix();
							mapBuilder.addInputNamespace(nsUri, nsPprefix);
							nsAdded = true;
						}
					}
				}
				// Add a dummy namespace once any input namespace was added
				if (nsAdded) {
					mapBuilder.addDummyNamespace();
				}
			}
		}

		return mapBuilder.build(monitor);
	}

	/**
	 * The project is compared by reference. A null project node, or the same project instance as
	 * the map's, leaves the identifying path unqualified.
	 */
	private static String getInputStructrePath(IProject project, StructNode inputStructure) {
	// if a structure is coming from another project we need to pass
		// the projectName + colon + path
		IProject inputStructureProject = inputStructure.getProjectNode();
		String inputStructPath = inputStructure.getIdentifyingPath();
		if (inputStructureProject != null && inputStructureProject != project) { 
			inputStructPath = inputStructureProject.getName() + COLON + inputStructPath;
		}
		return inputStructPath;
	}
	
	public static TransformMap setMapPath(TransformMap map, String mapName, IFolder targetFolder) throws CoreException {
		IFile file = targetFolder
				.getFile(mapName+XML_EXTENTION);
		
		// If the map yields no XML, the file is neither created nor changed, but the map path
		// below is still computed and set.
		String mapContent = map.toXmlAsString();
		
		if (mapContent != null) {
			// getBytes() with no argument encodes with the platform default charset.
			byte[] contentAsBytes = mapContent.getBytes();
			InputStream is = new ByteArrayInputStream(contentAsBytes);
			try {
				if (file.exists()) {
					// An existing file is overwritten without force and without keeping local
					// history; a missing one is created, also without force.
					file.setContents(is, false, false, null); // TODO Progressmonitor!
				} else
					file.create(is, false, null); // TODO Progressmonitor!
			} catch (CoreException e) {
				throw e;
			}
		}
		// The leading "Maps" text is cut from the project-relative path. For example,
		// "Maps/orders/m1.xml" becomes "/orders/m1.xml", keeping the leading slash.
		String mapPath = file.getProjectRelativePath().toString();
		if (mapPath.startsWith("Maps")) { //$NON-NLS-1$
			mapPath = mapPath.substring("Maps".length()); //$NON-NLS-1$
		}
		map.setMapPath(mapPath);
		return map;
	}
	
	/**
	 * Returns a new provider on each call; it reads its elements from the given structure.
	 */
	public static InputMapElemProvider createInputMapElemProvider(StructNode structure) {
		return new StructInputMapElemProvider(structure);
	}
}
