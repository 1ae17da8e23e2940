/*
 * Runs the call the sample program makes, with a provider whose bean is turned into an XML sample
 * file under the workspace. The workspace comes from the transform.workspace property here, and
 * from the class path when that property is missing. Both properties are restored in finally
 * blocks so later tests see the JVM as before.
 */
package org.talend.transform.runtime.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample program AddJavaSample generates: RuntimeFactory.createRuntime().addSampleData(path, provider, null).
 */
public class SampleDataTest
{
    public static class Item
    {
        public String getName() { return "pen"; }
        public int getQty() { return 2; }
    }

    public static class Order
    {
        /**
         * The ampersand must be escaped in the written XML.
         */
        public String getId() { return "A&1"; }
        /**
         * Each list entry becomes its own items element, with the bean's properties as children.
         */
        public List<Item> getItems() { return List.of(new Item(), new Item()); }
        /**
         * A null property writes no element at all.
         */
        public String getNote() { return null; }
    }

    public static class Provider implements SampleObjectProvider
    {
        public Object getSampleObject() { return new Order(); }
    }

    @Test
    public void writesTheProvidersObjectAtTheWorkspacePath(@TempDir File ws) throws Exception
    {
        // Set before the runtime is created and cleared afterwards, even on failure.
        System.setProperty("transform.workspace", ws.getPath());
        try
        {
            RuntimeEngine r = RuntimeFactory.createRuntime();
            // The path is read relative to the workspace: the leading slash is dropped and the
            // space in "Sample Data" is kept.
            r.addSampleData("/P/Sample Data/order.xml", new Provider(), null);
            r.close();
        }
        finally
        {
            System.clearProperty("transform.workspace");
        }
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><order><id>A&amp;1</id>"
            + "<items><name>pen</name><qty>2</qty></items><items><name>pen</name><qty>2</qty></items></order>",
            Files.readString(new File(ws, "P/Sample Data/order.xml").toPath()));
        // without the property, the workspace is the one holding the project of a class path entry
        String cp = System.getProperty("java.class.path");
        // A class path entry of ws/P/bin makes ws the workspace, since P is the project holding
        // that entry.
        System.setProperty("java.class.path", ws.getPath() + "/P/bin");
        try
        {
            assertEquals(new File(ws, "P/x.xml").getAbsoluteFile(), SampleData.resolve("/P/x.xml"));
        }
        finally
        {
            System.setProperty("java.class.path", cp);
        }
    }
}
