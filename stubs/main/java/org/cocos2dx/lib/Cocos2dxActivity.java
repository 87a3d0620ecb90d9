// Stand-in for the engine's Java activity (cocos2d-x style): a plain Activity with no renderer,
// whose GL thread is the caller's own, so runOnGLThread runs the task at once.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
