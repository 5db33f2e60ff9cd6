/*
 * Runs the main screen that sends settings through RunnableUtil: a left drawer lists programs, and
 * the action bar offers time, Wi-Fi, brightness, frame and screen dialogs. Each dialog copies its
 * widget values into the activity's fields, and its confirm button passes those fields to a new
 * RunnableUtil. The start and end times are also saved to a text file on external storage and read
 * back the next time the time dialog opens. The drawer listener keeps isDirection_left current,
 * and both the menu icon animation and the home button use it to decide whether to open or close
 * the drawer.
 */
package com.example.netease;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.jaldelix.led.util.FileUtil;
import com.jaldelix.led.util.RunnableUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity  implements View.OnClickListener{ 
    /**
     * True only between onDrawerOpened and onDrawerClosed for the left drawer; it flips the icon
     * offset direction in onDrawerSlide and picks open or close for the home button.
     */
    private boolean isDirection_left = false;
    /**
     * The four time fields are loaded from the time file, changed live by the pickers and sent by
     * setTime, so they keep the last picked values even after the dialog is cancelled.
     */
    private int startHour = 0;
    private int startMin = 0;
    private int endHour = 0;
    private int endMin = 0;
    private String wifiName = "";
    private String wifiPsw = "";
    /**
     * Holds the last SeekBar progress; if OK is pressed without moving the bar, the value from an
     * earlier dialog is sent.
     */
    private int brightness = 0;
    /**
     * Spinner index from 0 to 9, where 0 is the no-style entry.
     */
    private int frame = 0;
    private DrawerLayout mDrawerLayout;
    /**
     * Set to the left drawer at start and to whichever drawer last slid; the home button acts only
     * when it is the left drawer.
     */
    private View showView;
    private LinearLayout leftLinear;
    private ListView mMenuListView;
    private MaterialMenuIcon mMaterialMenuIcon;
    private ImageButton addButton;
    private ImageButton deleteButton;
    private ContentFragment fragment;
    /**
     * Backs the drawer adapter directly, so onClick edits it in place and then notifies the
     * adapter.
     */
    private ArrayList<String> actList;
    /**
     * Message what 1 shows the password-length toast from alertSetWIFI; any other message is
     * ignored.
     */
    private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				Toast.makeText(MainActivity.this.getApplicationContext(), "密码长度要在8——64之间",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
    	};
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main); 
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuListView = (ListView) findViewById(R.id.left_menu);
        leftLinear=(LinearLayout) findViewById(R.id.left_drawer);
        showView=leftLinear;
        addButton=(ImageButton) findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        deleteButton=(ImageButton) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        fragment=new ContentFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        actList=new ArrayList<String>();
        actList.add("节目1");
        mMenuListView.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, actList));
        mMenuListView.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
                
        mMaterialMenuIcon = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        mDrawerLayout.setDrawerListener(new DrawerLayoutStateListener());

        // On a fresh start the first entry is checked and selected, which sets the title and
        // closes the drawer; on re-creation the saved state is left in place.
        mMenuListView.setItemChecked(0, true);
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            showView=drawerView;
            if(drawerView==leftLinear){
            // slideOffset runs 0 to 1 while opening and 1 to 0 while closing, so the value passed
            // goes 0 to 1 on opening and 1 to 2 on closing; for example, 0.25 while closing gives
            // 1.75.
            mMaterialMenuIcon.setTransformationOffset(
                    MaterialMenuDrawable.AnimationState.BURGER_ARROW,
                    isDirection_left ? 2 - slideOffset : slideOffset
            );
            	return ;
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        	if(drawerView==leftLinear){
               isDirection_left = true;
            	return ;
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        	if(drawerView==leftLinear){
               isDirection_left = false;               
               return ;
            }
        }
    }

    /**
     * Positions 2 to 5 also open the time, Wi-Fi, brightness and frame dialogs, so tapping the
     * third or later drawer entry opens a dialog. Every position sets the title to the 1-based
     * program number, such as 节目3 for position 2, and closes the drawer.
     */
    private void selectItem(int position) {
        Bundle args = new Bundle();
        switch (position) {
        case 0:
        	args.putInt("key", position);
            break;
        case 1:
        	args.putInt("key", position);
            break;
        case 2:
        	args.putInt("key", position);
        	alertSetTime();
            break;
        case 3:
        	args.putInt("key", position);
        	alertSetWIFI();
            break;
        case 4:
        	args.putInt("key", position);
        	alertSetBrightness();
            break;
        case 5:
        	args.putInt("key", position);
        	alertSetFrame();
            break;
        case 6:
        	args.putInt("key", position);
           
            break;
            
        }
        setTitle("节目"+(position+1));
        mDrawerLayout.closeDrawer(leftLinear);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id=item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Toggles the drawer from the tracked state rather than asking the DrawerLayout;
			// isDirection_left only changes when an open or close finishes, so a tap during a
			// slide uses the state before the slide began.
			if(showView==leftLinear)
	        {
	            if (!isDirection_left) {
	               mDrawerLayout.openDrawer(leftLinear);          
	            } else {
	                mDrawerLayout.closeDrawer(leftLinear);	            
	            }
	        }	        
	        break;
		case R.id.timing:
			// Each menu action builds a fresh RunnableUtil from the application context; no
			// instance is kept between calls.
			RunnableUtil run=new RunnableUtil(getApplicationContext());
			run.timing();
			break;
		case R.id.settime:
			alertSetTime();
			break;
		case R.id.setwifi:
			alertSetWIFI();
			break;
		case R.id.setbright:
			alertSetBrightness();
			break;
		case R.id.setframe:
			alertSetFrame();
			break;
		case R.id.setscreen:			
			fragment.alertScreenInfo();
			break;
		default:
			break;
		}
			       
        // Every handled case still falls through to the superclass result instead of returning
        // true.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mMaterialMenuIcon.syncState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Asks the fragment to save its screen info before the icon state and the superclass state
    	// are written.
    	fragment.saveScreenInfo();
        mMaterialMenuIcon.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addButton:
			// New names count from the current size, so with two entries the next is 节目3.
			actList.add("节目" + (actList.size() + 1));
			break;
		case R.id.deleteButton:
			// At least one entry always remains; delete does nothing when only one is left.
			if (actList.size() > 1) {
				actList.remove(actList.size() - 1);
			}
			break;
		}
		((ArrayAdapter<?>) mMenuListView.getAdapter()).notifyDataSetChanged();
	}
    
    
    /**
     * The file holds four integers joined by ^, such as 8^30^22^0 for 08:30 to 22:00. The
     * separator is escaped because split takes a regex in which ^ means start of input. When the
     * file is missing, the fields keep their current values, which start at 0.
     */
    private void alertSetTime(){
    	File dingshiInfoFile = new File(Environment.getExternalStorageDirectory().toString()
				+ "/MTDZ1.0/dingshiInfoFile.txt");
		if (dingshiInfoFile.exists()) {
			String[] info = FileUtil.readFile(Environment.getExternalStorageDirectory().toString()
					+ "/MTDZ1.0/dingshiInfoFile.txt").split("\\^");
			// Expects at least four numeric fields; a shorter or non-numeric file makes parseInt
			// or the array index throw before the dialog is shown.
			startHour = Integer.parseInt(info[0].trim());
			startMin = Integer.parseInt(info[1].trim());
			endHour = Integer.parseInt(info[2].trim());
			endMin = Integer.parseInt(info[3].trim());
		}
		 
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);		
    	View alertSetTimeView=LayoutInflater.from(this).inflate(R.layout.set_time_layout, null);
    	
    	TimePicker startTimePicker = (TimePicker) alertSetTimeView.findViewById(R.id.startPicker);
		startTimePicker.setIs24HourView(true);
		startTimePicker.setCurrentHour(startHour);
		startTimePicker.setCurrentMinute(startMin);
		// The listeners write to the activity fields on every change, so the fields follow the
		// pickers before any button is pressed.
		startTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						startHour = hourOfDay;
						startMin = minute;
						
					}
				});
		TimePicker endTimePicker = (TimePicker) alertSetTimeView.findViewById(R.id.endPicker);
		endTimePicker.setIs24HourView(true);
		endTimePicker.setCurrentHour(endHour);
		endTimePicker.setCurrentMinute(endMin);
		endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				endHour = hourOfDay;
				endMin = minute;
				
			}
		});
		builder.setView(alertSetTimeView);
		
		// Cancel passes -1 for all four times to RunnableUtil and writes nothing to the file.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RunnableUtil run=new RunnableUtil(getApplicationContext());
				run.setTime(-1, -1, -1, -1);				
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds the same caret-separated format that alertSetTime parses on the next
				// open.
				String info = startHour + "^" + startMin + "^" + endHour
						+ "^" + endMin;
				File dingshiInfoFilePath = new File(
						Environment.getExternalStorageDirectory().toString()
								+ "/MTDZ1.0/");
				// The folder and the file are created first, and then FileUtil.writeFile is given
				// the folder and the file name separately; a failure to create is only printed,
				// and the write and the send still run.
				if (!dingshiInfoFilePath.exists()) {
					dingshiInfoFilePath.mkdir();
				}
				File dingshiInfoFile = new File(
						Environment.getExternalStorageDirectory().toString()
								+ "/MTDZ1.0/dingshiInfoFile.txt");
				if (!dingshiInfoFile.exists()) {
					try {
						dingshiInfoFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileUtil.writeFile(info, Environment
						.getExternalStorageDirectory().toString()
						+ "/MTDZ1.0", "dingshiInfoFile.txt");

				RunnableUtil run=new RunnableUtil(getApplicationContext());
				run.setTime(startHour, startMin, endHour, endMin);				
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
    }
    /**
     * The dialog starts with empty fields each time; the entered values are kept in wifiName and
     * wifiPsw only after OK is pressed.
     */
    private void alertSetWIFI(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	View alertSetWIFIView=LayoutInflater.from(this).inflate(R.layout.set_wifi_layout, null);
    	final EditText edit_name=(EditText) alertSetWIFIView.findViewById(R.id.edit_name);
    	final EditText edit_psw=(EditText) alertSetWIFIView.findViewById(R.id.edit_psw);
		builder.setView(alertSetWIFIView);		
		builder.setNegativeButton("取消", null);		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				wifiName=edit_name.getText().toString().trim();
				wifiPsw=edit_psw.getText().toString().trim();
				// The trimmed password must be 8 to 64 characters inclusive; a 7-character
				// password posts message 1 and nothing is sent, while 8 to 64 characters send both
				// values.
				if(wifiPsw.length()<8||wifiPsw.length()>64){
					handler.sendEmptyMessage(1);
				}else {
					RunnableUtil run=new RunnableUtil(getApplicationContext());
					run.setWIFI(wifiName, wifiPsw);
				}				
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
    }
    private void alertSetBrightness(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	View alertSetBrightnessView=LayoutInflater.from(this).inflate(R.layout.set_brightness_layout, null);
    	SeekBar seekBar_bright=(SeekBar) alertSetBrightnessView.findViewById(R.id.seekBar_bright);
    	// Only onProgressChanged has a body; it stores each new progress value, whether the user
    	// or code moved the bar.
    	seekBar_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				brightness=progress;
				
			}
		});
		builder.setView(alertSetBrightnessView);		
		builder.setNegativeButton("取消", null);		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RunnableUtil run=new RunnableUtil(getApplicationContext());
				run.setBright(brightness);	
				
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
    }
    private void alertSetFrame(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	View alertSetFrameView=LayoutInflater.from(this).inflate(R.layout.set_frame_layout, null);
    	final Spinner spinner_frame=(Spinner) alertSetFrameView.findViewById(R.id.spinner_frame);
    	
    	// Ten entries, so the position sent by setFrame ranges from 0 to 9; entry 0 is the
    	// no-style option.
    	String[] frameStr = new String[] { " 无样式", "样式1", "样式2", "样式3", "样式4", "样式5", "样式6",
                "样式7", "样式8", "样式9" };    	
    	
    	ArrayAdapter<String> frameAdapter = new ArrayAdapter<String>(
    		this, android.R.layout.simple_spinner_dropdown_item, frameStr);
		spinner_frame.setAdapter(frameAdapter);
		
		
		spinner_frame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Colors the selected item's view red and keeps the spinner visible in both
				// callbacks; the chosen index is read only when OK is pressed.
				parent.setVisibility(View.VISIBLE);
				((TextView) view).setTextColor(Color.RED);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
				
			}
		});
		
		builder.setView(alertSetFrameView);		
		builder.setNegativeButton("取消", null);		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the spinner position at confirm time instead of tracking changes, so the
				// value sent is what is shown when OK is pressed.
				frame=spinner_frame.getSelectedItemPosition();
				RunnableUtil run=new RunnableUtil(getApplicationContext());
				run.setFrame(frame);	
				
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
    }
}
