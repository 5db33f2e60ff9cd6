/*
 * Draws text in red on a black bitmap the size of the whole set of screens, and writes it as PNG
 * into mypicture.bmp under the MTDZ1.0 folder of external storage. drawScreen sets the font size
 * and typeface on one Paint and passes it to one of three renderers: vertical text drawn one
 * character at a time and then rotated, a single row, or several rows. Each renderer paints both
 * background and text with that same Paint by switching its color between black and red, so the
 * order of setColor calls decides what is drawn in which color. split cuts a bitmap into a grid of
 * equal pieces for the encoder.
 */
package com.jaldelix.led.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DrawUtil {
	
	/**
	 * 将要显示的字符串按照一定要求转换为图片
	 * @param screenTempWidth 每个分屏的宽度
	 * @param screens 屏数
	 * @param content 内容
	 */
	public static void drawScreen(int textSize, int textTypeface, int upLen, int screenTempWidth, int screenHeight, int lines, int screens, int displayMode, boolean isRotate, String[] content, Context context, 
			int reallyW, int reallyH, ArrayList<String> strList, int lineLen){
		
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.RED);

		Typeface typeFace = null;
		// Cases 0 and 1 both use the default face, cases 2 to 4 load font files from the app
		// assets, and any other value leaves the typeface null.
		switch (textTypeface) {
		case 0:
			typeFace = Typeface.DEFAULT; 
			break;
		case 1:
			typeFace = Typeface.DEFAULT; 
			break;
		case 2:
			typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/msyhbd.ttf"); // 微软雅黑
			break;
		case 3:
			typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/simfang.ttf"); // 仿宋体
			break;
		case 4:
			typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/simkai.ttf");
			break;
		default:
			break;
		}
		textPaint.setTypeface(typeFace);
		// Rotation takes precedence over the line count and uses only content[0]. The multi-line
		// path takes its text from strList. The one-line path uses content[0] in mode 1 and
		// strList otherwise.
		if(isRotate){//旋转
			drawScreenRotate(textSize, textTypeface, screenTempWidth, screenHeight, screens, displayMode, content[0], context, textPaint, reallyW, reallyH);
		}else if(lines == 1){//一行
			drawScreenOneLine(textSize, textTypeface, upLen, screenTempWidth, screenHeight, screens, displayMode, content, context, textPaint, reallyW, reallyH, strList);
		}else{//多行
			drawScreenLines(textSize, textTypeface, upLen, screenTempWidth, screenHeight, lines, screens, content, context, textPaint, reallyW, reallyH, strList, lineLen);
		}

	}
	
	//纵向
	public static void drawScreenRotate(int textSize, int textTypeface, int screenTempWidth, int screenHeight, int screens, int displayMode, String content, Context context, Paint textPaint, int rWidth, int rHeight){

		// The bitmap is built in portrait, screenHeight wide and as tall as all screens together,
		// so the later -90 degree rotation turns it into the landscape screen size.
		Bitmap bgBmp=Bitmap.createBitmap(screenHeight, screenTempWidth*screens, Config.RGB_565);
		Canvas canvas=new Canvas(bgBmp);
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		Rect rectangle = new Rect(0,0,screenHeight,screenTempWidth*screens);
		canvas.drawRect(rectangle, paint);//黑色背景
		
		int strheight = rHeight;
		int strwidth = rWidth;
		
		//生成字体bitmap
		Bitmap textBmp=Bitmap.createBitmap(strwidth, screens*screenTempWidth, Config.RGB_565);
		Canvas canvasText=new Canvas(textBmp);
		textPaint.setColor(Color.BLACK);
		canvasText.drawRect(new Rect(0,0,strwidth,screens*screenTempWidth), textPaint);//文字背景
		
		Rect targetRect = new Rect(0, 0, strwidth, strheight);
		// The baseline below centers the glyph box vertically; fontMetrics.top is negative. For
		// example, a 16-pixel box with top -15 and bottom 4 gives (16-4-15)/2 = -1 (integer
		// division truncates), minus -15, so the baseline is 14.
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// 文字在目标区域内垂直居中的基线
		int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		
		// Each character gets its own rWidth by rHeight tile, stacked downward at i*rHeight.
		// Characters that land below the bitmap's height are cut off.
		for (int i = 0; i < content.length(); i++) {
			//每个字都生成一个bitmap
			Bitmap b = Bitmap.createBitmap(strwidth, strheight, Config.RGB_565);
			Canvas canvasB = new Canvas(b);
			// The tile is filled while the paint is still black, and the paint is then switched to
			// red for the glyph. It is set back to black at the end of each pass so that the next
			// tile's background is black again.
			canvasB.drawRect(new Rect(0,0,strwidth,strheight), textPaint);
			textPaint.setColor(Color.RED);
			canvasB.drawText(content.substring(i, i+1), 0, baseline, textPaint);
			canvasB.save(Canvas.ALL_SAVE_FLAG);  
			canvasB.restore();
			canvasText.drawBitmap(b, 0, i*strheight, null);
			canvasText.save(Canvas.ALL_SAVE_FLAG);  
			canvasText.restore();
			textPaint.setColor(Color.BLACK);
		}
		
		//字体bitmap 贴到屏幕上
		canvas.drawBitmap(textBmp, (screenHeight-strwidth)/2, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);  
		canvas.restore(); 
		
		Matrix matrix = new Matrix();
		matrix.reset();
		// Rotates counterclockwise, so the first character, which was at the top, ends up at the
		// left edge. The text column was centered across the screen height by the offset
		// (screenHeight-rWidth)/2.
		matrix.setRotate(-90); //逆时针旋转90度
		bgBmp = Bitmap.createBitmap( bgBmp, 0, 0, bgBmp.getWidth(), bgBmp.getHeight(),  
		                    matrix, true);
		
		// The directory is created when it is missing. The file is overwritten on every call, and
		// a failed write is only printed.
		File file = new File(Environment.getExternalStorageDirectory().toString()+"/MTDZ1.0/");
		if(!file.exists()){  //如果目录不存在，则创建
			file.mkdirs();
		}
		//保存要显示的字体图片
		try {
			FileOutputStream fos = new FileOutputStream(file.getPath()+"/mypicture.bmp");
			// Writes PNG data, whose compression ignores the quality argument, even though the
			// file is named .bmp.
			bgBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//一行的情况
	public static void drawScreenOneLine(int textSize, int textTypeface, int upLen, int screenTempWidth, int screenHeight, int screens, int displayMode, String[] content, Context context, Paint textPaint, int reallyW, int reallyH, ArrayList<String> strList){
		
		// The background covers every screen side by side: screenTempWidth times screens wide and
		// screenHeight tall.
		Bitmap bgBmp=Bitmap.createBitmap(screenTempWidth*screens, screenHeight, Config.RGB_565);
		Canvas canvas=new Canvas(bgBmp);
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);// 设置黑色
		Rect rectangle = new Rect(0,0,screenTempWidth*screens,screenHeight);
		canvas.drawRect(rectangle, paint);//黑色背景
		
		//生成字体bitmap
		int strwidth = screenTempWidth*screens;//每屏宽度*屏数，即整屏
		int strheight = reallyH;
		Bitmap textBmp;
		// Mode 1 draws content[0] as one string starting at the left edge of the full width. Other
		// modes draw strList entry i at x = i*screenTempWidth, one entry per screen, and text
		// wider than a screen runs into the next one.
		if (displayMode == 1) {
			textBmp = Bitmap.createBitmap(strwidth, strheight, Config.RGB_565);
			Canvas canvasText = new Canvas(textBmp);
			textPaint.setColor(Color.BLACK);
			canvasText.drawRect(new Rect(0,0,strwidth,strheight), textPaint);//文字背景
			Rect targetRect = new Rect(0, 0, strwidth, strheight);
			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			// 文字在目标区域内垂直居中的基线
			int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			textPaint.setColor(Color.RED);//字体颜色
			canvasText.drawText(content[0], 0, baseline, textPaint);
			canvasText.save(Canvas.ALL_SAVE_FLAG);  
			canvasText.restore();
		} else {
			textBmp = Bitmap.createBitmap(strwidth, strheight, Config.RGB_565);
			Canvas canvasText = new Canvas(textBmp);
			textPaint.setColor(Color.BLACK);
			canvasText.drawRect(new Rect(0,0,strwidth,strheight), textPaint);//文字背景
			// Only the height of targetRect affects the baseline, so one screen width here gives
			// the same result as the full width.
			Rect targetRect = new Rect(0, 0, screenTempWidth, strheight);
			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			// 文字在目标区域内垂直居中的基线
			int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			textPaint.setColor(Color.RED);//字体颜色
			for (int i = 0; i < strList.size(); i++) {
				canvasText.drawText(strList.get(i), (i)*screenTempWidth, baseline, textPaint);
				canvasText.save(Canvas.ALL_SAVE_FLAG);  
				canvasText.restore();
			}
		}
		
		// upLen shifts the text band down; any part of the band below screenHeight is cut off.
		canvas.drawBitmap(textBmp, 0, upLen, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);  
		canvas.restore();
		
		//保存要显示的字体图片
		File file = new File(Environment.getExternalStorageDirectory().toString()+"/MTDZ1.0/");
		if(!file.exists()){  //如果目录不存在，则创建
			file.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file.getPath()+"/mypicture.bmp");
			bgBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	//多行的情况
	public static void drawScreenLines(int textSize, int textTypeface, int upLen, int screenTempWidth, int screenHeight, int lines, int screens, String[] content, Context context, Paint textPaint, int reallyW, int reallyH, ArrayList<String> strList, int lineLen){
		
		int strwidth;
		int strheight = 0;
		
		Bitmap bgBmp=Bitmap.createBitmap(screenTempWidth*screens, screenHeight, Config.RGB_565);
		Canvas canvas=new Canvas(bgBmp);
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);// 设置黑色
		Rect rectangle = new Rect(0,0,screenTempWidth*screens,screenHeight);
		canvas.drawRect(rectangle, paint);//黑色背景
		
		//生成字体bitmap
		ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
		Bitmap textBmp;
		// Builds one full-width band per line. Row j of screen i shows strList entry i*lines+j, so
		// each screen's lines sit next to each other in the list: with 2 lines and 3 screens,
		// screen 1 shows entries 2 and 3.
		for (int j = 0; j < lines; j++) {
			strwidth = screenTempWidth*screens;
			strheight = reallyH;
			textBmp = Bitmap.createBitmap(strwidth, strheight, Config.RGB_565);
			Canvas canvasText = new Canvas(textBmp);
			textPaint.setColor(Color.BLACK);
			canvasText.drawRect(new Rect(0,0,strwidth,strheight), textPaint);//文字背景
			
			Rect targetRect = new Rect(0, 0, screenTempWidth, strheight);
			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			// 文字在目标区域内垂直居中的基线
			int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			textPaint.setColor(Color.RED);//字体颜色
			for (int i = 0; i < screens; i++) {
				// When the list runs out, the remaining screens in that row stay blank instead of
				// causing an error.
				if(i*lines+j >= strList.size()){
					break;
				}
				canvasText.drawText(strList.get(i*lines+j), (i)*screenTempWidth, baseline, textPaint);
				canvasText.save(Canvas.ALL_SAVE_FLAG);  
				canvasText.restore();
			}
			bmpList.add(textBmp);
		}
		
		for (int i = 0; i < bmpList.size(); i++) {
			// Rows are spaced by band height plus lineLen, starting at upLen. With reallyH 16,
			// lineLen 2 and upLen 1, row 1 starts at y 19.
			canvas.drawBitmap(bmpList.get(i), 0, (strheight+lineLen)*i+upLen, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);  
			canvas.restore();
		}
		
		File file = new File(Environment.getExternalStorageDirectory().toString()+"/MTDZ1.0");
		if(!file.exists()){  //如果目录不存在，则创建
			file.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file.getPath()+"/mypicture.bmp");
			bgBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Cuts the bitmap into yPiece rows and xPiece columns of equal size, numbered row by row.
     * Integer division drops leftover pixels: a width of 100 in 3 columns gives 33-pixel pieces
     * and ignores the last pixel column.
     */
    public static ArrayList<ImagePiece> split(Bitmap bitmap, int yPiece, int xPiece) {
        ArrayList<ImagePiece> pieces = new ArrayList<ImagePiece>(xPiece * yPiece);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pieceWidth = width / xPiece;
        int pieceHeight = height / yPiece;
        for (int i = 0; i < yPiece; i++) {
            for (int j = 0; j < xPiece; j++) {
                ImagePiece piece = new ImagePiece();
                piece.index = i * xPiece + j;
                int xValue = j * pieceWidth;
                int yValue = i * pieceHeight;
                piece.bitmap = Bitmap.createBitmap(bitmap, xValue, yValue,
                        pieceWidth, pieceHeight);
                pieces.add(piece);
            }
        }
 
        return pieces;
    }
    
    /**
     * Pairs a piece with its row-major position in the grid.
     */
    public static class ImagePiece {
        public int index = 0;
        public Bitmap bitmap = null;
    }
    
}
