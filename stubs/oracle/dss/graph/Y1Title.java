/* Stand-in for the DSS graph Y1-axis title (Oracle DSS), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.dss.graph;

import oracle.dss.dataView.Titles;

public class Y1Title extends Titles {
}
