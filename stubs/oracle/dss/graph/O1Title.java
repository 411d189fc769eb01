/* Stand-in for the DSS graph ordinal-axis title (Oracle DSS), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.dss.graph;

import oracle.dss.dataView.Titles;

public class O1Title extends Titles {
}
