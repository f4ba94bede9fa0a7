/*
 * Speaks a numeric amount aloud by chaining short clips in a SoundPool. The constructor loads one
 * clip per Chinese numeral or unit character, plus extra clips keyed 'a', 'b' and 'c'. play turns
 * the amount into such characters with NumberUtil.formatDecimal and schedules each clip on a
 * Handler at staggered delays from a single background thread. init must run before getInstance
 * returns anything but null, and destory stops the work and clears the shared instance.
 */
package com.meltara.app.morning.util.playsound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.L;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlaySoundUtil {

	/**
	 * Maps each spoken character to the sample id that SoundPool.load returned for it.
	 */
	private Map<Character, Integer> poolMap;
	private SoundPool pool;
	private Handler handler;
	private ExecutorService singleService;
	/**
	 * Becomes true on the first load-complete callback; until then play drops every request.
	 */
	private boolean isLoadComplete = false;
	private static PlaySoundUtil playSoundUtil;

	public static final int GET_MONEY = 1;
	public static final int MEMBER_RECARD = 2;

	private PlaySoundUtil(){
		
	}
	public PlaySoundUtil(Context context) {
		poolMap = new HashMap<Character, Integer>();
		pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);// 最多同时播放1个声音
		// new Handler() binds to the calling thread's Looper, so clips later play on the thread
		// that built this object.
		handler = new Handler();
		singleService = Executors.newSingleThreadExecutor();
		Context ctx = context.getApplicationContext();
		poolMap.put('一', pool.load(ctx, R.raw.voice_1, 1));
		poolMap.put('二', pool.load(ctx, R.raw.voice_2, 1));
		poolMap.put('三', pool.load(ctx, R.raw.voice_3, 1));
		poolMap.put('四', pool.load(ctx, R.raw.voice_4, 1));
		poolMap.put('五', pool.load(ctx, R.raw.voice_5, 1));
		poolMap.put('六', pool.load(ctx, R.raw.voice_6, 1));
		poolMap.put('七', pool.load(ctx, R.raw.voice_7, 1));
		poolMap.put('八', pool.load(ctx, R.raw.voice_8, 1));
		poolMap.put('九', pool.load(ctx, R.raw.voice_9, 1));
		poolMap.put('零', pool.load(ctx, R.raw.voice_zero, 1));
		poolMap.put('十', pool.load(ctx, R.raw.voice_10, 1));
		poolMap.put('百', pool.load(ctx, R.raw.voice_hundred, 1));
		poolMap.put('千', pool.load(ctx, R.raw.voice_thousand, 1));
		poolMap.put('万', pool.load(ctx, R.raw.voice_ten_thousand, 1));
		poolMap.put('亿', pool.load(ctx, R.raw.voice_yi, 1));
		poolMap.put('.', pool.load(ctx, R.raw.voice_point, 1));
		poolMap.put('c', pool.load(ctx, R.raw.voice_member, 1));
		
		poolMap.put('b', pool.load(ctx, R.raw.voice_yuan, 1));
		// The voice_info string resource picks which clip is stored under 'a'; an unrecognised
		// value falls back to the default clip.
		String voice_info = context.getResources().getString(R.string.voice_info);
		if ("voice_info_youdian".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle, 1));
		}else if ("voice_info_fubifu".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_fubifu, 1));
		}else if ("voice_info_boke".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_boke, 1));
		}else if ("voice_info_huifu".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_huifu, 1));
		}else if ("voice_info_wuyouzhifu".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_wuyouzhifu, 1));
		}else if ("voice_info_aashouyin".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_aashouyin, 1));
		}else if ("voice_info_fubeizhihui".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_fubeizhihui, 1));
		}else if ("voice_info_dazhihuishangquan".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_dazhihuishangquan, 1));
		}else if ("voice_info_fujiushenghuoquan".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_fujiushenghuoquan, 1));
		}else if ("voice_info_yipinqianba".equals(voice_info)) {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle_yipinqianba, 1));
		}else {
			poolMap.put('a', pool.load(ctx, R.raw.voice_info_life_circle, 1));
		}

		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				isLoadComplete = true;
			}
		});

	}

	/**
	 * Returns null until init has run, and again after destory.
	 */
	public static PlaySoundUtil getInstance() {
		return playSoundUtil;
	}

	/**
	 * Creates the instance only once; later calls ignore their context.
	 */
	public static void init(Context context) {
		if (playSoundUtil == null) {
			playSoundUtil = new PlaySoundUtil(context);
		}

	}

	/**
	 * A type of GET_MONEY speaks 'a' first, MEMBER_RECARD speaks 'c', and any other type has no
	 * lead clip. Text that Float.parseFloat rejects is ignored without notice.
	 */
	public void play(final int type, final String resource) {
		try {
			Float.parseFloat(resource);
		} catch (NumberFormatException e) {
			return;
		}
		if (isLoadComplete) {
			singleService.execute(new Runnable() {

				@Override
				public void run() {
					String val = NumberUtil.formatDecimal(resource);
					if (type == GET_MONEY) {
						playOneSound('a',0);
					}else if (type == MEMBER_RECARD) {
						playOneSound('c',0);
					}
					char[] vals = val.toCharArray();
					int valLebgth = vals.length;
					for (int i = 0; i < valLebgth; i++) {
						// Characters start 2850 ms in, after the lead clip, and are spaced 370 ms
						// apart. For "12", formatDecimal gives 十二, so the characters play at 2850
						// and 3220 ms.
						playOneSound(vals[i],i * 370 + 2850);
					}

					// Continuing the "12" example, 'b' plays at 2*370+2950 = 3690 ms, and the
					// thread then sleeps 4290 ms.
					playOneSound('b',valLebgth * 370 + 2950);
					// Keeping the single executor thread busy holds back the next queued amount
					// until this one's clips have been posted and played.
					sleepTime(valLebgth * 370 + 2950 + 600);
				}
			});
		}
	}

	private void sleepTime(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void playOneSound(final char c, int delayTime) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (pool != null) {
					// The null check covers a delayed runnable that runs after destory has cleared
					// pool.
					pool.play(poolMap.get(c), 1, 1, 0, 0, 1);
				}
			}
		}, delayTime);
	}

	/**
	 * Cancels pending clips before releasing the pool. shutdownNow also interrupts a running
	 * sleepTime. The static field is cleared only when it points at this object, so init can build
	 * a new instance afterwards.
	 */
	public void destory() {
		isLoadComplete = false;
		singleService.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		pool.release();
		pool = null;
		if (playSoundUtil == this) {
			playSoundUtil = null;
		}
		L.i("playSoundUtil注销成功");
	}

}
