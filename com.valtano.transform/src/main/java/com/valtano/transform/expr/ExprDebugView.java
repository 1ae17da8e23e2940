/*
 * Read-only workbench view that shows one expression as exported text. A page part listener keeps
 * one linked editor in _activeEditor, replacing it when another editor is activated and dropping
 * it when that editor closes. refresh reads the linked editor's selected node and expression index
 * and writes the export into the text widget, while clear empties it. The text stays empty until
 * refresh is called, and dispose removes the listener registered in createPartControl.
 */
package com.valtano.transform.expr;

import com.valtano.base.BaseNode;
import com.valtano.transform.editor.EditorMainObjectImpl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class ExprDebugView extends ViewPart {

    public static final String ID = "org.talend.transform.expression.debug.view";

    private Composite _composite;

    private IPartListener _partListener;

    // the active editor that we are linked against
    private IEditorPart _activeEditor;

    private Text _text;

    private AvroLocationProvider _avroLocProvider;

    @Override
    public void createPartControl(Composite parent) {
        _composite = new Composite(parent, SWT.NONE);
        _composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        _composite.setLayout(new GridLayout());

        // READ_ONLY with MULTI and WRAP lets the exported expression span several lines and scroll
        // while the user cannot edit it.
        _text = new Text(_composite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
        _text.setLayoutData(new GridData(GridData.FILL_BOTH));

        _partListener = new IPartListener() {

            @Override
            public void partOpened(IWorkbenchPart part) {
                // ignore
            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {
                // ignore
            }

            @Override
            public void partClosed(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    IEditorPart closedEditor = (IEditorPart) part;
                    // Only closing the linked editor unlinks it; closing any other editor leaves
                    // the link in place.
                    if (closedEditor == _activeEditor) {
                        unlinkEditor(false);
                    }
                }
            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
                // ignore
            }

            @Override
            public void partActivated(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    IEditorPart activatedEditor = (IEditorPart) part;
                    // Activating a different editor first unlinks the old one, so the null check
                    // below then links the new one; reactivating the same editor keeps the current
                    // link.
                    if (_activeEditor != null && _activeEditor != activatedEditor) {
                        unlinkEditor(false);
                    }
                    if (_activeEditor == null) {
                        linkEditor(activatedEditor);
                    }
                }
            }
        };
        this.getSite().getPage().addPartListener(_partListener);
        // Links whatever editor is active when the view opens, which is null when no editor is
        // open.
        linkEditor(getSite().getPage().getActiveEditor());

        _avroLocProvider = new AvroLocationProvider() {

            // Only reference nodes get a location, the identifying path of the node they point to;
            // every other node yields null.
            public String getAvroLocation(ExprNode en) {

                if (en instanceof ExprRefCommonNode) {
                    ExprHolderNode referencedNode = ((ExprRefCommonNode) en).getReferencedNode();
                    return referencedNode.getIdentifyingPath();
                }
                return null;
            }

        };

    }

    private void linkEditor(IEditorPart activeEditor) {
        _activeEditor = activeEditor;
    }

    private void unlinkEditor(boolean disposing) {
        _activeEditor = null;
    }

    public void clear() {
        _text.setText("");
    }

    public void refresh() {

        // Each guard returns silently and leaves the previous text in place, for example when no
        // editor is linked, the linked editor is of another type, the selected node holds no
        // expressions, or getExpr returns null for the selected index.
        if (!(_activeEditor instanceof EditorMainObjectImpl)) {
            return;
        }
        EditorMainObjectImpl outputEditor = (EditorMainObjectImpl) _activeEditor;
        BaseNode fieldNode = outputEditor.getSelectedNode();
        int selectedExprIndex = outputEditor.getSelectedExprIndex();
        if (!(fieldNode instanceof ExprHolderNode)) {
            return;
        }
        ExprHolderNode holderNode = (ExprHolderNode) fieldNode;
        ExprNode exprNode = holderNode.getExpr(selectedExprIndex);
        if (exprNode == null) {
            return;
        }
        String exported = exprNode.exportAsExpression(_avroLocProvider);
        _text.setText(exported);
    }

    @Override
    public void setFocus() {
        _composite.setFocus();
    }

    @Override
    public void dispose() {
        if (_partListener != null) {
            getSite().getPage().removePartListener(_partListener);
            _partListener = null;
        }
        super.dispose();
    }

}
