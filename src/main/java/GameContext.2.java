import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.control.VolumeControl;

public final class GameContext extends Canvas implements Runnable {

    private Image background;
    private Image[] buttonImages;
    private Image[] iconImages;
    private int scrollOffset2;
    private String[] labels;
    private int state;
    private byte difficulty;
    
    private int scrollX = 0;
    private int scrollY = 0;
    //这些是与战斗相关的参数-----------------------------------------
    private Hero menu;
    private Enemy[] units;
    /**
     * Face 0, style 0 and size 8 mean system face, plain style, small size.
     */
    private static final Font smallFont = Font.getFont(0, 0, 8);
    //-------------------------------------------------------------------
    private Image logoImage;
    private Image blinkIcon;
    private Image buttonImage;
    private Image[] buttonImages2;
    private Image[] arrowImages;    
    
    private Image[] characterImages = new Image[2];
    private Image[] heroImages;
    //下面是关于shopbg的图像------------------------------------------
    private Image mapImage;
    private Image shopImage;
    private Image[] itemIcons;
    private Image[] digitImages = new Image[3];
    private Image cursorImage;
    private Image panelImage;
    private Image coinImage;
    private Image[] gemImages = new Image[3];//敌人图片
    private Image barImage;
    //下面是关于物品图标的图像-----------------------------------
    private Image[] effectImages;
    private Image[] attrIcons;
    private Image[] potionIcons;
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
    //文字框声明
    private String[] infoLines;//操作说明
    private String[] messages2;   //对话框内的文字

	public int[] playerStats = new int[13];        // 角色成员属性
    private int[] counts = new int[47];
    public byte[] equipped = new byte[4];
    private byte[] equipSlots = new byte[4];
    private byte[] questFlags = new byte[12];
    public GameMIDlet midlet;

    private static boolean initialized = false;
    private static Image offscreenImage;
    private static Graphics screenGraphics;

    private int mapX;
    private int gainX;
    private int cameraY;
    private int[][] mapGrid;
    private int mapCols;
    private int mapRows;

    private Thread gameThread;
    private VolumeControl volumeControl;
    private Control[] controls;
    
    public static int energy = 0;
    public static int boost = 0;
    public static int busy;
    //主菜单
    private String[] menuItems = {"新游戏", "载入进度", "更多游戏", "游戏设置", "帮助", "关于", "退出"};
    private int menuIndex;
    private int menuTop;
    //游戏中菜单
    private String[] menuItems2 = {"返回游戏", "保存记录", "设置", "帮助", "返回主菜单"};
    /**
     * The second row is the running sum of the first: 0, 21, 21+24=45, up to 147+21=168. The two
     * rows must change together.
     */
    private int[][] labelClips = {{21, 24, 20, 28, 30, 24, 21, 21}, {0, 21, 45, 65, 93, 123, 147, 168}};
    private int boxSize = 48;
    private int[][] shopLayout;
    private int tradeIndex = 0;
    private String[] tradeOptions = {"买入", "卖出"};
    private int selectedRow = -1;
    private int selectedColumn = -1;
    private byte currentTab = 0;
    private String[] tabNames = {"状态", "物品", "道具", "装备", "任务"};//显示的是分栏显示的字符串
    private String[] questNames = {"新兵的考验", "接受现实", "神奇的能量源", "为了人民", "搜寻间谍",
            "长者的启示", "一次升阶", "二次升阶", "变异的机器"};
    private byte[] flags = new byte[9];
    private int[][] panelOffsets = {{4, 4}, {20, 22}, {120, 4}};
    private Image scrollBackground;
    private int rowHeight = 27;
    private String[] areaNames = {"避难者营地", "流浪者疆域", "阿尔斯废墟"};
    private static final int[] facingFrames = new int[]{0, 0, 1};
    /**
     * Each row is a four-step cycle that passes back through the middle frame, such as 0, 1, 2, 1.
     */
    private int[][] walkFrames = {{0, 1, 2, 1}, {3, 4, 5, 4}, {6, 7, 8, 7}, {9, 10, 11, 10}};
    private int stepTimer;
    private int facing;
    private int heroFrame;
    private int playerY = 99;
    private String[] npcNames = {"充能点伙计", "威尔森长官", "道具商人", "幽影商人", "托尼", "农夫",
            "萨答穆", "慈善超人", "军校学生", "费塞尔", "阿瑞斯", "奥斯洛", "布雷纳", "卢修斯", "山特",
            "高图斯", "斯图高"};
    private int gold = 999;
    private String introText = "                      \u516c\u51432714|\u6ee1\u76ee\u75ae\u75cd\u7684\u4eba\u7c7b\u661f\u7403\u2026\u2026|\u53d8\u5f02\u7684\u673a\u5668\u4eba\u6a2a\u884c\u8086\u8650\uff0c\u4eba\u7c7b\u5728\u81ea\u5df1\u5236\u9020\u51fa\u6765\u7684\u602a\u7269\u9762\u524d\u5982\u6b64\u7684\u8106\u5f31\u65e0\u529b\uff0c\u4e0d\u6218\u800c\u8d25\u3002|\u4eba\u7c7b\u7684\u547d\u8fd0\u5c06\u4f55\u53bb\u4f55\u4ece\u2026\u2026";
    private int stepCount = 0;
    private int frameCounter;
    private int tickCounter;
    private boolean paused = false;
    private int dialogIndex;
    private int dialogPage;
    private int dialogLines;
    private int[][] battleFrames = {{7, 6, 7, 8}, {4, 3, 4, 5}};
    private int battleTimer;
    private boolean keyUp = false;
    private boolean keyDown = false;
    private boolean keyLeft = false;
    private boolean keyRight = false;
    private int targetX;
    private int targetY;
    private int moveX;
    private int moveY;
    private int[] shopItems;
    private int listIndex;
    private int listTop;
    private boolean dialogActive = false;
    private int messageIndex;
    private byte speed = 1;
    private int cursorWorldX = 0;
    private int cursorWorldY = 0;
    private boolean standing = true;
    private boolean hasSecondaryHero = false;//英雄
    private int eventId;
    private int eventStep = 0;
    private int lastIndex = 0;
    private int controlMode;
    private String promptText = null;
    private int volumeLevel = 1;
    private int optionIndex = 0;
    private int expGained;
    private int goldGained;
    private int[] levelExp = {100, 250, 450, 1000, 1800, 1850, 2900, 3000, 4200, 5500, 6000, 7000, 10000, 15000, 16000,
            17000, 19000, 20000, 30000, 40000, 5000000};
    private int encounterCounter = 0;
    private int encounterLimit;
    /**
     * Indexed by randomEvent. Each row lists one encounter's enemies by type, one to three of
     * them.
     */
    private int[][] monsterLayout = {{0, 0, 0}, {0, 2, 0}, {0, 0, 2}, {0, 0, 0}, {0, 0}, {0, 2}, {0, 2}, {0}, {2}, {0, 0}, {2, 2}};
    private int randomEvent;
    private int battleResult = 0;
    private int battleExp;
    private int battleGold;
    private boolean hasKey = false;
    private int scrollPos;
    private int scrollMax;
    private int helpPage;
    private int aboutPage;
    private int saveSlot;
    private int blinkTimer;
    private int logoTimer;
    private int lineHeight = smallFont.getHeight();
    private int textWidth;
    private int textHeight;
    private int loadProgress;

	 /**
	  * Splits input into lines at each separator c, and wherever the next character would push a
	  * line past maxWidth pixels in font. A separator at the start of a segment gives an empty
	  * line, so "a||b" gives "a", "", "b". A trailing separator adds nothing, so "ab|" gives only
	  * "ab". Empty input gives an empty array.
	  */
	 private static String[] splitText(final String input, final int maxWidth,final Font font, final char c) {// 按分隔符和宽度拆分文本
	        final Vector v = new Vector();
	        int startIndex = 0;
	        final int length = input.length();
	        while (startIndex < length) {
	            if (input.charAt(startIndex) == c) {
	                v.addElement("");
	                startIndex++;
	                continue;
	            }
	            boolean b = false;
	            // count starts at 1, so every line keeps at least one character even when that
	            // character alone is wider than maxWidth. This keeps startIndex moving forward.
	            for (int count = 1; startIndex + count < length; count++) {
	                if (input.charAt(startIndex + count) == c) {
	                    v.addElement(input.substring(startIndex, startIndex + count));
	                    startIndex += count + 1;
	                    b = true;
	                    break;
	                }
	                if (font.charsWidth(input.toCharArray(), startIndex, count + 1) > maxWidth) {
	                    v.addElement(input.substring(startIndex, startIndex + count));
	                    // No +1 here: the character that overflowed starts the next line.
	                    startIndex += count;
	                    b = true;
	                    break;
	                }
	            }
	            // The end was reached with no separator and no overflow, so the rest is the last
	            // line.
	            if (!b) {
	                v.addElement(input.substring(startIndex));
	                break;
	            }
	        }
	        final String[] out = new String[v.size()];
	        for (int i = 0; i < out.length; i++) {
	            out[i] = (String)v.elementAt(i);
	        }
	        return out;
	}

    public GameContext(GameMIDlet midlet) {       //主要是载入图像
        String[] onOff = {"开", "关"};
        int[] ids = {1, 2, 3, 4, 5};
        setFullScreenMode(true);
        this.midlet = midlet;
		// Cleared while the shared static buffer is replaced, and set again only once
		// screenGraphics is valid.
		initialized = false;
		screenGraphics = null;
        // 清理垃圾
        System.gc();
        // 分配游戏画面
        offscreenImage = Image.createImage(240, 320);
        screenGraphics = offscreenImage.getGraphics();
        initialized = true;
        // Shared assets load first. mapX is still 0 at this point, so the unload inside frees
        // nothing.
        loadScene(99);

	        buttonImages = new Image[2];
		for (int i = 0; i < 2; i++)
			buttonImages[i] = loadImage("/sound" + i + ".png");  //声音的资源
	        iconImages = new Image[2];
		for (int i = 0; i < 2; i++)
			iconImages[i] = loadImage("/tb" + i + ".png");
		background = loadImage("/logo/exit.png");			//退出图标

        setState(2);
		loadScene(13);
		playMusic(2);
	}
    private void drawSoundIcons(final Graphics g, final boolean b, final boolean b2) {//画菜单图标
		// Resets any clip left by earlier drawing so the corner icons are not cut off.
		g.setClip(0, 0, 240, 320);
		if (b) {
			// Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which pins the icons to the lower
			// corners 5 px in.
			g.drawImage(iconImages[0], 5, 315, 36);
		}
		g.drawImage(iconImages[1], 235, 315, 40);
			
	}
	/**
	 * Shows the loading screen, frees the scene named by mapX, loads scene n, then restores the
	 * prior state. unloadScene has no case for scene 99, so its shared UI assets stay loaded.
	 */
	private void loadScene(final int n) {//加载所有场景涉及到的图片
		final int state = this.state;
		// State 1 is painted at once with serviceRepaints, so the loading screen is up before the
		// blocking image loads begin.
		this.state = 1;
		repaint();
		serviceRepaints();
		// mapX still names the scene being left; it changes to n only after loading.
		unloadScene(this.mapX);
		switch (n) {
			case 10: {
				// Difficulties 0 and 1 share the first map image, but the second layer is still
				// picked per difficulty.
				if (difficulty == 0 || difficulty == 1) {
					buttonImages2 = loadImages("/map0_0.png", -1);
				} else {
					buttonImages2 = loadImages("/map" + difficulty + "_0.png", -1);
				}
				arrowImages = loadImages("/map" + difficulty + "_1.png", -1);
				characterImages[1] = loadImage("/action_rpg1.png");
				// Loaded here only if absent, while scene 12 always reloads it.
				if (coinImage == null) {
					coinImage = loadImage("/jian.png"); // 加载 /jian.png
				}
				itemIcons = loadImages("/daoju.png", -1);             // 加载道具图标
				effectImages = loadImages("/hexin.png", -1);            // 加载核心图标
				attrIcons = loadImages("/shouji.png", -1);
				potionIcons = loadImages("/yaoji.png", -1);
				characterImages[0] = loadImage("/action_rpg.png");
				break;
			}
			case 11: {
				heroImages = loadImages("/action_act.png", -1);  //战斗界面人物
				// Each entry of the chosen layout is an enemy type that also indexes gemImages.
				// Only types 0 and 2 are loaded here, so any other type would give setupBattle a
				// null image.
				for (int i = 0; i < monsterLayout[randomEvent].length; ++i) {  //相应怪物图片加载
					if (monsterLayout[randomEvent][i] == 0) {
						if (gemImages[0] == null) {
							gemImages[0] = loadImage("/zhizhu.png");
						}
					} else if (monsterLayout[randomEvent][i] == 2) {
						if (gemImages[2] == null) {
							gemImages[2] = loadImage("/boss.png");
						}
					}
				}
				scrollBackground = loadImage("/warmap.png");
				skillImages[0] = loadImage("/fireAffect.png");
				skillImages[1] = loadImage("/hit.png");
				frameImage = loadImage("/enemyIcon.png");
				bgOverlay = loadImage("/yingzi.png");
				break;
			}
			case 12: {
				mapImage = loadImage("/shopbg.png");
				shopImage = loadImage("/npc.png");
				groundImage = loadImage("/tishi.png");
				coinImage = loadImage("/jian.png"); // 加载 /jian.png
				itemIcons = loadImages("/daoju.png", -1);              // 加载道具图标
				effectImages = loadImages("/hexin.png", -1);            // 加载核心图标
				attrIcons = loadImages("/shouji.png", -1);
				potionIcons = loadImages("/yaoji.png", -1);
				characterImages[0] = loadImage("/action_rpg.png");
				break;
			}
			case 13: {
				logoImage = loadImage("/title.png");       //载入标题图片
				buttonImage = loadImage("/arrow.png");
				blinkIcon = loadImage("/title2.png");
				break;
			}
			case 99: {
				digitImages[0] = loadImage("/figure.png");
					digitImages[1] = loadImage("/figure1.png");
					digitImages[2] = loadImage("/figure2.png");
					cursorImage = loadImage("/lable.png");
					panelImage = loadImage("/lable_small.png");
					barImage = loadImage("/stand.png");
					bottomBar = loadImage("/action_ui.png");
					buttonIcon = loadImage("/ziti.png");
					bannerImage = loadImage("/hp.png");
					coinIcon = loadImage("/textppt.png");
					hpBarImage = loadImage("/waitforkey.png");
					messages2 = loadStrings("/boddy.txt");           //加载对话框的文字
					infoLines = splitText("操作说明|右软键：人物状态栏/返回。|左软键：系统菜单。|上键或2键：向上移动。|下键或8键：向下移动。|左键或4键：向左移动。|右键或6键：向右移动。|确定键或5键：确认选项/挖掘矿石。|战斗中1键：|使用体力恢复剂。|3键：使用魔力恢复剂。|7/0/9键：分别对应三种魔法。", 160, smallFont, '|');
					mpBarImage = loadImage("/dialogUI.png");
					cursorImage2 = loadImage("/bgtitle.png");
				break;
			}
			default:
				break;
		}
		this.state = state;
		this.mapX = n;
		// Music follows the restored state, not the scene number.
		playMusic(this.state);
		resetKeys();
	}
	
	/**
	 * Stops music, drops the references held by scene n and requests a collection. Scenes with no
	 * case, 99 among them, free nothing.
	 */
	private void unloadScene(final int n) {//卸载场景
		stopMusic();
		switch (n) {
			case 10: {
				if (buttonImages2 != null) {
					for (int i = 0; i < buttonImages2.length; ++i) {
						buttonImages2[i] = null;
					}
				}
				if (arrowImages != null) {
					for (int j = 0; j < arrowImages.length; ++j) {
						arrowImages[j] = null;
					}
				}
				characterImages[1] = null;
				coinImage = null;
				characterImages[0] = null;
				for (int k = 0; k < itemIcons.length; ++k) {
					itemIcons[k] = null;
				}
				for (int l = 0; l < effectImages.length; ++l) {
					effectImages[l] = null;
				}
				for (int n2 = 0; n2 < attrIcons.length; ++n2) {
					attrIcons[n2] = null;
				}
				for (int n3 = 0; n3 < potionIcons.length; ++n3) {
					potionIcons[n3] = null;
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
				// Battle objects go with the battle scene; setupBattle builds them again.
				menu = null;
				if (units != null) {
					for (int j = 0; j < units.length; ++j) {
						if (units[j] != null) {
							units[j] = null;
						}
					}
				}
				scrollBackground = null;
				skillImages[0] = null;
				skillImages[1] = null;
				frameImage = null;
				bgOverlay = null;
				break;
			}
			case 12: {
				characterImages[0] = null;
				shopImage = null;
				mapImage = null;
				groundImage = null;
				coinImage = null;
				characterImages[0] = null;
				for (int k = 0; k < itemIcons.length; ++k) {
					itemIcons[k] = null;
				}
				for (int l = 0; l < effectImages.length; ++l) {
					effectImages[l] = null;
				}
				for (int n2 = 0; n2 < attrIcons.length; ++n2) {
					attrIcons[n2] = null;
				}
				for (int n3 = 0; n3 < potionIcons.length; ++n3) {
					potionIcons[n3] = null;
				}
				break;
			}
			case 13: {
				logoImage = null;
				blinkIcon = null;
				buttonImage = null;
				break;
			}
			default:
				break;
		}
		System.gc();
	}
	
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
		heroFrame = 0;
		hasSecondaryHero = false;
		standing = true;
		lastIndex = 0;
		// Reset before setTileSize so a new game always starts at difficulty 0's position (16,
		// 96).
		difficulty = 0;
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
		// equipSlots start at -1, while equipped starts at 0.
		for (int z = 0; z < equipSlots.length; z++)
			this.equipSlots[z] = -1;

		for (int z = 0; z < flags.length; z++)
			this.flags[z] = 0;

		for (int z = 0; z < equipped.length; z++)
			this.equipped[z] = 0;

		for (int z = 0; z < counts.length; z++)
			this.counts[z] = 0;
		
		for (int z = 0; z < questFlags.length; z++)
			this.questFlags[z] = 0;
		this.hasKey = false;
		gold = 999;
		setTileSize();
	}
	
	/**
	 * Places the hero for the current difficulty and moves the scroll back to the origin. Any
	 * difficulty other than 0 to 2 leaves both unchanged.
	 */
	private void setTileSize() {// 按地图设置角色初始位置
		if (difficulty == 0) {
			cursorWorldX = 16;
			cursorWorldY = 96;
			scrollX = 0;
			scrollY = 0;
		} else if (difficulty == 1) {
			cursorWorldX = 16;
			cursorWorldY = 480;
			scrollX = 0;
			scrollY = 0;
		} else if (difficulty == 2) {
			cursorWorldX = 16;
			cursorWorldY = 304+64;
			scrollX = 0;
			scrollY = 0;
		}
	}
	
	private void setupBattle() {  //战斗
		standing = true;
		playerY = 0;
		// gainX and cameraY are zeroed because the loop below adds each enemy's initialHealth and
		// maxHealth to them.
		gainX = 0;
		cameraY = 0;
		if (menu!=null) {
			menu = null;
		}
		try {
			menu = new Hero(this, heroImages,240,320);  //英雄战斗界面的属性
			if (units != null) {
				units = null;
			}
			units = new Enemy[monsterLayout[randomEvent].length];
			for (int enemyIndex = 0; enemyIndex < monsterLayout[randomEvent].length; ++enemyIndex) {
				units[enemyIndex] = new Enemy(this,gemImages[monsterLayout[randomEvent][enemyIndex]],menu,monsterLayout[randomEvent][enemyIndex]);
				// One enemy stands at y 195, two at 180 and 195, three at 170, 185 and 200.
				if(monsterLayout[randomEvent].length==1){
					units[enemyIndex].posY = 195;
				}else if(monsterLayout[randomEvent].length==2){
					units[enemyIndex].posY = 180+enemyIndex*15;
				}else{
					units[enemyIndex].posY = 170+enemyIndex*15;
				}
				gainX += units[enemyIndex].initialHealth;
				cameraY += units[enemyIndex].maxHealth;
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
