import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Towns (state 10): entering and leaving, people and quests, battle talks, shop, exchange, charge point. */
public class TownTest {
    private static final int UP = GameDriver.UP, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT, DOWN = GameDriver.DOWN,
            FIRE = GameDriver.FIRE, OK = GameDriver.SOFT_LEFT, BACK = GameDriver.SOFT_RIGHT;
    private GameDriver game;

    @Before
    public void start() throws Exception {
        game = GameDriver.start();
        game.press(FIRE); // 新游戏: the story intro
        game.waitFor("intro", () -> game.i("state") == 18);
        game.press(BACK); // skipped: the new game starts on map 0
        loaded(4, 10);
        // The opening script is dropped so that the player has control at once.
        game.waitFor("player control", () -> {
            ((Vector<?>) game.get("scriptCommands")).removeAllElements();
            if (game.i("controlMode") != -1) {
                game.set("controlMode", 0);
            }
            game.frames(1);
            return game.i("controlMode") == -1;
        });
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /** Waits until loadScene(scene) has finished and the game is in that state. */
    private void loaded(int state, int scene) throws Exception {
        game.waitFor("state " + state, () -> game.i("state") == state && game.i("currentScene") == scene);
        game.frames(2);
    }

    /** Stands the hero at x, y on the map and bumps into the marker with the key. */
    private void bump(int x, int y, int key) throws Exception {
        game.set("playerX", x);
        game.set("playerY", y);
        game.press(key);
    }

    private void enterTown(int x, int y, int key, int marker) throws Exception {
        bump(x, y, key);
        loaded(10, 12);
        assertEquals(marker, game.i("eventResult"));
    }

    private void walk(int key, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            game.press(key);
        }
    }

    /** Holds the key until the town is left, then waits for the map. */
    private void walkOut(int key) throws Exception {
        game.call("keyPressed", key);
        game.waitFor("leaving the town", () -> game.i("state") != 10);
        game.call("keyReleased", key);
        loaded(4, 10);
    }

    /** Places the walker next to a person, as walking there would. */
    private void standAt(int bgOffset, int walkerX, int person) throws Exception {
        game.set("bgOffset", bgOffset);
        game.set("walkerX", walkerX);
        game.frames(2);
        assertEquals(person, game.i("hitIndex"));
    }

    @Test
    public void aMarkerOpensItsTownAndEitherEdgeLeadsBackToTheMap() throws Exception {
        enterTown(112, 240, UP, -1); // the -1 marker is at row 14, column 7 of map 0
        assertEquals(4, ((int[][]) game.get("hotspots"))[0].length);
        assertEquals(999, game.i("dialogIndex"));
        assertEquals(-63, game.i("bgOffset"));
        walk(LEFT, 7); // the background scrolls first ...
        assertEquals(-7, game.i("bgOffset"));
        assertEquals(171, game.i("walkerX"));
        walk(LEFT, 1); // ... then the walker moves
        assertEquals(-7, game.i("bgOffset"));
        assertEquals(163, game.i("walkerX"));
        walk(RIGHT, 1); // right scrolls back first too
        assertEquals(-15, game.i("bgOffset"));
        assertEquals(163, game.i("walkerX"));
        walkOut(LEFT);
        assertEquals(0, game.i("areaIndex"));
        assertEquals(112, game.i("playerX"));
        assertEquals(240, game.i("playerY"));
        enterTown(112, 240, UP, -1);
        walkOut(RIGHT);
        assertEquals(0, game.i("areaIndex"));
        // The -7 marker on map 1 stays shut until questFlags[4] is set.
        game.set("areaIndex", 1);
        game.call("loadMap");
        bump(80, 400, UP);
        game.frames(3);
        assertEquals(4, game.i("state"));
        game.bytes("questFlags")[4] = 99;
        enterTown(80, 400, UP, -7);
        walkOut(LEFT); // its left edge leads to map 0, at that map's start
        assertEquals(0, game.i("areaIndex"));
        assertEquals(16, game.i("playerX"));
        assertEquals(96, game.i("playerY"));
    }

    @Test
    public void wilsonsQuestMovesOnWithTonysFlag() throws Exception {
        byte[] stages = game.bytes("questStages");
        byte[] flags = game.bytes("questFlags");
        enterTown(112, 240, UP, -1);
        standAt(-7, 75, 1); // 威尔森长官
        game.press(FIRE);
        assertEquals(1, game.i("dialogIndex"));
        assertEquals(1, stages[0]);
        game.press(FIRE);
        assertEquals(999, game.i("dialogIndex"));
        game.press(FIRE);
        assertEquals(2, game.i("dialogIndex")); // Tony not seen yet
        game.press(FIRE);
        walkOut(LEFT);
        enterTown(64, 464, UP, -2); // the -2 marker is at row 28, column 4
        standAt(-7, 51, 4); // 托尼
        game.press(FIRE);
        assertEquals(8, game.i("dialogIndex"));
        assertEquals(99, flags[2]);
        game.press(FIRE);
        walkOut(LEFT);
        enterTown(112, 240, UP, -1);
        standAt(-7, 75, 1);
        game.press(FIRE);
        assertEquals(3, game.i("dialogIndex"));
        assertEquals(2, stages[0]);
        assertEquals(99, flags[3]);
    }

    @Test
    public void theCadetsSecondTalkStartsABattle() throws Exception {
        enterTown(240, 224, RIGHT, -4); // the -4 marker is at rows 14-15, column 16
        standAt(-7, 115, 8); // 军校学生
        game.press(FIRE);
        assertEquals(15, game.i("dialogIndex"));
        game.press(FIRE); // an ordinary talk just closes
        assertEquals(999, game.i("dialogIndex"));
        assertEquals(10, game.i("state"));
        game.bytes("questStages")[4] = 1; // 搜寻间谍 taken from 山特
        game.press(FIRE);
        assertEquals(16, game.i("dialogIndex"));
        assertEquals(99, game.bytes("questFlags")[11]);
        game.press(FIRE);
        loaded(17, 11);
        assertEquals(3, game.i("enemyGroup"));
        assertEquals(999, game.i("dialogIndex"));
        assertEquals(3, ((Object[]) game.get("units")).length);
    }

    /** FIRE asks, the left soft key confirms. */
    private void confirm() throws Exception {
        game.press(FIRE);
        game.press(OK);
    }

    @Test
    public void theShopBuysWithEnoughMoneyAndSellsWhatIsHeld() throws Exception {
        enterTown(112, 240, UP, -1);
        standAt(-7, 99, 2); // 道具商人
        game.press(FIRE);
        assertEquals(5, game.i("dialogIndex"));
        game.press(FIRE);
        assertTrue((Boolean) game.get("inShop"));
        int[] stats = game.ints("playerStats");
        int[] counts = game.ints("counts");
        stats[12] = 50;
        confirm(); // row 0 costs 40
        assertEquals(2, game.i("tradeResult"));
        assertEquals(10, stats[12]);
        assertEquals(1, counts[0]);
        game.press(BACK);
        confirm();
        assertEquals(3, game.i("tradeResult")); // too little money
        assertEquals(10, stats[12]);
        assertEquals(1, counts[0]);
        game.press(DOWN); // any key clears the refusal, without moving the cursor
        assertEquals(-1, game.i("tradeResult"));
        game.press(RIGHT); // the sell tab pays half
        confirm();
        assertEquals(2, game.i("tradeResult"));
        assertEquals(30, stats[12]);
        assertEquals(0, counts[0]);
        game.press(BACK);
        confirm();
        assertEquals(5, game.i("tradeResult")); // none held
        assertEquals(30, stats[12]);
        game.press(DOWN);
        game.press(LEFT);
        game.set("scrollOffset", 36); // the last three rows shown, the MP potion (50 x level) selected
        game.set("visibleRow", 2);
        game.press(DOWN); // the list ends at row 38
        assertEquals(38, game.i("scrollOffset") + game.i("visibleRow"));
        stats[12] = 60;
        confirm();
        assertEquals(10, stats[12]);
        assertEquals(1, counts[38]);
        game.press(BACK);
        game.press(BACK);
        assertFalse((Boolean) game.get("inShop"));
    }

    @Test
    public void theExchangeCraftsOnlyWhenEveryMaterialIsInStock() throws Exception {
        enterTown(112, 240, UP, -1);
        standAt(-7, 171, 3); // 幽影商人
        game.press(FIRE);
        assertEquals(6, game.i("dialogIndex"));
        game.press(FIRE);
        assertTrue((Boolean) game.get("inBuild"));
        int[] counts = game.ints("counts");
        // Row 0, 星云板甲 (item 4), takes gems 2, 3, 4, 5, 14 in amounts 4, 4, 10, 8, 1.
        counts[24] = 4;
        counts[25] = 4;
        counts[26] = 11;
        counts[27] = 8;
        confirm();
        assertEquals(3, game.i("exchangeResult"));
        assertArrayEquals(new int[] {4, 4, 11, 8, 0}, new int[] {counts[24], counts[25], counts[26], counts[27], counts[36]});
        assertEquals(0, counts[4]);
        game.press(DOWN); // any key closes the result
        assertEquals(-1, game.i("exchangeResult"));
        counts[36] = 1;
        confirm();
        assertEquals(2, game.i("exchangeResult"));
        assertArrayEquals(new int[] {0, 0, 1, 0, 0}, new int[] {counts[24], counts[25], counts[26], counts[27], counts[36]});
        assertEquals(1, counts[4]);
        // Row 9 makes the HP potion (item 37) from 10 each of gems 4 and 5; row 11 makes item 39.
        game.press(DOWN);
        walk(DOWN, 9);
        counts[26] = 10;
        counts[27] = 10;
        confirm();
        assertEquals(1, counts[37]);
        assertEquals(0, counts[26] + counts[27]);
        game.press(DOWN);
        walk(DOWN, 2);
        counts[25] = 16;
        counts[30] = 12;
        counts[31] = 4;
        counts[35] = 10;
        confirm();
        assertEquals(1, counts[39]);
        assertEquals(0, counts[25] + counts[30] + counts[31] + counts[35]);
    }

    @Test
    public void theChargePointTakesTwentyToRefillOrSaysTheMoneyIsTooLittle() throws Exception {
        enterTown(112, 240, UP, -1);
        standAt(-7, 43, 0); // 充能点伙计
        int[] stats = game.ints("playerStats");
        stats[0] = 5;
        stats[1] = 1;
        stats[12] = 19;
        game.press(FIRE);
        assertEquals(4, game.i("dialogIndex"));
        game.press(FIRE);
        assertTrue((Boolean) game.get("inChargePoint"));
        game.press(OK);
        assertEquals(3, game.i("chargePhase")); // too little money
        assertArrayEquals(new int[] {5, 1, 19}, new int[] {stats[0], stats[1], stats[12]});
        game.press(DOWN);
        assertFalse((Boolean) game.get("inChargePoint"));
        stats[12] = 20;
        game.press(FIRE);
        game.press(FIRE);
        game.press(OK);
        assertEquals(2, game.i("chargePhase"));
        // Full is 100 + 10 x stat 5 and 10 x stat 10, for a new hero 160 and 20.
        assertArrayEquals(new int[] {160, 20, 0}, new int[] {stats[0], stats[1], stats[12]});
    }
}
