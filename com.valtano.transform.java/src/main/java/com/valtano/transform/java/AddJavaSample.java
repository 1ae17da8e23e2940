/*
 * Lets the user pick a class that declares SampleObjectProvider and turns it into a sample
 * document. The constructor does all the work, in a fixed order: it shows a type dialog, writes a
 * small main class into the chosen class's package, builds the project, and runs that class in a
 * separate JVM. It then refreshes the target file and reports the result. Each later step needs
 * the earlier ones: the launch needs the built class, and the existence check needs the refresh.
 */
package com.valtano.transform.java;

import com.valtano.transform.doc.DocHelper;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.StringUtils;
import com.valtano.util.Util;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension;
import org.eclipse.jdt.ui.dialogs.ITypeInfoRequestor;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.talend.transform.runtime.api.RuntimeEngine;
import org.talend.transform.runtime.api.RuntimeFactory;
import org.talend.transform.runtime.api.SampleObjectProvider;

public class AddJavaSample {
	/**
	 * Supplies the parent shell for the dialog and shows the final error or info message.
	 */
	protected Editor _editor;

	/**
	 * Returns without a message if the dialog is cancelled or yields nothing; every other outcome
	 * ends in showError or showInfo.
	 */
	public AddJavaSample(StructNode structNode) {
		_editor = (Editor) structNode.getEditor();

		TypeSelectionExtension typeExt = new TypeSelectionExtension() {
			// Compared with getSuperInterfaceNames, which can give simple names for source types.
			// A declared "SampleObjectProvider" still matches because the full name ends with
			// ".SampleObjectProvider".
			final String _expectedName = SampleObjectProvider.class.getName();

			public ISelectionStatusValidator getSelectionValidator() {
				return new ISelectionStatusValidator() {
					public IStatus validate(Object[] selection) {
						try {
							// Only the first element is checked, since the dialog is created
							// without multiple selection.
							IType type = (IType) selection[0];
							// An error status keeps the dialog from accepting interfaces and other
							// non-class types.
							if (!type.isClass()) {
								return new Status(Status.ERROR,
										"com.valtano.transform.java", "Not a class");
							}
							// Only interfaces the class declares itself are checked, so a class
							// that gets SampleObjectProvider through a superclass receives the
							// error status.
							String[] interfaces = type.getSuperInterfaceNames();
							for (int i = 0; i < interfaces.length; i++) {
								System.out.println("Checking interface: " + interfaces[i]);
								if (_expectedName.equals(interfaces[i])
										|| _expectedName.endsWith("." + interfaces[i])) {
									return new Status(Status.OK, "com.valtano.transform",
											"Found one");
								}
							}
							return new Status(Status.ERROR, "com.valtano.transform",
									"Must implement SampleObjectProvider");
						} catch (Exception ex) {
							Util.impossible(ex);
						}
						// Never get here
						return null;
					}
				};
			}

			public ITypeInfoFilterExtension getFilterExtension() {
				ITypeInfoFilterExtension ext = new ITypeInfoFilterExtension() {
					// Accepts every type, so the only narrowing comes from CONSIDER_CLASSES and
					// the validator above.
					public boolean select(ITypeInfoRequestor typeInfoRequestor) {
						return true;
					}
				};
				return ext;
			}
		};

		SelectionDialog sd = null;
		try {
			// Searches the whole workspace, classes only, single selection, with an empty initial
			// filter.
			sd = JavaUI.createTypeDialog(_editor.getShell(), null, // project filter
					SearchEngine.createWorkspaceScope(),
					IJavaElementSearchConstants.CONSIDER_CLASSES, false, // allow
																			// multiple
																			// selection
					"", // initial filter
					typeExt);
		} catch (JavaModelException ex) {
			Util.impossible(ex);
		}
		sd.setTitle("Select a SampleObjectProvider");
		sd.setMessage("Select a class that implements SampleObjectProvider");

		int result = sd.open();
		if (result != WizardDialog.OK) {
			return;
		}

		Object[] objs = sd.getResult();
		// A null or empty result is treated like a cancel.
		if (!(objs != null && objs.length >= 1)) {
			return;
		}

		IType type = (IType) objs[0];
		// The file's full path is baked into the generated code and later used to decide success.
		IFile sampleFile = DocHelper.getProposedNewDocFile(structNode, null, type.getElementName());

		// Create a main class
		String stdout = null;
		String stderr = null;
		try {
			// For example, a chosen com.example.OrderProvider gives
			// com.example.OrderProviderExecute.
			String genName = type.getElementName() + "Execute";
			IPackageFragment pf = type.getPackageFragment();
			// Find the project (the source folder)
			IJavaProject project = pf.getJavaProject();
			// The generated main creates a runtime, calls addSampleData with the sample path and a
			// new instance of the chosen class, and closes the runtime. Any exception is printed
			// to the child's stderr, which is captured below.
			StringBuffer cuText = new StringBuffer();
			// The default package gets no package declaration.
			String packageText = pf.isDefaultPackage() ? "" : "package " + pf.getElementName()
					+ ";\n";
			cuText.append(packageText);
			cuText.append("class " + genName + " { \n");
			cuText.append("  public static void main(String[] args) {\n");
			cuText.append("    try {\n");
			cuText.append("    System.out.println(\"Hi mom!\");\n");
			cuText.append("    " + RuntimeEngine.class.getName() + " r = "
					+ RuntimeFactory.class.getName() + ".createRuntime();\n");
			cuText.append("      r.addSampleData(\"" + sampleFile.getFullPath().toString()
					+ "\", new " + type.getElementName() + "(), null);\n");
			cuText.append("      r.close();\n");
			cuText.append("    } catch (Exception ex) {\n");
			cuText.append("      ex.printStackTrace();\n");
			cuText.append("    }\n");
			cuText.append("  }\n");
			cuText.append("}\n");

			// With force true, a file left by an earlier run with the same name is replaced.
			pf.createCompilationUnit(genName + ".java", cuText.toString(), true,
					null);
			// The launch below needs the class built
			project.getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);

			// Stays null unless the helper below loads and sets OSDT_HOME; it selects which JVM
			// arguments are used.
			String odtHome = null;
			// Setup access to the development version of the API if
			// it is available
			try {
				// Loaded by reflection so the rest works when the helper is absent; a missing
				// class is printed and ignored.
				Class dtClass = getClass().getClassLoader().loadClass(
						"org.talend.transform.runtime.api.DevelopmentTestHelper");
				if (dtClass != null) {
					Method setupKit = dtClass.getMethod("setupKit", new Class[] { String.class });
					setupKit.invoke(null, new Object[] { "/tmp/odtDevel" });
					odtHome = System.getProperty("OSDT_HOME");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			System.out.println("Instance: " + System.getProperty("osgi.instance.area"));

			// Falls back to the workspace default JVM; if neither exists, nothing is launched and
			// the missing file is reported below.
			IVMInstall vmInstall = JavaRuntime.getVMInstall(project);
			if (vmInstall == null) {
				vmInstall = JavaRuntime.getDefaultVMInstall();
			}

			if (vmInstall != null) {
				IVMRunner vmRunner = vmInstall.getVMRunner(ILaunchManager.RUN_MODE);
				if (vmRunner != null) {
					String[] classPath = null;
					classPath = JavaRuntime.computeDefaultRuntimeClassPath(project);
					if (classPath != null) {
						// For example, "com.example.OrderProviderExecute"; in the default package
						// it is just the generated name.
						VMRunnerConfiguration vmConfig = new VMRunnerConfiguration((pf.isDefaultPackage() ? ""
								: pf.getElementName() + ".") + genName, classPath);
						// The child finds the workspace file of the sample path under this folder
						vmConfig.setVMArguments(new String[] { "-Dtransform.workspace="
								+ sampleFile.getWorkspace().getRoot().getLocation().toOSString() });

						if (odtHome != null) {
							// This call replaces the earlier argument array, which is why the
							// workspace property is repeated here.
							vmConfig.setVMArguments(new String[] {
									"-DXXOSDT_WORKSPACE=file:///home/jdoe/d/main/transform/com.valtano.data.transform.demo",
									"-Dtransform.workspace="
											+ sampleFile.getWorkspace().getRoot().getLocation().toOSString(),
									"-Dosgi.dev=true", "-DOSDT_HOME=" + odtHome,
									"-DOSDT_TEST_INSTALL_AREA="
											+ System.getProperty("OSDT_TEST_INSTALL_AREA") });
						}
						// A bare launch object that only collects the process the runner starts.
						ILaunch launch = new Launch(null, ILaunchManager.RUN_MODE, null);
						vmRunner.run(vmConfig, launch, null);
						IProcess[] processes = launch.getProcesses();
						IProcess process = processes[0];

						// Wait for the process to end
						for (int i = 0; i < 600 && !process.isTerminated(); i++)
							Thread.sleep(100);
						if (!process.isTerminated())
							process.terminate();

						// Read after the process ends; used only in the failure message.
						stdout = process.getStreamsProxy().getOutputStreamMonitor().getContents();
						stderr = process.getStreamsProxy().getErrorStreamMonitor().getContents();
					}
				}
			}

			// The child writes the file outside the resource tree, so without this refresh
			// exists() below would stay false.
			sampleFile.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (Exception e) {
			// Covers failures in code generation, build, launch or refresh.
			_editor.showError("Failed to create sample document\n\n" + sampleFile.getFullPath(), e);
			return;
		}
		// Success depends only on the file existing; non-blank stderr and then stdout are appended
		// to help diagnose.
		if (!sampleFile.exists()) {
			_editor.showError("Failed to create sample document\n\n" + sampleFile.getFullPath()
					+ (StringUtils.isBlank(stderr) ? "" : "\n\nError output:\n\n" + stderr)
					+ (StringUtils.isBlank(stdout) ? "" : "\n\nOutput:\n\n" + stdout));
			return;
		}
		_editor.showInfo("Sample Created", "A sample document was created at\n\n"
				+ sampleFile.getFullPath());

	}
}
