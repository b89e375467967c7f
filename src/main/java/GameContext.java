import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * A Canvas that also implements Runnable, so its run() can be handed to a Thread and drive the
 * game from outside the UI event callbacks.
 *
 * Drawing code assumes a fixed 240x320 screen. Anchor 20 is TOP|LEFT, 33 BOTTOM|HCENTER, 17 and
 * 1|16 TOP|HCENTER.
 *
 * One Canvas and Runnable that holds the shop tabs, the crafting list, the battle phases and tile
 * collision; most of its state is int codes kept in the fields below.
 *
 * The canvas runs the whole game loop on its own thread. state selects which screen reads input
 * each frame.
 *
 * Canvas that owns key input, resource loading, save serialization and drawing helpers, all for a
 * fixed 240x320 screen.
 */
public final class GameContext extends Canvas implements Runnable {
    /**
     * Drawn full screen on the exit and more-games confirmation (state 21), under the soft-key
     * labels, and loaded once in the constructor.
     */
    private Image exitImage;
    /**
     * Two icons loaded in the constructor; drawSettings shows entry 0 while musicOn is 1 and entry
     * 1 otherwise, so the icon always matches the on/off text beside it.
     */
    private Image[] soundIcons;
    /**
     * Loaded once in the constructor and never touched by unloadScene; drawSoftKeyIcons puts entry
     * 0 in the bottom-left corner and entry 1 in the bottom-right corner.
     */
    private Image[] softKeyIcons;
    /**
     * Vertical offset of the about text in pixels. The about and help states change it in steps of
     * 3, and resetCursors sets it back to 0 whenever a list screen opens or closes.
     */
    private int noticeScrollY;
    private String[] noticeLines;
    /**
     * About-screen text. '\n' separates its lines, and drawAbout also wraps any line that is wider
     * than 160 pixels in smallFont.
     */
    private String copyrightNotice = "\u793a\u4f8b\u6e38\u620f\u4e3a\u6fc0\u6597\u4e4b\u5f02\u65cf\u7684\u706d\u4ea1\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002\u793a\u4f8b\u6e38\u620f\u6388\u6743\u6837\u677f\u7f51\u7edc\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002\u6837\u677f\u7f51\u7edc\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u3002\n\u8fd0\u8425\u5546\uff1a\n\u6837\u677f\u7f51\u7edc\u6709\u9650\u516c\u53f8\n\u7b80\u79f0\uff1a\u6837\u677f\u7f51\u7edc\n\u5ba2\u670d\u7535\u8bdd\uff1a\n000-00000000\n\u5ba2\u670d\u90ae\u7bb1\uff1a\nservice@operator.example\n";
    private int imageLoadError;
    private boolean paused = false;
    private boolean soundEnabled = false;
    private boolean dirty = false;
    /**
     * Set to true when settings, help or about is opened from the main menu and to false when
     * opened from the in-game menu; leaving those screens returns to state 2 or state 3
     * accordingly.
     */
    private boolean fromMenu;
    /**
     * Screen code read by both paint and run: -1 and 19 settings, 1 loading, 2 main menu, 3
     * in-game menu, 4 map, 5 game over, 6 ending, 7 paused, 8 about, 9 help, 10 town, 17 battle,
     * 18 intro, 20 quit-to-menu confirmation, 21 exit pages, 22 more-games page. Apart from
     * loadScene's temporary switch to 1, it changes through setState so stale key bits are dropped
     * at the same time.
     */
    private int state;
    /**
     * Current overworld, 0 to 2. It picks the map file, the tile images, the collision rules and
     * markers, the start position, the area name in the title bar and the exit destination. It is
     * saved as a single byte.
     */
    private byte areaIndex;
    /**
     * Camera position in map pixels. The map state recomputes it every frame from the hero's
     * position, so the values read from a save are overwritten on the first map frame.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * Set by the exit and more-games screens; the run loop tests it once per frame, and when it is
     * true the loop ends and the MIDlet is shut down.
     */
    private boolean exitRequested = false;
    //这些是与战斗相关的参数-----------------------------------------
    private Hero battleHero;
    /**
     * One Enemy per entry of the chosen monsterLayout row, in the same order. unloadScene(11)
     * nulls the entries but keeps the array, and drawBattle and updateBattle skip null entries.
     */
    private Enemy[] units;
    /**
     * It is static, so it is created once per class load. It is used to wrap and
     * measure text, and the constructor sets it on the frame buffer's Graphics to draw it.
     */
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Only one player exists at a time, because playMusic always calls stopMusic before it creates
     * another.
     */
    private Player player;
    /**
     * The title scene images (scene 13) are this one, blinkIcon and menuArrowImage;
     * unloadScene(13) frees all three together.
     */
    private Image logoImage;
    private Image blinkIcon;
    private Image menuArrowImage;
    /**
     * Ground tile images for the current area, indexed by the low byte of each mapTiles cell;
     * drawMap skips any index past the end.
     */
    private Image[] groundTiles;
    /**
     * Object tile images, indexed by the second byte of each mapTiles cell. Index 0 means the cell
     * has no object, and drawMap never draws it.
     */
    private Image[] objectTiles;
    /**
     * Entry 0 is the walking strip of 20-pixel frames used on the map, in the town and on the
     * armour tab; entry 1 is the digging strip, which drawMap cuts into two frames of half its
     * width.
     */
    private Image[] characterImages = new Image[2];
    /**
     * Battle images passed as a whole to the Hero constructor; loaded by scene 11 and cleared
     * element by element when that scene is unloaded.
     */
    private Image[] heroImages;
    //下面是关于shopbg的图像------------------------------------------
    private Image townBackground;
    /**
     * One sheet holding every town NPC frame side by side; spriteSizes gives each frame's width
     * and its left edge in the sheet.
     */
    private Image npcImage;
    /**
     * Armour icons indexed by shop rows 0 to 21, the same index used by armorNames, shopTable and
     * counts.
     */
    private Image[] itemIcons;
    /**
     * Digit strips for drawNumber, one per glyph size. Each strip is a row of equal-width glyphs
     * starting with 0, so digit d sits d glyph widths from the strip's left edge.
     */
    private Image[] digitImages = new Image[3];
    /**
     * Highlight drawn over the current tab in the shop and on the status screen.
     */
    private Image cursorImage;
    /**
     * Background drawn under every tab of the shop and of the status screen.
     */
    private Image smallLabelImage;
    /**
     * Shown centred at the top of the item-socket tab. Scene 10 keeps a copy that is already
     * loaded, while scene 12 always loads it again.
     */
    private Image weaponImage;
    /**
     * Indexed by the enemy type taken from monsterLayout. Scene 11 fills entries 0 and 2, and
     * unloadScene leaves this array alone, so the images stay after a battle.
     */
    private Image[] monsterImages = new Image[3];
    /**
     * Portrait drawn on the first status tab.
     */
    private Image portraitImage;
    //下面是关于物品图标的图像-----------------------------------
    private Image[] effectImages;
    /**
     * One icon per gemNames entry, so entry i goes with counts[22 + i], itemPrices[i] and shop row
     * 22 + i.
     */
    private Image[] gemIcons;
    /**
     * Icons for the two restore potions, whose stacks are counts[37] and counts[38].
     */
    private Image[] potionIcons;
    /**
     * True while the quest tab shows the full text of the selected quest. While it is set, tab
     * switching is blocked and up and down scroll that text instead of moving the selection.
     */
    private boolean detailMode = false;
    /**
     * Battle HUD strip, drawn with its bottom-left corner at the bottom-left of the screen.
     */
    private Image bottomBar;
    /**
     * One sheet cut into two pieces by clipping in drawBattleHud: a 29x12 piece near the level
     * number and a 29x24 piece at the bottom.
     */
    private Image hudLabelsImage;
    public Image[] skillImages = new Image[3];
    private Image enemyIconImage;
    public Image shadowImage;
    /**
     * Two 9-pixel potion icons side by side, shown beside the two potion counts in battle.
     */
    private Image potionHudImage;
    /**
     * Column of stat labels drawn beside the six stat bars on the first status tab.
     */
    private Image statLabelsImage;
    /**
     * Marker drawn above the town walker while an NPC is within reach.
     */
    private Image hintIcon;
    /**
     * Bar along the top edge, used for the map's area name and the town's name.
     */
    private Image titleBarImage;
    /**
     * Prompt icon shown while a screen waits for any key.
     */
    private Image waitKeyIcon;
    /**
     * Frame drawn over the message box at the bottom of the map.
     */
    private Image dialogUiImage;
    //文字框声明
    private String[] introLines;
    /**
     * Help text lines, built once in loadScene(99) from a '|'-separated string and wrapped at 160
     * pixels.
     */
    private String[] infoLines;
    /**
     * Script queue used by the map state. Whenever controlMode is 0 the front element is read and
     * removed, and an empty queue gives control back to the player.
     */
    private Vector scriptCommands = new Vector<>();
    /**
     * Labels read by index; the first status tab shows entries 3 and 4 next to playerStats[3] and
     * playerStats[4].
     */
    private String[] statNames = {"\u751f\u547d", "\u9b54\u529b", "\u7b49\u7ea7", "\u653b\u51fb", "\u9632\u5fa1", "\u4f53\u8d28", "\u529b\u91cf", "\u901f\u5ea6", "\u683c\u6321", "\u547d\u4e2d", "\u50a8\u5bb9"};
    /**
     * Twenty-two names, one per shop row 0 to 21, parallel to armorEffects, armorDescriptions,
     * itemIcons, shopTable and counts[0..21]; adding a piece means extending all of them together.
     */
    private String[] armorNames = {"\u7b80\u6613\u80f8\u94e0", "\u81f4\u5bc6\u97e7\u94c1", "\u65e0\u754f\u80f8\u7532", "\u5f71\u94c1\u677f\u7532", "\u661f\u4e91\u677f\u7532", "\u82f1\u96c4\u62a4\u7532", "\u6697\u5149\u80f8\u94e0", "\u666e\u901a\u4fbf\u978b", "\u50a8\u80fd\u8f7b\u9774", "\u8ffd\u98ce\u80eb\u7532", "\u661f\u4e91\u6f2b\u6b65", "\u5149\u4e4b\u8e2a", "\u65b0\u5175\u62a4\u8155", "\u5f3a\u97e7\u62a4\u8155", "\u5927\u5730\u4e4b\u529b", "\u8fd1\u536b\u81c2\u7532", "\u5149\u6655\u4e4b\u73af", "\u5b88\u62a4\u4e4b\u6212", "\u679c\u6562\u5fbd\u7ae0", "\u661f\u8fb0\u4e4b\u529b", "\u6708\u534e\u6307\u73af", "\u9ed1\u6d1e\u80fd\u91cf"};
    private String[] armorEffects = {"\u9632\u5fa1+3", "\u9632\u5fa1+6", "\u9632\u5fa1+9", "\u9632\u5fa1+15\uff0c\u79fb\u52a8-1", "\u9632\u5fa1+18\uff0c\u79fb\u52a8-2", "\u9632\u5fa1+20", "\u9632\u5fa1+24", "\u9632\u5fa1+1", "\u9632\u5fa1+2", "\u9632\u5fa1+4\uff0c\u79fb\u52a8+1", "\u9632\u5fa1+5\uff0c\u79fb\u52a8+2", "\u9632\u5fa1+7\uff0c\u79fb\u52a8+3", "\u9632\u5fa1+1\uff0c\u683c\u6863+1", "\u9632\u5fa1+2\uff0c\u683c\u6863+2", "\u9632\u5fa1+3\uff0c\u683c\u6863+4", "\u9632\u5fa1+6\uff0c\u683c\u6863+4", "\u9632\u5fa1+8\uff0c\u683c\u6863+6", "\u9632\u5fa1+1", "\u9632\u5fa1+2\uff0c\u547d\u4e2d+1", "\u9632\u5fa1+3\uff0c\u547d\u4e2d+2", "\u9632\u5fa1+4\uff0c\u547d\u4e2d+3", "\u9632\u5fa1+6\uff0c\u547d\u4e2d+4"};
    private String[] armorDescriptions = {"\u7b80\u5355\u7684\u80f8\u90e8\u62a4\u5177\uff0c\u9632\u5fa1+3", "\u7ecf\u8fc7\u7279\u6b8a\u953b\u9020\u7684\u9ad8\u7ea7\u80f8\u7532,\u9632\u5fa1+6", "\u9876\u7ea7\u953b\u9020\u5e08\u7cbe\u5fc3\u9524\u70bc\u7684\u6770\u4f5c,\u9632\u5fa1+9", "\u7b28\u91cd\u4f46\u5f3a\u6709\u529b\u7684\u62a4\u7532\uff0c\u9632\u5fa1+15\uff0c\u79fb\u52a8-1", "\u523b\u6709\u5b87\u5b99\u4e2d\u53e4\u8001\u795e\u79d8\u5492\u6587\u7684\u91cd\u7532\uff0c\u9632\u5fa1+18\uff0c\u79fb\u52a8-2", "\u6d41\u4f20\u4e45\u8fdc\u7684\u4f20\u8bf4\u52c7\u58eb\u4e4b\u7532\uff0c\u9632\u5fa1+20", "\u5728\u9ed1\u6697\u4e2d\u95ea\u8000\u5e7d\u5e7d\u4eae\u5149\u7684\u795e\u5947\u62a4\u7532\uff0c\u9632\u5fa1+24", "\u4e0d\u751a\u7262\u56fa\u7684\u666e\u901a\u978b\u5b50\uff0c\u9632\u5fa1+1", "\u80fd\u591f\u62b5\u5fa1\u4e00\u5b9a\u7684\u51b2\u51fb\uff0c\u9632\u5fa1+2", "\u7a7f\u4e0a\u540e\u5065\u6b65\u5982\u98de\uff0c\u9632\u5fa1+4\uff0c\u79fb\u52a8+1", "\u5927\u5e45\u63d0\u9ad8\u79fb\u52a8\u901f\u5ea6\u7684\u8db3\u5177\uff0c\u9632\u5fa1+5\uff0c\u79fb\u52a8+2", "\u4e0a\u53e4\u7684\u82f1\u96c4\u7a7f\u7740\u5b83\u5bfb\u627e\u5149\u7684\u8e2a\u8ff9\uff0c\u9632\u5fa1+7\uff0c\u79fb\u52a8+3", "\u65b0\u5175\u7684\u7b80\u5355\u62a4\u5177\uff0c\u9632\u5fa1+1\uff0c\u683c\u6863+1", "\u9ad8\u97e7\u6027\u7684\u7279\u6b8a\u6750\u6599\u9020\u5c31\u7684\u62a4\u8155\uff0c\u9632\u5fa1+2\uff0c\u683c\u6863+2", "\u7528\u7cbe\u5999\u7684\u624b\u827a\u4f5c\u51fa\u6765\u7684\u8f7b\u4fbf\u9632\u5177\uff0c\u9632\u5fa1+3\uff0c\u683c\u6863+4", "\u8001\u7ec3\u7684\u7cbe\u9510\u6218\u58eb\u4f7f\u7528\u7684\u9632\u5177\uff0c\u9632\u5fa1+6\uff0c\u683c\u6863+4", "\u8000\u773c\u7684\u5149\u8292\u95ea\u8000\u7740\u5b83\u7684\u7075\u6027\uff0c\u9632\u5fa1+8\uff0c\u683c\u6863+6", "\u91d1\u5c5e\u7684\u6212\u6307\uff0c\u9632\u5fa1+1", "\u52c7\u6562\u7684\u4eba\u914d\u6234\u7684\u8bc1\u660e\uff0c\u9632\u5fa1+2\uff0c\u547d\u4e2d+1", "\u53d7\u5230\u795e\u7684\u5e87\u62a4\u7684\u6212\u6307\uff0c\u9632\u5fa1+3\uff0c\u547d\u4e2d+2", "\u6708\u4eae\u7684\u5149\u8f89\u4e0b\u53d8\u5f97\u4e0d\u53ef\u601d\u8bae\uff0c\u9632\u5fa1+4\uff0c\u547d\u4e2d+3", "\u6697\u5f71\u4e2d\u9690\u85cf\u7740\u96be\u4ee5\u6349\u6478\u7684\u529b\u91cf\uff0c\u9632\u5fa1+6\uff0c\u547d\u4e2d+4"};
    /**
     * Names of the socketable items, parallel to itemEffects, itemBonuses, effectImages and
     * counts[39..46].
     */
    private String[] itemNames = {"\u78b0\u89e6\u4e4b\u51fb", "\u70c8\u706b\u4e4b\u606f", "\u6781\u51b0\u4e4b\u89e6", "\u96f7\u9706\u5370\u8bb0", "\u9b54\u7faf\u7684\u9707\u6012", "\u5165\u9aa8\u4e4b\u8150\u8680", "\u7a33\u56fa\u4e4b\u529b", "\u9057\u5fd8\u4e4b\u540d"};
    private String[] itemEffects = {"\u653b\u51fb+2,\u91cd\u51fb+1", "\u547d\u4e2d+2,\u62e5\u6709\u70c8\u7130\u7279\u6280", "\u653b\u51fb+4,\u62e5\u6709\u5bd2\u971c\u7279\u6280", "\u653b\u51fb+4\uff0c\u79fb\u52a8+1\uff0c\u62e5\u6709\u96f7\u7535\u7279\u6280", "\u653b\u51fb+4\uff0c\u547d\u4e2d+1\uff0c\u62e5\u6709\u51fb\u6655\u7279\u6280", "\u653b\u51fb+1\uff0c\u62e5\u6709\u6dec\u6bd2\u7279\u6280", "\u9632\u5fa1+8\uff0c\u683c\u6321+4\uff0c\u79fb\u52a8+2", "\u653b\u51fb+4\uff0c\u683c\u6321+1\uff0c\u9632\u5fa1,\u79fb\u52a8,\u547d\u4e2d\u5404+2"};
    /**
     * One row of five bonus values per itemNames entry (8 rows). A new item needs a name, an
     * effect string and a row here.
     * One row per equipment id from 39; the columns add to stats 3, 4, 8, 7 and 9.
     */
    private int[][] itemBonuses = {{2, 0, 0, 0, 0}, {0, 0, 0, 0, 2}, {4, 0, 0, 0, 0}, {4, 0, 0, 1, 0}, {4, 0, 0, 0, 1}, {1, 0, 0, 0, 0}, {0, 8, 4, 2, 0}, {4, 2, 1, 2, 2}};
    /**
     * Full text of each quest, parallel to questTitles; the quest tab shows entry scrollOffset +
     * visibleRow in its detail view.
     */
    private String[] questTexts = {"1.\u53bb\u907f\u96be\u8005\u5927\u5385\u627e\u536b\u5175\u6258\u5c3c\u8981\u4e00\u53ea\u80fd\u91cf\u4eea\u8868\u30022.\u56de\u661f\u75d5\u5e7f\u573a\u628a\u4eea\u8868\u4ea4\u7ed9\u5a01\u5c14\u68ee\u957f\u5b98\u30023.\u524d\u5f80\u4e1c\u5317\u9762\u7684\u4f20\u9001\u70b9\u3002", "1.\u7ed9\u963f\u745e\u65af1000G\u6362\u53d6\u4ecb\u7ecd\u4fe1\u3002", "1.\u53bb\u6697\u5149\u96a7\u9053\u627e\u5362\u4fee\u65af\u8981\u5145\u80fd\u6c34\u6676\u30022.\u627e\u5f71\u4e4b\u80fd\u91cf\u5ba4\u7684\u79d1\u5b66\u5bb6\u5e03\u96f7\u7eb3\u7d22\u8981\u5149\u6676\u7c89\u30023.\u752850\u4e2a\u661f\u5149\u8424\u77f3\u6362\u53d6\u5149\u6676\u7c89\u30024.\u628a\u5149\u6676\u7c89\u9001\u7ed9\u5362\u4fee\u65af\u6362\u5145\u80fd\u6c34\u6676\u30025.\u56de\u5230\u6e56\u7554\u9547\u627e\u5bfc\u5e08\u57c3\u56e0\u987f\u8be2\u95ee\u6709\u5173\u80fd\u91cf\u6e90\u7684\u79d8\u5bc6\u3002", "1.\u6740\u6b7b\u524d\u54e8\u8425\u5730\u7684\u901a\u7f09\u72af\u8428\u7b54\u7a46\u30022.\u56de\u5230\u673a\u68b0\u8981\u585e\u5411\u9ad8\u56fe\u65af\u62a5\u544a\u3002", "1.\u6740\u6b7b\u9690\u85cf\u5728\u6218\u5730\u519b\u6821\u7684\u90e8\u843d\u95f4\u8c0d\u30022.\u56de\u5230\u53d8\u5f02\u8981\u585e\u5411\u5c71\u7279\u62a5\u544a\u3002", "1.\u62e5\u6709\u4eba\u6c11\u519b\u5370\u8bb0\u30022.\u6536\u96c6\u519b\u7528\u7269\u8d44", "1.\u53bb\u661f\u5c18\u77ff\u6d1e\u6536\u96c6\u7a33\u56fa\u4e4b\u80fd\u30022.\u7528\u7a33\u56fa\u4e4b\u80fd\u5524\u9192\u529b\u91cf\u3002", "1.\u53bb\u661f\u5c18\u77ff\u6d1e\u6536\u96c6\u661f\u6708\u4e4b\u80fd\u30022.\u7528\u661f\u6708\u4e4b\u80fd\u5524\u9192\u529b\u91cf\u3002", "1.\u53bb\u6697\u5149\u96a7\u9053\u51fb\u8d25\u654c\u4eba\u7684\u673a\u68b0\u5175\u5148\u9063\u961f\u3002"};
    /**
     * Names of the fifteen gems. Entry i is counted in counts[22 + i], sold as shop row 22 + i and
     * used as material index i in exchangeMaterials.
     */
    private String[] gemNames = {"\u661f\u9668\u77f3", "\u6708\u9668\u77f3", "\u8d64\u4e91\u77f3", "\u9752\u4e91\u77f3", "\u661f\u5149\u8424\u77f3", "\u86db\u7259", "\u5149\u739b\u7459", "\u9ed1\u73cd\u73e0", "\u7fe1\u7fe0", "\u865a\u7a7a\u94bb\u77f3", "\u7d2b\u6c34\u6676", "\u53e4\u4ee3\u9057\u7269", "\u9676\u4fd1", "\u56fe\u817e", "\u708e\u94c1"};
    private String[] gemDescriptions = {"\u7a00\u6709\u7684\u91d1\u5c5e\u8d28\u5730\u7684\u9668\u77f3", "\u8d28\u5730\u67d4\u8f6f\u7684\u9ad8\u5bc6\u5ea6\u9668\u77f3", "\u6709\u7740\u4e91\u5f69\u7eb9\u8def\u7684\u7ea2\u8272\u77f3\u5934", "\u6709\u7740\u4e91\u5f69\u7eb9\u8def\u7684\u9752\u8272\u77f3\u5934", "\u95ea\u8000\u7740\u5149\u8f89\u7684\u795e\u79d8\u77ff\u77f3", "\u53d8\u5f02\u8718\u86db\u7684\u7259\u9f7f", "\u7ea2\u8272\u7684\u5b9d\u77f3", "\u4e73\u767d\u8272\u7684\u5b9d\u77f3", "\u7eff\u8272\u7684\u5b9d\u77f3", "\u5bcc\u542b\u80fd\u91cf\u7684\u65e0\u6687\u5b9d\u77f3", "\u7d2b\u8272\u7684\u77ff\u7269\u7ed3\u6676", "\u53e4\u4ee3\u5e1d\u56fd\u7684\u9057\u7269", "\u53e4\u4ee3\u796d\u7940\u7684\u7528\u5177", "\u53e4\u4ee3\u796d\u7940\u7684\u8c61\u5f81", "\u7f55\u89c1\u7684\u706b\u6027\u91d1\u5c5e"};
    /**
     * Names of the two potions, parallel to potionDescriptions; they are counted in counts[37] and
     * counts[38].
     */
    private String[] potionNames = {"\u4f53\u529b\u6062\u590d\u5242", "\u9b54\u529b\u6062\u590d\u5242"};
    private String[] potionDescriptions = {"\u80fd\u591f\u56de\u590d\u4e00\u5b9a\u4f53\u529b\u7684\u836f\u5242", "\u80fd\u591f\u56de\u590d\u8f83\u591a\u9b54\u529b\u7684\u836f\u5242"};
    /**
     * Fifteen prices, one per gemNames entry, in the same order.
     * itemPrices[i] is the price of shop row 22 + i, so its 15 entries must match the gem range.
     * Prices for shop rows 22..36, indexed by row - 22. Also the range rewardItem is shifted into.
     */
    private int[] itemPrices = {2000, 600, 150, 100, 15, 30, 500, 500, 800, 1000, 1500, 500, 300, 300, 500};
    /**
     * Nineteen pairs, as many rows as exchangeMaterials and exchangeAmounts, so all three must stay the same
     * length. The first value is 0, 1 or 2. Under 0 the second value goes up to 21, and under 2 it
     * goes up to 7.
     * Each row is {kind, index}: kind 0 indexes itemIcons/armorNames, kind 1
     * potionIcons/potionNames, kind 2 effectImages/itemNames. Rows also index exchangeMaterials and
     * exchangeAmounts, so those need at least as many rows.
     * Each row is {kind, index}; updateBuild turns it into an item id.
     */
    private int[][] exchangeItems = {{0, 4}, {0, 5}, {0, 6}, {0, 10}, {0, 11}, {0, 15}, {0, 16}, {0, 20}, {0, 21}, {1, 0}, {1, 1}, {2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {2, 5}, {2, 6}, {2, 7}};
    /**
     * Gem indexes 0 to 14 needed for each exchangeItems row. updateBuild and drawExchange read the
     * owned amount at counts[22 + gem] and the needed amount at the same position in the matching
     * exchangeAmounts row.
     */
    private int[][] exchangeMaterials = {{2, 3, 4, 5, 14}, {1, 2, 4, 5, 14}, {0, 1, 4, 5, 14}, {4, 5, 6, 10, 14}, {2, 4, 5, 7, 9}, {3, 4, 5, 8, 12}, {1, 4, 5, 11, 13}, {2, 4, 5, 10, 14}, {0, 1, 4, 5, 9}, {4, 5}, {4, 5}, {3, 8, 9, 13}, {0, 6, 9, 11, 14}, {1, 7, 10, 12}, {1, 3, 9, 11}, {6, 7, 8, 9}, {0, 1, 5, 8, 10}, {0, 1, 2, 3, 14}, {0, 1, 9, 10, 11}};
    /**
     * Rows also vary between two, four and five entries. Row lengths do not always match the same
     * row of exchangeMaterials; row 15, for example, has five here and four there.
     */
    private int[][] exchangeAmounts = {{4, 4, 10, 8, 1}, {2, 6, 20, 16, 2}, {1, 3, 30, 24, 4}, {16, 6, 2, 4, 2}, {2, 32, 12, 4, 2}, {8, 20, 10, 2, 2}, {4, 12, 24, 2, 2}, {6, 24, 30, 6, 1}, {1, 2, 40, 32, 1}, {10, 10}, {20, 10}, {16, 12, 4, 10}, {2, 4, 2, 6, 10}, {6, 8, 10, 6}, {10, 12, 6, 4}, {8, 8, 8, 6, 8}, {1, 4, 100, 6, 10}, {2, 4, 12, 12, 6}, {1, 2, 1, 4, 2}};
    /**
     * Dialogue pages loaded from a resource and indexed by dialogIndex; drawTown checks the index
     * against the length before drawing, and a failed load leaves this null.
     */
    private String[] dialogTexts;
    /**
     * Indexes used by this code: 0 health and 1 mana, refilled to 100 + 10 * [5] and 10 * [10]; 2
     * level; 3 and 4 the values raised by equipment and shown on the first tab; 5 to 10 the bar
     * stats; 11 experience, checked against levelCosts; and 12 money. All thirteen are saved.
     */
    public int[] playerStats = new int[13];
    /**
     * Fixed at 47 counters. Anything that reads or writes this array has to keep to indexes 0..46.
     * Slots 22 to 38 hold owned gems (22 + 0..14) and potions (37, 38); slots from 39 up are owned
     * effect items, so counts[39 + k] matches effectImages[k].
     * Indexed by item id: materials for crafting start at 22, 37 and 38 are restore stacks, 39 to
     * 46 are equipment.
     * Indexed by shop row 0..38 and by reward rolls 22..36. All 47 entries are saved.
     */
    private int[] counts = new int[47];
    /**
     * Four slots, matching the four entries in equipSlots and equipSlotPositions.
     * Zero means an empty socket; any other value is a counts index of 39 or more, turned into an
     * effectImages index by subtracting 39.
     * Equipment id worn in each slot, 0 when empty.
     */
    public byte[] equipped = new byte[4];
    /**
     * One row per shop row 0 to 21: {equipment slot 0 to 3, bonus to playerStats[4], bonus to
     * playerStats[8], bonus to playerStats[7], bonus to playerStats[9], price}. Equipping
     * subtracts the old row's four bonuses before it adds the new row's.
     */
    private int[][] shopTable = {{0, 3, 0, 0, 0, 40}, {0, 6, 0, 0, 0, 100}, {0, 9, 0, 0, 0, 250}, {0, 15, 0, -1, 0, 600}, {0, 18, 0, -2, 0, 1500}, {0, 20, 0, 0, 0, 4000}, {0, 24, 0, 0, 0, 10000}, {1, 1, 0, 0, 0, 30}, {1, 2, 0, 0, 0, 180}, {1, 4, 0, 1, 0, 660}, {1, 5, 0, 2, 0, 3000}, {1, 7, 0, 3, 0, 7400}, {2, 1, 1, 0, 0, 60}, {2, 2, 2, 0, 0, 200}, {2, 3, 4, 0, 0, 700}, {2, 6, 4, 0, 0, 3200}, {2, 8, 6, 0, 0, 9000}, {3, 1, 0, 0, 0, 100}, {3, 2, 0, 0, 1, 400}, {3, 3, 0, 0, 2, 2400}, {3, 4, 0, 0, 3, 5600}, {3, 6, 0, 0, 3, 12000}};
    /**
     * -1 marks an empty equipment slot; any other value indexes itemIcons. Entry i is drawn at
     * equipSlotPositions[i].
     * shopTable id held in each slot; -1 marks an empty slot.
     */
    private byte[] equipSlots = new byte[4];
    /**
     * Four x, y pairs, one per entry of equipped and equipSlots.
     * Screen x,y of each equipment slot, one row per equipSlots entry.
     */
    private int[][] equipSlotPositions = {{105, 33}, {83, 44}, {102, 71}, {130, 53}};
    /**
     * Twelve story flags; a flag counts as set only when it holds 99. Flag 0 allows digging, flag
     * 3 opens the exit of area 0 and flag 4 opens the town behind entrance -7. All twelve are
     * saved.
     */
    private byte[] questFlags = new byte[12];
    /**
     * Set by openRecordStore and shared by loading and saving; only the loading path closes it
     * again.
     */
    private RecordStore recordStore;
    public GameMIDlet midlet;
    /**
     * Static, so it outlives any one instance. paint draws nothing until the constructor has built
     * the back buffer and set this flag.
     */
    private static boolean initialized = false;
    /**
     * Static back buffer and its Graphics. Every draw method paints here, and paint copies the
     * finished buffer to the screen in one call.
     */
    private static Image frameBuffer;
    private static Graphics screenGraphics;
    /**
     * Scene id last passed to loadScene, which unloads it on its next call. It starts at 0, a
     * value that unloadScene ignores.
     */
    private int currentScene;
    /**
     * Sums set by setupBattle from each enemy's initialHealth and maxHealth; settleBattle(1) pays
     * each sum once per remaining non-null unit.
     */
    private int goldReward;
    private int expReward;
    /**
     * Ten town names. The town title shows entry -eventResult - 1, so entrance -1 shows entry 0
     * and entrance -10 shows entry 9.
     */
    private String[] mapNames = {"\u661f\u75d5\u5e7f\u573a", "\u907f\u96be\u8005\u5927\u5385", "\u524d\u54e8\u8425\u5730", "\u6218\u5730\u519b\u6821", "\u6697\u6708\u5c9b", "\u5f71\u4e4b\u80fd\u91cf\u5ba4", "\u6697\u5149\u96a7\u9053", "\u5f02\u53d8\u8981\u585e", "\u673a\u68b0\u8981\u585e", "\u661f\u5c18\u77ff\u6d1e"};
    /**
     * One int per 16x16 cell, indexed [row][column]. The low byte is the ground tile and the next
     * byte the object tile.
     */
    private int[][] mapTiles;
    /**
     * Same shape as mapTiles: 0 walkable, 101 blocked, 110 an area exit and negative values town
     * entrances. findClearance copies any non-zero value it runs into to lastTile.
     */
    private int[][] collisionMap;
    /**
     * Map size in pixels (cells times 16), used to clamp the camera and to keep the movement
     * probes inside the map.
     */
    private int mapWidth;
    private int mapHeight;
    private Thread gameThread;
    /**
     * Found among the current player's controls; playMusic sets its level from musicVolume each
     * time music starts.
     */
    private VolumeControl volumeControl;
    private Control[] playerControls;
    /**
     * Music volume in steps of 15 from 0 to 150, changed only on the settings screen.
     */
    public static int musicVolume = 0;
    /**
     * Number of lit volume cells, 0 to 10, moved together with musicVolume.
     */
    public static int volumeStep = 0;
    /**
     * Music on (1) or off (0); playMusic plays only while it is 1.
     */
    public static int musicOn;
    //主菜单
    private String[] menuItems = {"新游戏", "载入进度", "更多游戏", "游戏设置", "帮助", "关于", "退出"};
    /**
     * Frames since start, wrapping to 0 after 999999. drawMainMenu shows blinkIcon on frames whose
     * count ends in 0 to 4.
     */
    private int frameCount;
    /**
     * Page of the exit screen: 0 asks for confirmation, and 1 is a second page whose two buttons
     * both end the game.
     */
    private int exitPage;
    //游戏中菜单
    private String[] gameMenuItems = {"返回游戏", "保存记录", "设置", "帮助", "返回主菜单"};
    /**
     * Row 0 holds each NPC frame's width in npcImage and row 1 its left edge. Every edge is the
     * previous edge plus the previous width: 0 + 21 = 21, 21 + 24 = 45, and so on up to 147 + 21 =
     * 168.
     */
    private int[][] spriteSizes = {{21, 24, 20, 28, 30, 24, 21, 21}, {0, 21, 45, 65, 93, 123, 147, 168}};
    private int spriteHeight = 48;
    /**
     * Set by initHotspots as four parallel rows. Column i describes one NPC, and both drawNpcs and
     * the town update read it.
     */
    private int[][] hotspots;
    private int tradeIndex = 0;
    private String[] tradeTabNames = {"买入", "卖出"};
    /**
     * Shop confirmation state: -1 browsing, 1 asking for confirmation, 2 done, 3 not enough money,
     * 5 nothing to sell.
     */
    private int tradeResult = -1;
    /**
     * Exchange panel state: -1 browsing, 1 asking for confirmation, 2 done, 3 materials missing.
     */
    private int exchangeResult = -1;
    /**
     * Tab index shared by the shop (0 buy, 1 sell) and the status screen (0 to 4); resetCursors
     * sets it back to 0.
     */
    private byte currentTab = 0;
    private String[] tabNames = {"状态", "物品", "道具", "装备", "任务"};//显示的是分栏显示的字符串
    /**
     * Nine quest titles, parallel to questStages and questTexts; the ending screen lists them all.
     */
    private String[] questTitles = {"新兵的考验", "接受现实", "神奇的能量源", "为了人民", "搜寻间谍",
            "长者的启示", "一次升阶", "二次升阶", "变异的机器"};
    private byte[] questStages = new byte[9];
    private int[][] panelOffsets = {{4, 4}, {20, 22}, {120, 4}};
    private Image scrollBackground;
    private int rowHeight = 27;
    /**
     * Position of the sliding title bar: 20 shows it fully and 0 hides it above the screen.
     */
    private int titleBarOffset;
    /**
     * Area names shown in the map title bar, indexed by areaIndex.
     */
    private String[] areaNames = {"避难者营地", "流浪者疆域", "阿尔斯废墟"};
    /**
     * Dig animation: digFrame steps through these entries, which index the two frames of the
     * digging strip.
     */
    private static final int[] digFrames = new int[]{0, 0, 1};
    /**
     * Walk cycles per facing (0 down, 1 right, 2 left, 3 up). Each row is frame, step, frame, step
     * of the walking strip, such as 3, 4, 5, 4 for facing 1.
     */
    private int[][] animTable = {{0, 1, 2, 1}, {3, 4, 5, 4}, {6, 7, 8, 7}, {9, 10, 11, 10}};
    /**
     * Indexes the current animTable row and wraps at its length; facing, below, picks the row.
     */
    private int walkFrame;
    private int facing;
    /**
     * Index into digFrames while digging.
     */
    private int digFrame;
    /**
     * Battle phase: 99 while fighting, 0 start banner, 1 defeat, 2 victory, 3 reward panel, 4 flee
     * question. setupBattle always starts a battle at 0.
     */
    private int battlePhase = 99;
    /**
     * NPC names indexed by hotspot id 0 to 16. The same id selects the conversation case when FIRE
     * is pressed in town.
     */
    private String[] npcNames = {"充能点伙计", "威尔森长官", "道具商人", "幽影商人", "托尼", "农夫",
            "萨答穆", "慈善超人", "军校学生", "费塞尔", "阿瑞斯", "奥斯洛", "布雷纳", "卢修斯", "山特",
            "高图斯", "斯图高"};
    /**
     * 999 means no dialogue is open. Any other value indexes dialogTexts and makes the town take
     * input only for that dialogue.
     */
    private int dialogIndex = 999;
    /**
     * Intro text with '|' line breaks; the leading spaces indent the first line.
     */
    private String introText = "                      \u516c\u51432714|\u6ee1\u76ee\u75ae\u75cd\u7684\u4eba\u7c7b\u661f\u7403\u2026\u2026|\u53d8\u5f02\u7684\u673a\u5668\u4eba\u6a2a\u884c\u8086\u8650\uff0c\u4eba\u7c7b\u5728\u81ea\u5df1\u5236\u9020\u51fa\u6765\u7684\u602a\u7269\u9762\u524d\u5982\u6b64\u7684\u8106\u5f31\u65e0\u529b\uff0c\u4e0d\u6218\u800c\u8d25\u3002|\u4eba\u7c7b\u7684\u547d\u8fd0\u5c06\u4f55\u53bb\u4f55\u4ece\u2026\u2026";
    /**
     * Intro scroll in pixels, raised by one each frame.
     */
    private int scroll = 0;
    /**
     * Main menu selection, 0 to 6.
     */
    private int cursorIndex;
    /**
     * In-game menu selection, 0 to 4. It is reset only when returning to the game or quitting to
     * the main menu.
     */
    private int gameMenuCursor;
    /**
     * Set after a save and cleared when the in-game menu is opened from the map; while it is set,
     * entry 1 shows the success text.
     */
    private boolean saveSucceeded;
    /**
     * Town background x, never positive. It starts at -63 from initHotspots and is reset to 0 when
     * the hero leaves the town.
     */
    private int bgOffset;
    /**
     * Town walker x on screen; the walker itself moves only once the background has stopped
     * scrolling.
     */
    private int walkerX;
    private int townWalkFrame;
    /**
     * Town walk frames: row 0 is used when walking left and row 1 when walking right.
     */
    private int[][] townAnim = {{7, 6, 7, 8}, {4, 3, 4, 5}};
    private int townFacing;
    /**
     * Town panels. The town update checks them in the order shop, build, status, charge point, so
     * only the first one that is set takes input.
     */
    private boolean inShop;
    private boolean inBuild;
    private boolean inStatusScreen;
    private boolean inChargePoint;
    /**
     * Length of the list on the current status tab, taken from tabItemCounts whenever the tab
     * changes.
     */
    private int itemCount;
    /**
     * Absolute selection, used only to place the scroll thumbs; it moves together with visibleRow.
     */
    private int cursor;
    /**
     * Selected row inside the visible window; the selected entry is always scrollOffset +
     * visibleRow.
     */
    private int visibleRow;
    /**
     * Index of the first row shown in the current list.
     */
    private int scrollOffset;
    private int moveY;
    /**
     * Shop rows 0 to 21 that the player owns, in ascending order. It is rebuilt on every status
     * screen update and is null when nothing is owned.
     */
    private int[] availableIds;
    /**
     * Frame and tick of the first status tab; the frame advances once every three updates.
     */
    private int animFrame;
    private int animTick;
    /**
     * True while the socket tab waits for a socket to be picked for the selected item.
     */
    private boolean hasSelection;
    /**
     * Socket 0 to 3, chosen with the left and right keys.
     */
    private int selectedSlot;
    /**
     * Charge point state: 1 offer, 2 bought, 3 not enough money.
     */
    private byte chargePhase = 1;
    /**
     * Hero position in map pixels. The sprite spans playerX to playerX + 16, and the probes in
     * findClearance are measured from this point.
     */
    private int playerX;
    private int playerY;
    /**
     * False on frames where the hero moved; the title bar slides in while it is true.
     */
    private boolean standing = true;
    /**
     * True for the three frames of the dig animation; walking frames pause meanwhile.
     */
    private boolean digging = false;
    /**
     * Frames of movement since the last encounter roll; a roll happens once it passes 20.
     */
    private int stepCount;
    /**
     * Dig result: the raw roll at first, then 0 to 14 when it hit a gem.
     */
    private int rewardItem;
    /**
     * Frames left to show the dig reward panel.
     */
    private int rewardTimer = 0;
    /**
     * -1 player control, 0 fetch the next script command, 1 type out a message, 2 walk to targetX
     * and targetY.
     */
    private int controlMode;
    /**
     * Remaining text of the current message; each new page cuts off the part already shown.
     */
    private String pendingMessage = null;
    /**
     * Number of pendingMessage characters shown so far.
     */
    private int charIndex;
    private int textPhase = 0;
    /**
     * Destination of the current scripted move, in map pixels.
     */
    private int targetX;
    private int targetY;
    /**
     * Experience needed to leave each level: level L costs levelCosts[L - 1], so level 1 needs
     * more than 100.
     */
    private int[] levelCosts = {100, 250, 450, 1000, 1800, 1850, 2900, 3000, 4200, 5500, 6000, 7000, 10000, 15000, 16000,
            17000, 19000, 20000, 30000, 40000, 5000000};
    /**
     * Value of the last blocking cell hit this frame, or 100 after a successful encounter roll. It
     * is copied to eventResult and cleared on every map frame.
     */
    private int lastTile = 0;
    /**
     * Event handled by the map state each frame. A negative value also selects the town layout in
     * initHotspots and the town's name.
     */
    private int eventResult;
    /**
     * Indexed by enemyGroup. Each row lists one encounter's enemies by type, one to three of
     * them.
     */
    private int[][] monsterLayout = {{0, 0, 0}, {0, 2, 0}, {0, 0, 2}, {0, 0, 0}, {0, 0}, {0, 2}, {0, 2}, {0}, {2}, {0, 0}, {2, 2}};
    /**
     * Row of monsterLayout used for the next battle. loadScene(11) and setupBattle both read it,
     * so it must be set before either call.
     */
    private int enemyGroup;
    /**
     * NPC id under the town walker, or -1 when there is none; it starts at 0.
     */
    private int hitIndex = 0;
    /**
     * Position of that NPC before the background shift, used to place its name label.
     */
    private int hitSpotX;
    private int hitSpotY;
    /**
     * Set when talking to NPC 13 while quest 2 is active; NPC 12 requires it.
     */
    private boolean hasKey = false;
    /**
     * Key masks with bits 1024 up, 2048 down, 4096 left, 8192 right, 16384 fire, 65536 left soft
     * key, 32768 right soft key, and 2 and 8 for keys 1 and 3. pressedKeys and releasedKeys last
     * one frame; heldKeys is set while a key stays down.
     */
    private int pressedKeys;
    private int releasedKeys;
    private int heldKeys;
    private int downKeys;
    private int keyJustPressed;
    private int keyJustReleased;
    /**
     * Frames in a row with a key down; once it is above 1, the down keys also count as held.
     */
    private int holdFrames;
    /**
     * Height of smallFont in pixels. All line spacing, and the scroll steps of help and dialogue
     * text, use it.
     */
    private int lineHeight = smallFont.getHeight();
    /**
     * Scroll position in lines for the help text, the dialogues and the quest details, kept
     * between 0 and barMax.
     */
    private int barValue;
    /**
     * Largest useful barValue, recomputed by whichever draw call last measured its text.
     */
    private int barMax;
    /**
     * State to return to when the pause screen closes.
     */
    private int previousState;

    /**
     * Draws the current state into the back buffer made by the constructor, then puts the buffer
     * on screen. State 1 (loading) and states without a screen of their own are a plain fill.
     */
    protected final void paint(Graphics g) {
        // paint can arrive while the constructor rebuilds the buffer; until initialized is set it
        // draws nothing, not even the old frame.
        if (!initialized) {
            return;
        }
        Graphics sg = screenGraphics;
        // The clip is reset first because the draw helpers below change it and do not always
        // restore it.
        sg.setClip(0, 0, 240, 320);
        switch (state) {
            case -1:
            case 19:
                drawSettings(sg);
                break;
            case 2:
                drawMainMenu(sg);
                break;
            case 3:
                drawGameMenu(sg);
                break;
            case 4:
                // The status screen covers the map only when the player has control, so a scripted
                // scene keeps showing the map.
                if (controlMode == -1 && inStatusScreen) {
                    drawStatusScreen(sg);
                } else {
                    drawMap(sg);
                }
                break;
            case 5:
                drawTitledScreen(sg, "游戏结束");
                drawSoftKeyIcons(sg, true, true);
                break;
            case 6:
                drawEnding(sg);
                break;
            case 7:
                drawTitledScreen(sg, "暂停");
                drawSoftKeyIcons(sg, false, true);
                break;
            case 8:
                drawAbout(sg);
                break;
            case 9:
                drawHelp(sg);
                break;
            case 10:
                drawTown(sg);
                break;
            case 17:
                drawBattle(sg);
                break;
            case 18:
                drawIntro(sg);
                break;
            case 20:
                drawTitledScreen(sg, gameMenuItems[4]);
                drawFooter(sg, "确定", "", "返回");
                break;
            case 21:
                // exitPage 0 titles the screen with the exit entry and page 1 with the more-games
                // entry, and the right soft label changes to match.
                drawTitledScreen(sg, exitPage == 0 ? menuItems[6] : menuItems[2]);
                drawImageSafe(sg, exitImage, 0, 0);
                drawFooter(sg, "确定", "", exitPage == 0 ? "返回" : menuItems[6]);
                break;
            case 22:
                drawTitledScreen(sg, menuItems[2]);
                drawFooter(sg, "确定", "", "返回");
                break;
            default:
                // State 1 (loading) and any state without a screen of its own show plain black.
                fillScreen(sg, 0);
                break;
        }
        sg.setClip(0, 0, 240, 320);
        // Copying the finished buffer in one call keeps the screen from showing half-drawn frames.
        g.drawImage(frameBuffer, 0, 0, 20);
    }

    /**
     * Draws the title art with the seven entries 26 pixels apart from y 110. The selected entry is
     * coloured, boxed and flanked by arrows.
     */
    private void drawMainMenu(Graphics g) {
        fillScreen(g, 0);
        drawImageSafe(g, logoImage, 0, 0);
        // At 80 ms per frame the icon is on for about 0.4 s and then off for 0.4 s.
        if (blinkIcon != null && frameCount % 10 < 5) {
            g.drawImage(blinkIcon, 120, 40, 17);
        }
        for (int i = 0; i < menuItems.length; i++) {
            g.setColor(i == cursorIndex ? 13107036 : 8421504);
            g.drawString(menuItems[i], 120, 110 + i * 26, 17);
        }
        g.setColor(13107036);
        // The box starts 3 pixels above the entry text: entry 2 is drawn at y 162 and its box at y
        // 159.
        g.drawRect(70, 107 + cursorIndex * 26, 100, 22);
        if (menuArrowImage != null) {
            // Anchor 10 is RIGHT|VCENTER and anchor 6 is LEFT|VCENTER, so the arrows sit just
            // outside the box's left and right edges.
            g.drawImage(menuArrowImage, 66, 118 + cursorIndex * 26, 10);
            g.drawImage(menuArrowImage, 174, 118 + cursorIndex * 26, 6);
        }
        drawSoftKeyIcons(g, true, true);
    }

    /**
     * A black screen with one line of text in its middle, for the screens that only say where
     * they are and wait for a key.
     */
    private void drawTitledScreen(Graphics g, String title) {
        fillScreen(g, 0);
        g.setColor(13107036);
        g.drawString(title, 120, 150, 17);
    }

    /**
     * Settings screen: the music icon and its on/off text, ten volume cells, and arrows showing
     * that left and right change the volume.
     */
    private void drawSettings(Graphics g) {
        drawTitledScreen(g, menuItems[3]);
        drawImageSafe(g, soundIcons[musicOn == 1 ? 0 : 1], 60, 190);
        g.setColor(16777215);
        g.drawString(musicOn == 1 ? "开" : "关", 100, 190, 20);
        // Ten cells, one per volume step of 15.
        for (int i = 0; i < 10; i++) {
            // Cell i is lit while i < volumeStep, so volumeStep 3 lights cells 0, 1 and 2.
            g.setColor(i < volumeStep ? 13107036 : 5789784);
            g.fillRect(45 + i * 15, 230, 12, 12);
        }
        g.setColor(16777215);
        g.drawString("<", 30, 228, 20);
        g.drawString(">", 200, 228, 20);
        drawSoftKeyIcons(g, true, true);
    }

    /**
     * Draws one frame of a strip whose frames are all frameWidth wide, with its bottom at y.
     */
    private static void drawStripFrame(Graphics g, Image strip, int frame, int frameWidth, int x, int y) {
        if (strip != null) {
            // Frame 2 of a 20-pixel strip at x 100 is drawn with the strip at x 60, so only strip
            // columns 40 to 59 show through the clip at 100 to 119.
            g.setClip(x, y - strip.getHeight(), frameWidth, strip.getHeight());
            g.drawImage(strip, x - frame * frameWidth, y - strip.getHeight(), 20);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Draws the visible tiles, the hero, the sliding title bar, the dig reward and the message box
     * in that order, so each later item covers the earlier ones.
     */
    private void drawMap(Graphics g) {
        fillScreen(g, 0);
        if (mapTiles != null) {
            // Only rows and columns touching the 240x320 view are drawn: scrollY 40 gives rows 2
            // to 22, and drawing stops earlier at the map edge.
            for (int y = scrollY / 16; y <= (scrollY + 320) / 16 && y < mapTiles.length; y++) {
                for (int x = scrollX / 16; x <= (scrollX + 240) / 16 && x < mapTiles[y].length; x++) {
                    int ground = mapTiles[y][x] & 0xff;
                    int object = mapTiles[y][x] >> 8 & 0xff;
                    if (groundTiles != null && ground < groundTiles.length) {
                        drawImageSafe(g, groundTiles[ground], x * 16 - scrollX, y * 16 - scrollY);
                    }
                    // Object tile 0 marks a cell without an object and is skipped.
                    if (object > 0 && objectTiles != null && object < objectTiles.length) {
                        drawImageSafe(g, objectTiles[object], x * 16 - scrollX, y * 16 - scrollY);
                    }
                }
            }
        }
        // The hero stands between playerX and playerX + 16 with his feet 8 px below playerY, where
        // findClearance probes when he walks down.
        if (digging && characterImages[1] != null) {
            // digFrame can still be -1 just after FIRE, so Math.max keeps the index at 0. The
            // digging strip is split into two frames of half its width.
            drawStripFrame(g, characterImages[1], digFrames[Math.max(0, digFrame)], characterImages[1].getWidth() / 2,
                    playerX - scrollX - 2, playerY - scrollY + 8);
        } else {
            drawStripFrame(g, characterImages[0], animTable[facing][walkFrame % 4], 20, playerX - scrollX - 2, playerY - scrollY + 8);
        }
        // While the hero stands still, the area name slides in from the top.
        drawImageSafe(g, titleBarImage, 0, titleBarOffset - 20);
        g.setColor(16777215);
        g.drawString(areaNames[areaIndex], 120, titleBarOffset - 18, 17);
        // After a hit, rewardItem is 0 to 14, so it indexes gemIcons and gemNames; the panel stays
        // up while rewardTimer counts down.
        if (rewardTimer > 0 && rewardItem >= 0 && rewardItem < 15 && gemIcons != null) {
            drawPanel(g, 50, 140, 140, 40);
            drawImageSafe(g, gemIcons[rewardItem], 60, 152);
            g.setColor(16777215);
            g.drawString(gemNames[rewardItem], 84, 154, 20);
        }
        String message = pendingMessage;
        if (controlMode == 1 && message != null) {
            drawPanel(g, 2, 240, 236, 78);
            drawImageSafe(g, dialogUiImage, 2, 240);
            g.setColor(16777215);
            // Only the typed part is drawn, so the message appears one character per frame.
            drawWrappedText(g, message.substring(0, Math.min(charIndex, message.length())), 8, 250, 200);
            if (textPhase == 0) {
                drawImageSafe(g, waitKeyIcon, 220, 300);
            }
        }
    }

    /**
     * Draws the town, its NPCs and the walker, then at most one overlay; an open dialogue takes
     * priority over the shop, exchange and charge panels.
     */
    private void drawTown(Graphics g) {
        // The status screen replaces the whole town only when no dialogue and no trade panel is
        // open.
        if (dialogIndex == 999 && !inShop && !inBuild && inStatusScreen) {
            drawStatusScreen(g);
            return;
        }
        fillScreen(g, 0);
        drawImageSafe(g, townBackground, bgOffset, 0);
        if (hotspots != null && npcImage != null) {
            drawNpcs(g);
        }
        // The walker is the 20-pixel walking strip with its bottom at y 183, drawn 5 pixels right
        // of walkerX.
        drawStripFrame(g, characterImages[0], townAnim[townFacing][townWalkFrame % 4], 20, walkerX + 5, 183);
        if (hitIndex != -1) {
            drawImageSafe(g, hintIcon, walkerX + 5, 110);
        }
        drawImageSafe(g, titleBarImage, 0, 0);
        // Town entrances are -1 to -10, so -7 shows mapNames[6]; any other value shows no name.
        if (eventResult < 0 && eventResult >= -mapNames.length) {
            g.setColor(16777215);
            g.drawString(mapNames[-eventResult - 1], 120, 2, 17);
        }
        if (dialogIndex != 999) {
            drawPanel(g, 4, 200, 232, 116);
            g.setColor(10141696);
            // A hitIndex of -1 has no speaker name.
            if (hitIndex >= 0) {
                g.drawString(npcNames[hitIndex], 120, 197, 17);
            }
            g.setColor(16777215);
            if (dialogTexts != null && dialogIndex < dialogTexts.length) {
                drawScrollableText(g, dialogTexts[dialogIndex], 12, 216, 216, 80);
            }
            drawImageSafe(g, waitKeyIcon, 220, 300);
        } else if (inShop) {
            drawShop(g);
        } else if (inBuild) {
            drawExchange(g);
        } else if (inChargePoint) {
            // Charge point panel. The price drawn is the fixed 20 that the town update takes for a
            // full refill.
            drawPanel(g, 10, 200, 220, 56);
            g.setColor(16777215);
            g.drawString(npcNames[0], 20, 214, 20);
            drawNumber(g, 20, 200, 218, 2);
            g.drawString("HP", 20, 234, 20);
            drawNumber(g, playerStats[0], 80, 236, 0);
            g.drawString("MP", 110, 234, 20);
            drawNumber(g, playerStats[1], 170, 236, 0);
            g.setColor(5789784);
            g.fillRect(0, 260, 240, 60);
            g.setColor(16777215);
            // Current money, so the player can see whether the 20 is affordable.
            drawNumber(g, playerStats[12], 200, 264, 2);
            if (chargePhase == 1) {
                g.drawString("购买请按确定", 120, 280, 17);
                drawFooter(g, "确定", "", "返回");
            } else if (chargePhase == 2) {
                g.drawString("恭喜交易成功", 120, 280, 17);
            } else {
                g.drawString("对不起，您的金钱不够", 120, 280, 17);
            }
        }
    }

    /**
     * Draws the background, the units, the hero, the HUD and one health bar per enemy, then a
     * banner or panel chosen by battlePhase.
     */
    private void drawBattle(Graphics g) {
        fillScreen(g, 0);
        Hero hero = battleHero;
        Enemy[] enemies = units;
        // The battle background scrolls with the hero's camera; without a hero it stays at 0.
        drawImageSafe(g, scrollBackground, hero == null ? 0 : -hero.cameraX, 105);
        int alive = 0;
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                // A unit that has finished blinking is out of the fight and no longer drawn.
                if (enemies[i] != null && enemies[i].blinkCount > 0) {
                    enemies[i].draw(g);
                }
            }
        }
        if (hero != null) {
            hero.render(g);
        }
        g.setClip(0, 0, 240, 320);
        drawBattleHud(g);
        drawImageSafe(g, enemyIconImage, 6, 6);
        if (enemies != null) {
            // Bars are drawn for every non-null unit, including units already out of the fight,
            // and alive counts those same units.
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i] != null) {
                    alive++;
                    g.setColor(5789784);
                    g.drawRect(60, 10 + i * 16, 121, 9);
                    g.setColor(13369344);
                    // Bar width is 120 * health / maxHealth, with health floored at 0 and
                    // maxHealth at least 1: health 30 of 90 gives 40 pixels.
                    g.fillRect(61, 11 + i * 16, 120 * Math.max(0, enemies[i].health) / Math.max(1, enemies[i].maxHealth), 8);
                    drawNumber(g, enemies[i].health, 200, 11 + i * 16, 0);
                }
            }
        }
        g.setColor(16777215);
        if (battlePhase == 0) {
            g.drawString("战斗开始", 120, 140, 17);
        } else if (battlePhase == 1) {
            g.drawString("战斗失败", 120, 140, 17);
        } else if (battlePhase == 2) {
            g.drawString("战斗胜利", 120, 140, 17);
        } else if (battlePhase == 3) {
            drawPanel(g, 40, 120, 160, 60);
            g.setColor(16777215);
            g.drawString("获得金钱：", 50, 136, 20);
            // alive * goldReward matches what settleBattle(1) pays, because it adds goldReward
            // once per non-null unit.
            drawNumber(g, alive * goldReward, 170, 140, 2);
            g.drawString("获得经验：", 50, 156, 20);
            drawNumber(g, alive * expReward, 170, 160, 2);
        } else if (battlePhase == 4) {
            drawPanel(g, 40, 120, 160, 40);
            g.setColor(16777215);
            g.drawString("是否逃跑？", 120, 136, 17);
            drawFooter(g, "确定", "", "返回");
        }
        // The wait icon appears under every banner, but not during the fight or the flee question.
        if (battlePhase != 99 && battlePhase != 4) {
            drawImageSafe(g, waitKeyIcon, 220, 180);
        }
    }

    /**
     * Ending screen: every quest title, 24 pixels apart, then a wait for any key.
     */
    private void drawEnding(Graphics g) {
        fillScreen(g, 0);
        g.setColor(6541127);
        for (int i = 0; i < questTitles.length; i++) {
            g.drawString(questTitles[i], 120, 40 + i * 24, 17);
        }
        drawImageSafe(g, waitKeyIcon, 220, 300);
    }

	 /**
	  * Splits input into lines at each separator, and wherever the next character would push a
	  * line past maxWidth pixels in font. A separator at the start of a segment gives an empty
	  * line, so "a||b" gives "a", "", "b". A trailing separator adds nothing, so "ab|" gives only
	  * "ab". Empty input gives an empty array.
	  */
	 private static String[] splitText(final String input, final int maxWidth,final Font font, final char separator) {// 按分隔符和宽度拆分文本
	        final Vector lines = new Vector();
	        int startIndex = 0;
	        final int length = input.length();
	        while (startIndex < length) {
	            // A separator with nothing before it becomes an empty line.
	            if (input.charAt(startIndex) == separator) {
	                lines.addElement("");
	                startIndex++;
	                continue;
	            }
	            boolean lineEnded = false;
	            // The segment grows one character at a time and always keeps at least one, so the
	            // loop advances even when a single character is wider than maxWidth.
	            for (int count = 1; startIndex + count < length; count++) {
	                if (input.charAt(startIndex + count) == separator) {
	                    lines.addElement(input.substring(startIndex, startIndex + count));
	                    startIndex += count + 1;
	                    lineEnded = true;
	                    break;
	                }
	                // Measures the segment plus its next character; on overflow the line ends
	                // before that character. With 8-pixel characters and maxWidth 20, "abcd"
	                // becomes "ab" and "cd".
	                if (font.charsWidth(input.toCharArray(), startIndex, count + 1) > maxWidth) {
	                    lines.addElement(input.substring(startIndex, startIndex + count));
	                    startIndex += count;
	                    lineEnded = true;
	                    break;
	                }
	            }
	            // No separator and no overflow before the end, so the rest of the input is the
	            // last line.
	            if (!lineEnded) {
	                lines.addElement(input.substring(startIndex));
	                break;
	            }
	        }
	        final String[] out = new String[lines.size()];
	        for (int i = 0; i < out.length; i++) {
	            out[i] = (String)lines.elementAt(i);
	        }
	        return out;
	}

    /**
     * Builds the static back buffer, loads the shared and title assets, and opens on the main menu
     * with title music; startThread must be called afterwards to run the game loop.
     */
    public GameContext(GameMIDlet midlet) {       //主要是载入图像
        setFullScreenMode(true);
        this.midlet = midlet;
		// Cleared while the buffer is rebuilt, so a paint arriving in between draws nothing.
		initialized = false;
		screenGraphics = null;
        // 清理垃圾
        System.gc();
        // 分配游戏画面
        frameBuffer = Image.createImage(240, 320);
        screenGraphics = frameBuffer.getGraphics();
        // Every string drawn later uses this font, and lineHeight is measured from it.
        screenGraphics.setFont(smallFont);
        initialized = true;
        // Shared assets load first. currentScene is still 0 at this point, so the unload inside frees
        // nothing.
        loadScene(99);

	        soundIcons = new Image[2];
		for (int i = 0; i < 2; i++)
			soundIcons[i] = loadImage("/sound" + i + ".png");  //声音的资源
	        softKeyIcons = new Image[2];
		for (int i = 0; i < 2; i++)
			softKeyIcons[i] = loadImage("/tb" + i + ".png");
		// These icons and the exit image belong to no scene, so no unloadScene call frees them.
		exitImage = loadImage("/logo/exit.png");			//退出图标

        // state is set to 2 before loadScene(13), so loadScene restores the main menu when it
        // finishes. The explicit playMusic(2) then restarts the title music that loadScene already
        // started.
        setState(2);
		loadScene(13);
		playMusic(2);
	}
    /**
     * Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so the icons sit in the bottom
     * corners; the right icon is always drawn and only the left one can be hidden.
     */
    private void drawSoftKeyIcons(final Graphics g, final boolean showLeft, final boolean unused) {//画菜单图标
		g.setClip(0, 0, 240, 320);
		if (showLeft) {
			g.drawImage(softKeyIcons[0], 5, 315, 36);
		}
		g.drawImage(softKeyIcons[1], 235, 315, 40);
			
	}
	/**
	 * Shows the loading screen, frees the scene named by currentScene, loads the given scene, then restores the
	 * prior state. unloadScene has no case for scene 99, so its shared UI assets stay loaded.
	 */
	private void loadScene(final int scene) {//加载所有场景涉及到的图片
		final int savedState = this.state;
		// State 1 makes paint fill the screen black while loading runs.
		this.state = 1;
		repaint();
		// Forces that black frame onto the screen before the slow loading starts.
		serviceRepaints();
		// currentScene still names the scene being left; it changes to scene only after loading.
		unloadScene(this.currentScene);
		switch (scene) {
			case 10: {
				// Areas 0 and 1 share the first map image, but the second layer is still
				// picked per areaIndex.
				if (areaIndex == 0 || areaIndex == 1) {
					groundTiles = loadImages("/map0_0.png", -1);
				} else {
					groundTiles = loadImages("/map" + areaIndex + "_0.png", -1);
				}
				objectTiles = loadImages("/map" + areaIndex + "_1.png", -1);
				characterImages[1] = loadImage("/action_rpg1.png");
				// Scene 12 may have left this image loaded, so it is loaded again only when it is
				// missing.
				if (weaponImage == null) {
					weaponImage = loadImage("/jian.png"); // 加载 /jian.png
				}
				itemIcons = loadImages("/daoju.png", -1);             // 加载道具图标
				effectImages = loadImages("/hexin.png", -1);            // 加载核心图标
				gemIcons = loadImages("/shouji.png", -1);
				potionIcons = loadImages("/yaoji.png", -1);
				characterImages[0] = loadImage("/action_rpg.png");
				break;
			}
			case 11: {
				heroImages = loadImages("/action_act.png", -1);  //战斗界面人物
				// Each entry of the chosen layout is an enemy type that also indexes monsterImages.
				// Only types 0 and 2 are loaded here, so any other type would give setupBattle a
				// null image.
				for (int i = 0; i < monsterLayout[enemyGroup].length; ++i) {  //相应怪物图片加载
					if (monsterLayout[enemyGroup][i] == 0) {
						if (monsterImages[0] == null) {
							monsterImages[0] = loadImage("/zhizhu.png");
						}
					} else if (monsterLayout[enemyGroup][i] == 2) {
						if (monsterImages[2] == null) {
							monsterImages[2] = loadImage("/boss.png");
						}
					}
				}
				scrollBackground = loadImage("/warmap.png");
				skillImages[0] = loadImage("/fireAffect.png");
				skillImages[1] = loadImage("/hit.png");
				enemyIconImage = loadImage("/enemyIcon.png");
				shadowImage = loadImage("/yingzi.png");
				break;
			}
			case 12: {
				townBackground = loadImage("/shopbg.png");
				npcImage = loadImage("/npc.png");
				hintIcon = loadImage("/tishi.png");
				weaponImage = loadImage("/jian.png"); // 加载 /jian.png
				itemIcons = loadImages("/daoju.png", -1);              // 加载道具图标
				effectImages = loadImages("/hexin.png", -1);            // 加载核心图标
				gemIcons = loadImages("/shouji.png", -1);
				potionIcons = loadImages("/yaoji.png", -1);
				characterImages[0] = loadImage("/action_rpg.png");
				break;
			}
			case 13: {
				logoImage = loadImage("/title.png");       //载入标题图片
				menuArrowImage = loadImage("/arrow.png");
				blinkIcon = loadImage("/title2.png");
				break;
			}
			case 99: {
				digitImages[0] = loadImage("/figure.png");
					digitImages[1] = loadImage("/figure1.png");
					digitImages[2] = loadImage("/figure2.png");
					cursorImage = loadImage("/lable.png");
					smallLabelImage = loadImage("/lable_small.png");
					portraitImage = loadImage("/stand.png");
					bottomBar = loadImage("/action_ui.png");
					hudLabelsImage = loadImage("/ziti.png");
					potionHudImage = loadImage("/hp.png");
					statLabelsImage = loadImage("/textppt.png");
					waitKeyIcon = loadImage("/waitforkey.png");
					dialogTexts = loadStrings("/boddy.txt");           //加载对话框的文字
					infoLines = splitText("操作说明|右软键：人物状态栏/返回。|左软键：系统菜单。|上键或2键：向上移动。|下键或8键：向下移动。|左键或4键：向左移动。|右键或6键：向右移动。|确定键或5键：确认选项/挖掘矿石。|战斗中1键：|使用体力恢复剂。|3键：使用魔力恢复剂。|7/0/9键：分别对应三种魔法。", 160, smallFont, '|');
					dialogUiImage = loadImage("/dialogUI.png");
					titleBarImage = loadImage("/bgtitle.png");
				break;
			}
			default:
				break;
		}
		// The caller's state comes back here, and currentScene changes only now, so the next call
		// unloads this scene.
		this.state = savedState;
		this.currentScene = scene;
		// Only states 2, 4, 17 and 19 get music, so loading into the town is silent.
		playMusic(this.state);
		// Keys pressed during loading are thrown away.
		resetKeys();
	}
	
	/**
	 * Stops music, drops the references held by the given scene and requests a collection. Scenes with no
	 * case, 99 among them, free nothing.
	 */
	private void unloadScene(final int scene) {//卸载场景
		// Music stops on every scene change, and loadScene restarts it afterwards.
		stopMusic();
		switch (scene) {
			case 10: {
				// Array elements are cleared in place, so any other reference to these arrays sees
				// nulls until the scene is loaded again.
				if (groundTiles != null) {
					for (int i = 0; i < groundTiles.length; ++i) {
						groundTiles[i] = null;
					}
				}
				if (objectTiles != null) {
					for (int i = 0; i < objectTiles.length; ++i) {
						objectTiles[i] = null;
					}
				}
				characterImages[1] = null;
				weaponImage = null;
				characterImages[0] = null;
				for (int i = 0; i < itemIcons.length; ++i) {
					itemIcons[i] = null;
				}
				for (int i = 0; i < effectImages.length; ++i) {
					effectImages[i] = null;
				}
				for (int i = 0; i < gemIcons.length; ++i) {
					gemIcons[i] = null;
				}
				for (int i = 0; i < potionIcons.length; ++i) {
					potionIcons[i] = null;
				}
				break;
			}
			case 11: {
				if (heroImages != null) {  //关闭战斗
					for (int i = 0; i < heroImages.length; ++i) {
						if (heroImages[i] != null) {
							heroImages[i] = null;
						}
					}
				}
				// The battle objects go with the battle scene; setupBattle builds new ones for the
				// next fight.
				battleHero = null;
				if (units != null) {
					for (int i = 0; i < units.length; ++i) {
						if (units[i] != null) {
							units[i] = null;
						}
					}
				}
				scrollBackground = null;
				skillImages[0] = null;
				skillImages[1] = null;
				enemyIconImage = null;
				shadowImage = null;
				break;
			}
			case 12: {
				characterImages[0] = null;
				npcImage = null;
				townBackground = null;
				hintIcon = null;
				weaponImage = null;
				characterImages[0] = null;
				for (int i = 0; i < itemIcons.length; ++i) {
					itemIcons[i] = null;
				}
				for (int i = 0; i < effectImages.length; ++i) {
					effectImages[i] = null;
				}
				for (int i = 0; i < gemIcons.length; ++i) {
					gemIcons[i] = null;
				}
				for (int i = 0; i < potionIcons.length; ++i) {
					potionIcons[i] = null;
				}
				break;
			}
			case 13: {
				logoImage = null;
				blinkIcon = null;
				menuArrowImage = null;
				break;
			}
			default:
				break;
		}
		// Requested after every unload so the freed images can be collected before the next scene
		// loads.
		System.gc();
	}
	
	/**
	 * Resets the story and the character for a fresh game and queues the opening script: a
	 * message, two moves, a message, two moves, a message and two moves, played in that order by
	 * the map state.
	 */
	private void newGame() {
		this.controlMode = 0;
		this.addMessage("你是人类最后的战士，你的身上凝聚了地球上所有幸存的英雄们的能量,你必须要完成人们交给你的任务。在城市的各个角落有我们的秘密基地,在那里你可以找到帮助你的人,当然在他们中也会有敌人的间谍");
		this.addMove(32, 96);
		this.addMove(32, 352);
		this.addMessage("不要被路途的平静所迷惑,在你的周围到处都隐藏着邪恶");
		this.addMove(192, 352);
		this.addMove(176, 240);
		this.addMessage("你将要到一个安全的地方,好了，年轻人，现在去找长官威尔森寻找指引吧");
		this.addMove(112, 240);
		this.addMove(112, 208);
		//以上是各种剧情叙述
//------------------------------------------------
		facing = 2;
		digFrame = 0;
		digging = false;
		standing = true;
		rewardTimer = 0;
		// Reset before resetMapPosition so a new game always starts at areaIndex 0's position (16,
		// 96).
		areaIndex = 0;
///--属性
		playerStats[2] = 1;
		playerStats[5] = 6;
		playerStats[6] = 4;
		playerStats[8] = 1;
		playerStats[9] = 1;
		playerStats[10] = 2;
		playerStats[0] = 100+10*playerStats[5];
        playerStats[1] = 10*playerStats[10];
        playerStats[3] = playerStats[6] + 5;
		playerStats[4] = playerStats[6];
		// -1 marks every equipment slot as empty, and 0 every socket.
		for (int z = 0; z < equipSlots.length; z++)
			this.equipSlots[z] = -1;

		for (int z = 0; z < questStages.length; z++)
			this.questStages[z] = 0;

		for (int z = 0; z < equipped.length; z++)
			this.equipped[z] = 0;

		for (int z = 0; z < counts.length; z++)
			this.counts[z] = 0;
		
		for (int z = 0; z < questFlags.length; z++)
			this.questFlags[z] = 0;
		this.hasKey = false;
		// No dialogue is open at the start.
		dialogIndex = 999;
		resetMapPosition();
	}
	
	/**
	 * Places the hero for the current areaIndex and moves the scroll back to the origin. Any
	 * areaIndex other than 0 to 2 leaves both unchanged.
	 */
	private void resetMapPosition() {// 按地图设置角色初始位置
		if (areaIndex == 0) {
			playerX = 16;
			playerY = 96;
			scrollX = 0;
			scrollY = 0;
		} else if (areaIndex == 1) {
			playerX = 16;
			playerY = 480;
			scrollX = 0;
			scrollY = 0;
		} else if (areaIndex == 2) {
			playerX = 16;
			// 304 + 64 = 368, the start y for area 2.
			playerY = 304+64;
			scrollX = 0;
			scrollY = 0;
		}
	}
	
	/**
	 * Builds the hero, plus one enemy per entry of monsterLayout[enemyGroup] from the images that
	 * loadScene(11) loaded, and sums their reward values; the start banner stays until a key is
	 * pressed.
	 */
	private void setupBattle() {  //战斗
		standing = true;
		battlePhase = 0;
		// goldReward and expReward are zeroed because the loop below adds each enemy's initialHealth and
		// maxHealth to them.
		goldReward = 0;
		expReward = 0;
		if (battleHero!=null) {
			battleHero = null;
		}
		try {
			battleHero = new Hero(this, heroImages,240,320);  //英雄战斗界面的属性
			if (units != null) {
				units = null;
			}
			units = new Enemy[monsterLayout[enemyGroup].length];
			for (int enemyIndex = 0; enemyIndex < monsterLayout[enemyGroup].length; ++enemyIndex) {
				// The enemy type picks the unit's image and is also passed on to Enemy.
				units[enemyIndex] = new Enemy(this,monsterImages[monsterLayout[enemyGroup][enemyIndex]],battleHero,monsterLayout[enemyGroup][enemyIndex]);
				// Enemies are placed 15 pixels apart: a single enemy stands at 195, two at 180 and
				// 195, and three at 170, 185 and 200.
				if(monsterLayout[enemyGroup].length==1){
					units[enemyIndex].y = 195;
				}else if(monsterLayout[enemyGroup].length==2){
					units[enemyIndex].y = 180+enemyIndex*15;
				}else{
					units[enemyIndex].y = 170+enemyIndex*15;
				}
				goldReward += units[enemyIndex].initialHealth;
				expReward += units[enemyIndex].maxHealth;
				
			}
		} catch (Exception ex) {
			// A failure is printed and leaves whatever was built up to that point.
			ex.printStackTrace();
		}
	}

    {
        // This block runs with the field initializers in source order, after the declarations
        // above, so digitImages and playerStats are replaced by new arrays of the same size before
        // the constructor body.
        digitImages = new Image[3];
        playerStats = new int[13];
    }

    private void initHotspots() {
        // The town opens scrolled 63 pixels left, with the walker at x 171.
        this.bgOffset = -63;
        this.walkerX = 171;
        if (this.hotspots != null) {
            this.hotspots = null;
        }
        // Rows: id, x, y, sprite index
        switch (this.eventResult) {
            case -10:
                this.hotspots = new int[][]{{16}, {120}, {135}, {4}};
                return;
            case -9:
                this.hotspots = new int[][]{{15, 2}, {100, 180}, {135, 135}, {4, 2}};
                return;
            case -8:
                this.hotspots = new int[][]{{14, 2}, {80, 120}, {135, 135}, {1, 2}};
                return;
            case -7:
                this.hotspots = new int[][]{{13}, {100}, {135}, {4}};
                return;
            case -6:
                this.hotspots = new int[][]{{12}, {100}, {135}, {5}};
                return;
            case -5:
                // Each inner array is one attribute of all NPCs: ids index npcNames and sprite
                // indexes pick a spriteSizes column. This town has six NPCs; entrance -1 has four
                // and the others one or two.
                this.hotspots = new int[][]{{9, 10, 0, 2, 3, 11}, {30, 60, 100, 150, 180, 250}, {135, 135, 135, 135, 135, 135},
                        {1, 4, 0, 2, 3, 6}};
                return;
            case -4:
                this.hotspots = new int[][]{{8}, {100}, {135}, {6}};
                return;
            case -3:
                this.hotspots = new int[][]{{6, 7}, {30, 160}, {135, 135}, {7, 1}};
                return;
            case -2:
                this.hotspots = new int[][]{{4, 5}, {30, 170}, {135, 135}, {6, 4}};
                return;
            case -1:
                this.hotspots = new int[][]{{0, 1, 2, 3}, {30, 80, 120, 180}, {135, 135, 135, 135}, {0, 1, 2, 3}};
                return;
            default:
                this.hotspots = new int[0][];
                return;
        }
    }

    /**
     * Clears the selection and scroll shared by every list screen. It runs whenever a panel opens
     * or closes, so the next list starts at its top row.
     */
    private void resetCursors() {
        this.noticeScrollY = 0;
        this.cursor = 0;
        this.cursorIndex = 0;
        this.visibleRow = 0;
        this.scrollOffset = 0;
        this.currentTab = 0;
        this.barValue = 0;
        this.detailMode = false;
        this.hasSelection = false;
    }

    private void loadMap() {
        // The areaIndex picks the map file (1 loads /map1.bin) and also the blocking rules below.
        // Values outside 0 to 2 get no blocking and no markers.
        DataInputStream stream = new DataInputStream(getClass()
                .getResourceAsStream("/map" + this.areaIndex + ".bin"));
        try {
            // File layout: two big-endian ints (rows, then columns), followed by one int per cell,
            // row by row.
            int rows = stream.readInt();
            int cols = stream.readInt();
            this.mapWidth = cols * 16;
            this.mapHeight = rows * 16;
            this.mapTiles = null;
            this.collisionMap = null;
            // New arrays every time, so the blocking and markers of the previous area are gone.
            this.mapTiles = new int[rows][cols];
            this.collisionMap = null;
            this.collisionMap = new int[rows][cols];
            // The loop counters are bytes, so these loops handle at most 127 rows and 127 columns.
            for (byte y = 0; y < rows; y++) {
                for (byte x = 0; x < cols; x++) {
                    this.mapTiles[y][x] = stream.readInt();
                }
            }
            stream.close();
            // Tiles holding an object (second byte) and some of their neighbours are blocked (101)
            for (byte y = 0; y < rows; y++) {
                for (byte x = 0; x < cols; x++) {
                    if (this.areaIndex == 0) {
                        int objectId;
                        if ((objectId = this.mapTiles[y][x] >> 8 & 0xff) > 0) {
                            // Any cell that holds an object blocks movement.
                            this.collisionMap[y][x] = 101;
                        }
                        // In area 0, object 1 also blocks the cell to its right, and objects 5, 6
                        // and 9 block the cells above, to the left, to the right and above-right.
                        if (objectId == 1) {
                            if (x + 1 < cols) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                        } else if (objectId == 5 || objectId == 6 || objectId == 9) {
                            if (y - 1 >= 0) {
                                this.collisionMap[y - 1][x] = 101;
                            }
                            if (x - 1 >= 0) {
                                this.collisionMap[y][x - 1] = 101;
                            }
                            if (x + 1 < cols && y - 1 >= 0) {
                                this.collisionMap[y - 1][x + 1] = 101;
                            }
                            if (x + 1 < cols) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                        }
                    } else if (this.areaIndex == 1) {
                        int objectId;
                        if ((objectId = this.mapTiles[y][x] >> 8 & 0xff) > 0) {
                            this.collisionMap[y][x] = 101;
                        }
                        // In area 1, object 1 blocks both side neighbours, object 2 the right one,
                        // object 6 the cells above, left, right and above-right, and object 8 the
                        // left one.
                        if (objectId == 1) {
                            if (x + 1 < cols) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                            if (x - 1 >= 0) {
                                this.collisionMap[y][x - 1] = 101;
                            }
                        }
                        if (objectId == 2 && x + 1 < cols) {
                            this.collisionMap[y][x + 1] = 101;
                        }
                        if (objectId == 6) {
                            if (y - 1 >= 0) {
                                this.collisionMap[y - 1][x] = 101;
                            }
                            if (x - 1 >= 0) {
                                this.collisionMap[y][x - 1] = 101;
                            }
                            if (x + 1 < cols && y - 1 >= 0) {
                                this.collisionMap[y - 1][x + 1] = 101;
                            }
                            if (x + 1 < cols) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                        }
                        if (objectId == 8 && x - 1 >= 0) {
                            this.collisionMap[y][x - 1] = 101;
                        }
                    } else if (this.areaIndex == 2) {
                        int objectId;
                        if ((objectId = this.mapTiles[y][x] >> 8 & 0xff) > 0) {
                            this.collisionMap[y][x] = 101;
                        }
                        // In area 2, object 2 blocks the cell above it, and objects 6, 7 and 10
                        // block above-left, above, above-right, left and right.
                        if (objectId == 2) {
                            if (y - 1 >= 0) {
                                this.collisionMap[y - 1][x] = 101;
                            }
                        } else if (objectId == 6 || objectId == 7 || objectId == 10) {
                            if (y - 1 >= 0 && x - 1 >= 0) {
                                this.collisionMap[y - 1][x - 1] = 101;
                            }
                            if (x + 1 < cols && y - 1 >= 0) {
                                this.collisionMap[y - 1][x + 1] = 101;
                            }
                            if (y - 1 >= 0) {
                                this.collisionMap[y - 1][x] = 101;
                            }
                            if (x - 1 >= 0) {
                                this.collisionMap[y][x - 1] = 101;
                            }
                            if (x + 1 < cols) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                        }
                        // Only these ground tiles are walkable on this map
                        int groundTile;
                        if ((groundTile = this.mapTiles[y][x] & 0xff) != 39 && groundTile != 29 && groundTile != 32 && groundTile != 30 && groundTile != 33) {
                            this.collisionMap[y][x] = 101;
                        }
                    }
                }
            }
            // Markers are written after the blocking so they win over it. Negative markers are
            // town entrances whose value becomes eventResult and selects the town in initHotspots,
            // and 110 marks the area exit. Cells are [row][column], so [4][7] covers x 112 to 127
            // and y 64 to 79.
            if (this.areaIndex == 0) {
                this.collisionMap[4][7] = -3;
                this.collisionMap[14][7] = -1;
                this.collisionMap[28][4] = -2;
                this.collisionMap[14][16] = -4;
                this.collisionMap[15][16] = -4;
                this.collisionMap[4][30] = 110;
                return;
            }
            if (this.areaIndex == 1) {
                this.collisionMap[1][6] = -6;
                this.collisionMap[2][7] = -6;
                this.collisionMap[24][5] = -7;
                this.collisionMap[24][6] = -7;
                this.collisionMap[24][7] = -7;
                this.collisionMap[9][22] = -5;
                this.collisionMap[30][29] = 110;
                this.collisionMap[29][29] = 110;
                return;
            }
            if (this.areaIndex == 2) {
                this.collisionMap[24][11] = -8;
                this.collisionMap[24][12] = -8;
                this.collisionMap[24][13] = -8;
                this.collisionMap[4][4] = -10;
                this.collisionMap[5][4] = -10;
                this.collisionMap[26][20] = -9;
                this.collisionMap[3][30] = 110;
                this.collisionMap[4][30] = 110;
            }
        } catch (IOException ex) {
            // A read failure is printed and leaves the map as far as it was read.
            ex.printStackTrace();
        }
    }

    /**
     * Starts the game loop on its own thread; run returns and shuts the MIDlet down once
     * exitRequested is set.
     */
    public final void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }
    /**
     * mode is a state value; the title, map and battle states each pick their own tune.
     */
    private void playMusic(int mode) {
        stopMusic();
        // Music plays only when musicOn is 1. Modes other than 2, 4, 17 and 19 return without
        // playing.
        if (musicOn == 1) {
            InputStream inputStream = null;
            if (mode == 2) {
                inputStream = getClass().getResourceAsStream("/title.mid");
            } else if (mode == 19) {
                inputStream = getClass().getResourceAsStream("/title.mid");
            } else if (mode == 4) {
                inputStream = getClass().getResourceAsStream("/rpg.mid");
            } else if (mode == 17) {
                inputStream = getClass().getResourceAsStream("/act.mid");
            } else {
                return;
            }
            try {
                // The resource stream is handed to a new MIDI player, which is realized before its
                // controls are read.
                player = Manager.createPlayer(inputStream, "audio/midi");
                player.realize();
                // A loop count of 255 plays the tune 255 times over.
                player.setLoopCount(255);
                playerControls = player.getControls();
                for (int i = 0; i < playerControls.length; i++) {
                    if (playerControls[i] instanceof VolumeControl) {
                        volumeControl = (VolumeControl) playerControls[i];
                    }
                }
                // musicVolume is passed as the volume level, which VolumeControl takes in the range 0
                // to 100.
                volumeControl.setLevel(musicVolume);
                player.start();
                inputStream.close();
            } catch (Exception ex) {
                // Any failure is printed and the game carries on without music.
                System.out.println("createImage:" + ex);
            }
        }
    }

    /**
     * close releases the player, and the field is cleared so the next playMusic creates a fresh
     * one.
     */
    private void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    private void drawGameMenu(Graphics graphics) {
        fillScreen(graphics, 0);
        // The five entries are centred vertically: top = (320 - 150) / 2 = 85, giving rows at 85,
        // 115, 145, 175 and 205, with the box 3 pixels above the selected one.
        int top = (320 - (this.gameMenuItems.length * 30)) >> 1;
        for (int i = 0; i < this.gameMenuItems.length; i++) {
            graphics.setColor(13107036);
            if (this.saveSucceeded && i == 1) {
                graphics.drawString("保存成功", 120, top + (i * 30), 17);
            } else {
                graphics.drawString(this.gameMenuItems[i], 120, top + (i * 30), 17);
            }
        }
        graphics.drawRect(70, (top - 3) + (this.gameMenuCursor * 30), 100, 24);
        drawSoftKeyIcons(graphics, true, true);
    }

    private void drawHelp(Graphics graphics) {
        int i = 0;
        fillScreen(graphics, 0);
        graphics.setColor(16777215);
        this.barMax = 0;
        graphics.setClip(2, 5, 240, 300);
        while (i < this.infoLines.length) {
            // Lines that start with the bracket character are headings and are centred; all other
            // lines are left aligned.
            if (this.infoLines[i].substring(0, 1).equals("【")) {
                // Every line moves up by barValue lines.
                graphics.drawString(this.infoLines[i], 115, (this.lineHeight * i) + 5 - (this.barValue * this.lineHeight), 17);
            } else {
                graphics.drawString(this.infoLines[i], 5, (this.lineHeight * i) + 5 - (this.barValue * this.lineHeight), 20);
            }
            i++;
        }
        graphics.setClip(0, 0, 240, 320);
        // Scrolling stops once the last line fits: 25 lines with lineHeight 15 give barMax 25 - 20
        // = 5.
        this.barMax = this.infoLines.length - (300 / this.lineHeight);
        if (this.barMax <= 0) {
            this.barMax = 0;
        }
        // Scroll bar
        if (this.barMax != 0) {
            graphics.setColor(16752640);
            // The thumb moves from y 1 at barValue 0 to 1 + 285 = 286 at barMax, where its
            // 33-pixel height reaches y 319.
            graphics.fillRect(234, 1 + 285 * this.barValue / this.barMax, 4, 33);
        }
        graphics.setColor(5789784);
        graphics.drawRect(234, 0, 4, 319);
        graphics.setColor(16777215);
        drawSoftKeyIcons(graphics, false, true);
    }

    /**
     * Draws the about text centred, shifted by noticeScrollY and clipped to the area above the
     * soft keys.
     */
    private void drawAbout(Graphics graphics) {
        fillScreen(graphics, 0);
        this.noticeLines = splitText(this.copyrightNotice, 160, smallFont, '\n');
        graphics.setColor(16777215);
        graphics.setClip(2, 5, 230, 300);
        for (int i = 0; i < this.noticeLines.length; i++) {
            // A positive noticeScrollY moves the text down.
            graphics.drawString(this.noticeLines[i], 115, (this.lineHeight * i) + 5 + this.noticeScrollY, 17);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        drawSoftKeyIcons(graphics, false, true);
    }

    private void drawNpcs(Graphics graphics) {
        // Each hotspot is cut from the npcImage sheet. The clip is one frame wide
        // (spriteSizes[0]), and the sheet is shifted left by that frame's offset (spriteSizes[1]),
        // so only that frame shows. bgOffset scrolls all hotspots together.
        for (int i = 0; i < this.hotspots[0].length; i++) {
            // Example: sprite 3 at x 180 with bgOffset -63 gets a clip 28 wide at x 117, and the
            // sheet is drawn at 117 - 65 = 52, so sheet columns 65 to 92 show.
            graphics.setClip(this.hotspots[1][i] + this.bgOffset, this.hotspots[2][i], this.spriteSizes[0][this.hotspots[3][i]], this.spriteHeight);
            graphics.drawImage(this.npcImage, (this.hotspots[1][i] + this.bgOffset) - this.spriteSizes[1][this.hotspots[3][i]], this.hotspots[2][i], 20);
            graphics.setClip(0, 0, 240, 320);
        }
        // A hitIndex of -1 means no label is drawn. Otherwise hitSpotX gives the x position and
        // hitSpotY the y, offset 15 px right and up.
        if (this.hitIndex != -1) {
            graphics.setColor(15200201);
            graphics.drawString(this.npcNames[this.hitIndex], this.hitSpotX + this.bgOffset + 15, this.hitSpotY - 15, 17);
        }
    }

    /**
     * Buy and sell list of all 39 rows (22 armour pieces, 15 gems, 2 potions) with prices, three
     * rows visible at a time, plus the selected item's description and the confirmation footer.
     */
    private void drawShop(Graphics graphics) {
        drawPanel(graphics, 10, 68, 220, 174);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(20, 84, 200, 70);
        graphics.setColor(0, 0, 0);
        graphics.setColor(49, 49, 49);
        graphics.fillRect(21, 84, 8, 58);
        graphics.setColor(116, 116, 116);
        graphics.fillRect(28, 84, 26, 60);
        graphics.setColor(5789784);
        // The thumb moves one pixel per row, from y 84 at row 0 to y 122 at row 38.
        graphics.fillRect(21, 84 + this.cursor, 7, 22);
        // There is one tab icon per tradeTabNames entry, spaced 26 px apart. Anchor 36 is
        // bottom-left.
        for (int i = 0; i < this.tradeTabNames.length; i++) {
            graphics.drawImage(this.smallLabelImage, 25 + (i * 26), 81, 36);
        }
        graphics.drawImage(this.cursorImage, 25 + (this.currentTab * 26), 82, 36);
        graphics.setColor(10141696);
        graphics.drawString(this.tradeTabNames[this.currentTab], 46 + (this.currentTab * 26), 84, 33);
        graphics.setClip(25, 84, 240, 60);
        for (int row = 0; row < 39; row++) {
            // A row is drawn only if its top lands between 84 and 143 after scrolling, which
            // leaves three 20-pixel rows: scrollOffset 5 shows rows 5, 6 and 7.
            if ((84 + (row * 20)) - (this.scrollOffset * 20) >= 84 && (84 + (row * 20)) - (this.scrollOffset * 20) < 144) {
                int price = 0;
                if (row < 22) {
                    price = this.shopTable[row][5];
                } else if (row >= 22 && row < 37) {
                    price = this.itemPrices[row - 22];
                } else if (row >= 37) {
                    // Potion prices grow with the level: at level 3 they are 30 and 150.
                    int[] potionPrices = {this.playerStats[2] * 10, this.playerStats[2] * 50};
                    price = potionPrices[row - 37];
                }
                if (this.currentTab == 1) {
                    // The sell tab shows half the price, rounded down, so 15 becomes 7.
                    price >>= 1;
                }
                drawNumber(graphics, price, 156, 94 + (row * 20) - (this.scrollOffset * 20), 0);
                graphics.setColor(255, 255, 255);
                if (row < 22) {
                    graphics.drawImage(this.itemIcons[row], 32, 84 + (row * 20) - (this.scrollOffset * 20), 20);
                    graphics.drawString(this.armorNames[row], 56, 83 + (row * 20) - (this.scrollOffset * 20), 20);
                } else if (row >= 22 && row < 37) {
                    graphics.drawImage(this.gemIcons[row - 22], 32, 84 + (row * 20) - (this.scrollOffset * 20), 20);
                    graphics.drawString(this.gemNames[row - 22], 56, 83 + (row * 20) - (this.scrollOffset * 20), 20);
                } else if (row >= 37) {
                    graphics.drawImage(this.potionIcons[row - 37], 32, 80 + (row * 20) - (this.scrollOffset * 20), 20);
                    graphics.drawString(this.potionNames[row - 37], 56, 83 + (row * 20) - (this.scrollOffset * 20), 20);
                }
                graphics.drawLine(54, 104 + (row * 20) - (this.scrollOffset * 20), 154, 104 + (row * 20) - (this.scrollOffset * 20));
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // The highlighted row's absolute index is scrollOffset + visibleRow, checked against the
        // same three ranges as the list.
        if (this.scrollOffset + this.visibleRow < 22) {
            drawWrappedText(graphics, this.armorDescriptions[this.scrollOffset + this.visibleRow], 26, 163, 180);
        } else if (this.scrollOffset + this.visibleRow >= 22 && this.scrollOffset + this.visibleRow < 37) {
            drawWrappedText(graphics, this.gemDescriptions[(this.scrollOffset + this.visibleRow) - 22], 26, 163, 180);
        } else if (this.scrollOffset + this.visibleRow >= 37) {
            drawWrappedText(graphics, this.potionDescriptions[(this.scrollOffset + this.visibleRow) - 37], 26, 163, 180);
        }
        graphics.setColor(10141696);
        // The highlight follows visibleRow, the position inside the window, not the absolute row.
        graphics.drawRect(32, 84 + (this.visibleRow * 20), 17, 17);
        if (this.tradeResult != -1) {
            graphics.setColor(5789784);
            graphics.fillRect(0, 260, 240, 60);
            graphics.setColor(255, 255, 255);
            if (this.tradeResult == 1) {
                graphics.drawString(this.currentTab == 0 ? "购买请按确定" : "卖出请按确定", 120, 270, 17);
                drawFooter(graphics, "确定", "", "返回");
            } else if (this.tradeResult == 2) {
                graphics.drawString("恭喜交易成功", 120, 270, 17);
            } else if (this.tradeResult == 3) {
                graphics.drawString("对不起，您的金钱不够", 120, 270, 17);
            } else if (this.tradeResult == 5) {
                graphics.drawString("对不起，您没有此道具", 120, 270, 17);
            }
        }
    }

   /**
    * Crafting list with the selected product's description. When exchangeResult is set, a panel
    * shows each material's icon, name, needed amount and owned amount above the confirmation
    * footer.
    */
   private void drawExchange(Graphics graphics) {
        drawPanel(graphics, 10, 68, 220, 174);

        graphics.setColor(255, 255, 255);

        graphics.setColor(0, 0, 0);
        graphics.drawRect(20, 84, 200, 60);

        graphics.setColor(0, 0, 0);
        graphics.setColor(49, 49, 49);
        graphics.fillRect(21, 84, 7 + 1, 57 + 1);

        graphics.setColor(116, 116, 116);
        graphics.fillRect(21 + 7, 84, 21 + 3 + 2, 57 + 3);

        // scroll bar thumb
        int thumbStep;
        int thumbExtra;
        // Thumb height is 60 / rows, and the remainder is added so the last position reaches
        // the track end. With 19 rows: thumbStep = 3 and thumbExtra = 3, a 6-pixel thumb; cursor 18 ends at
        // 84 + 54 + 6 = 144.
        thumbStep = 60 / exchangeItems.length;
        thumbExtra = 60 % exchangeItems.length;
        graphics.setColor(5789784);
        graphics.fillRect(21, 84 + this.cursor * thumbStep, 7, thumbStep + thumbExtra);
       graphics.setClip(21 + 4, 84, 240, 60);
        // Every row is drawn, and the clip keeps only those inside the 60-pixel band.
        for (int row = 0; row < exchangeItems.length; row++) {
           graphics.setColor(255,255,255);

           // The row's kind picks which icon and name arrays its index is read from.
           if(exchangeItems[row][0] == 0)
           {
               graphics.drawImage(itemIcons[exchangeItems[row][1]], 32, 84 + row * 20 - this.scrollOffset * 20, 20);
               graphics.drawString(armorNames[exchangeItems[row][1]], 56, 84 + row * 20 - this.scrollOffset * 20, 20);
           }
           else if(exchangeItems[row][0] == 1)
           {
               graphics.drawImage(potionIcons[exchangeItems[row][1]], 32, 84 + row * 20 - this.scrollOffset * 20, 20);
               graphics.drawString(potionNames[exchangeItems[row][1]], 56,  84 + row * 20 - this.scrollOffset * 20, 20);
           }else if (exchangeItems[row][0] == 2)
           {
               graphics.drawImage(effectImages[exchangeItems[row][1]], 32, 84 + row * 20 - this.scrollOffset * 20, 20);
               graphics.drawString(itemNames[exchangeItems[row][1]], 56, 84 + row * 20 - this.scrollOffset * 20, 20);

           }

           graphics.setColor(255,255,255);
           graphics.drawLine(55, 84 + 20 + row * 20 - this.scrollOffset * 20,  154, 84 + 20 + row * 20 - this.scrollOffset * 20);


        }

       graphics.setClip(0, 0, 240, 320);
       graphics.setColor(255, 255, 255);
       // The selected row is scrollOffset + visibleRow: scrollOffset is the first visible row and
       // visibleRow the position inside the three-row window. Their sum must stay below
       // exchangeItems.length.
       if(exchangeItems[scrollOffset + visibleRow][0] == 0)
           drawWrappedText(graphics, this.armorDescriptions[exchangeItems[scrollOffset + visibleRow][1]], 24, 84 + 64, 200);
       else if(exchangeItems[scrollOffset + visibleRow][0] == 1)
           drawWrappedText(graphics, this.potionDescriptions[exchangeItems[scrollOffset + visibleRow][1]], 24, 84 + 64,  200);
       else if(exchangeItems[scrollOffset + visibleRow][0] == 2)
           drawWrappedText(graphics, this.itemEffects[exchangeItems[scrollOffset + visibleRow][1]], 24, 84 + 64, 200);


        graphics.setColor(10141696);
        graphics.drawRect(32, 84  +  20 * this.visibleRow, 17, 17);

       if(exchangeResult != -1) {
           // The confirmation panel covers the list whenever a result is pending.
           drawPanel(graphics, 10, 68, 220, 179);
       }
       if (exchangeResult == -1) {

       } else {
           int baseY = 68 + 20;
           int baseX = 10 + 12;
           graphics.setColor(255, 255, 255);

           graphics.drawString("兑换", baseX, baseY, 20);
           graphics.drawString("需要：", baseX + 88, baseY, 20);
           graphics.drawString("存有", baseX + 88 + 55, baseY, 20);

           if(this.exchangeItems[scrollOffset + visibleRow][0] == 0)
               graphics.drawImage(itemIcons[exchangeItems[scrollOffset + visibleRow][1]], baseX + 35, baseY, 20);
           else if(this.exchangeItems[scrollOffset + visibleRow][0] == 1)
               graphics.drawImage(potionIcons[exchangeItems[scrollOffset + visibleRow][1]], baseX + 40, baseY, 20);
           else if(this.exchangeItems[scrollOffset + visibleRow][0] == 2)
               graphics.drawImage(effectImages[exchangeItems[scrollOffset + visibleRow][1]], baseX + 40, baseY, 20);

           // required materials: icon, name, amount needed, amount owned
           for(int d = 0; d < exchangeMaterials[scrollOffset + visibleRow].length; d ++)
           {
               graphics.drawImage(gemIcons[exchangeMaterials[scrollOffset + visibleRow][d]], baseX, baseY + 20 * (d + 1), 20);
               graphics.setColor(10141696);
               graphics.drawString(gemNames[exchangeMaterials[scrollOffset + visibleRow][d]], baseX + 30, baseY + 20 * (d + 1), 20);
               drawNumber(graphics, exchangeAmounts[scrollOffset + visibleRow][d], baseX + 126, baseY + 20 * (d + 1) + 7, 0);
               // Owned amounts are read at counts[22 + gem], the same place updateBuild checks
               // before crafting.
               drawNumber(graphics, counts[exchangeMaterials[scrollOffset + visibleRow][d] + 22], baseX + 163, baseY + 20 * (d + 1) + 7, 2);
           }
           graphics.setColor(5789784);
           graphics.fillRect(0,  320  - 40, 240, 40);
           graphics.setColor(255, 255 ,255);
           if (exchangeResult == 1) {
               graphics.drawString("兑换请按确定" , 240/2, 320 - 40, 1 | 16);
               drawFooter(graphics, "确定", "", "返回");
           }
           else if (exchangeResult == 2) {
               graphics.drawString("恭喜交易成功" , 240/2, 320 - 40, 1 | 16);
           }else if (exchangeResult == 3) {
               graphics.drawString("对不起交易失败" , 240/2, 320 - 40, 1 | 16);
           }
       }

    }


   /**
    * Status overlay with five tabs: stats, gem and potion stock, armour equipping, item sockets
    * and quests. Each tab does its own scroll-thumb arithmetic from itemCount.
    */
   private void drawStatusScreen(Graphics graphics) {

        drawPanel(graphics, 1, 1, 240 - 1, 320 - 1);
        drawSoftKeyIcons(graphics, true, true);
        for(int j = 0; j < tabNames.length; j ++)
        {
            graphics.drawImage(smallLabelImage, 11 + 2 + 26 * j, 14, 36);
        }
        graphics.drawImage(cursorImage, 13 + 26 * currentTab, 14 + 1, 36);
        int x = 33;
        int y = 17;
        graphics.setColor(10141696);
        graphics.drawString(tabNames[currentTab], x + currentTab * 26, y, 33);

        switch(currentTab) {
        case 0:
            graphics.setColor(0, 0, 0);
            graphics.drawRect(13, 24, 31, 31);
            graphics.drawImage(portraitImage, 14, 25, 20);

            graphics.setColor(0, 0, 0);
            graphics.drawRect(51, 24, 120, 144);

            graphics.setColor(0, 0, 0);
            graphics.drawString(statNames[3 + 0], 13, 61, 20);
            graphics.drawString(statNames[3 + 1], 13, 91, 20);

            drawNumber(graphics, playerStats[3 ],  36, 81, 2);
            drawNumber(graphics, playerStats[4 ],  36, 111, 2);

            graphics.drawImage(statLabelsImage, 68, 50, 20);

            // Stats 5 to 10 get one bar each, 14 pixels apart.
            for(int i = 5; i <= 10; i ++ )
            {
                graphics.setColor(0);
                graphics.fillRect(103, 52 + 14 * (i -5), 50, 8);
                graphics.setColor(14548823);

                // Bar width is the value modulo 50, so 53 draws 3 pixels.
                graphics.fillRect(103, 52 + 14 * (i -5), playerStats[i] % 50, 8);
            }
            break;

        case 1:
            graphics.setColor(255,255,255);

             graphics.drawString("拥有金钱：", 14, 20 , 20);
            drawNumber(graphics, playerStats[12], 160, 26 , 2);

             graphics.drawString("拥有经验：", 14, 20 + 19 , 20);
            drawNumber(graphics, playerStats[11], 160, 26 + 20 , 2);

             graphics.drawString("拥有物品数量", 14, 20 + 19 + 19 , 20);

            graphics.setColor(0, 0, 0);
             graphics.drawRect(11, 77 , 160, 60);
            graphics.setColor(0x313131);
            graphics.fillRect(12, 77, 7 + 1, 57 + 1);

            graphics.setColor(0x747474);
            graphics.fillRect(12 + 7, 77, 21 + 3 + 2, 57 + 3);

            graphics.setColor(5789784);
            // The thumb moves 3 pixels per row, so its 17 rows span 48 pixels.
            graphics.fillRect(12, 77 + cursor * 3, 7, 9 + 3);

            // only rows inside the visible list area are drawn
            for (int i = 0; i < 17; i++) {
                if(77 + i * 20 - this.scrollOffset * 20 >= 77 && 77 + i * 20 - this.scrollOffset * 20 < 77 + 60)
                {

                    drawNumber(graphics, counts[i + 22], 140 + 7, 77 + i * 20 + 10 - this.scrollOffset * 20, 0);
                    graphics.setColor(255,255,255);
                    if(i >= 0 && i < 15)
                    {
                        graphics.drawImage(gemIcons[i],23, 77 + i * 20 - this.scrollOffset * 20, 20);
                        graphics.drawString(gemNames[i],25 + 22, 77 + i * 20 - this.scrollOffset * 20, 20);
                    }
                    else if(i >= 15)
                    {
                        graphics.drawImage(potionIcons[i - 15],23, 77 + i * 20 - this.scrollOffset * 20, 20);
                        graphics.drawString(potionNames[i - 15],25 + 22, 77 + i * 20 - this.scrollOffset * 20, 20);
                    }
                    graphics.drawLine(45, 77 + 19 + i * 20 - this.scrollOffset * 20, 45 + 120, 77 + 19 + i* 20 - this.scrollOffset * 20);
                }
            }

            break;

        case 3:
            int weaponX = (240 - weaponImage.getWidth()) >> 1;

            graphics.drawImage(weaponImage, weaponX, 21, 20);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(13, 56, 205, 80);
            graphics.setColor(0x313131);
            graphics.fillRect(14, 57, 7 + 1, 80);

            graphics.setColor(0x747474);
            graphics.fillRect(14 + 7, 57, 28, 78);

            int gemThumbStep, gemThumbExtra;

            if(itemCount != 0)
            {
               // With itemCount 7 the thumb step is 78 / 7 = 11, and the last position gains the
               // remaining 1 pixel.
               gemThumbStep = (57 + 21) / itemCount;
               gemThumbExtra = (57 + 21) % itemCount;
            }else
            {
               gemThumbStep = (57 + 21) ;
               gemThumbExtra = 0;
            }

            graphics.setColor(5789784);
            graphics.fillRect(14, 57 + 1 + cursor * gemThumbStep, 7, gemThumbStep + gemThumbExtra);
            // gems already set into the equipment
            for(int i = 0; i < equipped.length; i ++) {
                if(equipped[i] != 0)
                {
                    graphics.drawImage(effectImages[equipped[i] - 39], 51 + i * 23, 27, 20);
                }
            }

            graphics.setClip(21, 57 , 205, 80);
            // All socketable icons are drawn; the 80-pixel clip shows four rows.
            for (int i = 0; i < effectImages.length; i++) {
                graphics.drawImage(effectImages[i], 26, 57 + 1 + i * 20  - this.scrollOffset * 20, 20);
            }

            // names of gems not owned are greyed out
            if(counts[39 + visibleRow + scrollOffset] != 0) {
                graphics.setColor(255, 255, 255);
            }else graphics.setColor(0x6A6A6A);
            graphics.drawString(itemNames[ visibleRow + scrollOffset], 52, 56 + 2, 20);
            drawWrappedText(graphics, itemEffects[ visibleRow + scrollOffset], 52, 56 + 21, 205 - 20);


            graphics.setColor(13430510);
            graphics.drawRect(26, 57 + 1 + visibleRow * 20, 18, 17);


            graphics.setClip(0, 0, 240, 320);

            if(hasSelection) {
                graphics.setColor(13041408);
                graphics.drawRect(51 + 23 * selectedSlot, 27, 17, 17);
            }

            graphics.setColor(5789784);
            graphics.fillRect(0,  320  - 40, 240, 40);
            graphics.setColor(255, 255 ,255);
            drawFooter(graphics, "嵌壤", "", "返回");

            break;

        case 2:
            graphics.setColor(0, 0, 0);
            graphics.drawRect(13, 40, 50, 48);
            graphics.drawRect(13, 40 + 55 , 138, 60);
            graphics.setClip(26, 40, 20, 47);
            // The strip is drawn at x 6 under a clip starting at x 26, so its second 20-pixel
            // frame shows.
            graphics.drawImage(characterImages[0], 6, 40, 20);

            graphics.setClip(0, 0, 240, 320 );

            graphics.setColor(0x313131);
            graphics.fillRect(14, 55 + 41, 7 + 1, 58);

            graphics.setColor(0x747474);
            graphics.fillRect(14 + 7, 55 + 41, 21 + 7, 59);


            int armorThumbStep, armorThumbExtra;

            if(itemCount != 0)
            {
               // Thumb step is 59 / itemCount: with four owned rows that is 14, plus 3 pixels on
               // the last position.
               armorThumbStep = 59 / itemCount;
               armorThumbExtra = 59 % itemCount;
            }else
            {
               armorThumbStep = 59 ;
               armorThumbExtra = 0;
            }

            graphics.setColor(5789784);
            graphics.fillRect(14, 55  + 41 + cursor * armorThumbStep, 7, armorThumbStep + armorThumbExtra);


            if(availableIds != null)
            {
                graphics.setClip(21, 56 + 40, 138, 60);
                for (int i = 0; i < availableIds.length; i++) {
                    graphics.setClip(21, 56 + 40, 138, 60);
                    graphics.drawImage(itemIcons[availableIds[i]], 26, 56 + 1 + 40 + i * 20 - this.scrollOffset * 20, 20);
                    // Icons rely on the clip, while counts are drawn only for rows inside the
                    // 60-pixel window.
                    if(i * 20 - this.scrollOffset * 20 >= 0 && i * 20 - this.scrollOffset * 20 < 60)
                        drawNumber(graphics, counts[availableIds[i]], 45, 56 + 41 + i * 20 + 10 - this.scrollOffset * 20, 0);


                }
                graphics.setColor(255,255,255);
                graphics.drawRect(26, 56 + 1 + 40 + visibleRow * 20  , 17, 17);

                int selectedRow = visibleRow + scrollOffset;
                graphics.setColor(12161939);
                // selectedRow indexes availableIds, which maps it back to a shop row for the name
                // and the effect text.
                graphics.drawString(armorNames[availableIds[selectedRow]], 56, 56 + 40, 20);
                graphics.setColor(255,255,255);
                drawWrappedText(graphics, armorEffects[availableIds[selectedRow]], 58, 56 + 60, 100);
                graphics.setClip(0, 0, 240, 320);
            }
            graphics.setColor(5789784);
            graphics.fillRect(0,  320  - 40, 240, 40);
            graphics.setColor(255, 255 ,255);
            drawFooter(graphics, "装备", "", "返回");

            // equipment slots; empty ones are drawn as an outline
            for (int i = 0; i < equipSlots.length; i++)
                if (equipSlots[i] != -1) {
                    graphics.drawImage(itemIcons[equipSlots[i]], equipSlotPositions[i][0], equipSlotPositions[i][1], 20);
                }else
                {
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(equipSlotPositions[i][0], equipSlotPositions[i][1], 18 , 18);
                }
            break;

        case 4:
            graphics.setColor(0x313131);
            int questThumbStep, questThumbExtra;

            if(itemCount != 0)
            {
               // Nine quests give a step of 111 / 9 = 12, with 3 pixels more on the last position.
               questThumbStep = 111 / itemCount;
               questThumbExtra = 111 % itemCount;
            }else
            {
               questThumbStep = 111 ;
               questThumbExtra = 0;
            }

            graphics.setColor(5789784);
            graphics.fillRect(14, 21 + cursor * questThumbStep, 11, questThumbStep + questThumbExtra);

            graphics.setClip(14 + 1, 21, 138, 110);
            // Quest rows are 22 pixels apart. questStages runs parallel to questTitles and needs at least
            // as many entries: 0 draws grey, 1 white, 2 green, and any other value keeps the
            // previous colour.
            for (int i = 0; i < questTitles.length; i++) {
                graphics.setColor(10141696);
                graphics.drawString((i+1) + ".", 33, 26 + i * 22 - this.scrollOffset * 22, 20);

                if(questStages[i] == 0)
                    graphics.setColor(130, 130, 130);
                else if(questStages[i] == 1)
                    graphics.setColor(255, 255, 255);
                else if(questStages[i] == 2)
                    graphics.setColor(99,207,71);
                graphics.drawString(questTitles[i], 43, 26 + i * 22 - this.scrollOffset * 22, 20);
                graphics.setColor(130, 130, 130);
                graphics.drawLine(33, 26 + i * 22 + 20 - this.scrollOffset * 22, 33 + 110, 26 + i * 22 + 20 - this.scrollOffset * 22);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(33 - 2, 24 + visibleRow * 22, 118, 20);
            if(this.detailMode)
            {
                drawPanel(graphics, 1, 1, 220 + 4, 155 - 1);
                graphics.setColor(10141696);
                graphics.drawString("任务内容：", 240 / 2, 35 - 19, 17);
                graphics.setColor(12116445);
                drawScrollableText(graphics, questTexts[visibleRow + scrollOffset], 18 + 1, 36, 202, 96);
            }
            break;

        default:
            System.out.println("draw_center_ui chu cuo");
            break;
        }
	}


    /**
     * Battle frame panels, the level, health and mana with their maximums, the potion counts and
     * the HUD art.
     */
    private void drawBattleHud(Graphics graphics) {
        graphics.setColor(5789784);
        graphics.drawRect(0, 0, 239, 105);
        graphics.setColor(0x313131);
        graphics.fillRect(1, 1, 238, 104);
        graphics.setColor(5789784);
        graphics.drawRect(0, 214, 239, 105);
        graphics.setColor(0x313131);
        graphics.fillRect(1, 215, 238, 104);
        graphics.setColor(7054266);
        graphics.fillRect(0, 202, 240, 13);
        graphics.setColor(11586767);
        graphics.drawLine(0, 201, 240, 201);
        int x = 190;
        int y = 254;

       // Shows a 29x12 piece of hudLabelsImage starting 24 pixels from its top (278 - 254).
       graphics.setClip(x, 278, 29, 12);
       graphics.drawImage(hudLabelsImage, x, y, 20);
       graphics.setClip(0, 0, 240, 320);

       drawNumber(graphics, playerStats[2], 225, 280, 1);

        int barX;
        barX = 85;

        graphics.setColor(7842888);
        graphics.fillRect(barX, 299, 90, 1);
        graphics.setColor(13827926);
        graphics.fillRect(barX, 298, 90, 1);

        graphics.setColor(8973823);
        graphics.fillRect(barX, 311, 90, 1);
        graphics.setColor(32197);
        graphics.fillRect(barX, 312, 90, 1);

        // current and maximum health
        drawNumber(graphics, playerStats[0], 110, 295, 2);
        // Maximum health uses the same 100 + 10 * playerStats[5] as every refill.
        drawNumber(graphics, 100 + 10 * playerStats[5], 145, 295, 2);
        graphics.setClip(120, 295, 9, 7);
        // The strip sits at x 30 under a 9-pixel clip at x 120, so strip columns 90 to 98 show:
        // the eleventh 9-pixel cell, after the ten digits.
        graphics.drawImage(digitImages[2], 30, 295, 20);
        graphics.setClip(0, 0, 240, 320);

        // current and maximum mana
        drawNumber(graphics, playerStats[1], 110, 307, 2);
        drawNumber(graphics, 10 * playerStats[10], 145, 307, 2);
        graphics.setClip(120, 307, 9, 7);
        graphics.drawImage(digitImages[2], 30, 307, 20);
        graphics.setClip(0, 0, 240, 320);

       // Drawn at x -7 behind a clip at x 2, this shows columns 9 to 17 of potionHudImage. The copy
       // at 230 shows columns 0 to 8.
       graphics.setClip(2, 205, 9, 9);
       graphics.drawImage(potionHudImage, -7, 205, 20);
       graphics.setClip(0, 0, 240, 320);
       // counts[37] and counts[38] are the stacks spent by keys 1 and 3 in updateBattle.
       drawNumber(graphics, counts[37], 19, 205 + 2, 0);
       graphics.setClip(230, 205, 9, 9);
       graphics.drawImage(potionHudImage, 230, 205, 20);
       graphics.setClip(0, 0, 240, 320);
       drawNumber(graphics, counts[38], 222, 205 + 2, 0);

        graphics.drawImage(bottomBar, 0, 320 , 36);
        // Shows the top-left 29x24 corner of hudLabelsImage.
        graphics.setClip(60, 292, 29, 24);
        graphics.drawImage(hudLabelsImage, 60, 292, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Framed panel: a border, a grey fill, a title strip from y - 8 to y + 11 and an inner outline
     * inset 5 pixels. For a panel at (40, 120, 160, 60) the strip covers x 40 to 200 and y 112 to
     * 131.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
       graphics.setColor(5789784);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(0x484848);
        graphics.fillRect(x + 1, y + 1, width - 1, height - 1);

        // title strip above the panel
        graphics.setColor(5789784);
        graphics.fillRect(x, y - 8, width + 1, 20);

        graphics.setColor(11586767);

        graphics.drawRect(x + 5, y + 13, width - 10, height - 18);
    }

    private void drawIntro(Graphics g) {
        fillScreen(g, 0);
        for (int i = 0; i < introLines.length; i++) {
            // Line i sits at y = 140 + 30i - scroll and is drawn only while strictly between 140
            // and 290.
            if (140 + i * 30 - scroll > 140 && 140 + i * 30 - scroll < 290) {
                if (140 + i * 30 - scroll < 170) {
                    // In the top band, 140 to 170, the grey level is 240 - 8 * (|y - 170| % 31): y
                    // 169 gives 232 and y 141 gives 8, so lines fade out as they rise.
                    int alpha = (Math.abs(140 + i * 30 - scroll - 140 - 30) % 31) * 240 / 30;
                    g.setColor(240 - alpha, 240 - alpha, 240 - alpha);
                } else if (140 + i * 30 - scroll < 290 && 140 + i * 30 - scroll > 260) {
                    // In the bottom band, 260 to 290, the level is 8 * (|y - 290| % 30): a line
                    // entering at 289 is 8 and reaches 232 at 261, so it fades in.
                    int alpha = (Math.abs(140 + i * 30 - scroll - 320 + 30) % 30) * 240 / 30;
                    g.setColor(alpha, alpha, alpha);
                } else {
                    g.setColor(240, 240, 240);
                }
                g.drawString(introLines[i], 20, 140 + i * 30 - scroll, 20);
            }
        }
        drawFooter(g, "", "", "跳过");
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Clearing keys here means the key that changed the screen is not seen again by the new
     * screen, nor by any later check in the same frame.
     */
    private void setState(int newState) {
        state = newState;
        resetKeys();
    }

    /**
     * Handles keys for the status overlay: list movement and actions for each tab, then the
     * rebuild of availableIds, tab switching with left and right, and closing with either soft
     * key.
     */
    private void updateStatusScreen() {
        if (currentTab == 0) {
            // The first tab's animation frame advances on every third call.
            animTick++;
            if (animTick > 2) {
                animTick = 0;
                animFrame++;
                animFrame = animFrame >= animTable[0].length ? 0 : animFrame;
            }
        } else if (currentTab == 1) {
            if (isPressed(2048)) {
                // cursor is the absolute index; visibleRow is the row inside a three-row window
                // topped by scrollOffset, and the selection is scrollOffset + visibleRow.
                if (cursor < itemCount - 1) {
                    cursor++;
                }
                if (visibleRow < 2) {
                    visibleRow++;
                } else if (scrollOffset + visibleRow < itemCount - 1) {
                    scrollOffset++;
                }
            } else if (isPressed(1024)) {
                if (cursor > 0) {
                    cursor--;
                }
                if (visibleRow > 0) {
                    visibleRow--;
                } else if (scrollOffset + visibleRow > 0) {
                    scrollOffset--;
                }
            }
        } else if (currentTab == 2) {
            if (isPressed(2048)) {
                if (cursor < itemCount - 1) {
                    cursor++;
                }
                if (itemCount > 1) {
                    // The armour list shows two rows, so visibleRow stops at 1 and further moves
                    // scroll the list.
                    if (visibleRow < 1) {
                        visibleRow++;
                    } else if (availableIds != null && scrollOffset + visibleRow < availableIds.length - 1) {
                        scrollOffset++;
                    }
                }
            } else if (isPressed(1024)) {
                if (cursor > 0) {
                    cursor--;
                }
                if (visibleRow > 0) {
                    visibleRow--;
                } else if (scrollOffset + visibleRow > 0) {
                    scrollOffset--;
                }
            } else if (isPressed(16384)) {
                // Only owned rows can be equipped.
                if (availableIds != null && counts[availableIds[visibleRow + scrollOffset]] != 0 && availableIds[visibleRow + scrollOffset] != 37 && availableIds[visibleRow + scrollOffset] != 38) {
                    for (int i = 0; i < equipSlots.length; i++) {
                        // The piece goes into the slot named in its shopTable row, after the old
                        // piece's four bonuses are removed. Putting row 3 over row 0 changes
                        // playerStats[4] by -3 + 15 and playerStats[7] by -1.
                        if (shopTable[availableIds[visibleRow + scrollOffset]][0] == i) {
                            if (equipSlots[i] != -1) {
                                playerStats[4] -= shopTable[equipSlots[i]][1];
                                playerStats[8] -= shopTable[equipSlots[i]][2];
                                playerStats[7] -= shopTable[equipSlots[i]][3];
                                playerStats[9] -= shopTable[equipSlots[i]][4];
                            }
                            equipSlots[i] = (byte) availableIds[visibleRow + scrollOffset];
                            playerStats[4] += shopTable[equipSlots[i]][1];
                            playerStats[8] += shopTable[equipSlots[i]][2];
                            playerStats[7] += shopTable[equipSlots[i]][3];
                            playerStats[9] += shopTable[equipSlots[i]][4];
                        }
                    }
                }
            }
        } else if (currentTab == 3) {
            if (!hasSelection) {
                if (isPressed(2048)) {
                    if (cursor < itemCount - 1) {
                        cursor++;
                    }
                    // Four-row window; the selection maps to item id 39 + scrollOffset +
                    // visibleRow.
                    if (visibleRow < 3) {
                        visibleRow++;
                    } else if (scrollOffset + visibleRow < itemCount) {
                        scrollOffset++;
                    }
                } else if (isPressed(1024)) {
                    if (cursor > 0) {
                        cursor--;
                    }
                    if (visibleRow > 0) {
                        visibleRow--;
                    } else if (scrollOffset + visibleRow > 0) {
                        scrollOffset--;
                    }
                } else if (isPressed(16384)) {
                    // Only owned socket items can be picked; hasSelection then hands the left and
                    // right keys to socket choice.
                    if (counts[39 + scrollOffset + visibleRow] > 0) {
                        hasSelection = true;
                        selectedSlot = 0;
                    }
                }
            } else {
                if (isPressed(4096)) {
                    if (selectedSlot > 0) {
                        selectedSlot--;
                    }
                } else if (isPressed(8192)) {
                    if (selectedSlot < 3) {
                        selectedSlot++;
                    }
                } else if (isPressed(16384)) {
                    hasSelection = false;
                    // The chosen item's count is set to 0 and a replaced item's count to 1, and
                    // the replaced item's bonuses are removed before the new ones are added.
                    counts[39 + scrollOffset + visibleRow] = 0;
                    if (equipped[selectedSlot] != 0) {
                        counts[equipped[selectedSlot]] = 1;
                        playerStats[3] -= itemBonuses[equipped[selectedSlot] - 39][0];
                        playerStats[4] -= itemBonuses[equipped[selectedSlot] - 39][1];
                        playerStats[8] -= itemBonuses[equipped[selectedSlot] - 39][2];
                        playerStats[7] -= itemBonuses[equipped[selectedSlot] - 39][3];
                        playerStats[9] -= itemBonuses[equipped[selectedSlot] - 39][4];
                    }
                    equipped[selectedSlot] = (byte) (39 + scrollOffset + visibleRow);
                    // itemBonuses is indexed by item id - 39, so placing id 41 into an empty
                    // socket adds 4 to playerStats[3].
                    playerStats[3] += itemBonuses[scrollOffset + visibleRow][0];
                    playerStats[4] += itemBonuses[scrollOffset + visibleRow][1];
                    playerStats[8] += itemBonuses[scrollOffset + visibleRow][2];
                    playerStats[7] += itemBonuses[scrollOffset + visibleRow][3];
                    playerStats[9] += itemBonuses[scrollOffset + visibleRow][4];
                }
            }
        } else if (currentTab == 4) {
            if (!detailMode) {
                if (isPressed(2048)) {
                    if (cursor < itemCount - 1) {
                        cursor++;
                    }
                    // The quest list shows five rows before it scrolls.
                    if (visibleRow < 4) {
                        visibleRow++;
                    } else if (scrollOffset + visibleRow < itemCount - 1) {
                        scrollOffset++;
                    }
                } else if (isPressed(1024)) {
                    if (cursor > 0) {
                        cursor--;
                    }
                    if (visibleRow > 0) {
                        visibleRow--;
                    } else if (scrollOffset + visibleRow > 0) {
                        scrollOffset--;
                    }
                } else if (isPressed(16384)) {
                    detailMode = true;
                }
            } else {
                if (isPressed(2048)) {
                    // barValue stays within 0 to barMax; FIRE closes the detail view and
                    // resets it to 0.
                    if (barValue < barMax) {
                        barValue++;
                    }
                } else if (isPressed(1024)) {
                    if (barValue > 0) {
                        barValue--;
                    }
                }
                if (isPressed(16384)) {
                    detailMode = false;
                    barValue = 0;
                }
            }
        }
        // Rebuild the list of owned items; its size is the item count of tab 2.
        availableIds = null;
        int ownedCount = 0;
        // Only shop rows 0 to 21 are scanned, so gems and potions never appear in the armour list.
        for (int i = 0; i < shopTable.length; i++) {
            if (counts[i] != 0) {
                ownedCount++;
            }
        }
        if (ownedCount != 0) {
            availableIds = new int[ownedCount];
            int index = 0;
            for (int i = 0; i < shopTable.length; i++) {
                if (counts[i] != 0) {
                    availableIds[index] = i;
                    index++;
                }
            }
        }
        // List lengths per tab: nothing for tab 0, 17 stock rows, the owned armour, 7 for the
        // sockets (scrolling stops once scrollOffset + visibleRow reaches 7, the eighth row) and
        // the quests.
        int[] tabItemCounts = new int[]{0, 17, ownedCount, 7, questTitles.length};
        if (!detailMode && !hasSelection) {
            if (isPressed(8192)) {
                currentTab++;
                if (currentTab >= tabNames.length) {
                    currentTab = 0;
                }
                // Changing tabs sets itemCount and moves the selection back to the first row.
                itemCount = tabItemCounts[currentTab];
                cursor = 0;
                visibleRow = 0;
                scrollOffset = 0;
            }
            if (isPressed(4096)) {
                if (currentTab > 0) {
                    currentTab--;
                } else {
                    currentTab = (byte) (tabNames.length - 1);
                }
                itemCount = tabItemCounts[currentTab];
                cursor = 0;
                visibleRow = 0;
                scrollOffset = 0;
            }
        }
        // Either key leaves the screen, clearing inStatusScreen first.
        if (isPressed(262144) || isPressed(32768)) {
            inStatusScreen = false;
            resetCursors();
        }
    }

    /**
     * Keys for the exchange panel: browse three rows at a time, FIRE opens the confirmation, the
     * left soft key crafts and the right soft key backs out.
     */
    private void updateBuild() {
        if (exchangeResult == -1) {
            if (isPressed(2048)) {
                if (cursor < exchangeItems.length - 1) {
                    cursor++;
                }
                if (visibleRow < 2) {
                    visibleRow++;
                } else if (scrollOffset + visibleRow < exchangeItems.length - 1) {
                    scrollOffset++;
                }
            } else if (isPressed(1024)) {
                if (cursor > 0) {
                    cursor--;
                }
                if (visibleRow > 0) {
                    visibleRow--;
                } else if (scrollOffset + visibleRow > 0) {
                    scrollOffset--;
                }
            } else if (isPressed(16384)) {
                // The left soft key carries the FIRE bit too, so it also opens the confirmation.
                exchangeResult = 1;
            } else if (isPressed(32768)) {
                inBuild = false;
                resetCursors();
            }
        } else if (exchangeResult == 1) {
            if (isPressed(65536)) {
                // The row's kind turns its index into a counts index: kind 0 stays as it is, kind
                // 1 adds 37 and kind 2 adds 39, so {2, 3} makes item 42.
                int itemId = exchangeItems[scrollOffset + visibleRow][1];
                if (exchangeItems[scrollOffset + visibleRow][0] != 0) {
                    if (exchangeItems[scrollOffset + visibleRow][0] == 1) {
                        itemId += 37;
                    } else if (exchangeItems[scrollOffset + visibleRow][0] == 2) {
                        itemId += 39;
                    }
                }
                // Every material must be in stock before anything is taken; otherwise the result
                // is 3 and nothing changes.
                int stockedCount = 0;
                for (int i = 0; i < exchangeMaterials[scrollOffset + visibleRow].length; i++) {
                    if (counts[22 + exchangeMaterials[scrollOffset + visibleRow][i]] >= exchangeAmounts[scrollOffset + visibleRow][i]) {
                        stockedCount++;
                    }
                }
                if (stockedCount != exchangeMaterials[scrollOffset + visibleRow].length) {
                    exchangeResult = 3;
                    return;
                }
                for (int i = 0; i < exchangeMaterials[scrollOffset + visibleRow].length; i++) {
                    if (counts[22 + exchangeMaterials[scrollOffset + visibleRow][i]] >= exchangeAmounts[scrollOffset + visibleRow][i]) {
                        // Example: row 9 needs 10 each of gems 4 and 5, so counts[26] and
                        // counts[27] each drop by 10 and counts[37] rises by 1.
                        counts[22 + exchangeMaterials[scrollOffset + visibleRow][i]] -= exchangeAmounts[scrollOffset + visibleRow][i];
                    }
                }
                counts[itemId]++;
                exchangeResult = 2;
            } else if (isPressed(32768)) {
                exchangeResult = -1;
            }
        } else if ((exchangeResult == 2 || exchangeResult == 3) && isAnyKeyPressed()) {
            exchangeResult = -1;
        }
    }

    /**
     * Battle logic for one frame. While fighting it moves the hero and then the units, checks for
     * a win or loss, and handles the potion and flee keys; otherwise it steps through the banners
     * and leaves the battle.
     */
    private void updateBattle() {
        if (battlePhase == 99) {
            if (units != null) {
                // The hero moves first, then each enemy that is still blinking.
                battleHero.updateState(units);
            }
            boolean enemiesLeft = false;
            for (byte i = 0; units != null && i < units.length; i++) {
                if (units[i] != null) {
                    if (units[i].blinkCount > 0) {
                        enemiesLeft = true;
                        units[i].update();
                    }
                }
            }
            // Victory comes once no unit is still blinking; defeat is checked only while enemies
            // remain. Keys below are still handled in the same frame.
            if (!enemiesLeft) {
                battlePhase = 2;
            } else if (playerStats[0] <= 0) {
                battlePhase = 1;
            }
            int hpLimit = 100 + 10 * playerStats[5];
            int mpLimit = 10 * playerStats[10];
            // Key 1 uses a health potion worth 20, capped at the maximum: 150 of 160 becomes 160.
            if (isPressed(2)) {
                if (counts[37] > 0) {
                    if (playerStats[0] + 20 > hpLimit) {
                        counts[37]--;
                        playerStats[0] = hpLimit;
                    } else {
                        counts[37]--;
                        playerStats[0] += 20;
                    }
                }
            } else if (isPressed(8)) {
                // Key 3 uses a mana potion worth 30, capped the same way.
                if (counts[38] > 0) {
                    if (playerStats[1] + 30 > mpLimit) {
                        counts[38]--;
                        playerStats[1] = mpLimit;
                    } else {
                        counts[38]--;
                        playerStats[1] += 30;
                    }
                }
            } else if (isPressed(32768)) {
                battlePhase = 4;
            }
        } else {
            if (isAnyKeyPressed()) {
                if (battlePhase == 0) {
                    battlePhase = 99;
                } else if (battlePhase == 2) {
                    battlePhase = 3;
                } else if (battlePhase == 1) {
                    // Defeat drops every game scene and loads the title scene before the game-over
                    // screen shows.
                    setState(5);
                    unloadScene(11);
                    unloadScene(10);
                    unloadScene(12);
                    loadScene(13);
                } else if (battlePhase == 3) {
                    // questStages[8] == 2 leads to state 6 without the award from settleBattle(1).
                    if (questStages[8] == 2) {
                        setState(6);
                        unloadScene(11);
                        unloadScene(10);
                        unloadScene(12);
                        loadScene(13);
                    } else {
                        settleBattle(1);
                        setState(4);
                        // After a win the hero returns to the map; mapTiles and his position are
                        // untouched, so he stands where the encounter began.
                        loadScene(10);
                    }
                }
            }
            // The flee question takes FIRE or the left soft key as yes and the right soft key as
            // no; fleeing pays nothing.
            if (battlePhase == 4) {
                if (isPressed(16384) || isPressed(65536)) {
                    settleBattle(2);
                    setState(4);
                    loadScene(10);
                } else if (isPressed(32768)) {
                    battlePhase = 99;
                }
            }
        }
    }

    // Returns the value written as key=[value] in text, or null when the key is absent.
    private static String extractValue(String text, String key) {
        int start;
        if ((start = text.indexOf(key + "=[")) == -1) {
            return null;
        }
        int end = text.indexOf("]", start);
        // Example: for "move:x=[32]y=[96]" and key "x", "x=[" is found at 5 and the text from 8 up
        // to the next "]" is returned, "32".
        return text.substring(start + key.length() + 2, end);
    }

    /**
     * Setting controlMode to 0 makes the map state start reading the queue on its next frame.
     */
    private void addMessage(String text) {
        controlMode = 0;
        StringBuffer buffer = new StringBuffer("message:");
        buffer.append(text);
        scriptCommands.addElement(buffer.toString());
    }

    /**
     * Queues a move in the form "move:x=[X]y=[Y]", which the map state parses back with
     * extractValue.
     */
    private void addMove(int x, int y) {
        controlMode = 0;
        StringBuffer buffer = new StringBuffer("move:");
        buffer.append("x=[").append(x).append("]");
        buffer.append("y=[").append(y).append("]");
        scriptCommands.addElement(buffer.toString());
    }

    /**
     * Mode 1 pays a win. Mode 2 is used after fleeing and only calls Sprite.nextRandom once per
     * unit.
     */
    private void settleBattle(int mode) {
        for (byte i = 0; units != null && i < units.length; i++) {
            if (units[i] != null) {
                if (mode == 1) {
                    // Applied once per non-null unit: three units with goldReward 5 add 15 to
                    // stats[12].
                    playerStats[12] += goldReward;
                    playerStats[11] += expReward;
                } else if (mode == 2) {
                    Sprite.nextRandom();
                }
            }
        }
    }

    // Returns a non-zero step count when the tiles ahead in the given direction are free, else 0;
    // a blocking tile is recorded in lastTile.
    private int findClearance(int direction, int unused, int x, int y) {
        // Every pass repeats the same probe, so the result is 7 when the first probe is free and 0
        // otherwise; a free step moves the hero 7 pixels.
        int steps = 8;
        switch (direction) {
            case 0:
                while (--steps > 0) {
                    // Down probes 8 pixels below playerY at the left and right edges of the
                    // sprite; nothing is probed at the bottom edge of the map.
                    if (y + 8 < mapHeight) {
                        if (collisionMap[(y + 8) / 16][x / 16] == 0 && collisionMap[(y + 8) / 16][(x + 16) / 16] == 0) {
                            return steps;
                        }
                        lastTile = collisionMap[(y + 8) / 16][x / 16];
                    }
                }
                break;
            case 1:
                while (--steps > 0) {
                    // Right probes one cell 24 pixels right of playerX, in the hero's row only.
                    if (x + 16 + 8 < mapWidth) {
                        if (collisionMap[y / 16][(x + 16 + 8) / 16] == 0) {
                            return steps;
                        }
                        lastTile = collisionMap[y / 16][(x + 16 + 8) / 16];
                    }
                }
                break;
            case 2:
                while (--steps > 0) {
                    // Left probes 8 pixels left of playerX, and never when that point would be at
                    // x 0 or less.
                    if (x - 8 > 0) {
                        if (collisionMap[y / 16][(x - 8) / 16] == 0) {
                            return steps;
                        }
                        lastTile = collisionMap[y / 16][(x - 8) / 16];
                    }
                }
                break;
            case 3:
                while (--steps > 0) {
                    if (y - 8 > 0) {
                        if (collisionMap[(y - 8) / 16][x / 16] == 0 && collisionMap[(y - 8) / 16][(x + 16) / 16] == 0) {
                            return steps;
                        }
                        lastTile = collisionMap[(y - 8) / 16][x / 16];
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Game loop: latch input, update the current state, count the frame, repaint, and sleep out
     * the rest of an 80 ms frame, until exitRequested ends the loop and the MIDlet is destroyed.
     */
    public final void run() {
        while (!this.exitRequested) {
            long frameStart = System.currentTimeMillis();

            // Consume input latched by the key events
            this.pressedKeys = this.pressedKeys & this.keyJustPressed;
            // Each latched press is consumed here once per frame. pressedKeys keeps only bits also
            // seen in keyJustPressed since the last frame, and releasedKeys likewise with keyJustReleased.
            this.keyJustPressed = 0;
            this.releasedKeys = this.releasedKeys & this.keyJustReleased;
            this.keyJustReleased = 0;

            // Key repeat: a key held for more than one frame starts repeating
            if (this.downKeys > 0) {
                this.holdFrames++;
                if (this.holdFrames > 1) {
                    this.heldKeys = this.downKeys;
                }
            } else {
                this.holdFrames = 0;
                this.heldKeys = 0;
            }
            switch (this.state) {
                case -1:
                case 19: {
                    // State 19 leaves for the main menu and reloads the title scene; state -1 goes
                    // back to the main or in-game menu, depending on fromMenu.
                    if (this.state == 19) {
                        if (this.isPressed(16384)) {
                            this.setState(2);
                            this.loadScene(13);
                            this.playMusic(2);
                        }
                    } else if (this.isPressed(16384)) {
                        if (this.fromMenu) {
                            this.setState(2);
                            this.playMusic(this.state);
                        } else {
                            this.setState(3);
                            this.playMusic(this.state);
                        }
                    }
                    if (this.isPressed(4096)) {
                        // musicVolume moves in steps of 15 within 0..150, and volumeStep in steps of 1
                        // within 0..10. Both take ten steps, so they stay in step.
                        if ((musicVolume -= 15) < 0) {
                            musicVolume = 0;
                        }
                        if (--volumeStep < 0) {
                            volumeStep = 0;
                        }
                        // musicOn is 0 exactly when musicVolume is 0 and music is stopped, and 1
                        // otherwise.
                        if (musicVolume == 0) {
                            musicOn = 0;
                            this.stopMusic();
                            break;
                        }
                        musicOn = 1;
                        this.playMusic(2);
                        break;
                    }
                    if (this.isPressed(8192)) {
                        // volumeStep 9 and musicVolume 135 become 10 and 150. Further presses
                        // change nothing but still restart the title tune.
                        if ((musicVolume += 15) > 150) {
                            musicVolume = 150;
                        }
                        if (++volumeStep > 10) {
                            volumeStep = 10;
                        }
                        if (musicVolume == 0) {
                            musicOn = 0;
                            this.stopMusic();
                            break;
                        }
                        musicOn = 1;
                        this.playMusic(2);
                    }
                    break;
                }
                case 2: {
                    if (!this.isPressed(16384)) {
                        if (this.isPressed(8192)) {
                            // The main menu moves with the right and left keys (also 6 and 4), not
                            // with up and down.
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
                            // The intro text is split here so state 18 knows how many lines it
                            // has.
                            this.introLines = splitText(this.introText, 160, smallFont, '|');
                            break;
                        }
                        case 1: {
                            if (this.openRecordStore("abcName") != null) {
                                try {
                                    // Record ids start at 1 and this code only adds records, so
                                    // numRecords is the id of the newest save.
                                    if (this.recordStore.getNumRecords() != 0) {
                                        int numRecords = this.recordStore.getNumRecords();
                                        // load the newest saved record
                                        if (this.openRecordStore("abcName") != null) {
                                            try {
                                                // A save record must hold the fields in exactly this
                                                // order: 1 byte areaIndex, 4 ints (scrollX,
                                                // scrollY, playerX, playerY), 47 ints counts, 13
                                                // ints playerStats, 4 bytes equipSlots, one byte per
                                                // quest stage, 4 bytes equipped and 12 bytes
                                                // questFlags. That is 277 bytes plus the number of
                                                // quest stages, and any writer must keep the same
                                                // order.
                                                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(this.recordStore.getRecord(numRecords)));
                                                this.areaIndex = stream.readByte();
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
                                        // controlMode is not set here; when it is 0 and the script
                                        // queue is empty, the first map frame hands control to the
                                        // player.
                                        this.setState(4);
                                        // Shared assets are reloaded first, then the map scene;
                                        // loadMap comes after because it only needs areaIndex.
                                        this.loadScene(99);
                                        this.loadScene(10);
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
                        // gameMenuCursor indexes the five entries of gameMenuItems, matching cases 0..4
                        // below.
                        if (this.gameMenuCursor < this.gameMenuItems.length - 1) {
                            ++this.gameMenuCursor;
                        }
                    } else if (this.isPressed(1024)) {
                        if (this.gameMenuCursor > 0) {
                            --this.gameMenuCursor;
                        }
                    } else if (this.isPressed(16384) || this.isPressed(65536)) {
                        switch (this.gameMenuCursor) {
                            case 0: {
                                this.setState(4);
                                this.playMusic(4);
                                this.gameMenuCursor = 0;
                                break;
                            }
                            case 1: {
                                if (this.openRecordStore("abcName") != null) {
                                    try {
                                        byte[] data = this.serializeState();
                                        // Each save appends a new record, and loading always reads
                                        // the latest one.
                                        this.recordStore.addRecord(data, 0, data.length);
                                        this.saveSucceeded = true;
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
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
                        if (!this.inStatusScreen) {
                            this.standing = true;
                            // single-direction movement
                            if (this.isPressed(4096) || this.isHeld(4096)) {
                                this.stepCount++;
                                this.standing = false;
                                if (this.facing != 2) {
                                    this.facing = 2;
                                    this.walkFrame = 0;
                                }
                                this.playerX -= this.findClearance(2, 8, this.playerX, this.playerY);
                            } else if (this.isPressed(8192) || this.isHeld(8192)) {
                                this.stepCount++;
                                this.standing = false;
                                if (this.facing != 1) {
                                    this.facing = 1;
                                    this.walkFrame = 0;
                                }
                                this.playerX += this.findClearance(1, 8, this.playerX, this.playerY);
                            } else if (this.isPressed(1024) || this.isHeld(1024)) {
                                this.stepCount++;
                                this.standing = false;
                                if (this.facing != 3) {
                                    this.facing = 3;
                                    this.walkFrame = 0;
                                }
                                this.playerY -= this.findClearance(3, 8, this.playerX, this.playerY);
                            } else if (this.isPressed(2048) || this.isHeld(2048)) {
                                this.stepCount++;
                                this.standing = false;
                                if (this.facing != 0) {
                                    this.facing = 0;
                                    this.walkFrame = 0;
                                }
                                this.playerY += this.findClearance(0, 8, this.playerX, this.playerY);
                            } else if (this.isPressed(16384)) {
                                // Digging needs questFlags[0] to be set and costs 1 mana.
                                if (this.questFlags[0] == 99 && this.playerStats[1] >= 1 && !this.digging) {
                                    this.digFrame = -1;
                                    this.digging = true;
                                    this.playerStats[1] = this.playerStats[1] - 1;
                                    this.rewardItem = 0;
                                    this.rewardItem = Sprite.randomBetween(10, 50);
                                    // Only rolls 22..36 grant an item. counts is bumped at that
                                    // index, and rewardItem is shifted to 0..14, the same range as
                                    // itemPrices. rewardTimer then holds it for 20 frames, about
                                    // 1.6 s.
                                    if (this.rewardItem >= 22 & this.rewardItem < 37) {
                                        this.counts[this.rewardItem] = this.counts[this.rewardItem] + 1;
                                        this.rewardItem -= 22;
                                        this.rewardTimer = 20;
                                    }
                                }
                            } else if (this.isPressed(32768)) {
                                this.inStatusScreen = true;
                                this.resetCursors();
                            }
                            if (this.isPressed(65536)) {
                                // The left soft key opens the in-game menu; music stops until the
                                // game resumes.
                                this.setState(3);
                                this.stopMusic();
                                this.saveSucceeded = false;
                            }
                            if (this.rewardTimer > 0) {
                                --this.rewardTimer;
                            }
                            // walk animation
                            if (!this.standing && !this.digging) {
                                // The walking frame advances on every second step.
                                if (this.stepCount % 2 == 0) {
                                    ++this.walkFrame;
                                }
                            }
                            // Letting go of a direction shows the standing frame, 1.
                            if (this.isReleased(1024) || this.isReleased(2048) || this.isReleased(4096) || this.isReleased(8192)) {
                                this.walkFrame = 1;
                            }
                            if (this.stepCount > 20) {
                                this.stepCount = 0;
                                // An encounter roll happens after more than 20 movement frames;
                                // lastTile 100 is then handled below like a stepped-on marker.
                                if (Sprite.randomBelow(100) > 50 && this.controlMode == -1) {
                                    this.lastTile = 100;  // random encounter
                                }
                            }
                            if (!this.digging) {
                                this.walkFrame = this.walkFrame >= this.animTable[this.facing].length ? 0 : this.walkFrame;
                            } else if (this.digFrame >= digFrames.length - 1) {
                                this.digFrame = 0;
                                this.digging = false;
                                this.standing = true;
                            } else {
                                ++this.digFrame;
                            }

                            // level up check
                            if (this.playerStats[2] + 1 < this.levelCosts.length && this.playerStats[11] - this.levelCosts[this.playerStats[2] - 1] > 0) {
                                this.playerStats[11] = this.playerStats[11] - this.levelCosts[this.playerStats[2] - 1];
                                this.playerStats[2] = this.playerStats[2] + 1;
                                this.playerStats[6] = this.playerStats[6] + 1;
                                this.playerStats[5] = this.playerStats[5] + 1;
                                this.playerStats[10] = this.playerStats[10] + 1;
                                this.playerStats[0] = 100 + 10 * this.playerStats[5];
                                this.playerStats[1] = 10 * this.playerStats[10];
                            }
                        } else {
                            this.updateStatusScreen();
                        }
                    } else {
                        if (this.controlMode == 0) {
                            if (this.scriptCommands.size() > 0) {
                                String command;
                                // "message:" is 8 characters long, so the text starts at index 8.
                                if ((command = (String)this.scriptCommands.elementAt(0)).startsWith("message:")) {
                                    this.pendingMessage = command.substring(8);
                                    this.controlMode = 1;
                                    this.textPhase = 1;
                                    this.charIndex = 0;
                                } else if (command.startsWith("move:")) {
                                    this.pendingMessage = null;
                                    this.controlMode = 2;
                                    this.targetX = Integer.parseInt(extractValue(command, "x"));
                                    this.targetY = Integer.parseInt(extractValue(command, "y"));
                                }
                                this.scriptCommands.removeElementAt(0);
                            } else {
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
                                        // A page ends when half the typed width reaches 210
                                        // pixels; the character that crossed the limit is taken
                                        // back.
                                        if (smallFont.stringWidth(this.pendingMessage.substring(0, this.charIndex)) / 2 >= 210) {
                                            --this.charIndex;
                                            this.textPhase = 0;
                                        }
                                    } else {
                                        this.textPhase = 0;
                                    }
                                } else if (this.textPhase == 2) {
                                    this.textPhase = 1;
                                    // The next page starts after the part already shown, with its
                                    // first character visible at once.
                                    this.pendingMessage = this.pendingMessage.substring(this.charIndex, this.pendingMessage.length());
                                    this.charIndex = 1;
                                } else if (this.textPhase == 0 && this.isAnyKeyPressed()) {
                                    if (this.charIndex >= this.pendingMessage.length()) {
                                        this.controlMode = 0;
                                    } else {
                                        this.textPhase = 2;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // Scripted walks cover the x distance before the y distance and
                                // snap to the target if a 7-pixel step overshoots it.
                                if (this.playerX < this.targetX) {
                                    ++this.stepCount;
                                    this.standing = false;
                                    if (this.facing != 1) {
                                        this.facing = 1;
                                        this.walkFrame = 0;
                                    }
                                    this.playerX += this.findClearance(1, 8, this.playerX, this.playerY);
                                    if (this.playerX > this.targetX) {
                                        this.playerX = this.targetX;
                                        this.walkFrame = 1;
                                    }
                                } else if (this.playerX > this.targetX) {
                                    ++this.stepCount;
                                    this.standing = false;
                                    if (this.facing != 2) {
                                        this.facing = 2;
                                        this.walkFrame = 0;
                                    }
                                    this.playerX -= this.findClearance(2, 8, this.playerX, this.playerY);
                                    if (this.playerX < this.targetX) {
                                        this.playerX = this.targetX;
                                        this.walkFrame = 1;
                                    }
                                } else if (this.playerY > this.targetY) {
                                    ++this.stepCount;
                                    this.standing = false;
                                    if (this.facing != 3) {
                                        this.facing = 3;
                                        this.walkFrame = 0;
                                    }
                                    this.playerY -= this.findClearance(3, 8, this.playerX, this.playerY);
                                    if (this.playerY < this.targetY) {
                                        this.playerY = this.targetY;
                                        this.walkFrame = 1;
                                    }
                                } else if (this.playerY < this.targetY) {
                                    ++this.stepCount;
                                    this.standing = false;
                                    if (this.facing != 0) {
                                        this.facing = 0;
                                        this.walkFrame = 0;
                                    }
                                    this.playerY += this.findClearance(0, 8, this.playerX, this.playerY);
                                    if (this.playerY > this.targetY) {
                                        this.playerY = this.targetY;
                                        this.walkFrame = 1;
                                    }
                                } else {
                                    this.controlMode = 0;
                                    this.stepCount = 0;
                                }
                                if (!this.standing && !this.digging) {
                                    if (this.stepCount % 2 == 0) {
                                        ++this.walkFrame;
                                    }
                                }
                                this.walkFrame = this.walkFrame >= this.animTable[this.facing].length ? 0 : this.walkFrame;
                            }
                        }
                    }
                    if (this.standing) {
                        // titleBarOffset eases between 0 and 20 in steps of 2, taking ten frames from
                        // one end to the other.
                        if (this.titleBarOffset < 20) {
                            this.titleBarOffset += 2;
                        }
                    } else if (this.titleBarOffset > 0) {
                        this.titleBarOffset -= 2;
                    }
                    this.eventResult = this.lastTile;
                    this.lastTile = 0;
                    if (this.eventResult == 100) {
                        this.stepCount = 0;
                        this.enemyGroup = 0;
                        // enemyGroup is chosen before loadScene(11), which loads the enemy images
                        // for that row, and setupBattle runs last because it needs those images.
                        this.enemyGroup = Sprite.randomBetween(0, 11);
                        this.setState(17);
                        this.loadScene(11);
                        this.setupBattle();
                    } else if (this.eventResult < 0) {
                        this.controlMode = -1;
                        // Entrance -7 opens only once questFlags[4] is set; otherwise the hero is
                        // just stopped.
                        if (this.eventResult == -7) {
                            if (this.questFlags[4] == 99) {
                                this.setState(10);
                                this.stopMusic();
                                this.loadScene(12);
                                this.initHotspots();
                            }
                        } else if (this.eventResult != -7) {
                            System.out.println(new StringBuffer().append("gameshop=").append(this.eventResult).toString());
                            this.setState(10);
                            this.loadScene(12);
                            this.initHotspots();
                        }
                    } else if (this.eventResult == 110) {
                        // switch map
                        if (this.areaIndex == 0) {
                            // Leaving area 0 needs questFlags[3]; areas 1 and 2 lead to each other
                            // without any condition.
                            if (this.questFlags[3] == 99) {
                                this.areaIndex = 1;
                                this.loadScene(10);
                                this.loadMap();
                                this.resetMapPosition();
                            }
                        } else if (this.areaIndex == 1) {
                            this.areaIndex = 2;
                            this.loadScene(10);
                            this.loadMap();
                            this.resetMapPosition();
                        } else if (this.areaIndex == 2) {
                            this.areaIndex = 1;
                            this.loadScene(10);
                            this.loadMap();
                            this.resetMapPosition();
                        }
                    }

                    // The camera centres on the hero and is clamped to the map with an 8-pixel
                    // margin: a 512-pixel-wide map limits scrollX to 264.
                    this.scrollX = this.playerX - 120;
                    this.scrollY = this.playerY - 160;
                    if (this.scrollY < 0) { this.scrollY = 0; }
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
                    // Game over returns to the main menu; the title assets were already loaded
                    // when the battle was lost.
                    if (this.isPressed(16384) || this.isPressed(32768)) {
                        this.setState(2);
                        this.unloadScene(11);
                        this.unloadScene(10);
                        this.unloadScene(12);
                        this.playMusic(2);
                    }
                    break;
                }
                case 6: {
                    if (this.isAnyKeyPressed()) {
                        this.setState(2);
                        this.unloadScene(11);
                        this.unloadScene(10);
                        this.unloadScene(12);
                        this.playMusic(2);
                    }
                    break;
                }
                case 7: {
                    if (this.isPressed(32768)) {
                        // The pause screen returns to the state that hideNotify recorded.
                        this.setState(this.previousState);
                        this.playMusic(2);
                    }
                    break;
                }
                case 8:
                case 9: {
                    // Help and about share these keys: barValue scrolls the help text and
                    // noticeScrollY scrolls the about text.
                    if (this.isPressed(2048) || this.isHeld(2048)) {
                        // barValue stays within 0..barMax. noticeScrollY stays within -320..0 in
                        // steps of 3, so it can land at -321 or +2 before stopping.
                        if (this.barValue < this.barMax) ++this.barValue;
                        if (this.noticeScrollY > -320) this.noticeScrollY -= 3;
                    } else if (this.isPressed(1024) || this.isHeld(1024)) {
                        if (this.barValue > 0) --this.barValue;
                        if (this.noticeScrollY < 0) this.noticeScrollY += 3;
                    } else if (this.isPressed(32768)) {
                        if (this.fromMenu) {
                            this.setState(2);
                        } else {
                            this.setState(3);
                        }
                        this.resetCursors();
                    }
                    break;
                }
                case 10: {
                    if (this.dialogIndex == 999) {
                        if (this.inShop) {
                            // Browsing only; with a result pending, control skips to the
                            // confirmation code below.
                            if (this.tradeResult == -1) {
                                if (this.isPressed(4096)) {
                                    if (this.currentTab > 0) {
                                        --this.currentTab;
                                    }
                                    this.cursor = 0;
                                    this.visibleRow = 0;
                                    this.scrollOffset = 0;
                                } else if (this.isPressed(8192)) {
                                    ++this.currentTab;
                                    if (this.currentTab >= this.tradeTabNames.length) {
                                        this.currentTab = 0;
                                    }
                                    this.cursor = 0;
                                    this.visibleRow = 0;
                                    this.scrollOffset = 0;
                                } else if (this.isPressed(2048)) {
                                    // The list has 39 rows, 0..38, with three visible at a time.
                                    // visibleRow is the row within the window and scrollOffset
                                    // scrolls it, so the selected row is scrollOffset + visibleRow.
                                    if (this.cursor < 38) {
                                        ++this.cursor;
                                    }
                                    if (this.visibleRow < 2) {
                                        ++this.visibleRow;
                                    } else if (this.scrollOffset + this.visibleRow < 38) {
                                        ++this.scrollOffset;
                                    }
                                } else if (this.isPressed(1024)) {
                                    if (this.cursor > 0) {
                                        --this.cursor;
                                    }
                                    if (this.visibleRow > 0) {
                                        --this.visibleRow;
                                    } else if (this.scrollOffset > 0) {
                                        --this.scrollOffset;
                                    }
                                } else if (this.isPressed(16384)) {
                                    this.tradeResult = 1;
                                } else if (this.isPressed(32768)) {
                                    this.inShop = false;
                                    this.resetCursors();
                                }
                                break;
                            }
                            if ((this.tradeResult == 3 || this.tradeResult == 5) && this.isAnyKeyPressed()) {
                                this.tradeResult = -1;
                            }
                            if (this.isPressed(65536)) {
                                int cost = 0;
                                if (this.scrollOffset + this.visibleRow < 22) {
                                    cost = this.shopTable[this.scrollOffset + this.visibleRow][5];
                                } else if (this.scrollOffset + this.visibleRow >= 22 && this.scrollOffset + this.visibleRow < 37) {
                                    cost = this.itemPrices[this.scrollOffset + this.visibleRow - 22];
                                } else if (this.scrollOffset + this.visibleRow >= 37) {
                                    // Same prices as drawShop: potions cost 10 and 50 times the
                                    // level.
                                    cost = new int[]{10 * this.playerStats[2], 50 * this.playerStats[2]}[this.scrollOffset + this.visibleRow - 37];
                                }
                                if (this.currentTab == 0) {
                                    if (this.tradeResult == 1) {
                                        if (this.playerStats[12] >= cost) {
                                            this.playerStats[12] = this.playerStats[12] - cost;
                                            // The list row is itself the counts index, so buying
                                            // row 25 adds to counts[25], the gem named
                                            // gemNames[3].
                                            this.counts[this.scrollOffset + this.visibleRow] = this.counts[this.scrollOffset + this.visibleRow] + 1;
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
                                        if (this.counts[this.scrollOffset + this.visibleRow] >= 1) {
                                            this.counts[this.scrollOffset + this.visibleRow] = this.counts[this.scrollOffset + this.visibleRow] - 1;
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
                        } else if (this.inStatusScreen) {
                            this.updateStatusScreen();
                        } else if (this.inChargePoint) {
                            if (this.chargePhase == 1) {
                                if (this.isPressed(65536)) {
                                    // A refill costs 20 and restores health and mana to their
                                    // maximums.
                                    if (this.playerStats[12] >= 20) {
                                        this.playerStats[12] = this.playerStats[12] - 20;
                                        this.playerStats[0] = 100 + 10 * this.playerStats[5];
                                        this.playerStats[1] = 10 * this.playerStats[10];
                                        this.chargePhase = 2;
                                    } else {
                                        this.chargePhase = 3;
                                    }
                                } else if (this.isPressed(32768)) {
                                    this.inChargePoint = false;
                                    this.chargePhase = 1;
                                }
                            } else if (this.chargePhase == 2 || this.chargePhase == 3) {
                                if (this.isAnyKeyPressed()) {
                                    this.inChargePoint = false;
                                    this.chargePhase = 1;
                                }
                            }
                        } else {
                            // Walking left scrolls the background first and moves the walker only
                            // once it can scroll no further: from -63, seven steps of 8 bring
                            // bgOffset to -7.
                            if (this.isPressed(4096) || this.isHeld(4096)) {
                                this.townFacing = 0;
                                if (this.bgOffset + 8 <= 0) {
                                    this.bgOffset += 8;
                                } else if (this.walkerX + 20 - 8 >= 0) {
                                    this.walkerX -= 8;
                                }
                                ++this.townWalkFrame;
                                if (this.townWalkFrame >= this.townAnim[this.townFacing].length) {
                                    this.townWalkFrame = 0;
                                }
                            } else if (this.isPressed(8192) || this.isHeld(8192)) {
                                this.townFacing = 1;
                                // Walking right scrolls back until bgOffset reaches -63, where
                                // -bgOffset + 240 equals 303, and then moves the walker.
                                if (-this.bgOffset + 240 < 303) {
                                    this.bgOffset -= 8;
                                } else if (this.walkerX + 8 <= 240) {
                                    this.walkerX += 8;
                                }
                                ++this.townWalkFrame;
                                if (this.townWalkFrame >= this.townAnim[this.townFacing].length) {
                                    this.townWalkFrame = 0;
                                }
                            } else if (this.isReleased(4096) || this.isReleased(8192)) {
                                this.townWalkFrame = 0;
                            }
                            this.barValue = 0;
                            this.hitIndex = -1;
                            int i = 0;
                            // Rows of hotspots are: 0 the id, 1 the x position before the
                            // background shift, 2 the y position. Each is tested as a 30-wide span
                            // against the walker. If several overlap, the last one wins, and
                            // hitIndex stays -1 when none do.
                            while (i < this.hotspots[1].length) {
                                if (Sprite.overlaps(this.hotspots[1][i] + this.bgOffset, 30, this.walkerX, 30)) {
                                    this.hitIndex = this.hotspots[0][i];
                                    this.hitSpotX = this.hotspots[1][i];
                                    this.hitSpotY = this.hotspots[2][i];
                                }
                                ++i;
                            }
                            // FIRE talks to the NPC in reach. Each case picks a dialogue from the
                            // quest state and may advance questStages or set questFlags; nothing
                            // happens when hitIndex is -1.
                            if (this.isPressed(16384)) {
                                switch (this.hitIndex) {
                                    case 0: {
                                        // The charge point panel opens after its dialogue is
                                        // dismissed, because an open dialogue takes all input.
                                        this.dialogIndex = 4;
                                        this.inChargePoint = true;
                                        this.chargePhase = 1;
                                        break;
                                    }
                                    case 1: {
                                        // Quest 0: NPC 4 sets questFlags[2], and finishing here
                                        // sets questFlags[3], which opens the exit of area 0.
                                        if (this.questStages[0] == 0) {
                                            this.dialogIndex = 1;
                                            this.questStages[0] = 1;
                                            break;
                                        }
                                        if (this.questStages[0] == 1) {
                                            if (this.questFlags[2] == 99) {
                                                this.questStages[0] = 2;
                                                this.dialogIndex = 3;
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
                                        this.resetCursors();
                                        break;
                                    }
                                    case 3: {
                                        this.dialogIndex = 6;
                                        this.inBuild = true;
                                        this.resetCursors();
                                        break;
                                    }
                                    case 4: {
                                        // Talking to NPC 4 while quest 0 is active sets the flag
                                        // that NPC 1 checks.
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
                                        // The first talk while quest 3 is active shows dialogue 12
                                        // and sets questFlags[9]; dismissing dialogue 12 starts a
                                        // battle.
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
                                        // Same pattern for quest 4 with questFlags[11]; dismissing
                                        // dialogue 16 starts a battle.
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
                                        // Quest chain 5 to 8: stage 5 needs flags 9 and 10, quest
                                        // 6 needs flag 7 and quest 7 needs flag 8 (both from NPC
                                        // 16), after which quest 8 begins.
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
                                            // Paying 1000 sets questFlags[4], which opens entrance
                                            // -7.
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
                                                // Setting questFlags[0] here allows digging on the
                                                // map.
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
                                            // counts[26] is gem 4, and hasKey is set by NPC 13.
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
                                        // NPC 13 gives the key and, once NPC 12 has set
                                        // questFlags[5], sets questFlags[6] for NPC 11.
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
                                        // During quest 8 this NPC shows dialogue 43, which starts
                                        // the battle whose win leads to the ending.
                                        if (this.questStages[8] != 1 && this.questStages[8] != 2) break;
                                        this.dialogIndex = 43;
                                        this.questStages[8] = 2;
                                        break;
                                    }
                                    case 14: {
                                        // Quest 4 starts here and completes once NPC 8 has set
                                        // questFlags[11]; completing it sets questFlags[10].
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
                                        // Quest 3 starts here and completes once NPC 6 has set
                                        // questFlags[9].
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
                                        // NPC 16 takes 10 each of counts[22] and counts[31] for
                                        // questFlags[7], then 10 each of counts[22] and counts[33]
                                        // plus 1000 money for questFlags[8].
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
                                            this.playerStats[12] -= 1000;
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
                                if (this.walkerX + 10 <= 0) {
                                    this.areaIndex = 0;
                                    this.loadMap();
                                    this.resetMapPosition();
                                    this.setState(4);
                                    // loadMap has already run for area 0, and loadScene then loads
                                    // that area's tile images.
                                    this.loadScene(10);
                                } else if (this.walkerX + 8 + 59 > 240) {
                                    this.bgOffset = 0;
                                    this.walkerX = 0;
                                    this.setState(4);
                                    this.loadScene(10);
                                }
                            } else if (this.walkerX <= 10 || this.walkerX + 8 + 10 > 240) {
                                this.bgOffset = 0;
                                this.walkerX = 0;
                                this.setState(4);
                                this.loadScene(10);
                            }
                            if (this.isPressed(32768)) {
                                this.inStatusScreen = true;
                                this.resetCursors();
                            }
                        }
                    } else {
                        // While a dialogue is open, up and down scroll its text.
                        if (this.isPressed(2048)) {
                            if (this.barValue < this.barMax) {
                                ++this.barValue;
                            }
                        } else if (this.isPressed(1024)) {
                            if (this.barValue > 0) {
                                --this.barValue;
                            }
                        } else if (this.isPressed(16384)) {
                            // Dialogues 12, 16 and 43 start a battle with enemyGroup 3. Every
                            // other dialogue just closes.
                            if (this.dialogIndex == 12) {
                                this.enemyGroup = 3;
                                this.setState(17);
                                this.unloadScene(12);
                                this.loadScene(11);
                                this.setupBattle();
                                this.dialogIndex = 999;
                            } else if (this.dialogIndex == 16) {
                                this.enemyGroup = 3;
                                this.setState(17);
                                this.loadScene(11);
                                this.setupBattle();
                                this.dialogIndex = 999;
                            } else if (this.dialogIndex == 43) {
                                this.dialogIndex = 999;
                                this.enemyGroup = 3;
                                this.setState(17);
                                this.loadScene(11);
                                this.setupBattle();
                            } else {
                                this.dialogIndex = 999;
                                this.resetCursors();
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    this.updateBattle();
                    break;
                }
                case 18: {
                    // The intro ends when scroll / 20 reaches the line count plus one: five lines
                    // end at scroll 120.
                    if (this.scroll / 20 < this.introLines.length + 1) {
                        ++this.scroll;
                    } else {
                        this.scroll = 0;
                        this.setState(4);
                        // newGame runs before loadScene(10) because it sets areaIndex to 0, which
                        // picks both the tiles and the map.
                        this.newGame();
                        this.loadScene(10);
                        this.loadMap();
                        this.resetMapPosition();
                        this.resetCursors();
                    }
                    if (this.isPressed(32768)) {
                        this.scroll = 0;
                        this.setState(4);
                        this.newGame();
                        this.loadScene(10);
                        this.loadMap();
                        this.resetMapPosition();
                        this.resetCursors();
                    }
                    break;
                }
                case 20: {
                    if (this.isPressed(32768)) {
                        this.setState(3);
                    } else if (this.isPressed(65536)) {
                        // Quitting to the main menu drops every game scene and loads the title
                        // scene.
                        this.setState(2);
                        this.gameMenuCursor = 0;
                        this.unloadScene(10);
                        this.unloadScene(11);
                        this.unloadScene(12);
                        this.loadScene(13);
                        this.playMusic(2);
                    }
                    break;
                }
                case 21: {
                    if (this.isPressed(65536)) {
                        if (this.exitPage == 0) {
                            // The first confirmation only turns the page; the second one leaves
                            // the game.
                            this.exitPage = 1;
                        } else {
                            try {
                                // platformRequest asks the device to open a web address, and then
                                // the loop ends; a failed request is ignored.
                                GameMIDlet.instance.platformRequest("http://d.cn");
                            }
                            catch (ConnectionNotFoundException connectionNotFoundException) {}
                            this.exitRequested = true;
                        }
                    } else if (this.isPressed(32768)) {
                        if (this.exitPage == 0) {
                            this.setState(2);
                        } else {
                            this.exitRequested = true;
                        }
                    }
                    break;
                }
                case 22: {
                    if (this.isPressed(65536)) {
                        try {
                            GameMIDlet.instance.platformRequest("http://d.cn");
                        }
                        catch (ConnectionNotFoundException connectionNotFoundException) {}
                        this.exitRequested = true;
                    } else if (this.isPressed(32768)) {
                        this.setState(2);
                    }
                }
            }
            frameCount = frameCount < 999999 ? frameCount + 1 : 0;
            this.repaint();
            this.serviceRepaints();
            // frameStart now holds the time the frame took, and the loop sleeps for the rest of
            // the 80 ms: 30 ms of work sleeps 50.
            if ((frameStart = System.currentTimeMillis() - frameStart) >= 80L) continue;
            try {
                Thread.sleep(80L - frameStart);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Setting exitRequested ends the loop. The context's thread reference is then cleared, the
        // display is released, and the MIDlet is destroyed unconditionally.
        GameMIDlet.context.gameThread = null;
        System.gc();
        Display.getDisplay(this.midlet).setCurrent(null);
        this.midlet.destroyApp(true);
    }

    /**
     * Clears every mask, so nothing pressed or held before this call is reported afterwards.
     */
    private void resetKeys()
    {
        pressedKeys = 0;
        releasedKeys = 0;
        heldKeys = 0;
        downKeys = 0;
        keyJustPressed = 0;
        keyJustReleased = 0;
    }

    /**
     * True if any bit of key was pressed this frame. Number keys set two bits, so isPressed(1024)
     * is true for both up and key 2.
     */
    public final boolean isPressed(int key)
    {
           if ((pressedKeys & key) > 0)
               {
                   return true;
                   }
          return false;

    }

    /**
     * The same test against the keys released this frame.
     */
    public final boolean isReleased(int key)
    {
         if ((releasedKeys & key) > 0)
               {
                  return true;
                   }
         return false;

    }
    
     /**
      * The same test against keys that have been down for at least two frames.
      */
     public final boolean isHeld(int key)
    {
           if ((heldKeys & key) > 0)
               {
                  return true;
                   }
          return false;

    }
   
  
    /**
     * Only mapped keys count: a key whose mask is 0 leaves pressedKeys at 0.
     */
    private boolean isAnyKeyPressed()
    {
               if (pressedKeys != 0)
                    return true;
        return false;
    }

    /**
     * Each press replaces all three masks, so only the last key pressed before a frame counts, and
     * the run loop sees it for exactly one frame.
     */
    public final void keyPressed(int keyCode)
    {
        pressedKeys = keyCodeToMask(keyCode);
        downKeys = pressedKeys;
        keyJustPressed = pressedKeys;  
    }

    public final void keyReleased(int keyCode)
    {
        // releasedKeys holds the mask of the key just released, and that key's bits are cleared from
        // downKeys.
        releasedKeys = keyCodeToMask(keyCode);
        downKeys &= ~releasedKeys;
        keyJustReleased = releasedKeys;
    }

    // Translates a device key code into the game's key bit mask
    private int keyCodeToMask(int keyCode)
    {
        // Codes with no case of their own fall through to the game action, which supplies the
        // direction and fire bits.
        int mask = 0;
        switch(keyCode)
        {
        default:
            switch(getGameAction(keyCode))
            {
            default:
                break;

            case UP: // 1
                mask = 1024;
                break;

            case DOWN: // 6
                mask = 2048;
                break;

            case LEFT: // 2
                mask = 4096;
                break;

            case RIGHT: // 5
                mask = 8192;
                break;

            case FIRE: // 8
                mask = 16384;
                break;
            }
            break;

        case KEY_NUM1: // '1'
            mask = 2;
            break;

        // Number keys pair a direction or fire bit with a bit of their own: 2 is 1024 | 4, 4 is
        // 4096 | 16, 5 is 16384 | 32, 6 is 8192 | 64 and 8 is 2048 | 256.
        case KEY_NUM2: // '2'
            mask = 1028;
            break;

        case KEY_NUM3: // '3'
            mask = 8;
            break;

        case KEY_NUM4: // '4'
            mask = 4112;
            break;

        case KEY_NUM5: // '5'
            mask = 16416;
            break;

        case KEY_NUM6: // '6'
            mask = 8256;
            break;

        case KEY_NUM7: // '7'
            mask = 128;
            break;

        case KEY_NUM8: // '8'
            mask = 2304;
            break;

        case KEY_NUM9: // '9'
            mask = 512;
            break;

        case KEY_NUM0: // '0'
            mask = 1;
            break;

        case KEY_POUND: // '#'
            mask = 0x20000;
            break;

        case KEY_STAR: // '*'
             mask = 0x40000;
            break;

        case -6: // soft key
            // The left soft key also sets the FIRE bit, so it confirms wherever FIRE does.
            mask = 0x10000 | 0x4000;
            break;

        case -7: // soft key
            mask = 0x8000;
            break;
        }
        return mask;
    }
   
    /**
     * Returns null and sets imageLoadError when the resource cannot be decoded; drawImageSafe
     * skips such nulls.
     */
    private Image loadImage(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(Exception exception)
        {
            imageLoadError = 1;
            System.out.println("Image null==" + path + "==" + exception);
            exception.printStackTrace();
        }
        return image;
    }

    /**
     * Reads a packed image file: an int count, then for each image a signed short length and that
     * many encoded bytes, so each image must be under 32768 bytes. Any failure returns null.
     */
    private Image[] loadImages(String name, int unused)
    {
        Image images[] = null;
        try
        {   
             byte data[] = null;
             DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));          
             images = new Image[in.readInt()];
             
            for(int i = 0; i < images.length; i++)
            {
                int len;
                data = new byte[len = in.readShort()];
                in.readFully(data);
                images[i] = Image.createImage(data, 0, len);
             }
            in.close();
            data = null;
           
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            images = null;
        }
        return images;
    }
  
    /**
     * Reads a short count and then that many readUTF strings. The path is absolute, so the class
     * used for the lookup does not change which resource is found. Any failure returns null.
     */
    private static String[] loadStrings(String filename)
    {
        String loadedStrings[] = null;
        DataInputStream in    = null;
        try
        {
            in = new DataInputStream(new String().getClass().getResourceAsStream(filename));
            loadedStrings = new String[in.readShort()];
            for(int i = 0; i < loadedStrings.length; i++)
                loadedStrings[i] = in.readUTF();
            in.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            loadedStrings = null;
        }
        return loadedStrings;
    }

    /**
     * Builds the save record that state 3 appends and the main menu reads back.
     */
    private byte[] serializeState()
    {
        byte serializedData[];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try
        {
            // The write order is the save layout and must match the reader. The size is 1 + 4*4 +
            // 47*4 + 13*4 + 4 + questStages.length + 4 + 12 = 277 + questStages.length bytes. Changing an array
            // length changes the layout.
            dataOutputStream.writeByte(areaIndex);
            dataOutputStream.writeInt(scrollX);
            dataOutputStream.writeInt(scrollY);
            dataOutputStream.writeInt(playerX);
            dataOutputStream.writeInt(playerY);
            for(int i = 0; i < counts.length; i++)
                dataOutputStream.writeInt(counts[i]);

            for(int i = 0; i < playerStats.length; i++)
                dataOutputStream.writeInt(playerStats[i]);

            for(int i = 0; i < equipSlots.length; i++)
                dataOutputStream.writeByte(equipSlots[i]);

            for(int i = 0; i < questStages.length; i++)
                dataOutputStream.writeByte(questStages[i]);

            for(int i = 0; i < equipped.length; i++)
                dataOutputStream.writeByte(equipped[i]);

            for(int i = 0; i < questFlags.length; i++)
                dataOutputStream.writeByte(questFlags[i]);

            
            // DataOutputStream writes straight into the byte stream, so the array is already
            // complete before close.
            serializedData = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
        }
        catch(Exception exception)
        {
            // Any failure, including a null questStages, returns null instead of a partial buffer.
            exception.printStackTrace();
            serializedData = null;
        }
        return serializedData;
    }

    /**
     * Opens or creates the named store and keeps it in recordStore. Names longer than 32
     * characters, the RMS limit, and any failure return null.
     */
    private RecordStore openRecordStore(String filename)
    {
        if(filename.length() > 32)
            return null;
        try
        {
            recordStore = RecordStore.openRecordStore(filename, true);
        }
        catch(Exception exception)
        {
            return null;
        }
        return recordStore;
    }

    /**
     * Wraps at '|' and at maxWidth - 20 pixels, drawing the lines lineHeight apart: maxWidth 200
     * wraps at 180.
     */
    private void drawWrappedText(Graphics g, String text, int x, int y, int maxWidth)
    {
        String lines[] = splitText(text, maxWidth - 20, smallFont, '|');
        for(int i = 0; i < lines.length; i++)
        {
            g.drawString(lines[i], x, y + lineHeight * i, 20);
        }
      
    }

    /**
     * Draws text split at maxWidth - 60 inside a clipped viewport, shifted up by barValue lines,
     * then sets barMax and adds small arrows below the viewport when more text lies below or
     * above.
     */
    private void drawScrollableText(Graphics g, String text, int x, int y, int maxWidth, int viewportHeight)
    {
        barMax = 0;
        String lines[] = splitText(text, maxWidth - 60, smallFont, '|');
    
        g.setClip(x,y,maxWidth,viewportHeight);
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x, -(barValue*lineHeight)+ y + lineHeight * i, 20);
        g.setClip(0, 0, 240, 320);
        int visibleLines = viewportHeight / lineHeight;
        // Sets barMax to the largest useful scroll in lines. With 12 lines, a 60-pixel
        // viewport and lineHeight 15, 4 lines are visible and the maximum is 8. lineHeight must be
        // non-zero.
        barMax = lines.length - visibleLines;
         if(barMax<=0){
            barMax=0;
            return;
        }
      
        // down arrow: more text below
        if(barMax > 0 &&  barValue != barMax){
            
            // The down arrow at x 115 stays until the last line is reached; the up arrow at x 125
            // appears once the text is scrolled.
            int arrowX=115;
            int arrowY=y+viewportHeight+2;
           
            
            int c = g.getColor();
            
            g.setColor(0x00585858);
            g.fillRect(arrowX, arrowY, 6, 3);
            g.fillRect(arrowX+1, arrowY+3, 4, 1);
            g.fillRect(arrowX + 2, arrowY+4, 2, 1);
            
            g.setColor(c);
            
            
        }
        
        // up arrow: text scrolled down
        if(barValue > 0){
    
             int arrowX=125;
             int arrowY=y+viewportHeight+2;
             int c = g.getColor();
            
            
             g.setColor(0x00585858);
            g.fillRect(arrowX, arrowY, 2, 1);
            g.fillRect(arrowX - 1, arrowY+1, 4, 1);
            g.fillRect(arrowX  - 2, arrowY+2, 6, 3);
            
            g.setColor(c);
        }

    }

    /**
     * Fills cols x rows cells with pieces of one image: corners from the image's corners, and
     * edges and middle from a window inset by a fifth of its width. A 40-pixel image with 16-pixel
     * tiles uses inset 8, and the last column draws it 24 pixels left so its right edge meets the
     * cell's.
     */
    private void drawTiledImage(Graphics g, Image image, int x, int y, int cols, int rows, int tileWidth, int tileHeight)
    {
        int inset = image.getWidth() / 5;
        for(int i = 0; i < cols; i++)
            for(int j = 0; j < rows; j++)
            {
                if(j == 0)
                {
                    if(i == 0)
                    {
                        g.setClip(x, y, tileWidth, tileHeight);
                        drawImageSafe(g, image, x, y);
                    }
                    // The middle test includes the last column, which is then drawn again
                    // right-aligned; with a single column or row the first and last cases both run
                    // too.
                    if(i > 0 && i <= cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - inset, y);
                    }
                    if(i == cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - (image.getWidth() - tileWidth), y);
                    }
                }
                if(j > 0 && j < rows - 1)
                {
                    if(i == 0)
                    {
                        g.setClip(x, y + tileHeight * j, tileWidth, tileHeight);
                        drawImageSafe(g, image, x, y + tileHeight * j - inset);
                    }
                    if(i > 0 && i <= cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y + tileHeight * j, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - inset, y + tileHeight * j - inset);
                    }
                    if(i == cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y + tileHeight * j, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - (image.getWidth() - tileWidth), y + tileHeight * j - inset);
                    }                  
                }
                if(j == rows - 1)
                {
                    if(i == 0)
                    {
                        g.setClip(x, y + j * tileHeight, tileWidth, tileHeight);
                        drawImageSafe(g, image, x, y + j * tileHeight - (image.getHeight() - tileHeight));
                    }
                    if(i > 0 && i <= cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y + tileHeight * j, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - inset, y + tileHeight * j - (image.getHeight() - tileHeight));
                    }
                    if(i == cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y + tileHeight * j, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - (image.getWidth() - tileWidth), y + tileHeight * j - (image.getHeight() - tileHeight));
                    }

                }
            }

        g.setClip(0, 0, 240, 320);
    }

 /**
  * Skips a null image with a console note, so a missing resource leaves a gap instead of ending
  * the frame.
  */
 private static void drawImageSafe(Graphics g, Image image, int x, int y)
    {
      
        if(image != null)
            g.drawImage(image, x, y, 20);
        else
            System.out.println("img null");

    }
/**
 * Draws a non-negative number right-aligned at x, one digit at a time from a strip. With width 6,
 * the number 305 puts 5 at x 100 (strip drawn at 70), 0 at 94 and 3 at 88 (strip again at 70).
 * Negative values draw nothing.
 */
private void drawNumber(Graphics g, int value, int x, int y, int stripIndex)
    {
        int width = 0;
        int height = 0;
        // stripIndex must be 0..2, which picks the glyph size of each digit strip.
        switch(stripIndex)
        {
        default:
            break;

        case 0: // '\0'
            width = 6;
            height = 7;
            break;

        case 1: // '\001'
            width = 7;
            height = 8;
            break;

        case 2: // '\002'
            width = 9;
            height = 7;
            break;
        }
        int remaining = value;
        int digitPos = 0;
        if(value == 0)
        {
            g.setClip(x, y, width, height);
            g.drawImage(digitImages[stripIndex], x, y, 20);
            g.setClip(0, 0, 240, 320);
            return;
        }
        // draws digits right to left, clipping each one out of the digit strip
        while(remaining > 0)
        {
            g.setClip(x - digitPos * width, y, width, height);
            g.drawImage(digitImages[stripIndex], (x - (remaining % 10) * width) - digitPos * width, y, 20);
            g.setClip(0, 0, 240, 320);
            remaining /= 10;
            digitPos++;
        }
    }

    /**
     * Soft-key labels along the bottom edge, left, centre and right, all in one colour.
     */
    private static void drawFooter(Graphics g, String leftText, String centerText, String rightText)
    {
        g.setColor(0x00C7FF5C);
        g.drawString(leftText, 1, 320, Graphics.BOTTOM|Graphics.LEFT);
        g.drawString(centerText, 120, 320, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(rightText, 239, 320, Graphics.BOTTOM|Graphics.RIGHT);
    }

    private static void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }
     /**
      * Draws the text four times, offset by one pixel, in the outline colour, then once in place,
      * which gives a one-pixel outline.
      */
     private static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor)
    {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, Graphics.TOP|Graphics.HCENTER);
        g.drawString(text, x + 1, y, Graphics.TOP|Graphics.HCENTER);
        g.drawString(text, x, y - 1, Graphics.TOP|Graphics.HCENTER);
        g.drawString(text, x, y + 1, Graphics.TOP|Graphics.HCENTER);
       
        g.setColor(textColor);
        g.drawString(text, x, y, Graphics.TOP|Graphics.HCENTER);
    }

    /**
     * Nothing happens when the canvas is shown again; the pause screen waits for the right soft
     * key.
     */
    protected final void showNotify()
    {
         
    }

    /**
     * When the canvas is hidden, this stops the music, records the state and switches to the pause
     * screen; a later hide while already paused changes nothing.
     */
    protected final void hideNotify()
    {
        if(state != 7)
        {
            resetKeys();
            stopMusic();
            // The state is recorded before setState(7) runs so the earlier state is still known
            // afterwards.
            previousState = state;
            setState(7);
            fillScreen(screenGraphics, 0);
            System.gc();
        }
    }
}
