/*
 * Checks the settings, help and about screens, the in-game menu, saving and loading, pausing on
 * hide, and the two-page exit of a game started fresh before each test and stopped after it. Main
 * menu entries are reached with mainMenuEntry, and the in-game menu is reached from the map with
 * the left soft key. The tests read state 2 as the main menu, 3 as the in-game menu, 4 as the map,
 * -1 as settings, 8 as about, 9 as help, 20 as the confirmation before returning to the main menu,
 * 7 as pause, 21 as exit and 22 as the more-games screen. The save test writes the game state,
 * saves it, erases it and loads it again, then compares the result with a snapshot.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Settings, help and about, the in-game menu, save and load, pause and exit. */
public class SystemMenuTest {
    private static final int LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT, UP = GameDriver.UP,
            DOWN = GameDriver.DOWN, FIRE = GameDriver.FIRE, SOFT_L = GameDriver.SOFT_LEFT, SOFT_R = GameDriver.SOFT_RIGHT;
    private GameDriver game;

    @Before
    public void start() throws Exception {
        game = GameDriver.start(); // headless, each start has a new, empty record store
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /**
     * The cursor moves right index times from wherever it already is, which is not always 0, and
     * the entry is then picked.
     */
    private void mainMenuEntry(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            game.press(RIGHT);
        }
        game.press(FIRE);
    }

    /** New game, intro skipped, then the opening script dropped so the hero walks freely. */
    private void toMap() throws Exception {
        mainMenuEntry(0);
        game.press(SOFT_R);
        // Waiting for scene 10 as well makes sure the map scene is really up before the script is
        // cleared.
        game.waitFor("map", () -> game.i("state") == 4 && game.i("currentScene") == 10);
        game.set("state", 0); // idle while the script is cleared
        game.frames(2);
        ((Vector<?>) game.get("scriptCommands")).removeAllElements();
        game.set("pendingMessage", null);
        game.set("controlMode", -1);
        // Clearing the queued message and setting controlMode to -1 lets the hero walk once state
        // 4 resumes.
        game.set("state", 4);
    }

    @Test
    public void aSavedGameLoadsFromTheMainMenuAtTheSavedPlace() throws Exception {
        toMap();
        // State 0 keeps the loop idle while the fields below are written.
        game.set("state", 0);
        game.frames(2);
        int[] stats = game.ints("playerStats"), counts = game.ints("counts");
        stats[12] = 4321;
        stats[11] = 555;
        stats[2] = 7;
        counts[25] = 2;
        counts[37] = 3;
        counts[40] = 1;
        game.bytes("equipped")[1] = 40;
        game.bytes("equipSlots")[0] = 2;
        game.bytes("questStages")[0] = 2;
        game.bytes("questStages")[3] = 1;
        game.bytes("questFlags")[3] = 99;
        // 16, 480 is where map 1 is entered.
        game.set("areaIndex", 1); // map 1, at its entry point
        game.set("playerX", 16);
        game.set("playerY", 480);
        game.set("state", 4);
        // The left soft key opens the in-game menu, and one DOWN moves to entry 1, save.
        game.press(SOFT_L);
        assertEquals(3, game.i("state"));
        game.press(DOWN);
        game.press(FIRE); // 保存记录
        assertTrue(game.get("saveSucceeded").equals(true));
        String[] names = {"playerStats", "counts", "equipped", "equipSlots", "questStages", "questFlags"};
        Object[] saved = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            Object a = game.get(names[i]);
            // The snapshot is cloned because the live arrays are zeroed below.
            saved[i] = a instanceof int[] ? ((int[]) a).clone() : ((byte[]) a).clone();
        }

        // Three more DOWNs reach entry 4, return to main menu. FIRE then asks for confirmation
        // (state 20), and the left soft key confirms.
        game.press(DOWN);
        game.press(DOWN);
        game.press(DOWN);
        game.press(FIRE); // 返回主菜单
        game.press(SOFT_L);
        assertEquals(2, game.i("state"));
        // Zeroing the arrays stands in for a later game's changes, so loading has to restore each
        // of them.
        for (String name : names) { // what a later game changed
            Object a = game.get(name);
            if (a instanceof int[]) {
                Arrays.fill((int[]) a, 0);
            } else {
                Arrays.fill((byte[]) a, (byte) 0);
            }
        }
        game.set("areaIndex", 0);
        game.set("playerX", 0);
        game.set("playerY", 0);
        assertEquals(0, game.i("cursorIndex"));
        // Entry 1 loads the saved game; the cursor is back at 0, as checked just above.
        mainMenuEntry(1); // 载入进度
        game.waitFor("loaded map", () -> game.i("state") == 4 && game.i("currentScene") == 10);
        game.frames(3);
        assertEquals(4, game.i("state"));
        assertEquals(-1, game.i("controlMode")); // the player walks, no script runs
        assertEquals(1, game.i("areaIndex"));
        assertEquals(110, ((int[][]) game.get("collisionMap"))[30][29]); // map 1's exit
        assertEquals(16, game.i("playerX"));
        assertEquals(480, game.i("playerY"));
        for (int i = 0; i < names.length; i++) {
            Object a = game.get(names[i]);
            if (a instanceof int[]) {
                // The array's name is the assertion message, so a failure shows which array was
                // not restored.
                assertArrayEquals(names[i], (int[]) saved[i], (int[]) a);
            } else {
                assertArrayEquals(names[i], (byte[]) saved[i], (byte[]) a);
            }
        }
    }

    @Test
    public void loadWithNoRecordStaysOnTheMainMenu() throws Exception {
        // With no saved record, loading does nothing.
        mainMenuEntry(1);
        game.frames(3);
        assertEquals(2, game.i("state"));
        assertEquals(1, game.i("cursorIndex"));
        // Scene 13 is the main menu's scene.
        assertEquals(13, game.i("currentScene"));
    }

    @Test
    public void settingsStepTheVolumeBy15Within0To150AndSwitchTheMusic() throws Exception {
        mainMenuEntry(3);
        assertEquals(-1, game.i("state"));
        // The volume starts at 0 and goes up 15 with each RIGHT.
        assertEquals(0, game.i("musicVolume"));
        game.press(RIGHT);
        assertEquals(15, game.i("musicVolume"));
        assertEquals(1, game.i("volumeStep"));
        assertEquals(1, game.i("musicOn"));
        assertNotNull(game.get("player")); // playMusic(2) made a player
        for (int i = 0; i < 10; i++) {
            game.press(RIGHT);
        }
        // Eleven presses would reach 165, but the volume stops at 150, which is step 10.
        assertEquals(150, game.i("musicVolume"));
        assertEquals(10, game.i("volumeStep"));
        assertEquals(0xC7FF5C, game.pixel(186, 236)); // all ten cells lit
        for (int i = 0; i < 9; i++) {
            game.press(LEFT);
        }
        // 150 − 9 × 15 = 15, so the second cell is dark.
        assertEquals(15, game.i("musicVolume"));
        assertEquals(0x585858, game.pixel(66, 236)); // second cell dark
        game.press(LEFT);
        game.press(LEFT);
        // Two more LEFTs stop at 0, which turns the music off and clears the player.
        assertEquals(0, game.i("musicVolume"));
        assertEquals(0, game.i("volumeStep"));
        assertEquals(0, game.i("musicOn"));
        assertNull(game.get("player"));
        // FIRE leaves settings for the main menu.
        game.press(FIRE);
        assertEquals(2, game.i("state"));
    }

    @Test
    public void helpAndAboutScrollAndTheRightSoftKeyReturns() throws Exception {
        mainMenuEntry(5); // 关于
        assertEquals(8, game.i("state"));
        game.press(DOWN);
        game.press(DOWN);
        // Each DOWN scrolls the text up by 3: 0, −3, −6. UP brings it back to −3.
        assertEquals(-6, game.i("noticeScrollY"));
        game.press(UP);
        assertEquals(-3, game.i("noticeScrollY"));
        game.press(SOFT_R);
        assertEquals(2, game.i("state"));
        // Leaving the screen resets the scroll.
        assertEquals(0, game.i("noticeScrollY"));
        mainMenuEntry(4); // 帮助; its twelve lines fit, so there is nothing to scroll
        assertEquals(9, game.i("state"));
        game.press(DOWN);
        // Help has nothing to scroll, so its bar has no range and no position.
        assertEquals(0, game.i("barMax"));
        assertEquals(0, game.i("barValue"));
        game.press(SOFT_R);
        assertEquals(2, game.i("state"));
    }

    @Test
    public void inGameMenuEntriesOpenTheirScreensAndComeBack() throws Exception {
        toMap();
        game.press(SOFT_L);
        assertEquals(3, game.i("state"));
        // Entry 0 of the in-game menu returns to the map.
        game.press(FIRE); // 返回游戏
        assertEquals(4, game.i("state"));
        game.press(SOFT_L);
        game.press(DOWN);
        game.press(DOWN);
        game.press(FIRE); // 设置
        assertEquals(-1, game.i("state"));
        // FIRE in settings returns to the menu it came from, here the in-game menu, and the cursor
        // stays on settings.
        game.press(FIRE);
        assertEquals(3, game.i("state"));
        game.press(DOWN);
        game.press(FIRE); // 帮助
        assertEquals(9, game.i("state"));
        game.press(SOFT_R);
        assertEquals(3, game.i("state"));
        game.press(DOWN);
        game.press(FIRE); // 返回主菜单
        // Return to main menu first asks for confirmation: the right soft key cancels and the left
        // one confirms.
        assertEquals(20, game.i("state"));
        game.press(SOFT_R);
        assertEquals(3, game.i("state"));
        // FIRE on the same entry asks again, and the left soft key confirms this time.
        game.press(FIRE);
        game.press(SOFT_L);
        assertEquals(2, game.i("state"));
        assertEquals(13, game.i("currentScene"));
    }

    @Test
    public void hidingTheGamePausesItUntilTheRightSoftKey() throws Exception {
        Display display = Display.getDisplay(game.midlet);
        game.press(RIGHT);
        game.press(RIGHT);
        // Showing another Displayable hides the game canvas, and the game then pauses.
        display.setCurrent(new Form("call"));
        game.waitFor("pause", () -> game.i("state") == 7);
        // previousState holds the state to go back to, here the main menu.
        assertEquals(2, game.i("previousState"));
        display.setCurrent(game.game);
        game.press(FIRE); // ignored while paused
        display.setCurrent(new Form("call"));
        display.setCurrent(game.game);
        game.frames(2);
        assertEquals(7, game.i("state"));
        assertEquals(2, game.i("previousState")); // a second hide keeps the first state
        // The right soft key resumes the saved state, and the cursor is still on entry 2.
        game.press(SOFT_R);
        assertEquals(2, game.i("state"));
        assertEquals(2, game.i("cursorIndex"));
    }

    @Test
    public void exitAsksTwiceThenEndsTheGameLoop() throws Exception {
        mainMenuEntry(2); // 更多游戏: the right soft key goes back
        assertEquals(22, game.i("state"));
        game.press(SOFT_R);
        assertEquals(2, game.i("state"));
        // Exit asks on two pages: the first opens with FIRE, and the left soft key moves on to
        // page 1.
        mainMenuEntry(4); // cursor 2 + 4 = 退出
        assertEquals(21, game.i("state"));
        game.press(SOFT_R);
        assertEquals(2, game.i("state"));
        game.press(FIRE);
        game.press(SOFT_L);
        assertEquals(21, game.i("state"));
        assertEquals(1, game.i("exitPage"));
        // The thread is read before the key press, because the game clears gameThread as it stops.
        Thread loop = (Thread) game.get("gameThread");
        game.call("keyPressed", SOFT_R); // not the left soft key: that one calls platformRequest
        game.call("keyReleased", SOFT_R);
        // The test waits up to five seconds for the loop to finish.
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(game.get("gameThread"));
    }
}
