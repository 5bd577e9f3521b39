/*
 * Builds the channel list by pairing TopicList2Activity's CAT_IDS and CAT_NAMES entries by index,
 * shows it through ListViewChannelAdapter, and closes the screen from the back bar.
 */
package com.telretor.meione.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telretor.meione.R;
import com.telretor.meione.adapter.ListViewChannelAdapter;
import com.telretor.meione.entity.Channel;
import com.telretor.meione.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部频道 (from the channel home's add button): every topic category; a tap opens its list.
 */
public class TopicChannelActivity extends BaseActivity {

	private LinearLayout onBackLinear;
	private ListView lvChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_channel);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		((TextView) findViewById(R.id.txt_linear)).setText("全部频道");
		lvChannel = (ListView) findViewById(R.id.lv_channel);
		List<Channel> channels = new ArrayList<Channel>();
		// The loop follows CAT_IDS, so CAT_NAMES must have at least as many entries for the pairs
		// to line up.
		for (int i = 0; i < TopicList2Activity.CAT_IDS.length; i++) {
			Channel channel = new Channel();
			channel.setId(TopicList2Activity.CAT_IDS[i]);
			channel.setName(TopicList2Activity.CAT_NAMES[i]);
			channels.add(channel);
		}
		lvChannel.setAdapter(new ListViewChannelAdapter(this, channels, R.layout.channel_listitem));
	}

	@Override
	protected void initEvents() {
		onBackLinear.setOnClickListener(UIHelper.finish(this));
	}
}
