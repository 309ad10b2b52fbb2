package obbetor.offel.fled;

import android.graphics.Bitmap;

public class Trap {
	public static final int TRAP_RUN = 0;
	public static final int TRAP_OVER = 1;
	public static final int TRAP_LIGHT = 2;
	public static final int TRAP_BIRD = 3;
	public static final int TRAP_MISSILE = 4;
	public static final int TRAP_STONE = 5;
	
	public int trapFrame = 0;
	/**0 or 1; meaning depends on the trap type */
	public int trapState = 0;
	/**Angle for round traps, orientation for light traps */
	public int trapTran = 0;
	/**Distance between two segments of a round trap */
	public static final int TRAP_ROUND_W = 30;
	/**
	 * Indexed by trap type; it has no entry for TRAP_STONE, so stones must not look up their frame
	 * count here.
	 */
	public final static int[] TRAP_FRAME_LENGTH = new int[]{4,1,20,4,1};
	
	public int trapID = 0;
	public int trapX = 0;
	public int trapY = 0;
	public int trapSleepTime = 0;
	public int trapRoundStartTran = 0;
	public int trapRoundEndTran = 0;
	public int trapRoundNum = 0;
	public static final int TRAP_TRORN = 0;
	public static final int TRAP_TRORN_ROUND = 1;
	/**Positions of the round trap segments; the first one is the centre */
	public int[][] trapRoundXY = null;
	
	private boolean istosound = true;
	private boolean isdrawinfo = false;
	
	/**
	 * Draws the trap.
	 * @param trapImg trap images
	 * @param offsetX horizontal scroll offset
	 * @param trapinfoImg warning image shown before a bird or missile appears
	 */
	public void drawTrap(Bitmap[] trapImg,int offsetX,Bitmap trapinfoImg)
	{
		switch(trapID)
		{
		case TRAP_RUN:
			{
			GameInfo.drawBitmap(trapImg[trapFrame], trapX-offsetX, trapY,0);
			}
			break;
		case TRAP_OVER:
			{
			for(int i = 0 ; i < trapRoundNum ;i++)
			{
				GameInfo.drawBitmap(trapImg[4], trapRoundXY[i][0]-offsetX, trapRoundXY[i][1],4);
			}
			}
			break;
		case TRAP_LIGHT: 
			{
				int offx1 = (trapTran == 0?-trapRoundNum:0);
				int offy1 = (trapTran == 1?-trapRoundNum:0);
				int offx2 = (trapTran == 0?trapRoundNum:0);
				int offy2 = (trapTran == 1?trapRoundNum:0);
				GameInfo.drawBitmap(trapImg[(trapTran == 0?8:6) + trapFrame%2], 
						trapX + offx1-offsetX, 
						trapY + offy1,
						trapTran == 0 ? 3 : 1);
				GameInfo.drawBitmap(trapImg[(trapTran == 0?8:6) + trapFrame%2], 
						trapX + offx2-offsetX, 
						trapY + offy2,
						trapTran == 0 ? 5 : 7);
				GameInfo.drawBitmap(trapImg[5], 
						trapX + offx1-offsetX, 
						trapY + offy1, 4);
				GameInfo.drawBitmap(trapImg[5], 
						trapX + offx2-offsetX, 
						trapY + offy2, 4);
			}
			break;
		case TRAP_BIRD:
			{
			if (isdrawinfo)
			{
				// blink the warning
				if(GameInfo.nextframeindex%2 == 0 )
				{
					GameInfo.drawBitmap(trapinfoImg, 854, trapY, 5);
				}
			}
			if(trapSleepTime == 0)
			{
				GameInfo.drawBitmap(trapImg[trapFrame+10], trapX, trapY, 4);
			}
			}
			break;
		case TRAP_MISSILE: 
			{
			if (isdrawinfo)
			{
				if(GameInfo.nextframeindex%2 == 0 )
				{
					GameInfo.drawBitmap(trapinfoImg, 0, trapY, 3);
				}
			}

			if(trapSleepTime == 0)
			{
				GameInfo.drawBitmap(trapImg[14], trapX, trapY, 4);
			}
			}
			break;
		case TRAP_STONE:
			{
			GameInfo.drawBitmap(trapImg[trapFrame+15], trapX-offsetX, trapY, 7);
			}
			break;
		default:
				break;
		}
	}
	
	/**
	 * Updates the trap.
	 * @param frame frames to advance
	 * @param time elapsed time in milliseconds
	 * @param offsetx horizontal scroll offset
	 * @param gamemap map used for collision of falling stones
	 * @return true when the trap is finished
	 */
	public boolean trapRun(int frame,int time,int offsetx,Map gamemap)
	{
		switch(trapID)
		{
		case TRAP_RUN:
			{
			trapFrame += frame;
			
			{
			if (trapState == 0)
			{
				trapFrame %= TRAP_FRAME_LENGTH[TRAP_RUN];
			}
			else
			{
				// In state 1 the trap stays on frame 3.
				trapFrame = 3;
			}
			}
			}
			break;
		case TRAP_OVER:
			{
			if (trapState == 0)
			{
				// Integer arithmetic gives 100 angle units per second: a 16 ms frame adds 1, and
				// frames under 10 ms add nothing.
				trapTran += time*100/1000;
				// A 0 to 360 range spins and wraps; any other range swings back and forth, with
				// trapState flipping at each end.
				if (trapRoundStartTran == 0 && trapRoundEndTran == 360)
				{
					if(trapTran >= 360)
					{
						trapTran = 0;
					}
				}
				else
				{
					if (trapTran > trapRoundEndTran)
					{
						trapTran = trapRoundEndTran;
						trapState = 1;
					}
				}
			}
			else
			{
				trapTran -= time*100/1000;
				if (trapRoundStartTran == 360 && trapRoundEndTran == 0 )
				{
					if(trapTran < 0)
					{
						trapTran = 360;
					}
				}
				else
				{
					if (trapTran < trapRoundStartTran)
					{
						trapTran = trapRoundStartTran;
						trapState = 0;
					}
				}
			}
			int sine = GameInfo.sineTimes256(trapTran);
			int cosine = GameInfo.cosineTimes256(trapTran);
			for (int i = 1 ; i < trapRoundNum;i++)
			{
				// place each segment along the current angle from the centre
				trapRoundXY[i][0] = trapRoundXY[0][0] + (i * TRAP_ROUND_W * cosine >>8);
				trapRoundXY[i][1] = trapRoundXY[0][1] + (i * TRAP_ROUND_W * sine >>8);
			}
			}
			break;
		case TRAP_LIGHT:
			trapFrame += frame;
			if(trapFrame >= TRAP_FRAME_LENGTH[TRAP_LIGHT])
			{
				trapFrame = 0;
			}
			break;
		case TRAP_BIRD:
		{
			// The warning starts blinking 800 px of scroll before the trigger position in
			// trapRoundEndTran.
			if(offsetx>= trapRoundEndTran -800)
			{
				isdrawinfo = true;
			}
		if(offsetx>=trapRoundEndTran){
			{
				isdrawinfo = false;
			trapFrame += frame;
			trapFrame %= TRAP_FRAME_LENGTH[TRAP_BIRD];
			
			trapSleepTime -= time;
			trapSleepTime = 0;
			if (trapSleepTime < 0)
			{
				trapSleepTime = 0;
			}
			if (trapSleepTime == 0)
			{
				// The bird moves in screen coordinates at 500 px per second, so a 20 ms frame
				// moves it 10 px.
				trapX -= time*500/1000;
				// The sound plays only once per trap.
				if (istosound)
				{
					GameCanvas.startSound(3);
					istosound = false;
				}
				
				if (trapX < 0)
				{
					return true;
				}
			}
			}
		    }
			}
			break;
		case TRAP_MISSILE: 
		{
			if(offsetx>= trapRoundEndTran -800)
			{
				isdrawinfo = true;
			}
			if(offsetx>=trapRoundEndTran){
				{
				isdrawinfo = false;
			trapSleepTime -= time;
			trapSleepTime = 0;
			if (trapSleepTime < 0)
			{
				trapSleepTime = 0;
			}
			if (trapSleepTime == 0)
			{
				// The missile flies right at 600 px per second and is finished once x passes 854.
				trapX += time*600/1000;
				if (istosound)
				{
					GameCanvas.startSound(2);
					istosound = false;
				}
				if (trapX > 854)
				{
					return true;
				}
			}		    }}}
			break;
		case TRAP_STONE: 
			// The stone waits until the scroll offset comes within trapRoundNum of trapX.
			if (offsetx >= trapX-trapRoundNum)
			{
				if (trapState == 0)
				{
					// fall until the stone lands on the map
					for (int i = 1 ; i < trapSleepTime*time/1000;i++)
					{
						trapY++;
						if (gamemap.isHitMap(trapX-26, trapY-110, 52, 110))
						{
							trapState = 1;
							break;
						}
					}
				}
				else
				{
					trapFrame += frame;
					// After landing, frames run up to 2 and the trap then reports itself finished.
					if (trapFrame > 2)
					{
						trapFrame = 2;
						return true;
					}
				}
			}
			break;
		default:
				break;
		}
		return false;
	}
	
	/**
	 * Tests a rectangle against the trap.
	 * @param x left of the rectangle
	 * @param y top of the rectangle
	 * @param w width of the rectangle
	 * @param h height of the rectangle
	 * @param offsetx horizontal scroll offset, used for screen-fixed traps
	 * @return true if the rectangle hits the trap
	 */
	public boolean isHitTrap(int x,int y,int w,int h,int offsetx)
	{
		switch(trapID)
		{
		case TRAP_RUN:
			{
			// Frame 0 is harmless; the trap hits only on later frames.
			if(trapFrame > 0)
			{
				if(GameInfo.isHit(x, y, w, h, trapX, trapY, 100, 70))
					return true;
			}
			}
			break;
		case TRAP_OVER:
			for (int i = 0 ; i < trapRoundNum; i++)
			{
				if (GameInfo.isHit(x, y, w, h, trapRoundXY[i][0]-22, trapRoundXY[i][1]-22, 45, 45))
				return true;
			}
			break;
		case TRAP_LIGHT:
			if(trapTran == 0)// horizontal
			{
				if(GameInfo.isHit(x, y, w, h, trapX-trapRoundNum, trapY-15, trapRoundNum*2, 30))
					return true;
			}
			else
			{
				if(GameInfo.isHit(x, y, w, h, trapX-15, trapY-trapRoundNum, 30, trapRoundNum*2))
					return true;
			}
			break;
		case TRAP_BIRD:
		{
			if(trapSleepTime == 0){
			// Bird and missile positions are in screen space, so the rectangle is shifted by the
			// scroll offset first.
			if(GameInfo.isHit(x-offsetx, y, w, h, trapX-68, trapY-31, 136, 63))
					return true;}
		}
			break;
		case TRAP_MISSILE:
		{
			if(trapSleepTime == 0){
			if(GameInfo.isHit(x-offsetx, y, w, h, trapX-47, trapY-18, 94, 36))
					return true;
			}
		}
			break;
		case TRAP_STONE: 
			if(GameInfo.isHit(x, y, w, h, trapX-26, trapY-110, 52, 110))
				return true;
			break;
		default:
				break;
		}
		return false;
	}
	/**
	 * Computes the initial segment positions of a round trap.
	 */
	public void initTrapRoundXY()
	{
		int sine = GameInfo.sineTimes256(trapTran);
		int cosine = GameInfo.cosineTimes256(trapTran);
		// trapRoundNum must be at least 1, because segment 0 is always written; call this before
		// TRAP_OVER is updated, drawn or hit-tested.
		trapRoundXY = new int[trapRoundNum][2];
		trapRoundXY[0][0] = trapX;
		trapRoundXY[0][1] = trapY;
		for (int i = 1 ; i < trapRoundNum; i ++)
		{
			trapRoundXY[i][0] = trapRoundXY[0][0] + (i * TRAP_ROUND_W * cosine >>8);
			trapRoundXY[i][1] = trapRoundXY[0][1] + (i * TRAP_ROUND_W * sine >>8);
		}
	}
}
