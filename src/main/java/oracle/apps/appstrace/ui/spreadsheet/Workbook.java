/*
 * Keeps a named workbook's worksheets in insertion order and can report whether a sheet name is
 * already taken.
 */
package oracle.apps.appstrace.ui.spreadsheet;

import java.util.LinkedList;

public class Workbook
{
  private LinkedList<Worksheet> worksheets = new LinkedList<Worksheet>();
  private String name;

  public Workbook(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  /**
   * No duplicate-name check happens here; isWorksheetNameUsed is the exact, case-sensitive check
   * for that.
   */
  public void addWorksheet(Worksheet worksheet) {
    this.worksheets.add(worksheet);
  }

  /**
   * Returns the live list.
   */
  public LinkedList<Worksheet> getWorksheets() {
    return this.worksheets;
  }

  public boolean isWorksheetNameUsed(String worksheetName) {
    boolean inUse = false;

    for (Worksheet w : this.worksheets) {
      if (w.getName().equals(worksheetName)) {
        inUse = true;
        break;
      }
    }

    return inUse;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    for (Worksheet w : this.worksheets) {
      sb.append("[" + w.toString() + "]\n");
    }

    int length = sb.length();

    // Drops the final newline, so the text ends on the last sheet's closing bracket; with no
    // sheets the result is an empty string.
    if (length > 0) {
      return sb.substring(0, length - 1);
    }

    return sb.toString();
  }
}
