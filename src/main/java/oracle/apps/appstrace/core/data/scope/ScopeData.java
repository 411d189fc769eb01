/*
 * The scopes of one request, in the order TraceScopes added them.
 */
package oracle.apps.appstrace.core.data.scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Scopes of one request.
 */
public final class ScopeData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final List<Scope> scopes = new ArrayList<Scope>();

  //----------------------------------------------------------------
  // [PUBLIC] Operations
  //----------------------------------------------------------------

  public synchronized void removeScopes()
  {
    scopes.clear();
  }

  public synchronized void addScope(Scope scope)
  {
    scopes.add(scope);
  }

  /**
   * A copy of the scopes, in order.
   */
  public synchronized List<Scope> getScopes()
  {
    return new ArrayList<Scope>(scopes);
  }

  /**
   * Every scope with its entries.
   */
  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    for ( int i = 0; i < scopes.size(); i++ )
    {
      if ( i > 0 )
      {
        sb.append("\n");
      }
      sb.append(scopes.get(i));
    }
    return sb.toString();
  }
}
