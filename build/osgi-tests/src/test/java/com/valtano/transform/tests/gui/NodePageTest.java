/*
 * Drives the wizard node page against a runtime that registers only a node type 150, backed by an
 * empty Doc class and kept under Structures. One test walks a new-node page through five states:
 * an empty name, a valid name, a project as container, a clashing file and a refusing file
 * validator, checking completion or error message at each. The other checks that a page built with
 * the value 64 stays incomplete while no node is chosen.
 */
package com.valtano.transform.tests.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.wizard.NodePage;

/** The node page of the New wizards accepts a folder and name only where a new node may be made. */
class NodePageTest {

    public static class Doc extends BaseMainNodeImpl { }

    IProject project;
    BaseTypeNode type;

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("nodePageTest");
        if (!project.exists())
            project.create(null);
        project.open(null);
        // No editor and no capability set are given; the page needs only the type registry here.
        AppRuntimeImpl runtime = new AppRuntimeImpl(null, null);
        type = new BaseTypeNode(runtime, 150, "Structure", Doc.class);
        type.setRepositoryType("Structures");
        runtime.getNodeTypeManager().addType(type);
    }

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
    }

    @Test
    void newNodeNeedsFolderInProjectFreshNameAndValidator() throws Exception {
        // The second constructor argument is passed as it stands; the picking test uses another
        // value.
        NodePage page = new NodePage(type, 160);
        page.setAllowWrites(true);
        page.setAllowProjects(false);
        page.setFilterReposType("Structures", true);
        // The sub folder does not exist yet, and the page still completes once a name is set.
        page.setContainerFullPath(new Path("/nodePageTest/Structures/sub"));
        page.setNodeName("");
        assertFalse(page.isPageComplete());
        page.setNodeName("Orders");
        assertTrue(page.isPageComplete());
        // getResource gives the bare node name, without folder or extension.
        assertEquals("Orders", page.getResource());

        page.setContainerFullPath(new Path("/nodePageTest"));
        assertFalse(page.isPageComplete(), "a project is no folder here");

        project.getFolder("Structures").create(true, true, null);
        // An empty Orders.xml in the chosen folder makes the name Orders clash.
        project.getFile("Structures/Orders.xml").create(new ByteArrayInputStream(new byte[0]), true, null);
        page.setContainerFullPath(new Path("/nodePageTest/Structures"));
        assertFalse(page.isPageComplete(), "the file exists");
        assertNotNull(page.getErrorMessage());

        page.setFileValidator(new com.valtano.gui.wizard.IPageFileValidator() {
            public boolean validate(org.eclipse.core.resources.IFile file) { return false; }
            public String getErrorMessage() { return "refused"; }
        });
        // Changing the name re-checks the page, so the validator's message replaces the clash
        // message.
        page.setNodeName("Invoices");
        assertEquals("refused", page.getErrorMessage());
    }

    @Test
    void pickPageNeedsANode() {
        NodePage page = new NodePage(type, 64);
        page.setFilterReposType("Structures", false);
        page.setContainerFullPath(new Path("/nodePageTest/Structures"));
        assertFalse(page.isPageComplete());
        assertNull(page.getSelectedNode());
    }
}
