/*
 * Interns strings into one process-wide table that maps each distinct string to a dense index
 * starting at 0, and maps the index back; CellValue stores these indices in place of text.
 */
package oracle.apps.appstrace.ui.spreadsheet;

import java.util.ArrayList;
import java.util.HashMap;

public final class StringRepository
{
  private static HashMap<String, Integer> stringToIndex = new HashMap<String, Integer>();
  private static ArrayList<String> indexToString = new ArrayList<String>();

  private StringRepository()
  {
  }

  public static Integer string(String str) {
    // null is stored as the text "null", so it shares an index with that literal.
    if (str == null)
      str = "null";
    Integer index = stringToIndex.get(str);

    if (index == null) {
      // The next index equals the current count, which keeps an index and its position in
      // indexToString the same.
      index = new Integer(stringToIndex.size());
      stringToIndex.put(str, index);
      indexToString.add(str);
    }

    return index;
  }

  public static String getString(Integer index) {
    return indexToString.get(index.intValue());
  }

  public static int getNumStrings() {
    return stringToIndex.size();
  }

  public static ArrayList<String> getStrings() {
    // Returns the live list, not a copy.
    return indexToString;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("Number of strings: [").append(indexToString.size()).append("]");
    sb.append(" Stored strings: [").append(indexToString).append("]");

    return sb.toString();
  }
}
