/*
 * Checks the battle screen by driving the running game through GameDriver and by overwriting its
 * fields to steer each fight. Every test first reaches free walking on map 0 with toMap, then
 * either calls encounter, which reseeds the random source in Sprite and takes the step that starts
 * a fight, or opens the scripted fight from town dialogue 43. The tests read state 17 as the
 * battle, 4 as the map, 5 as game over, 6 as the ending and 2 as the main menu. They read
 * battlePhase 0 as the opening, 99 as the fight, 1 as lost, 2 as won, 3 as the reward screen and 4
 * as the flee question. After each test, stop ends the game loop.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class BattleTest {
    /**
     * MIDP key codes of the digit keys 1, 3, 7, 9 and 0 (48 to 57). The tests press 1 and 3 for
     * potions, and 7, 9 and 0 for skills.
     */
    private static final int KEY1 = 49, KEY3 = 51, KEY7 = 55, KEY9 = 57, KEY0 = 48;
    private GameDriver game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /** New game, intro skipped, the opening script cleared: the hero stands on map 0. */
    private void toMap() throws Exception {
        // FIRE picks entry 0 of the main menu, which is a new game, and the right soft key then
        // skips the intro.
        game = GameDriver.start();
        game.press(GameDriver.FIRE);
        game.press(GameDriver.SOFT_RIGHT);
        game.waitFor("map", () -> game.i("state") == 4);
        // These frames let the opening script begin before it is cleared.
        game.frames(3);
        // State 0 parks the loop, so the script Vector is not emptied while the game thread is
        // reading it.
        game.set("state", 0);
        game.frames(2);
        ((Vector<?>) game.get("scriptCommands")).removeAllElements();
        game.set("pendingMessage", null);
        // With no message waiting and controlMode -1, the player has control again once state 4
        // resumes.
        game.set("controlMode", -1);
        game.set("state", 4);
    }

    /** One more step on the map makes the 21st: with this seed the roll meets layout {0}, one spider. */
    private void encounter() throws Exception {
        // The game's Sprite class comes from the MIDlet class loader, so it has to be looked up
        // through that loader to reach the static field the game really uses.
        Field random = game.game.getClass().getClassLoader().loadClass("Sprite").getDeclaredField("random");
        random.setAccessible(true);
        // With a fixed seed, the encounter roll and the enemy group come out the same on every
        // run.
        random.set(null, new Random(8));
        game.set("stepCount", 20);
        game.press(GameDriver.RIGHT);
        battleStarts();
        // Group 7 is what seed 8 gives. If the random sequence or the encounter table changes,
        // this assertion fails first.
        assertEquals(7, game.i("enemyGroup"));
    }

    private void battleStarts() throws Exception {
        game.waitFor("battle", () -> game.i("state") == 17 && game.i("battlePhase") == 0);
        // Two frames let the opening screen draw before FIRE confirms it and the fight starts.
        game.frames(2);
        game.press(GameDriver.FIRE);
        assertEquals(99, game.i("battlePhase"));
    }

    private Object enemy(int i) throws Exception {
        // Array.get is used because the element type of units comes from the game's loader and
        // cannot be cast to in this class.
        return Array.get(game.get("units"), i);
    }

    private static int f(Object o, String name) throws Exception {
        // getField only finds public fields, so only the public fields of a unit can be read this
        // way.
        return o.getClass().getField(name).getInt(o);
    }

    private void waitPhase(int phase) throws Exception {
        game.waitFor("battle phase " + phase, () -> game.i("battlePhase") == phase);
    }

    @Test
    public void encounterWonPaysGoldAndExperienceAndReturnsToTheMap() throws Exception {
        toMap();
        encounter();
        Object spider = enemy(0);
        // Both rewards are paid later into playerStats[12] and [11], which start at 0 in a new
        // game. That is why the map is later expected to show exactly 28 of each.
        assertEquals(28, game.i("goldReward"));
        assertEquals(28, game.i("expReward"));
        // The probe point lies 10 pixels above and to the left of the spider's x and y, and the
        // spider is drawn there before it is hit.
        int sx = f(spider, "x") - 10, sy = f(spider, "y") - 10;
        assertEquals(0x20C020, game.pixel(sx, sy));
        game.ints("playerStats")[3] = 10;  // skill 7 deals 3 x 10, more than the spider's 28
        // The key is held for four frames so the loop reads it as held and not as a tap.
        game.hold(KEY7, 4);
        waitPhase(2);
        assertEquals(0, f(spider, "health"));
        // The spider has blinked out and is not drawn again.
        assertEquals(0x3A3020, game.pixel(f(spider, "x") - 10 - f(game.get("battleHero"), "cameraX"), sy));
        // The first FIRE moves from the win (phase 2) to the reward screen, and the second one
        // leaves for the map.
        game.press(GameDriver.FIRE);
        assertEquals(3, game.i("battlePhase"));
        game.press(GameDriver.FIRE);
        game.waitFor("map", () -> game.i("state") == 4);
        assertEquals(28, game.ints("playerStats")[12]);
        assertEquals(28, game.ints("playerStats")[11]);
    }

    @Test
    public void encounterLostEndsInGameOverAndThenTheMainMenu() throws Exception {
        toMap();
        encounter();
        // With 1 HP, a single strike from the spider ends the fight as a loss.
        game.ints("playerStats")[0] = 1;
        // Walk into the spider and wait for it to strike.
        game.hold(GameDriver.RIGHT, 40);
        waitPhase(1);
        assertEquals(0, game.ints("playerStats")[0]);
        game.press(GameDriver.FIRE);
        game.waitFor("game over", () -> game.i("state") == 5);
        game.frames(2);
        game.press(GameDriver.FIRE);
        assertEquals(2, game.i("state"));
    }

    @Test
    public void meleeAndSkillsLowerHealthAndSkillsSpendMp() throws Exception {
        toMap();
        encounter();
        Object spider = enemy(0);
        Object hero = game.get("battleHero");
        int[] stats = game.ints("playerStats");
        stats[3] = 7;
        // Melee next to the spider: attack 7 less the spider's damage 6.
        Field x = hero.getClass().getField("x");
        // This puts the hero, in screen terms, 25 pixels to the left of the spider, which is close
        // enough for melee.
        x.setInt(hero, f(spider, "x") - f(hero, "cameraX") - 25);
        game.hold(GameDriver.FIRE, 3);
        // The spider drops from 28 to 27: attack 7 minus damage 6 leaves one point.
        assertEquals(27, f(spider, "health"));
        x.setInt(hero, 0);  // back out of the spider's reach
        // Skill 9 costs 50 MP and is refused with 20.
        game.hold(KEY9, 4);
        // These frames let any skill have effect, so the unchanged 20 MP proves the skill was
        // refused.
        game.frames(8);
        assertEquals(20, stats[1]);
        // Skill 7 costs 20 and hits every enemy for 3 x attack, from any distance.
        game.hold(KEY7, 4);
        assertEquals(0, stats[1]);
        game.waitFor("skill hit", () -> f(spider, "health") < 27);
        // Skill 7 at attack 7 deals 3 × 7 = 21, so the spider goes from 27 to 6.
        assertEquals(27 - 21, f(spider, "health"));
        game.frames(4);
        // Without MP, skill 0 (10 MP) is refused.
        game.hold(KEY0, 4);
        game.frames(12);
        assertEquals(0, stats[1]);
        assertEquals(6, f(spider, "health"));
        // Skill 0 (10 MP) shoots and ends at idle; skill 9 next to the spider then halves its
        // health, with no damage of the shot's.
        stats[1] = 60;
        // With attack at 0 the shot itself deals nothing, so the drop from 6 to 3 comes from skill
        // 9 alone.
        stats[3] = 0;
        game.hold(KEY0, 4);
        game.frames(12);
        // Skill 0 costs 10 MP: 60 − 10 = 50.
        assertEquals(50, stats[1]);
        spider.getClass().getField("hitTimer").setInt(spider, 0);
        x.setInt(hero, f(spider, "x") - f(hero, "cameraX") - 25);
        game.hold(KEY9, 4);
        game.waitFor("charge hit", () -> f(spider, "health") < 6);
        // Skill 9 halves the spider's health: 6 / 2 = 3.
        assertEquals(3, f(spider, "health"));
    }

    @Test
    public void potionsRestoreUpToTheCapAndAreSpent() throws Exception {
        toMap();
        encounter();
        int[] stats = game.ints("playerStats");
        int[] counts = game.ints("counts");
        // counts[37] holds the potions key 1 uses on HP, and counts[38] holds the one key 3 uses
        // on MP.
        counts[37] = 2;
        counts[38] = 1;
        stats[0] = 100;
        stats[1] = 0;
        game.press(KEY1);
        // One potion adds 20 HP: 100 + 20 = 120.
        assertEquals(120, stats[0]);
        stats[0] = 150;
        game.press(KEY1);
        assertEquals(160, stats[0]);  // cap 100 + 10 x 6
        assertEquals(0, counts[37]);
        stats[0] = 100;
        game.press(KEY1);
        // No potions of this kind are left, so the key changes nothing.
        assertEquals(100, stats[0]);
        game.press(KEY3);
        assertEquals(20, stats[1]);  // cap 10 x 2
        assertEquals(0, counts[38]);
    }

    @Test
    public void fleeingAsksAndLeavesWithoutReward() throws Exception {
        toMap();
        encounter();
        // The first right soft key asks whether to flee (phase 4), and the second one declines,
        // returning to the fight.
        game.press(GameDriver.SOFT_RIGHT);
        assertEquals(4, game.i("battlePhase"));
        game.press(GameDriver.SOFT_RIGHT);
        assertEquals(99, game.i("battlePhase"));
        // The question is asked again, and this time FIRE confirms it.
        game.press(GameDriver.SOFT_RIGHT);
        game.press(GameDriver.FIRE);
        game.waitFor("map", () -> game.i("state") == 4);
        // Fleeing leaves gold and experience at their new-game value of 0.
        assertEquals(0, game.ints("playerStats")[12]);
        assertEquals(0, game.ints("playerStats")[11]);
    }

    @Test
    public void theFightAfterDialogue43EndsInTheEnding() throws Exception {
        toMap();
        // These two writes lead the map loop into the town state 10, which the wait below
        // confirms.
        game.bytes("questFlags")[4] = 99;
        game.set("lastTile", -7);
        game.waitFor("town", () -> game.i("state") == 10);
        game.frames(2);
        game.bytes("questStages")[8] = 2;
        game.set("dialogIndex", 43);  // what talking to Lucius at quest stage 8 opens
        game.frames(2);
        game.press(GameDriver.FIRE);
        battleStarts();
        // This fight has three units.
        assertEquals(3, Array.getLength(game.get("units")));
        // Attack 20 makes skill 7 deal 3 × 20 = 60 to the enemies.
        game.ints("playerStats")[3] = 20;
        game.hold(KEY7, 4);
        waitPhase(2);
        game.press(GameDriver.FIRE);
        game.press(GameDriver.FIRE);
        game.waitFor("ending", () -> game.i("state") == 6);
        // The ending fight pays no gold.
        assertEquals(0, game.ints("playerStats")[12]);
        game.frames(2);
        // From the ending, RIGHT returns to the main menu, and logoImage is loaded there.
        game.press(GameDriver.RIGHT);
        assertEquals(2, game.i("state"));
        assertNotNull(game.get("logoImage"));
    }
}
