/*
 * Drives the player fighter on a 240x320 screen. The constructor loads part and frame tables from
 * a resource. updateState runs once per update: it reads keys from the context, moves x and the
 * camera offset, steps a numbered state machine and applies hits to the enemy array, and render
 * then draws the result. States 0 and 7 accept movement and clear attack flags, state 1 plays a
 * timed animation, and states 2 through 6 are moves that advanceFrame returns to 0. render depends
 * on state, frame, cooldown, hidden and effectStep as updateState last left them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Sprite {
    /**
     * Set when state 4 starts and cleared when an animation ends; together with attackWindow it
     * makes render fill the action band white.
     */
    public boolean flash = false;
    private GameContext context;
    /**
     * Horizontal scroll offset, kept between 0 and maxCameraX by the movement code and subtracted
     * from enemy x to put enemies in screen space for hit tests.
     */
    public int cameraX;
    private Image[] sprites;
    /**
     * Frame count used for state 3 in place of its table length; the constructor picks it from
     * playerStats[7] and playerStats[6].
     */
    private int frameLimit;
    /**
     * Drops by 3 per update in states 2 to 6 before their animation advances. Only states 4, 5 and
     * 6 reset it to 12, so it takes four updates (12, 9, 6, 3, 0), and render shows one strip cell
     * for each value.
     */
    private int cooldown = 12;
    /**
     * Gates the state 4 screen flash in render; it is updated only while in state 4.
     */
    private boolean attackWindow = false;
    /**
     * Marks a state 5 move so the hit loop takes the ranged branch; cleared in states 0 and 7.
     */
    private boolean rangedMode = false;
    /**
     * Set when state 6 starts; selects the charge hit branch and, while hidden is set, the white
     * effects in render. The state 6 steps clear and set it again as they move on.
     */
    private boolean chargeMode = false;
    /**
     * Suppresses drawing the hero and its shadow during parts of state 6.
     */
    private boolean hidden = false;
    /**
     * Counts updates in state 6 step 1 and selects which white shape render draws.
     */
    private int effectStep;
    private int subTick;
    private int hurtTicks;  // Counts ticks between animation frames in state 1
    private int maxCameraX;
    private int hitCount;
    private int holdTimer;
    /**
     * phaseIndex is the state 6 step (0, 1 or 2); phase is a sub-counter whose use differs per
     * step.
     */
    private int phase;
    private int phaseIndex;
    /**
     * Counts updates in state 2 while key 8192 is not released.
     */
    private int blockTicks;

    public Hero(GameContext gameContext, Image[] spriteSheets, int startX, int startY) {
        this.context = gameContext;
        this.sprites = spriteSheets;
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.maxCameraX = 120;  // Upper bound for the camera x offset
        // Must run before partFrames is indexed on the lines below.
        this.loadPatterns("/action_act.pro", 1);
        this.state = 0;
        this.setFrameCount(this.partFrames[this.state].length);
        this.cameraX = 0;
        this.x = 0;
        // (320 - 110) >> 1 = 105 is the band top, so y = 320 - 105 - 30 = 185.
        this.y = this.screenHeight - (this.screenHeight - 110 >> 1) - 30;  // 30 above the bottom of the 110-high action band
        // Only playerStats[7] == 2 gives state 3 its full frame list; otherwise the last 6 frames
        // are left out.
        if (this.context.playerStats[7] == 2) {
            this.frameLimit = this.partFrames[3].length;
        } else if (this.context.playerStats[6] == 2) {
            this.frameLimit = this.partFrames[3].length - 6;
        } else {
            this.frameLimit = this.partFrames[3].length - 6;
        }
    }

    public final void updateState(Enemy[] enemies) {
        // State 3 is skipped because it runs on frameLimit, which may be shorter than its table.
        if (this.frameCount != this.partFrames[this.state].length
                && this.state != 3) {
            this.setFrameCount(this.partFrames[this.state].length);
        }

        // State 6: special attack sequence stepped through phaseIndex 0..2
        if (this.state == 6) {
            // subTick is reset on every pass, so the step below runs once per update.
            this.subTick++;
            if (this.subTick > 0) {
                this.subTick = 0;

                switch (this.phaseIndex) {
                    // Step 0: frame advances every third update, so after nine updates frame
                    // reaches 3, the hero hides and step 1 begins; that same update already
                    // renders shape 0, the full band, since effectStep is 0.
                    case 0:
                        if (++this.phase == 3) {
                            ++this.frame;
                            this.phase = 0;
                        }

                        if (this.frame == 3) {
                            this.frame = 0;
                            this.phaseIndex = 1;
                            this.hidden = true;
                        }
                        break;
                    // Step 1: frame alternates between 0 and 1 while effectStep rises, so render
                    // draws shapes 1, 2 and 3. On the fourth update the hero reappears and step 2
                    // starts with phase 4 and chargeMode off.
                    case 1:
                        ++this.frame;
                        if (this.frame > 1) {
                            this.frame = 0;
                        }

                        if (++this.effectStep > 3) {
                            this.effectStep = 0;
                            this.hidden = false;
                            this.phaseIndex = 2;
                            this.phase = 4;
                            this.chargeMode = false;
                            Sprite.randomBetween(40, 100);
                        }
                        break;
                    // Step 2: the first update only turns chargeMode back on. Later updates count
                    // phase up from 4 and hide the hero on exactly one update (phase 5), when
                    // render fills the whole band because effectStep is 0.
                    case 2:
                        ++this.frame;
                        if (this.frame > 1) {
                            this.frame = 0;
                        }

                        if (this.chargeMode) {
                            ++this.phase;
                            if (this.phase == 5) {
                                this.hidden = true;
                            } else {
                                this.hidden = false;
                            }
                        } else {
                            this.chargeMode = true;
                        }
                }
            }
        }

        // States 2 to 6 wait out cooldown before stepping their animation; states 0 and 7 clear
        // every move flag and counter; state 1 steps on its own timer below.
        if (this.state != 0 && this.state != 7 && this.state != 1) {
            if (this.cooldown > 0) {
                this.cooldown -= 3;
            } else {
                this.advanceFrame(0, 0);
            }
        } else if (this.state != 1) {
            this.effectStep = 0;
            this.holdTimer = 0;
            this.phase = 0;
            this.phaseIndex = 0;
            this.chargeMode = false;
            this.rangedMode = false;
            this.hidden = false;
            this.hitCount = 0;
            this.advanceFrame(0, 0);
        } else {
            this.hurtTicks++;
            if (this.hurtTicks > 4) {  // Advance to the next frame every 5 ticks
                this.hurtTicks = 0;
                this.frame++;
                // At the end of the state 1 list, the hero falls back to state 0.
                if (this.frame >= this.partFrames[this.state].length) {
                    this.state = 0;
                    this.hurtTicks = 0;
                    this.setFrameCount(this.partFrames[this.state].length);
                }
            }
        }

        // Key 4096 works only in states 0 and 7. When facing is 1 it first turns to facing 0 and
        // enters state 2 only when isPressed reports the key. Otherwise it moves 4 toward smaller
        // x: it scrolls the camera while it can and the hero sits left of 120, else it lowers x
        // but not below 0.
        if ((this.context.isHeld(4096) || this.context.isPressed(4096))
                && (this.state == 0 || this.state == 7)) {
            if (this.facing == 1) {
                this.facing = 0;
                if (this.context.isPressed(4096)) {
                    this.state = 2;
                    this.setFrameCount(this.partFrames[this.state].length);
                }
            } else {
                this.state = 7;
                this.facing = 0;
                if (this.cameraX - 4 >= 0 && this.x < this.screenWidth >> 1) {
                    this.cameraX -= 4;
                } else if (this.x - 4 >= 0) {
                    this.x -= 4;
                }
            }
        }

        // Key 8192 moves 4 toward larger x: x grows up to 120, then cameraX grows up to
        // maxCameraX. From x = 118 the step would give 122, so the camera scrolls instead and x
        // stays at 118.
        if ((this.context.isHeld(8192) || this.context.isPressed(8192))
                && (this.state == 0 || this.state == 7)) {
            this.facing = 1;
            this.state = 7;
            if (this.x + 4 <= this.screenWidth >> 1) {
                this.x += 4;
            } else if (this.cameraX + 4 <= this.maxCameraX) {
                this.cameraX += 4;
            }
        }

        // New moves start only from state 0 and are checked in this order. If key 128 is held
        // without 20 in playerStats[1], the later keys are not tried on that update. Each move
        // costs playerStats[1]: 20 for state 4, 10 for state 5 and 50 for state 6.
        if (this.state == 0) {
            if (this.context.isHeld(16384)) {
                this.state = 3;
                this.setFrameCount(this.frameLimit);
            } else if (this.context.isHeld(128)) {
                if (this.context.playerStats[1] >= 20) {
                    this.context.playerStats[1] = Sprite.clampSub(
                            this.context.playerStats[1], 20);
                    this.state = 4;
                    this.setFrameCount(this.partFrames[this.state].length);
                    this.cooldown = 12;
                    this.flash = true;
                }
            } else if (this.context.isHeld(1)) {
                if (this.context.playerStats[1] >= 10) {
                    this.context.playerStats[1] = Sprite.clampSub(
                            this.context.playerStats[1], 10);
                    this.state = 5;
                    this.rangedMode = true;
                    this.setFrameCount(this.partFrames[this.state].length);
                    this.cooldown = 12;
                }
            } else if (this.context.isHeld(512) && this.context.playerStats[1] >= 50) {
                this.context.playerStats[1] = Sprite.clampSub(
                        this.context.playerStats[1], 50);
                this.state = 6;
                this.setFrameCount(this.partFrames[this.state].length);
                this.chargeMode = true;
                this.holdTimer = 0;
                this.phase = 0;
                this.phaseIndex = 0;
                this.cooldown = 12;
            }
        }

        // Stays true unless a state 3 hit test succeeds; it then decides the forward step after
        // the loop.
        boolean missed = true;

        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                if (this.state == 3
                        && this.inAttackRange(enemies[i], this.x, this.frame,
                        this.parts, this.partFrames)) {
                    missed = false;
                    // Hit connected: damage the enemy once per hit state
                    if (enemies[i].state != 3) {
                        enemies[i].state = 3;
                        enemies[i].attackTimer = 3;
                        // Damage is playerStats[3] passed through clampSub with the enemy's
                        // defense; an enemy with hitTimer above 0 also loses its level.
                        int damage = this.context.playerStats[3];
                        damage = Sprite.clampSub(damage, enemies[i].defense);
                        enemies[i].health = Sprite.clampSub(
                                enemies[i].health, damage);
                        if (enemies[i].hitTimer > 0) {
                            enemies[i].health = Sprite.clampSub(
                                    enemies[i].health, enemies[i].level);
                        }
                    }

                    // The push of 20 needs the enemy to stay inside the screen width and the
                    // offset test against the hero to hold. It runs on every overlapping update,
                    // not just the first hit.
                    if (enemies[i].x + 20 + 15 < this.screenWidth
                            && enemies[i].x - this.cameraX - 90 < this.x) {
                        enemies[i].x += 20;
                    }
                }
                // States 4, 5 and 6 deal damage only once cooldown has reached 0.
                if (this.cooldown <= 0) {
                    // State 4: deals triple damage, pushes enemy back
                    if (this.state == 4) {
                        // No range test here: on frame 6 every enemy in the array is pushed and
                        // hit for playerStats[3] times 3, with no defense reduction.
                        if (enemies[i].x + 10 + 15 <= this.screenWidth
                                && this.frame == 6) {
                            enemies[i].x += 10;
                        }

                        if (enemies[i].state != 3 && this.frame == 6) {
                            enemies[i].state = 3;
                            int damage = this.context.playerStats[3] * 3;
                            enemies[i].health = Sprite.clampSub(
                                    enemies[i].health, damage);
                            if (enemies[i].hitTimer > 0) {
                                enemies[i].health = Sprite.clampSub(
                                        enemies[i].health, enemies[i].level);
                            }
                        }
                      // Ranged attack: base damage, pushes enemy back
                    } else if (this.rangedMode) {
                        // Needs an overlap on frame 5; unlike state 3, this base damage skips
                        // defense.
                        if (this.inAttackRange(enemies[i], this.x, this.frame,
                                this.parts, this.partFrames) && enemies[i].state != 3
                                && this.frame == 5) {
                            enemies[i].state = 3;
                            int damage = this.context.playerStats[3];
                            enemies[i].health = Sprite.clampSub(
                                    enemies[i].health, damage);
                            if (enemies[i].hitTimer > 0) {
                                enemies[i].health = Sprite.clampSub(
                                        enemies[i].health, enemies[i].level);
                            }

                            if (enemies[i].x + 20 + 15 <= this.screenWidth) {
                                enemies[i].x += 20;
                            }
                        }
                    } else if (this.chargeMode && this.inAttackRange(enemies[i],
                            this.x, this.frame, this.parts, this.partFrames)
                            && enemies[i].state != 3 && this.frame == 5) {
                        // Charge attack: halves enemy health, pushes back
                        enemies[i].state = 3;
                        // Halving uses a shift, so 50 becomes 25 and 1 becomes 0; with hitTimer
                        // above 0, clampSub then takes half of the new value away again.
                        enemies[i].health = enemies[i].health >> 1;
                        if (enemies[i].hitTimer > 0) {
                            enemies[i].health = Sprite.clampSub(
                                    enemies[i].health, enemies[i].health >> 1);
                        }

                        if (enemies[i].x + 10 + 15 <= this.screenWidth) {
                            enemies[i].x += 10;
                        }
                    }
                }
            }
        }

        // Hero advances while the attack hits nothing
        if (this.state == 3 && missed) {
            // One step per update, so a held state 3 attack creeps forward until it connects.
            this.x += 1;
        }

        // Near the right edge, scroll the camera back while cameraX is above 0
        if (this.x > this.screenWidth - 40 && this.cameraX > 0) {
            this.cameraX -= 1;
            this.x -= 1;
        }

        // The final clamps keep x in 0..225 (240 - 15), whatever the moves above did.
        if (this.x < 0) {
            this.x = 0;
        }

        if (this.x + 15 > this.screenWidth) {
            this.x = this.screenWidth - 15;
        }
    }

    /**
     * Steps the current animation and returns to state 0 when it ends.
     * State 2 returns to state 0 once key 8192 is released, or after it has
     * been held for more than 10 ticks.
     */
    private void advanceFrame(int stepX, int stepY) {
        if (this.state != 2) {
            // tickCounter is reset each time it passes 0, so frameTick rises by one per call.
            this.tickCounter++;
            if (this.tickCounter > 0) {
                this.frameTick++;
                this.tickCounter = 0;
                if (this.state == 4) {
                    this.attackWindow = this.frameTick == this.frameCount - 3; // True only on the third-to-last frame
                }
            }

            if (this.frameTick >= this.frameCount) {  // If animation looped
                this.frameTick = 0;  // Reset animation cycle
                this.hitCount = 0;
                this.flash = false;
                if (this.state != 0) {  // If previous state wasn't default
                    this.state = 0;  // Return to the default state
                    if (this.state != 3) {
                        this.frameCount = this.partFrames[0].length;
                    } else {
                        this.frameCount = this.frameLimit;
                    }
                }
            }

            // frame follows frameTick in every state except 2, where this branch leaves frame
            // untouched while the key stays down.
            this.frame = this.frameTick;
        } else {
            // State 2 ends when key 8192 is released, resetting frame to 0, or on the 11th
            // unreleased update, which leaves frame unchanged.
            if (!this.context.isReleased(8192)) {
                ++this.blockTicks;
                if (this.blockTicks > 10) {  // After more than 10 ticks, return to state 0
                    this.blockTicks = 0;
                    this.state = 0;
                    if (this.state != 3) {
                        this.frameCount = this.partFrames[0].length;
                    } else {
                        this.frameCount = this.frameLimit;
                    }
                }
            } else {
                this.blockTicks = 0;
                this.state = 0;
                if (this.state != 3) {
                    this.frameCount = this.partFrames[0].length;
                } else {
                    this.frameCount = this.frameLimit;
                }

                this.frame = 0;
            }
        }
    }

    /**
     * Draw order matters: the hero comes first, then the state 4 flash, the cooldown strip and the
     * state 6 effects paint over it.
     */
    public final void render(Graphics graphics) {
        if (!this.hidden) {
            // Anchor 33 is BOTTOM|HCENTER, so the shadow is centred on x with its bottom 2 below
            // y.
            graphics.drawImage(this.context.shadowImage, this.x, this.y + 2, 33);
            this.drawParts(graphics, this.sprites[0], this.x, this.y,
                    this.state, this.frame, this.parts, this.partFrames);
        }

        if (this.flash && this.attackWindow) {
            // Shift binds looser than minus: (320 - 110) >> 1 = 105, which centres the 110-high
            // band.
            int bandTop = this.screenHeight - 110 >> 1;
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, bandTop, this.screenWidth, 110);
        }

        if (this.state != 0 && this.state != 7 && this.state != 1
                && this.cooldown > 0) {
            // The clip is a quarter of sprites[1] wide, centred on x and ending 20 above y, so
            // only one cell of a four-cell strip shows.
            graphics.setClip(this.x - (this.sprites[1].getWidth() >> 3),
                    this.y - 20 - this.sprites[1].getHeight(),
                    this.sprites[1].getWidth() >> 2, this.sprites[1].getHeight());
            // The cell index (12 - cooldown) / 3 picks cells 0 to 3 as cooldown falls through 12,
            // 9, 6 and 3, and the image shifts left by that many quarter widths; anchor 36 is
            // BOTTOM|LEFT.
            graphics.drawImage(this.sprites[1], this.x - (12 - this.cooldown) / 3
                            * (this.sprites[1].getWidth() >> 2)
                            - (this.sprites[1].getWidth() >> 3), this.y - 20,
                    36);
            // Restores the full-screen clip for later drawing.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        if (this.chargeMode) {
            int bandTop = this.screenHeight - 110 >> 1;
            if (this.hidden) {
                // The shapes shrink as effectStep rises: the full band, a 70-wide circle above the
                // hero, a 20-wide column, then a 2-wide line.
                switch (this.effectStep) {
                    case 0:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, bandTop, this.screenWidth, 110);
                        break;
                    case 1:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRoundRect(this.x - 35, this.y - 70, 70, 70,
                                70, 70);
                        break;
                    case 2:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(this.x - 10, bandTop, 20, 110);
                        break;
                    case 3:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(this.x - 1, bandTop, 2, 110);
                }
            }
        }

    }

    /**
     * Reads a byte record count. Each record holds a byte part count with four shorts per part,
     * then a byte state count; each state has a byte frame count, and each frame a byte entry
     * count with three shorts per entry. Counts are signed bytes, so values above 127 read as
     * negative. Only the final record's tables are kept, and any exception is printed and leaves
     * parts and partFrames as they were.
     */
    private void loadPatterns(String path, int unused) {
        try {
            DataInputStream stream = new DataInputStream(
                    this.getClass().getResourceAsStream(path));
            short[][] loadedParts = null;
            short[][][][] loadedFrames = null;
            byte recordCount = stream.readByte();  // Record count

            for (int i = 0; i < recordCount; ++i) {
                loadedParts = new short[stream.readByte()][4];

                int row;
                int col;
                for (row = 0; row < loadedParts.length; ++row) {
                    for (col = 0; col < 4; ++col) {
                        loadedParts[row][col] = stream.readShort();
                    }
                }

                loadedFrames = new short[stream.readByte()][][][];

                for (int stateIndex = 0; stateIndex < loadedFrames.length; ++stateIndex) {
                    loadedFrames[stateIndex] = new short[stream.readByte()][][];

                    for (row = 0; row < loadedFrames[stateIndex].length; ++row) {
                        loadedFrames[stateIndex][row] = new short[stream.readByte()][3];

                        for (col = 0; col < loadedFrames[stateIndex][row].length; ++col) {
                            for (int k = 0; k < 3; ++k) {
                                loadedFrames[stateIndex][row][col][k] = stream
                                        .readShort();
                            }
                        }
                    }
                }
            }

            stream.close();
            this.parts = loadedParts;
            this.partFrames = loadedFrames;
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Checks each entry of the current state's frameIndex frame: it passes heroX minus entry[1]
     * and column 2 of the part row named by entry[0], against enemy.x - 15 - cameraX and 30. It
     * returns true on the first overlap and false for a frame with no entries. It reads
     * this.state, so frameIndex must be valid for the current state.
     */
    private boolean inAttackRange(Enemy enemy, int heroX, int frameIndex, short[][] partTable, short[][][][] frameTable) {
        for (int p = 0; p < frameTable[this.state][frameIndex].length; ++p) {
            if (Sprite.overlaps(
                    heroX - frameTable[this.state][frameIndex][p][1],
                    partTable[frameTable[this.state][frameIndex][p][0]][2],
                    enemy.x - 15 - this.cameraX,
                    30)) {
                return true;
            }
        }

        return false;
    }
}
