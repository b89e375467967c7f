/*
 * Drives one enemy. The constructor reads animation tables from a resource chosen by enemyType and
 * derives health, attack and defense from the level in context.playerStats[2]. update() runs once
 * per tick: it advances the frame, then runs a state machine (0 stand, 1 walk, 2 attack, 3 recoil)
 * driven by the hero's state and position, and applies damage both ways through the shared
 * playerStats array. draw() then reads that state and frame and renders shadows, the frame's parts
 * and the hit or attack effects at the enemy's world x minus hero.cameraX.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite
{
	public int enemyType;
	private Image spriteSheet;
	private short[][] parts;
	private short[][][][] partFrames;
	
	/**
	 * Pixels moved per walking update; doubled, it is also how far the hero's camera is pushed
	 * back when hit.
	 */
	private int speed = 4;
	
	/** ❣受攻击值 */
	public int hitTimer = 0;// 为0不播放受击动画，大于0就表示播放动画
	/**
	 * Counts down once per update after death, so from 12 down to 0 the body toggles visibility 13
	 * times before blinking stops.
	 */
	public int blinkCount = 12;// 尸体闪烁次数
	private boolean visible = true;// 尸体闪烁时是否显示
	/** ❣攻击中 */
	public int attackTimer = 0;// 攻击中的动画值，为0不播放攻击动画的，大于0就表示播放动画
	
	public int health;// 血量
	private int attackPower;// 攻击力
	public int defense;// 防御值
	/** ❣级别 */
	public int level;
	public int maxHealth;
	public int initialHealth;
	private GameContext context;
	private Hero hero;
	/**
	 * Both counters are incremented and then tested against 0, so the recoil frame and hitTimer
	 * advance on every update.
	 */
	private int stateTicks;
	private int hitTicks;
	
	public Enemy(GameContext context, Image spriteSheet, Hero hero, int enemyType)
	{
		this.context = context;
		this.spriteSheet = spriteSheet;
		this.enemyType = enemyType;// 怪物类型
		this.hero = hero;
		// The screen is fixed at 240x320, and the enemy starts 30 pixels inside the right edge, at
		// x = 210.
		screenWidth = 240;
		screenHeight = 320;
		x = screenWidth - 30;
		// Level is capped at 18, so stats top out there, e.g. spider health 24 + 18*4 = 96,
		// attackPower 12 + 9 = 21, defense 6 + 4 = 10.
		level = context.playerStats[2];// 需要参数，每关的主角等级Level
		if (level >= 18)
			level = 18;
			
		switch (this.enemyType) {
		case 0://  蜘蛛
			loadPatterns("/spider.pro");
			health = 24 + (level << 2);
			attackPower = 12 + level / 2;
			defense = 6 + level / 4;
			
			maxHealth = this.health;
			initialHealth = this.health;
			break;
		case 1://  野猪
			loadPatterns("/boar.pro");
			health = 10 + (level << 2);
			attackPower = 6 + level / 2;
			defense = 2 + level / 4;
			
			maxHealth = this.health;
			initialHealth = this.health;
			break;
		case 2://  BOSS
			loadPatterns("/boss.pro");
			health = 56 + (level << 2);
			attackPower = 26 + level / 2;
			defense = 6 + level / 4;
			
			maxHealth = this.health;
			initialHealth = this.health;
			break;
		default:
			System.out.println("Enemy init() cuowu");
			break;
		}
		state = 0;// 状态
		frame = 0;
		setFrameCount(partFrames[state].length);// 一套动画的总图片数
		facing = 1;
	}
	
	/** ❣怪行 */
	public final void update()
	{
		// 非受击状态下推进动画帧
		if (state != 3) {
			// tickCounter is reset on every call, so frameTick advances once per update; reaching
			// frameCount wraps it to 0 and ends any non-standing animation by returning to state
			// 0.
			tickCounter++;
			if (tickCounter > 0) {
				frameTick++;
				tickCounter = 0;
			}
			if (frameTick >= frameCount) {
				frameTick = 0;
				if (state != 0)
					state = 0;
			}
			frame = this.frameTick;
		}
		
		Enemy enemy = this;
		// Converts the enemy's world x to screen space so it can be compared directly with hero.x.
		int enemyScreenX = this.x - hero.cameraX;
		switch (state) {
		case 0:
			// ❣怪站立动画
			if (attackTimer > 0)
				attackTimer--;
			// ❣怪站立
			// 先站立
			int roll = nextRandom() % 1500;
			// hero站立或走动状态转只能防御按键
			if (hero.state == 0 || hero.state == 7 || hero.state == 2 || hero.state == 3) {
				// This runs only when hero.state is 0, 7, 2 or 3. roll is 0..1499: when the
				// enemy's screen x + 30 is past hero.x, a roll below 200 starts a walk left;
				// otherwise a roll above 800 starts an attack.
				if (enemyScreenX + 30 > hero.x) {// 30角色的宽在屏幕中左方向
					if (roll < 200) {
						// 怪朝着屏幕左方向走
						enemy.state = 1;
						enemy.facing = 0;
					}
				} else {// 在屏幕中右方向
					if (roll > 800) {
						// 怪乱砍动画
						enemy.state = 2;
					}
				}
			}
			// This runs after the choice above and can override it. When the enemy's 60-pixel span
			// overlaps the hero's 30-pixel span, a roll above 950 starts a walk right, and
			// 901..950 also jumps 30 pixels right first, each only while x stays within
			// screenWidth.
			if (overlaps(enemyScreenX, 60, hero.x, 30)) {
				if (roll > 950) {
					if ((enemy.x + (enemy.speed >> 1)) <= enemy.screenWidth) {
						enemy.state = 1;
						enemy.facing = 1;
					}
				} else if (roll > 900) {
					if ((enemy.x + 30) <= enemy.screenWidth)
						{
						enemy.x = enemy.x + 30;
						enemy.state = 1;// 走路状态
						enemy.facing = 1;
					}
				}
			}
			break;
		case 1:
			// ❣怪走动画
			// 先走动
			if (enemy.facing == 1) {
				// 向屏幕右方向走
				if ((enemyScreenX + 30) < hero.x) {// +30为角色宽度
					// Walking right stops once the enemy's screen x + 30 reaches hero.x, so it
					// never steps past the hero this way.
					enemy.x += enemy.speed;
				}
			} else if (enemy.facing == 0) {
				// 向屏幕左方向走
				if (enemy.x - enemy.speed >= 0) {
					// The enemy never walks below world x 0; a roll of 401..699 out of 0..699
					// switches to attacking when the enemy is less than 60 pixels right of hero.x.
					enemy.x -= enemy.speed;
				}
				if (nextRandom() % 700 > 400) {
					if ((enemyScreenX - 60) < hero.x) {
						// 怪乱砍动画
						enemy.state = 2;
					}
				}
			}
			break;
		case 2:
			// ❣怪乱砍动画
			if (hero.state == 2) {
				System.out.println(" ge dang");// 主角格挡
				// While the hero blocks on any frame but 0, a luck roll below stats[4] can
				// counter. A roll above half attackPower (above 10 for 21) sends the enemy into
				// recoil, shows its effect for 3 ticks and takes stats[3] minus stats[4] from its
				// health.
				if (enemy.frame != 0) {
					roll = nextRandom() % context.playerStats[4];// 怪反击使用主角的幸运值
					if (roll > (enemy.attackPower >> 1)) {
						enemy.state = 3;// 怪被主角反击
						enemy.attackTimer = 3;
						enemy.health = clampSub(enemy.health, clampSub(context.playerStats[3], context.playerStats[4]));
						enemy.frame = 0;
						if ((enemyScreenX + 30) < enemy.screenWidth) {
							enemy.x = enemy.x + 30;
						}
					}
				} else {
					// A hit blocked on frame 0 costs the hero attackPower minus half of stats[4],
					// e.g. 21 - 5 = 16.
					context.playerStats[0] = clampSub(context.playerStats[0], clampSub(enemy.attackPower, context.playerStats[4] >> 1));
					if ((enemyScreenX + 10) <= enemy.screenWidth) {
						enemy.x = enemy.x + 10;
					}
				}
			} else {
				System.out.println("wei ge dang");
				if (hero.state != 1) {
					if (overlaps(hero.x, 60, enemyScreenX, 60)) {
						System.out.println("pengzhuang dao");
					}
				}
				// An unblocked attack lands only on its last frame, costing attackPower minus
				// stats[4], e.g. 21 - 10 = 11.
				if (enemy.frame == enemy.partFrames[enemy.state].length - 1) {
					hero.state = 1;// 主角被攻击
					hero.flash = false;// 主角停止闪烁
					context.playerStats[0] =
							clampSub(context.playerStats[0], clampSub(enemy.attackPower, context.playerStats[4]));
					// The hero enters its hit state, so its frame count is reset to that
					// animation's length; the camera moves back by 2*speed = 8 only while the
					// result stays above 0.
					hero.setFrameCount(hero.partFrames[hero.state].length);
					if ((hero.cameraX - (enemy.speed << 1)) > 0) {
						hero.cameraX = hero.cameraX - (enemy.speed << 1);// 主角被击退
					}
					if ((enemyScreenX + 10) <= enemy.screenWidth) {
						enemy.x = enemy.x + 10;
					}
				}
			}
			break;
		case 3:
			// ❣怪受击动画
			if (enemy.attackTimer > 0)
				enemy.attackTimer--;
			// Recoil advances one frame per update and returns to standing after its last frame.
			enemy.stateTicks++;
			if (enemy.stateTicks > 0) {
				enemy.frame++;
				enemy.stateTicks = 0;
				if (enemy.frame >= enemy.partFrames[enemy.state].length) {
					enemy.state = 0;
					enemy.frame = 0;
				}
			}
			break;
		default:
			System.out.println("default State=" + enemy.state);
			break;
		}
		
		// 判断是否主角在远攻或近战攻击中
		// 判断主角是攻击动画的最后一帧，怪才开始播放动画hitTimer
		if (hero.state == 4 || hero.state == 6) {
			// Hero states 4 and 6 damage the enemy only on their last frame, and applyDamageCodes
			// runs on every update the hero stays on that frame; hitTimer restarts at 50 only once
			// it has run out.
			if (hero.frame == hero.partFrames[hero.state].length - 1) {
				if (enemy.hitTimer <= 0) {// 在怪被攻击的情况下，不重设怪播放攻击动画时间
					enemy.hitTimer = 50;
				}
				enemy.applyDamageCodes();
			}
		}
		
		// 怪被攻击的动画
		if (enemy.hitTimer > 0) {
			// hitTimer drops by one each update, so a value of 50 shows the hit effect for 50
			// updates.
			enemy.hitTicks++;
			if (enemy.hitTicks > 0) {
				enemy.hitTicks = 0;
				enemy.hitTimer--;
			}
		}
		// 怪闪烁
		if (enemy.health <= 0 && enemy.blinkCount >= 0) {
			enemy.blinkCount--;
			enemy.visible = !enemy.visible;
		}
		// 保证setFrameCount()在状态改变时，动画设置总图片数
		if (frameCount != partFrames[state].length)
			setFrameCount(partFrames[state].length);
	}
	
	/** ❣怪显示 */
	public final void draw(Graphics g)
	{
		// Frames are hidden only by the death-blink toggle; anchor 33 is HCENTER|BOTTOM for the
		// shadows, and 20 is TOP|LEFT.
		if (visible) {
			if (enemyType == 0 || enemyType == 1) {
				// 蜘蛛/野猪是2个阴影
				g.drawImage(this.context.shadowImage, this.x - this.hero.cameraX - 4, this.y + 1, 33);
				g.drawImage(this.context.shadowImage, this.x - this.hero.cameraX + 10, this.y + 1, 33);
			} else {
				g.drawImage(this.context.shadowImage, this.x - this.hero.cameraX, this.y + 2, 33);
			}
			drawParts(g, spriteSheet, this.x - this.hero.cameraX, this.y, this.state, this.frame, this.parts, this.partFrames);
			
			if (hitTimer > 0) {
				// 打击特效(放在怪图上)
				g.setClip(this.x - this.hero.cameraX - 10, this.y - 31 - 5, 25, 31);
				// Effect cells are 25 pixels wide; clipping to one cell and shifting by (hitTimer
				// % 3) * 25 cycles through three cells, e.g. hitTimer 50 shows cell 2.
				g.drawImage(context.skillImages[0], this.x - 10 - this.hero.cameraX - (hitTimer % 3) * 25, this.y - 31
						- 5, 20);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
			if (attackTimer > 0) {
				// 攻击特效-----来自怪
				g.setClip(this.x - this.hero.cameraX - 20, this.y - 28, 34, 28);
				g.drawImage(this.context.skillImages[1], this.x - 20 - this.hero.cameraX, this.y - 28, 20);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
		}
	}
	
	// 被攻击
	private void applyDamageCodes()
	{
		// Each equipped code from 39 to 46 inclusive takes level health, floored at 0; e.g. two
		// such codes at level 10 remove 20.
		int low = 39, high = 46;// 39~46
		for (int i = 0; i < context.equipped.length; i++) {
			byte code = context.equipped[i];
			if (code >= low && code <= high) {
				health = clampSub(health, level);
			}
		}
	}
	
	// ------------------------加载协议-----------
	private void loadPatterns(String fileName)
	{
		try {
			short[][] parts = null;
			short[][][][] partFrames = null;
			// Layout: a group count, then per group a part count with four shorts per part (sheet
			// x, sheet y, width, height as drawParts uses them). A frame-list count follows, then
			// per list a frame count, and per frame a count of three-short entries (part index, x
			// offset, y offset).
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(fileName));
			
			byte count = dis.readByte();// 共有几组动画各种状态下怪站、走、攻击
			for (int i = 0; i < count; i++) {
				
				byte num = dis.readByte();// 几张小图组成一张图片
				// parts and partFrames are rebuilt for every group, so the fields end up holding
				// the last group read.
				parts = new short[num][4];
				int j, k;
				for (j = 0; j < num; j++) {
					for (k = 0; k < 4; k++) {
						parts[j][k] = dis.readShort();
					}
				}
				
				byte numOfFrames = dis.readByte();
				partFrames = new short[numOfFrames][][][];
				// 每一组动画的帧数，每一帧的小图组数，每组小图的帧数，每帧小图
				for (j = 0; j < numOfFrames; j++) {
					byte numOfParts = dis.readByte();// 每组动画的帧数
					
					partFrames[j] = new short[numOfParts][][];
					
					for (k = 0; k < numOfParts; k++) {
						byte n = dis.readByte();// 每帧组成的小图个数
						
						partFrames[j][k] = new short[n][3];
						
						for (int m = 0; m < n; m++) {
							for (int p = 0; p < 3; p++) {
								partFrames[j][k][m][p] = dis.readShort();
							}
						}
					}
				}
			}
			dis.close();
			// Fields are set only after the whole stream is read, so on any exception they keep
			// their previous values.
			this.parts = parts;
			this.partFrames = partFrames;
		} catch (Exception exception) {
			System.out.println("loadSprite_info=" + exception + fileName);
		}
	}
}
