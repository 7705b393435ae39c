/*
 * Hosts the game's drawing surface and keeps, in static fields, state that other classes read: the
 * off-screen canvas, the scale between the design space (900 by 600 by default) and the real
 * screen, text metrics, the application context and the message handler. The constructor measures
 * the display and builds the canvas through applyScreenSize, and onSizeChanged repeats this on a
 * resize. Touch and key events are scaled into design coordinates and filtered by a shared press
 * counter before they reach overridable hooks. startThread and stopThread create and join the
 * render thread and pause GameClock and sound along with it, while the static helpers post request
 * codes to the handler so that UI work runs on its thread.
 */
package velnerel.lib;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.tapjoy.TapjoyConnect;

import java.util.Locale;

import velnerel.game.ToyZ_Google.FakeEditText;
import velnerel.game.ToyZ_Google.GameClock;
import velnerel.game.ToyZ_Google.HudRenderer;
import velnerel.game.ToyZ_Google.ImageCache;
import velnerel.lib.sprite.SpriteCache;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Every size change in applyScreenSize replaces this with a new canvas, so an older reference
	 * still draws into the previous buffer.
	 */
	public static GameCanvas screen;
	public RenderThread gameThread;
	/**
	 * Must already hold a Handler before any static helper below runs; this class never assigns
	 * it.
	 */
	public static Handler handler;
	public static SurfaceHolder surfaceHolder;
	/**
	 * RGB_565 bitmap at the full landscape screen size, which screen draws into.
	 */
	public Bitmap frameBuffer;

	public static FakeEditText inputField = null;

	public static int designWidth = 900;
	public static int designHeight = 600;

	public static int charWidth = 11;
	public static int latinCharWidth = 6;
	public static int centerX;
	public static int centerY;
	public static int lineHeight;
	public static Context context;

	/**
	 * Multiplying a raw touch coordinate by these factors gives design space; they are the inverse
	 * of screenScaleX and screenScaleY.
	 */
	public static float touchScaleX = 1f;
	public static float touchScaleY = 1f;
	public static float screenScaleX = 1f;
	public static float screenScaleY = 1f;

	public static boolean keyboardVisible = false;
	public static KeyguardManager keyguardManager = null;
	public static boolean framePosted = false;

	public float offsetX = 1f;
	public float offsetY = 1f;

	public AssetStreams assets = new AssetStreams();
	public ImageCache images = new ImageCache();
	public MarkupTextReader textReader = new MarkupTextReader();
	public HudRenderer hud = new HudRenderer();
	public SoundPlayer sound = new SoundPlayer();
	public SpriteCache sprites = new SpriteCache();
	public DataFile dataFile;
	/**
	 * A value of 0 means GameClock was running when the thread last stopped; as an int field it
	 * starts at 0, so the first startThread also starts GameClock.
	 */
	int threadState;

	public Rect designRect = null;
	public Rect screenRect = null;
	public long lastFrameTime = 0;

	/**
	 * resetDirtyRect sets this to the whole screen.
	 */
	Rect dirtyRect = new Rect();
	/** Press counter used to ignore overlapping presses. */
	public int pressCount = 0;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Each new view overwrites the static context, so the static helpers use whichever view
		// was constructed last.
		GameView.context = context;
		surfaceHolder = getHolder();

		keyguardManager = (KeyguardManager) GameView.context
				.getSystemService(Context.KEYGUARD_SERVICE);

		WindowManager wm = (WindowManager) GameView.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		// The display size may be portrait here; applyScreenSize swaps it to landscape.
		int screenWidth = d.getWidth();
		int screenHeight = d.getHeight();
		applyScreenSize(screenWidth, screenHeight);
		surfaceHolder.addCallback(this);
	}

	public static void openMarketDetails(String appId) {
		handler.sendMessage(Message.obtain(handler, 9, appId));
	}

	public static void showKeyboard(String text) {
		handler.sendMessage(Message.obtain(handler, 300, text));
	}

	public static void clearKeyboardInput(String msg) {
		handler.sendMessage(Message.obtain(handler, 8750, msg));
	}

	public static boolean isKorean() {
		return Locale.getDefault().getLanguage().compareTo("ko") == 0;
	}

	private void applyScreenSize(int width, int height) {
		// Always work in landscape: width is the longer side.
		if (height > width) {
			int temp = height;
			height = width;
			width = temp;
		}

		// Rebuilds only when the landscape size differs from the current screenRect, so a repeated
		// call with the same size keeps the existing buffer and canvas.
		if (!(screenRect != null && screenRect.width() == width && screenRect
				.height() == height)) {
			screenRect = new Rect(0, 0, width, height);
			designRect = new Rect(0, 0, designWidth, designHeight);
			frameBuffer = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			screen = new GameCanvas(frameBuffer);
			screen.drawRGB(0, 0, 0);
			// Example: a 1280 by 720 screen gives screen scales of 1.422 and 1.2 and touch scales
			// of 0.703 and 0.833, so a touch at 640, 360 maps to design 450, 300, which is
			// centerX, centerY. A 720 by 1280 screen is swapped to this same size first.
			GameView.screenScaleX = (float) width / designWidth;
			GameView.screenScaleY = (float) height / designHeight;
			screen.setScale(GameView.screenScaleX, GameView.screenScaleY);
			// Metrics are copied from the new canvas after setScale, so static readers see the
			// values for the current size.
			GameView.charWidth = screen.charWidth;
			GameView.latinCharWidth = screen.latinCharWidth;
			GameView.lineHeight = screen.lineHeight;
			GameView.touchScaleX = (float) designWidth / width;
			GameView.touchScaleY = (float) designHeight / height;
			GameView.centerX = designWidth / 2;
			GameView.centerY = designHeight / 2;
		}
	}

	public static boolean isJapanese() {
		return Locale.getDefault().getLanguage().compareTo("ja") == 0;
	}

	public static String getVersionName() {
		String versionName = "not Found";
		try {
			// Falls back to "not Found" if the package lookup fails.
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static String getVersionCode() {
		String versionName = "not Found";
		int versionCode;

		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// The numeric code is returned as decimal text; for example, 12 becomes "12".
			versionName = Integer.toString(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	public static void doNothing() {
	}

	/** Called once by the activity before the first startThread. */
	public void onPrepare() {
	}

	/** Called by RenderThread for each frame, with screen to draw into. */
	public void onRendererReady(GameCanvas g) {
	}

	/** Called from the activity's onPause. */
	public void pauseScene() {
		stopThread();
	}

	/** Lets game time run again. */
	public void resume() {
		GameClock.start();
	}

	/** Stage maps use the larger entry when the screen is bigger than the design space. */
	public static boolean isHighResolution() {
		// Only the horizontal scale is checked, and isStandardScreen is an exact float comparison
		// that is true only when the landscape width equals designWidth.
		return screenScaleX > 1f;
	}

	public static boolean isCompactScreen() {
		return screenScaleX < 1f;
	}

	public static boolean isStandardScreen() {
		return screenScaleX == 1f;
	}

	/** The Korean images are laid out 30 pixels apart from the others. */
	public static boolean isAlternateLayout() {
		return isKorean();
	}

	public void update() {
	}

	public boolean onTouchDown(int x, int y) {
		// A second press while one is held returns true without counting, so after down, down, up
		// the counter is back to 0 and the next down is accepted again.
		if (pressCount > 0)
			return true;
		pressCount++;
		return false;
	}

	public boolean onTouchMove(int x, int y) {
		return false;
	}

	public boolean onTouchUp(int x, int y) {
		// The counter never goes below 0, so an up with no matching down has no effect.
		if (pressCount - 1 < 0)
			pressCount = 0;
		else
			pressCount--;
		return false;
	}

	public static void doNothingElse() {
	}

	public static void requestInterstitialAd() {
		handler.sendMessage(Message.obtain(handler, 2007, ""));
	}

	public static void requestExit() {
		handler.sendMessage(Message.obtain(handler, 1000, null));
	}

	public static void showOffers() {
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	public void releaseSound() {
		sound.release();
	}

	/**
	 * Pauses the sound, clears the running flag, then joins. Interrupts are swallowed and the join
	 * retried until the thread has ended.
	 */
	public final void stopThread() {
		// Sound is paused first, whether or not a thread exists.
		sound.setPaused(true);
		boolean retry = true;

		if (this.gameThread != null) {
			this.gameThread.running = false;
			while (retry) {
				try {
					if (gameThread != null)
						gameThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

		this.gameThread = null;
		// 0 records that GameClock was running; it is stopped while the thread is, and startThread
		// starts it again.
		threadState = GameClock.running ? 0 : 1;

		if (threadState == 0) {
			GameClock.stop();
		}
	}

	public final void startThread() {
		// Nothing starts while the lock screen restricts input or while a thread already exists,
		// so repeated calls never create a second thread.
		if (!keyguardManager.inKeyguardRestrictedInputMode()
				&& this.gameThread == null) {
			this.gameThread = new RenderThread(this);
			// running is set before start(), so it is already true when the new thread begins.
			this.gameThread.running = true;
			this.gameThread.start();
			sound.setPaused(false);

			// GameClock restarts only if stopThread found it running.
			if (threadState == 0) {
				GameClock.start();
			}
		}
	}

	public final void resetDirtyRect() {
		dirtyRect.set(screenRect);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and posted as code 103 for the handler instead of reaching the
			// default back behaviour.
			handler.sendMessage(Message.obtain(handler, 103, null));
			return true;
		}

		// Other keys share pressCount with touches, so a held key blocks a touch down, and a held
		// touch blocks a key down.
		if (pressCount > 0)
			return true;
		pressCount++;
		return false;
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (pressCount - 1 < 0)
			pressCount = 0;
		else
			pressCount--;
		// Every key up is reported as handled.
		return true;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// applyScreenSize also skips an unchanged size, so this guard only saves the call.
		if (w != oldw || h != oldh)
			applyScreenSize(w, h);
	}

	public synchronized boolean onTouchEvent(MotionEvent event) {
		// Converts screen pixels to design coordinates before the handlers see them. A cancel ends
		// the press like an up; other actions are ignored, and every event is consumed.
		int x = (int) (event.getX() * touchScaleX);
		int y = (int) (event.getY() * touchScaleY);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			onTouchUp(x, y);
			break;
		}
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A size or format change asks a running thread to redraw; with no thread, nothing is
		// drawn until startThread runs.
		if (gameThread != null) {
			gameThread.requestRender();
		}

		setFocusable(true);

		// Any surface change clears the activity's debug flag.
		if (ArmActivity.debugMode) {
			ArmActivity.debugMode = false;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Only makes the view focusable; the render thread is started through startThread, not
		// here.
		setFocusable(true);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}


	
}
