/*
 * Builds flattening maps from an input structure and a flattened schema model, saves them as XML
 * resources under the project's Maps folder, and then works with them through the editor runtime.
 * createAndSaveFlatteningMap configures a FlatteningMapBuilder through createFlatteningMap, writes
 * the XML, and records the map path with the Maps prefix removed. setMapRepresentations and
 * openMap then look the map up by that path, so it has to be set first. Every helper that takes an
 * IProject falls back to the editor's current project when given null.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.avro.flattener.map.FlatteningMap;
import org.talend.transform.avro.flattener.map.builder.FlatteningMapBuilder;
import org.talend.transform.avro.flattener.map.builder.FlatteningMapBuilderPolicy;
import org.talend.transform.avro.flattener.map.builder.InputMapElemProvider;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;

public class FlatteningMapUtils {

	
	private static final String XML_EXTENTION = ".xml";
	private static final String SEP = "/";
	private static final String STRUCTURES = "/Structures";
	private static final String EMPTY_STRING = "";
	
	/**
	 * Creates Flattening Map
	 * 
	 * @param inputStructure
	 * @param fsm
	 * @param mapName
	 * @param monitor
	 * @return
	 * @throws FlatteningMapException
	 */
	public static FlatteningMap createFlatteningMap(StructNode inputStructure, 
													String outputStructurePath,
													FlattenedSchemaModel fsm,
													String mapName,
													ProgressMonitor monitor) throws FlatteningMapException {
		
		String inputStructPath = inputStructure.getIdentifyingPath();
		// This may be null; the input rep name and the XML namespaces are then left unset.
		RepNode inputRep = inputStructure.getDefaultRep();
		
		InputMapElemProvider inputMapElemProvider = createInputMapElemProvider(inputStructure);
		FlatteningMapBuilderPolicy builderPolicy = createFlatteningMapBuilderPolicy(inputStructure);

		FlatteningMapBuilder mapBuilder = new FlatteningMapBuilder();

		mapBuilder.setMapName(mapName);
		mapBuilder.setInputRootName(inputStructure.getRootElem().getName());
		mapBuilder.setInputStructurePath(inputStructPath);
		mapBuilder.setInputMapElemProvider(inputMapElemProvider);
		mapBuilder.setBuilderPolicy(builderPolicy);

		if (inputRep != null) {
			mapBuilder.setInputRepName(inputRep.getName());
		}

		mapBuilder.setOutputRootName(fsm.getRootName());
		mapBuilder.setOutputRowName(fsm.getRowName());
		mapBuilder.setOutputStructurePath(outputStructurePath);

		// XML only
		boolean nsAdded = false;

		// Namespaces are collected only for a default rep named exactly XML, from every namespace
		// container of the rep's runtime; children are cast to NamespaceNode, so each namespace
		// root must hold only such nodes.
		if (inputRep != null && inputRep.getName().equals("XML")) {
			List< NamespaceContainerNode> namespaceContainers = inputRep.getRepRuntime().getNamespaceContainers();
			for (NamespaceContainerNode nsContainer : namespaceContainers) {
				BaseNode ncRoot = nsContainer.getNamespaceRoot();
				for (int i = 0; i < ncRoot.getChildCount(); i++) {
					NamespaceNode ns = (NamespaceNode) ncRoot.getChildAt(i);
					String nsUri = ns.getNamespaceUri();
					if (nsUri != null) {
						String nsPprefix = ns.getPrefix();
						mapBuilder.addInputNamespace(nsUri, nsPprefix);
						nsAdded = true;
					}
				}
			}

			// The dummy namespace is added only when at least one real namespace was added, so a
			// rep with no non-null URIs yields a map without one.
			if (nsAdded) {
				mapBuilder.addDummyNamespace();
			}
		}
	
		return mapBuilder.build(fsm, monitor);
	}
		

	/**
	 * Creates and saves a Flattening Map resource.
	 * 
	 * @param inputStructure
	 * @param fsm
	 * @param mapName
	 * @param monitor
	 * @return
	 * @throws FlatteningMapException
	 */
	public static FlatteningMap createAndSaveFlatteningMap(StructNode inputStructure, 
														   String outputStructurePath,
														   String targetFolderPath,
														   FlattenedSchemaModel fsm,
														   String mapName,
														   IProject project,
														   ProgressMonitor monitor) throws FlatteningMapException {

		// The map is built in memory first, so a failure in the build leaves the workspace
		// untouched.
		FlatteningMap map = createFlatteningMap(inputStructure, outputStructurePath, fsm, mapName, monitor);
		
		IFolder targetFolder = getTargetFolder(getMapFolder(project), targetFolderPath);
		IFile file = targetFolder.getFile(mapName + XML_EXTENTION);

		String mapContent = map.toXmlAsString();
		
		// When the map has no XML content, nothing is written, but the map path is still set and
		// the map is still returned.
		if (mapContent != null) {
			// Encodes as UTF-8, so the saved bytes do not depend on the JVM
			// settings.
			byte[] contentAsBytes = mapContent.getBytes(StandardCharsets.UTF_8); 
			InputStream is = new ByteArrayInputStream(contentAsBytes);
			try {
				// An existing file is overwritten without keeping local history; both calls pass
				// force false, so a resource that is out of sync with the file system makes them
				// throw.
				if (file.exists()) {
					file.setContents(is, false, false, null);
				} else {
					file.create(is, false, null);
				}
			} catch (CoreException e) {
				throw new FlatteningMapException(e);
			}
		}

		String mapPath = file.getProjectRelativePath().toString();
		// Strips the Maps folder prefix, so Maps/sub/m.xml becomes /sub/m.xml; the leading slash
		// stays, and this is the form that findMap later receives.
		if (mapPath.startsWith("Maps")) {
			mapPath = mapPath.substring("Maps".length());
		}
		map.setMapPath(mapPath);
		return map;
	}

	/**
	 * Creates the InputMapElemProvider for the structure.
	 * 
	 * @param structure
	 * @return
	 * @throws FlatteningMapException
	 */
	public static InputMapElemProvider createInputMapElemProvider(StructNode structure) throws FlatteningMapException {
		return new StructInputMapElemProvider(structure);
	}

	/**
	 * Creates FlatteningMapBuilderPolicy for custom mapping expression generation.
	 * 
	 * @param structure
	 * @return
	 */
	public static FlatteningMapBuilderPolicy createFlatteningMapBuilderPolicy(StructNode structure) {
		return new FlatteningMapBuilderPolicyImpl(structure);
	}

	/**
	 * Returns the default target folder for the Flattening Maps.
	 * 
	 * @param inputStructPath
	 * @return
	 */
	public static String getMapTargetFolderPath(String inputStructPath) {
		// Removing the Structures prefix turns the result into a subfolder path that can be reused
		// relative to the Maps folder.
		String resourceTypeName = "Structures";
        return getResourceFolderPath(inputStructPath, resourceTypeName);
	}

	/**
	 * Returns the folder based on a resource file name.
	 * 
	 * @param resourcePath
	 * @param resourceTypeName
	 * @return
	 */
	public static String getResourceFolderPath(String resourcePath, String resourceTypeName) {
        // For example, /Structures/a/b/s.xml loses its leading slash and its type prefix to give
        // /a/b/s.xml, whose last separator at index 4 leaves /a/b. /Structures/s.xml reduces to
        // /s.xml, whose last separator is at index 0, so the empty default is returned. The prefix
        // test is a plain startsWith on the text.
        String path = resourcePath;

        if (path.startsWith(SEP)) {
            path = path.substring(SEP.length());
        }
        if (path.startsWith(resourceTypeName)) {
            path = path.substring(resourceTypeName.length());
        }
        int lastIndexOfSep = path.lastIndexOf(SEP);

        // An index of 0 or -1 means the file sits directly in the type folder, so no subfolder is
        // kept.
        if (lastIndexOfSep > 0) {
            path = path.substring(0, lastIndexOfSep);
        } else {
        	//default target folder path
        	path = EMPTY_STRING;
        }

		return path;
	}

	public static void setMapRepresentations(FlatteningMap map, boolean save) {
		setMapRepresentations(map, null, save);
	}
	
	public static void setMapRepresentations(FlatteningMap map, IProject project, boolean save) {
		EditorApi api = EditorApi.getEditorApi();
		// The lookup key is the map path stored on the map, so that path must already be set, as
		// createAndSaveFlatteningMap does.
		MapNode mapNode = api.getRuntime().findMap(getProject(project), map.getMapPath());
		
		// An unknown map is an error here, unlike openMap, which silently does nothing in that
		// case.
		if (mapNode == null) {
			throw new FlatteningMapException(Messages.getMessage("flatteningMapUtils.setRepsFailure", map.getMapPath()));		//$NON-NLS-1$
		}

		boolean needSave = false;
		
		// A missing input or output rep is filled with the default rep of the matching structure;
		// needSave records whether either one was changed.
		if (mapNode.getInputRep() == null) {
			StructNode inStruct = mapNode.getInputStruct();
			mapNode.setInputRep(inStruct.getDefaultRep());
			needSave = true;
		}
		
		if(mapNode.getOutputRep() == null) {
			StructNode outStruct = mapNode.getOutputStruct();
			mapNode.setOutputRep(outStruct.getDefaultRep());
			needSave = true;
		}
			
		// Saving happens only when something changed and the caller asked for it, so passing save
		// as false leaves the changes in memory only.
		if (needSave && save) {
			mapNode.uiSave();
		}
	}

	public static void openMap(FlatteningMap map) {
		openMap(map, null);
	}
	
	public static void openMap(FlatteningMap map, IProject project) {
		
		EditorApi api = EditorApi.getEditorApi();
		MapNode mapNode = api.getRuntime().findMap(getProject(project), map.getMapPath());
		
		// A map that the runtime cannot find is skipped without error.
		if (mapNode != null) {
			mapNode.uiOpen();
		}

	}

	public static final void refreshMapFolder() {
		refreshMapFolder(null);
	}
	
	public static final void refreshMapFolder(IProject project) {
		refreshFolder(project, "Maps");				//$NON-NLS-1$
	}

	public static final void refreshStructFolder(IProject project) {
		refreshFolder(project, "Structures");				//$NON-NLS-1$
	}
	
	public static final void refreshFolder(IProject project, String type) {
		IFolder folder = getFolder(getProject(project), type);
		try {
			// DEPTH_INFINITE refreshes the folder and all of its descendants, so the workspace
			// sees files that were changed outside it.
			folder.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			throw new FlatteningMapException(e);
		}
	}
	
	private static IFolder getTargetFolder(IFolder mapFolder, String targetFolderPath) throws FlatteningMapException {
		// A null or blank path selects the Maps folder itself.
		if (targetFolderPath == null || targetFolderPath.trim().isEmpty())
			return mapFolder;

		// The path is resolved relative to the Maps folder; a missing folder is created through
		// ResourceHelper and typed with the runtime's map type node.
		IFolder targetFolder = mapFolder.getFolder(targetFolderPath);
		if (!targetFolder.exists()) {
			try {
				ResourceHelper.createFolder(targetFolder, getMapTypeNode());
			} catch (CoreException e) {
				throw new FlatteningMapException(e);
			}
		}

		return targetFolder;
	}
	
	private static BaseTypeNode getMapTypeNode() {
		// Because this uses getOrCreateEditor, these lookups may create the editor as a side
		// effect.
		Editor tdmEditor = Editor.getOrCreateEditor();
		EditorApi editorApi = tdmEditor.getEditorApi();
		// 190 is the runtime's type id for maps
		return editorApi.getRuntime().getType(190);
	}

	private static IProject getCurrentProject() {
		Editor tdmEditor = Editor.getOrCreateEditor();
		EditorApi editorApi = tdmEditor.getEditorApi();
		return editorApi.getCurrentProject();
	}
	
	public static IFolder getMapFolder() {
		return getMapFolder(null);
	}
	
	public static IFolder getMapFolder(IProject project) {
		return getFolder(project, "Maps");				//$NON-NLS-1$
	}
	
	public static IFolder getFolder(IProject project, String type) {
		return getProject(project).getFolder(type);
	}
	
	private static IProject getProject(IProject project) {
		return (project == null) ? getCurrentProject() : project;
	}
}
