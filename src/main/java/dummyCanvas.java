import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Пустой холст, ничего не рисует
 */
class dummyCanvas extends Canvas {

    /**
     * Draws nothing, so the canvas shows no content of its own.
     */
    protected void paint(Graphics g) {
    }
}
