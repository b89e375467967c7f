import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * A Canvas that also implements Runnable, so its run() can be handed to a Thread and drive the
 * game from outside the UI event callbacks.
 */
public final class GameContext extends Canvas implements Runnable {
    private Image background;
    private Image[] buttonImages;
    private Image[] iconImages;
    private int selectedIndex;
    private String[] labels;
    private String copyrightNotice = "\u793a\u4f8b\u6e38\u620f\u4e3a\u6fc0\u6597\u4e4b\u5f02\u65cf\u7684\u706d\u4ea1\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002\u793a\u4f8b\u6e38\u620f\u6388\u6743\u6837\u677f\u7f51\u7edc\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002\u6837\u677f\u7f51\u7edc\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u3002\n\u8fd0\u8425\u5546\uff1a\n\u6837\u677f\u7f51\u7edc\u6709\u9650\u516c\u53f8\n\u7b80\u79f0\uff1a\u6837\u677f\u7f51\u7edc\n\u5ba2\u670d\u7535\u8bdd\uff1a\n000-00000000\n\u5ba2\u670d\u90ae\u7bb1\uff1a\nservice@operator.example\n";
    private int imageLoadError;
    private boolean paused = false;
    private boolean soundEnabled = false;
    private boolean dirty = false;
    private boolean fromMenu;
    private int state;
    private byte difficulty;
    private int scrollX = 0;
    private int scrollY = 0;
    private boolean loaded = false;
    private Hero menu;
    private Enemy[] units;
    /**
     * In MIDP constants this is face 0 = FACE_SYSTEM, style 0 = STYLE_PLAIN, size 8 = SIZE_SMALL.
     * It is static, so it is created once per class load.
     */
    private static final Font smallFont = Font.getFont(0, 0, 8);
    private Player player;
    private Image logoImage;
    private Image blinkIcon;
    private Image buttonImage;
    private Image[] buttonImages2;
    private Image[] arrowImages;
    /**
     * Fixed-size image slots: two here, three for digitImages, monsterImages and skillImages.
     * Loaders must fill no more than these lengths.
     */
    private Image[] characterImages = new Image[2];
    private Image[] heroImages;
    private Image mapImage;
    private Image shopImage;
    private Image[] itemIcons;
    private Image[] digitImages = new Image[3];
    private Image cursorImage;
    private Image smallLabelImage;
    private Image coinImage;
    private Image[] monsterImages = new Image[3];
    private Image barImage;
    private Image[] effectImages;
    private Image[] attrIcons;
    private Image[] potionIcons;
    private boolean detailMode = false;
    private Image bottomBar;
    private Image buttonIcon;
    public Image[] skillImages = new Image[3];
    private Image frameImage;
    public Image bgOverlay;
    private Image bannerImage;
    private Image coinIcon;
    private Image groundImage;
    private Image cursorImage2;
    private Image hpBarImage;
    private Image mpBarImage;
    private String[] dialogLines;
    private String[] infoLines;
    private Vector messages = new Vector<>();
    /**
     * Eleven labels, fewer than the 13 slots of playerStats, so the two arrays are not
     * index-for-index.
     */
    private String[] statNames = {"\u751f\u547d", "\u9b54\u529b", "\u7b49\u7ea7", "\u653b\u51fb", "\u9632\u5fa1", "\u4f53\u8d28", "\u529b\u91cf", "\u901f\u5ea6", "\u683c\u6321", "\u547d\u4e2d", "\u50a8\u5bb9"};
    private String[] armorNames = {"\u7b80\u6613\u80f8\u94e0", "\u81f4\u5bc6\u97e7\u94c1", "\u65e0\u754f\u80f8\u7532", "\u5f71\u94c1\u677f\u7532", "\u661f\u4e91\u677f\u7532", "\u82f1\u96c4\u62a4\u7532", "\u6697\u5149\u80f8\u94e0", "\u666e\u901a\u4fbf\u978b", "\u50a8\u80fd\u8f7b\u9774", "\u8ffd\u98ce\u80eb\u7532", "\u661f\u4e91\u6f2b\u6b65", "\u5149\u4e4b\u8e2a", "\u65b0\u5175\u62a4\u8155", "\u5f3a\u97e7\u62a4\u8155", "\u5927\u5730\u4e4b\u529b", "\u8fd1\u536b\u81c2\u7532", "\u5149\u6655\u4e4b\u73af", "\u5b88\u62a4\u4e4b\u6212", "\u679c\u6562\u5fbd\u7ae0", "\u661f\u8fb0\u4e4b\u529b", "\u6708\u534e\u6307\u73af", "\u9ed1\u6d1e\u80fd\u91cf"};
    private String[] armorEffects = {"\u9632\u5fa1+3", "\u9632\u5fa1+6", "\u9632\u5fa1+9", "\u9632\u5fa1+15\uff0c\u79fb\u52a8-1", "\u9632\u5fa1+18\uff0c\u79fb\u52a8-2", "\u9632\u5fa1+20", "\u9632\u5fa1+24", "\u9632\u5fa1+1", "\u9632\u5fa1+2", "\u9632\u5fa1+4\uff0c\u79fb\u52a8+1", "\u9632\u5fa1+5\uff0c\u79fb\u52a8+2", "\u9632\u5fa1+7\uff0c\u79fb\u52a8+3", "\u9632\u5fa1+1\uff0c\u683c\u6863+1", "\u9632\u5fa1+2\uff0c\u683c\u6863+2", "\u9632\u5fa1+3\uff0c\u683c\u6863+4", "\u9632\u5fa1+6\uff0c\u683c\u6863+4", "\u9632\u5fa1+8\uff0c\u683c\u6863+6", "\u9632\u5fa1+1", "\u9632\u5fa1+2\uff0c\u547d\u4e2d+1", "\u9632\u5fa1+3\uff0c\u547d\u4e2d+2", "\u9632\u5fa1+4\uff0c\u547d\u4e2d+3", "\u9632\u5fa1+6\uff0c\u547d\u4e2d+4"};
    private String[] armorDescriptions = {"\u7b80\u5355\u7684\u80f8\u90e8\u62a4\u5177\uff0c\u9632\u5fa1+3", "\u7ecf\u8fc7\u7279\u6b8a\u953b\u9020\u7684\u9ad8\u7ea7\u80f8\u7532,\u9632\u5fa1+6", "\u9876\u7ea7\u953b\u9020\u5e08\u7cbe\u5fc3\u9524\u70bc\u7684\u6770\u4f5c,\u9632\u5fa1+9", "\u7b28\u91cd\u4f46\u5f3a\u6709\u529b\u7684\u62a4\u7532\uff0c\u9632\u5fa1+15\uff0c\u79fb\u52a8-1", "\u523b\u6709\u5b87\u5b99\u4e2d\u53e4\u8001\u795e\u79d8\u5492\u6587\u7684\u91cd\u7532\uff0c\u9632\u5fa1+18\uff0c\u79fb\u52a8-2", "\u6d41\u4f20\u4e45\u8fdc\u7684\u4f20\u8bf4\u52c7\u58eb\u4e4b\u7532\uff0c\u9632\u5fa1+20", "\u5728\u9ed1\u6697\u4e2d\u95ea\u8000\u5e7d\u5e7d\u4eae\u5149\u7684\u795e\u5947\u62a4\u7532\uff0c\u9632\u5fa1+24", "\u4e0d\u751a\u7262\u56fa\u7684\u666e\u901a\u978b\u5b50\uff0c\u9632\u5fa1+1", "\u80fd\u591f\u62b5\u5fa1\u4e00\u5b9a\u7684\u51b2\u51fb\uff0c\u9632\u5fa1+2", "\u7a7f\u4e0a\u540e\u5065\u6b65\u5982\u98de\uff0c\u9632\u5fa1+4\uff0c\u79fb\u52a8+1", "\u5927\u5e45\u63d0\u9ad8\u79fb\u52a8\u901f\u5ea6\u7684\u8db3\u5177\uff0c\u9632\u5fa1+5\uff0c\u79fb\u52a8+2", "\u4e0a\u53e4\u7684\u82f1\u96c4\u7a7f\u7740\u5b83\u5bfb\u627e\u5149\u7684\u8e2a\u8ff9\uff0c\u9632\u5fa1+7\uff0c\u79fb\u52a8+3", "\u65b0\u5175\u7684\u7b80\u5355\u62a4\u5177\uff0c\u9632\u5fa1+1\uff0c\u683c\u6863+1", "\u9ad8\u97e7\u6027\u7684\u7279\u6b8a\u6750\u6599\u9020\u5c31\u7684\u62a4\u8155\uff0c\u9632\u5fa1+2\uff0c\u683c\u6863+2", "\u7528\u7cbe\u5999\u7684\u624b\u827a\u4f5c\u51fa\u6765\u7684\u8f7b\u4fbf\u9632\u5177\uff0c\u9632\u5fa1+3\uff0c\u683c\u6863+4", "\u8001\u7ec3\u7684\u7cbe\u9510\u6218\u58eb\u4f7f\u7528\u7684\u9632\u5177\uff0c\u9632\u5fa1+6\uff0c\u683c\u6863+4", "\u8000\u773c\u7684\u5149\u8292\u95ea\u8000\u7740\u5b83\u7684\u7075\u6027\uff0c\u9632\u5fa1+8\uff0c\u683c\u6863+6", "\u91d1\u5c5e\u7684\u6212\u6307\uff0c\u9632\u5fa1+1", "\u52c7\u6562\u7684\u4eba\u914d\u6234\u7684\u8bc1\u660e\uff0c\u9632\u5fa1+2\uff0c\u547d\u4e2d+1", "\u53d7\u5230\u795e\u7684\u5e87\u62a4\u7684\u6212\u6307\uff0c\u9632\u5fa1+3\uff0c\u547d\u4e2d+2", "\u6708\u4eae\u7684\u5149\u8f89\u4e0b\u53d8\u5f97\u4e0d\u53ef\u601d\u8bae\uff0c\u9632\u5fa1+4\uff0c\u547d\u4e2d+3", "\u6697\u5f71\u4e2d\u9690\u85cf\u7740\u96be\u4ee5\u6349\u6478\u7684\u529b\u91cf\uff0c\u9632\u5fa1+6\uff0c\u547d\u4e2d+4"};
    private String[] itemNames = {"\u78b0\u89e6\u4e4b\u51fb", "\u70c8\u706b\u4e4b\u606f", "\u6781\u51b0\u4e4b\u89e6", "\u96f7\u9706\u5370\u8bb0", "\u9b54\u7faf\u7684\u9707\u6012", "\u5165\u9aa8\u4e4b\u8150\u8680", "\u7a33\u56fa\u4e4b\u529b", "\u9057\u5fd8\u4e4b\u540d"};
    private String[] itemEffects = {"\u653b\u51fb+2,\u91cd\u51fb+1", "\u547d\u4e2d+2,\u62e5\u6709\u70c8\u7130\u7279\u6280", "\u653b\u51fb+4,\u62e5\u6709\u5bd2\u971c\u7279\u6280", "\u653b\u51fb+4\uff0c\u79fb\u52a8+1\uff0c\u62e5\u6709\u96f7\u7535\u7279\u6280", "\u653b\u51fb+4\uff0c\u547d\u4e2d+1\uff0c\u62e5\u6709\u51fb\u6655\u7279\u6280", "\u653b\u51fb+1\uff0c\u62e5\u6709\u6dec\u6bd2\u7279\u6280", "\u9632\u5fa1+8\uff0c\u683c\u6321+4\uff0c\u79fb\u52a8+2", "\u653b\u51fb+4\uff0c\u683c\u6321+1\uff0c\u9632\u5fa1,\u79fb\u52a8,\u547d\u4e2d\u5404+2"};
    /**
     * One row of five bonus values per itemNames entry (8 rows). A new item needs a name, an
     * effect string and a row here.
     */
    private int[][] itemBonuses = {{2, 0, 0, 0, 0}, {0, 0, 0, 0, 2}, {4, 0, 0, 0, 0}, {4, 0, 0, 1, 0}, {4, 0, 0, 0, 1}, {1, 0, 0, 0, 0}, {0, 8, 4, 2, 0}, {4, 2, 1, 2, 2}};
    /**
     * Nine quest entries. Each string numbers its own steps inside the text.
     */
    private String[] questTexts = {"1.\u53bb\u907f\u96be\u8005\u5927\u5385\u627e\u536b\u5175\u6258\u5c3c\u8981\u4e00\u53ea\u80fd\u91cf\u4eea\u8868\u30022.\u56de\u661f\u75d5\u5e7f\u573a\u628a\u4eea\u8868\u4ea4\u7ed9\u5a01\u5c14\u68ee\u957f\u5b98\u30023.\u524d\u5f80\u4e1c\u5317\u9762\u7684\u4f20\u9001\u70b9\u3002", "1.\u7ed9\u963f\u745e\u65af1000G\u6362\u53d6\u4ecb\u7ecd\u4fe1\u3002", "1.\u53bb\u6697\u5149\u96a7\u9053\u627e\u5362\u4fee\u65af\u8981\u5145\u80fd\u6c34\u6676\u30022.\u627e\u5f71\u4e4b\u80fd\u91cf\u5ba4\u7684\u79d1\u5b66\u5bb6\u5e03\u96f7\u7eb3\u7d22\u8981\u5149\u6676\u7c89\u30023.\u752850\u4e2a\u661f\u5149\u8424\u77f3\u6362\u53d6\u5149\u6676\u7c89\u30024.\u628a\u5149\u6676\u7c89\u9001\u7ed9\u5362\u4fee\u65af\u6362\u5145\u80fd\u6c34\u6676\u30025.\u56de\u5230\u6e56\u7554\u9547\u627e\u5bfc\u5e08\u57c3\u56e0\u987f\u8be2\u95ee\u6709\u5173\u80fd\u91cf\u6e90\u7684\u79d8\u5bc6\u3002", "1.\u6740\u6b7b\u524d\u54e8\u8425\u5730\u7684\u901a\u7f09\u72af\u8428\u7b54\u7a46\u30022.\u56de\u5230\u673a\u68b0\u8981\u585e\u5411\u9ad8\u56fe\u65af\u62a5\u544a\u3002", "1.\u6740\u6b7b\u9690\u85cf\u5728\u6218\u5730\u519b\u6821\u7684\u90e8\u843d\u95f4\u8c0d\u30022.\u56de\u5230\u53d8\u5f02\u8981\u585e\u5411\u5c71\u7279\u62a5\u544a\u3002", "1.\u62e5\u6709\u4eba\u6c11\u519b\u5370\u8bb0\u30022.\u6536\u96c6\u519b\u7528\u7269\u8d44", "1.\u53bb\u661f\u5c18\u77ff\u6d1e\u6536\u96c6\u7a33\u56fa\u4e4b\u80fd\u30022.\u7528\u7a33\u56fa\u4e4b\u80fd\u5524\u9192\u529b\u91cf\u3002", "1.\u53bb\u661f\u5c18\u77ff\u6d1e\u6536\u96c6\u661f\u6708\u4e4b\u80fd\u30022.\u7528\u661f\u6708\u4e4b\u80fd\u5524\u9192\u529b\u91cf\u3002", "1.\u53bb\u6697\u5149\u96a7\u9053\u51fb\u8d25\u654c\u4eba\u7684\u673a\u68b0\u5175\u5148\u9063\u961f\u3002"};
    /**
     * Fifteen entries, parallel to gemDescriptions and itemPrices.
     */
    private String[] gemNames = {"\u661f\u9668\u77f3", "\u6708\u9668\u77f3", "\u8d64\u4e91\u77f3", "\u9752\u4e91\u77f3", "\u661f\u5149\u8424\u77f3", "\u86db\u7259", "\u5149\u739b\u7459", "\u9ed1\u73cd\u73e0", "\u7fe1\u7fe0", "\u865a\u7a7a\u94bb\u77f3", "\u7d2b\u6c34\u6676", "\u53e4\u4ee3\u9057\u7269", "\u9676\u4fd1", "\u56fe\u817e", "\u708e\u94c1"};
    private String[] gemDescriptions = {"\u7a00\u6709\u7684\u91d1\u5c5e\u8d28\u5730\u7684\u9668\u77f3", "\u8d28\u5730\u67d4\u8f6f\u7684\u9ad8\u5bc6\u5ea6\u9668\u77f3", "\u6709\u7740\u4e91\u5f69\u7eb9\u8def\u7684\u7ea2\u8272\u77f3\u5934", "\u6709\u7740\u4e91\u5f69\u7eb9\u8def\u7684\u9752\u8272\u77f3\u5934", "\u95ea\u8000\u7740\u5149\u8f89\u7684\u795e\u79d8\u77ff\u77f3", "\u53d8\u5f02\u8718\u86db\u7684\u7259\u9f7f", "\u7ea2\u8272\u7684\u5b9d\u77f3", "\u4e73\u767d\u8272\u7684\u5b9d\u77f3", "\u7eff\u8272\u7684\u5b9d\u77f3", "\u5bcc\u542b\u80fd\u91cf\u7684\u65e0\u6687\u5b9d\u77f3", "\u7d2b\u8272\u7684\u77ff\u7269\u7ed3\u6676", "\u53e4\u4ee3\u5e1d\u56fd\u7684\u9057\u7269", "\u53e4\u4ee3\u796d\u7940\u7684\u7528\u5177", "\u53e4\u4ee3\u796d\u7940\u7684\u8c61\u5f81", "\u7f55\u89c1\u7684\u706b\u6027\u91d1\u5c5e"};
    private String[] potionNames = {"\u4f53\u529b\u6062\u590d\u5242", "\u9b54\u529b\u6062\u590d\u5242"};
    private String[] potionDescriptions = {"\u80fd\u591f\u56de\u590d\u4e00\u5b9a\u4f53\u529b\u7684\u836f\u5242", "\u80fd\u591f\u56de\u590d\u8f83\u591a\u9b54\u529b\u7684\u836f\u5242"};
    /**
     * Fifteen prices, one per gemNames entry, in the same order.
     */
    private int[] itemPrices = {2000, 600, 150, 100, 15, 30, 500, 500, 800, 1000, 1500, 500, 300, 300, 500};
    /**
     * Nineteen pairs, as many rows as skillSlots and equipStats, so all three must stay the same
     * length. The first value is 0, 1 or 2. Under 0 the second value goes up to 21, and under 2 it
     * goes up to 7.
     */
    private int[][] encounterTable = {{0, 4}, {0, 5}, {0, 6}, {0, 10}, {0, 11}, {0, 15}, {0, 16}, {0, 20}, {0, 21}, {1, 0}, {1, 1}, {2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {2, 5}, {2, 6}, {2, 7}};
    /**
     * Rows have two, four or five entries, so readers must use each row's own length rather than a
     * fixed five. Every value lies in 0..14, which indexes the 15-entry gemNames, gemDescriptions
     * and itemPrices arrays.
     */
    private int[][] skillSlots = {{2, 3, 4, 5, 14}, {1, 2, 4, 5, 14}, {0, 1, 4, 5, 14}, {4, 5, 6, 10, 14}, {2, 4, 5, 7, 9}, {3, 4, 5, 8, 12}, {1, 4, 5, 11, 13}, {2, 4, 5, 10, 14}, {0, 1, 4, 5, 9}, {4, 5}, {4, 5}, {3, 8, 9, 13}, {0, 6, 9, 11, 14}, {1, 7, 10, 12}, {1, 3, 9, 11}, {6, 7, 8, 9}, {0, 1, 5, 8, 10}, {0, 1, 2, 3, 14}, {0, 1, 9, 10, 11}};
    /**
     * Rows also vary between two, four and five entries. Row lengths do not always match the same
     * row of skillSlots; row 15, for example, has five here and four there.
     */
    private int[][] equipStats = {{4, 4, 10, 8, 1}, {2, 6, 20, 16, 2}, {1, 3, 30, 24, 4}, {16, 6, 2, 4, 2}, {2, 32, 12, 4, 2}, {8, 20, 10, 2, 2}, {4, 12, 24, 2, 2}, {6, 24, 30, 6, 1}, {1, 2, 40, 32, 1}, {10, 10}, {20, 10}, {16, 12, 4, 10}, {2, 4, 2, 6, 10}, {6, 8, 10, 6}, {10, 12, 6, 4}, {8, 8, 8, 6, 8}, {1, 4, 100, 6, 10}, {2, 4, 12, 12, 6}, {1, 2, 1, 4, 2}};
    private String[] messages2;
    /**
     * Fixed at 13 slots. Every index used into it must stay below 13.
     */
    public int[] playerStats = new int[13];
    /**
     * Fixed at 47 counters. Anything that reads or writes this array has to keep to indexes 0..46.
     */
    private int[] counts = new int[47];
    /**
     * Four slots, matching the four entries in equipSlots and menuOrigins.
     */
    public byte[] equipped = new byte[4];
    /**
     * Each row holds six ints with the price last. Rows are grouped by the first column (0 to 3,
     * with 7, 5, 5 and 5 rows), and prices rise within each group, e.g. 40 up to 10000 for group
     * 0. The fourth column can be negative (-1, -2). There are 22 rows, the same count as
     * armorNames, armorEffects and armorDescriptions, so these four must grow or shrink together.
     */
    private int[][] shopTable = {{0, 3, 0, 0, 0, 40}, {0, 6, 0, 0, 0, 100}, {0, 9, 0, 0, 0, 250}, {0, 15, 0, -1, 0, 600}, {0, 18, 0, -2, 0, 1500}, {0, 20, 0, 0, 0, 4000}, {0, 24, 0, 0, 0, 10000}, {1, 1, 0, 0, 0, 30}, {1, 2, 0, 0, 0, 180}, {1, 4, 0, 1, 0, 660}, {1, 5, 0, 2, 0, 3000}, {1, 7, 0, 3, 0, 7400}, {2, 1, 1, 0, 0, 60}, {2, 2, 2, 0, 0, 200}, {2, 3, 4, 0, 0, 700}, {2, 6, 4, 0, 0, 3200}, {2, 8, 6, 0, 0, 9000}, {3, 1, 0, 0, 0, 100}, {3, 2, 0, 0, 1, 400}, {3, 3, 0, 0, 2, 2400}, {3, 4, 0, 0, 3, 5600}, {3, 6, 0, 0, 3, 12000}};
    private byte[] equipSlots = new byte[4];
    /**
     * Four x, y pairs, one per entry of equipped and equipSlots.
     */
    private int[][] menuOrigins = {{105, 33}, {83, 44}, {102, 71}, {130, 53}};
    /**
     * Twelve flags, while questTexts has only nine entries, so not every flag has text here.
     */
    private byte[] questFlags = new byte[12];
    private RecordStore recordStore;
    public GameMIDlet midlet;
    /**
     * These statics are shared by every instance, so a recreated canvas sees the flag and buffer
     * already set up by an earlier one.
     */
    private static boolean initialized = false;
    private static Image frameBuffer;
    private static Graphics screenGraphics;
    private int mapX;
    private int gainX;
    private int cameraY;
    /**
     * Ten map names. An index into this array must stay in 0..9.
     */
    private String[] mapNames = {"\u661f\u75d5\u5e7f\u573a", "\u907f\u96be\u8005\u5927\u5385", "\u524d\u54e8\u8425\u5730", "\u6218\u5730\u519b\u6821", "\u6697\u6708\u5c9b", "\u5f71\u4e4b\u80fd\u91cf\u5ba4", "\u6697\u5149\u96a7\u9053", "\u5f02\u53d8\u8981\u585e", "\u673a\u68b0\u8981\u585e", "\u661f\u5c18\u77ff\u6d1e"};
    private int[][] mapTiles;
}
