// Stand-in for the engine's Cocos2dxBitmap (cocos2d-x style): only the text measuring that
// Cocos2dxCalculate calls, written from that caller; it draws nothing.
package org.cocos2dx.lib;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.LinkedList;

public class Cocos2dxBitmap {

	// An empty text has no last character and no line to measure: it becomes one space.
	public static String refactorString(String string) {
		return string.length() == 0 ? " " : string;
	}

	// The alignment only places the text when it is drawn, which this stand-in does not do.
	public static Paint newPaint(String fontName, int fontSize, int alignment) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		return paint;
	}

	// Breaks one line into pieces that each fit maxWidth, at the last space that fits where
	// there is one; a piece holds one character at least.
	public static LinkedList<String> divideStringWithMaxWidth(String string, int maxWidth, Paint paint) {
		LinkedList<String> lines = new LinkedList<String>();
		int start = 0;
		while (start < string.length()) {
			int end = start + 1;
			while (end < string.length() && Math.ceil(paint.measureText(string, start, end + 1)) <= maxWidth) {
				end++;
			}
			if (end < string.length()) {
				int space = string.lastIndexOf(' ', end);
				if (space > start) {
					end = space;
				}
			}
			lines.add(string.substring(start, end));
			start = end;
			while (start < string.length() && string.charAt(start) == ' ') {
				start++;
			}
		}
		return lines;
	}
}
