/*
 * Drives the GL thread. The first surface creation resolves the installed APK path and the app
 * files directory and passes them, with the expansion file name and asset manager, to native
 * initialization. A later creation calls EngineActivity.exit instead. The first size change sends
 * the dimensions to native code, swapped in landscape, and raises an alert when the longer side is
 * under 480 pixels. Each frame first consumes two volatile flags set from other threads, then
 * renders natively, then reports a finished ad as shown or canceled and clears it.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer
{
	private static GameRenderer instance;

	private Context context;
	private int width;
	private int height;
	/**
	 * The flag is static, so it persists across new renderer instances; any surface creation after
	 * the first is treated as fatal.
	 */
	static boolean firstCreated = true;
	private static boolean firstChange = true;
	public static volatile boolean authorizePlayer = false;
    public static volatile boolean callInitServices = false;

	public GameRenderer(Context context)
	{
		this.context=context;
		instance = this;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if (firstCreated)
		{
			Log.i("SURFACE", "*** Created first ***");
			// locate the apk and initialize the native side
			final ApplicationInfo applicationInfo;
			PackageManager packMgr = context.getPackageManager();
			try
			{
				applicationInfo = packMgr.getApplicationInfo(EngineActivity.mConfig.PackageName, 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				// Without the package's source directory the native side cannot load assets, so an
				// unresolvable PackageName aborts.
				throw new RuntimeException("Unable to locate assets, abort...");
			}
			final String apkFilePath = applicationInfo.sourceDir;
			File f = EngineActivity.getInstance().getApplicationContext().getFilesDir();
			Log.i("file path", f.toString());

			Log.i("JAVA", "nativeInit");

			nativeInit(apkFilePath, f.toString(), EngineActivity.getMainExpansionAPKFileName(), context.getAssets());

			firstCreated = false;
		}
		else
		{
			Log.i("SURFACE", "*** Created multiple times ***");
			EngineActivity.exit();
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		Log.i("JAVA", "onSurfaceChanged");

		if (firstChange) {
			firstChange = false;

			Log.i("JAVA", "first nativeResize");
			// The longer side decides the warning: 800x480 gives 800 and no alert, while 320x240
			// gives 320 and triggers alertSmallResolution.
			int wh = (w > h) ? w : h;
			Log.i("JAVA", "resolution:"+w+"x"+h);
			if( wh < 480 )  // alert bad resolution set
			{
				EngineActivity.alertSmallResolution();
			}

			if( ! EngineActivity.getInstance().isLandscapeOriented() ) {
                    nativeResize(w, h);
                    width = w;
                    height = h;
            }
            else
            {
                // In landscape the values are swapped, so a 1280x720 callback becomes
                // nativeResize(720, 1280), and width and height are stored to match.
                nativeResize( h, w);
                width = h;
                height = w;
            }

		}
		else
		{
			Log.i("JAVA", "late nativeResize");
			// Size changes after the first are never forwarded to native code; only a garbage
			// collection is requested.
			System.gc();
		}
	}

	public void onDrawFrame(GL10 gl)
	{
		if( authorizePlayer == true )
		{
			// Each flag is cleared before it is acted on, so one set from another thread produces
			// exactly one call.
			authorizePlayer = false;
			EngineActivity.nativePlayerAuthorized();
		}

        if( callInitServices )
        {
            callInitServices = false;
            // initServices is posted to the main looper rather than run here on the GL thread.
            Handler h = new Handler( Looper.getMainLooper());

            h.post( new Runnable()
            {
                @Override
                public void run()
                {
                    EngineActivity.getInstance().initServices();
                }
            });

        }

		nativeRender();

		if( EngineActivity.WasAdShown() )
		{
			if( EngineActivity.WasVideoAdSuccesfulView() )
			{
				EngineActivity.nativeAdVideoShown();
			}
			else
			{
				EngineActivity.nativeAdVideoCanceled();
			}

			EngineActivity.resetVideoAdShown();
		}

	}

	public static native void nativeInit(String apkFilePath, String dataPath, String obbPath, AssetManager assetManager);
	public static native void nativeResize(int w, int h);
	public static native void nativeRender();
	public static native void nativeReloadGLResources();
}
