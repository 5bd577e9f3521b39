/*
 * Backs a ListView of channels. getView inflates the row layout passed to the constructor only
 * when no recycled row is given, caches its four views in a ListItemView stored as the row's tag,
 * and fills the name, today's post count, last post title and icon from the Channel at that
 * position. Icons load through a BitmapManager that shows a loading bitmap decoded once in the
 * constructor, and tapping an icon opens that channel's topic list.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telretor.meione.R;
import com.telretor.meione.entity.Channel;
import com.telretor.meione.utils.BitmapManager;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;

import java.util.List;

public class ListViewChannelAdapter extends MyBaseAdapter {
    private Context context;

    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    static class ListItemView { // 自定义控件集合
        public ImageView channelThumb;
        public TextView channelName;
        public TextView newTopic;
        public TextView channelUpdate;
    }

    /**
     * Held by reference, not copied; a null list counts as zero rows.
     */
    private List<Channel> listItems;// 数据集合
    private BitmapManager bmpManager;

    public ListViewChannelAdapter(Context context, List<Channel> data,
                                int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
        this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.widget_dface_loading));
    }

    @Override
    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0, so code that needs a Channel
     * must read it from the list or from a view's tag.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // Inflating with a null parent means the inflater does not apply the root layout params
        // declared in the row XML.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.channelThumb = (ImageView) convertView
                    .findViewById(R.id.channel_listitem_thumb);
            listItemView.channelName = (TextView) convertView
                    .findViewById(R.id.channel_listitem_name);
            listItemView.newTopic = (TextView) convertView
                    .findViewById(R.id.channel_listitem_newtopic);
            listItemView.channelUpdate = (TextView) convertView
                    .findViewById(R.id.channel_listitem_update);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Channel channel = listItems.get(position);
        //设置攻略名字
        listItemView.channelName.setText(channel.getName());
        listItemView.channelName.setTag(channel);
        //设置更新数量
        listItemView.channelUpdate.setText(Integer.toString(channel.getTodayposts()));
        // 设置最新话题标题
        listItemView.newTopic.setText(channel.getLastpost());
        // 设置攻略显示的图标
        String faceURL = channel.getIcon();
        // Only a non-empty icon URL starts a load; otherwise the default drawable is set at once,
        // which also replaces any icon left on a recycled row.
        if (faceURL != null &&!StringUtils.isEmpty(faceURL)) {
            bmpManager.loadBitmap(faceURL, listItemView.channelThumb);
        } else {
            listItemView.channelThumb.setImageResource(R.drawable.img_persion_default);
        }
        listItemView.channelThumb.setOnClickListener(linkViewClickListener);
        // This Channel tag is what linkViewClickListener casts back to read the channel id.
        listItemView.channelThumb.setTag(channel);
        return convertView;
    }

    // 跳转攻略列表详情
    private View.OnClickListener linkViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Navigates only when isLinkViewClick() returns false, to the tapped channel's list.
            if (!isLinkViewClick()) {

                UIHelper.showTopicList(context, ((Channel) v.getTag()).getId());
            }
        }
    };
}
