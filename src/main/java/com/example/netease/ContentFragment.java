/*
 * Lets the user edit text for an LED panel, style it, preview how it splits across panel-sized
 * screens, and send the rendered result. The fields hold the whole panel state. Edits pass through
 * the TextWatcher into updateScreen, which measures text with an offscreen TextView, splits it
 * into per-screen chunks in contentList, sets screens and lines, and rebuilds the preview.
 * rotateScreen builds the vertical preview instead. setPart sets screenTempWidth, the width left
 * for text beside a clock or time part, before updateScreen reads it. saveScreenInfo writes the
 * state as one '^'-joined record on destroy, and intData reads it back right after intView has
 * bound the views it touches.
 */
package com.example.netease;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelix.led.util.DataUtil;
import com.jaldelix.led.util.DrawUtil;
import com.jaldelix.led.util.FileUtil;
import com.jaldelix.led.util.RunnableUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @功能描述 : 内容编辑Fragment，主要实现屏幕控制参数的设置，编辑文字内容，对文字进行特效处理，然后发送显示
 */
public class ContentFragment extends Fragment implements View.OnClickListener {

	// 几大控件的声明
	private View view = null;
	private RelativeLayout relative_content,relative_typeface, relative_color,relative_displayMode,relative_view,relative_rotate_view;
	private RelativeLayout rotate_linear;
	private LinearLayout linear_textGroup;
	private TextView rotate_content;
	private HorizontalScrollView norotate_content;
	private TextView text_content, text_typeface, text_textSize, text_color,
			text_speed, text_displayMode, text_stickTime;
	private ImageView image_part1, image_part2;
	private SeekBar seekbar_textSize, seekbar_speed, seekbar_stickTime;
	private Button button_clock, button_time, button_send, button_auto;
	private ImageButton button_up, button_down, button_line_up, button_line_down,
			button_rotate;
	private EditText edit_content;

	// 屏幕信息装载
	private String[] content = new String[20];//文本内容
	/**
	 * Index into R.array.color: 0 red, 1 yellow, 2 green, as mapped in setTextColor and when
	 * preview TextViews are built.
	 */
	private int textColor = 0;//文本颜色
	/**
	 * Index into R.array.typeface; setTextTypeface turns it into typeFace, with 0 and 1 both
	 * giving the default face.
	 */
	private int textTypeface = 0;//文本字体
	/**
	 * Pixel size (COMPLEX_UNIT_PX) shared by the preview, the measuring TextView and DrawUtil; it
	 * mirrors seekbar_textSize progress.
	 */
	private int textSize = 12;//文本大小
	/**
	 * Top margin in single-line mode, set to center one glyph: (screenHeight - glyphHeight) / 2,
	 * e.g. (32 - 16) / 2 = 8.
	 */
	private int upLen = 0;//文本单行距上边距离
	/**
	 * Top offset in multi-line mode; setTextMargin and the send path add lineLen to it, and
	 * setTextSize resets it to 0.
	 */
	private int AupLen = 0;//文本多行距上边距离
	/**
	 * Extra pixels between rows in multi-line mode; updateScreen adds it to the glyph height when
	 * counting rows per screen and uses it as each later row's top margin.
	 */
	private int lineLen = 0;//多行行间距
	/**
	 * Index into R.array.displayMode; value 1 (continuous left move) skips chunking and keeps the
	 * text as one long line, and it is refused while isAuto is set.
	 */
	private int displayMode = 0;//显示模式
	private int sticTime = 0;//停留时间
	private int speed = 5;//移动速度
	private boolean isRotate = false;//是否旋转
	/**
	 * Part layout code: 11 text only; 21 and 12 add a screenHeight-square clock, 31 and 13 a
	 * 112-px time part. 21 and 31 use image_part1 and shift the screen dividers past the part,
	 * while 12 and 13 use image_part2.
	 */
	private int partFlag = 11;//模式标记
	/**
	 * Text rows per screen, computed in updateScreen; it must be 1 for rotation to be allowed.
	 */
	private int lines = 1;//几行
	/**
	 * Count of panel-width screens the text fills, kept at 1 or more by each computation.
	 */
	private int screens = 1;//几屏
	private boolean isAuto = false;//是否多行;
	/**
	 * Panel size in pixels, a multiple of 8 picked in alertScreenInfo.
	 */
	private int screenWidth = 128;//(宽)
	private int screenHeight = 32; //(高)
	/**
	 * Width per screen available for text: screenWidth, or screenWidth minus screenHeight with a
	 * clock, or minus 112 with the time part.
	 */
	private int screenTempWidth = screenWidth;// 屏幕有效去宽
	private int jx = 0;//作用极性
	private int oe = 0;//输入有效方式
	private int smfs = 0;//扫面方式
	/**
	 * Spinner positions from alertScreenInfo; js 0 (single colour) limits the colour choice to
	 * index 0.
	 */
	private int js = 0;//显示颜色
	/**
	 * Width of the last, partial screen in left-move mode; the send path resets it to -1 for other
	 * modes before encoding.
	 */
	public int tempWidths = -1;// 临时宽度

	private PopupWindow typefacePopuWindow, colorPopuWindow,
			displayModePopuWindow; // 弹出框
	private View typefaceView, colorView, displayModeView;
	private ListView popuTypefaceListView, popuColorListView,
			popuDisplayModeListView;// 弹出框ListView
	private ArrayAdapter<String> typefaceAdapter, colorAdapter,
			displayModeAdapter;

	/**
	 * Per-screen text chunks, each measured to fit screenTempWidth; it stays null until
	 * updateScreen first runs outside left-move mode.
	 */
	private ArrayList<String> contentList;//内容集合

	/**
	 * Face applied to preview and measuring TextViews; it only changes in setTextTypeface.
	 */
	private Typeface typeFace = null;//字体
	
	/**
	 * edittext 监听方法
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit re-lays out the preview: rotated mode stores the whole text in content[0]
			// and rebuilds the vertical view. Several methods call setText with the current text
			// just to trigger this path.
			String str = s.toString();
			if (isRotate){
				content[0] = str;
				rotateScreen();
			}
			else {
				updateScreen(str);
			}
		}
	};
	
	/**
	 * 创建内容布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// intView must run before intData, because intData sets progress and text on the views
		// intView binds.
		view = inflater.inflate(R.layout.activity_home, null);
		intView();
		intData();
		return view;
	}
	
	/**
	 * 更新数据
	 */
	private void intData() {
		File screenInfoFile = new File(Environment.getExternalStorageDirectory().toString() + "/MTDZ1.0/screenInfoFile.txt");
		// With no saved file the field defaults stay, and only the text size and rotation steps
		// below run.
		if (screenInfoFile.exists()){
			String readStr = FileUtil.readFile(Environment.getExternalStorageDirectory().toString() + "/MTDZ1.0/screenInfoFile.txt");
			String[] screenInfo = readStr.split("\\^");
			
			// The indices follow the order written by saveScreenInfo. The edit text starts at index
			// 19 and may itself hold '^', so AupLen and lineLen are the last two fields.
			isRotate = Boolean.parseBoolean(screenInfo[0]);
			textColor = Integer.parseInt(screenInfo[1]);
			textTypeface = Integer.parseInt(screenInfo[2]);
			textSize = Integer.parseInt(screenInfo[3]);
			upLen = Integer.parseInt(screenInfo[4]);
			displayMode = Integer.parseInt(screenInfo[5]);
			sticTime = Integer.parseInt(screenInfo[6]);
			speed = Integer.parseInt(screenInfo[7]);
			partFlag = Integer.parseInt(screenInfo[8]);
			lines = Integer.parseInt(screenInfo[9]);
			screens = Integer.parseInt(screenInfo[10]);
			screenWidth = Integer.parseInt(screenInfo[11]);
			screenHeight = Integer.parseInt(screenInfo[12]);
			screenTempWidth = Integer.parseInt(screenInfo[13]);
			jx = Integer.parseInt(screenInfo[14]);
			oe = Integer.parseInt(screenInfo[15]);
			smfs = Integer.parseInt(screenInfo[16]);
			js = Integer.parseInt(screenInfo[17]);
			isAuto = Boolean.parseBoolean(screenInfo[18]);
			AupLen = Integer.parseInt(screenInfo[screenInfo.length - 2]);
			lineLen = Integer.parseInt(screenInfo[screenInfo.length - 1]);
			
			// The button label names the mode a press would switch to, not the current one.
			if (isAuto)
				button_auto.setText("单行");
			else 
				button_auto.setText("多行");
			seekbar_textSize.setProgress(textSize);
			// Rejoining fields 19 through length-3 with '^' restores an edit text that contained
			// '^'; e.g. saved text "a^b" splits into "a" and "b" and joins back. Setting it fires
			// the TextWatcher, which rebuilds the preview.
			edit_content.setText(TextUtils.join("^", Arrays.copyOfRange(screenInfo, 19, screenInfo.length - 2)));
			// Recomputes screenTempWidth for the loaded part layout and rebuilds the preview with
			// it.
			setPart();
			seekbar_speed.setProgress(speed);
			text_speed.setText(speed+"");
			seekbar_stickTime.setProgress(sticTime);
			text_stickTime.setText(sticTime+"");
			text_displayMode.setText(getResources().getStringArray(R.array.displayMode)[displayMode]);
			setTextTypeface(textTypeface);
		}
		// Runs with or without a saved file. It recenters upLen for the current height and zeroes
		// AupLen and lineLen.
		setTextSize(textSize);
		if (isRotate){
			rotateScreen();
		}
	}

	/**
	 * 初始化控件
	 */
	private void intView() {

		rotate_linear = (RelativeLayout) view
				.findViewById(R.id.rotate_linear_content);
		rotate_content = (TextView) view
				.findViewById(R.id.rotate_text_content1);
		norotate_content = (HorizontalScrollView) view
				.findViewById(R.id.norotate_content);
		// The preview's id has no case in onClick, so a click on it falls to the default branch.
		norotate_content.setOnClickListener(this);
		// 初始化PopupWindow
		// 字体PopupWindow
		typefaceView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popuview_layout, null);
		// The true flag makes the popup focusable, so it takes input until an item click dismisses
		// it.
		typefacePopuWindow = new PopupWindow(typefaceView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		typefacePopuWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popu_bg));
		popuTypefaceListView = (ListView) typefaceView
				.findViewById(R.id.popu_listView);
		typefaceAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.populist_item, R.id.text_item, getResources()
						.getStringArray(R.array.typeface));
		popuTypefaceListView.setAdapter(typefaceAdapter);
		popuTypefaceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// ArrayAdapter item ids equal positions, so id is the index into R.array.typeface.
				textTypeface = (int) id;// switch (case)是int
				setTextTypeface(textTypeface);
				typefacePopuWindow.dismiss();
			}
		});
		// 颜色PoupWindow
		colorView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popuview_layout, null);
		colorPopuWindow = new PopupWindow(colorView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		colorPopuWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popu_bg));
		popuColorListView = (ListView) colorView
				.findViewById(R.id.popu_listView);
		colorAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.populist_item, R.id.text_item, getResources()
						.getStringArray(R.array.color));
		popuColorListView.setAdapter(colorAdapter);
		popuColorListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In single-colour mode only index 0 is accepted; the popup stays open after the
				// refusal.
				if (id!=0 && js == 0){
					Toast.makeText(getActivity(), "单色模式下只允许红色", Toast.LENGTH_SHORT).show();
				}
				else {
					textColor = (int) id;
					setTextColor(textColor);
					colorPopuWindow.dismiss();
				}
			}
		});
		// 显示模式PopupWindow
		displayModeView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popuview_layout, null);
		// Unlike the other two popups, this one has a fixed 600-px height.
		displayModePopuWindow = new PopupWindow(displayModeView, WindowManager.LayoutParams.WRAP_CONTENT, 600, true);
		displayModePopuWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popu_bg));
		popuDisplayModeListView = (ListView) displayModeView
				.findViewById(R.id.popu_listView);
		displayModeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.populist_item, R.id.text_item, getResources()
						.getStringArray(R.array.displayMode));
		popuDisplayModeListView.setAdapter(displayModeAdapter);
		popuDisplayModeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Left move (id 1) conflicts with multi-line text, so it is refused while isAuto
				// is set.
				if (id == 1 && isAuto){
					Toast.makeText(getActivity(), "当前节目不允许连续左移", Toast.LENGTH_SHORT).show();
				}
				else {
					displayMode = (int) id;
					text_displayMode.setText(getResources().getStringArray(
							R.array.displayMode)[displayMode]);
					displayModePopuWindow.dismiss();
					// A mode change switches updateScreen between chunked screens and one long
					// line, so the preview is rebuilt.
					updateScreen(edit_content.getText().toString());
				}
			}
		});

		edit_content = (EditText) view.findViewById(R.id.edit_content);
		edit_content.addTextChangedListener(mTextWatcher);
		relative_content = (RelativeLayout) view
				.findViewById(R.id.relative_content);
		linear_textGroup = (LinearLayout) view
				.findViewById(R.id.linear_textGroup);

		// LinearLayout里面的TextView
		text_content = new TextView(getActivity());
		text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LinearLayout.LayoutParams relativeParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		text_content.setSingleLine(true);
		text_content.setLayoutParams(relativeParam);

		image_part1 = (ImageView) view.findViewById(R.id.image_part1);
		image_part2 = (ImageView) view.findViewById(R.id.image_part2);
		relative_view = (RelativeLayout) view.findViewById(R.id.relative_view);
		relative_rotate_view = (RelativeLayout) view.findViewById(R.id.rotate_relative_view);
		
		relative_typeface = (RelativeLayout) view
				.findViewById(R.id.relative_typeface);
		relative_typeface.setOnClickListener(this);
		text_typeface = (TextView) view.findViewById(R.id.text_typeface);
		text_textSize = (TextView) view.findViewById(R.id.text_textSize);
		seekbar_textSize = (SeekBar) view.findViewById(R.id.seekbar_textSize);
		// The size applies only when the thumb is released, so dragging does not re-layout on each
		// step.
		seekbar_textSize
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						textSize = seekBar.getProgress();
						text_textSize.setText(textSize + "");
						setTextSize(textSize);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		relative_color = (RelativeLayout) view
				.findViewById(R.id.relative_color);
		relative_color.setOnClickListener(this);
		text_color = (TextView) view.findViewById(R.id.text_color);
		text_speed = (TextView) view.findViewById(R.id.text_speed);
		seekbar_speed = (SeekBar) view.findViewById(R.id.seekbar_speed);
		// Speed and stick time change no preview; they are only read when data is sent.
		seekbar_speed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				speed = progress;
				text_speed.setText(speed + "");
			}
		});

		relative_displayMode = (RelativeLayout) view
				.findViewById(R.id.relative_displayMode);
		relative_displayMode.setOnClickListener(this);
		text_displayMode = (TextView) view.findViewById(R.id.text_displayMode);
		text_stickTime = (TextView) view.findViewById(R.id.text_sticTime);
		seekbar_stickTime = (SeekBar) view.findViewById(R.id.seekbar_stickTime);
		seekbar_stickTime.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sticTime = progress;
				text_stickTime.setText(sticTime+"");
			}
		});

		button_up = (ImageButton) view.findViewById(R.id.button_up);
		button_up.setOnClickListener(this);
		button_down = (ImageButton) view.findViewById(R.id.button_down);
		button_down.setOnClickListener(this);
		button_line_up = (ImageButton) view.findViewById(R.id.line_up);
		button_line_up.setOnClickListener(this);
		button_line_down = (ImageButton) view.findViewById(R.id.line_down);
		button_line_down.setOnClickListener(this);
		button_rotate = (ImageButton) view.findViewById(R.id.button_rotate);
		button_rotate.setOnClickListener(this);
		button_time = (Button) view.findViewById(R.id.button_time);
		button_time.setOnClickListener(this);
		button_clock = (Button) view.findViewById(R.id.button_clock);
		button_clock.setOnClickListener(this);
		button_auto = (Button) view.findViewById(R.id.button_atuo);
		button_auto.setOnClickListener(this);
		button_send = (Button) view.findViewById(R.id.button_send);
		button_send.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Routes each registered control by view id; ids without a case do nothing.
		switch (v.getId()) {
		case R.id.relative_typeface:
			typefacePopuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		case R.id.relative_color:
			colorPopuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		case R.id.relative_displayMode:
			displayModePopuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		case R.id.button_rotate:
			// Rotation needs one line, no clock or time part and single-line mode; while rotated,
			// the buttons that add parts or rows are disabled.
			if (isRotate) {
				cancleRotateScreen();
				button_auto.setEnabled(true);
				button_time.setEnabled(true);
				button_clock.setEnabled(true);
			 } else {
				if (lines==1 && partFlag==11 && isAuto==false){
					button_auto.setEnabled(false);
					button_time.setEnabled(false);
					button_clock.setEnabled(false);
					rotateScreen();
				} else {
					Toast.makeText(getActivity(), "当前节目不允许旋转", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.button_up:
			if (isRotate) {
				Toast.makeText(getActivity(), "居中显示，不允许调节位置",
						Toast.LENGTH_SHORT).show();
			} else {
				// Up lowers the top margin of whichever mode is active, moving the text up by one
				// pixel.
				if (isAuto)
					AupLen--;	//多行
				else 
					upLen--;	//单行
				setTextMargin();
			}
			break;
		case R.id.button_down:
			if (isRotate) {
				Toast.makeText(getActivity(), "居中显示，不允许调节位置",
						Toast.LENGTH_SHORT).show();
			} else {
				if (isAuto)
					AupLen++;
				else 
					upLen++;
				setTextMargin();
			}
			break;
		case R.id.button_clock:
			if (isRotate) {
				Toast.makeText(getActivity(), "旋转情况下不允许添加表盘",
						Toast.LENGTH_SHORT).show();
			} else {
				setTimeOrClock(2); // 表盘
			}
			break;
		case R.id.button_time:
			if (isRotate) {
				Toast.makeText(getActivity(), "旋转情况下不允许添加时间",
						Toast.LENGTH_SHORT).show();
			} else {
				setTimeOrClock(3); // 时间
			}
			break;
		case R.id.button_atuo:
			if (isRotate){
				Toast.makeText(getActivity(), "旋转情况下不允许多行",
						Toast.LENGTH_SHORT).show();
			}
			else {
				if (isAuto==false){//多行
					// Entering multi-line is refused in left-move mode; the break leaves the
					// switch before isAuto is toggled.
					if (displayMode==1){//左移
						Toast.makeText(getActivity(), "多行不允许连续左移",
								Toast.LENGTH_LONG).show();
						break;
					}
					else {
						button_auto.setText("单行");
					}
				}
				else {//单行
					button_auto.setText("多行");
				}
				isAuto = !isAuto;
				// Back in single-line mode, one sample glyph "我" is measured and centered, e.g.
				// height 32 and glyph 14 give upLen 9.
				if (isAuto==false){//单行
					text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					int w = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
					int h = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
					String text = text_content.getText().toString();
					text_content.setText("我");
					text_content.measure(w, h);
					int height = text_content.getMeasuredHeight();// 得到单个字高度
					text_content.setText(text);
					upLen = (screenHeight - height)/2;
				}
				else {//多行
					AupLen=0;
				}
				// Re-setting the same text fires the TextWatcher so the preview is rebuilt in the
				// new mode.
				edit_content.setText(edit_content.getText().toString());
			}
			break;
		case R.id.line_up:
			if (isAuto) {
				lineLen ++;
				updateScreen(edit_content.getText().toString());
			} else {
				Toast.makeText(getActivity(), "当前节目不允许调节行间距",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.line_down:
			if (isAuto) {
				lineLen--;
				updateScreen(edit_content.getText().toString());
			}
			else {
				Toast.makeText(getActivity(), "当前节目不允许调节行间距",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button_send:
			// contentList is null before any layout, and setting the text fills it through
			// updateScreen before DrawUtil reads it.
			if (contentList == null)edit_content.setText(edit_content.getText().toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle("确认发送数据？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// One sample glyph at the current size and face gives the
							// per-character height and width that DrawUtil receives.
							text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							text_content.setTypeface(typeFace);
							int w = MeasureSpec.makeMeasureSpec(0,
									MeasureSpec.UNSPECIFIED);
							int h = MeasureSpec.makeMeasureSpec(0,
									MeasureSpec.UNSPECIFIED);
							String text = text_content.getText().toString();//获取原来的内容

							text_content.setText("我");
							text_content.measure(w, h);
							int height = text_content.getMeasuredHeight();// 得到单个字高度
							int width = text_content.getMeasuredWidth();
							text_content.setText(text);
							// In rotated mode each character takes `height` pixels along the panel
							// width, so lengths are multiplied by height.
							if (isRotate) {
								String rotate2 = content[0];
								// Outside left move, a space ends each screen's run so no glyph
								// straddles a boundary. With 16-px glyphs, screenTempWidth 64 and
								// "abcdefghij", the loop cuts at i=4, 7 and 10 and builds "abc def
								// ghi j".
								if (displayMode != 1) {
									StringBuilder tempStrBuilder = new StringBuilder();
									if (content[0].length() * height > screenTempWidth) {
										int tempNum = 0;
										String str;
										for (int i = 0; i <= content[0].length(); i++) {
											str = content[0].substring(tempNum,i);
											if (str.length() * height >= screenTempWidth) {
												tempStrBuilder.append(str.substring(0, str.length()-1) + " ");
												tempNum = i - 1;
											}
											if (i == content[0].length()) tempStrBuilder.append(content[0].substring(tempNum));
										}
									} else {
										tempStrBuilder.append(content[0]);
									}
									rotate2 = tempStrBuilder.toString();
								}
								// Screens is the ceiling of total length over screenTempWidth, at
								// least 1; "abc def ghi j" gives 13 * 16 = 208, so 3 screens
								// remainder 16 become 4, with tempWidths 16.
								screens = (rotate2.length() * height) / screenTempWidth;
								if (screens==0 || (rotate2.length() * height) % screenTempWidth!=0) screens ++;
								tempWidths = (rotate2.length() * height) % screenTempWidth;
								DrawUtil.drawScreen(textSize, textTypeface, upLen,
											screenTempWidth, screenHeight, lines,
											screens, displayMode, isRotate, new String[]{rotate2},
											getActivity(), width, height, 
											contentList,0);
							} else {
								// In multi-line mode the top offset AupLen + lineLen and the row
								// spacing lineLen go to DrawUtil with the whole content array.
								if (isAuto) {
									DrawUtil.drawScreen(textSize, textTypeface, AupLen+lineLen,
											screenTempWidth, screenHeight, lines,
											screens, displayMode, isRotate, content,
											getActivity(), width, height,
											contentList,lineLen);
								} else {
									DrawUtil.drawScreen(textSize, textTypeface, upLen,
											screenTempWidth, screenHeight, lines,
											screens, displayMode, isRotate, content,
											getActivity(), width, height,
											contentList,0);
								}
							}
							// Reads the bitmap file from external storage and closes the stream
							// before encoding; a missing file only prints a stack trace here.
							FileInputStream fis = null;
							try {
								fis = new FileInputStream(Environment.getExternalStorageDirectory().toString()+"/MTDZ1.0/mypicture.bmp");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							Bitmap mybitmap = BitmapFactory.decodeStream(fis);
							try {
								if (fis != null) fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							RunnableUtil run = new RunnableUtil(getActivity());
							// tempWidths is meaningful only for left move, so other modes send -1.
							if (displayMode!= 1)
								tempWidths = -1;
							run.sendData(DataUtil.getCode(
									mybitmap, 
									js, textColor, 
									screens, displayMode, 
									speed, sticTime, 
									partFlag, screenWidth, 
									screenHeight, tempWidths));
						}
					});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置文本大小
	 * 
	 * @param size
	 *            文本大小
	 */
	private void setTextSize(int size) {
		// Any size change drops the multi-line offsets. In rotated mode only the rotated text is
		// resized, and the preview is not rebuilt.
		lineLen = 0;
		AupLen = 0;
		text_textSize.setText(size + "");
		if (isRotate) {
			rotate_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		} else {
			if (isAuto== false) {
				// Single-line mode recenters vertically from one measured glyph, as the multi-line
				// toggle does.
				text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				int w = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				int h = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				String text = text_content.getText().toString();
				text_content.setText("我");
				text_content.measure(w, h);
				int height = text_content.getMeasuredHeight();// 得到单个字高度
				text_content.setText(text);
				upLen = (screenHeight - height)/2;
			}
			updateScreen(edit_content.getText().toString());
		}
	}

	/**
	 * 设置文本颜色
	 * 
	 * @param color
	 *            颜色值
	 */
	private void setTextColor(int color) {
		// Turns the 0–2 index into a Color; any other value passes through unchanged.
		switch (color) {
		case 0:
			color = Color.RED;
			text_color.setText("红色");
			break;
		case 1:
			color = Color.YELLOW;
			text_color.setText("黄色");
			break;
		case 2:
			color = Color.GREEN;
			text_color.setText("绿色");
			break;
		default:
			break;
		}
		// The non-rotated path ignores the mapped colour, because updateScreen reads textColor
		// itself when building TextViews.
		if (isRotate) {
			rotate_content.setTextColor(color);
		} else {
			updateScreen(edit_content.getText().toString());
		}
	}

	/**
	 * 设置文本字体
	 * 
	 * @param typeface
	 *            字体
	 */
	private void setTextTypeface(int typeface) {
		// The label comes from the array, so typeface must be a valid index there. Values past 4
		// keep the previous typeFace.
		text_typeface.setText(getResources().getStringArray(R.array.typeface)[typeface]);
		switch (typeface) {
		case 0:
			typeFace = Typeface.DEFAULT;
			break;
		case 1:
			typeFace = Typeface.DEFAULT;
			break;
		case 2:
			typeFace = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/msyhbd.ttf");
			break;
		case 3:
			typeFace = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/simfang.ttf");
			break;
		case 4:
			typeFace = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/simkai.ttf");
			break;
		default:
			break;
		}
		// Called from rotateScreen with isRotate already true, this branch only restyles
		// rotate_content and does not recurse into rebuilding.
		if (isRotate){
			rotate_content.setTypeface(typeFace);
		}
		else {
			updateScreen(edit_content.getText().toString());
		}
	}

	/**
	 * 设置文本距顶部的距离
	 */
	private void setTextMargin() {
		// One margin on the group moves every screen column at once; multi-line mode combines the
		// base offset and the row spacing.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linear_textGroup
				.getLayoutParams();
		if (isAuto)
			layoutParams.topMargin = AupLen+lineLen;// 设置文本距上边界的距离
		else
			layoutParams.topMargin = upLen;
		linear_textGroup.setLayoutParams(layoutParams);
	}

	/**
	 * 时间和表盘选择
	 * 
	 * @param timeOrClock
	 *            2表盘 3时间
	 */
	private void setTimeOrClock(int timeOrClock) {
		switch (timeOrClock) {
		case 2:
			// The clock cycles 11 -> 21 -> 12 -> 11 on repeated presses. It needs both sides at
			// least 32 and a panel wider than high, since it takes a screenHeight-square part. 13
			// and 31 mean the time is on, which excludes the clock.
			switch (partFlag) {
			case 11:
				if (screenHeight >= 32 && screenWidth >= 32
						&& screenWidth > screenHeight)
					partFlag = 21;
				else {
					Toast.makeText(getActivity(), "该屏幕参数下不允许添加表盘",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 12:
				partFlag = 11;
				break;
			case 13:
			case 31:
				Toast.makeText(getActivity(), "时间或时钟只能选择一者",
						Toast.LENGTH_SHORT).show();
				break;
			case 21:
				partFlag = 12;
				break;
			default:
				break;
			}
			break;
		case 3:
			// The time cycles 11 -> 31 -> 13 -> 11. It needs a height of 32, 48 or 64 and a width
			// above 112, the width of the time part. 12 and 21 mean the clock is on.
			switch (partFlag) {
			case 11:
				if ((screenHeight == 64 || screenHeight == 48 || screenHeight == 32)
						&& screenWidth > 112)
					partFlag = 31;
				else {
					Toast.makeText(getActivity(), "该尺寸不允许添加时间",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 12:
				Toast.makeText(getActivity(), "时间或时钟只能选择一者",
						Toast.LENGTH_SHORT).show();
				break;
			case 13:
				partFlag = 11;
				break;
			case 21:
				Toast.makeText(getActivity(), "时间或时钟只能选择一者",
						Toast.LENGTH_SHORT).show();
				break;
			case 31:
				partFlag = 13;
				break;
			default:
				break;
			}
			break;
		}
		// Applies the new part layout: image size, screenTempWidth, and a rebuilt preview.
		setPart();
	}

	/*
	 * 屏幕设置
	 */
	public void alertScreenInfo() {
		// 0.获取AlertDialog.Builder对象
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// 1.1
		View alertScreenInfoView = LayoutInflater.from(getActivity()).inflate(
				R.layout.set_screen_layout, null);
		// Each spinner starts at the stored field, which is the item position itself.
		Spinner spinner_jx = (Spinner) alertScreenInfoView
				.findViewById(R.id.spinner_jx);
		String[] jxStr = { "负极性", "正极性" };
		ArrayAdapter<String> jxAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_dropdown_item, jxStr);
		spinner_jx.setAdapter(jxAdapter);
		spinner_jx.setSelection(jx);
		spinner_jx.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// These listeners only keep the spinner visible and paint the selected text white;
				// fields change only on the positive button.
				parent.setVisibility(View.VISIBLE);
				((TextView) view).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		// 1.2
		Spinner spinner_oe = (Spinner) alertScreenInfoView
				.findViewById(R.id.spinner_oe);
		String[] oeStr = { "高有效", "低有效" };
		ArrayAdapter<String> oeAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_dropdown_item, oeStr);
		spinner_oe.setAdapter(oeAdapter);
		spinner_oe.setSelection(oe);
		spinner_oe.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
				((TextView) view).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		// 1.3
		Spinner spinner_smfs = (Spinner) alertScreenInfoView
				.findViewById(R.id.spinner_smfs);
		String[] smfsStr = { "4扫室外P10", "8扫车载屏", "16扫室内" };
		ArrayAdapter<String> smfsAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_dropdown_item, smfsStr);
		spinner_smfs.setAdapter(smfsAdapter);
		spinner_smfs.setSelection(smfs);
		spinner_smfs.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
				((TextView) view).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		// 1.4
		Spinner spinner_js = (Spinner) alertScreenInfoView
				.findViewById(R.id.spinner_js);
		String[] jsStr = { "单色", "双色", "全彩" };
		ArrayAdapter<String> jsAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_dropdown_item, jsStr);
		spinner_js.setAdapter(jsAdapter);
		spinner_js.setSelection(js);
		spinner_js.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
				((TextView) view).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		// 1.5
		final Spinner spinner_width = (Spinner) alertScreenInfoView
				.findViewById(R.id.spinner_width);
		ArrayList<String> widthStr = new ArrayList<String>();
		// Widths run 8 to 4096 in steps of 8, so position = width / 8 - 1, e.g. 128 is position
		// 15.
		for (int i = 8; i <= 4096; i += 8) {
			widthStr.add(i + "");
		}
		ArrayAdapter<String> widthAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_dropdown_item, widthStr);
		spinner_width.setAdapter(widthAdapter);
		spinner_width.setSelection(screenWidth / 8 - 1);
		spinner_width.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
				((TextView) view).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		// 1.6
		final Spinner spinner_height = (Spinner) alertScreenInfoView
				.findViewById(R.id.spinner_height);
		ArrayList<String> heightStr = new ArrayList<String>();
		// Heights run 8 to 256 in steps of 8, mapped to positions the same way.
		for (int i = 8; i <= 256; i += 8) {
			heightStr.add(i + "");
		}
		ArrayAdapter<String> heightAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_dropdown_item, heightStr);
		spinner_height.setAdapter(heightAdapter);
		spinner_height.setSelection(screenHeight / 8 - 1);
		spinner_height.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
				((TextView) view).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		// 2. 对话框中添加自定义布局
		builder.setView(alertScreenInfoView);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("加载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The active part layout decides which sizes are allowed; on refusal the early
				// return leaves every field unchanged.
				switch (partFlag) {
				case 11:

					screenHeight = (spinner_height.getSelectedItemPosition() + 1) * 8;
					screenWidth = (spinner_width.getSelectedItemPosition() + 1) * 8;
					screenTempWidth = screenWidth;

					jx = spinner_jx.getSelectedItemPosition();
					oe = spinner_oe.getSelectedItemPosition();
					js = spinner_js.getSelectedItemPosition();

					smfs = spinner_smfs.getSelectedItemPosition();

					break;
				case 12:
				case 21:
					if ((spinner_height.getSelectedItemPosition() + 1) * 8 < 32) {
						Toast.makeText(getActivity(), "屏幕尺寸不能小于32",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Equal step sizes let positions stand in for pixels, so the width must be
					// greater than the height for the square clock to leave text room.
					if (spinner_width.getSelectedItemPosition() <= spinner_height.getSelectedItemPosition()) {
						Toast.makeText(getActivity(), "屏幕尺寸不允许", Toast.LENGTH_SHORT).show();
						return;
					}
					screenHeight = (spinner_height.getSelectedItemPosition() + 1) * 8;
					screenWidth = (spinner_width.getSelectedItemPosition() + 1) * 8;
					// A clock takes a screenHeight-square, e.g. 128 x 32 leaves 96 px of text per
					// screen.
					screenTempWidth = screenWidth - screenHeight;
					jx = spinner_jx.getSelectedItemPosition();
					oe = spinner_oe.getSelectedItemPosition();
					js = spinner_js.getSelectedItemPosition();
					smfs = spinner_smfs.getSelectedItemPosition();

					break;
				case 13:
				case 31:
					if (((spinner_height.getSelectedItemPosition() + 1) * 8 == 64
							|| (spinner_height.getSelectedItemPosition() + 1) * 8 == 48 || (spinner_height
								.getSelectedItemPosition() + 1) * 8 == 32)
							&& (spinner_width.getSelectedItemPosition() + 1) * 8 > 112) {
						screenHeight = (spinner_height.getSelectedItemPosition() + 1) * 8;
						screenWidth = (spinner_width.getSelectedItemPosition() + 1) * 8;
						// The time part is 112 px wide, e.g. 160 x 32 leaves 48 px of text per
						// screen.
						screenTempWidth = screenWidth - 112;
						jx = spinner_jx.getSelectedItemPosition();
						oe = spinner_oe.getSelectedItemPosition();
						js = spinner_js.getSelectedItemPosition();
						smfs = spinner_smfs.getSelectedItemPosition();
					} else {
						Toast.makeText(getActivity(), "屏幕尺寸不允许", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					break;
				default:
					break;
				}
				RunnableUtil run = new RunnableUtil(getActivity());
				// Fields are already updated at this point; the preview is rebuilt only when
				// updateScreenInfo returns true.
				if (run.updateScreenInfo(smfs, screenWidth,
						screenHeight, jx, oe, js)) {
					setPart();
					// setTextSize recenters the single-line text for the new height.
					setTextSize(textSize);
				}
				
			}
		});
		builder.create().show();
	}

	private void updateScreen(String str) {
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		// First measures the whole string at the current face and size; that width drives the
		// left-move screen count.
		text_content.setTypeface(typeFace);// 设置字体
		text_content.setText(str);
		text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_content.measure(w, h);
		int height = text_content.getMeasuredHeight();// 得到单个字高度
		// A minimum of 1 keeps the row-count division below from dividing by zero when lineLen is
		// 0.
		if (height==0){
			height++;
		}
		int width = text_content.getMeasuredWidth();// 得到整个宽度
		// Rows that fit one screen, e.g. 32 / (0 + 16) = 2, with a minimum of 1.
		int lineNum = screenHeight / (lineLen+height);// 得到有几行
		if (lineNum==0)lineNum++;
		// Greedy split: each chunk grows one character at a time until its measured width passes
		// screenTempWidth. With 16-px glyphs and a 64-px width, a 6-character text becomes chunks
		// of 4 and 2.
		if (displayMode != 1){
			contentList = new ArrayList<String>();
			int tempNum = 0;
			int tempCount = str.length();
			int tempStart = 0;
			int tempStop = 0;
			int tempWidth = 0;
			while (tempNum < tempCount){
				// 逐字加长，直到超出有效屏宽，得到一屏能放下的文字
				while(tempWidth <= screenTempWidth){
					// This measuring pass leaves text_content holding the last substring tried;
					// content[0] gets the whole text back after the loop.
					content[0] = str.substring(tempStart, tempStop);
					text_content.setText(content[0]);
					text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					text_content.measure(w, h);
					tempWidth = text_content.getMeasuredWidth();
					// When the chunk reaches the end of the string and still fits, stop is pushed
					// 2 past the end so the shared subtraction below lands exactly on the end.
					if(tempStop==str.length() && tempWidth<=screenTempWidth){
						tempStop+=2;
						break;
					}
					tempStop++;
				}
				// Minus 2 undoes the increment after the overflowing measure and drops the
				// character that overflowed, e.g. stop 6 becomes 4 after (0,5) measured 80 > 64.
				tempStop -= 2;
				// A single glyph wider than screenTempWidth is taken alone.
				if (tempStop == tempStart) tempStop++;
				contentList.add(str.substring(tempStart, tempStop));
				tempStart = tempStop;
				tempNum = tempStop;
				// Leaves the outer loop once the last chunk reaches the end; otherwise the width
				// is reset so the next chunk starts measuring from empty.
				if (tempStop == str.length())
					break;
				else
					tempWidth = 0;
			}
			content[0] = str;
			if (isAuto){
				// Multi-line packs chunks into ceil(chunks / lineNum) screens, then spreads them
				// evenly: 5 chunks with 2 rows fit 3 screens, and lines = ceil(5 / 3) = 2.
				screens = contentList.size()/lineNum;
				if(contentList.size()%lineNum!=0 || screens==0)screens++;
				lines = contentList.size()/screens;
				if(contentList.size()%screens!=0 || lines==0)lines++;
			}
			else {
				// Single-line gives each chunk its own screen; empty text still gets one screen.
				lines = 1;
				screens = contentList.size();
				if (screens == 0)screens++;
			}
		}
		else {// 左移
			// Left move treats the text as one line: width 300 over 128 gives 2 remainder 44, so 3
			// screens and tempWidths 44.
			lines = 1;
			screens = width / screenTempWidth;
			if (width % screenTempWidth != 0 || screens == 0)
				screens++;// 计算有几屏
			content[0] = str;
			tempWidths = width % screenTempWidth;// 左移屏幕宽度
		}
		
		// 照屏幕数量添加屏幕分割线
		relative_view.removeAllViews();
		LinearLayout.LayoutParams linearParams =
				(LinearLayout.LayoutParams) relative_content.getLayoutParams();
		// The first screen spans the full panel width, including any part, and each further screen
		// adds only text width, e.g. 128 + 2 * 96 = 320 for three clock screens.
		linearParams.width = screenWidth + (screens - 1) * screenTempWidth;
		linearParams.height = screenHeight;
		relative_content.setLayoutParams(linearParams);
		// One 1-px gray divider per screen boundary; layouts 21 and 31 shift it past the part
		// drawn before the text.
		if (screens > 1) {
			for (int i = 2; i <= screens; i++) {
				View v = new View(getActivity());
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
						1, LayoutParams.MATCH_PARENT);
				switch (partFlag) {
				case 11:
				case 12:
				case 13:
					relativeParams.leftMargin = (i - 1) * screenTempWidth;
					break;
				case 21:
					relativeParams.leftMargin = screenHeight + (i - 1)
							* screenTempWidth;
					break;
				case 31:
					relativeParams.leftMargin = 112 + (i - 1) * screenTempWidth;
					break;
				default:
					break;
				}
				v.setBackgroundColor(Color.GRAY);
				v.setLayoutParams(relativeParams);
				relative_view.addView(v);
			}
		}
		
		// Text views are rebuilt from scratch on each call, matching the dividers above.
		linear_textGroup.removeAllViews();
		// Left move shows the whole text in one single-line TextView, left to scroll in the
		// preview.
		if (displayMode == 1) {
			TextView newText = new TextView(getActivity());
			newText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			switch (textColor) {
			case 0:
				newText.setTextColor(Color.RED);
				break;
			case 1:
				newText.setTextColor(Color.YELLOW);
				break;
			case 2:
				newText.setTextColor(Color.GREEN);
				break;
			default:
				break;
			}

			LinearLayout.LayoutParams relativeParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			newText.setSingleLine(true);
			newText.setTypeface(typeFace);
			newText.setLayoutParams(relativeParam);
			newText.setText(content[0]);
			linear_textGroup.addView(newText);
		}
		else {
			// Each screen is a vertical column screenTempWidth wide holding up to `lines` chunks.
			// The index lines * j + i stops early when the chunks run out.
			for (int j = 0; j < screens; j++) {
				LinearLayout newLinear = new LinearLayout(getActivity());
				LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(screenTempWidth,
						LayoutParams.WRAP_CONTENT);
				newLinear.setLayoutParams(linearParam);
				newLinear.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < lines; i++) {
					if((lines*j+i)==contentList.size())break;
					TextView newText = new TextView(getActivity());
					newText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
					newText.setTypeface(typeFace);
					switch (textColor) {
					case 0:
						newText.setTextColor(Color.RED);
						break;
					case 1:
						newText.setTextColor(Color.YELLOW);
						break;
					case 2:
						newText.setTextColor(Color.GREEN);
						break;
					default:
						break;
					}

					LinearLayout.LayoutParams relativeParam = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Row spacing goes above every row except the first, so AupLen alone sets the
					// first row's position.
					if (isAuto && i!=0){
						relativeParam.topMargin = lineLen;
					}
					newText.setSingleLine(true);
					newText.setLayoutParams(relativeParam);
					newText.setText(contentList.get(lines*j+i));
					newLinear.addView(newText);
				}
				linear_textGroup.addView(newLinear);
			}
		}
		// The margin is applied last, after the group's children are rebuilt.
		setTextMargin();
	}
	
	/**
	 *  旋转屏幕
	 */
	private void rotateScreen() {
		// Same preconditions as the rotate button, checked again because intData and the
		// TextWatcher also call this method.
		if (lines==1 && partFlag==11 && isAuto==false){
			isRotate = true;
			rotate_linear.setVisibility(View.VISIBLE);
			norotate_content.setVisibility(View.GONE);
			int w = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			rotate_content.setText(content[0]);
			rotate_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			rotate_content.measure(w, h);
			// The measured height of rotate_content is used as the text's extent along the panel,
			// and screens is its ceiling over screenWidth, at least 1.
			int width = rotate_content.getMeasuredHeight();
			screens = width / screenWidth;
			if (width % screenWidth != 0 || screens == 0) {
				screens++;
			}
			
			Animation animation;
			
			// The container is screenHeight wide and screens * screenWidth tall; the -90° turn
			// about (screenHeight/2, screenHeight/2) lays it horizontally across the panel.
			LinearLayout.LayoutParams linear_params = (LinearLayout.LayoutParams) rotate_linear.getLayoutParams();
			linear_params.width = screenHeight;
			linear_params.height = screens*screenWidth;
			rotate_linear.setLayoutParams(linear_params);
			
			rotate_content.setText(content[0]);
			// With isRotate already true, these setters only restyle rotate_content and do not
			// call updateScreen.
			setTextColor(textColor);
			setTextSize(textSize);
			setTextTypeface(textTypeface);
			
			relative_rotate_view.removeAllViews();
			// Dividers run across the unrotated container every screenWidth and appear vertical
			// after the turn.
			if (screens > 1) {
				for (int i = 2; i <= screens; i++) {
					View v = new View(getActivity());
					RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					relativeParams.topMargin = (i-1)*screenWidth;
					v.setBackgroundColor(Color.GRAY);
					v.setLayoutParams(relativeParams);
					relative_rotate_view.addView(v);
				}
			}
			animation = new RotateAnimation(0, -90, screenHeight/2, screenHeight/2);
			// Zero duration with fillAfter applies the rotation immediately and keeps it.
			animation.setDuration(0);
			animation.setFillAfter(true);
			rotate_linear.setAnimation(animation);
		}
		else {
			Toast.makeText(getActivity(), "当前节目不允许竖屏操作", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 取消旋转
	 */
	private void cancleRotateScreen() {
		// isRotate must be cleared before setText, so the TextWatcher it fires takes the
		// updateScreen path and rebuilds the normal preview.
		isRotate = false;
		rotate_linear.clearAnimation();
		rotate_linear.setVisibility(View.GONE);
		norotate_content.setVisibility(View.VISIBLE);
		edit_content.setText(content[0]);
	}
	
	/**
	 * 设置文本区域
	 */
	private void setPart() {
		// Each case sizes the active image part, sets screenTempWidth from it, and rebuilds the
		// preview; layout codes outside the five cases change nothing.
		switch (partFlag) {
		case 11:
			image_part2.setVisibility(View.GONE);
			screenTempWidth = screenWidth;
			updateScreen(edit_content.getText().toString());
			break;
		case 12:
			RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) image_part2
					.getLayoutParams();
			relativeParam.width = screenHeight;
			relativeParam.height = screenHeight;
			image_part2.setImageResource(R.drawable.clock);
			image_part2.setLayoutParams(relativeParam);
			image_part2.setVisibility(View.VISIBLE);
			image_part1.setVisibility(View.GONE);
			screenTempWidth = screenWidth - screenHeight;
			updateScreen(edit_content.getText().toString());
			break;
		case 13:
			relativeParam = (RelativeLayout.LayoutParams) image_part2
					.getLayoutParams();
			relativeParam.width = 112;
			relativeParam.height = screenHeight;
			// Heights other than 32 and 48 get the 64-px time image; setTimeOrClock and
			// alertScreenInfo only allow 32, 48 or 64 here.
			if (screenHeight == 32)
				image_part2.setImageResource(R.drawable.time_32);
			else if (screenHeight == 48)
				image_part2.setImageResource(R.drawable.time_48);
			else
				image_part2.setImageResource(R.drawable.time_64);
			image_part2.setLayoutParams(relativeParam);
			image_part2.setVisibility(View.VISIBLE);
			image_part1.setVisibility(View.GONE);
			screenTempWidth = screenWidth - 112;
			updateScreen(edit_content.getText().toString());
			break;
		case 21:
			relativeParam = (RelativeLayout.LayoutParams) image_part1
					.getLayoutParams();
			relativeParam.width = screenHeight;
			relativeParam.height = screenHeight;
			image_part1.setImageResource(R.drawable.clock);
			image_part1.setLayoutParams(relativeParam);
			image_part1.setVisibility(View.VISIBLE);
			image_part2.setVisibility(View.GONE);
			screenTempWidth = screenWidth - screenHeight;
			updateScreen(edit_content.getText().toString());
			break;
		case 31:
			relativeParam = (RelativeLayout.LayoutParams) image_part1
					.getLayoutParams();
			relativeParam.width = 112;
			relativeParam.height = screenHeight;
			if (screenHeight == 32)
				image_part1.setImageResource(R.drawable.time_32);
			else if (screenHeight == 48)
				image_part1.setImageResource(R.drawable.time_48);
			else
				image_part1.setImageResource(R.drawable.time_64);
			image_part1.setLayoutParams(relativeParam);
			image_part1.setVisibility(View.VISIBLE);
			image_part2.setVisibility(View.GONE);
			screenTempWidth = screenWidth - 112;
			updateScreen(edit_content.getText().toString());
			break;
		}
	}
	
	/**
	 * @功能描述: 保存屏幕参数
	 */
	public void saveScreenInfo(){
		// Field order must match the indices read in intData. The edit text sits at index 19 and
		// may contain '^', so AupLen and lineLen are kept last.
		StringBuilder sb = new StringBuilder();
		sb.append(isRotate+"^");
		sb.append(textColor+"^");
		sb.append(textTypeface+"^");
		sb.append(textSize+"^");
		sb.append(upLen+"^");
		sb.append(displayMode+"^");
		sb.append(sticTime+"^");
		sb.append(speed+"^");
		sb.append(partFlag+"^");
		sb.append(lines+"^");
		sb.append(screens+"^");
		sb.append(screenWidth+"^");
		sb.append(screenHeight+"^");
		sb.append(screenTempWidth+"^");
		sb.append(jx+"^");
		sb.append(oe+"^");
		sb.append(smfs+"^");
		sb.append(js+"^");
		sb.append(isAuto+"^");
		sb.append(edit_content.getText().toString()+"^");
		sb.append(AupLen+"^");
		sb.append(lineLen+"");
		//在sd卡创建文件夹
		File screenInfoFilePath = new File(Environment.getExternalStorageDirectory().toString()+"/MTDZ1.0/"); 
		// mkdir creates only the last directory level, under the external storage root.
		if (screenInfoFilePath.exists() == false){
			screenInfoFilePath.mkdir();
		}
		//创建文件
		File screenInfoFile = new File(Environment.getExternalStorageDirectory().toString()+"/MTDZ1.0/screenInfoFile.txt");
		// A failure to create the file is only printed; the write below is attempted anyway.
		if (screenInfoFile.exists() == false){
			try {
				screenInfoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//写文件
		FileUtil.writeFile(sb.toString(),Environment.getExternalStorageDirectory().toString()+"/MTDZ1.0","screenInfoFile.txt");
	}

	/**
	 * 销毁方法
	 */
	@Override
	public void onDestroy() {
		// Saves settings on fragment destruction as well as in onDestroyView, so the record is
		// written on both callbacks.
		saveScreenInfo();
		super.onDestroy();
	}


	@Override
	public void onDestroyView() {
		// Saves while edit_content still holds the current text, before the view hierarchy is
		// released.
		saveScreenInfo();
		super.onDestroyView();
	}
}
