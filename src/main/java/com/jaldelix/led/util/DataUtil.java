/*
 * Turns a bitmap into the byte stream sent to the control card. getCode joins the header from
 * getFillCode with the screen data from getAllscreenCode, then pads the total with zero bytes to a
 * multiple of 768. getAllscreenCode cuts the bitmap into equal-width pieces with DrawUtil.split.
 * It encodes each piece through getOneScreenCode and puts three bytes of mode, speed and stay time
 * in front of it. Fields are first built as hex text with FormatUtil helpers and converted to
 * bytes at the end, so FormatUtil's padding and low-byte-first order set the byte layout.
 */
package com.jaldelix.led.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class DataUtil {

	/**
	 * 整个屏幕数据顺序
		1.FillInfo：控制卡指令、分区标识、X坐标、Y坐标、屏宽、屏高、屏数
		2.每块屏：显示模式 1B、速度 1B、停留时间 1B、显示数据 N B
		  显示数据每个像素1位，逐行，从高到低，从左到右，黑色像素为1。
		3.下传分屏宽度时，最后3个字节为01加分屏宽度。
		总长度不是768的整数倍时用0补齐。
	 */
	
	/**
	 * 
	 * @param bmp  要发送的bitmap
	 * @param js  扫描方式，静态显示 动态显示
	 * @param color  点阵运行的颜色 红 绿 黄
	 * @param screens  屏数
	 * @param displayMode 显示方式
	 * @param speed  显示速度
	 * @param stickTime  停留时间
	 * @param partFlag  号屏的一部分标识
	 * 				    11 12 13
	 *                  21 
	 * 					31  
	 * @param screenWidth 屏宽
	 * @param screenHeight 屏高
	 * @param tempWidth 分屏宽度，为-1时不下传
	 * @return 补齐到768字节整数倍的发送数据
	 */
	public static byte[] getCode(Bitmap bmp, int js, int color, int screens, 
			int displayMode, int speed, int stickTime, int partFlag, int screenWidth, int screenHeight, int tempWidth){
		
		//得到FillInfo
		byte[] fillInfo = getFillCode(partFlag, screenWidth, screenHeight, screens);
		byte[] data = getAllscreenCode(screens, bmp, displayMode, speed, stickTime,color, js, tempWidth);
		
		int len = fillInfo.length+data.length;
		
		// Rounds up to the next multiple of 768. For example, a 1000-byte total gives
		// (1000/768+1)*768 = 1536, and the 536 extra bytes stay zero because a new array is
		// zero-filled. A total that is already an exact multiple is kept as is.
		if(len%768 != 0){
			len = (len/768 + 1)*768;
		}
		byte[] codeByte = new byte[len];
		System.arraycopy(fillInfo, 0, codeByte, 0, fillInfo.length);
		System.arraycopy(data, 0, codeByte, fillInfo.length, data.length);
		
		return codeByte;
	}
	
	//获取一块屏的显示数据
	public static byte[] getOneScreenCode(Bitmap bmp, int js, int color){  
	
		// getPixels fills the array row by row, left to right, so the bits below follow that scan
		// order.
		int[] intTempArray = new int[bmp.getWidth()*bmp.getHeight()];
		bmp.getPixels(intTempArray, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		StringBuilder stringBuilder = new StringBuilder();

		int p;
		int r, g, b;
		for (int i = 0; i < intTempArray.length; i++) {
			p = intTempArray[i];  
			r = (p & 0xff0000) >> 16;  
		    g = (p & 0xff00) >> 8;  
		    b = p & 0xff;  
			// Only pure black gives 1. Alpha is masked out, and any non-zero red, green or blue
			// channel, such as red text, gives 0.
			if(r==0&&g==0&&b==0){//黑色像素记为1
				stringBuilder.append("1");
			}else{			//其他像素记为0
				stringBuilder.append("0");
			}
		}
		byte[] codeByte = null;
		// Every eight characters become one byte, with the first pixel in the highest bit. A 64x16
		// piece has 1024 pixels and gives 128 bytes. Pixels after the last full group of eight are
		// not packed.
		byte[] codeByte1 = new byte[bmp.getWidth()*bmp.getHeight()/8];
		String str = stringBuilder.toString();
		for (int i = 0; i < str.length()/8; i++) { //1*8取模
			codeByte1[i] = FormatUtil.bit2byte(str.substring(i*8, (i+1)*8));
		}
		// The color sets the layout. Red with js 1 gives the bit plane followed by an all-0xFF
		// plane of the same size. Other red gives the bit plane alone. Green gives the bit plane
		// twice. Yellow puts the 0xFF plane first. Any other color leaves the result null.
		switch (color) {
		case 0:		//红色
			if (js == 1) {
				codeByte = new byte[bmp.getWidth() * bmp.getHeight() / 4];
				byte[] codeByte2 = getExtrascreen(bmp.getWidth() * bmp.getHeight()/ 8);
				System.arraycopy(codeByte1, 0, codeByte, 0,bmp.getWidth() * bmp.getHeight() / 8);
				System.arraycopy(codeByte2, 0, codeByte, bmp.getWidth() * bmp.getHeight() / 8,bmp.getWidth() * bmp.getHeight() / 8);
			} else {
				codeByte = codeByte1;
			}
			break;
		case 1:		//绿色
			codeByte = new byte[bmp.getWidth() * bmp.getHeight() / 4];
			System.arraycopy(codeByte1, 0, codeByte, 0,bmp.getWidth() * bmp.getHeight() / 8);
			System.arraycopy(codeByte1, 0, codeByte, bmp.getWidth() * bmp.getHeight() / 8,bmp.getWidth() * bmp.getHeight() / 8);
			break;
		case 2:		//黄色
			codeByte = new byte[bmp.getWidth() * bmp.getHeight() / 4];
			byte[] codeByte2 = getExtrascreen(bmp.getWidth() * bmp.getHeight()/ 8);
			System.arraycopy(codeByte2, 0, codeByte, 0,bmp.getWidth() * bmp.getHeight() / 8);
			System.arraycopy(codeByte1, 0, codeByte, bmp.getWidth() * bmp.getHeight() / 8,bmp.getWidth() * bmp.getHeight() / 8);
			break;
		}
		return codeByte;
	}
	
	//生成FillInfo
	public static byte[] getFillCode(int partFlag, int screenWidth, int screenHeight, int screens){
		
		// An unlisted partFlag leaves these strings empty, so the header then has no part, X, Y,
		// width or height fields at all.
		String partStr = "";
		String Xstr = "";
		String YStr = "";
		String width = "";
		String height = "";
		
		// Parts 12 and 21 send the width minus the height; parts 13 and 31 send the width minus
		// 112.
		switch (partFlag) {
		case 11:
			partStr = "0000";
			Xstr = "0000";
			YStr = "0000";
			// faxu2 writes two bytes, low byte first: a width of 64 is hex 40, padded to 0040, and
			// sent as 4000.
			width = FormatUtil.faxu2(Long.toHexString(screenWidth));
			height = FormatUtil.faxu2(Long.toHexString(screenHeight));
			break;
		case 12:
			partStr = "00AA";
			Xstr = "0000";
			YStr = "0000";
			width = FormatUtil.faxu2(Long.toHexString(screenWidth-screenHeight));
			height = FormatUtil.faxu2(Long.toHexString(screenHeight));
			break;
		case 13:
			partStr = "AA00";
			Xstr = "0000";
			YStr = "0000";
			width = FormatUtil.faxu2(Long.toHexString(screenWidth-112));
			height = FormatUtil.faxu2(Long.toHexString(screenHeight));
			break;
		case 21:
			partStr = "0055";
			Xstr = FormatUtil.faxu2(Long.toHexString(screenHeight));
			YStr = "0000";
			width = FormatUtil.faxu2(Long.toHexString(screenWidth-screenHeight));
			height = FormatUtil.faxu2(Long.toHexString(screenHeight));
			break;
		case 31:
			partStr = "5500";
			Xstr = "7000";
			YStr = "0000";
			width = FormatUtil.faxu2(Long.toHexString(screenWidth-112));
			height = FormatUtil.faxu2(Long.toHexString(screenHeight));
			break;
		default:
			break;
		}
		
		//fillinfo
		String fillStr = "010000000001000000000059592300090714090715007F000000000000000000000000002800000001";
		fillStr += partStr+"0000000000000000000000000000000000000000000000000000000000";
		//X坐标 Y坐标 屏宽 屏高 屏数
		String screenStr = FormatUtil.faxu2(Long.toHexString(screens));

		// After the fixed prefix the fields are X, Y, width, height and screen count, then a fixed
		// tail. hexStringToByte needs the uppercase digits that faxu2 returns.
		return FormatUtil.hexStringToByte(fillStr+Xstr+YStr+width+height+screenStr+"56000000");
	}
	
	public static byte[] getAllscreenCode(int screens, Bitmap bmp, int displayMode, int speed, int stickTime, int color, int js, int tempWidth){
		
		// Each of the three values is meant to fill one byte. A value above 255 gives more than
		// two hex digits, and only the first three bytes of extraCode are copied below.
		String displayStr = FormatUtil.faxu(Long.toHexString(displayMode));
		String speedStr = FormatUtil.faxu(Long.toHexString(speed));
		String stickTimeStr = FormatUtil.faxu(Long.toHexString(stickTime));
		byte[] extraCode = FormatUtil.hexStringToByte(displayStr+speedStr+stickTimeStr);
		
		ArrayList<byte[]> byteList = new ArrayList<byte[]>();
		
		// The bitmap is cut into one row of screens columns, each of bitmap width divided by
		// screens. Every entry therefore has the same length, so oneLen taken from the first entry
		// fits them all.
		ArrayList<DrawUtil.ImagePiece> bmpList = DrawUtil.split(bmp, 1, screens); //获取分屏bitmap
		
		for (int i = 0; i < screens; i++) {
			Bitmap bitmap = bmpList.get(i).bitmap;
			byte[] temp = getOneScreenCode(bitmap, js, color);
			byte[] everyCode = new byte[temp.length+3];
			System.arraycopy(extraCode, 0, everyCode, 0, 3);
			System.arraycopy(temp, 0, everyCode, 3, temp.length);
			
			byteList.add(everyCode);
		}
		
		byte[] allCode = null;
		int oneLen = byteList.get(0).length;
		if(tempWidth != -1){ //分屏宽度下传
			allCode = new byte[oneLen*screens+3];
			for (int i = 0; i < bmpList.size(); i++) {
				System.arraycopy(byteList.get(i), 0, allCode, i*oneLen, oneLen);
			}
			// The trailer is 01 followed by the width, low byte first. A tempWidth of 32 gives 01
			// 20 00, written into the last three bytes of allCode.
			byte[] tempW = FormatUtil.hexStringToByte("01"+FormatUtil.faxu2(Long.toHexString(tempWidth)));
			System.arraycopy(tempW, 0, allCode, allCode.length - 3, 3);
		}else{  //不下传分屏宽度
			allCode = new byte[oneLen*screens];
			for (int i = 0; i < bmpList.size(); i++) {
				System.arraycopy(byteList.get(i), 0, allCode, i*oneLen, oneLen);
			}
		}
		
		return allCode;
	}
	//生成全为0xFF的数据
	public static byte[] getExtrascreen(int len) {
		// Builds the all-0xFF plane, sized by the caller to match one bit plane.
		byte[] byteArray = new byte[len];
		for (int i = 0; i < len; i++) {
			byteArray[i] = (byte) 0xFF;
		}
		return byteArray;
	}
}
