import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The canvas runs the whole game loop on its own thread. state selects which screen reads input
 * each frame.
 */
public final class GameContext extends Canvas implements Runnable {
    /**
     * Size 8 is Font.SIZE_SMALL with the system face in plain style. It is used both to wrap and
     * to measure text.
     */
    private static final Font smallFont = Font.getFont(0, 0, 8);
    private static final int[] facingFrames = new int[]{0, 0, 1};
    /**
     * Shared across instances. Kept within 0..150 in steps of 15.
     */
    public static int energy = 0;
    public static int ritualLevel = 0;
    public static int frameCounter;
    private Image mainImage;
    private Image[] spriteImages;
    private Image[] tileImages;
    private int scrollOffset2;
    private String[] textLines;
    private boolean dirty = false;
    private boolean initialized = false;
    private boolean fromMenu;
    private int state;
    private byte difficulty;
    private int scrollX = 0;
    private int scrollY = 0;
    private boolean loaded = false;
    private Player player;
    private Image[] iconImages = new Image[3];
    private Image coinImage;
    private Image barImage;
    private Image hpBarImage;
    private String[] dialogLines;
    private Vector messages = new Vector();
    /**
     * Prices for shop rows 22..36, indexed by row - 22. Also the range rewardItem is shifted into.
     */
    private int[] itemPrices = new int[]{2000, 600, 150, 100, 15, 30, 500, 500, 800, 1000, 1500, 500, 300, 300, 500};
    public int[] playerStats = new int[13];
    /**
     * Indexed by shop row 0..38 and by reward rolls 22..36. All 47 entries are saved.
     */
    private int[] counts = new int[47];
    public byte[] equipped = new byte[4];
    private byte[] equipSlots = new byte[4];
    private byte[] questFlags = new byte[12];
    private RecordStore recordStore;
    public GameMIDlet midlet;
    private int mapWidth;
    private int mapHeight;
    private Thread gameThread;
    private int frameCount;
    private int exitPage;
    private String[] menuItems2 = new String[]{"返回游戏", "保存记录", "设置", "帮助", "返回主菜单"};
    private int[][] hotspots;
    private String[] itemNames2;
    private int tradeResult;
    private byte currentTab;
    private byte[] questStages;
    private int bobOffset;
    private int[][] animTable;
    private int animFrame2;
    private int facing;
    private int heroFrame;
    private int dialogIndex;
    private String messageText;
    private int dialogLine;
    private int cursorIndex;
    private int mainCursor;
    private boolean saveSucceeded;
    private int bgOffset;
    private int walkerX;
    private int unitCol;
    private int[][] townAnim;
    private int townFacing;
    private boolean inShop;
    private boolean inBuild;
    private boolean dirty2;
    private boolean inDialogue;
    private int cursor;
    private int cursorWorldY;
    private int offsetY;
    private byte dialogPhase;
    private int playerX;
    private int playerY;
    private boolean standing;
    private boolean hasSecondaryHero;
    private int stepCount;
    private int rewardItem;
    private int eventTimer;
    private int controlMode;
    private String pendingMessage;
    private int charIndex;
    private int textPhase;
    private int targetX;
    private int targetY;
    private int[] levelCosts;
    private int lastTile;
    private int eventResult;
    private int randomEvent;
    private int hitIndex;
    private int hitY;
    private int hitType;
    private boolean hasKey;
    private int keysDown;
    private int keysHeld;
    private int repeatKeyCode;
    private int heldKeyCode;
    private int keysPressed;
    private int keysReleased;
    private int holdFrames;
    private int barValue;
    private int barMax;
    private int defaultEvent;

    public final void run() {
        while (!this.loaded) {
            long st1 = System.currentTimeMillis();

            // Consume input latched by the key events
            this.keysDown = this.keysDown & this.keysPressed;
            // Each latched press is consumed here once per frame. keysDown keeps only bits also
            // seen in keysPressed since the last frame, and keysHeld likewise with keysReleased.
            this.keysPressed = 0;
            this.keysHeld = this.keysHeld & this.keysReleased;
            this.keysReleased = 0;

            // Key repeat: a key held for more than one frame starts repeating
            if (this.heldKeyCode > 0) {
                this.holdFrames++;
                if (this.holdFrames > 1) {
                    // Repeat begins on the second consecutive frame a key is held. Releasing it
                    // clears both the counter and the repeat code.
                    this.repeatKeyCode = this.heldKeyCode;
                }
            } else {
                this.holdFrames = 0;
                this.repeatKeyCode = 0;
            }
            switch (this.state) {
                case -1:
                case 19: {
                    if (this.state == 19) {
                        if (this.isPressed(16384)) {
                            this.setState(2);
                            this.loadImages(13);
                            this.playMusic(2);
                        }
                    } else if (this.isPressed(16384)) {
                        // fromMenu decides where this screen returns to: state 2 when true, state
                        // 3 when false.
                        if (this.fromMenu) {
                            this.setState(2);
                            this.playMusic(this.state);
                        } else {
                            this.setState(3);
                            this.playMusic(this.state);
                        }
                    }
                    if (this.isPressed(4096)) {
                        // energy moves in steps of 15 within 0..150, and ritualLevel in steps of 1
                        // within 0..10. Both take ten steps, so they stay in step.
                        if ((energy -= 15) < 0) {
                            energy = 0;
                        }
                        if (--ritualLevel < 0) {
                            ritualLevel = 0;
                        }
                        // frameCounter is 0 exactly when energy is 0 and music is stopped, and 1
                        // otherwise.
                        if (energy == 0) {
                            frameCounter = 0;
                            this.stopMusic();
                            break;
                        }
                        frameCounter = 1;
                        this.playMusic(2);
                        break;
                    }
                    if (this.isPressed(8192)) {
                        if ((energy += 15) > 150) {
                            energy = 150;
                        }
                        if (++ritualLevel > 10) {
                            ritualLevel = 10;
                        }
                        if (energy == 0) {
                            frameCounter = 0;
                            this.stopMusic();
                            break;
                        }
                        frameCounter = 1;
                        this.playMusic(2);
                    }
                    break;
                }
                case 2: {
                    if (!this.isPressed(16384)) {
                        if (this.isPressed(8192)) {
                            // This menu has seven entries, 0..6, matching the cases below.
                            if (this.cursorIndex < 6) {
                                ++this.cursorIndex;
                            }
                        } else if (this.isPressed(4096) && this.cursorIndex > 0) {
                            --this.cursorIndex;
                        }
                        break;
                    }
                    switch (this.cursorIndex) {
                        case 0: {
                            this.setState(18);
                            this.dialogLines = wrapText(this.messageText, 160, smallFont, '|');
                            break;
                        }
                        case 1: {
                            if (this.openRecordStore("abcName") != null) {
                                try {
                                    if (this.recordStore.getNumRecords() != 0) {
                                        // The record count is used as the record ID. This finds
                                        // the newest record only while IDs run 1..n with none
                                        // deleted. Saving only ever appends.
                                        int numRecords = this.recordStore.getNumRecords();
                                        // load the newest saved record
                                        if (this.openRecordStore("abcName") != null) {
                                            try {
                                                // A save record must hold the fields in exactly this
                                                // order: 1 byte difficulty, 4 ints (scrollX,
                                                // scrollY, playerX, playerY), 47 ints counts, 13
                                                // ints playerStats, 4 bytes equipSlots, one byte per
                                                // quest stage, 4 bytes equipped and 12 bytes
                                                // questFlags. That is 277 bytes plus the number of
                                                // quest stages, and any writer must keep the same
                                                // order.
                                                byte[] record = this.recordStore.getRecord(numRecords);
                                                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
                                                this.difficulty = stream.readByte();
                                                this.scrollX = stream.readInt();
                                                this.scrollY = stream.readInt();
                                                this.playerX = stream.readInt();
                                                this.playerY = stream.readInt();
                                                for (int i = 0; i < this.counts.length; i++) {
                                                    this.counts[i] = stream.readInt();
                                                }
                                                for (int i = 0; i < this.playerStats.length; i++) {
                                                    this.playerStats[i] = stream.readInt();
                                                }
                                                for (int i = 0; i < this.equipSlots.length; i++) {
                                                    this.equipSlots[i] = stream.readByte();
                                                }
                                                for (int i = 0; i < this.questStages.length; i++) {
                                                    this.questStages[i] = stream.readByte();
                                                }
                                                for (int i = 0; i < this.equipped.length; i++) {
                                                    this.equipped[i] = stream.readByte();
                                                }
                                                for (int i = 0; i < this.questFlags.length; i++) {
                                                    this.questFlags[i] = stream.readByte();
                                                }
                                                stream.close();
                                                this.recordStore.closeRecordStore();
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The game enters state 4 even if reading fails part way.
                                        // Fields read before the failure keep their loaded values
                                        // and the rest keep their current ones. With no records
                                        // stored, the menu stays where it is.
                                        this.setState(4);
                                        this.loadImages(99);
                                        this.loadImages(10);
                                        this.loadMap();
                                    }
                                }
                                catch (RecordStoreNotOpenException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        case 2: {
                            this.setState(22);
                            break;
                        }
                        case 3: {
                            this.fromMenu = true;
                            this.setState(-1);
                            break;
                        }
                        case 4: {
                            this.fromMenu = true;
                            this.setState(9);
                            break;
                        }
                        case 5: {
                            this.fromMenu = true;
                            this.setState(8);
                            break;
                        }
                        case 6: {
                            this.setState(21);
                        }
                    }
                    break;
                }
                case 3: {
                    if (this.isPressed(2048)) {
                        // mainCursor indexes the five entries of menuItems2, matching cases 0..4
                        // below.
                        if (this.mainCursor < this.menuItems2.length - 1) {
                            ++this.mainCursor;
                        }
                    } else if (this.isPressed(1024)) {
                        if (this.mainCursor > 0) {
                            --this.mainCursor;
                        }
                    } else if (this.isPressed(16384) || this.isPressed(65536)) {
                        switch (this.mainCursor) {
                            case 0: {
                                this.setState(4);
                                this.playMusic(4);
                                this.mainCursor = 0;
                                break;
                            }
                            case 1: {
                                if (this.openRecordStore("abcName") != null) {
                                    try {
                                        byte[] data = this.saveToBytes();
                                        // Every save appends a new record and never overwrites
                                        // one. Loading picks the record whose ID equals the count.
                                        this.recordStore.addRecord(data, 0, data.length);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                this.saveSucceeded = true;
                                break;
                            }
                            case 2: {
                                this.fromMenu = false;
                                this.setState(-1);
                                break;
                            }
                            case 3: {
                                this.fromMenu = false;
                                this.setState(9);
                                break;
                            }
                            case 4: {
                                this.setState(20);
                            }
                        }
                    } else if (this.isPressed(32768)) {
                        this.setState(4);
                        this.playMusic(4);
                    }
                    break;
                }
                case 4: {
                    if (this.controlMode == -1) {
                        if (!this.dirty2) {
                            this.standing = true;
                            // single-direction movement
                            if (this.isPressed(4096) || this.isHeld(4096)) {
                                this.stepCount++;
                                this.standing = false;
                                if (this.facing != 2) {
                                    this.facing = 2;
                                    this.animFrame2 = 0;
                                }
                                // Direction codes as used here: 0 is +y, 1 is +x, 2 is -x and 3 is
                                // -y. facing also selects the row of animTable, and changing it
                                // restarts the walk cycle at frame 0.
                                this.playerX -= this.findClearance(2, 8, this.playerX, this.playerY);
                            } else if (this.isPressed(8192) || this.isHeld(8192)) {
                                this.stepCount++;
                                this.standing = false;
                                if (this.facing != 1) {
                                    this.facing = 1;
                                    this.animFrame2 = 0;
                                }
                                this.playerX += this.findClearance(1, 8, this.playerX, this.playerY);
                            } else if (this.isPressed(1024) || this.isHeld(1024)) {
                                this.stepCount++;
                                this.standing = false;
                                if (this.facing != 3) {
                                    this.facing = 3;
                                    this.animFrame2 = 0;
                                }
                                this.playerY -= this.findClearance(3, 8, this.playerX, this.playerY);
                            } else if (this.isPressed(2048) || this.isHeld(2048)) {
                                this.stepCount++;
                                this.standing = false;
                                if (this.facing != 0) {
                                    this.facing = 0;
                                    this.animFrame2 = 0;
                                }
                                this.playerY += this.findClearance(0, 8, this.playerX, this.playerY);
                            } else if (this.isPressed(16384)) {
                                if (this.questFlags[0] == 99 && this.playerStats[1] >= 1 && !this.hasSecondaryHero) {
                                    this.heroFrame = -1;
                                    this.hasSecondaryHero = true;
                                    this.playerStats[1] = this.playerStats[1] - 1;
                                    this.rewardItem = 0;
                                    this.rewardItem = Sprite.randomBetween(10, 50);
                                    // Only rolls 22..36 grant an item. counts is bumped at that
                                    // index, and rewardItem is shifted to 0..14, the same range as
                                    // itemPrices. eventTimer then holds it for 20 frames, about
                                    // 1.6 s.
                                    if (this.rewardItem >= 22 & this.rewardItem < 37) {
                                        this.counts[this.rewardItem] = this.counts[this.rewardItem] + 1;
                                        this.rewardItem -= 22;
                                        this.eventTimer = 20;
                                    }
                                }
                            } else if (this.isPressed(32768)) {
                                this.dirty2 = true;
                                this.resetState();
                            }
                            if (this.isPressed(65536)) {
                                this.setState(3);
                                this.stopMusic();
                                this.saveSucceeded = false;
                            }
                            if (this.eventTimer > 0) {
                                --this.eventTimer;
                            }
                            // walk animation
                            if (!this.standing && !this.hasSecondaryHero) {
                                // The walk frame advances only on even steps, half the movement
                                // rate.
                                if (this.stepCount % 2 == 0) {
                                    ++this.animFrame2;
                                }
                            }
                            // Releasing a direction leaves the sprite on frame 1.
                            if (this.isReleased(1024) || this.isReleased(2048) || this.isReleased(4096) || this.isReleased(8192)) {
                                this.animFrame2 = 1;
                            }
                            if (this.stepCount > 20) {
                                this.stepCount = 0;
                                // Every 21 steps the counter resets and one roll is made. A roll
                                // above 50 sets lastTile to 100, which later this same frame
                                // starts a battle.
                                if (Sprite.randomBelow(100) > 50 && this.controlMode == -1) {
                                    this.lastTile = 100;  // random encounter
                                }
                            }
                            if (!this.hasSecondaryHero) {
                                this.animFrame2 = this.animFrame2 >= this.animTable[this.facing].length ? 0 : this.animFrame2;
                            } else if (this.heroFrame >= facingFrames.length - 1) {
                                this.heroFrame = 0;
                                this.hasSecondaryHero = false;
                                this.standing = true;
                            } else {
                                ++this.heroFrame;
                            }

                            // level up check
                            if (this.playerStats[2] + 1 < this.levelCosts.length && this.playerStats[11] - this.levelCosts[this.playerStats[2] - 1] > 0) {
                                // At most one level is gained per frame. Stat 11 must strictly
                                // exceed the cost for the current level, read at index level - 1.
                                // Raises set stat 0 to 100 + 10 × stat 5 and stat 1 to 10 × stat
                                // 10. For example, stat 5 going 4 → 5 gives 150, and stat 10 going
                                // 2 → 3 gives 30.
                                this.playerStats[11] = this.playerStats[11] - this.levelCosts[this.playerStats[2] - 1];
                                this.playerStats[2] = this.playerStats[2] + 1;
                                this.playerStats[6] = this.playerStats[6] + 1;
                                this.playerStats[5] = this.playerStats[5] + 1;
                                this.playerStats[10] = this.playerStats[10] + 1;
                                this.playerStats[0] = 100 + 10 * this.playerStats[5];
                                this.playerStats[1] = 10 * this.playerStats[10];
                            }
                        } else {
                            this.handleInput();
                        }
                    } else {
                        if (this.controlMode == 0) {
                            if (this.messages.size() > 0) {
                                String str;
                                // Script commands are consumed in order, one per frame. "message:"
                                // text starts after its 8-character prefix, and "move:" takes
                                // integer x and y values. Any other command is dropped and the
                                // next one is read on the following frame.
                                if ((str = (String)this.messages.elementAt(0)).startsWith("message:")) {
                                    this.pendingMessage = str.substring(8);
                                    this.controlMode = 1;
                                    this.textPhase = 1;
                                    this.charIndex = 0;
                                } else if (str.startsWith("move:")) {
                                    this.pendingMessage = null;
                                    this.controlMode = 2;
                                    this.targetX = Integer.parseInt(extractValue(str, "x"));
                                    this.targetY = Integer.parseInt(extractValue(str, "y"));
                                }
                                this.messages.removeElementAt(0);
                            } else {
                                // An empty queue hands control back to the player.
                                this.controlMode = -1;
                                this.pendingMessage = null;
                            }
                        }
                        switch (this.controlMode) {
                            case 1: {
                                // textPhase: 1 typing, 0 waiting for a key, 2 next page
                                if (this.textPhase == 1) {
                                    if (this.charIndex < this.pendingMessage.length()) {
                                        ++this.charIndex;
                                        // Text is revealed one character per frame. Once half the
                                        // width of the shown text reaches 210, for example at a
                                        // width of 420, the last character is taken back and the
                                        // page waits for a key.
                                        if (smallFont.stringWidth(this.pendingMessage.substring(0, this.charIndex)) / 2 >= 210) {
                                            --this.charIndex;
                                            this.textPhase = 0;
                                        }
                                    } else {
                                        this.textPhase = 0;
                                    }
                                } else if (this.textPhase == 2) {
                                    this.textPhase = 1;
                                    // The next page starts where the previous one stopped.
                                    // charIndex restarts at 1 so the first character shows at
                                    // once.
                                    this.pendingMessage = this.pendingMessage.substring(this.charIndex, this.pendingMessage.length());
                                    this.charIndex = 1;
                                } else if (this.textPhase == 0 && this.anyPressed()) {
                                    if (this.charIndex >= this.pendingMessage.length()) {
                                        this.controlMode = 0;
                                    } else {
                                        this.textPhase = 2;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // Scripted moves settle x before y. A step that overshoots is
                                // clamped to the target. When both coordinates match, the next
                                // command is fetched and stepCount is cleared.
                                if (this.playerX < this.targetX) {
                                    ++this.stepCount;
                                    this.standing = false;
                                    if (this.facing != 1) {
                                        this.facing = 1;
                                        this.animFrame2 = 0;
                                    }
                                    this.playerX += this.findClearance(1, 8, this.playerX, this.playerY);
                                    if (this.playerX > this.targetX) {
                                        this.playerX = this.targetX;
                                        this.animFrame2 = 1;
                                    }
                                } else if (this.playerX > this.targetX) {
                                    ++this.stepCount;
                                    this.standing = false;
                                    if (this.facing != 2) {
                                        this.facing = 2;
                                        this.animFrame2 = 0;
                                    }
                                    this.playerX -= this.findClearance(2, 8, this.playerX, this.playerY);
                                    if (this.playerX < this.targetX) {
                                        this.playerX = this.targetX;
                                        this.animFrame2 = 1;
                                    }
                                } else if (this.playerY > this.targetY) {
                                    ++this.stepCount;
                                    this.standing = false;
                                    if (this.facing != 3) {
                                        this.facing = 3;
                                        this.animFrame2 = 0;
                                    }
                                    this.playerY -= this.findClearance(3, 8, this.playerX, this.playerY);
                                    if (this.playerY < this.targetY) {
                                        this.playerY = this.targetY;
                                        this.animFrame2 = 1;
                                    }
                                } else if (this.playerY < this.targetY) {
                                    ++this.stepCount;
                                    this.standing = false;
                                    if (this.facing != 0) {
                                        this.facing = 0;
                                        this.animFrame2 = 0;
                                    }
                                    this.playerY += this.findClearance(0, 8, this.playerX, this.playerY);
                                    if (this.playerY > this.targetY) {
                                        this.playerY = this.targetY;
                                        this.animFrame2 = 1;
                                    }
                                } else {
                                    this.controlMode = 0;
                                    this.stepCount = 0;
                                }
                                if (!this.standing && !this.hasSecondaryHero) {
                                    if (this.stepCount % 2 == 0) {
                                        ++this.animFrame2;
                                    }
                                }
                                this.animFrame2 = this.animFrame2 >= this.animTable[this.facing].length ? 0 : this.animFrame2;
                            }
                        }
                    }
                    if (this.standing) {
                        // bobOffset eases between 0 and 20 in steps of 2, taking ten frames from
                        // one end to the other.
                        if (this.bobOffset < 20) {
                            this.bobOffset += 2;
                        }
                    } else if (this.bobOffset > 0) {
                        this.bobOffset -= 2;
                    }
                    // lastTile is read once and cleared, so every trigger fires exactly once.
                    // eventResult keeps the value, and later screens still test it.
                    this.eventResult = this.lastTile;
                    this.lastTile = 0;
                    if (this.eventResult == 100) {
                        this.stepCount = 0;
                        this.randomEvent = 0;
                        this.randomEvent = Sprite.randomBetween(0, 11);
                        this.setState(17);
                        this.loadImages(11);
                        this.initBattle();
                    } else if (this.eventResult < 0) {
                        this.controlMode = -1;
                        if (this.eventResult == -7) {
                            // The -7 tile opens only after questFlags[4] is set, which happens
                            // after paying 1000 at hotspot 10. Every other negative tile opens
                            // state 10 directly.
                            if (this.questFlags[4] == 99) {
                                this.setState(10);
                                this.stopMusic();
                                this.loadImages(12);
                                this.initShop();
                            }
                        } else if (this.eventResult != -7) {
                            System.out.println(new StringBuffer().append("gameshop=").append(this.eventResult).toString());
                            this.setState(10);
                            this.loadImages(12);
                            this.initShop();
                        }
                    } else if (this.eventResult == 110) {
                        // switch map
                        if (this.difficulty == 0) {
                            // Map cycle: 0 → 1 only once questFlags[3] is set, 1 → 2, and 2 → 1.
                            // Map 0 is reached again only by leaving the -7 town on its left edge.
                            if (this.questFlags[3] == 99) {
                                this.difficulty = 1;
                                this.loadImages(10);
                                this.loadMap();
                                this.initMapEvents();
                            }
                        } else if (this.difficulty == 1) {
                            this.difficulty = 2;
                            this.loadImages(10);
                            this.loadMap();
                            this.initMapEvents();
                        } else if (this.difficulty == 2) {
                            this.difficulty = 1;
                            this.loadImages(10);
                            this.loadMap();
                            this.initMapEvents();
                        }
                    }

                    // The camera puts the player at (120, 160) of a 240 × 320 view. It stops 8
                    // pixels short of the far map edge, so with mapWidth 800 scrollX ranges
                    // 0..552.
                    this.scrollX = this.playerX - 120;
                    this.scrollY = this.playerY - 160;
                    if (this.scrollY < 0) { this.scrollY = 0; }
                    // The far-edge clamp comes after the zero clamp. On a map shorter than 328 or
                    // narrower than 248, the far edge wins and scroll goes negative.
                    if (this.scrollY > this.mapHeight - 320 - 8) {
                        this.scrollY = this.mapHeight - 320 - 8;
                    }
                    if (this.scrollX < 0) { this.scrollX = 0; }
                    if (this.scrollX > this.mapWidth - 240 - 8) {
                        this.scrollX = this.mapWidth - 240 - 8;
                    }
                    break;
                }
                case 5: {
                    if (this.isPressed(16384) || this.isPressed(32768)) {
                        this.setState(2);
                        this.freeImages(11);
                        this.freeImages(10);
                        this.freeImages(12);
                        this.playMusic(2);
                    }
                    break;
                }
                case 6: {
                    if (this.anyPressed()) {
                        this.setState(2);
                        this.freeImages(11);
                        this.freeImages(10);
                        this.freeImages(12);
                        this.playMusic(2);
                    }
                    break;
                }
                case 7: {
                    if (this.isPressed(32768)) {
                        this.setState(this.defaultEvent);
                        this.playMusic(2);
                    }
                    break;
                }
                case 8:
                case 9: {
                    if (this.isPressed(2048) || this.isHeld(2048)) {
                        // barValue stays within 0..barMax. scrollOffset2 stays within -320..0 in
                        // steps of 3, so it can land at -321 or +2 before stopping.
                        if (this.barValue < this.barMax) ++this.barValue;
                        if (this.scrollOffset2 > -320) this.scrollOffset2 -= 3;
                    } else if (this.isPressed(1024) || this.isHeld(1024)) {
                        if (this.barValue > 0) --this.barValue;
                        if (this.scrollOffset2 < 0) this.scrollOffset2 += 3;
                    } else if (this.isPressed(32768)) {
                        if (this.fromMenu) {
                            this.setState(2);
                        } else {
                            this.setState(3);
                        }
                        this.resetState();
                    }
                    break;
                }
                case 10: {
                    // dialogIndex 999 means no dialogue is open. Any other value routes input to
                    // the dialogue handler at the bottom of this state.
                    if (this.dialogIndex == 999) {
                        if (this.inShop) {
                            // tradeResult codes: -1 browsing, 1 awaiting confirmation, 2 done, 3
                            // not enough of stat 12 to buy, 5 none held to sell. Codes 3 and 5 are
                            // cleared by any key.
                            if (this.tradeResult == -1) {
                                if (this.isPressed(4096)) {
                                    if (this.currentTab > 0) {
                                        --this.currentTab;
                                    }
                                    this.cursor = 0;
                                    this.cursorWorldY = 0;
                                    this.offsetY = 0;
                                } else if (this.isPressed(8192)) {
                                    // Moving right wraps to the first tab, but moving left stops
                                    // at tab 0. Changing tab resets the list to its top.
                                    ++this.currentTab;
                                    if (this.currentTab >= this.itemNames2.length) {
                                        this.currentTab = 0;
                                    }
                                    this.cursor = 0;
                                    this.cursorWorldY = 0;
                                    this.offsetY = 0;
                                } else if (this.isPressed(2048)) {
                                    // The list has 39 rows, 0..38, with three visible at a time.
                                    // cursorWorldY is the row within the window and offsetY
                                    // scrolls it, so the selected row is offsetY + cursorWorldY.
                                    if (this.cursor < 38) {
                                        ++this.cursor;
                                    }
                                    if (this.cursorWorldY < 2) {
                                        ++this.cursorWorldY;
                                    } else if (this.offsetY + this.cursorWorldY < 38) {
                                        ++this.offsetY;
                                    }
                                } else if (this.isPressed(1024)) {
                                    if (this.cursor > 0) {
                                        --this.cursor;
                                    }
                                    if (this.cursorWorldY > 0) {
                                        --this.cursorWorldY;
                                    } else if (this.offsetY > 0) {
                                        --this.offsetY;
                                    }
                                } else if (this.isPressed(16384)) {
                                    this.tradeResult = 1;
                                } else if (this.isPressed(32768)) {
                                    this.inShop = false;
                                    this.resetState();
                                }
                                break;
                            }
                            if ((this.tradeResult == 3 || this.tradeResult == 5) && this.anyPressed()) {
                                this.tradeResult = -1;
                            }
                            if (this.isPressed(65536)) {
                                int cost = 0;
                                // Rows 0..21 take column 5 of shopTable, rows 22..36 take
                                // itemPrices[row - 22], and rows 37..38 scale with stat 2.
                                if (this.offsetY + this.cursorWorldY < 22) {
                                    cost = this.shopTable[this.offsetY + this.cursorWorldY][5];
                                } else if (this.offsetY + this.cursorWorldY >= 22 && this.offsetY + this.cursorWorldY < 37) {
                                    cost = this.itemPrices[this.offsetY + this.cursorWorldY - 22];
                                } else if (this.offsetY + this.cursorWorldY >= 37) {
                                    // At stat 2 = 3, rows 37 and 38 cost 30 and 150.
                                    cost = new int[]{10 * this.playerStats[2], 50 * this.playerStats[2]}[this.offsetY + this.cursorWorldY - 37];
                                }
                                if (this.currentTab == 0) {
                                    if (this.tradeResult == 1) {
                                        if (this.playerStats[12] >= cost) {
                                            this.playerStats[12] = this.playerStats[12] - cost;
                                            this.counts[this.offsetY + this.cursorWorldY] = this.counts[this.offsetY + this.cursorWorldY] + 1;
                                            this.tradeResult = 2;
                                        } else {
                                            this.tradeResult = 3;
                                        }
                                    } else {
                                        this.tradeResult = -1;
                                    }
                                } else if (this.currentTab == 1) {
                                    if (this.tradeResult == 1) {
                                        // items sell for half their price
                                        cost >>= 1;
                                        // The halving rounds down, so an item priced 15 sells for
                                        // 7. A sale needs at least one held at that row.
                                        if (this.counts[this.offsetY + this.cursorWorldY] >= 1) {
                                            this.counts[this.offsetY + this.cursorWorldY] = this.counts[this.offsetY + this.cursorWorldY] - 1;
                                            this.playerStats[12] = this.playerStats[12] + cost;
                                            this.tradeResult = 2;
                                        } else {
                                            this.tradeResult = 5;
                                        }
                                    } else {
                                        this.tradeResult = -1;
                                    }
                                }
                            } else if (this.isPressed(32768)) {
                                this.tradeResult = -1;
                            }
                        } else if (this.inBuild) {
                            this.updateBuild();
                        } else if (this.dirty2) {
                            this.handleInput();
                        } else if (this.inDialogue) {
                            if (this.dialogPhase == 1) {
                                if (this.isPressed(65536)) {
                                    // This service costs 20 of stat 12 and refills stats 0 and 1
                                    // to the same values a level-up sets. Phase 2 shows success,
                                    // phase 3 shows too little, and either closes on any key.
                                    if (this.playerStats[12] >= 20) {
                                        this.playerStats[12] = this.playerStats[12] - 20;
                                        this.playerStats[0] = 100 + 10 * this.playerStats[5];
                                        this.playerStats[1] = 10 * this.playerStats[10];
                                        this.dialogPhase = 2;
                                    } else {
                                        this.dialogPhase = 3;
                                    }
                                } else if (this.isPressed(32768)) {
                                    this.inDialogue = false;
                                    this.dialogPhase = 1;
                                }
                            } else if (this.dialogPhase == 2 || this.dialogPhase == 3) {
                                if (this.anyPressed()) {
                                    this.inDialogue = false;
                                    this.dialogPhase = 1;
                                }
                            }
                        } else {
                            if (this.isPressed(4096) || this.isHeld(4096)) {
                                this.townFacing = 0;
                                // Moving left first scrolls the background back toward bgOffset 0
                                // in steps of 8. Only then does the walker move, while walkerX +
                                // 12 stays at or above 0.
                                if (this.bgOffset + 8 <= 0) {
                                    this.bgOffset += 8;
                                } else if (this.walkerX + 20 - 8 >= 0) {
                                    this.walkerX -= 8;
                                }
                                ++this.unitCol;
                                if (this.unitCol >= this.townAnim.length) {
                                    this.unitCol = 0;
                                }
                            } else if (this.isPressed(8192) || this.isHeld(8192)) {
                                this.townFacing = 1;
                                // The background scrolls right while -bgOffset < 63, so it stops
                                // at bgOffset -64. After that the walker itself moves until
                                // walkerX + 8 would pass 240.
                                if (-this.bgOffset + 240 < 303) {
                                    this.bgOffset -= 8;
                                } else if (this.walkerX + 8 <= 240) {
                                    this.walkerX += 8;
                                }
                                ++this.unitCol;
                                if (this.unitCol >= this.townAnim[this.townFacing].length) {
                                    this.unitCol = 0;
                                }
                            } else if (this.isReleased(4096) || this.isReleased(8192)) {
                                this.unitCol = 0;
                            }
                            // barValue restarts at 0 each frame, so any dialogue opened here
                            // starts its choice at 0.
                            this.barValue = 0;
                            this.hitIndex = -1;
                            int i = 0;
                            // Rows of hotspots are: 0 the id, 1 the x position before the
                            // background shift, 2 the type. Each is tested as a 30-wide span
                            // against the walker. If several overlap, the last one wins, and
                            // hitIndex stays -1 when none do.
                            while (i < this.hotspots[1].length) {
                                if (Sprite.overlaps(this.hotspots[1][i] + this.bgOffset, 30, this.walkerX, 30)) {
                                    this.hitIndex = this.hotspots[0][i];
                                    this.hitY = this.hotspots[1][i];
                                    this.hitType = this.hotspots[2][i];
                                }
                                ++i;
                            }
                            // When no case below sets dialogIndex, it stays 999 and no dialogue
                            // opens.
                            if (this.isPressed(16384)) {
                                switch (this.hitIndex) {
                                    case 0: {
                                        this.dialogIndex = 4;
                                        this.inDialogue = true;
                                        this.dialogPhase = 1;
                                        break;
                                    }
                                    case 1: {
                                        // Quest stages run 0 not started, 1 in progress, 2 done,
                                        // and a flag counts as set at 99. This chain starts here,
                                        // gets questFlags[2] from hotspot 4, and completes back
                                        // here.
                                        if (this.questStages[0] == 0) {
                                            this.dialogIndex = 1;
                                            this.questStages[0] = 1;
                                            break;
                                        }
                                        if (this.questStages[0] == 1) {
                                            if (this.questFlags[2] == 99) {
                                                this.questStages[0] = 2;
                                                this.dialogIndex = 3;
                                                // questFlags[3] is what allows leaving map 0 through
                                                // tile 110.
                                                this.questFlags[3] = 99;
                                                break;
                                            }
                                            this.dialogIndex = 2;
                                            break;
                                        }
                                        if (this.questStages[0] != 2) break;
                                        this.dialogIndex = 3;
                                        break;
                                    }
                                    case 2: {
                                        this.dialogIndex = 5;
                                        this.inShop = true;
                                        this.resetState();
                                        break;
                                    }
                                    case 3: {
                                        this.dialogIndex = 6;
                                        this.inBuild = true;
                                        this.resetState();
                                        break;
                                    }
                                    case 4: {
                                        if (this.questStages[0] == 0) {
                                            this.dialogIndex = 7;
                                            break;
                                        }
                                        if (this.questStages[0] == 1) {
                                            this.dialogIndex = 8;
                                            this.questFlags[2] = 99;
                                            break;
                                        }
                                        if (this.questStages[0] != 2) break;
                                        this.dialogIndex = 9;
                                        break;
                                    }
                                    case 5: {
                                        this.dialogIndex = 10;
                                        break;
                                    }
                                    case 6: {
                                        if (this.questStages[3] == 0) {
                                            this.dialogIndex = 11;
                                            break;
                                        }
                                        if (this.questStages[3] == 1) {
                                            if (this.questFlags[9] == 99) {
                                                this.dialogIndex = 13;
                                                break;
                                            }
                                            this.dialogIndex = 12;
                                            this.questFlags[9] = 99;
                                            break;
                                        }
                                        if (this.questStages[3] != 2) break;
                                        this.dialogIndex = 13;
                                        break;
                                    }
                                    case 7: {
                                        this.dialogIndex = 14;
                                        break;
                                    }
                                    case 8: {
                                        if (this.questStages[4] == 0) {
                                            this.dialogIndex = 15;
                                            break;
                                        }
                                        if (this.questStages[4] == 1) {
                                            if (this.questFlags[11] == 99) {
                                                this.dialogIndex = 17;
                                                break;
                                            }
                                            this.dialogIndex = 16;
                                            this.questFlags[11] = 99;
                                            break;
                                        }
                                        if (this.questStages[4] != 2) break;
                                        this.dialogIndex = 17;
                                        break;
                                    }
                                    case 9: {
                                        if (this.questStages[5] == 0) {
                                            this.questStages[5] = 1;
                                            this.dialogIndex = 23;
                                        } else if (this.questStages[5] == 1) {
                                            if (this.questFlags[10] == 99 && this.questFlags[9] == 99) {
                                                this.questStages[5] = 2;
                                                this.dialogIndex = 24;
                                            }
                                        } else if (this.questStages[5] == 2) {
                                            if (this.questStages[6] == 0) {
                                                this.questStages[6] = 1;
                                                this.dialogIndex = 25;
                                            } else if (this.questStages[6] == 1 && this.questFlags[7] == 99) {
                                                this.questStages[6] = 2;
                                                this.dialogIndex = 26;
                                            }
                                        }
                                        // Stages 5 to 8 chain in order. Stage 5 needs
                                        // questFlags[9] and [10] from hotspots 6 and 14. Stages 6
                                        // and 7 need questFlags[7] and [8] from hotspot 16. Stage
                                        // 8 is set to 1 here and finished by hotspot 13.
                                        if (this.questStages[6] != 2) break;
                                        if (this.questStages[7] == 0) {
                                            this.questStages[7] = 1;
                                            this.dialogIndex = 27;
                                            break;
                                        }
                                        if (this.questStages[7] != 1 || this.questFlags[8] != 99) break;
                                        this.questStages[7] = 2;
                                        if (this.questStages[8] != 0) break;
                                        this.questStages[8] = 1;
                                        this.dialogIndex = 28;
                                        break;
                                    }
                                    case 10: {
                                        if (this.questStages[1] == 0) {
                                            // Paying 1000 here sets questFlags[4], which unlocks
                                            // the -7 tile.
                                            if (this.playerStats[12] >= 1000) {
                                                this.questStages[1] = 2;
                                                this.questFlags[4] = 99;
                                                this.playerStats[12] = this.playerStats[12] - 1000;
                                                this.dialogIndex = 19;
                                                break;
                                            }
                                            this.dialogIndex = 38;
                                            break;
                                        }
                                        if (this.questStages[1] != 2) break;
                                        this.dialogIndex = 20;
                                        break;
                                    }
                                    case 11: {
                                        if (this.questStages[2] == 0) {
                                            this.dialogIndex = 21;
                                            this.questStages[2] = 1;
                                            break;
                                        }
                                        if (this.questStages[2] == 1) {
                                            if (this.questFlags[6] == 99) {
                                                // questFlags[0] enables the action on the map that
                                                // spends stat 1.
                                                this.questFlags[0] = 99;
                                                this.questStages[2] = 2;
                                                this.dialogIndex = 22;
                                                break;
                                            }
                                            this.dialogIndex = 21;
                                            break;
                                        }
                                        if (this.questStages[2] != 2) break;
                                        this.dialogIndex = 22;
                                        break;
                                    }
                                    case 12: {
                                        if (this.questStages[2] == 0) {
                                            this.dialogIndex = 31;
                                            break;
                                        }
                                        if (this.questStages[2] == 1) {
                                            // hasKey is only set by hotspot 13 while stage 2 is in
                                            // progress. Success here sets questFlags[5], which
                                            // hotspot 13 then turns into questFlags[6] for hotspot
                                            // 11.
                                            if (this.counts[26] >= 50 && this.hasKey) {
                                                this.counts[26] -= 50;
                                                this.dialogIndex = 32;
                                                this.questFlags[5] = 99;
                                                break;
                                            }
                                            this.dialogIndex = 31;
                                        }
                                        break;
                                    }
                                    case 13: {
                                        if (this.questStages[2] == 0) break;
                                        if (this.questStages[2] == 1) {
                                            this.hasKey = true;
                                            if (this.questFlags[5] == 99) {
                                                this.questFlags[6] = 99;
                                                this.dialogIndex = 30;
                                                break;
                                            }
                                            this.dialogIndex = 29;
                                            break;
                                        }
                                        if (this.questStages[2] != 2) break;
                                        this.dialogIndex = 30;
                                        // At stage 8, this shows dialogue 43, and confirming it
                                        // starts a battle.
                                        if (this.questStages[8] != 1 && this.questStages[8] != 2) break;
                                        this.dialogIndex = 43;
                                        this.questStages[8] = 2;
                                        break;
                                    }
                                    case 14: {
                                        if (this.questStages[4] == 0) {
                                            this.dialogIndex = 35;
                                            this.questStages[4] = 1;
                                            break;
                                        }
                                        if (this.questStages[4] != 1 || this.questFlags[11] != 99) break;
                                        this.dialogIndex = 36;
                                        this.questStages[4] = 2;
                                        this.questFlags[10] = 99;
                                        break;
                                    }
                                    case 15: {
                                        if (this.questStages[3] == 0) {
                                            this.dialogIndex = 33;
                                            this.questStages[3] = 1;
                                            break;
                                        }
                                        if (this.questStages[3] == 1) {
                                            if (this.questFlags[9] != 99) break;
                                            this.dialogIndex = 34;
                                            this.questStages[3] = 2;
                                            break;
                                        }
                                        if (this.questStages[3] != 2) break;
                                        this.dialogIndex = 34;
                                        break;
                                    }
                                    case 16: {
                                        if (this.questStages[6] == 1) {
                                            if (this.counts[22] >= 10 && this.counts[31] >= 10) {
                                                this.dialogIndex = 40;
                                                this.counts[22] -= 10;
                                                this.counts[31] -= 10;
                                                this.questFlags[7] = 99;
                                            } else {
                                                this.dialogIndex = 39;
                                            }
                                        }
                                        if (this.questStages[7] != 1) break;
                                        if (this.counts[22] >= 10 && this.counts[33] >= 10 && this.playerStats[12] >= 1000) {
                                            this.counts[22] -= 10;
                                            this.counts[33] -= 10;
                                            this.playerStats[12] -= 100;
                                            this.dialogIndex = 42;
                                            this.questFlags[8] = 99;
                                            break;
                                        }
                                        this.dialogIndex = 41;
                                    }
                                }
                            }
                            // leaving the town through either edge returns to the map
                            if (this.eventResult == -7) {
                                // eventResult still holds the tile that opened this screen,
                                // because only state 4 reassigns it. The -7 town returns to map 0
                                // from its left edge and to the current map from its right. Other
                                // screens exit within 10 pixels of the left edge or when walkerX +
                                // 18 passes 240.
                                if (this.walkerX + 10 <= 0) {
                                    this.difficulty = 0;
                                    this.loadMap();
                                    this.initMapEvents();
                                    this.setState(4);
                                    this.loadImages(10);
                                } else if (this.walkerX + 8 + 59 > 240) {
                                    this.bgOffset = 0;
                                    this.walkerX = 0;
                                    this.setState(4);
                                    this.loadImages(10);
                                }
                            } else if (this.walkerX <= 10 || this.walkerX + 8 + 10 > 240) {
                                this.bgOffset = 0;
                                this.walkerX = 0;
                                this.setState(4);
                                this.loadImages(10);
                            }
                            if (this.isPressed(32768)) {
                                this.dirty2 = true;
                                this.resetState();
                            }
                        }
                    } else {
                        if (this.isPressed(2048)) {
                            if (this.barValue < this.barMax) {
                                ++this.barValue;
                            }
                        } else if (this.isPressed(1024)) {
                            if (this.barValue > 0) {
                                --this.barValue;
                            }
                        } else if (this.isPressed(16384)) {
                            // Dialogues 12, 16 and 43 start a battle with randomEvent 3. Every
                            // other dialogue just closes.
                            if (this.dialogIndex == 12) {
                                this.randomEvent = 3;
                                this.setState(17);
                                this.freeImages(12);
                                this.loadImages(11);
                                this.initBattle();
                                this.dialogIndex = 999;
                            } else if (this.dialogIndex == 16) {
                                this.randomEvent = 3;
                                this.setState(17);
                                this.loadImages(11);
                                this.initBattle();
                                this.dialogIndex = 999;
                            } else if (this.dialogIndex == 43) {
                                this.dialogIndex = 999;
                                this.randomEvent = 3;
                                this.setState(17);
                                this.loadImages(11);
                                this.initBattle();
                            } else {
                                this.dialogIndex = 999;
                                this.resetState();
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    this.updateGame();
                    break;
                }
                case 18: {
                    // Each wrapped line gets 20 frames, plus 20 more at the end. With 5 lines the
                    // intro runs 120 frames, about 9.6 s, unless skipped.
                    if (this.dialogLine / 20 < this.dialogLines.length + 1) {
                        ++this.dialogLine;
                    } else {
                        this.dialogLine = 0;
                        this.setState(4);
                        this.initNewGame();
                        this.loadImages(10);
                        this.loadMap();
                        this.initMapEvents();
                        this.resetState();
                    }
                    if (this.isPressed(32768)) {
                        this.dialogLine = 0;
                        this.setState(4);
                        this.initNewGame();
                        this.loadImages(10);
                        this.loadMap();
                        this.initMapEvents();
                        this.resetState();
                    }
                    break;
                }
                case 20: {
                    if (this.isPressed(32768)) {
                        this.setState(3);
                    } else if (this.isPressed(65536)) {
                        this.setState(2);
                        this.mainCursor = 0;
                        this.freeImages(10);
                        this.freeImages(11);
                        this.freeImages(12);
                        this.loadImages(13);
                        this.playMusic(2);
                    }
                    break;
                }
                case 21: {
                    if (this.isPressed(65536)) {
                        // Exit takes two confirmations. On the second page, either key ends the
                        // loop.
                        if (this.exitPage == 0) {
                            this.exitPage = 1;
                        } else {
                            // The loop ends right after the platform request whether or not it
                            // succeeded.
                            try {
                                ((MIDlet)GameMIDlet.instance).platformRequest("http://d.cn");
                            }
                            catch (ConnectionNotFoundException connectionNotFoundException) {}
                            this.loaded = true;
                        }
                    } else if (this.isPressed(32768)) {
                        if (this.exitPage == 0) {
                            this.setState(2);
                        } else {
                            this.loaded = true;
                        }
                    }
                    break;
                }
                case 22: {
                    if (this.isPressed(65536)) {
                        try {
                            ((MIDlet)GameMIDlet.instance).platformRequest("http://d.cn");
                        }
                        catch (ConnectionNotFoundException connectionNotFoundException) {}
                        this.loaded = true;
                    } else if (this.isPressed(32768)) {
                        this.setState(2);
                    }
                }
            }
            // Wraps to 0 after 999999 so the counter never overflows.
            frameCount = frameCount < 999999 ? frameCount + 1 : 0;
            this.repaint();
            this.serviceRepaints();
            // Each pass is paced to 80 ms, about 12.5 frames a second. A pass that already took 80
            // ms or more skips the sleep, so slow frames run late rather than being dropped.
            if ((st1 = System.currentTimeMillis() - st1) >= 80L) continue;
            try {
                Thread.sleep(80L - st1);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Setting loaded ends the loop. The context's thread reference is then cleared, the
        // display is released, and the MIDlet is destroyed unconditionally.
        GameMIDlet gm = this.midlet;
        GameMIDlet.context.gameThread = null;
        System.gc();
        Display.getDisplay(gm).setCurrent(null);
        gm.destroyApp(true);
    }
}
