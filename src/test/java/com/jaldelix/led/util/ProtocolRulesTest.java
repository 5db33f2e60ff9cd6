/*
 * Checks byte-level results of FormatUtil and DataUtil: hex strings reversed into little-endian
 * order and padded, bits packed high bit first, and DataUtil frames laid out by offset.
 */
package com.jaldelix.led.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The byte rules that the program and settings frames rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

	@Test
	public void formatUtilWritesLittleEndianAndHighBitFirst() {
		// "1A2B" comes back with its two bytes swapped and padded to four bytes. A single hex
		// digit is padded to one upper-case byte. byte2int reads its first byte as the low one.
		assertEquals("2B1A0000", FormatUtil.faxu4("1A2B"));
		assertEquals("8000", FormatUtil.faxu2("80"));
		assertEquals("0A", FormatUtil.faxu("a"));
		assertEquals(0xF234, FormatUtil.byte2int(new byte[] { 0x34, (byte) 0xF2 }));
		assertEquals((byte) 0x81, FormatUtil.bit2byte("10000001"));
		assertArrayEquals(new byte[] { 0x4D, (byte) 0xFF }, FormatUtil.hexStringToByte("4DFF"));
	}

	@Test
	public void fillInfoCarriesPartPositionSizeAndScreens() {
		byte[] clockLeft = DataUtil.getFillCode(21, 128, 32, 3);
		// The frame for this part is 86 bytes long.
		assertEquals(86, clockLeft.length);
		assertArrayEquals(new byte[] { 0x00, 0x55 }, Arrays.copyOfRange(clockLeft, 41, 43));
		// X past the clock, Y, the text width beside it, the height and the screen count
		assertArrayEquals(new byte[] { 32, 0, 0, 0, 96, 0, 32, 0, 3, 0, 0x56, 0, 0, 0 },
				Arrays.copyOfRange(clockLeft, 72, 86));
	}

	@Test
	public void coloursAreRedAndGreenPlanesWithLitPixelsAsZero() {
		Bitmap bmp = Bitmap.createBitmap(8, 2, Bitmap.Config.RGB_565);
		bmp.eraseColor(Color.BLACK);
		bmp.setPixel(0, 0, Color.RED);
		byte lit = 0x7F, dark = (byte) 0xFF;
		// Each 8-pixel row becomes one byte, with the leftmost pixel in the high bit and a lit
		// pixel as 0, so the red pixel at x 0 gives 0x7F. Arguments 0, 0 return a single plane of
		// two bytes. The other three calls return two planes, with the red pixel lit in the first
		// plane, in both, or in the second.
		assertArrayEquals(new byte[] { lit, dark }, DataUtil.getOneScreenCode(bmp, 0, 0));
		assertArrayEquals(new byte[] { lit, dark, dark, dark }, DataUtil.getOneScreenCode(bmp, 1, 0));
		assertArrayEquals(new byte[] { lit, dark, lit, dark }, DataUtil.getOneScreenCode(bmp, 0, 1));
		assertArrayEquals(new byte[] { dark, dark, lit, dark }, DataUtil.getOneScreenCode(bmp, 0, 2));
	}

	@Test
	public void programIsSplitIntoScreensWithLeftScrollWidthAndPadded() {
		Bitmap bmp = Bitmap.createBitmap(16, 8, Bitmap.Config.RGB_565);
		bmp.eraseColor(Color.BLACK);
		bmp.setPixel(8, 0, Color.RED);
		byte[] code = DataUtil.getCode(bmp, 0, 0, 2, 1, 5, 3, 11, 8, 8, 6);
		// The program is padded to 768 bytes.
		assertEquals(768, code.length);
		int at = 86;
		// From offset 86 each 8 x 8 screen takes 11 bytes: three header bytes plus one byte per
		// row. The red pixel at x 8 therefore lands in the second screen's first row. The last
		// argument 6 adds a record at offset 86 + 22, and -1 leaves that byte 0.
		assertArrayEquals(new byte[] { 1, 5, 3, -1 }, Arrays.copyOfRange(code, at, at + 4));
		assertArrayEquals(new byte[] { 1, 5, 3, 0x7F }, Arrays.copyOfRange(code, at + 11, at + 15));
		assertArrayEquals(new byte[] { 1, 6, 0, 0 }, Arrays.copyOfRange(code, at + 22, at + 26));
		assertEquals(-1, DataUtil.getCode(bmp, 0, 0, 2, 0, 5, 3, 11, 8, 8, -1)[at + 21]);
		assertEquals(0, DataUtil.getCode(bmp, 0, 0, 2, 0, 5, 3, 11, 8, 8, -1)[at + 22]);
	}
}
