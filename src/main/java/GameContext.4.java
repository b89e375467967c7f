import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing code assumes a fixed 240x320 screen. Anchor 20 is TOP|LEFT, 33 BOTTOM|HCENTER, 17 and
 * 1|16 TOP|HCENTER.
 */
public final class GameContext extends Canvas implements Runnable {

   private Image background;

   private String[] labels;

   private int state;

   private int scrollX = 0;
   private int scrollY = 0;

   private Image[] characterImages = new Image[2];
   private Image[] itemIcons;

   private Image[] digitImages = new Image[3];

   private Image cursorImage;
   private Image panelImage;
   private Image coinImage;
   private Image barImage;

   private Image[] effectImages;
   private Image[] attrIcons;
   private Image[] potionIcons;

   private boolean detailMode = false;
   private Image bottomBar;
   private Image buttonIcon;
   private Image bannerImage;
   private Image coinIcon;
   private String[] statNames = {"生命", "魔力", "等级", "攻击", "防御", "体质", "力量", "速度", "格挡", "命中", "储容"};
   private String[] potionNames = {"体力恢复剂", "魔力恢复剂"};
   private String[] potionDescriptions = {"能够回复一定体力的药剂", "能够回复较多魔力的药剂"};
   /**
    * Each row is {kind, index}: kind 0 indexes itemIcons/armorNames, kind 1
    * potionIcons/potionNames, kind 2 effectImages/itemNames. Rows also index skillSlots and
    * equipStats, so those need at least as many rows.
    */
   private int[][] encounterTable = {
            {0, 4}, {0, 5}, {0, 6}, {0, 10}, {0, 11}, {0, 15}, {0, 16}, {0, 20}, {0, 21},
            {1, 0}, {1, 1}, {2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {2, 5}, {2, 6}, {2, 7}};
   public int[] playerStats = new int[13];
   /**
    * Slots 22 to 38 hold owned gems (22 + 0..14) and potions (37, 38); slots from 39 up are owned
    * effect items, so counts[39 + k] matches effectImages[k].
    */
   private int[] counts = new int[47];
   /**
    * Zero means an empty socket; any other value is a counts index of 39 or more, turned into an
    * effectImages index by subtracting 39.
    */
   public byte[] equipped = new byte[4];
   /**
    * -1 marks an empty equipment slot; any other value indexes itemIcons. Entry i is drawn at
    * menuOrigins[i].
    */
   private byte[] equipSlots = new byte[4];

   /**
    * Screen x,y of each equipment slot, one row per equipSlots entry.
    */
   private int[][] menuOrigins = {
            {
            105, 33
        }, {
            83, 44
        }, {
            102, 71
        }, {
            130, 53
        }
    };

   private int menuState;
   private byte currentTab;
   private String[] tabNames;
   private String[] itemNames3;
   private byte[] flags;
   private int itemCount;
   private int cursor;
   private int colOffset;
   private int scrollOffset;
   private int[] availableIds;

   private boolean hasSelection;
   private int selectedSlot;

   private void drawTrade(Graphics graphics) {
        drawPanel(graphics, 10, 68, 220, 174);

        graphics.setColor(255, 255, 255);

        graphics.setColor(0, 0, 0);
        graphics.drawRect(20, 84, 200, 60);

        graphics.setColor(0, 0, 0);
        graphics.setColor(49, 49, 49);
        graphics.fillRect(21, 84, 7 + 1, 57 + 1);

        graphics.setColor(116, 116, 116);
        graphics.fillRect(21 + 7, 84, 21 + 3 + 2, 57 + 3);

        int k10;
       int rem10;
       if(true){
            // scroll bar thumb
            int dy;
           // Thumb height is 60 / rows, and the remainder is added so the last position reaches
           // the track end. With 19 rows: dy = 3 and k10 = 3, a 6-pixel thumb; cursor 18 ends at
           // 84 + 54 + 6 = 144.
           dy = 60 / encounterTable.length;
           k10 = 60 % encounterTable.length;
           graphics.setColor(5789784);
           graphics.fillRect(21, 84 + this.cursor * dy, 7, dy + k10);
       }
       // Rows are 20 pixels tall, so this clip leaves three rows visible. Row y is 84 + (row -
       // scrollOffset) * 20.
       graphics.setClip(21 + 4, 84, 240, 60);
        for (int heap_b = 0; heap_b < encounterTable.length; heap_b++) {
           graphics.setColor(255,255,255);

           if(encounterTable[heap_b][0] == 0)
           {
               graphics.drawImage(itemIcons[encounterTable[heap_b][1]], 32, 84 + heap_b * 20 - this.scrollOffset * 20, 20);
               graphics.drawString(armorNames[encounterTable[heap_b][1]], 56, 84 + heap_b * 20 - this.scrollOffset * 20, 20);
           }
           else if(encounterTable[heap_b][0] == 1)
           {
               graphics.drawImage(potionIcons[encounterTable[heap_b][1]], 32, 84 + heap_b * 20 - this.scrollOffset * 20, 20);
               graphics.drawString(potionNames[encounterTable[heap_b][1]], 56,  84 + heap_b * 20 - this.scrollOffset * 20, 20);
           }else if (encounterTable[heap_b][0] == 2)
           {
               graphics.drawImage(effectImages[encounterTable[heap_b][1]], 32, 84 + heap_b * 20 - this.scrollOffset * 20, 20);
               graphics.drawString(itemNames[encounterTable[heap_b][1]], 56, 84 + heap_b * 20 - this.scrollOffset * 20, 20);

           }

           graphics.setColor(255,255,255);
           graphics.drawLine(55, 84 + 20 + heap_b * 20 - this.scrollOffset * 20,  154, 84 + 20 + heap_b * 20 - this.scrollOffset * 20);


        }

       // The clip must be reset before the description, or the text below the list would be cut
       // off.
       graphics.setClip(0, 0, 240, 320);
       graphics.setColor(255, 255, 255);
       // The selected row is scrollOffset + colOffset: scrollOffset is the first visible row and
       // colOffset the position inside the three-row window. Their sum must stay below
       // encounterTable.length.
       if(encounterTable[scrollOffset + colOffset][0] == 0)
           drawWrappedText(graphics, this.armorDescriptions[encounterTable[scrollOffset + colOffset][1]], 24, 84 + 64, 200);
       else if(encounterTable[scrollOffset + colOffset][0] == 1)
           drawWrappedText(graphics, this.potionDescriptions[encounterTable[scrollOffset + colOffset][1]], 24, 84 + 64,  200);
       else if(encounterTable[scrollOffset + colOffset][0] == 2)
           drawWrappedText(graphics, this.itemEffects[encounterTable[scrollOffset + colOffset][1]], 24, 84 + 64, 200);


        graphics.setColor(10141696);
        graphics.drawRect(32, 84  +  20 * this.colOffset, 17, 17);

       // -1 means no exchange overlay. Any other value draws a panel over the list, and the value
       // picks the footer message.
       if(menuState != -1) {
           k10 = 220;
           rem10 = 174;
           drawPanel(graphics, 10, 68, k10, rem10 +5);
       }
       if (menuState == -1) {

       } else {
           int baseY = 68 + 20;
           int baseX = 10 + 12;
           graphics.setColor(255, 255, 255);

           graphics.drawString("兑换", baseX, baseY, 20);
           graphics.drawString("需要：", baseX + 88, baseY, 20);
           graphics.drawString("存有", baseX + 88 + 55, baseY, 20);

           if(this.encounterTable[scrollOffset + colOffset][0] == 0)
               graphics.drawImage(itemIcons[encounterTable[scrollOffset + colOffset][1]], baseX + 35, baseY, 20);
           else if(this.encounterTable[scrollOffset + colOffset][0] == 1)
               graphics.drawImage(potionIcons[encounterTable[scrollOffset + colOffset][1]], baseX + 40, baseY, 20);
           else if(this.encounterTable[scrollOffset + colOffset][0] == 2)
               graphics.drawImage(effectImages[encounterTable[scrollOffset + colOffset][1]], baseX + 40, baseY, 20);

           // required materials: icon, name, amount needed, amount owned
           for(int d = 0; d < skillSlots[scrollOffset + colOffset].length; d ++)
           {
               graphics.drawImage(attrIcons[skillSlots[scrollOffset + colOffset][d]], baseX, baseY + 20 * (d + 1), 20);
               graphics.setColor(10141696);
               graphics.drawString(gemNames[skillSlots[scrollOffset + colOffset][d]], baseX + 30, baseY + 20 * (d + 1), 20);
               drawNumber(graphics, equipStats[scrollOffset + colOffset][d], baseX + 126, baseY + 20 * (d + 1) + 7, 0);
               drawNumber(graphics, counts[skillSlots[scrollOffset + colOffset][d] + 22], baseX + 163, baseY + 20 * (d + 1) + 7, 2);
           }
           graphics.setColor(5789784);
           graphics.fillRect(0,  320  - 40, 240, 40);
           graphics.setColor(255, 255 ,255);
           // 1 asks for confirmation, 2 reports success, 3 reports failure.
           if (menuState == 1) {
               graphics.drawString("兑换请按确定" , 240/2, 320 - 40, 1 | 16);
               drawFooter(graphics, "确定", "", "返回");
           }
           else if (menuState == 2) {
               graphics.drawString("恭喜交易成功" , 240/2, 320 - 40, 1 | 16);
           }else if (menuState == 3) {
               graphics.drawString("对不起交易失败" , 240/2, 320 - 40, 1 | 16);
           }
       }

    }


   /**
    * Draws the panel for currentTab 0 to 4. Tab headers are spaced 26 pixels apart, one per
    * tabNames entry.
    */
   private void drawCenterUi(Graphics graphics) {

        drawPanel(graphics, 1, 1, 240 - 1, 320 - 1);
        drawFrame(graphics, true, true);
        for(int j = 0; j < tabNames.length; j ++)
        {
            graphics.drawImage(panelImage, 11 + 2 + 26 * j, 14, 36);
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
            graphics.drawImage(barImage, 14, 25, 20);

            graphics.setColor(0, 0, 0);
            graphics.drawRect(51, 24, 120, 144);

            graphics.setColor(0, 0, 0);
            graphics.drawString(statNames[3 + 0], 13, 61, 20);
            graphics.drawString(statNames[3 + 1], 13, 91, 20);

            drawNumber(graphics, playerStats[3 ],  36, 81, 2);
            drawNumber(graphics, playerStats[4 ],  36, 111, 2);

            graphics.drawImage(coinIcon, 68, 50, 20);

            for(int i = 5; i <= 10; i ++ )
            {
                graphics.setColor(0);
                graphics.fillRect(103, 52 + 14 * (i -5), 50, 8);
                graphics.setColor(14548823);

                // Width is the stat modulo 50, so it never exceeds the 50-pixel track. A stat of
                // exactly 50 draws an empty bar.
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
            graphics.fillRect(12, 77 + cursor * 3, 7, 9 + 3);

            // only rows inside the visible list area are drawn
            for (int i = 0; i < 17; i++) {
                if(77 + i * 20 - this.scrollOffset * 20 >= 77 && 77 + i * 20 - this.scrollOffset * 20 < 77 + 60)
                {

                    drawNumber(graphics, counts[i + 22], 140 + 7, 77 + i * 20 + 10 - this.scrollOffset * 20, 0);
                    graphics.setColor(255,255,255);
                    if(i >= 0 && i < 15)
                    {
                        graphics.drawImage(attrIcons[i],23, 77 + i * 20 - this.scrollOffset * 20, 20);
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
            // Centres the image horizontally on the 240-pixel screen.
            int i1 = (240 - coinImage.getWidth()) >> 1;

            graphics.drawImage(coinImage, i1, 21, 20);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(13, 56, 205, 80);
            graphics.setColor(0x313131);
            graphics.fillRect(14, 57, 7 + 1, 80);

            graphics.setColor(0x747474);
            graphics.fillRect(14 + 7, 57, 28, 78);

            int itemCount1, leftcur1;

            // A zero itemCount would divide by zero, so the thumb then fills the whole 78-pixel
            // track. With 8 items: 9 per step plus 6 remainder, a 15-pixel thumb.
            if(itemCount != 0)
            {
               itemCount1 = (57 + 21) / itemCount;
               leftcur1 = (57 + 21) % itemCount;
            }else
            {
               itemCount1 = (57 + 21) ;
               leftcur1 = 0;
            }

            graphics.setColor(5789784);
            graphics.fillRect(14, 57 + 1 + cursor * itemCount1, 7, itemCount1 + leftcur1);
            // gems already set into the equipment
            for(int i = 0; i < equipped.length; i ++) {
                if(equipped[i] != 0)
                {
                    // The stored value is a counts index, and subtracting 39 gives the image
                    // index.
                    graphics.drawImage(effectImages[equipped[i] - 39], 51 + i * 23, 27, 20);
                }
            }

            graphics.setClip(21, 57 , 205, 80);
            for (int i = 0; i < effectImages.length; i++) {
                graphics.drawImage(effectImages[i], 26, 57 + 1 + i * 20  - this.scrollOffset * 20, 20);
            }

            // names of gems not owned are greyed out
            if(counts[39 + colOffset + scrollOffset] != 0) {
                graphics.setColor(255, 255, 255);
            }else graphics.setColor(0x6A6A6A);
            graphics.drawString(itemNames[ colOffset + scrollOffset], 52, 56 + 2, 20);
            drawWrappedText(graphics, itemEffects[ colOffset + scrollOffset], 52, 56 + 21, 205 - 20);


            graphics.setColor(13430510);
            graphics.drawRect(26, 57 + 1 + colOffset * 20, 18, 17);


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
            // The clip starts 20 pixels right of the image's x, so only a 20x47 window of the
            // character image shows.
            graphics.setClip(26, 40, 20, 47);
            graphics.drawImage(characterImages[0], 6, 40, 20);

            graphics.setClip(0, 0, 240, 320 );

            graphics.setColor(0x313131);
            graphics.fillRect(14, 55 + 41, 7 + 1, 58);

            graphics.setColor(0x747474);
            graphics.fillRect(14 + 7, 55 + 41, 21 + 7, 59);


            int itemCount_, leftcur;

            // Same zero guard as above, over a 59-pixel track. For example, 4 items give 14 per
            // step plus 3 remainder.
            if(itemCount != 0)
            {
               itemCount_ = 59 / itemCount;
               leftcur = 59 % itemCount;
            }else
            {
               itemCount_ = 59 ;
               leftcur = 0;
            }

            graphics.setColor(5789784);
            graphics.fillRect(14, 55  + 41 + cursor * itemCount_, 7, itemCount_ + leftcur);


            if(availableIds != null)
            {
                graphics.setClip(21, 56 + 40, 138, 60);
                for (int i = 0; i < availableIds.length; i++) {
                    graphics.setClip(21, 56 + 40, 138, 60);
                    graphics.drawImage(itemIcons[availableIds[i]], 26, 56 + 1 + 40 + i * 20 - this.scrollOffset * 20, 20);
                    // Icons rely on the clip, but counts are drawn only for rows whose offset lies
                    // in [0, 60).
                    if(i * 20 - this.scrollOffset * 20 >= 0 && i * 20 - this.scrollOffset * 20 < 60)
                        drawNumber(graphics, counts[availableIds[i]], 45, 56 + 41 + i * 20 + 10 - this.scrollOffset * 20, 0);


                }
                graphics.setColor(255,255,255);
                graphics.drawRect(26, 56 + 1 + 40 + colOffset * 20  , 17, 17);

                // Index of the selected entry in availableIds. It must be below
                // availableIds.length.
                int re = colOffset + scrollOffset;
                graphics.setColor(12161939);
                graphics.drawString(armorNames[availableIds[re]], 56, 56 + 40, 20);
                graphics.setColor(255,255,255);
                drawWrappedText(graphics, armorEffects[availableIds[re]], 58, 56 + 60, 100);
                graphics.setClip(0, 0, 240, 320);
            }
            graphics.setColor(5789784);
            graphics.fillRect(0,  320  - 40, 240, 40);
            graphics.setColor(255, 255 ,255);
            drawFooter(graphics, "装备", "", "返回");

            // equipment slots; empty ones are drawn as an outline
            for (int i = 0; i < equipSlots.length; i++)
                if (equipSlots[i] != -1) {
                    graphics.drawImage(itemIcons[equipSlots[i]], menuOrigins[i][0], menuOrigins[i][1], 20);
                }else
                {
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(menuOrigins[i][0], menuOrigins[i][1], 18 , 18);
                }
            break;

        case 4:
            graphics.setColor(0x313131);
            int h1, m1;

            // Zero guard again, over a 111-pixel track. For example, 5 quests give a 22-pixel step
            // plus a 1-pixel remainder.
            if(itemCount != 0)
            {
               h1 = 111 / itemCount;
               m1 = 111 % itemCount;
            }else
            {
               h1 = 111 ;
               m1 = 0;
            }

            graphics.setColor(5789784);
            graphics.fillRect(14, 21 + cursor * h1, 11, h1 + m1);

            graphics.setClip(14 + 1, 21, 138, 110);
            // Quest rows are 22 pixels apart. flags runs parallel to itemNames3 and needs at least
            // as many entries: 0 draws grey, 1 white, 2 green, and any other value keeps the
            // previous colour.
            for (int i = 0; i < itemNames3.length; i++) {
                graphics.setColor(10141696);
                graphics.drawString((i+1) + ".", 33, 26 + i * 22 - this.scrollOffset * 22, 20);

                if(flags[i] == 0)
                    graphics.setColor(130, 130, 130);
                else if(flags[i] == 1)
                    graphics.setColor(255, 255, 255);
                else if(flags[i] == 2)
                    graphics.setColor(99,207,71);
                graphics.drawString(itemNames3[i], 43, 26 + i * 22 - this.scrollOffset * 22, 20);
                graphics.setColor(130, 130, 130);
                graphics.drawLine(33, 26 + i * 22 + 20 - this.scrollOffset * 22, 33 + 110, 26 + i * 22 + 20 - this.scrollOffset * 22);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(33 - 2, 24 + colOffset * 22, 118, 20);
            // Overlays the list with the full text of the selected quest.
            if(this.detailMode)
            {
                drawPanel(graphics, 1, 1, 220 + 4, 155 - 1);
                graphics.setColor(10141696);
                graphics.drawString("任务内容：", 240 / 2, 35 - 19, 17);
                graphics.setColor(12116445);
                drawScrollableText(graphics, questTexts[colOffset + scrollOffset], 18 + 1, 36, 202, 96);
            }
            break;

        default:
            System.out.println("draw_center_ui chu cuo");
            break;
        }
	}


    private void drawBottomBar(Graphics graphics) {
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

       // The image is drawn at y 254, so this clip shows its 29x12 slice starting 24 pixels below
       // its top.
       graphics.setClip(x, 278, 29, 12);
       graphics.drawImage(buttonIcon, x, y, 20);
       graphics.setClip(0, 0, 240, 320);

       drawNumber(graphics, playerStats[2], 225, 280, 1);

        int playerState_i;
        playerState_i = 85;

        graphics.setColor(7842888);
        graphics.fillRect(playerState_i, 299, 90, 1);
        graphics.setColor(13827926);
        graphics.fillRect(playerState_i, 298, 90, 1);

        graphics.setColor(8973823);
        graphics.fillRect(playerState_i, 311, 90, 1);
        graphics.setColor(32197);
        graphics.fillRect(playerState_i, 312, 90, 1);

        // current and maximum health
        drawNumber(graphics, playerStats[0], 110, 295, 2);
        // Maximum health is 100 + 10 * playerStats[5]; a value of 5 gives 150.
        drawNumber(graphics, 100 + 10 * playerStats[5], 145, 295, 2);
        // The strip is drawn at x 30 behind a clip at x 120, which exposes the 9x7 cell 90 pixels
        // into digitImages[2].
        graphics.setClip(120, 295, 9, 7);
        graphics.drawImage(digitImages[2], 30, 295, 20);
        graphics.setClip(0, 0, 240, 320);

        // current and maximum mana
        drawNumber(graphics, playerStats[1], 110, 307, 2);
        // Maximum mana is 10 * playerStats[10]; a value of 8 gives 80.
        drawNumber(graphics, 10 * playerStats[10], 145, 307, 2);
        graphics.setClip(120, 307, 9, 7);
        graphics.drawImage(digitImages[2], 30, 307, 20);
        graphics.setClip(0, 0, 240, 320);

       // Drawn at x -7 behind a clip at x 2, this shows columns 9 to 17 of bannerImage. The copy
       // at 230 shows columns 0 to 8.
       graphics.setClip(2, 205, 9, 9);
       graphics.drawImage(bannerImage, -7, 205, 20);
       graphics.setClip(0, 0, 240, 320);
       // counts[37] and counts[38] are the two potion counts (22 + 15 and 22 + 16).
       drawNumber(graphics, counts[37], 19, 205 + 2, 0);
       graphics.setClip(230, 205, 9, 9);
       graphics.drawImage(bannerImage, 230, 205, 20);
       graphics.setClip(0, 0, 240, 320);
       drawNumber(graphics, counts[38], 222, 205 + 2, 0);

        // Anchor 36 is BOTTOM|LEFT, so the bar's bottom edge sits on the screen's bottom edge at
        // 320.
        graphics.drawImage(bottomBar, 0, 320 , 36);
        graphics.setClip(60, 292, 29, 24);
        graphics.drawImage(buttonIcon, 60, 292, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Arguments are x, y, width and height. The title strip starts 8 pixels above y and is 20
     * tall. The inner outline is inset 5 pixels on each side and starts 13 pixels below y.
     */
    private static void drawPanel(Graphics graphics, int i, int j, int _i, int l) {
       int boxY = j - 3;

       graphics.setColor(5789784);
        graphics.drawRect(i, j, _i, l);
        graphics.setColor(0x484848);
        graphics.fillRect(i + 1, j + 1, _i - 1, l - 1);

        // title strip above the panel
        graphics.setColor(5789784);
        graphics.fillRect(i, boxY - 5, _i + 1, 20);

        graphics.setColor(11586767);

        graphics.drawRect(i + 5, j + 13, _i - 10, l - 18);
    }

}
