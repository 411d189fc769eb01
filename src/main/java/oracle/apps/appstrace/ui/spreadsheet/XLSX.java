/*
 * Declares an empty public class with no members of its own.
 */
package oracle.apps.appstrace.ui.spreadsheet;

public class XLSX
{
}
