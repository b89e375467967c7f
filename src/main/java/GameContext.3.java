import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameContext extends Canvas implements Runnable {
    private boolean detailMode = false;
    /**
     * Potions are shop rows 37 and 38, so this array and its descriptions need exactly two
     * entries.
     */
    private String[] potionNames = {"体力恢复剂", "魔力恢复剂"};
    private String[] potionDescriptions = {"能够回复一定体力的药剂", "能够回复较多魔力的药剂"};
    /**
     * itemPrices[i] is the price of shop row 22 + i, so its 15 entries must match the gem range.
     */
    private int[] itemPrices = {2000, 600, 150, 100, 15, 30, 500, 500, 800, 1000, 1500, 500, 300, 300, 500};
    public static int energy = 0;
    public static int busy;

    private String[] labels;
    private int scrollOffset2, state, scrollX = 0, scrollY = 0;
    private byte difficulty;
    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size.
     */
    private static final Font smallFont = Font.getFont(0, 0, 8);
    private Player player;
    private Image[] digitImages;
    private Image cursorImage, panelImage, shopImage;
    private Image[] itemIcons;
    private Image[] attrIcons;
    private Image[] potionIcons;
    private String[] infoLines;
    public int[] playerStats;
    private int[][] mapTiles, collisionMap;
    private int mapWidth, mapHeight;
    private Image background;
    private Image[] iconImages;
    private Thread gameThread;
    private VolumeControl volumeControl;
    private Control[] playerControls;
    private String[] menuItems2 = {"返回游戏", "保存记录", "设置", "帮助", "返回主菜单"};
    private int[][] spriteSizes, hotspots;
    private int spriteHeight, tradeResult, cursorIndex, mainCursor, bgOffset, bgOffsetLimit, cursor, selectedIndex, sceneId, targetY, targetState, lineHeight, barValue, barMax;
    private byte currentTab;
    private String[] statusTexts;
    private boolean saveSucceeded;
    private int scrollOffset;
    private boolean hasSelection;
    private int hitIndex;
    {
        digitImages = new Image[3];
        // playerStats has 13 slots. Index 2 drives the potion prices in the shop.
        playerStats = new int[13];
    }

    private void initHotspots() {
        // Every scene setup resets the background scroll to -63 with a limit of 171.
        this.bgOffset = -63;
        this.bgOffsetLimit = 171;
        if (this.hotspots != null) {
            this.hotspots = null;
        }
        // Rows: id, x, y, sprite index
        switch (this.sceneId) {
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
     * This returns all menu, shop and scroll positions to their start and clears the selection
     * flags.
     */
    private void resetCursors() {
        this.scrollOffset2 = 0;
        this.cursor = 0;
        this.selectedIndex = 0;
        this.cursorIndex = 0;
        this.scrollOffset = 0;
        this.currentTab = 0;
        this.barValue = 0;
        this.detailMode = false;
        this.hasSelection = false;
    }

    private void loadMap() {
        // The difficulty picks the map file (1 loads /map1.bin) and also the blocking rules below.
        // Values outside 0 to 2 get no blocking and no markers.
        byte mapIndex = this.difficulty;
        DataInputStream stream = new DataInputStream(getClass()
                .getResourceAsStream("/map" + mapIndex + ".bin"));
        try {
            // The resource starts with two ints, rows then columns, followed by the tile ints.
            int rows = stream.readInt();
            int cols = stream.readInt();
            // The map size is in pixels at 16 px per tile, so 40 columns give a 640 px wide map.
            this.mapWidth = cols * 16;
            this.mapHeight = rows * 16;
            this.mapTiles = null;
            this.collisionMap = null;
            this.mapTiles = new int[rows][cols];
            this.collisionMap = null;
            this.collisionMap = new int[rows][cols];
            // Each tile is one int. The low byte is the ground tile and the second byte is an
            // object id. The byte counters cap both dimensions at 127.
            for (byte y = 0; y < cols; y++) {
                for (byte x = 0; x < rows; x++) {
                    this.mapTiles[y][x] = stream.readInt();
                }
            }
            // Tiles holding an object (second byte) and some of their neighbours are blocked (101)
            for (byte y = 0; y < cols; y++) {
                for (byte x = 0; x < rows; x++) {
                    // Objects that span several tiles also block some neighbours. Which neighbours
                    // depends on the object id, and the rules differ for each map.
                    if (this.difficulty == 0) {
                        int objectId;
                        if ((objectId = this.mapTiles[y][x] >> 8 & 0xff) > 0) {
                            this.collisionMap[y][x] = 101;
                        }
                        if (objectId == 1) {
                            if (x + 1 < rows) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                        } else if (objectId == 5 || objectId == 6 || objectId == 9) {
                            if (y - 1 >= 0) {
                                this.collisionMap[y - 1][x] = 101;
                            }
                            if (x - 1 > 0) {
                                this.collisionMap[y][x - 1] = 101;
                            }
                            if (x + 1 < rows && y - 1 >= 0) {
                                this.collisionMap[y - 1][x + 1] = 101;
                            }
                            if (x + 1 < rows) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                        }
                    } else if (this.difficulty == 1) {
                        int objectId;
                        if ((objectId = this.mapTiles[y][x] >> 8 & 0xff) > 0) {
                            this.collisionMap[y][x] = 101;
                        }
                        if (objectId == 1) {
                            if (x + 1 < rows) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                            if (x - 1 > 0) {
                                this.collisionMap[y][x - 1] = 101;
                            }
                        }
                        if (objectId == 2 && x + 1 < rows) {
                            this.collisionMap[y][x + 1] = 101;
                        }
                        if (objectId == 6) {
                            if (y - 1 >= 0) {
                                this.collisionMap[y - 1][x] = 101;
                            }
                            if (x - 1 > 0) {
                                this.collisionMap[y][x - 1] = 101;
                            }
                            if (x + 1 < rows && y - 1 >= 0) {
                                this.collisionMap[y - 1][x + 1] = 101;
                            }
                            if (x + 1 < rows) {
                                this.collisionMap[y][x + 1] = 101;
                            }
                        }
                        if (objectId == 8 && x - 1 > 0) {
                            this.collisionMap[y][x - 1] = 101;
                        }
                    } else if (this.difficulty == 2) {
                        int objectId;
                        if ((objectId = this.mapTiles[y][x] >> 8 & 0xff) > 0) {
                            this.collisionMap[y][x] = 101;
                        }
                        if (objectId == 2) {
                            if (y - 1 > 0) {
                                this.collisionMap[y - 1][x] = 101;
                            }
                        } else if (objectId == 6 || objectId == 7 || objectId == 10) {
                            if (y - 1 >= 0 && x - 1 >= 0) {
                                this.collisionMap[y - 1][x - 1] = 101;
                            }
                            if (x + 1 < rows && y - 1 >= 0) {
                                this.collisionMap[y - 1][x + 1] = 101;
                            }
                            if (y - 1 >= 0) {
                                this.collisionMap[y - 1][x] = 101;
                            }
                            if (x - 1 >= 0) {
                                this.collisionMap[y][x - 1] = 101;
                            }
                            if (x + 1 < rows) {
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
            // The fixed markers are written after the blocking pass, so they override any 101 set
            // there. The negative values are the same ids that initHotspots switches on. The
            // indices need the array to be larger than 28 in its first dimension and larger than
            // 30 in its second.
            if (this.difficulty == 0) {
                this.collisionMap[4][7] = -3;
                this.collisionMap[14][7] = -1;
                this.collisionMap[28][4] = -2;
                this.collisionMap[14][16] = -4;
                this.collisionMap[15][16] = -4;
                this.collisionMap[4][30] = 110;
                return;
            }
            if (this.difficulty == 1) {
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
            if (this.difficulty == 2) {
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
            ex.printStackTrace();
        }
    }

    public final void startThread() {
        // Each call starts another thread running run(), so calling twice gives two loops.
        gameThread = new Thread(this);
        gameThread.start();
    }
    private String[] itemNames2;
    private void playMusic(int i) {
        // Only one Player is kept; the old one is closed before a new track starts.
        stopMusic();
        // Music plays only when busy is 1. Modes other than 2, 4, 17 and 19 return without
        // playing.
        if (busy == 1) {
            InputStream inputStream = null;
            if (i == 2) {
                inputStream = getClass().getResourceAsStream("/title.mid");
            } else if (i == 19) {
                inputStream = getClass().getResourceAsStream("/title.mid");
            } else if (i == 4) {
                inputStream = getClass().getResourceAsStream("/rpg.mid");
            } else if (i == 17) {
                inputStream = getClass().getResourceAsStream("/act.mid");
            } else {
                return;
            }
            try {
                player = Manager.createPlayer(inputStream, "audio/midi");
                player.realize();
                // 255 is a finite loop count, not endless looping.
                player.setLoopCount(255);
                playerControls = ((Controllable) player).getControls();
                for (int i2 = 0; i2 < playerControls.length; i2++) {
                    if (playerControls[i2] instanceof VolumeControl) {
                        volumeControl = (VolumeControl) playerControls[i2];
                    }
                }
                // energy is passed as the volume level, which VolumeControl takes in the range 0
                // to 100.
                volumeControl.setLevel(energy);
                player.start();
                inputStream.close();
            } catch (Exception ex) {
                System.out.println("createImage:" + ex);
            }
        }
    }

    private void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    private void drawMenu(Graphics graphics) {
        fillScreen(graphics, 0);
        // This centres the list on the 320 px screen: five items at 30 px give (320 - 150) / 2 =
        // 85.
        int top = (320 - (this.menuItems2.length * 30)) >> 1;
        for (int i = 0; i < this.menuItems2.length; i++) {
            graphics.setColor(13107036);
            // After a save, item 1 shows a confirmation text in place of its label.
            if (this.saveSucceeded && i == 1) {
                graphics.drawString("保存成功", 120, top + (i * 30), 17);
            } else {
                graphics.drawString(this.menuItems2[i], 120, top + (i * 30), 17);
            }
        }
        // The cursor box starts 3 px above its item so it frames the text.
        graphics.drawRect(70, (top - 3) + (this.mainCursor * 30), 100, 24);
        drawOverlay(graphics, true, true);
    }

    private void drawHelp(Graphics graphics) {
        int i = 0;
        fillScreen(graphics, 0);
        graphics.setColor(16777215);
        this.barMax = 0;
        graphics.setClip(2, 5, 240, 300);
        while (i < this.infoLines.length) {
            // Lines starting with "【" are headings centred at x 115, and the rest are left
            // aligned. Every line must be non-empty, or substring throws.
            if (this.infoLines[i].substring(0, 1).equals("【")) {
                // The text moves up by barValue whole lines.
                graphics.drawString(this.infoLines[i], 115, (this.lineHeight * i) + 5 - (this.barValue * this.lineHeight), 17);
            } else {
                graphics.drawString(this.infoLines[i], 5, (this.lineHeight * i) + 5 - (this.barValue * this.lineHeight), 20);
            }
            i++;
        }
        graphics.setClip(0, 0, 240, 320);
        // barMax is how many lines the text runs past the 300 px view. With lineHeight 20, 15
        // lines fit, so 40 lines give 25. lineHeight must not be zero.
        this.barMax = this.infoLines.length - (300 / this.lineHeight);
        if (this.barMax <= 0) {
            this.barMax = 0;
        }
        // Scroll bar
        if (this.barMax != 0) {
            graphics.setColor(16752640);
            // The thumb y runs from 1 at barValue 0 to 286 at barMax. With its 33 px height it
            // ends at 319, the bottom of the track.
            graphics.fillRect(234, 1 + 285 * this.barValue / this.barMax, 4, 33);
        }
        graphics.setColor(5789784);
        graphics.drawRect(234, 0, 4, 319);
        graphics.setColor(16777215);
        drawOverlay(graphics, false, true);
    }

    private void drawMessage(Graphics graphics) {
        fillScreen(graphics, 0);
        // The notice is wrapped again on every paint, at 160 px with smallFont.
        this.labels = wrapText(this.copyrightNotice, 160, smallFont, '\n');
        graphics.setColor(16777215);
        graphics.setClip(2, 5, 230, 300);
        for (int i = 0; i < this.labels.length; i++) {
            // A positive scrollOffset2 moves the text down.
            graphics.drawString(this.labels[i], 115, (this.lineHeight * i) + 5 + this.scrollOffset2, 17);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        drawOverlay(graphics, false, true);
    }

    private void drawSprites(Graphics graphics) {
        // Each hotspot is cut from the shopImage sheet. The clip is one frame wide
        // (spriteSizes[0]), and the sheet is shifted left by that frame's offset (spriteSizes[1]),
        // so only that frame shows. bgOffset scrolls all hotspots together.
        for (int i = 0; i < this.hotspots[0].length; i++) {
            graphics.setClip(this.hotspots[1][i] + this.bgOffset, this.hotspots[2][i], this.spriteSizes[0][this.hotspots[3][i]], this.spriteHeight);
            graphics.drawImage(this.shopImage, (this.hotspots[1][i] + this.bgOffset) - this.spriteSizes[1][this.hotspots[3][i]], this.hotspots[2][i], 20);
            graphics.setClip(0, 0, 240, 320);
        }
        // A hitIndex of -1 means no label is drawn. Otherwise targetY gives the x position and
        // targetState the y, offset 15 px right and up.
        if (this.hitIndex != -1) {
            graphics.setColor(15200201);
            graphics.drawString(this.statusTexts[this.hitIndex], this.targetY + this.bgOffset + 15, this.targetState - 15, 17);
        }
    }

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
        graphics.fillRect(21, 84 + this.cursor, 7, 22);
        // There is one tab icon per itemNames2 entry, spaced 26 px apart. Anchor 36 is
        // bottom-left.
        for (int i = 0; i < this.itemNames2.length; i++) {
            graphics.drawImage(this.panelImage, 25 + (i * 26), 81, 36);
        }
        graphics.drawImage(this.cursorImage, 25 + (this.currentTab * 26), 82, 36);
        graphics.setColor(10141696);
        graphics.drawString(this.itemNames2[this.currentTab], 46 + (this.currentTab * 26), 84, 33);
        graphics.setClip(25, 84, 240, 60);
        // The list has 39 rows. Rows 0 to 21 are armor priced from column 5 of shopTable, rows 22
        // to 36 are gems priced from itemPrices, and rows 37 and 38 are potions priced from
        // playerStats[2].
        for (int i2 = 0; i2 < 39; i2++) {
            // Only rows that land in the 60 px window at y 84 to 143 are drawn, which is three 20
            // px rows from scrollOffset on.
            if ((84 + (i2 * 20)) - (this.scrollOffset * 20) >= 84 && (84 + (i2 * 20)) - (this.scrollOffset * 20) < 144) {
                int i3 = 0;
                if (i2 < 22) {
                    i3 = this.shopTable[i2][5];
                } else if (i2 >= 22 && i2 < 37) {
                    i3 = this.itemPrices[i2 - 22];
                } else if (i2 >= 37) {
                    // Potion prices scale with playerStats[2]; a value of 12 gives 120 and 600.
                    int[] iArr = {this.playerStats[2] * 10, this.playerStats[2] * 50};
                    i3 = iArr[i2 - 37];
                }
                // Tab 1 sells at half price, so 2000 becomes 1000. Odd prices round down, so 15
                // gives 7.
                if (this.currentTab == 1) {
                    i3 >>= 1;
                }
                drawNumber(graphics, i3, 156, 94 + (i2 * 20) - (this.scrollOffset * 20), 0);
                graphics.setColor(255, 255, 255);
                if (i2 < 22) {
                    graphics.drawImage(this.itemIcons[i2], 32, 84 + (i2 * 20) - (this.scrollOffset * 20), 20);
                    graphics.drawString(this.armorNames[i2], 56, 83 + (i2 * 20) - (this.scrollOffset * 20), 20);
                } else if (i2 >= 22 && i2 < 37) {
                    graphics.drawImage(this.attrIcons[i2 - 22], 32, 84 + (i2 * 20) - (this.scrollOffset * 20), 20);
                    graphics.drawString(this.gemNames[i2 - 22], 56, 83 + (i2 * 20) - (this.scrollOffset * 20), 20);
                } else if (i2 >= 37) {
                    graphics.drawImage(this.potionIcons[i2 - 37], 32, 80 + (i2 * 20) - (this.scrollOffset * 20), 20);
                    graphics.drawString(this.potionNames[i2 - 37], 56, 83 + (i2 * 20) - (this.scrollOffset * 20), 20);
                }
                graphics.drawLine(54, 104 + (i2 * 20) - (this.scrollOffset * 20), 154, 104 + (i2 * 20) - (this.scrollOffset * 20));
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // The highlighted row's absolute index is scrollOffset + cursorIndex, checked against the
        // same three ranges as the list.
        if (this.scrollOffset + this.cursorIndex < 22) {
            drawWrappedText(graphics, this.armorDescriptions[this.scrollOffset + this.cursorIndex], 26, 163, 180);
        } else if (this.scrollOffset + this.cursorIndex >= 22 && this.scrollOffset + this.cursorIndex < 37) {
            drawWrappedText(graphics, this.gemDescriptions[(this.scrollOffset + this.cursorIndex) - 22], 26, 163, 180);
        } else if (this.scrollOffset + this.cursorIndex >= 37) {
            drawWrappedText(graphics, this.potionDescriptions[(this.scrollOffset + this.cursorIndex) - 37], 26, 163, 180);
        }
        graphics.setColor(10141696);
        graphics.drawRect(32, 84 + (this.cursorIndex * 20), 17, 17);
        // A tradeResult of -1 hides the bar. 1 asks for confirmation, 2 reports success, 3 means
        // too little money and 5 means the item is not owned.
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

}
