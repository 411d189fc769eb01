/* Stand-in for the DSS chart title (Oracle DSS), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.dss.dataView;

public class Titles {
    private String text;
    private boolean visible = true;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
