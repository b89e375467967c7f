import java.lang.reflect.Field;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator as the emulator itself does (headless, with its own MIDlet
 * class loader), and reads and drives the running GameContext by reflection, since the game's
 * classes come from that loader and not from the test's.
 */
public final class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public final MIDlet midlet;
    public final Canvas game;

    private GameDriver(MIDlet midlet, Canvas game) {
        this.midlet = midlet;
        this.game = game;
    }

    /** Starts the game and waits for its main menu. */
    public static GameDriver start() throws Exception {
        Headless.main(new String[] {"--logCallLocation", "false", "--resizableDevice", "240", "320", "GameMIDlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Field context = midlet.getClass().getDeclaredField("context");
        GameDriver driver = new GameDriver(midlet, (Canvas) context.get(null));
        driver.waitFor("main menu", () -> driver.i("state") == 2);
        return driver;
    }

    /** Ends the game loop, as the exit screen does. */
    public void stop() throws Exception {
        set("exitRequested", true);
        waitFor("game thread to end", () -> get("gameThread") == null);
    }

    private Field field(String name) throws Exception {
        Field f = game.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public Object get(String name) throws Exception {
        return field(name).get(game);
    }

    public int i(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    public int[] ints(String name) throws Exception {
        return (int[]) get(name);
    }

    public byte[] bytes(String name) throws Exception {
        return (byte[]) get(name);
    }

    public void set(String name, Object value) throws Exception {
        Field f = field(name);
        if (f.getType() == byte.class && value instanceof Integer) {
            value = Byte.valueOf(((Integer) value).byteValue());
        }
        f.set(game, value);
    }

    /** Calls the GameContext method with that name and number of arguments. */
    public Object call(String name, Object... args) throws Exception {
        for (Class<?> c = game.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // Through a method handle: after 15 calls Method.invoke generates an accessor
                    // class, which the MIDlet class loader cannot load (IllegalAccessError).
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    if (!Modifier.isStatic(m.getModifiers())) {
                        h = h.bindTo(game);
                    }
                    try {
                        return h.invokeWithArguments(args);
                    } catch (Throwable t) {
                        throw new InvocationTargetException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A key press and release, then the frames that let the game loop read it. */
    public void press(int keyCode) throws Exception {
        call("keyPressed", keyCode);
        call("keyReleased", keyCode);
        frames(2);
    }

    /** Keeps a key down for that many frames, so the loop reads it as held. */
    public void hold(int keyCode, int frameCount) throws Exception {
        call("keyPressed", keyCode);
        frames(frameCount);
        call("keyReleased", keyCode);
        frames(2);
    }

    public void frames(int n) throws Exception {
        int start = i("frameCount");
        waitFor(n + " frames", () -> i("frameCount") - start >= n);
    }

    /** Paints the current screen off screen and returns the pixel at x, y as 0xRRGGBB. */
    public int pixel(int x, int y) throws Exception {
        Image shot = Image.createImage(240, 320);
        call("paint", shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
