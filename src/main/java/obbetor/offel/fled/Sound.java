/*
 * Keeps up to MAXSOUND MediaPlayer objects, one per slot id SOUND_1 to SOUND_16, each created once
 * from a raw resource and marked as music or effect. start plays a slot only when the matching
 * music or effect switch is on, looping music and playing effects once. reSet rewinds a slot
 * before starting it, paused pauses one, and releaseAll stops and frees every player so slots can
 * be created again.
 */
package obbetor.offel.fled;

import android.content.Context;
import android.media.MediaPlayer;

public class Sound {
	public static final int MAXSOUND=16;
	
	public static final int SOUND_1=0;

    public static final int SOUND_2=1;
	
    public static final int SOUND_3=2;
	
    public static final int SOUND_4=3;

    public static final int SOUND_5=4;
	
    public static final int SOUND_6=5;
	
    public static final int SOUND_7=6;
	
    public static final int SOUND_8=7;
	
    public static final int SOUND_9=8;
	
    public static final int SOUND_10=9;
	
    public static final int SOUND_11=10;
	
    public static final int SOUND_12=11;
	
    public static final int SOUND_13=12;
	
    public static final int SOUND_14=13;

    public static final int SOUND_15=14;
	
    public static final int SOUND_16=15;
	private Context context=null;
	
	private MediaPlayer[] sound=null;
	
	private boolean[] isMusic=null;

	public Sound(Context context)
	{
		sound=new MediaPlayer[MAXSOUND];
		isMusic=new boolean[MAXSOUND];
		this.context=context;
	}

	//创建声音
	public void createSound(int soundid,int soundname,boolean ismusic){
		// Out-of-range ids are ignored, and a slot that already holds a player keeps it along with
		// its music flag, so repeated calls do not reload the resource.
		if(soundid<0||soundid>=MAXSOUND)
	    return;
		if(sound[soundid]==null){
			sound[soundid]=MediaPlayer.create(context, soundname);//音效
		    isMusic[soundid]=ismusic;
		}	
	}
		
	//播放
		public void start(int soundid,boolean musicOn,boolean effectOn){
			if(soundid<0||soundid>=MAXSOUND||sound[soundid]==null)
				return;
			// Music plays only when musicOn is set, and effects only when effectOn is set.
			if(isMusic[soundid])
			{
				if(!musicOn) return;
				sound[soundid].setLooping(true);
			}else{
			    if(!effectOn) return;
				sound[soundid].setLooping(false);
			}
			
			// A slot that is already playing is left running rather than restarted.
			if(!sound[soundid].isPlaying())
			sound[soundid].start();
	}
		public void paused(int soundid){
			if(soundid<0||soundid>=MAXSOUND)
				return;
			if(sound[soundid]!=null&&sound[soundid].isPlaying())
				sound[soundid].pause();
		}
	public void setLooping(int id){
		sound[id].setLooping(true);
	}
	//重置
	public void reSet(int soundid,boolean musicOn,boolean effectOn){
		// Rewinding first makes a playing sound jump back to the start; start then resumes it if
		// it was paused or stopped.
		if(sound[soundid]!=null)
			sound[soundid].seekTo(0);
		start( soundid, musicOn, effectOn);
	}
	//释放所有音乐
	public void releaseAll(){
		for(int j=0;j<sound.length;j++){
			if(sound[j]!=null)
				{
				if(sound[j].isPlaying()){
					sound[j].stop();
				}				
				sound[j].release();
				// Nulling the slot lets createSound load it again later.
				sound[j]=null;
			}		
		}
	}
}
