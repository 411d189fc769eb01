/*
 * One attribute of a traced UI component: its name, its value as text and, when the attribute is
 * bound, the EL expression behind it. Attributes sort by name, null names first.
 */
package oracle.apps.appstrace.core.data.comptree;

/**
 * A component attribute.
 */
public final class ComponentAttribute implements Comparable<ComponentAttribute>
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final String name;
  private final String value;
  private final String expression;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public ComponentAttribute(String name, String value, String expression)
  {
    this.name = name;
    this.value = value;
    this.expression = expression;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public String getExpression()
  {
    return expression;
  }

  /**
   * Orders by name, null names first.
   */
  public int compareTo(ComponentAttribute other)
  {
    if ( name == null )
    {
      return (other.name == null) ? 0 : -1;
    }
    if ( other.name == null )
    {
      return 1;
    }
    return name.compareTo(other.name);
  }

  /**
   * Prints "name = value", followed by " (expression)" when there is one.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(name).append(" = ").append(value);
    if ( expression != null )
    {
      sb.append(" (").append(expression).append(")");
    }
    return sb.toString();
  }
}
