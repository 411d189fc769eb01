/* Stand-in for the DSS bar graph renderer (Oracle DSS), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.dss.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import oracle.dss.dataView.Titles;

public class CommonGraph {
    private static final Color[] COLORS = {
        new Color(0x33, 0x66, 0xCC), new Color(0xDC, 0x39, 0x12), new Color(0xFF, 0x99, 0x00),
        new Color(0x10, 0x96, 0x18), new Color(0x99, 0x00, 0x99)
    };

    private final Titles title = new Titles();
    private final O1Title o1Title = new O1Title();
    private final Y1Title y1Title = new Y1Title();
    private List<Object[]> rows = new ArrayList<>();
    private Dimension imageSize = new Dimension(400, 300);
    private int graphType;

    public void setTabularData(List<Object[]> rows) {
        this.rows = rows == null ? new ArrayList<>() : rows;
    }

    public void setImageSize(Dimension imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * The graph type is stored but never read in this stub, which always draws bars, unlike the
     * DSS graph, which renders the chosen chart type.
     */
    public void setGraphType(int graphType) {
        this.graphType = graphType;
    }

    public Titles getTitle() {
        return title;
    }

    public O1Title getO1Title() {
        return o1Title;
    }

    public Y1Title getY1Title() {
        return y1Title;
    }

    public void exportToPNG(OutputStream out) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int width = Math.max(1, imageSize.width);
        int height = Math.max(1, imageSize.height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.BLACK);
            FontMetrics fm = g.getFontMetrics();
            int lineHeight = fm.getHeight();
            int top = 10;
            int bottom = height - 10;
            int left = 10;
            if (shown(title)) {
                g.drawString(title.getText(), (width - fm.stringWidth(title.getText())) / 2, top + fm.getAscent());
                top += lineHeight + 5;
            }
            if (shown(o1Title)) {
                g.drawString(o1Title.getText(), (width - fm.stringWidth(o1Title.getText())) / 2, bottom - fm.getDescent());
                bottom -= lineHeight + 5;
            }
            if (shown(y1Title)) {
                Graphics2D rotated = (Graphics2D) g.create();
                rotated.translate(left + fm.getAscent(), (height + fm.stringWidth(y1Title.getText())) / 2);
                rotated.rotate(-Math.PI / 2);
                rotated.drawString(y1Title.getText(), 0, 0);
                rotated.dispose();
                left += lineHeight + 5;
            }
            drawBars(g, left, top, width - 10, bottom);
        } finally {
            g.dispose();
        }
        ImageIO.write(image, "png", out);
    }

    private void drawBars(Graphics2D g, int left, int top, int right, int bottom) {
        List<Double> values = new ArrayList<>();
        List<Integer> series = new ArrayList<>();
        double max = 0;
        for (Object[] row : rows) {
            if (row == null) {
                continue;
            }
            for (int i = 1; i < row.length; i++) {
                if (row[i] instanceof Number) {
                    double v = Math.abs(((Number) row[i]).doubleValue());
                    values.add(v);
                    series.add(i - 1);
                    max = Math.max(max, v);
                }
            }
        }
        g.setColor(Color.GRAY);
        g.drawLine(left, bottom, right, bottom);
        g.drawLine(left, top, left, bottom);
        if (values.isEmpty() || right <= left || bottom <= top) {
            return;
        }
        double slot = (double) (right - left) / values.size();
        int barWidth = Math.max(1, (int) (slot * 0.7));
        for (int i = 0; i < values.size(); i++) {
            int barHeight = max == 0 ? 0 : (int) Math.round(values.get(i) / max * (bottom - top));
            int x = left + (int) (i * slot + (slot - barWidth) / 2);
            g.setColor(COLORS[series.get(i) % COLORS.length]);
            g.fillRect(x, bottom - barHeight, barWidth, barHeight);
        }
    }

    private static boolean shown(Titles t) {
        return t.isVisible() && t.getText() != null && !t.getText().isEmpty();
    }
}
