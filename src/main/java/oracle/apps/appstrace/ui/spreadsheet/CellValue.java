/*
 * Stores a cell's content as a Number: numbers are kept as given, and strings as their
 * StringRepository index, with the type telling toString which one to print.
 */
package oracle.apps.appstrace.ui.spreadsheet;

public final class CellValue {
  private Number value;
  private TYPE type;

  public CellValue(Number numberValue) {
    this.value = numberValue;
    this.type = TYPE.NUMBER;
  }

  public CellValue(String stringValue) {
    // Equal strings share one index, so two cells that both hold "x" store the same Integer.
    this.value = StringRepository.string(stringValue);
    this.type = TYPE.STRING;
  }

  public Number getValue() {
    return this.value;
  }

  public TYPE getType() {
    return this.type;
  }

  public String toString() {
    if (this.type == TYPE.STRING) {
      return StringRepository.getString((Integer)this.value);
    }

    return this.value.toString();
  }

  public static enum TYPE {
    STRING,
    NUMBER;
  }
}
