import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that owns key input, resource loading, save serialization and drawing helpers, all for a
 * fixed 240x320 screen.
 */
public final class GameContext extends Canvas implements Runnable
{
	private Image background;
	private Image buttonImages[];

    private int     menuSelection;
    private String  texts[];
    private int     imageLoadError;
    private boolean paused = false;
    private boolean screenDirty = false;
    private int     state;
    private byte    difficulty;
    private int     gameScrollX = 0;
    private int     gameScrollY = 0;
    private Hero    cursor;
    private BossUnit    boss[];
    private static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    private Player  midi;
    private Image  digitImages[] = new Image[3];
    private Image attrIcons[];
    public int  playerStats[] = new int[13];
    private int  equipment[] = new int[47];
    public byte equippedItems[] = new byte[4];
    private byte inventory[] = new byte[4];
    private byte eventFlags[] = new byte[12];
    private static Graphics screenGraphics;
    private byte attr[];
    private int  positionX;
    private int  positionY;
    private int  keyCurrent;
    private int  keyHeld;
    private int  keyRepeatTimer;
    private int  keyRepeatedKey;
    private int  keyJustPressed;
    private int  keyJustReleased;
    private int  lineHeight;
    private int  scrollOffset;
    private int  scrollOffset2;
    private int  previousState;

    private void resetKeys()
    {
        keyCurrent = 0;
        keyHeld = 0;
        keyRepeatTimer = 0;
        keyRepeatedKey = 0;
        keyJustPressed = 0;
        keyJustReleased = 0;
    }

    public final boolean isPressed(int key)
    {
           if ((keyCurrent & key) > 0)
               {
                   return true;
                   }
          return false;

    }

    public final boolean isReleased(int key)
    {
         if ((keyHeld & key) > 0)
               {
                  return true;
                   }
         return false;

    }
    
     public final boolean isHeld(int key)
    {
           if ((keyRepeatTimer & key) > 0)
               {
                  return true;
                   }
          return false;

    }
   
  
    private boolean isAnyKeyPressed()
    {
               if (keyCurrent != 0)
                    return true;
        return false;
    }

    public final void keyPressed(int keyCode)
    {
        // Each press replaces the mask rather than adding to it, so only the most recent key is
        // kept.
        keyCurrent = keyCodeToMask(keyCode);
        keyRepeatedKey = keyCurrent;
        keyJustPressed = keyCurrent;  
    }

    public final void keyReleased(int keyCode)
    {
        // keyHeld holds the mask of the key just released, and that key's bits are cleared from
        // keyRepeatedKey.
        keyHeld = keyCodeToMask(keyCode);
        keyRepeatedKey &= ~keyHeld;
        keyJustReleased = keyHeld;
    }

    // Translates a device key code into the game's key bit mask
    private int keyCodeToMask(int keyCode)
    {
        int mask = 0;
        switch(keyCode)
        {
        default:
            int gameAction;

            switch(gameAction = getGameAction(keyCode))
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

        // Several number keys also set a direction or fire bit, so they act as those keys too:
        // 1028 = 1024|4 (UP), 4112 = 4096|16 (LEFT), 16416 = 16384|32 (FIRE), 8256 = 8192|64
        // (RIGHT), 2304 = 2048|256 (DOWN).
        case KEY_NUM1: // '1'
            mask = 2;
            break;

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
            // This soft key also sets the FIRE bit 0x4000.
            mask = 0x10000 | 0x4000;
            break;

        case -7: // soft key
            mask = 0x8000;
            break;
        }
        return mask;
    }
   
    private Image loadImage(String s)
    {
        Image image = null;
        try
        {
            image = Image.createImage(s);
        }
        catch(Exception exception)
        {
            // Failure leaves a flag and returns null, which drawImageSafe tolerates.
            imageLoadError = 1;
            System.out.println("Image null==" + s + "==" + exception);
            exception.printStackTrace();
        }
        return image;
    }

    private Image[] loadImages(String name, int scalefactor)
    {
        Image image[] = null;
        try
        {   
             byte b[] = null;
             DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));          
             // Resource layout is an int count, then for each image a signed short length followed
             // by that many bytes. On any failure the whole result is null.
             image = new Image[in.readInt()];
             
            for(int i = 0; i < image.length; i++)
            {
                int len;
                b = new byte[len = in.readShort()];
                in.read(b);
                image[i] = Image.createImage(b, 0, len);
             }
            b = null;
           
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            image = null;
        }
        return image;
    }
  
    private static String[] loadStrings(String filename)
    {
        String loadedStrings[] = null;
        DataInputStream in    = null;
        try
        {
            in = new DataInputStream(new String().getClass().getResourceAsStream(filename));
            // Resource layout is a short count followed by that many modified-UTF-8 strings. On
            // any failure the result is null.
            loadedStrings = new String[in.readShort()];
            for(int i = 0; i < loadedStrings.length; i++)
                loadedStrings[i] = in.readUTF();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            loadedStrings = null;
        }
        return loadedStrings;
    }

    private byte[] serializeState()
    {
        byte serializedData[];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try
        {
            // The write order is the save layout and must match the reader. The size is 1 + 4*4 +
            // 47*4 + 13*4 + 4 + attr.length + 4 + 12 = 277 + attr.length bytes. Changing an array
            // length changes the layout.
            dataOutputStream.writeByte(difficulty);
            dataOutputStream.writeInt(gameScrollX);
            dataOutputStream.writeInt(gameScrollY);
            dataOutputStream.writeInt(positionX);
            dataOutputStream.writeInt(positionY);
            for(int i = 0; i < equipment.length; i++)
                dataOutputStream.writeInt(equipment[i]);

            for(int i = 0; i < playerStats.length; i++)
                dataOutputStream.writeInt(playerStats[i]);

            for(int i = 0; i < inventory.length; i++)
                dataOutputStream.writeByte(inventory[i]);

            for(int i = 0; i < attr.length; i++)
                dataOutputStream.writeByte(attr[i]);

            for(int i = 0; i < equippedItems.length; i++)
                dataOutputStream.writeByte(equippedItems[i]);

            for(int i = 0; i < eventFlags.length; i++)
                dataOutputStream.writeByte(eventFlags[i]);

            
            serializedData = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
        }
        catch(Exception exception)
        {
            // Any failure, including a null attr, returns null instead of a partial buffer.
            exception.printStackTrace();
            serializedData = null;
        }
        return serializedData;
    }

    private RecordStore recordStore;

    private RecordStore openRecordStore(String filename)
    {
        RecordStore recordStore1;
        // MIDP record store names are limited to 32 characters, so longer names return null
        // without trying to open.
        if(filename.length() > 32)
            return null;
        try
        {
            // Creates the store if it is missing and also keeps it in the recordStore field.
            recordStore = RecordStore.openRecordStore(filename, true);
            recordStore1 = recordStore;
        }
        catch(Exception exception)
        {
            return null;
        }
        return recordStore1;
    }

    private void drawWrappedText(Graphics g, String s, int x, int y, int maxWidth)
    {
        String lines[] = wrapText(s, maxWidth - 20, smallFont, '|');
        for(int i = 0; i < lines.length; i++)
        {
            g.drawString(lines[i], x, y + lineHeight * i, 20);
        }
      
    }

    private void drawScrollableText(Graphics g, String s, int x, int y, int maxWidth, int viewportHeight)
    {
        scrollOffset2 = 0;
        String lines[] = wrapText(s, maxWidth - 60, smallFont, '|');
    
        g.setClip(x,y,maxWidth,viewportHeight);
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x, -(scrollOffset*lineHeight)+ y + lineHeight * i, 20);
        // Restores the full-screen clip.
        g.setClip(0, 0, 240, 320);
        int visibleLines = viewportHeight / lineHeight;
        // Sets scrollOffset2 to the largest useful scroll in lines. With 12 lines, a 60-pixel
        // viewport and lineHeight 15, 4 lines are visible and the maximum is 8. lineHeight must be
        // non-zero.
        scrollOffset2 = lines.length - visibleLines;
         if(scrollOffset2<=0){
            scrollOffset2=0;
            return;
        }
      
        // down arrow: more text below
        if(scrollOffset2 > 0 &&  scrollOffset != scrollOffset2){
            
            int x_arr=115;
            int y_arr=y+viewportHeight+2;
           
            
            int c = g.getColor();
            
            g.setColor(0x00585858);
            g.fillRect(x_arr, y_arr, 6, 3);
            g.fillRect(x_arr+1, y_arr+3, 4, 1);
            g.fillRect(x_arr + 2, y_arr+4, 2, 1);
            
            // Restores the caller's colour.
            g.setColor(c);
            
            
        }
        
        // up arrow: text scrolled down
        if(scrollOffset > 0){
    
             int x_arr=125;
             int y_arr=y+viewportHeight+2;
             int c = g.getColor();
            
            
             g.setColor(0x00585858);
            g.fillRect(x_arr, y_arr, 2, 1);
            g.fillRect(x_arr - 1, y_arr+1, 4, 1);
            g.fillRect(x_arr  - 2, y_arr+2, 6, 3);
            
            g.setColor(c);
        }

    }

    private void drawTiledImage(Graphics g, Image image, int x, int y, int cols, int rows, int tileWidth, int tileHeight)
    {
        // One fifth of the image width. It is used to shift middle cells, both horizontally and
        // vertically, into the interior of the image.
        int halfWidth = image.getWidth() / 5;
        // First row and column align to the image's top/left edge, and the last ones to its
        // bottom/right edge. Example: a 50-wide image with 10-wide tiles draws middle cells at
        // offset -10 and the last column at -40, showing the rightmost 10 pixels.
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
                    if(i > 0 && i <= cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - halfWidth, y);
                    }
                    // In the last column the middle-column branch also ran. This later draw fills
                    // the same clip and is what shows. With one row, the bottom-row branch
                    // likewise draws last.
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
                        drawImageSafe(g, image, x, y + tileHeight * j - halfWidth);
                    }
                    if(i > 0 && i <= cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y + tileHeight * j, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - halfWidth, y + tileHeight * j - halfWidth);
                    }
                    if(i == cols - 1)
                    {
                        g.setClip(x + tileWidth * i, y + tileHeight * j, tileWidth, tileHeight);
                        drawImageSafe(g, image, x + tileWidth * i - (image.getWidth() - tileWidth), y + tileHeight * j - halfWidth);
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
                        drawImageSafe(g, image, x + tileWidth * i - halfWidth, y + tileHeight * j - (image.getHeight() - tileHeight));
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

 private static void drawImageSafe(Graphics g, Image image, int x, int y)
    {
      
        if(image != null)
            g.drawImage(image, x, y, 20);
        else
            System.out.println("img null");

    }
private void drawNumber(Graphics g, int value, int x, int y, int digitIndex)
    {
        int width = 0;
        int height = 0;
        // digitIndex must be 0..2, which picks the glyph size of each digit strip.
        switch(digitIndex)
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
        int j1 = value;
        int k1 = 0;
        // Zero needs its own case because the loop below would draw nothing. Negative values draw
        // nothing.
        if(value == 0)
        {
            g.setClip(x, y, width, height);
            g.drawImage(digitImages[digitIndex], x, y, 20);
            g.setClip(0, 0, 240, 320);
            return;
        }
        // draws digits right to left, clipping each one out of the digit strip
        while(j1 > 0)
        {
            // x is the left edge of the least significant digit, and each higher digit moves one
            // width left. Shifting the strip left by digit*width puts that glyph under the clip.
            // Example: 42 at size 0 (6 wide) draws '2' with the strip at x-12, then '4' clipped at
            // x-6 with the strip at x-6-24.
            g.setClip(x - k1 * width, y, width, height);
            g.drawImage(digitImages[digitIndex], (x - (j1 % 10) * width) - k1 * width, y, 20);
            g.setClip(0, 0, 240, 320);
            j1 /= 10;
            k1++;
        }
    }

    private static void drawFooter(Graphics g, String leftText, String centerText, String rightText)
    {
        g.setColor(0x00C7FF5C);
        // Anchored to the bottom edge of the 320-pixel-high screen.
        g.drawString(leftText, 1, 320, Graphics.BOTTOM|Graphics.LEFT);
        g.drawString(centerText, 120, 320, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(rightText, 239, 320, Graphics.BOTTOM|Graphics.RIGHT);
    }

    private static void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }
     private static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor)
    {
        // Four copies offset by one pixel form the outline. The text is drawn last so it sits on
        // top.
        g.setColor(outlineColor);
        g.drawString(text, 119, 267, Graphics.TOP|Graphics.HCENTER);
        g.drawString(text, 121, 267, Graphics.TOP|Graphics.HCENTER);
        g.drawString(text, 120, 266, Graphics.TOP|Graphics.HCENTER);
        g.drawString(text, 120, 268, Graphics.TOP|Graphics.HCENTER);
       
        g.setColor(textColor);
        g.drawString(text, 120, 267, Graphics.TOP|Graphics.HCENTER);
    }

    protected final void showNotify()
    {
         
    }

    protected final void hideNotify()
    {
        // Only entered from a state other than 7, so a second hide does not overwrite
        // previousState with 7.
        if(state != 7)
        {
            // Keys held when the canvas is hidden are cleared so they do not stay set after it
            // returns.
            resetKeys();
            stopMusic();
            // The state is recorded before cleanup(7) runs so the earlier state is still known
            // afterwards.
            previousState = state;
            cleanup(7);
            fillScreen(screenGraphics, 0);
            System.gc();
        }
    }

}
