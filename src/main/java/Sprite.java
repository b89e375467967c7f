/*
 * Base class for animated sprites. It holds position, state and frame counters plus part tables,
 * and draws a frame by clipping each part out of one sheet. Its static helpers cover span overlap,
 * subtraction floored at zero and random numbers from one lazily created Random.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public short[][] parts;// 加载图片的list
	public short[][][][] partFrames;//动画图片集合
	
	/** 怪所在世界中的位置 */
	public int x, y;
	private static Random random;
	public int frameCount;// 当前动画的图片总数
	public int frame = 0;
	public int frameTick = 0;
	public int state;// 状态
	public byte facing;// 面向
	public int screenWidth, screenHeight;
	
	public int tickCounter;
	
	/**
	 * Changing the frame count always restarts the animation at frame 0.
	 */
	public final void setFrameCount(int newFrameCount) {frameTick = 0; this.frameCount = newFrameCount; this.frame=frameTick;}
    public final void drawParts(Graphics g, Image image,int offx, int offy, int state, int frame, short[][] parts, short[][][][] partFrames)
    {
        for (int i = 0; i < partFrames[state][frame].length; i++)
        {
            
            int offsetX = offx - partFrames[state][frame][i][1];
            int offsetY = offy - partFrames[state][frame][i][2];
            
            short index = partFrames[state][frame][i][0];
            
            // Each part is clipped to its width and height at the frame offset, and the sheet is
            // drawn shifted by the part's sheet position so only that region shows.
            g.setClip(offsetX, offsetY, parts[index][2], parts[index][3]);
            g.drawImage(image, offsetX-parts[index][0],offsetY-parts[index][1], 20);
        }
       g.setClip(0,0,screenWidth,screenHeight);
    }
	
	// 判断两个水平区间 [x1, x1+w1) 与 [x2, x2+w2) 是否重叠
	public static boolean overlaps(int x1, int w1, int x2, int w2)
	{
		// Spans that only touch don't overlap: x1=0, w1=30, x2=30 gives false.
		if ((x2 < (x1 + w1)) && ((x2 + w2) > x1))
			return true;
		return false;
	}
	
	public static int clampSub(int a, int b)
	{
		// clampSub(5, 8) gives 0 rather than -3.
		return (a >= b) ? (a - b) : 0;
	}
	
	public static int randomBelow(int mod)
	{
		return nextRandom() % mod;
	}
	
	public static int randomBetween(int min, int max)
	{
		// max is excluded: randomBetween(3, 7) gives 3..6.
		return min + randomBelow(max - min);
	}

	public static int nextRandom()
	{
		if (random == null)
			random = new Random();
		
		// The unsigned shift clears the sign bit, giving 0..2^31-1, so % always yields a
		// non-negative remainder.
		return random.nextInt() >>> 1;
	}
	
}
