/*
 * Checks the main menu cursor, the text splitter and the per-frame key latches of a game started
 * fresh before each test and stopped after it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {
    private GameDriver game;

    @Before
    public void start() throws Exception {
        game = GameDriver.start();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void leftAndRightMoveTheSelectionWithinTheSevenEntries() throws Exception {
        assertEquals(0, game.i("cursorIndex"));
        game.press(GameDriver.LEFT);
        // The cursor stops at 0 and does not wrap around.
        assertEquals(0, game.i("cursorIndex"));
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.RIGHT);
        assertEquals(2, game.i("cursorIndex"));
        // The box around the selected entry is drawn on the third row.
        assertEquals(0xC7FF5C, game.pixel(70, 107 + 2 * 26));
        // Eight more presses from entry 2 would reach 10, but the cursor stops at the last entry,
        // 6.
        for (int i = 0; i < 8; i++) {
            game.press(GameDriver.RIGHT);
        }
        assertEquals(6, game.i("cursorIndex"));
        game.press(GameDriver.LEFT);
        assertEquals(5, game.i("cursorIndex"));
        // Moving the cursor never leaves the main menu state.
        assertEquals(2, game.i("state"));
    }

    @Test
    public void splitTextBreaksAtSeparatorsAndAtTheWidth() throws Exception {
        Font font = Font.getFont(0, 0, 8);
        // Two separators in a row give an empty line, and a trailing separator adds none: "ab||c|"
        // becomes ab, "", c.
        assertArrayEquals(new String[] {"ab", "", "c"}, (String[]) game.call("splitText", "ab||c|", 1000, font, '|'));
        int width = font.stringWidth("abc");
        // When the width only fits "abc", the text breaks every three characters, and the
        // remainder "g" becomes its own line.
        assertArrayEquals(new String[] {"abc", "def", "g"}, (String[]) game.call("splitText", "abcdefg", width, font, '|'));
        assertEquals(0, ((String[]) game.call("splitText", "", 10, font, '|')).length);
        // The frame buffer draws text in smallFont, the font splitText measures it with.
        assertSame(game.get("smallFont"), ((Graphics) game.get("screenGraphics")).getFont());
    }

    @Test
    public void keyMasksAreLatchedForOneFrame() throws Exception {
        // The left soft key sets two bits at once.
        assertEquals(0x4000 | 0x10000, game.call("keyCodeToMask", GameDriver.SOFT_LEFT));
        assertEquals(0x8000, game.call("keyCodeToMask", GameDriver.SOFT_RIGHT));
        // 16416 is 0x4020: KEY_NUM5 sets bit 0x4000, which the left soft key also sets, plus bit
        // 0x20.
        assertEquals(16416, game.call("keyCodeToMask", Canvas.KEY_NUM5));
        assertEquals(8192, game.call("keyCodeToMask", GameDriver.RIGHT));
        assertEquals(0x40000, game.call("keyCodeToMask", Canvas.KEY_STAR));
        game.set("state", 0); // a state that reads no keys
        game.call("keyPressed", GameDriver.RIGHT);
        // The latch is set as soon as the key goes down, before any frame runs.
        assertEquals(true, game.call("isPressed", 8192));
        assertEquals(false, game.call("isPressed", 4096));
        game.call("keyReleased", GameDriver.RIGHT);
        assertEquals(true, game.call("isReleased", 8192));
        // Three frames clear both the pressed latch and the released latch.
        game.frames(3);
        assertEquals(false, game.call("isPressed", 8192));
        assertEquals(false, game.call("isAnyKeyPressed"));
    }
}
