/*
 * Measures the pixel size a string would take when drawn with the given font, size and alignment,
 * and hands the width and height to native code through nativeInitStringSize. The text is split on
 * newlines, optionally wrapped to a maximum width, and cut to as many lines as fit the given
 * height before measuring.
 */
package org.cocos2dx.lib;

import android.graphics.Paint;

import java.util.LinkedList;

public class Cocos2dxCalculate {
    /**
     * Receives the computed width and height, once at the end of each calStringSize call.
     */
    private static native void nativeInitStringSize(int size, int height);

    public static void calStringSize(String string, String fontName, int fontSize, int alignment, int width, int height) {
        int textSizeWidth = 0, textSizeHeight = 0;
        String[] allStringLines;
        String[] strWithEnter;
        String measureString;
        int fontHeight;
        string = Cocos2dxBitmap.refactorString(string);
        Paint paint = Cocos2dxBitmap.newPaint(fontName, fontSize, alignment & 0x0F);

        char lastChar = string.charAt(string.length() - 1);
        boolean endWithEnter = ('\n' == lastChar);

        // Java's split drops trailing empty strings, so "ab\n" yields only {"ab"}; the trailing
        // newline is tracked separately in endWithEnter.
        strWithEnter = string.split("\\n");

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        fontHeight = (int) Math.ceil((fm.bottom - fm.top));
        // A height of 0, or one shorter than a line, gives 0, which disables the line limit.
        int maxLines = height / fontHeight;

        if (0 != width) {
            LinkedList<String> linkedList = new LinkedList<String>();

            //handle \n, wrapping lines wider than the max width
            for (String tmpString : strWithEnter) {
                if ((int) Math.ceil(paint.measureText(tmpString)) > width) {
                    linkedList.addAll(Cocos2dxBitmap.divideStringWithMaxWidth(tmpString, width, paint));
                } else {
                    linkedList.add(tmpString);
                }
                // Stopping early skips wrapping the remaining source lines, but one wrapped line
                // can push the list past maxLines, which the trim below corrects.
                if (maxLines > 0 && linkedList.size() >= maxLines) {
                    break;
                }
            }

          if (maxLines > 0 && linkedList.size() > maxLines) {
            while(linkedList.size() > maxLines) {
              linkedList.removeLast();
            }
          }

            allStringLines = new String[linkedList.size()];
            linkedList.toArray(allStringLines);
        } else if (0 != height && maxLines > 0) {
            if (strWithEnter.length > maxLines) {
                LinkedList<String> linkedList = new LinkedList<String>();
                for (int i = 0; i < maxLines; i++) {
                    linkedList.add(strWithEnter[i]);
                }

                allStringLines = new String[linkedList.size()];
                linkedList.toArray(allStringLines);
            } else {
                allStringLines = strWithEnter;
            }
        } else {
            allStringLines = strWithEnter;
        }

        // Width comes from the last kept line only; when the string ends with a newline, it stays
        // 0.
        if (! endWithEnter) {
            measureString = allStringLines[allStringLines.length - 1];
            textSizeWidth = (int) Math.ceil(paint.measureText(measureString, 0, measureString.length()));

            textSizeHeight = fontHeight * allStringLines.length;
        } else {
            // The extra row covers the empty line after the trailing newline, so two kept lines
            // with a fontHeight of 20 give 60.
            textSizeHeight = fontHeight * (allStringLines.length + 1);
        }

        nativeInitStringSize(textSizeWidth, textSizeHeight);
    }
}
