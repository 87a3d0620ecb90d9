/*
 * Checks the size that Cocos2dxCalculate.calStringSize hands the engine: the width of the last
 * line and the height of all lines, with wrapping at a given width and a line limit from a height.
 * Expected values come from the same Arial 20 paint, one line being bottom minus top of its font
 * metrics.
 */
package com.sg.obterix;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Paint;

import org.cocos2dx.host.NativeEngine;
import org.cocos2dx.lib.Cocos2dxBitmap;
import org.cocos2dx.lib.Cocos2dxCalculate;
import org.junit.Before;
import org.junit.Test;

/** The engine gets the width of the last line and the height of all lines. */
public class CalculateTest extends HostTest {

	private Paint paint;
	private int line;

	@Before
	public void start() {
		launch();
		paint = Cocos2dxBitmap.newPaint("Arial", 20, 0);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		line = fm.bottom - fm.top;
	}

	private int[] size(String text, int width, int height) {
		Cocos2dxCalculate.calStringSize(text, "Arial", 20, 0x31, width, height);
		// calStringSize returns nothing, so the result is read from what it passed to
		// nativeInitStringSize.
		return NativeEngine.stringSize;
	}

	private int width(String text) {
		return (int) Math.ceil(paint.measureText(text));
	}

	@Test
	public void linesAndWrapping() {
		assertArrayEquals(new int[] {width("last"), 2 * line}, size("first line\nlast", 0, 0));
		int wrapAt = width("aaa bbb");
		// The width fits "aaa bbb" exactly, so ccc wraps onto a second line.
		assertArrayEquals(new int[] {width("ccc"), 2 * line}, size("aaa bbb ccc", wrapAt, 0));
	}

	@Test
	public void heightLimitsTheLines() {
		assertArrayEquals(new int[] {width("two"), 2 * line}, size("one\ntwo\nthree", 0, 2 * line + 1));
		int wrapAt = width("aaa");
		// Wrapping gives aaa, bbb, ccc, then ddd; a two-line height keeps aaa and bbb, so bbb is
		// last.
		assertArrayEquals(new int[] {width("bbb"), 2 * line}, size("aaa bbb ccc\nddd", wrapAt, 2 * line));
		// a height below one line sets no limit
		assertArrayEquals(new int[] {width("ccc"), 3 * line}, size("aaa bbb ccc", wrapAt, line - 1));
		assertArrayEquals(new int[] {width("two"), 2 * line}, size("one\ntwo", 0, line - 1));
	}

	@Test
	public void trailingNewlineAndEmptyText() {
		assertArrayEquals(new int[] {0, 2 * line}, size("ab\n", 0, 0));
		// Empty text is measured as one space: a space's width and one line.
		assertArrayEquals(new int[] {width(" "), line}, size("", 0, 0));
	}
}
