// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves: the
// line that marks a wheel's selected item.
package cn.addapp.pickers.common;

public class LineConfig {
    private final float thick;
    private int color = 0xff999999;

    public LineConfig(float thick) {
        this.thick = thick;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public float getThick() {
        return thick;
    }
}
