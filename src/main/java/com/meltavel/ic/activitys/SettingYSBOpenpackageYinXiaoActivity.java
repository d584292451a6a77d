/*
 * Shows a picker screen of seven named sounds, each with a clip behind it. onCreate fills in the
 * title and injects the annotated views. It wires the back button, opens an ObjectCache named
 * "SETTING", binds SoundAdapter to soundNames, and then calls loadSounds. loadSounds fills a
 * SoundPool and installs the row click handler. That handler marks the tapped row as selected and
 * plays the clip at the same index. The pool lives from loadSounds until onDestroy releases it.
 */
package com.meltavel.ic.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.common.ObjectCache;
import com.meltavel.ic.app.BaseActivity;

import java.util.HashMap;

public class SettingYSBOpenpackageYinXiaoActivity extends BaseActivity {

	private TextView titleText;
	/**
	 * Filled by ViewUtils.inject in onCreate; it is null before that call.
	 */
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	
	@ViewInject(R.id.listview_openpackage)
	private ListView soundList;
	
	private SoundPool soundPool;
	private HashMap<String, Boolean> selectedStates;
	private int outgoingSoundId;
	private ObjectCache storage;
	private SoundAdapter adapter;
	private Context context; 
	/**
	 * Order matters: index i here names the clip at musics[i] in loadSounds and the row at
	 * position i.
	 */
	String[] soundNames = {"Duang~(默认)","喇叭","亮晶晶","么么哒","魂斗罗","水泡","鸭子"};
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_yaoshibao_openpackage_yinxiao);
		context = this;
		titleText = (TextView) findViewById(R.id.rl_title).findViewById(R.id.title);
		titleText.setText("钥匙包");
		// Must run before backLayout is used below and before initAdapter touches soundList, since
		// both are injected fields.
		ViewUtils.inject(this);
		backLayout.setOnClickListener(this);
		storage = new ObjectCache(context, "SETTING");
		initAdapter();
		loadSounds();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	@SuppressLint("UseSparseArrays") private void loadSounds(){
		// Up to 10 streams may play at once, routed to the system audio stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    	//not use
		outgoingSoundId = soundPool.load(this, R.raw.outgoing, 1);
    	int music1=soundPool.load(this, R.raw.openpackage_1, 1);
    	int music2=soundPool.load(this, R.raw.openpackage_2, 1);
    	int music3=soundPool.load(this, R.raw.openpackage_3, 1);
    	int music4=soundPool.load(this, R.raw.openpackage_4, 1);
    	int music5=soundPool.load(this, R.raw.openpackage_5, 1);
    	int music6=soundPool.load(this, R.raw.openpackage_6, 1);
    	int music7=soundPool.load(this, R.raw.openpackage_7, 1);
    	
    	// Holds pool sample IDs in display order, so position 0 plays openpackage_1 and position 6
    	// plays openpackage_7.
    	final int[] musics={music1,music2,music3,music4,music5,music6,music7};
    	

		    	 selectedStates=new HashMap<String, Boolean>();

					soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Tapping the row that is already selected does nothing, so its sound
							// is not replayed.
							if (!view.isSelected()) {
								// Only the row views currently attached are visited, because the
								// ListView recycles its child views.
								for (int i = 0; i < parent.getChildCount(); i++) {
									parent.getChildAt(i).setSelected(false);
								}
								view.setSelected(true);
								// Plays at full left and right volume, priority 0, no loop, normal
								// rate; the ListView has no header, so position maps straight onto
								// musics.
								soundPool.play(musics[position], 1, 1, 0, 0, 1);
							}
						}
					});

	}

	private void initAdapter() {
		adapter = new SoundAdapter();
		soundList.setAdapter(adapter);
	}
	/**
	 * A single holder shared by every getView call; it is overwritten for each row.
	 */
	ViewHolder holder;
	class SoundAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return soundNames.length;
		}
		

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "InflateParams" }) @Override
		public View getView(int position, View convertView,  ViewGroup parent) {
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder is stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_ysb_opendoor_yinxiao, parent, false);
				holder.nameText = (TextView) convertView.findViewById(R.id.ysb_yinxiaoName);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.ysb_duihao);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row keeps its old text until this line replaces it with the name for the
			// new position.
			holder.nameText.setText(soundNames[position]);
			
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	public class ViewHolder{
		public TextView nameText;
			public ImageView checkIcon;
	}
}
