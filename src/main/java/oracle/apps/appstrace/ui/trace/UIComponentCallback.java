/*
 * Callback passed to UIComponent.invokeOnComponent that keeps the component it is called with, so
 * the caller can read it through getComponent after the call returns.
 */
package oracle.apps.appstrace.ui.trace;

import javax.faces.component.ContextCallback;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Callback for retrieving the UIComponent.
 * 
 * */
public final class UIComponentCallback implements ContextCallback
{
    /**
     * Stays null until the callback runs, so getComponent returns null when no component matched;
     * a later call overwrites it.
     */
    private UIComponent uiComponent = null;

    public void invokeContextCallback(FacesContext context, UIComponent uiComponent)
    {
        this.uiComponent = uiComponent;
    }

    public UIComponent getComponent()
    {
        return uiComponent;
    }

}
