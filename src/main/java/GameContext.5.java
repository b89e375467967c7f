import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One Canvas and Runnable that holds the shop tabs, the crafting list, the battle phases and tile
 * collision; most of its state is int codes kept in the fields below.
 */
public final class GameContext extends Canvas implements Runnable {
    private Image background;
    private Image[] iconImages;
    private int scrollOffset2;
    private String[] labels;
    private boolean paused = false;
    private int state;
    private Hero menu;
    private Enemy[] units;
    private Image[] digitImages = new Image[3];
    private Image coinImage;
    private Image barImage;
    private Image[] attrIcons;
    private boolean detailMode = false;
    private String[] dialogLines;
    private Vector messages = new Vector();
    /**
     * One row per equipment id from 39; the columns add to stats 3, 4, 8, 7 and 9.
     */
    private int[][] itemBonuses = {{2, 0, 0, 0, 0}, {0, 0, 0, 0, 2}, {4, 0, 0, 0, 0}, {4, 0, 0, 1, 0}, {4, 0, 0, 0, 1},
            {1, 0, 0, 0, 0}, {0, 8, 4, 2, 0}, {4, 2, 1, 2, 2}};
    /**
     * Each row is {kind, index}; updateBuild turns it into an item id.
     */
    private int[][] encounterTable = {{0, 4}, {0, 5}, {0, 6}, {0, 10}, {0, 11}, {0, 15}, {0, 16}, {0, 20}, {0, 21}, {1, 0}, {1, 1},
            {2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {2, 5}, {2, 6}, {2, 7}};
    public int[] playerStats = new int[13];
    /**
     * Indexed by item id: materials for crafting start at 22, 37 and 38 are restore stacks, 39 to
     * 46 are equipment.
     */
    private int[] counts = new int[47];
    /**
     * Equipment id worn in each slot, 0 when empty.
     */
    public byte[] equipped = new byte[4];
    /**
     * shopTable id held in each slot; -1 marks an empty slot.
     */
    private byte[] slotIds = new byte[4];
    private int totalAttack;
    private int totalDefense;
    private int[][] collisionMap;
    private int mapWidth;
    private int mapHeight;
    private int menuState;
    private byte shopMode;
    private String[] tabNames;
    private String[] itemNames3;
    private byte[] flags;
    private int[][] animTable;
    private int playerY;
    private int scroll;
    private boolean confirming;
    private boolean dirty2;
    private int itemCount;
    private int cursor;
    private int colOffset;
    private int scrollOffset;
    private int[] availableIds;
    private int animFrame;
    private int animTick;
    private boolean hasSelection;
    private int selectedSlot;
    private int controlMode;
    private int lastTile;
    private int barValue;
    private int barMax;

    private void drawMenuList(Graphics g) {
        fillScreen(g, 0);
        for (int i = 0; i < dialogLines.length; i++) {
            // Lines are drawn only strictly between y=140 and y=290, and rise as scroll grows.
            if (140 + i * 30 - scroll > 140 && 140 + i * 30 - scroll < 290) {
                if (140 + i * 30 - scroll < 170) {
                    // Top fade band: a line at y=150 gives |150-170| = 20, alpha 160 and gray 80;
                    // it reaches full brightness at y=170.
                    int alpha = (Math.abs(140 + i * 30 - scroll - 140 - 30) % 31) * 240 / 30;
                    g.setColor(240 - alpha, 240 - alpha, 240 - alpha);
                } else if (140 + i * 30 - scroll < 290 && 140 + i * 30 - scroll > 260) {
                    // Bottom fade band: at y=261 the value is 29, alpha 232, and lines darken
                    // toward y=290, where drawing stops.
                    int alpha = (Math.abs(140 + i * 30 - scroll - 320 + 30) % 30) * 240 / 30;
                    g.setColor(alpha, alpha, alpha);
                } else {
                    g.setColor(240, 240, 240);
                }
                g.drawString(dialogLines[i], 20, 140 + i * 30 - scroll, 20);
            }
        }
        drawFooter(g, "", "", "跳过");
        // Leaves the clip at the full 240 by 320 screen for later painting.
        g.setClip(0, 0, 240, 320);
    }

    private void setState(int newState) {
        state = newState;
        // Clears key state so the press that caused the change doesn't act in the new state.
        resetKeys();
    }

    private void handleInput() {
        if (shopMode == 0) {
            animTick++;
            // The frame advances once every three ticks and wraps at the row length of animTable.
            if (animTick > 2) {
                animTick = 0;
                animFrame++;
                animFrame = animFrame >= animTable[0].length ? 0 : animFrame;
            }
        } else if (shopMode == 1) {
            if (isPressed(2048)) {
                // cursor is the absolute index; colOffset is the row inside a three-row window
                // topped by scrollOffset, and the selection is scrollOffset + colOffset.
                if (cursor < itemCount - 1) {
                    cursor++;
                }
                if (colOffset < 2) {
                    colOffset++;
                } else if (scrollOffset + colOffset < itemCount - 1) {
                    scrollOffset++;
                }
            } else if (isPressed(1024)) {
                if (cursor > 0) {
                    cursor--;
                }
                if (colOffset > 0) {
                    colOffset--;
                } else if (scrollOffset + colOffset > 0) {
                    scrollOffset--;
                }
            }
        } else if (shopMode == 2) {
            if (isPressed(2048)) {
                if (cursor < itemCount - 1) {
                    cursor++;
                }
                if (itemCount > 1) {
                    // Here the window is two rows tall.
                    if (colOffset < 1) {
                        colOffset++;
                    } else if (availableIds != null && scrollOffset + colOffset < availableIds.length - 1) {
                        scrollOffset++;
                    }
                }
            } else if (isPressed(1024)) {
                if (cursor > 0) {
                    cursor--;
                }
                if (colOffset > 0) {
                    colOffset--;
                } else if (scrollOffset + colOffset > 0) {
                    scrollOffset--;
                }
            } else if (isPressed(16384)) {
                // Ids 37 and 38 are the stacks spent in battle, so they can't be equipped here.
                if (availableIds != null && counts[availableIds[colOffset + scrollOffset]] != 0 && availableIds[colOffset + scrollOffset] != 37 && availableIds[colOffset + scrollOffset] != 38) {
                    for (int i = 0; i < slotIds.length; i++) {
                        // Column 0 of shopTable names the slot; columns 1 to 4 feed stats 4, 8, 7
                        // and 9.
                        if (shopTable[availableIds[colOffset + scrollOffset]][0] == i) {
                            // -1 marks an empty slot, so there is nothing to take back.
                            if (slotIds[i] != -1) {
                                playerStats[4] -= shopTable[slotIds[i]][1];
                                playerStats[8] -= shopTable[slotIds[i]][2];
                                playerStats[7] -= shopTable[slotIds[i]][3];
                                playerStats[9] -= shopTable[slotIds[i]][4];
                            }
                            slotIds[i] = (byte) availableIds[colOffset + scrollOffset];
                            playerStats[4] += shopTable[slotIds[i]][1];
                            playerStats[8] += shopTable[slotIds[i]][2];
                            playerStats[7] += shopTable[slotIds[i]][3];
                            playerStats[9] += shopTable[slotIds[i]][4];
                        }
                    }
                }
            }
        } else if (shopMode == 3) {
            if (!hasSelection) {
                if (isPressed(2048)) {
                    if (cursor < itemCount - 1) {
                        cursor++;
                    }
                    // Four-row window; the selection maps to item id 39 + scrollOffset +
                    // colOffset.
                    if (colOffset < 3) {
                        colOffset++;
                    } else if (scrollOffset + colOffset < itemCount) {
                        scrollOffset++;
                    }
                } else if (isPressed(1024)) {
                    if (cursor > 0) {
                        cursor--;
                    }
                    if (colOffset > 0) {
                        colOffset--;
                    } else if (scrollOffset + colOffset > 0) {
                        scrollOffset--;
                    }
                } else if (isPressed(16384)) {
                    if (counts[39 + scrollOffset + colOffset] > 0) {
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
                    // equipped has four slots, 0 to 3.
                    if (selectedSlot < 3) {
                        selectedSlot++;
                    }
                } else if (isPressed(16384)) {
                    hasSelection = false;
                    // The chosen item leaves the inventory while it is worn.
                    counts[39 + scrollOffset + colOffset] = 0;
                    // The worn item goes back to the inventory and its bonuses come off before the
                    // new ones are added, so stats never count two items in one slot.
                    if (equipped[selectedSlot] != 0) {
                        counts[equipped[selectedSlot]] = 1;
                        playerStats[3] -= itemBonuses[equipped[selectedSlot] - 39][0];
                        playerStats[4] -= itemBonuses[equipped[selectedSlot] - 39][1];
                        playerStats[8] -= itemBonuses[equipped[selectedSlot] - 39][2];
                        playerStats[7] -= itemBonuses[equipped[selectedSlot] - 39][3];
                        playerStats[9] -= itemBonuses[equipped[selectedSlot] - 39][4];
                    }
                    equipped[selectedSlot] = (byte) (39 + scrollOffset + colOffset);
                    // Rows of itemBonuses are indexed by item id minus 39; item 45 uses row 6 and
                    // adds 8, 4 and 2 to stats 4, 8 and 7.
                    playerStats[3] += itemBonuses[scrollOffset + colOffset][0];
                    playerStats[4] += itemBonuses[scrollOffset + colOffset][1];
                    playerStats[8] += itemBonuses[scrollOffset + colOffset][2];
                    playerStats[7] += itemBonuses[scrollOffset + colOffset][3];
                    playerStats[9] += itemBonuses[scrollOffset + colOffset][4];
                }
            }
        } else if (shopMode == 4) {
            if (!detailMode) {
                if (isPressed(2048)) {
                    if (cursor < itemCount - 1) {
                        cursor++;
                    }
                    // Five-row window.
                    if (colOffset < 4) {
                        colOffset++;
                    } else if (scrollOffset + colOffset < itemCount - 1) {
                        scrollOffset++;
                    }
                } else if (isPressed(1024)) {
                    if (cursor > 0) {
                        cursor--;
                    }
                    if (colOffset > 0) {
                        colOffset--;
                    } else if (scrollOffset + colOffset > 0) {
                        scrollOffset--;
                    }
                } else if (isPressed(16384)) {
                    detailMode = true;
                }
            } else {
                if (isPressed(2048)) {
                    // barValue stays within 0 to barMax; confirming closes the detail view and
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
        // Item count per tab; tab 2 lists only owned items, so its size follows counts.
        int[] limits = new int[]{0, 17, ownedCount, 7, itemNames3.length};
        // Tabs can't change while a slot or amount choice is open, since that choice indexes the
        // current tab's list.
        if (!detailMode && !hasSelection) {
            if (isPressed(8192)) {
                shopMode++;
                if (shopMode >= tabNames.length) {
                    shopMode = 0;
                }
                itemCount = limits[shopMode];
                cursor = 0;
                colOffset = 0;
                scrollOffset = 0;
            }
            if (isPressed(4096)) {
                if (shopMode > 0) {
                    shopMode--;
                } else {
                    shopMode = (byte) (tabNames.length - 1);
                }
                itemCount = limits[shopMode];
                cursor = 0;
                colOffset = 0;
                scrollOffset = 0;
            }
        }
        // Either key leaves the screen, clearing dirty2 first.
        if (isPressed(262144) || isPressed(32768)) {
            dirty2 = false;
            resetState();
        }
    }

    private void updateBuild() {
        if (menuState == -1) {
            // -1 browses the recipe list, 1 awaits confirmation, and 2 and 3 show the result until
            // any key.
            if (isPressed(2048)) {
                if (cursor < encounterTable.length - 1) {
                    cursor++;
                }
                if (colOffset < 2) {
                    colOffset++;
                } else if (scrollOffset + colOffset < encounterTable.length - 1) {
                    scrollOffset++;
                }
            } else if (isPressed(1024)) {
                if (cursor > 0) {
                    cursor--;
                }
                if (colOffset > 0) {
                    colOffset--;
                } else if (scrollOffset + colOffset > 0) {
                    scrollOffset--;
                }
            } else if (isPressed(16384)) {
                menuState = 1;
            } else if (isPressed(32768)) {
                confirming = false;
                resetState();
            }
        } else if (menuState == 1) {
            if (isPressed(65536)) {
                // Kind 0 uses the index as the id, kind 1 maps to ids 37 and 38, and kind 2 maps
                // to equipment ids from 39; row {2, 3} yields item 42.
                int itemId = encounterTable[scrollOffset + colOffset][1];
                if (encounterTable[scrollOffset + colOffset][0] != 0) {
                    if (encounterTable[scrollOffset + colOffset][0] == 1) {
                        itemId += 37;
                    } else if (encounterTable[scrollOffset + colOffset][0] == 2) {
                        itemId += 39;
                    }
                }
                int unlockedCount = 0;
                for (int i = 0; i < skillSlots[scrollOffset + colOffset].length; i++) {
                    // Every material must be in stock before any is taken, so a failed craft never
                    // spends part of the cost.
                    if (counts[22 + skillSlots[scrollOffset + colOffset][i]] >= equipStats[scrollOffset + colOffset][i]) {
                        unlockedCount++;
                    }
                }
                // State 3 reports the shortfall; nothing has been deducted.
                if (unlockedCount != skillSlots[scrollOffset + colOffset].length) {
                    menuState = 3;
                    return;
                }
                for (int i = 0; i < skillSlots[scrollOffset + colOffset].length; i++) {
                    if (counts[22 + skillSlots[scrollOffset + colOffset][i]] >= equipStats[scrollOffset + colOffset][i]) {
                        counts[22 + skillSlots[scrollOffset + colOffset][i]] -= equipStats[scrollOffset + colOffset][i];
                    }
                }
                counts[itemId]++;
                menuState = 2;
            } else if (isPressed(32768)) {
                menuState = -1;
            }
        } else if ((menuState == 2 || menuState == 3) && anyPressed()) {
            menuState = -1;
        }
    }

    private void updateGame() {
        // 99 is the running battle; 0 to 4 are screens that wait for keys.
        if (playerY == 99) {
            if (units != null) {
                menu.updateState(units);
            }
            boolean updated = false;
            // Only units with blinkCount above 0 still take part.
            for (byte i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    if (units[i].blinkCount > 0) {
                        updated = true;
                        units[i].update();
                    }
                }
            }
            if (!updated) {
                playerY = 2;
            } else if (playerStats[0] <= 0) {
                playerY = 1;
            }
            // With stats[5] at 3 the cap is 130; stats[10] at 4 caps stats[1] at 40.
            int hpLimit = 100 + 10 * playerStats[5];
            int mpLimit = 10 * playerStats[10];
            if (isPressed(2)) {
                if (counts[37] > 0) {
                    // A use always spends one, even when it restores less than 20 because of the
                    // cap.
                    if (playerStats[0] + 20 > hpLimit) {
                        counts[37]--;
                        playerStats[0] = hpLimit;
                    } else {
                        counts[37]--;
                        playerStats[0] += 20;
                    }
                }
            } else if (isPressed(8)) {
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
                playerY = 4;
            }
        } else {
            // Phase 4 is not in this chain; it waits below for its own keys.
            if (anyPressed()) {
                if (playerY == 0) {
                    playerY = 99;
                } else if (playerY == 2) {
                    playerY = 3;
                } else if (playerY == 1) {
                    // Reached when stats[0] fell to 0 or below; releases resources 10 to 12 and
                    // loads 13.
                    setState(5);
                    releaseResource(11);
                    releaseResource(10);
                    releaseResource(12);
                    loadResource(13);
                } else if (playerY == 3) {
                    // flags[8] == 2 leads to state 6 without the award from applyEffect(1).
                    if (flags[8] == 2) {
                        setState(6);
                        releaseResource(11);
                        releaseResource(10);
                        releaseResource(12);
                    } else {
                        applyEffect(1);
                        setState(4);
                        loadResource(10);
                    }
                }
            }
            // 16384 or 65536 applies effect 2 and leaves; 32768 resumes the battle.
            if (playerY == 4) {
                if (isPressed(16384) || isPressed(65536)) {
                    applyEffect(2);
                    setState(4);
                    loadResource(10);
                } else if (isPressed(32768)) {
                    playerY = 99;
                }
            }
        }
    }

    // Returns the value written as key=[value] in text, or null when the key is absent.
    private static String extractValue(String text, String key) {
        int start;
        // The first match wins, and a key that ends a longer key matches too: "x" also finds
        // "max=[".
        if ((start = text.indexOf(key + "=[")) == -1) {
            return null;
        }
        // The first ']' after the key ends the value, so a value can't contain ']' and a closing
        // bracket must follow the key.
        int end = text.indexOf("]", start);
        return text.substring(start + key.length() + 2, end);
    }

    private void addMessage(String text) {
        // Queuing any message resets controlMode to 0.
        controlMode = 0;
        StringBuffer buffer = new StringBuffer("message:");
        buffer.append(text);
        messages.addElement(buffer.toString());
    }

    private void addMove(int x, int y) {
        controlMode = 0;
        StringBuffer buffer = new StringBuffer("move:");
        // Produces text such as "move:x=[12]y=[34]", which extractValue reads back.
        buffer.append("x=[").append(x).append("]");
        buffer.append("y=[").append(y).append("]");
        messages.addElement(buffer.toString());
    }

    private void applyEffect(int mode) {
        for (byte i = 0; i < units.length; i++) {
            if (units[i] != null) {
                if (mode == 1) {
                    // Applied once per non-null unit: three units with totalAttack 5 add 15 to
                    // stats[12].
                    playerStats[12] += totalAttack;
                    playerStats[11] += totalDefense;
                } else if (mode == 2) {
                    // Advances the generator once per non-null unit.
                    Sprite.nextRandom();
                }
            }
        }
    }

    // Returns a non-zero step count when the tiles ahead in the given direction are free, else 0;
    // a blocking tile is recorded in lastTile.
    private int findClearance(int direction, int unused, int x, int y) {
        int steps = 8;
        switch (direction) {
            case 0:
                // The probed tile never changes inside the loop, so the result is either 7 on the
                // first pass or 0 after seven blocked passes.
                while (--steps > 0) {
                    // A probe outside the map leaves lastTile untouched and ends in 0.
                    if (y + 8 < mapHeight) {
                        // The sprite is 16 pixels wide, so both tile columns it may overlap are
                        // tested; at x=20, y=40 the probe covers row 3, columns 1 and 2.
                        if (collisionMap[(y + 8) / 16][x / 16] == 0 && collisionMap[(y + 8) / 16][(x + 16) / 16] == 0) {
                            return steps;
                        }
                        // Only the left column's tile is recorded, even when the right one is the
                        // blocker.
                        lastTile = collisionMap[(y + 8) / 16][x / 16];
                    }
                }
                break;
            case 1:
                while (--steps > 0) {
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
}
