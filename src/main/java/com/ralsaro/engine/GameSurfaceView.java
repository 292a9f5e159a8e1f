/*
 * Hosts the GL surface and forwards input to native code. The constructor applies fullscreen flags
 * on API 14 and up, fixes the buffer size to the screen size times ViewScale, and requests an ES 2
 * context with 8-bit RGBA, a 24-bit depth buffer and an 8-bit stencil buffer. It keeps the EGL
 * context across pauses when CanPreserveContext allows it. Touch and key events arrive on the UI
 * thread and are queued onto the GL thread, so the native handlers run where rendering runs.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

class GameSurfaceView extends GLSurfaceView
{
	private enum MsgType {
		MT_ACTION_DOWN,
		MT_ACTION_UP,
		MT_ACTION_MOVE,
		MT_ACTION_CANCEL,
		MT_ACTION_SCROLL
	};

	/**
	 * Native code receives the enum ordinal, so the constant order fixes the values: DOWN 0, UP 1,
	 * MOVE 2, CANCEL 3, SCROLL 4.
	 */
	private byte toByte(MsgType msg) {
		return (byte)msg.ordinal();
	}

	private static GameSurfaceView instance;

	public GameSurfaceView(Context context)
	{
		super(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int flag = EngineActivity.GetFullscreenFlags();

			Log.i("JAVA", "set system flag GameSurfaceView::GameSurfaceView():" + flag);

			this.setSystemUiVisibility(flag);
		}

		this.getHolder().setFixedSize( (int) (EngineActivity.ScreenWidth * EngineActivity.ViewScale) , (int) (EngineActivity.ScreenHeight * EngineActivity.ViewScale));

		this.setKeepScreenOn(true);

		// configure the surface
		// use an OpenGL ES 2 context, 8 bits per color channel, 24 bit depth buffer, 8 bit stencil buffer
		this.setEGLContextClientVersion(2);
		setEGLConfigChooser(8,8,8,8,24,8);


		// preserve EGL context
		if( EngineActivity.CanPreserveContext )
		{ 
			setPreserveEGLContextOnPause(true);
		}

		instance=this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try {
			final int touchId = event.getPointerId(event.getActionIndex());
			// Scaling by ViewScale maps view coordinates onto the fixed-size buffer set in the
			// constructor.
			final float x = event.getX(event.getActionIndex()) * EngineActivity.ViewScale;
			final float y = event.getY(event.getActionIndex()) * EngineActivity.ViewScale;
			// Masked actions not listed below, such as a second finger going down or up, reach
			// native code as cancel.
			MsgType msgType = MsgType.MT_ACTION_CANCEL;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				msgType = MsgType.MT_ACTION_DOWN;
				break;
			case MotionEvent.ACTION_UP:
				msgType = MsgType.MT_ACTION_UP;
				break;
			case MotionEvent.ACTION_MOVE:
				msgType = MsgType.MT_ACTION_MOVE;
				break;
			case MotionEvent.ACTION_CANCEL:
				msgType = MsgType.MT_ACTION_CANCEL;
				break;
			}
			// do the callback on GLThread
			final byte touchType = toByte(msgType);
			if (instance != null) {
				instance.queueEvent(new Runnable() {
					public void run() {
						nativeTouch(touchId, touchType, x, y, (byte) 0);
					}
				});
			}
		} catch (Exception e) {
			Log.w("TOUCH", e.toString());
		}
		// The event is reported as consumed even when an exception was caught.
		return true;
	}

	public static void addKeyEvent( final int keyCode, final boolean up) {
		if (instance != null) {
			instance.queueEvent(new Runnable() {
				public void run() {
					nativeKey(up, keyCode);
				}
			});
		}
	}

	private static native void nativeTouch(int touchID, byte phase, float x, float y, byte touchPadding);
	private static native void nativeKey( boolean up, int keyCode );

}
