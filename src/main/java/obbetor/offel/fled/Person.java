/*
 * Models the runner character: its position, speed, animation state and power-up timers. The game
 * calls personRun each tick with the map, the elapsed time and a frame step. It advances the
 * animation, counts down the jump, far-run and invincibility timers, then moves the body one unit
 * at a time along Y and then X against the map, traps and pickups known to GameCanvas. Afterwards
 * it changes state according to what was hit. drawPerson renders the current state from the frame
 * tables, picking rider and mount images for mounted states.
 */
package obbetor.offel.fled;

import android.graphics.Bitmap;

//人物类
public class Person {
	
	/**
	 * Height and width of the collision box; the probes in personRun use personX-PERSON_W/2 and
	 * personY-PERSON_H, so personX is the box's horizontal centre and personY its bottom edge.
	 */
	public static final int PERSON_H = 80;

	public static final int PERSON_W = 70;
//==============主角速度===============	
	public static final int PERSON_X_SPEED=200;
	
	/**
	 * PERSON_X_SPEED above and this are in position units per 1000 units of elapsed time; the part
	 * below one unit is carried in personTempSpeedX/Y.
	 */
	public static final int PERSON_Y_SPEED=300;
	
	//==============跳跃差值=====================
	private int personJumpTime=0;
	
	
	
//原画类
	public static final byte[][] PERSON_ALL_FRAME=new byte[][]{
		
	{6,7,8,9},
//待命
	{0,1,2,3,4,5},		
//跑动
	{10,11,12,13,14,15},
//远跑
	{16,17},
//上升
	{18,19,20},
//下降
	{19},
//落地
	{21},
//两段跳上升
	{22,23,24,25,26,27},
//两段跳下降
	{28,29,30,31,32},
//飞行跳上升下降
	{33},
//骑士超人
	{34,35,34,36},
//骑士上升
	{13,10},
//骑士下降
	{11},
//超人上升
	{19,19},
//超人下降
	{19,19},
//远跑上升
    {16,17},
//远跑下降
    {16,17},
	};
//动物类
	public static final byte[][][][] MOUNT_ALL_FRAME=new byte[][][][]{
		 {
//骑士		  
		  {{34,35,34,36},
//跑
		   {13,10},
//上升下降
		    {11},
	     },
//=================超人=================
		 {{2,3,4,5},
//跑
		  {6,7},
//上升
		  {8}},
	   },
	{
	  {{34,34,34,34},
//跑
	   {36,34},
//上升下降
	    {35},
    },
	 {{0,1,9,10},
//跑
	  {11,12},
//上升
	  {13}},
   },
	{
//骑士超人
	  {{34,35,34,36},
//跑
	   {36,36},
//上升下降
	    {35},
    },
//=================超人=================
	 {{14,15,16,17},
//跑
	  {18,19},
//上升
	  {20}},
   },
	};
//偏移
	public static final short[][][][] MOUNT_OFFSET=new short[][][][]{
		 {
//骑士		  
		  {{0,-74},{2,-76},
//上升下降			  
		  	{0,-78},{2,-76},
	     },
//=================超人=================
		 {
//跑
		  {1,-52},{0,-88},		 
		 },
//上升
		 {{3,-64},
			},
	   },
	{
//骑士超人
	  {{-19,-45},
//跑
	   {-9,-54},{0,-60},
//上升下降
	    {0,-60}
    },
//=================超人=================
	 {
//跑
	  {-27,-45},{-35,-66},
	 },
//上升
	 {{12,-83}
			},
	},
	};

	
	//时间管理
	public static final int MAX_INV_TIME=1000*10;//无敌跳时间
	/**
	 * Both timers count down by the time argument of personRun, and drawPerson cycles their effect
	 * images every 100 units of the remaining time.
	 */
	public static final int MAX_SCURRY_TIME=1000*10;//远跑时间

	
//游戏中需要取得的模型===============================
	
	public int personXSpeed=0;
	public int personYSpeed=0;
	/**
	 * Centre and bottom of the body box in map coordinates; drawPerson receives its screen
	 * position separately.
	 */
	public int personX=0;
	public int personY=0;
	/**
	 * These hold the leftover of speed*time below 1000, so short ticks still add a whole unit once
	 * 1000 has built up; every state change clears them.
	 */
	public int personTempSpeedX=0;
	public int personTempSpeedY=0;
	
	/**
	 * When set, a rocket rise ends after 500 units like a jump; otherwise ROCKET_UP lasts until a
	 * hit or trap ends it.
	 */
	public boolean isOneRocket=false;//是否为单次火箭
//无敌时间管理
	public int invTime=0;
	public int scurryTime=0;//远跑时间
//野兽
	public int mountid=0;
//主角当前状态
	public int personState=0;
	
		
	/**
	 * State codes index the rows of PERSON_ALL_FRAME, so their order must match the table; codes
	 * 10 to 12 minus PERSON_MOUNTS_RUN index the mount tables.
	 */
	public static final int PERSON_STOP=0;//待命

	public static final int PERSON_GO=1;//走
	
	public static final int PERSON_SLOW_RUN=2;//跑
	
	public static final int PERSON_FAR_RUN=3;//远跑
	
	public static final int PERSON_JUMP_UP=4;//上升
	
	public static final int PERSON_JUMP_DOWN=5;//下降
	
	public static final int PERSON_DEAD_SKY=6;//死亡上升	
	
	public static final int PERSON_DEAD_GROUND=7;//地上死亡
	
	public static final int PERSON_LINE_RUN=8;//两段跳

	public static final int PERSON_LINE_DOWN=9; 
	
	public static final int PERSON_MOUNTS_RUN=10;//骑兽
	
	public static final int PERSON_MOUNTS_JUMP_UP=11;//骑兽上升
	
	public static final int PERSON_MOUNTS_JUMP_DOWN=12;//骑兽下降
	
	public static final int PERSON_ROCKET_UP=13;//超人飞行
	
	public static final int PERSON_ROCKET_DOWN=14;
	
	public static final int PERSON_FAR_JUMP_UP=15;
	
	public static final int PERSON_FAR_JUMP_DOWN=16;
	
//人物当前帧
	public int personFrame=0;

	
//当前碰到的道具
	private int[] hitTools=new int[10];
	
//游戏初始化人物属性
	public void initPerson(int x,int y){
		// Places the body at (x,y) and clears timers, power-ups and speeds, then restores the
		// normal X speed; personState is left as it was.
		personX=x;
		personY=y;	
		scurryTime=0;//远跑时间
		invTime=0;
	    personJumpTime=0;
		isOneRocket=false;
		personXSpeed=0;
		personYSpeed=0;
		personTempSpeedX=0;
		setSpeedX(PERSON_X_SPEED);
	}
//设置人物状态	
	public void setPersonState(int state){
		// Every state change restarts the animation at frame 0 and the jump timer at 0, and drops
		// the fractional movement, so setting the same state again also restarts it.
		personJumpTime=0;
		personFrame=0;
		personState=state;
		personTempSpeedY=0;
		personTempSpeedX=0;
		// Rising states get the normal X speed back, which undoes the zero speed set when a
		// falling body hits a wall.
		if(personState==Person.PERSON_JUMP_UP||
		   personState==Person.PERSON_MOUNTS_JUMP_UP||
		   personState==Person.PERSON_ROCKET_UP||
		   personState==Person.PERSON_FAR_JUMP_DOWN||
		   personState==Person.PERSON_FAR_JUMP_DOWN)
		{
			setSpeedX(PERSON_X_SPEED);
		}		
	}
//设置X轴速度
	public void setSpeedX(int speed){
		personXSpeed=speed;	
	}
//移动人物
	public void personRun(Map gamemap,int time,int frame,int gamekeytime){
		// ishitx and ishity record a map hit on each axis, and ishittrap records any trap contact;
		// all three are acted on only after both axes have moved.
		boolean ishitx=false;
		boolean ishity=false;
		boolean ishittrap=false;
		// Each slot starts every tick at -1, meaning no tool, and is filled during the probes
		// below.
		for(int i=0;i<hitTools.length;i++){
			hitTools[i]=-1;
		}
//1播放帧			
		personFrame+=frame;
		// Past the last frame, rising, two-stage, mounted-rising and ground-death states hold
		// their last frame; all other states loop back to 0.
		if(personFrame>=Person.PERSON_ALL_FRAME[personState].length){
			if(personState==Person.PERSON_JUMP_UP||
			   personState==Person.PERSON_DEAD_GROUND||
			   personState==Person.PERSON_LINE_RUN||
			   personState==Person.PERSON_MOUNTS_JUMP_UP){
				personFrame=Person.PERSON_ALL_FRAME[personState].length-1;
				// Once the ground-death animation reaches its last frame the game ends, and all
				// movement for this tick is skipped.
				if(personState==Person.PERSON_DEAD_GROUND){
					GameCanvas.toDied();
					return;
				}
			}else{
				personFrame=0;
			}			
		}
//2处理跳
		 if(personState==Person.PERSON_JUMP_UP||
			personState==Person.PERSON_MOUNTS_JUMP_UP||
			personState==Person.PERSON_FAR_JUMP_UP
			){
				 // A rise lasts until more than 500 units of time have built up, then becomes the
				 // matching fall; setPersonState resets personJumpTime for the fall.
				 personJumpTime+=time;
				 if(personJumpTime>500){
					 switch(personState){
					 case Person.PERSON_JUMP_UP:
						 setPersonState(Person.PERSON_JUMP_DOWN);
						 break;
					 case Person.PERSON_MOUNTS_JUMP_UP:
						 setPersonState(Person.PERSON_MOUNTS_JUMP_DOWN);
						 break;
					 case Person.PERSON_FAR_JUMP_UP:
						 setPersonState(Person.PERSON_FAR_JUMP_DOWN);
					 }
				 }
		 }else if(personState==Person.PERSON_ROCKET_UP){
			 // Only a single-use rocket times out; it clears the flag so that the next pickup sets
			 // it again.
			 if(isOneRocket){
				 personJumpTime+=time;
				 if(personJumpTime>500){
					 isOneRocket=false;
					 setPersonState(Person.PERSON_ROCKET_DOWN);
				 }
			 }
		 }
//3远奔时间管理
		 if(scurryTime>0&&(personState==Person.PERSON_FAR_JUMP_DOWN||
		    personState==Person.PERSON_FAR_JUMP_UP||
		    personState==Person.PERSON_FAR_RUN)
		 )
		 {
			 // Far-run time drains only in the three far-run states, and the else branch drops it
			 // in any other state. On expiry each far state falls back to its plain counterpart;
			 // for example FAR_JUMP_UP becomes JUMP_UP.
			 scurryTime-=time;
			 if(scurryTime<=0){
				 scurryTime=0;
				 if(personState==Person.PERSON_FAR_JUMP_UP){
					 setPersonState(Person.PERSON_JUMP_UP);
				 }else if(personState==Person.PERSON_FAR_JUMP_DOWN){
					 setPersonState(Person.PERSON_JUMP_DOWN);
				 }else{
					 setPersonState(Person.PERSON_SLOW_RUN);
				 }
			 }
		 }else{scurryTime=0;}
//4无敌时间管理
		if(invTime>0){
			invTime-=time;
			if(invTime<=0){
				invTime=0;
			}	 
		}
//移动处理
//1处理X轴
		int tempx=getSpeed()*time/1000;
		// Example: speed 200 and time 33 give tempx 6 and add 600 here. The next identical tick
		// adds 600 more, making 1200, so it adds 1 more unit and keeps 200.
		personTempSpeedX+=personXSpeed*time%1000;
		if(personTempSpeedX/1000>0){
			tempx+=personTempSpeedX/1000;
			personTempSpeedX%=1000;	
		}
//处理Y轴
		
		personYSpeed=PERSON_Y_SPEED;
		if(personState==Person.PERSON_JUMP_UP||
		   personState==Person.PERSON_MOUNTS_JUMP_UP||
		   personState==Person.PERSON_FAR_JUMP_UP
		  )
		{
			// Rising speed falls linearly from twice PERSON_Y_SPEED to 0 over the 500-unit rise:
			// 600 at 0, 300 at 250 and 0 at 500.
			personYSpeed=PERSON_Y_SPEED*(500-personJumpTime)*2/500;
		}
		
		// A positive gamekeytime overrides both cases and sets the speed to half its value.
		if(gamekeytime>0){
			personYSpeed=gamekeytime/2;
		}
			
		int tempy=personYSpeed*time/1000;
		personTempSpeedY+=personYSpeed*time%1000;
		if(personTempSpeedY/1000>0){
			tempy+=personTempSpeedY/1000;
			personTempSpeedY%=1000;	
		}
//判断是否碰到地板：处理Y轴
		for(int i=1;i<tempy+1;i++){		 		
			// The box moves one unit per pass so that the first blocking unit is found; traps are
			// not checked while invulnerable or already dead.
			if(invTime<=0&&
			   personState!=PERSON_DEAD_SKY&&
			   personState!=PERSON_DEAD_GROUND)
			{
				
				// Rising states probe upward at personY-i and all other states probe downward;
				// ground states also probe downward every tick, which is how a floor underfoot is
				// detected.
				if(GameCanvas.isHitTrap(personX-PERSON_W/2, 
				   personState==PERSON_JUMP_UP||
				   personState==PERSON_MOUNTS_JUMP_UP||
				   personState==PERSON_ROCKET_UP||
				   personState==Person.PERSON_FAR_JUMP_UP?
				   personY-i-PERSON_H:personY+i-PERSON_H,PERSON_W, PERSON_H))
				{
					ishittrap=true;
				}
			}
			for(int j=0;j<hitTools.length;j++){
				if(hitTools[j]==-1){
					// Every slot still at -1 takes this probe's result, so once a probe returns a
					// tool code all remaining slots hold it and later probes are not stored.
					hitTools[j]=GameCanvas.hitTools(personX-PERSON_W/2, 
							   personState==PERSON_JUMP_UP||
							   personState==PERSON_MOUNTS_JUMP_UP||
							   personState==PERSON_ROCKET_UP||
							   personState==Person.PERSON_FAR_JUMP_UP?
							   personY-i-PERSON_H:personY+i-PERSON_H,PERSON_W, PERSON_H);
				}
			}
			if(gamemap.isHitMap(personX-PERSON_W/2, 
					   personState==PERSON_JUMP_UP||
					   personState==PERSON_MOUNTS_JUMP_UP||
					   personState==PERSON_ROCKET_UP||
					   personState==Person.PERSON_FAR_JUMP_UP?
					   personY-i-PERSON_H:personY+i-PERSON_H,PERSON_W, PERSON_H))
			{				
				if(personState==PERSON_JUMP_UP||
						   personState==PERSON_MOUNTS_JUMP_UP||
						   personState==PERSON_ROCKET_UP||
						   personState==Person.PERSON_FAR_JUMP_UP)
				{
					// Moving i-1 units leaves the box touching, but not overlapping, the blocking
					// unit.
					personY-=i-1;
				}else{
					personY+=i-1;
				}
				
				ishity=true;
				break;
			}
			// With no hit over the whole step, the body moves the full distance; a running or
			// mounted body that found no floor starts falling, and a ground death becomes an air
			// death.
			if(i==tempy){
				if(personState==PERSON_JUMP_UP||
				   personState==PERSON_MOUNTS_JUMP_UP||
				   personState==PERSON_ROCKET_UP||
				   personState==Person.PERSON_FAR_JUMP_UP)
				{
					personY-=tempy;
				}else{
					personY+=tempy;
				}
				
				if(personState==PERSON_FAR_RUN||
				   personState==PERSON_SLOW_RUN){
					setPersonState(PERSON_JUMP_DOWN);
				}else if(personState==PERSON_DEAD_GROUND){
					setPersonState(PERSON_DEAD_SKY);
				}else if(personState==PERSON_MOUNTS_RUN){
					setPersonState(PERSON_MOUNTS_JUMP_DOWN);
				}
			}
			// A rocket whose box would pass above y=0 is made to fall, and since direction is
			// re-evaluated from the state, the rest of this loop probes downward.
			if(personState==Person.PERSON_ROCKET_UP&&personY<PERSON_H){
				setPersonState(Person.PERSON_JUMP_DOWN);
			}
		}
//判断是否碰到墙：处理X轴
		for(int i=1;i<tempx+1;i++){
//1处理碰到陷阱
			
			
			if(invTime<=0&& 
			   personState!=PERSON_DEAD_SKY&&
			   personState!=PERSON_DEAD_GROUND
			   )
			{   
				// The loop runs only for a positive tempx, so horizontal movement and its probes
				// go rightward only.
				if(GameCanvas.isHitTrap(personX+i-PERSON_W/2,personY-PERSON_H,PERSON_W, PERSON_H))
				{
					ishittrap=true;
				}
			}
			for(int j=0;j<hitTools.length;j++){
				if(hitTools[j]==-1){
					hitTools[j]=GameCanvas.hitTools(personX+i-PERSON_W/2,personY-PERSON_H,PERSON_W, PERSON_H);
				}
			}
			if(gamemap.isHitMap(personX+i-PERSON_W/2,personY-PERSON_H,PERSON_W, PERSON_H)){	
				personX+=i-1;
				ishitx=true;
				break;
			}
						
			if(i==tempx){
				personX+=tempx;
			}
		}
		// A wall hit ends rocket flight; falling or dying bodies lose their X speed and drop
		// straight down until a rising state restores it.
		if(ishitx){
			switch(personState){
			case Person.PERSON_ROCKET_UP:
			case Person.PERSON_ROCKET_DOWN:
				setPersonState(Person.PERSON_JUMP_DOWN);
				break;
			case Person.PERSON_JUMP_DOWN:
			case Person.PERSON_MOUNTS_JUMP_DOWN:
			case Person.PERSON_FAR_JUMP_DOWN:
			   setSpeedX(0);
			   break;
			case Person.PERSON_DEAD_SKY://死亡那刻会停在最前面
			  setSpeedX(0);
			}
		}
		
		// Hitting a ceiling while rising turns into a fall. Landing from a fall restores normal X
		// speed, sets GameCanvas.jumpone and resumes the matching run state. An air death that
		// lands becomes a ground death, whose animation then ends the game.
		if(ishity){
 			switch(personState){
			case PERSON_JUMP_UP://主角人物
			   setPersonState(PERSON_JUMP_DOWN);
			   break;
			case PERSON_JUMP_DOWN://主角人物
			   setSpeedX(PERSON_X_SPEED);//回归正常跑动模式
			   GameCanvas.jumpone=true;
			   setPersonState(PERSON_SLOW_RUN);
			   break;
			case PERSON_MOUNTS_JUMP_UP://骑士跳
			   setPersonState(PERSON_MOUNTS_JUMP_DOWN);
			   break;
			case PERSON_MOUNTS_JUMP_DOWN:
			   setSpeedX(PERSON_X_SPEED);//回归正常跑动模式
			   GameCanvas.jumpone=true;
			   setPersonState(PERSON_MOUNTS_RUN);
			   break;			   
//========超人===========
			case Person.PERSON_ROCKET_UP:
			case Person.PERSON_ROCKET_DOWN:	
				// On map 3 a rocket keeps flying after a vertical hit.
				if(GameCanvas.chooseMap!=3){
					setPersonState(Person.PERSON_JUMP_DOWN);
				}				
				break;
		//远跑
			case Person.PERSON_FAR_JUMP_UP:
				setPersonState(Person.PERSON_FAR_JUMP_DOWN);
			    break;
			case Person.PERSON_FAR_JUMP_DOWN:
				setSpeedX(PERSON_X_SPEED);
				GameCanvas.jumpone=true;
			    setPersonState(Person.PERSON_FAR_RUN);
			    break;
			case Person.PERSON_DEAD_SKY:
				setPersonState(Person.PERSON_DEAD_GROUND);
			    break;
			}
		}
		
//======其他状态========
		for(int i=0;i<hitTools.length;i++){
			// Tool code 1 starts a single rocket rise, 2 grants or refreshes far-run time, 3
			// grants invincibility and 4 mounts; any other value, including -1, does nothing.
			switch(hitTools[i]){
			case 1://获得超人
			     isOneRocket=true;
				 setPersonState(PERSON_ROCKET_UP);
			     break;
			case 2://获得远跑
				// Far run starts only from running, rising or falling on foot; if already in a
				// far-run state the timer is just refilled, and in any other state the pickup has
				// no effect.
				if(personState==Person.PERSON_SLOW_RUN){
					scurryTime=MAX_SCURRY_TIME;
					setPersonState(Person.PERSON_FAR_RUN);
				}else if(personState==Person.PERSON_JUMP_DOWN){
					scurryTime=MAX_SCURRY_TIME;
					setPersonState(Person.PERSON_FAR_JUMP_DOWN);
				}else if(personState==Person.PERSON_JUMP_UP){
					scurryTime=MAX_SCURRY_TIME;
					setPersonState(Person.PERSON_FAR_JUMP_UP);
				}else if(personState==Person.PERSON_FAR_JUMP_DOWN||
						 personState==Person.PERSON_FAR_JUMP_UP||
						 personState==Person.PERSON_FAR_RUN){
					scurryTime=MAX_SCURRY_TIME;
				}				
				break;
			case 3://无敌
			     invTime=MAX_INV_TIME;
			     break;
			case 4://获得动物
				 setPersonState(Person.PERSON_MOUNTS_RUN);
				 break;
			}
		}
		// Any trap first clears far-run time. On foot a trap kills: running leads to ground death,
		// airborne to air death. Mounted states, and rocket states outside map 3, lose the mount
		// or rocket and get 5000 units of invincibility instead. States not listed are left as
		// they are.
		if(ishittrap){	
			scurryTime=0;//-远离减少		
			switch(personState){
			case Person.PERSON_SLOW_RUN://日奔遭陷阱
			case Person.PERSON_FAR_RUN://日奔遭陷阱
				GameCanvas.startSound(Sound.SOUND_5); 
				setPersonState(Person.PERSON_DEAD_GROUND);
				break;
			case Person.PERSON_JUMP_UP://遇陷阱死亡上升
			case Person.PERSON_JUMP_DOWN:
       		case Person.PERSON_FAR_JUMP_DOWN://日奔遭陷阱
        	case Person.PERSON_FAR_JUMP_UP://日奔遭陷阱				
				GameCanvas.startSound(Sound.SOUND_5); 
				setPersonState(PERSON_DEAD_SKY);
				break;
			case PERSON_MOUNTS_RUN://遭陷阱去掉骑士
				invTime=5*1000;
				setPersonState(PERSON_SLOW_RUN);
			    break;
			case PERSON_MOUNTS_JUMP_UP://遭陷阱去掉骑士
				invTime=5*1000;
				setPersonState(PERSON_JUMP_UP);
			    break;
			case PERSON_MOUNTS_JUMP_DOWN://遭陷阱去掉骑士
				invTime=5*1000;
				setPersonState(PERSON_JUMP_DOWN);
			    break;
			case PERSON_ROCKET_UP:
				if(GameCanvas.chooseMap!=3){
					invTime=5*1000;
					setPersonState(PERSON_JUMP_UP);
				}else{					
					setPersonState(Person.PERSON_DEAD_SKY);
				}
				break;
			case PERSON_ROCKET_DOWN:
				if(GameCanvas.chooseMap!=3){
					invTime=5*1000;
					setPersonState(PERSON_JUMP_DOWN);
				}else{					
					setPersonState(Person.PERSON_DEAD_SKY);
				}
				break;
			}
		}
	}
	
	/**
	 * Revives the body with full invincibility: on map 3 it resumes rocket flight where it is.
	 * Elsewhere it moves to the point Map.getLifeXY gives for the current X, recentres the view
	 * and runs at normal speed.
	 */
	public void setMaxLife(){
		invTime=MAX_INV_TIME;
		if(GameCanvas.chooseMap==3){
			setPersonState(PERSON_ROCKET_UP);
		}else{
		    int[] xy=Map.getLifeXY(personX);
		    personX=xy[0];
		    personY=xy[1];
		    GameCanvas.mapOffsetX=personX-427;//人物置于屏幕中央
		    setSpeedX(PERSON_X_SPEED);
		    setPersonState(Person.PERSON_SLOW_RUN);	
		}

	}
	
//原画
	    public void drawPerson(Bitmap[] personImg,Bitmap[] mountsImg,int x,int y){
			// The far-run effect cycles through three images, changing every 100 units of
			// remaining time.
			if(scurryTime>0){
				GameInfo.drawBitmap(GameCanvas.farRunEffectImg[(scurryTime/100)%3], 
						x-30, y+2, 8);		
			}
			if(personState==Person.PERSON_ROCKET_UP||
			   personState==Person.PERSON_ROCKET_DOWN)
			{	
				// The rocket is drawn before the body, so the body appears on top of it.
				GameCanvas.drawRocket(x,y+20,personFrame);
				GameInfo.drawBitmap(personImg[Person.PERSON_ALL_FRAME[personState][personFrame]], 
					x, y+20, 7);		
			}			
			else if(personState>=Person.PERSON_MOUNTS_RUN&&
			        personState<Person.PERSON_ROCKET_UP)
			{
				// Mounted states 10 to 12 become rows 0 to 2 of the mount tables. Part [1] is the
				// mount, drawn at the given point. Part [0] is the rider, shifted by
				// MOUNT_OFFSET[mountid-1] when mountid is above 0, or raised 37 when it is 0.
				int tempx=x;
				int tempy=y+20;
				if(mountid>0){
					tempx+=MOUNT_OFFSET[mountid-1][personState-Person.PERSON_MOUNTS_RUN][personFrame][0];
					tempy+=MOUNT_OFFSET[mountid-1][personState-Person.PERSON_MOUNTS_RUN][personFrame][1];	
				}else{
					tempy-=37;
				}
			    // The mount is drawn first so that the rider appears on top of it.
			    GameInfo.drawBitmap(mountsImg[
			    		Person.MOUNT_ALL_FRAME[mountid][1][personState-Person.PERSON_MOUNTS_RUN][personFrame]], 
					x, y+20, 7);	
			
		        GameInfo.drawBitmap(personImg[
		                Person.MOUNT_ALL_FRAME[mountid][0][personState-Person.PERSON_MOUNTS_RUN][personFrame]], 
		                tempx, tempy, 7);	
			
			}
			else{
			    GameInfo.drawBitmap(personImg[Person.PERSON_ALL_FRAME[personState][personFrame]], 
					x, y+20, 7);	
			}
			// The invincibility effect cycles through six images drawn above the body.
			if(invTime>0){
				GameInfo.drawBitmap(GameCanvas.invEffectImg[(invTime/100)%6], 
						         x, y-37, 4);
			}
		}
	
	    public boolean isHit(int x,int y,int w,int h)
	    {
	    	// Tests the given rectangle against the body box at (personX, personY) through
	    	// GameInfo.isHit.
	    	return GameInfo.isHit(x,y,w,h,personX,personY,Person.PERSON_W, Person.PERSON_H);
	    }
 //得到人物X轴速度
		public int getSpeed(){
			return personXSpeed;	
		}
}
