/*
 * A generic tree node holding one data object, its parent and its ordered children. The tracers
 * build the component tree and the Business Components tree from these nodes, use a null-data
 * node as a holder root, and print a tree one indented line per node for debug output; a holder
 * root prints no line of its own.
 */
package oracle.apps.appstrace.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree of T.
 */
public class Node<T>
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final T data;
  private Node<T> parent = null;
  private final ArrayList<Node<T>> children = new ArrayList<Node<T>>();

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public Node(T data)
  {
    this.data = data;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Structure
  //----------------------------------------------------------------

  /**
   * Appends child as the last child of this node and makes this node its parent.
   */
  public synchronized void addChild(Node<T> child)
  {
    child.parent = this;
    children.add(child);
  }

  /**
   * Removes child from this node's children and clears its parent.
   */
  public synchronized void removeChild(Node<T> child)
  {
    if ( children.remove(child) )
    {
      child.parent = null;
    }
  }

  public Node<T> getParent()
  {
    return parent;
  }

  /**
   * The live list of children.
   */
  public ArrayList<Node<T>> getChildren()
  {
    return children;
  }

  public T getData()
  {
    return data;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Traversal
  //----------------------------------------------------------------

  /**
   * Depth-first search of this node and its descendants for the first node whose data is the
   * given object (compared with ==); null when there is none.
   */
  public synchronized Node<T> findNodeWithData(Object data)
  {
    if ( this.data == data )
    {
      return this;
    }
    for ( Node<T> child : children )
    {
      Node<T> found = child.findNodeWithData(data);
      if ( found != null )
      {
        return found;
      }
    }
    return null;
  }

  /**
   * This node and all its descendants in pre-order.
   */
  public List<Node<T>> getTreeAsList()
  {
    List<Node<T>> list = new ArrayList<Node<T>>();
    collect(list);
    return list;
  }

  /**
   * One line per node in pre-order, indented two spaces per level below this node, showing the
   * data's toString ("null" for null data below it). When this node has no data it prints no line,
   * and its children start the tree.
   */
  public synchronized String getTreeAsString()
  {
    StringBuffer sb = new StringBuffer();
    if ( data != null )
    {
      append(sb, 0);
    }
    else
    {
      for ( Node<T> child : children )
      {
        child.append(sb, 0);
      }
    }
    return sb.toString();
  }

  /**
   * Prints this node's data.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Data: [").append(data).append("]");
    return sb.toString();
  }

  //----------------------------------------------------------------
  // [PRIVATE] Utilities
  //----------------------------------------------------------------

  private synchronized void collect(List<Node<T>> list)
  {
    list.add(this);
    for ( Node<T> child : children )
    {
      child.collect(list);
    }
  }

  private synchronized void append(StringBuffer sb, int level)
  {
    if ( level > 0 || sb.length() > 0 )
    {
      sb.append("\n");
    }
    for ( int i = 0; i < level; i++ )
    {
      sb.append("  ");
    }
    sb.append(String.valueOf(data));
    for ( Node<T> child : children )
    {
      child.append(sb, level + 1);
    }
  }
}
