package com.valtano.gui;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.Cap;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.extensions.TDMExtensionManager;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Small SWT helpers shared by the forms, pages and dialogs.
 */
public class GuiUtils
{
    /** The shell style of the application's resizable dialogs. */
    public static final int DIALOG_STYLE = SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX
            | SWT.APPLICATION_MODAL;

    /**
     * A font like <code>font</code> with the given style (SWT.BOLD, SWT.ITALIC); the caller owns
     * it.
     */
    public static Font deriveFont(Font font, int style)
    {
        FontData[] data = font.getFontData();
        for (FontData d : data)
            d.setStyle(style);
        return new Font(font.getDevice(), data);
    }

    /**
     * Shows or hides a control in a grid layout; a hidden control takes no room.
     */
    public static void setControlVisible(Control control, boolean visible)
    {
        control.setVisible(visible);
        Object data = control.getLayoutData();
        if (data instanceof GridData)
            ((GridData)data).exclude = !visible;
        else if (data instanceof com.valtano.gui.eclipse.GridData)
            ((com.valtano.gui.eclipse.GridData)data).exclude = !visible;
    }

    /** Enables or disables a composite and everything in it. */
    public static void setEnabledRecursive(Control control, boolean enabled)
    {
        control.setEnabled(enabled);
        if (control instanceof Composite) {
            for (Control c : ((Composite)control).getChildren())
                setEnabledRecursive(c, enabled);
        }
    }

    /** A horizontal line over the whole width of a grid composite. */
    public static Control addSeparator(Composite parent)
    {
        Label l = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        if (parent.getLayout() instanceof org.eclipse.swt.layout.GridLayout)
            gd.horizontalSpan = ((org.eclipse.swt.layout.GridLayout)parent.getLayout()).numColumns;
        l.setLayoutData(gd);
        return l;
    }

    public static Control createGreyLabel(Composite parent, String text)
    {
        Label l = new Label(parent, SWT.WRAP);
        l.setText(text == null ? "" : text);
        l.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        return l;
    }

    public static Control createBoldLabel(Composite parent, String text)
    {
        final Label l = new Label(parent, SWT.NONE);
        l.setText(text == null ? "" : text);
        final Font bold = deriveFont(l.getFont(), SWT.BOLD);
        l.setFont(bold);
        l.addDisposeListener(e -> bold.dispose());
        return l;
    }

    /** A text field that takes digits only. */
    public static Text createNumericText(Composite parent)
    {
        Text t = new Text(parent, SWT.BORDER);
        t.addListener(SWT.Verify, e -> e.doit = e.text.matches("[0-9]*"));
        return t;
    }

    /**
     * A listener making the toggle and radio buttons of <code>composite</code> exclusive: the
     * button of the event is selected, the others are cleared.
     */
    public static Listener getToggleButtonListener(final Composite composite)
    {
        return event -> {
            if (!(event.widget instanceof Button))
                return;
            for (Control c : composite.getChildren()) {
                if (c instanceof Button && c != event.widget
                        && (c.getStyle() & (SWT.TOGGLE | SWT.RADIO)) != 0)
                    ((Button)c).setSelection(false);
            }
            ((Button)event.widget).setSelection(true);
        };
    }

    /**
     * The character encodings of this Java runtime as label/value pairs for a combo (label and
     * value are both the encoding name).
     */
    public static Object[] getEncodingsForCombo()
    {
        List<Object> pairs = new ArrayList<>();
        for (String name : Charset.availableCharsets().keySet()) {
            pairs.add(name);
            pairs.add(name);
        }
        return pairs.toArray();
    }

    /** The BaseNode transfer action (TRANSFER_MOVE, else TRANSFER_COPY) of a DND operation. */
    public static int operationToTransferAction(int dndOperation)
    {
        return (dndOperation & DND.DROP_MOVE) != 0 && (dndOperation & DND.DROP_COPY) == 0
                ? BaseNode.TRANSFER_MOVE : BaseNode.TRANSFER_COPY;
    }

    // ---------------------------------------------------------------- help

    /** The help context id of a short topic id (in the documentation bundle). */
    public static String helpContextId(AppEditor editor, String id)
    {
        if (editor == null)
            editor = AppEditorHelper.getEditor();
        if (editor != null && editor.getRuntime() != null
                && editor.getRuntime().getCapabilities() != null)
            return editor.getRuntime().getCapabilities().mangleHelpTopicId(id);
        return "com.valtano.transform.doc7." + id;
    }

    /** Makes F1 on <code>control</code> show the help of topic <code>id</code>. */
    public static void setHelp(Control control, String id)
    {
        if (PlatformUI.isWorkbenchRunning())
            PlatformUI.getWorkbench().getHelpSystem().setHelp(control, helpContextId(null, id));
    }

    /** Gives a created dialog the help of topic <code>id</code> (F1 and its help button). */
    public static void setupHelpForDialog(AppEditor editor, Dialog dialog, String id)
    {
        if (dialog instanceof TrayDialog)
            ((TrayDialog)dialog).setHelpAvailable(true);
        if (dialog.getShell() != null && PlatformUI.isWorkbenchRunning())
            PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell(),
                    helpContextId(editor, id));
    }

    /** The title of the first topic of the help context <code>id</code>, or a general text. */
    public static String getHelpLabel(AppEditor editor, String id)
    {
        IContext context = HelpSystem.getContext(helpContextId(editor, id));
        if (context != null && context.getRelatedTopics() != null
                && context.getRelatedTopics().length > 0)
            return NLS.bind(Messages.GuiUtils_HelpOn, context.getRelatedTopics()[0].getLabel());
        return Messages.GuiUtils_Help;
    }

    /** A link with <code>label</code> that shows the help of topic <code>id</code>. */
    public static Link getHelpLink(Composite parent, AppEditor editor, String label, String id)
    {
        final String contextId = helpContextId(editor, id);
        Link link = new Link(parent, SWT.NONE);
        link.setText(label.contains("<a") ? label : "<a>" + label + "</a>");
        link.addListener(SWT.Selection, e -> PlatformUI.getWorkbench().getHelpSystem()
                .displayHelp(contextId));
        return link;
    }

    /** The help link of {@link #getHelpLink} for panels inside an editor. */
    public static Link getHelpLinkInEditor(Composite parent, AppEditor editor, String label,
            String id)
    {
        return getHelpLink(parent, editor, label, id);
    }

    /**
     * Adds a help link over the whole width of the grid composite <code>parent</code> and makes
     * F1 on it show the same topic.
     */
    public static Link generateHelpLink(Composite parent, AppEditor editor, String id,
            String label)
    {
        Link link = getHelpLink(parent, editor, label, id);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        if (parent.getLayout() instanceof org.eclipse.swt.layout.GridLayout)
            gd.horizontalSpan = ((org.eclipse.swt.layout.GridLayout)parent.getLayout()).numColumns;
        link.setLayoutData(gd);
        setHelp(parent, id);
        return link;
    }

    // ---------------------------------------------------------------- choosers

    /** Options of getReposObjectFilter. */
    public static final int REPOS_DIR_ONLY = 1, REPOS_DOCUMENTS = 4;

    public static ViewerFilter getReposObjectFilter(AppRuntime runtime, String reposType,
            boolean dirOnly, boolean documents)
    {
        return getReposObjectFilter(runtime, reposType, (dirOnly ? REPOS_DIR_ONLY : 0)
                | (documents ? REPOS_DOCUMENTS : 0));
    }

    /**
     * A filter of workspace choosers: supported projects, folders (not version-control ones,
     * not in the recycle bin) and files. With <code>reposType</code> (a repository folder such as
     * "Structures") only that top folder of each project and the main nodes of that type in it;
     * with REPOS_DOCUMENTS the files that are not main nodes (documents) instead; with
     * REPOS_DIR_ONLY no files.
     */
    public static ViewerFilter getReposObjectFilter(final AppRuntime runtime,
            final String reposType, final int options)
    {
        return new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parent, Object element)
            {
                if (element instanceof BaseNode)
                    element = ((BaseNode)element).getResource();
                if (!(element instanceof IResource))
                    return false;
                IResource r = (IResource)element;
                if (r instanceof IProject)
                    return ((IProject)r).isOpen() && runtime.isProjectSupported((IProject)r);
                if (BaseTypeNode.svnResource(r.getName()) || TDMExtensionManager.getInstance().isInRecycleBin(r))
                    return false;
                IPath path = r.getProjectRelativePath();
                // nothing in a hidden folder either (a flat list of files shows no folders)
                for (String segment : path.segments())
                    if (segment.startsWith("."))
                        return false;
                if (reposType != null && (options & REPOS_DOCUMENTS) == 0
                        && !reposType.equals(path.segment(0)))
                    return false;
                if (r instanceof IContainer)
                    return true;
                if ((options & REPOS_DIR_ONLY) != 0)
                    return false;
                boolean node = BaseTypeNode.possibleReposObject(r.getName())
                        && runtime.getResourceType(r) != null;
                if ((options & REPOS_DOCUMENTS) != 0)
                    return !node;
                return node && (reposType == null || reposType.equals(runtime.getResourceType(r)
                        .getRepositoryType()));
            }
        };
    }

    /** A wizard element of an import/export wizards extension, in the capability's category. */
    public static String createWizardElement(String name, String id, String className, Cap cap)
    {
        return "<wizard id='" + cap.getCategoryId() + "." + id + "' name='" + xmlAttr(name) + "' class='" + className
            + "' category='" + cap.getCategoryId() + "'/>\n";
    }

    private static String xmlAttr(String s)
    {
        return s.replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;");
    }

    /** Adds pluginXml's extensions to the registry as contributions of this bundle, for this session. */
    public static void addContribution(AppEditor editor, String pluginXml)
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        Object token = ((ExtensionRegistry)registry).getTemporaryUserToken();
        Bundle bundle = FrameworkUtil.getBundle(GuiUtils.class);
        registry.addContribution(new ByteArrayInputStream(pluginXml.getBytes(StandardCharsets.UTF_8)),
            ContributorFactoryOSGi.createContributor(bundle), false, null, null, token);
    }
}
