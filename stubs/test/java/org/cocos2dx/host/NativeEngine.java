// Stand-in for the engine's native side (libgame.so and its Lua scripts) on the Robolectric host:
// shadows give the native methods a body that records what the engine received.
package org.cocos2dx.host;

import com.sg.obterix.Platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxCalculate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeEngine {

	/** Each call of callCFunction, as {function, message}. */
	public static final List<String[]> calls = new CopyOnWriteArrayList<String[]>();
	/** The last size handed to nativeInitStringSize, as {width, height}. */
	public static int[] stringSize;

	@Implements(Platform.class)
	public static class ShadowPlatform {
		@Implementation
		protected static String callCFunction(String fun, String msg) {
			calls.add(new String[] {fun, msg});
			return "";
		}
	}

	@Implements(Cocos2dxCalculate.class)
	public static class ShadowCalculate {
		@Implementation
		protected static void nativeInitStringSize(int width, int height) {
			stringSize = new int[] {width, height};
		}
	}
}
