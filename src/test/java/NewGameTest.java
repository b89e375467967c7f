/*
 * Checks new-game play on the map through GameDriver: the intro and scripted opening, walking and
 * collision, map switches, equipment and cores, levelling and digging. Most tests call
 * newGameOnMap, which skips the intro and drops the opening script, so they start with free
 * walking at 16, 96 on map 0. When a test depends on random results, rolls queues them in Sprite's
 * shared random source first.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Random;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NewGameTest {
    /**
     * The check at 305 in the intro test uses this colour to spot the message box, and the dig
     * test uses it to spot the ore found.
     */
    private static final int PANEL = 0x484848; // drawPanel's fill
    private GameDriver game;

    @Before
    public void start() throws Exception {
        game = GameDriver.start();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /** Sprite's random numbers become these values (randomBelow(n) gives v % n). */
    private void rolls(int... values) throws Exception {
        // Sprite comes from the MIDlet class loader, so its static field has to be reached through
        // that loader.
        Field f = game.game.getClass().getClassLoader().loadClass("Sprite").getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, new Random() {
            int next;

            @Override
            public int nextInt() {
                // Queued values are given out in order, once each, and doubled; once the queue
                // runs out, normal random numbers follow.
                return next < values.length ? values[next++] << 1 : super.nextInt();
            }
        });
    }

    /** New game, the intro skipped with the right soft key, the opening script dropped: free walking on map 0. */
    private int[] newGameOnMap() throws Exception {
        // FIRE on entry 0 starts a new game, and state 18 is the intro.
        game.press(GameDriver.FIRE);
        assertEquals(18, game.i("state"));
        game.press(GameDriver.SOFT_RIGHT);
        // controlMode 1 means the opening script is in control.
        game.waitFor("the opening script", () -> game.i("state") == 4 && game.i("controlMode") == 1);
        ((Vector<?>) game.get("scriptCommands")).removeAllElements();
        // Setting controlMode to 0 lets the loop hand control back, which it shows by moving to
        // -1.
        game.set("controlMode", 0);
        game.waitFor("control back", () -> game.i("controlMode") == -1);
        assertEquals(16, game.i("playerX"));
        assertEquals(96, game.i("playerY"));
        return game.ints("playerStats");
    }

    private void walk(int key, int x, int y, int frames) throws Exception {
        // The position is set first, so every walk starts from a known spot wherever the last one
        // stopped.
        game.set("playerX", x);
        game.set("playerY", y);
        game.hold(key, frames);
    }

    @Test
    public void newGamePlaysTheIntroAndTheScriptedOpeningIntoTheFirstTown() throws Exception {
        game.press(GameDriver.FIRE);
        assertEquals(18, game.i("state"));
        game.frames(5);
        // The intro scrolls by at least one a frame, so five frames give a value of at least 5.
        assertTrue(game.i("scroll") >= 5);
        // The intro ends by itself once every line has had its 20 frames.
        game.set("scroll", 20 * (((String[]) game.get("introLines")).length + 1) - 3);
        game.waitFor("the map", () -> game.i("state") == 4);
        assertEquals(0, game.i("areaIndex"));
        // Map 0 has 31 rows of tiles.
        assertEquals(31, ((int[][]) game.get("mapTiles")).length);
        int pages = 0;
        while (game.i("state") != 10) {
            // Each pass waits for one of two things: a fresh message page, shown by controlMode 1
            // with textPhase 0, or arrival in town. Only pages are counted and dismissed.
            game.waitFor("a page or the town", () -> game.i("state") == 10 || game.i("controlMode") == 1 && game.i("textPhase") == 0);
            if (game.i("state") != 10) {
                assertEquals(PANEL, game.pixel(150, 305)); // the message box
                pages++;
                game.press(GameDriver.FIRE);
            }
        }
        assertTrue(pages >= 3);
        assertEquals(-1, game.i("eventResult"));
        // The last move bumped the marker at row 14, column 7 on its first step.
        assertEquals(112, game.i("playerX"));
        assertEquals(240, game.i("playerY"));
        assertEquals(-1, game.i("controlMode"));
        assertTrue(((Vector<?>) game.get("scriptCommands")).isEmpty());
        assertArrayEquals(new int[] {0, 1, 2, 3}, ((int[][]) game.get("hotspots"))[0]);
    }

    @Test
    public void arrowsWalkUntilABlockedTileAndTheCameraFollows() throws Exception {
        newGameOnMap();
        // These are the next two rolls, the ones the encounter check near the end uses.
        rolls(50, 51);
        // The object at rows 18-19, columns 6-8 of map 0 blocks from every side.
        walk(GameDriver.DOWN, 130, 240, 8);
        // Going down from 240 stops at 282, before the blocking object.
        assertEquals(282, game.i("playerY"));
        assertEquals(0, game.i("facing"));
        walk(GameDriver.RIGHT, 60, 290, 8);
        assertEquals(74, game.i("playerX"));
        walk(GameDriver.UP, 100, 330, 8);
        assertEquals(323, game.i("playerY"));
        walk(GameDriver.LEFT, 160, 300, 8);
        assertEquals(146, game.i("playerX"));
        assertEquals(300, game.i("playerY"));
        assertEquals(2, game.i("facing"));
        // The camera centres on the hero: 146 − 120 = 26 across and 300 − 160 = 140 down, half of
        // the 240 by 320 screen.
        assertEquals(146 - 120, game.i("scrollX"));
        assertEquals(300 - 160, game.i("scrollY"));
        // More than 21 steps: one roll of 50 started nothing; the next roll of 51 starts a battle.
        assertEquals(4, game.i("state"));
        // One more step makes the 21st, which uses the queued roll of 51.
        game.set("stepCount", 20);
        game.press(GameDriver.DOWN);
        game.waitFor("a battle", () -> game.i("state") == 17 && game.get("battleHero") != null);
    }

    @Test
    public void aSwitchTileChangesTheMapAndPlacesTheHero() throws Exception {
        newGameOnMap();
        walk(GameDriver.RIGHT, 450, 64, 4);
        // The hero walks on to 457 but stays on map 0.
        assertEquals(457, game.i("playerX")); // map 0's exit is shut until questFlags[3]
        assertEquals(0, game.i("areaIndex"));
        game.bytes("questFlags")[3] = 99;
        game.press(GameDriver.RIGHT);
        game.waitFor("map 1", () -> game.i("areaIndex") == 1 && game.i("state") == 4);
        game.frames(1);
        // Map 1 is entered at 16, 480.
        assertEquals(16, game.i("playerX"));
        assertEquals(480, game.i("playerY"));
        assertEquals(496 - 328, game.i("scrollY"));
        // The tile value 110 at [30][29] is map 1's exit, the one the next walk uses.
        assertEquals(110, ((int[][]) game.get("collisionMap"))[30][29]);
        // One frame of walking right from 440 reaches that exit to map 2.
        walk(GameDriver.RIGHT, 440, 480, 1);
        game.waitFor("map 2", () -> game.i("areaIndex") == 2 && game.i("state") == 4);
        game.frames(1);
        assertEquals(16, game.i("playerX"));
        assertEquals(368, game.i("playerY"));
        assertEquals(40, ((Object[]) game.get("groundTiles")).length);
        walk(GameDriver.RIGHT, 456, 64, 1);
        game.waitFor("map 1 again", () -> game.i("areaIndex") == 1 && game.i("state") == 4);
        game.frames(1);
        assertEquals(480, game.i("playerY"));
        // A map of 2 rows by 3 columns (test data /map3.bin, shown to the MIDlet's loader) loads
        // row by row.
        ClassLoader loader = game.game.getClass().getClassLoader();
        // addURL is called by reflection to add the test classes' location to the MIDlet loader,
        // so the game can find /map3.bin.
        loader.getClass().getMethod("addURL", URL.class).invoke(loader, getClass().getProtectionDomain().getCodeSource().getLocation());
        // State 0 keeps the loop idle while loadMap runs on this thread.
        game.set("state", 0);
        game.set("areaIndex", 3);
        game.call("loadMap");
        assertArrayEquals(new int[][] {{1, 2, 3}, {4, 5, 6}}, (int[][]) game.get("mapTiles"));
        // The map is 3 columns of 16 pixels, so its width is 48.
        assertEquals(48, game.i("mapWidth"));
    }

    @Test
    public void equippingArmourAndSettingCoresChangeTheStats() throws Exception {
        int[] stats = newGameOnMap();
        int[] counts = game.ints("counts");
        // One each of armour 0, armour 3, core 39 and core 45.
        counts[0] = counts[3] = counts[39] = counts[45] = 1;
        int attack = stats[3], defence = stats[4], speed = stats[7], block = stats[8];
        // The right soft key opens the status screen, and two RIGHTs move it to tab 2.
        game.press(GameDriver.SOFT_RIGHT);
        assertTrue((Boolean) game.get("inStatusScreen"));
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.RIGHT);
        assertEquals(2, game.i("currentTab"));
        game.press(GameDriver.FIRE); // armour 0: defence +3
        assertEquals(defence + 3, stats[4]);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE); // armour 3 takes the same slot: defence +15, speed -1
        assertEquals(3, game.bytes("equipSlots")[0]);
        assertEquals(defence + 15, stats[4]);
        assertEquals(speed - 1, stats[7]);
        // This paints the screen once through paint; the pixel it returns is not checked.
        game.pixel(0, 0);
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.FIRE); // core 39 into socket 1: attack +2
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.FIRE);
        assertEquals(39, game.bytes("equipped")[1]);
        // Putting a core into a socket uses up the one in stock.
        assertEquals(0, counts[39]);
        assertEquals(attack + 2, stats[3]);
        // Six DOWNs move the cursor from core 39 to core 45.
        for (int i = 0; i < 6; i++) {
            game.press(GameDriver.DOWN);
        }
        game.press(GameDriver.FIRE); // core 45 replaces it: defence +8, block +4, speed +2
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.FIRE);
        assertEquals(45, game.bytes("equipped")[1]);
        // Core 39 comes back into stock when core 45 replaces it, and its +2 attack is removed.
        assertEquals(1, counts[39]);
        assertEquals(0, counts[45]);
        assertEquals(attack, stats[3]);
        assertEquals(defence + 23, stats[4]);
        assertEquals(block + 4, stats[8]);
        // The armour's −1 and the core's +2 speed give +1 in all.
        assertEquals(speed + 1, stats[7]);
        game.pixel(0, 0);
        // The '*' key, KEY_STAR, closes the status screen.
        game.press('*');
        assertFalse((Boolean) game.get("inStatusScreen"));
    }

    @Test
    public void experiencePastTheLevelCostRaisesTheLevel() throws Exception {
        int[] stats = newGameOnMap();
        stats[11] = 100; // exactly the cost of level 1 is not enough
        game.frames(2);
        assertEquals(1, stats[2]);
        stats[11] = 1000; // one level a frame: 1000 - 100 - 250 - 450 = 200 < 1000
        game.frames(4);
        assertEquals(4, stats[2]);
        assertEquals(200, stats[11]);
        // At level 4, HP is 190 and MP is 50.
        assertEquals(100 + 10 * 9, stats[0]);
        assertEquals(10 * 5, stats[1]);
        assertEquals(7, stats[6]);
        stats[2] = 20; // the last level
        // No amount of experience raises the level past 20.
        stats[11] = 10000000;
        game.frames(2);
        assertEquals(20, stats[2]);
    }

    @Test
    public void fireDigsARandomGemOnceTheQuestAllowsIt() throws Exception {
        int[] stats = newGameOnMap();
        int[] counts = game.ints("counts");
        // The ground colour is recorded before digging, so the test can check later that the
        // reward stopped being drawn.
        int ground = game.pixel(170, 165);
        rolls(13, 5);
        game.press(GameDriver.FIRE);
        assertEquals(20, stats[1]); // not before questFlags[0]
        game.bytes("questFlags")[0] = 99;
        game.press(GameDriver.FIRE); // 10 + 13 = 23: gem 1
        // A dig costs 1 MP: 20 − 1 = 19.
        assertEquals(19, stats[1]);
        // The roll total 23 both picks the counted item and sets rewardItem to gem 1.
        assertEquals(1, counts[23]);
        assertEquals(1, game.i("rewardItem"));
        assertTrue(game.i("rewardTimer") > 0);
        assertEquals(PANEL, game.pixel(170, 165)); // the ore found
        game.waitFor("the reward to go", () -> game.i("rewardTimer") == 0);
        assertEquals(ground, game.pixel(170, 165));
        game.press(GameDriver.FIRE); // 10 + 5 = 15: nothing found
        // The MP is spent even when the dig finds nothing.
        assertEquals(18, stats[1]);
        int total = 0;
        for (int c : counts) {
            total += c;
        }
        // The single gem is the only item gained.
        assertEquals(1, total);
        assertEquals(0, game.i("rewardTimer"));
        // Three frames pass before MP is set to 0, so the next FIRE is read as a fresh press.
        game.frames(3);
        stats[1] = 0;
        game.press(GameDriver.FIRE); // no MP: no dig
        assertFalse((Boolean) game.get("digging"));
    }
}
