/*
 * Converts zero-based column numbers to spreadsheet column letters and back again.
 */
package oracle.apps.appstrace.ui.spreadsheet;

public final class Translator
{
  private Translator()
  {
  }

  public static String intToString(int n)
  {
    if (n < 0)
    {
      return null;
    }

    StringBuffer sb = new StringBuffer();

    int ch;
    // Works in bijective base 26: for 27, n becomes 28, emits 'B', then n=1 emits 'A', and
    // reversing gives "AB"; 0 gives "A" and 26 gives "AA".
    for (n++; n > 0; n = (n - ch) / 26) {
      ch = (n - 1) % 26;
      sb.append((char)(ch + 'A'));
    }

    return sb.reverse().toString();
  }

  public static int stringToInt(String x)
  {
    if ((x == null) || (x.equals(""))) {
      return -1;
    }

    int n = 0;
    int len = x.length();

    for (int i = 0; i < len; i++) {
      char ch = x.charAt(i);

      if (Character.isUpperCase(ch)) {
        n = n * 26 + (ch - 'A' + 1);
      }
      else return -1;

    }

    // Letters count from 1, so subtracting 1 makes "A" 0 and "AB" 27; null, empty or non-uppercase
    // input returns -1.
    return n - 1;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Class: [").append(getClass().getSimpleName()).append("]");
    sb.append(" HashCode: [").append(hashCode()).append("]");

    return sb.toString();
  }
}
