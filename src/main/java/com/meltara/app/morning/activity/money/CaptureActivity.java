/*
 * Runs a scan screen with two input modes: the camera, decoded through CameraManager and
 * CaptureActivityHandler, or a hardware scanner that types a code into an EditText and ends it
 * with Enter. The chosen mode is saved under the "bluetooth" preference key, 1 for the scanner and
 * 2 for the camera, and defaults to 2. onResume opens the camera at once if the surface already
 * exists, and otherwise waits for surfaceCreated. onPause stops the handler and closes the camera.
 * The intent's flag picks the title and whether the manual entry link shows. Subclasses can hook
 * in through handleDecode, saomaClick and setTitle.
 */
package com.meltara.app.morning.activity.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meltara.app.morning.R;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.zxing.ICaptureActivity;
import com.meltara.app.morning.view.zxing.camera.CameraManager;
import com.meltara.app.morning.view.zxing.decoding.CaptureActivityHandler;
import com.meltara.app.morning.view.zxing.decoding.InactivityTimer;
import com.meltara.app.morning.view.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends Activity implements ICaptureActivity,SurfaceHolder.Callback ,View.OnClickListener{
	
	/**
	 * Created in initCamera and quit and nulled in onPause, so getHandler returns null while the
	 * screen is paused.
	 */
	protected CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private ImageView cancelScanButton;
	private ImageView lightOnOff;
	/**
	 * Tracks the torch state. It is set to true only inside openLight after the torch mode has
	 * been applied.
	 */
	private Boolean lightOn;
	private Camera camera;
	private TextView qcodeTextView;
	private String order_sn = "";
	/**
	 * Read from the "flag" extra, default 0. Values 1 to 6 pick the title; 1 and 7 show the manual
	 * entry link; 1 also takes part in checkEdittext.
	 */
	private int flag;
	private String money;
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and then passed to CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * The beep plays at a tenth of full volume on both channels.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	private View light_input;
	
	private float x1;
	/**
	 * It first holds the up position, then is overwritten with the horizontal swipe distance.
	 */
	private float x2;
	
	private ImageView img_saoma;
	private ImageView img_saomiao;
	private TextView tv_saoma;
	private TextView tv_saomiao;
	private TextView tv_intro;
	
	private EditText bluetooth;
	
	/**
	 * True only in scanner mode. The key listener stays attached after a switch to camera mode,
	 * and this flag makes it ignore input.
	 */
	private boolean isBlueTooth;
	
	protected TextView tv_title;

	private Context mContext;
	
	private int restTime = 5;
	/**
	 * Set on the first accepted scanner code. Nothing in this class clears it, so only that first
	 * code reaches handleDecode.
	 */
	private boolean isSend=false;
	/**
	 * Defaults to an empty string so that setTitle can call equals on it.
	 */
	private String discousumeType;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		// initView must come first: it reads flag, which the check below uses, and finds the views
		// that setListener wires up.
		initView();
		setListener();
		if (flag == 1 || flag == 7) {

			qcodeTextView.setVisibility(View.VISIBLE);
		}
		// Restores the last mode; without a saved value the screen opens in camera mode.
		changeTab((Integer)SPUtils.get(mContext, "bluetooth", 2));
	}
	
	private void initView(){
		AppManager.getAppManager().addActivity(this);
		viewfinderView 		= (ViewfinderView)findViewById(R.id.viewfinder_view);
		cancelScanButton	= (ImageView)findViewById(R.id.camera_image_back);
		lightOnOff			= (ImageView)findViewById(R.id.camera_image_light);
		qcodeTextView		= (TextView)findViewById(R.id.camera_image_qcode);
		light_input			= findViewById(R.id.light_input);
		
		img_saoma			=(ImageView)findViewById(R.id.img_saoma);
		img_saomiao			=(ImageView)findViewById(R.id.img_saomiao);
		tv_saoma			=(TextView)findViewById(R.id.tv_saoma);
		tv_saomiao			=(TextView)findViewById(R.id.tv_saomiao);
		tv_intro			=(TextView)findViewById(R.id.tv_intro);
		tv_title			=(TextView)findViewById(R.id.camera_title);
		bluetooth			=(EditText)findViewById(R.id.bluetooth);
		
		mContext			= CaptureActivity.this;
		lightOn 			= false;
		// Read before setTitle runs at the end of this method.
		flag				= getIntent().getIntExtra("flag", 0);
		money				= getIntent().getStringExtra("money");
		hasSurface 			= false;
		inactivityTimer 	= new InactivityTimer(this);
		discousumeType = getIntent().getStringExtra("discousumeType");
		if(discousumeType==null)discousumeType="";
		
		// CameraManager is initialised here, before initCamera or openLight call
		// CameraManager.get().
		CameraManager.init(getApplication());
		setTitle();
	}
	
	protected void setTitle() {
		switch (flag) {
		case 1:
			tv_title.setText("收款");
			break;
		case 2:
			tv_title.setText("抵金券");
			break;
		case 3:
			tv_title.setText("折扣券");
			break;
		case 4:
		case 6:
			// "1" and "2" select the first two labels; any other value, including an empty one,
			// selects the third.
			tv_title.setText("团购券 - "+(discousumeType.equals("1")?"美团":discousumeType.equals("2")?"大众":"微信"));
			break;
		case 5:
			tv_title.setText("优惠券");
			break;

		}
	}

	private void setListener(){
		cancelScanButton.setOnClickListener(this);
		qcodeTextView.setOnClickListener(this);
		light_input.setOnClickListener(this);
		lightOnOff.setOnClickListener(this);
		findViewById(R.id.layout_saoma).setOnClickListener(this);
		findViewById(R.id.layout_saomiao).setOnClickListener(this);
	}

	/**
	 * The scanner path calls this with a null bitmap. In this class a decode only plays the beep
	 * and the vibration.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		result.getText();
		playBeepSoundAndVibrate();
	}

	/**
	 * Switches the mode and saves it. 1 is the scanner and 2 is the camera; any other value
	 * changes nothing.
	 */
	private void changeTab(int tab) {
		// 1扫描枪，2扫码
		if(tab==1){
			SPUtils.put(mContext, "bluetooth", 1);
			isBlueTooth=true;
				img_saomiao.setImageResource(R.drawable.saomiaoqiang_clicked);
				img_saoma.setImageResource(R.drawable.saoma_unclicked);
				tv_saomiao.setTextColor(getResources().getColor(R.color.greenColor));
				tv_saoma.setTextColor(Color.parseColor("#9B9A9A"));
				tv_intro.setText("请使用扫描枪扫描");
				findViewById(R.id.saomiao_logo).setVisibility(View.VISIBLE);
				lightOnOff.setVisibility(View.GONE);
			bluetooth.setText("");
			// Each switch to scanner mode installs a new key listener that replaces the previous
			// one.
			bluetooth.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The event action is not checked, so this runs on both key down and key up.
					// Down reads and clears the text; up then sees an empty string, which fails
					// the check without a toast.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						
							String codeString = bluetooth.getText().toString()
									.trim();
							bluetooth.setText("");
							
							// Short-circuit order: checkEdittext, which can show a toast, runs
							// only when nothing has been sent yet and scanner mode is on.
							if(isSend==false&&isBlueTooth&&checkEdittext(codeString)){
								isSend=true;
								// Only the text is set; raw bytes, result points and format are
								// null.
								Result result=new Result(codeString, null, null, null);
								handleDecode(result, null);
							}
					}
					// Returning false lets the Enter key continue to default handling.
					return false;
				}
			});
		}else if(tab==2){
			SPUtils.put(mContext, "bluetooth", 2);
			isBlueTooth=false;
				img_saomiao.setImageResource(R.drawable.saomiaoqiang_unclicked);
				img_saoma.setImageResource(R.drawable.saoma_clicked);
				tv_saomiao.setTextColor(Color.parseColor("#9B9A9A"));
				tv_saoma.setTextColor(getResources().getColor(R.color.greenColor));
				
				tv_intro.setText("将二维码/条码放至框内，即可自动扫描");
				findViewById(R.id.saomiao_logo).setVisibility(View.GONE);
				lightOnOff.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * An empty hook. It is called before money2 and flag are added, so an override sees only
	 * "money" in the intent.
	 */
	protected void saomaClick(Intent intent){
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_image_back:
			finish();
			break;
		case R.id.camera_image_light:
			// closeLight does not update the state or the icon, so this branch does it; openLight
			// updates both itself.
			if (lightOn) {
				closeLight();
				lightOn = false;
				lightOnOff.setImageResource(R.drawable.light2);
			} else {
				openLight();
			}
			break;
		case R.id.layout_saomiao:
			changeTab(1);
			break;
		case R.id.layout_saoma:
			changeTab(2);
			break;
		case R.id.camera_image_qcode:
			Intent intent = new Intent(mContext, ScanMoneyActivity.class);
			intent.putExtra("money", money);
			saomaClick(intent);
			if (getIntent().getStringExtra("money2") != null) {
				intent.putExtra("money2",
						getIntent().getStringExtra("money2"));
			}
			intent.putExtra("flag", flag);
			startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * Swipes more than 50 px wide switch the mode. Example: down at x=100 and up at x=180 gives
	 * 80, which selects the scanner; up at x=30 gives -70, which selects the camera.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			x2 = x2 - x1;
			if (x2 > 50) {
				changeTab(1);
			}
			if (x2 < -50) {
				changeTab(2);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	private boolean checkEdittext(String codeString) {
		// Example: a 12-character code passes, an 8-character code fails with a toast, and an
		// empty string fails silently.
		if((flag == 1&&codeString.length()==18)||codeString.length() >= 10){
			return true;
		}else{
			if(!codeString.equals("")){
				MyUtil.showToast(mContext, "蓝牙枪扫描的条形码错误，从重新扫描", 1);
			}
			return false;
		}
	}
	
	protected void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface survives a pause, so the camera can be reopened at once; otherwise
		// surfaceCreated opens it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
			surfaceHolder.setType(3);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioManager = (AudioManager) getSystemService("audio");
		// "audio" is the audio service, and ringer mode 2 is normal. Silent or vibrate mode turns
		// the beep off.
		if (audioManager.getRingerMode() != 2) {
			playBeep = false;
		}
		// This runs after playBeep is decided, so no player is built in silent mode.
		initBeepSound();
		vibrate = true;
	}

	/**
	 * Takes the camera from CameraManager and restarts the preview before setting the torch.
	 * Failures are only logged, and lightOn and the icon change only once the torch is set.
	 */
	public void openLight() {
		try {
			// closeLight reuses this field. onClick only calls closeLight while lightOn is true,
			// which is set only after this line succeeds.
			camera = CameraManager.get().camera;
			camera.startPreview();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			lightOn = true;
			lightOnOff.setImageResource(R.drawable.light1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void closeLight() {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Decoding is stopped before the camera driver is closed below.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening fails, the method returns early and handler stays null, so no decoding
			// starts.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Keeps one handler per resume, even if both onResume and surfaceCreated reach this point.
		if (handler == null)
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
	}

	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Stops a second camera open if the surface is created again while hasSurface is already
		// true.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
		return;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will register the callback and wait for a new surface.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		if ((playBeep) && (this.mediaPlayer == null)) {
			// 3 is AudioManager.STREAM_MUSIC, so the volume keys control the beep stream.
			setVolumeControlStream(3);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(3);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources()
					.openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(
						file.getFileDescriptor(),
						file.getStartOffset(),
						file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If preparing fails, the player is dropped; playBeepSoundAndVibrate checks for
				// null before starting it.
				mediaPlayer = null;
			}
		}
	}

	protected void playBeepSoundAndVibrate() {
		if ((playBeep) && (mediaPlayer != null)) {
			mediaPlayer.start();
		}
		if (vibrate) {
			((Vibrator) getSystemService("vibrator"))
					.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds the player so that the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	public void finish() {
		super.finish();
	}

	/**
	 * Passes straight through to setResult under a separate name.
	 */
	public void setResult2(int resultCode, Intent data) {
		super.setResult(resultCode, data);
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

}
