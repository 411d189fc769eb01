/*
 * The example page's request bean: its save action queues a Faces message, fills the view, page
 * flow and session scopes, and writes two java.util.logging records, one of them with an exception.
 */
package example;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.context.AdfFacesContext;

public class ExampleBean
{
  private static final Logger LOG = Logger.getLogger(ExampleBean.class.getName());

  private String name = "World";

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String save()
  {
    FacesContext fc = FacesContext.getCurrentInstance();
    fc.getViewRoot().getViewMap().put("savedName", name);
    AdfFacesContext.getCurrentInstance().getPageFlowScope().put("flowName", name);
    fc.getExternalContext().getSessionMap().put("lastName", name);
    fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Saved", "Saved the name " + name));
    LOG.info("Saving the name " + name);
    LOG.log(Level.WARNING, "Saving the name went through its fallback", new IllegalStateException("Example failure"));
    return null;
  }
}
