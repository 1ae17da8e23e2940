/*
 * Reads test-run execution properties from two-column delimited files in a project folder. File
 * names and delimiters come from the plugin preference store, and ".csv" is added to the
 * configured names. Each public reader picks a file and delimiter, then hands them to
 * getKeyValues. getKeyValues turns each valid line into a trimmed key/value entry of a new map.
 */
package com.valtano.transform.util;

import com.valtano.base.BaseMainNode;
import com.valtano.base.ResourceHelper;
import com.valtano.transform.TransformPlugin;
import com.valtano.util.FileUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

/**
 * Utility to handle special Test Run execution properties. Like getting the filename and delimiter used for the
 * execution properties file.
 */
public class TestExecPropertiesUtil {
    /**
     * Returns the filename for the test run execution properties
     */
    public static String getTestRunExecPropsFilename() {
        String filename = TransformPlugin.getDefault().getPreferenceStore()
            .getString("com.valtano.transform.testRunExecPropsFilename");

        // The stored preference is the base name; "execProps" becomes "execProps.csv".
        return filename + ".csv";
    }

    /**
     * Returns the delimiter data for the test run execution properties
     */
    public static String getTestRunExecPropsDelimiter() {
        // getKeyValues passes this to String.split, which treats it as a regular expression, so
        // regex metacharacters keep their regex meaning.
        return TransformPlugin.getDefault().getPreferenceStore()
            .getString("com.valtano.transform.testRunExecPropsDelimiter");
    }

    /**
     * Returns the external map filename for the test run execution properties
     */
    public static String getTestRunExecPropsExternalMapFilename() {
        String filename = TransformPlugin.getDefault().getPreferenceStore()
            .getString("com.valtano.transform.testRunExecPropsExternalMapFilename");

        return filename + ".csv";
    }

    /**
     * Returns the external map delimiter data for the test run execution properties
     */
    public static String getTestRunExecPropsExternalMapDelimiter() {
        return TransformPlugin.getDefault().getPreferenceStore()
            .getString("com.valtano.transform.testRunExecPropsExternalMapDelimiter");
    }

    /**
     * Returns a map of test run execution properties.
     *
     * @param mainNode
     * @return a map of test run execution properties
     */
    public static Map<String, Object> getTestExecutionProperties(BaseMainNode mainNode, String fileName) throws Exception {
        // fileName is used as given, with no ".csv" added. Only the delimiter comes from
        // preferences. The folder is "Sample Data" in the runtime's current project.
        IProject project = mainNode.getRuntime().getCurrentProject();
        IFolder sampleDataFolder = ResourceHelper
            .getProjectFolder(project, new Path("Sample Data"), mainNode.getRuntime());
        // If the folder lookup returns null, getKeyValues returns an empty map.
        Map<String, Object> execProperties = getKeyValues(sampleDataFolder, fileName, getTestRunExecPropsDelimiter());

        return execProperties;
    }

    /**
     * Returns a map of test run execution properties.
     *
     * @param sampleFolder
     * @return a map of test run execution properties
     */
    public static Map<String, Object> getTestExecutionProperties(IFolder sampleFolder) throws Exception {
        // Uses both the configured file name and the configured delimiter.
        Map<String, Object> properties = getKeyValues(sampleFolder, getTestRunExecPropsFilename(),
            getTestRunExecPropsDelimiter());
        return properties;
    }

    /**
     * Returns a map of test run execution properties.
     *
     * @param sampleFolder
     * @return a map of test run execution properties
     */
    public static Map<String, Object> getTestRunExecPropsExternalMap(IFolder sampleFolder) throws Exception {
        // Uses the separate external-map preferences, so it can read a different file with a
        // different delimiter.
        Map<String, Object> properties = getKeyValues(sampleFolder, getTestRunExecPropsExternalMapFilename(),
            getTestRunExecPropsExternalMapDelimiter());
        return properties;
    }

    /**
     * Reads the delimited file and returns the properties
     */
    public static Map<String, Object> getKeyValues(IFolder dataFolder, String fileName, String delimiter) throws Exception {
        // A new map is made on every call, and it is never null. Values are always trimmed
        // Strings, even though the map is typed as Object.
        Map<String, Object> keyValues = new HashMap<String, Object>();
        if (dataFolder == null) {
            return keyValues;
        }
        IFile delimitedFile = dataFolder.getFile(fileName);
        // A missing file gives an empty map, not an exception.
        if (!delimitedFile.exists()) {
            return keyValues;
        }

        // try-with-resources closes the stream; read errors still propagate to the caller.
        try (InputStream is = delimitedFile.getContents()) {
            List<String> lines = FileUtils.readLines(is);
            for (String line : lines) {
                String[] keyValue = line.split(delimiter);
                // split drops trailing empty strings. With delimiter ",", "a,b" gives [a, b] and
                // is kept. "a,b,c" gives three parts and "a," gives only [a], so both are skipped.
                if (keyValue.length == 2) {
                    String key = keyValue[0].trim();
                    String value = keyValue[1].trim();
                    // Keys that are empty after trimming are ignored. When a key repeats, the
                    // later line overwrites the earlier one.
                    if (!key.isEmpty()) {
                        keyValues.put(key, value);
                    }
                }
            }
        }

        return keyValues;
    }
}
