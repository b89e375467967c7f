import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    public static GameContext context;
    public static GameMIDlet instance;
    private static GameContext canvas;
    public static Display display;

    /**
     * Sets the shared instance and puts the canvas on screen during construction, so startApp and
     * pauseApp have nothing to do.
     */
    public GameMIDlet() {
        instance = this;
        canvas = new GameContext(this);
        context = canvas;
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
        canvas.startThread();
    }

    public final void pauseApp() {
    }

    public final void startApp() {
    }

    public final void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
