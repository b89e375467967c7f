/*
 * Boots the game from the constructor rather than startApp: it stores itself, a new GameContext
 * and the Display in static fields, shows the context and starts its thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    public static GameContext context;
    public static GameMIDlet instance;
    public static Display display;

    public GameMIDlet() {
        instance = this;
        context = new GameContext(this);
        display = Display.getDisplay(this);
        display.setCurrent(context);
        context.startThread();
    }

    public final void pauseApp() {
    }

    public final void startApp() {
    }

    public final void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
