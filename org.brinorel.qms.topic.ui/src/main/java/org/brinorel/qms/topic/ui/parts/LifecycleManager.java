package org.brinorel.qms.topic.ui.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Manages part listeners, editors and views of the active workbench page
 * 
 */
public class LifecycleManager
{
    IPageListener pageListener;
    List<IPartListener2> partListeners = new ArrayList<IPartListener2>();
    
    public void addPartListener(IPartListener2 listener)
    {
        partListeners.add(listener);
        
        // The page listener is created only on the first call, and later calls reuse it; it hands
        // every added part listener on.
        if ( pageListener == null ) {
            pageListener = new IPageListener()
            {
                // Pages that become active later get the part listener as well.
                public void pageActivated(IWorkbenchPage page) 
                {
                    if ( page != null )
                        for (IPartListener2 l : partListeners)
                            page.addPartListener(l);
                }
    
                public void pageClosed(IWorkbenchPage page)
                {
                    if ( page != null )
                        for (IPartListener2 l : partListeners)
                            page.removePartListener(l);
                }
                
                public void pageOpened(IWorkbenchPage page) 
                {
                }
            };
        }
        
        getActiveWindow().addPageListener(pageListener);
        
        // The page listener only covers pages activated afterwards, so the page already active is
        // registered directly.
        IWorkbenchPage p = getActivePage();
        if ( p != null )
            p.addPartListener(listener);
    }

    /**
     * @param listener
     */
    public void removePartListener(IPartListener2 listener)
    {
        // This only touches the currently active page. Other pages that received the listener
        // through pageActivated keep it; pages activated later no longer get it.
        partListeners.remove(listener);
        IWorkbenchPage p = getActivePage();
        if ( p != null )
            p.removePartListener(listener);
    }
    
    /**
     * @param input
     * @param editorId
     */
    public void openEditor(IEditorInput input, String editorId) {
        IWorkbenchPage p = getActivePage();

        //only open the editor if it's not open already
        if ( p != null && p.findEditor(input) == null )
        {
            try {
                p.openEditor(input, editorId);
            } catch (PartInitException e) {
                // A failure to open is passed to the exception handler and not rethrown, so
                // callers get no signal.
                ExceptionHandler.handleException(e, false);
            }            
        }
    }
   
    /**
     * @param input
     */
    public boolean closeEditor(IEditorInput input, boolean save) {
        // This returns false when there is no active page, no editor is open for the input, or the
        // close does not complete.
        boolean ret = false;
        
        IWorkbenchPage p = getActivePage();
		if (p != null) {
			IEditorPart editor = p.findEditor(input);
			if (editor != null) {
				ret = p.closeEditor(editor, save);
			}
		}
		
		return ret;
    }
    
    /**
     * @param viewId
     * @param tr
     */
    public void showView(String viewId, TopicRequest tr)
    {
        // The request becomes the current module first, so the view shows that request.
        SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId()).setAttribute(ModuleUtil.CURRENT_MODULE, tr);
        IWorkbenchPage p = getActivePage();
        if ( p != null )
        {
            try {
                p.showView(viewId);
            } catch (PartInitException e) {
                ExceptionHandler.handleException(e, false);
            }
        }
    }
    
    /**
     * @param viewId
     */
    public void hideView(String viewId) {
        IWorkbenchPage p = getActivePage();
        if ( p != null )
        {
            // This is null when the view is not open in this page, and then nothing is hidden.
            IViewPart view = p.findView(viewId);
            if ( view != null )
            {
                p.hideView(view);
            }            
        }
    }
    
    /**
     * The page is looked up on every call, so the result follows whichever window and page are
     * active at that moment.
     */
    public IWorkbenchPage getActivePage() {
        return getActiveWindow().getActivePage();
    }

    public IWorkbenchWindow getActiveWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }          
}
