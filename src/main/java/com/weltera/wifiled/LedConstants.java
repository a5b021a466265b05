/*
 * Static tables and helpers for an LED sign app: a seven-color palette with conversions between
 * "R-G-B" text, palette index and color; resource tables for GIFs, items and line patterns; and
 * toLedBytes, which packs an ARGB pixel array into the bit-per-LED byte layout chosen by a scan
 * mode. patternDrawables, patternRaw and patternGroups share positions, so one index picks a
 * pattern's picture, its raw data and its group. The min/max helpers, folder paths and font server
 * address are independent of the rest.
 */
package com.weltera.wifiled;

import android.graphics.Color;

import com.xb2jianyi.wifiled.R;

public class LedConstants {

	/**
	 * Opaque red, green, yellow, blue, magenta, cyan and white in ARGB; a color's position in this
	 * array is the index that colorIndexOf returns and colorAt accepts.
	 */
	private static int[] presetColors = new int[] { 0xffff0000, 0xff00ff00,
			0xffffff00, 0xff0000ff, 0xffff00ff, 0xff00ffff, 0xffffffff };

	public static int[] gifDrawables = { R.drawable.gif1, R.drawable.gif2,
			R.drawable.gif3, R.drawable.gif4, R.drawable.gif5, R.drawable.gif6,
			R.drawable.gif7, R.drawable.gif8, R.drawable.gif9, R.drawable.gif10,
			R.drawable.gif11, R.drawable.gif12, R.drawable.gif13,
			R.drawable.gif14, R.drawable.gif15, R.drawable.gif16,
			R.drawable.gif17, R.drawable.gif18, R.drawable.gif19,
			R.drawable.gif20, R.drawable.gif21, R.drawable.gif22,
			R.drawable.gif23, R.drawable.gif24 };

	public static int[] itemDrawables = { R.drawable.item1, R.drawable.item2,
			R.drawable.item3, R.drawable.item4, R.drawable.item5,
			R.drawable.item6, R.drawable.item7, R.drawable.item8,
			R.drawable.item9, R.drawable.item10, R.drawable.item11,
			R.drawable.item12, R.drawable.item13, R.drawable.item14,
			R.drawable.item15, R.drawable.item16, R.drawable.item17,
			R.drawable.item18, R.drawable.item19, R.drawable.item20,
			R.drawable.item21, R.drawable.item22, R.drawable.item23,
			R.drawable.item24 };

	/**
	 * Twenty-four labels, the same count as itemDrawables and gifDrawables.
	 */
	public static String[] itemNames = { "吃豆子", "翅膀", "方形旋转", "风车", "蝴蝶左飞",
			"画五角星", "画心", "画圆", "画正方形", "箭头右走", "均衡器", "扩散", "六角星", "闪烁",
			"五角缩放", "五角旋转", "小圆", "心", "心跳", "旋转", "圆放大", "圆缩放", "折线上下",
			"左右翅膀" };

	/**
	 * Reads the first four bytes as a big-endian int. Bytes {0, 0, 1, 2} give 258, and a first
	 * byte of 0x80 or more gives a negative result. The array needs at least four bytes.
	 */
	public static int readInt32(byte[] bytes) {
		int a = (bytes[0] & 0xFF) << 24;
		int b = (bytes[1] & 0xFF) << 16;
		int c = (bytes[2] & 0xFF) << 8;
		int d = bytes[3] & 0xFF;
		return a + b + c + d;
	}

	/**
	 * Parses decimal "R-G-B" text and returns that color's palette position, e.g. "0-255-0" gives
	 * 0xff00ff00 and so 1. A color not in the palette also returns 0, the same as red, and fewer
	 * than three parts or a non-numeric part throws.
	 */
	public static int colorIndexOf(String rgbText) {
		String[] parts = rgbText.split("-");
		int i = Color.rgb(Integer.parseInt(parts[0]),
				Integer.parseInt(parts[1]),
				Integer.parseInt(parts[2]));
		for (int j = 0; j < presetColors.length; ++j)
			if (i == presetColors[j])
				return j;
		return 0;
	}

	public static int colorAt(int index) {
		// Color.RED is presetColors[0]. Negative indices are not guarded.
		if (index >= 7)
			return Color.RED;
		return presetColors[index];
	}

	/**
	 * Converts pixels, laid out row by row and width*height long, into bytes where each set bit is
	 * a lit LED; a channel counts as on when its value is above zero. Scan mode 10 uses four LEDs
	 * per pixel, and every other mode builds one or two bit planes.
	 */
	public static byte[] toLedBytes(int[] pixels, int width, int height,
			int scanMode, boolean colorMode) {
		int pixelCount = pixels.length;
		int colorBands;
		switch (scanMode) {
		case 10: {
			// Each pixel becomes a 2x2 block: red, green / blue, red
			int[][] grid = new int[height * 2][width * 2];
			int row = 0;
			int col = 0;
			for (int i = 0; i < pixelCount; i++) {
				grid[row][col] = Color.red(pixels[i]);
				grid[row][col + 1] = Color.green(pixels[i]);
				grid[row + 1][col] = Color.blue(pixels[i]);
				grid[row + 1][col + 1] = Color.red(pixels[i]);
				col += 2;
				// Wraps to the next pair of grid rows after width pixels; more than width*height
				// pixels would run past the grid.
				if (col >= width * 2) {
					col = 0;
					row += 2;
				}
			}
			// Four bits per pixel, packed eight to a byte: width 8 and height 1 give a 2x16 grid,
			// 32 bits, so 4 bytes = 8*1/2.
			byte[] result = new byte[width * height / 2];
			int bitCounter = 8;
			int byteValue = 0;
			int byteIndex = 0;
			for (int r = 0; r < height * 2; r++) {
				for (int c = 0; c < width * 2; c++) {
					int isOn = grid[r][c] > 0 ? 1 : 0;
					bitCounter--;
					// The first cell of each group of eight lands in the highest bit of its byte.
					byteValue = byteValue << 1 | isOn;
					if (bitCounter == 0) {
						result[byteIndex] = (byte) byteValue;
						byteValue = 0;
						bitCounter = 8;
						byteIndex++;
					}
				}
			}
			return result;
		}

		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 14: {
			colorBands = 2;
			break;
		}

		default:
			colorBands = 1;
		}
		// Without colorMode only the red plane is written, whatever the scan mode.
		if (!colorMode) {
			colorBands = 1;
		}

		// Each plane gets pixelCount/8 bytes, and a byte is stored only when its eighth bit is
		// filled, so pixels past the last multiple of eight are never written.
		byte[] colorData = new byte[(pixelCount / 8) * colorBands];
		// band is the length of one plane: with 16 pixels and two planes, red goes to bytes 0-1
		// and green to bytes 2-3.
		int band = colorData.length / colorBands;
		int bitCounter = 8;
		int redByte = 0;
		int greenByte = 0;
		int blueByte = 0;
		int index = 0;
		for (int i = 0; i < pixelCount; i++) {
			// Pixel i sets bit 7 - i%8 of its byte, so pixel 0 becomes the top bit.
			bitCounter--;
			if (Color.red(pixels[i]) > 0) {
				redByte |= 1 << bitCounter;
			}
			if (colorBands >= 2 && Color.green(pixels[i]) > 0) {
				greenByte |= 1 << bitCounter;
			}
			if (colorBands == 3 && Color.blue(pixels[i]) > 0) {
				blueByte |= 1 << bitCounter;
			}
			if (bitCounter == 0) {
				colorData[index] = (byte) redByte;
				if (colorBands >= 2) {
					colorData[index + band] = (byte) greenByte;
				}
				if (colorBands == 3) {
					colorData[band * 2 + index] = (byte) blueByte;
				}
				index++;
				redByte = 0;
				greenByte = 0;
				blueByte = 0;
				bitCounter = 8;
			}
		}
		return colorData;
	}

	/**
	 * Keeps a running minimum of four floats; maxOf below mirrors it with greater-than.
	 */
	public static float minOf(float value1, float value2,
			float value3, float value4) {
		float f = value2 < value1 ? value2 : value1;
		if (value3 < f)
			f = value3;
		if (value4 < f)
			f = value4;
		return f;
	}

	public static int[] patternDrawables = {
			// none
			R.drawable.none,
			// 红色
			R.drawable.r_dash2_1, R.drawable.r_dash4_1, R.drawable.r_dash8_1,
			R.drawable.r_dashdot_1, R.drawable.r_solid_1, R.drawable.r_dash4_1,
			R.drawable.r_dash8_2, R.drawable.r_u4d4_2, R.drawable.r_u8d4_2,
			R.drawable.r_arrow_3, R.drawable.r_cross_3, R.drawable.r_z_3,
			R.drawable.r_oblique_4, R.drawable.r_triangle_d_4,
			R.drawable.r_triangle_u_4, R.drawable.r_wave_4,
			R.drawable.r_flower_5, R.drawable.r_osio_6, R.drawable.r_face_7,
			R.drawable.r_rhombus_7,
			// 绿色
			R.drawable.g_dash4_1, R.drawable.g_dash8_1, R.drawable.g_dashdot_1,
			R.drawable.g_solid_1, R.drawable.g_dash4_2, R.drawable.g_dash8_2,
			R.drawable.g_arrow_3, R.drawable.g_triangle_d_4,
			R.drawable.g_triangle_u_4, R.drawable.g_wave_4,
			R.drawable.g_flower_5, R.drawable.g_rhombus_7,
			// 黄色
			R.drawable.y_dash4_1, R.drawable.y_dash8_1, R.drawable.y_dashdot_1,
			R.drawable.y_solid_1, R.drawable.y_dash8_1, R.drawable.y_dash8_2,
			R.drawable.y_triangle_d_4, R.drawable.y_triangle_u_4,
			R.drawable.y_wave_4, R.drawable.y_flower_5, R.drawable.y_rhombus_7,
			// 多色
			R.drawable.rgy_c8_1, R.drawable.rgy_c32_1, R.drawable.rgy_d32_1,
			R.drawable.rgyyrg_d16_2, R.drawable.ryg_c32_2,
			R.drawable.rgy_cross16_3 };

	/**
	 * Same length and order as patternDrawables, except that slot 0, where the drawable table has
	 * none, holds r_dash2_1.
	 */
	public static int[] patternRaw = { R.raw.r_dash2_1, R.raw.r_dash2_1,
			R.raw.r_dash4_1, R.raw.r_dash8_1, R.raw.r_dashdot_1,
			R.raw.r_solid_1, R.raw.r_dash4_1, R.raw.r_dash8_2, R.raw.r_u4d4_2,
			R.raw.r_u8d4_2, R.raw.r_arrow_3, R.raw.r_cross_3, R.raw.r_z_3,
			R.raw.r_oblique_4, R.raw.r_triangle_d_4, R.raw.r_triangle_u_4,
			R.raw.r_wave_4, R.raw.r_flower_5, R.raw.r_osio_6, R.raw.r_face_7,
			R.raw.r_rhombus_7,

			R.raw.g_dash4_1, R.raw.g_dash8_1, R.raw.g_dashdot_1,
			R.raw.g_solid_1, R.raw.g_dash4_2, R.raw.g_dash8_2,
			R.raw.g_arrow_3, R.raw.g_triangle_d_4, R.raw.g_triangle_u_4,
			R.raw.g_wave_4, R.raw.g_flower_5, R.raw.g_rhombus_7,

			R.raw.y_dash4_1, R.raw.y_dash8_1, R.raw.y_dashdot_1,
			R.raw.y_solid_1, R.raw.y_dash8_1, R.raw.y_dash8_2,
			R.raw.y_triangle_d_4, R.raw.y_triangle_u_4, R.raw.y_wave_4,
			R.raw.y_flower_5, R.raw.y_rhombus_7,

			R.raw.rgy_c8_1, R.raw.rgy_c32_1, R.raw.rgy_d32_1,
			R.raw.rgyyrg_d16_2, R.raw.ryg_c32_2, R.raw.rgy_cross16_3 };

	/**
	 * patternRaw without the group 5, 6 and 7 entries (flower, osio, face, rhombus), so from
	 * position 17 on its positions no longer match patternDrawables or patternGroups.
	 */
	public static int[] shortPatternRaw = { R.raw.r_dash2_1,
			R.raw.r_dash2_1, R.raw.r_dash4_1, R.raw.r_dash8_1,
			R.raw.r_dashdot_1, R.raw.r_solid_1, R.raw.r_dash4_1,
			R.raw.r_dash8_2, R.raw.r_u4d4_2, R.raw.r_u8d4_2, R.raw.r_arrow_3,
			R.raw.r_cross_3, R.raw.r_z_3, R.raw.r_oblique_4,
			R.raw.r_triangle_d_4, R.raw.r_triangle_u_4, R.raw.r_wave_4,
			R.raw.g_dash4_1, R.raw.g_dash8_1, R.raw.g_dashdot_1,
			R.raw.g_solid_1, R.raw.g_dash4_2, R.raw.g_dash8_2,
			R.raw.g_arrow_3, R.raw.g_triangle_d_4, R.raw.g_triangle_u_4,
			R.raw.g_wave_4, R.raw.y_dash4_1, R.raw.y_dash8_1, R.raw.y_dashdot_1,
			R.raw.y_solid_1, R.raw.y_dash8_1, R.raw.y_dash8_2,
			R.raw.y_triangle_d_4, R.raw.y_triangle_u_4, R.raw.y_wave_4,
			R.raw.rgy_c8_1, R.raw.rgy_c32_1, R.raw.rgy_d32_1,
			R.raw.rgyyrg_d16_2, R.raw.ryg_c32_2, R.raw.rgy_cross16_3 };

	// Trailing number of each pattern's resource name, indexed like patternDrawables
	public static int[] patternGroups = { 0, // none
			1, 1, 1, 1, 1, 1,
			2, 2, 2,
			3, 3, 3,
			4, 4, 4, 4,
			5,
			6,
			7, 7,
			1, 1, 1, 1, 2, 2, 3,
			4, 4, 4, 5,
			7,
			1, 1, 1, 1, 1, 2,
			4, 4, 4, 5,
			7,
			1, 1, 1,
			2, 2,
			3,
	};

	public static float maxOf(float value1, float value2,
			float value3, float value4) {
		float f = value2 > value1 ? value2 : value1;
		if (value3 > f)
			f = value3;
		if (value4 > f)
			f = value4;
		return f;
	}

	public static String appFolder = "RHX";
	/**
	 * Both paths are built from appFolder once, when the class loads; assigning appFolder later
	 * leaves them unchanged.
	 */
	public static String fontFolder = appFolder + "/fonts";
	public static String proFolder = appFolder + "/Pro";
	// the font server's base address; runs and tests point it elsewhere
	public static String fontServer = System.getProperty("wifiled.font.server", "http://fonts.example/soft/fonts/");
}
