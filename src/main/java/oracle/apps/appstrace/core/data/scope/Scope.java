/*
 * One named scope of a request (view, page flow, request, session, ...) with its entries as text,
 * kept sorted by key.
 */
package oracle.apps.appstrace.core.data.scope;

import java.util.Map;
import java.util.TreeMap;

/**
 * A named set of key/value pairs.
 */
public final class Scope
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final String name;
  private final TreeMap<String, String> values = new TreeMap<String, String>();

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public Scope(String name)
  {
    this.name = name;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Operations
  //----------------------------------------------------------------

  public String getName()
  {
    return name;
  }

  public synchronized void addKeyValuePair(String key, String value)
  {
    values.put(key, value);
  }

  /**
   * A copy of the entries, sorted by key.
   */
  public synchronized Map<String, String> getValues()
  {
    return new TreeMap<String, String>(values);
  }

  /**
   * The name, then one " key = value" line per entry.
   */
  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(name);
    for ( Map.Entry<String, String> entry : values.entrySet() )
    {
      sb.append("\n ").append(entry.getKey()).append(" = ").append(entry.getValue());
    }
    return sb.toString();
  }
}
