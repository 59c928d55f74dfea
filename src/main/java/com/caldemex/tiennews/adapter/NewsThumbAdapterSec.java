/*
 * Fills a ListView with news rows taken from a caller-supplied list of NewsThumbModel, picking one
 * of six row layouts per item from its typeid. getItemViewType chooses the layout. getView either
 * inflates that layout and caches its child views in a matching holder stored as the view's tag,
 * or reuses a recycled view and reads that holder back. It then binds titles, relative times,
 * topic badges and Glide-loaded images. Taps on a row's left area, or on the two images of a
 * leader row, go with the row position to one listener, which getView attaches only while it is
 * non-null.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.List;

public class NewsThumbAdapterSec extends BaseAdapter {
    /**
     * getViewTypeCount returns this, and it must stay one more than the largest TYPE_ value (5
     * here), or ListView's recycle pool would be indexed out of range.
     */
    final int VIEW_TYPE = 6;
    /**
     * The TYPE_ values are numbered to match the model's typeid codes, so getItemViewType can pass
     * a typeid of 0 to 5 straight through.
     */
    final int TYPE_NORMAL = 1;
    final int TYPE_NOPIC = 0;
    final int TYPE_THREEPIC = 3;
    final int TYPE_BIGPIC = 2;
    final int TYPE_VIDEO = 4;
    final int TYPE_LEADER = 5; // 本地领导人的消息
    private Context m_context;
    private boolean m_connected;
    private int m_tags;
    /**
     * The caller's list reference is held, not a copy; getCount, getItemViewType and getView all
     * read it at call time, so its current contents decide what each position shows.
     */
    private List<NewsThumbModel> m_newsItemList;
    private LayoutInflater m_layoutInflater;
    /**
     * The single receiver for all row and image taps; it stays null until
     * setOnLeftItemClickListener is called.
     */
    private onLeftItemClickListener mLeftListener = null;
    private int screenWidth;
    private int mRightWidth;

    public NewsThumbAdapterSec(Context context, boolean connected,
                               List<NewsThumbModel> m_newsItemList) {
        // Both constructors share these four assignments; this one leaves mRightWidth at its
        // default of 0.
        m_context = context;
        m_connected = connected;
        this.m_newsItemList = m_newsItemList;
        // One inflater is created here and reused for every row inflated in getView.
        m_layoutInflater = LayoutInflater.from(m_context);
    }

    public NewsThumbAdapterSec(Context context, boolean connected,
                               List<NewsThumbModel> m_newsItemList, int rightwidth) {
        m_context = context;
        m_connected = connected;
        this.m_newsItemList = m_newsItemList;
        m_layoutInflater = LayoutInflater.from(m_context);

        // Only this constructor sets mRightWidth; otherwise it matches the first.
        mRightWidth = rightwidth;
    }

    @Override
    public int getCount() {
        // An empty list yields zero rows, so getView is never asked for a position.
        return m_newsItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_newsItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    /**
     * Maps the item's typeid to a row layout. The TYPE_ constants equal the typeid values, so
     * typeid 0 to 5 maps to itself; any other typeid shows as a text-only row. The result must stay
     * within 0 to getViewTypeCount() - 1, because ListView uses it to index its pool of recycled
     * views.
     */
    public int getItemViewType(int position) {
        int p = TYPE_NOPIC;
        switch (m_newsItemList.get(position).getTypeid()) {
            case 0:
                p = TYPE_NOPIC;
                break;
            case 1:
                p = TYPE_NORMAL;
                break;
            case 2:
                p = TYPE_BIGPIC;
                break;
            case 3:
                p = TYPE_THREEPIC;
                break;
            case 4:
                p = TYPE_VIDEO;
                break;
            case 5:
                p = TYPE_LEADER;
                break;
        }
        return p;
    }

    /**
     * ViewType的总长度
     */
    public int getViewTypeCount() {
        // getItemViewType returns values from 0 to 5, and all of them fall below this count of 6.
        return VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The anonymous click listeners below capture pos, so each binding reports the position
        // the view was last bound to.
        final int pos = position;
        int type = 0;
        // After the branch below, only the holder matching type is non-null; the later switch
        // reads only that one.
        ThumbViewHolderNormal normalViewHolder = null;
        ThumbViewHolderThreePic threePicViewHolder = null;
        ThumbViewHolderNoPic noPicViewHolder = null;
        ThumbViewHolderBigPic bigPicViewHolder = null;
        ThumbViewHolderVideo videoViewHolder = null;
        ThumbViewHolderLeader leaderViewHolder = null;
        type = getItemViewType(pos);
        // A null convertView means nothing can be recycled, so the layout for this type is
        // inflated and its children are looked up once.
        if (convertView == null) {
            switch (type) {
                case TYPE_NORMAL:
                    convertView = m_layoutInflater.inflate(
                            R.layout.item_newsnormal, null);
                    normalViewHolder = new ThumbViewHolderNormal();
                    normalViewHolder.addtime = (TextView) convertView
                            .findViewById(R.id.thumb_addtime);
                    normalViewHolder.m_title = (TextView) convertView
                            .findViewById(R.id.thumb_title);
                    normalViewHolder.m_picurl = (ImageView) convertView
                            .findViewById(R.id.thumb_pic);
                    normalViewHolder.m_label = (ImageView) convertView
                            .findViewById(R.id.thumb_label);
                    normalViewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);

                    // Storing the holder as the tag lets later recycles skip the findViewById
                    // lookups.
                    convertView.setTag(normalViewHolder);
                    break;
                case TYPE_NOPIC:
                    convertView = m_layoutInflater.inflate(
                            R.layout.item_newsnopic, null);
                    noPicViewHolder = new ThumbViewHolderNoPic();
                    noPicViewHolder.addtime = (TextView) convertView
                            .findViewById(R.id.thumb_addtime);
                    noPicViewHolder.m_title = (TextView) convertView
                            .findViewById(R.id.thumb_title);
                    noPicViewHolder.m_label = (ImageView) convertView
                            .findViewById(R.id.thumb_label);
                    noPicViewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);

                    convertView.setTag(noPicViewHolder);
                    break;
                case TYPE_BIGPIC:
                    convertView = m_layoutInflater.inflate(
                            R.layout.item_newsbigpic, null);
                    bigPicViewHolder = new ThumbViewHolderBigPic();
                    bigPicViewHolder.m_bigpic = (ImageView) convertView
                            .findViewById(R.id.big_pic);
                    bigPicViewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);

                    convertView.setTag(bigPicViewHolder);
                    break;
                case TYPE_THREEPIC:
                    convertView = m_layoutInflater.inflate(
                            R.layout.item_newsthreepic, null);
                    threePicViewHolder = new ThumbViewHolderThreePic();
                    threePicViewHolder.addtime = (TextView) convertView
                            .findViewById(R.id.thumb_addtime);
                    threePicViewHolder.m_title = (TextView) convertView
                            .findViewById(R.id.thumb_title);
                    threePicViewHolder.m_picurl1 = (ImageView) convertView
                            .findViewById(R.id.thumb_pic1);
                    threePicViewHolder.m_picurl2 = (ImageView) convertView
                            .findViewById(R.id.thumb_pic2);
                    threePicViewHolder.m_picurl3 = (ImageView) convertView
                            .findViewById(R.id.thumb_pic3);
                    threePicViewHolder.m_label = (ImageView) convertView
                            .findViewById(R.id.thumb_label);
                    threePicViewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);

                    convertView.setTag(threePicViewHolder);
                    break;
                case TYPE_VIDEO:
                    convertView = m_layoutInflater.inflate(R.layout.item_videonews, null);
                    videoViewHolder = new ThumbViewHolderVideo();
                    videoViewHolder.m_bigpic = (ImageView) convertView.findViewById(R.id.big_pic);
                    videoViewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
                    videoViewHolder.m_title = (TextView) convertView.findViewById(R.id.thumb_title);
                    videoViewHolder.addtime = (TextView) convertView.findViewById(R.id.thumb_addtime);

                    convertView.setTag(videoViewHolder);
                    break;
                case TYPE_LEADER:
                    convertView = m_layoutInflater.inflate(R.layout.item_leader, null);
                    leaderViewHolder = new ThumbViewHolderLeader();
                    leaderViewHolder.m_iv_sjsy = (ImageView) convertView.findViewById(R.id.iv_sjsy);
                    leaderViewHolder.m_iv_szsy = (ImageView) convertView.findViewById(R.id.iv_szsy);

                    convertView.setTag(leaderViewHolder);
                    break;
            }
        } else {
            // ListView only hands back a view created for the same view type, so casting the tag
            // to this type's holder matches what was stored at inflation.
            switch (type) {
                case TYPE_NORMAL:
                    normalViewHolder = (ThumbViewHolderNormal) convertView
                            .getTag();
                    break;
                case TYPE_NOPIC:
                    noPicViewHolder = (ThumbViewHolderNoPic) convertView.getTag();
                    break;
                case TYPE_BIGPIC:
                    bigPicViewHolder = (ThumbViewHolderBigPic) convertView.getTag();
                    break;
                case TYPE_THREEPIC:
                    threePicViewHolder = (ThumbViewHolderThreePic) convertView.getTag();
                    break;
                case TYPE_VIDEO:
                    videoViewHolder = (ThumbViewHolderVideo) convertView.getTag();
                    break;
                case TYPE_LEADER:
                    leaderViewHolder = (ThumbViewHolderLeader) convertView.getTag();
                    break;
            }
        }
        // This binding step runs for fresh and recycled views alike, so each value set here
        // overwrites what the previous item left in the view.
        switch (type) {
            case TYPE_NORMAL:
                // The raw addtime is passed through Utils.getTimeDiffString before display instead
                // of being shown as is.
                normalViewHolder.addtime.setText(Utils
                        .getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
                normalViewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());

                // getTopicid is checked for null before the > 0 comparison, which unboxes it. For
                // example, a topicid of null or 0 hides the badge and 7 shows it.
                if (m_newsItemList.get(position).getTopicid() != null && m_newsItemList.get(position).getTopicid() > 0) {
                    normalViewHolder.m_label.setVisibility(View.VISIBLE);
                } else {
                    normalViewHolder.m_label.setVisibility(View.GONE);
                }

                // ic_thumb shows until the picture arrives, and the loaded image fades in over it.
                Glide.with(m_context)
                        .load(m_newsItemList.get(pos).getPicUrl()) // 图片地址
                        .placeholder(R.drawable.ic_thumb) // 加载中显示的图片
                        .crossFade() // CPU花费较少、平滑过渡
                        .into(normalViewHolder.m_picurl);
                // A new listener is attached on each bind so the captured pos matches the item now
                // shown in this view.
                if (mLeftListener != null) {
                    normalViewHolder.item_left
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener is read again at tap time, so a later call with
                                    // null silences taps without rebinding.
                                    if (mLeftListener != null) {
                                        mLeftListener.onLeftItemClick(v, pos);
                                    }
                                }
                            });
                }
                break;
            case TYPE_NOPIC:
                // Text-only rows use the same topicid rule for the badge as the other layouts but
                // load no image.
                if (m_newsItemList.get(position).getTopicid() != null && m_newsItemList.get(position).getTopicid() > 0) {
                    noPicViewHolder.m_label.setVisibility(View.VISIBLE);
                } else {
                    noPicViewHolder.m_label.setVisibility(View.GONE);
                }
                noPicViewHolder.addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
                noPicViewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());

                if (mLeftListener != null) {
                    noPicViewHolder.item_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mLeftListener != null) {
                                mLeftListener.onLeftItemClick(v, pos);
                            }
                        }
                    });
                }
                break;
            case TYPE_THREEPIC:
                threePicViewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
                threePicViewHolder.addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
                // Visibility is set on every bind for this layout only; the other layouts leave
                // addtime visibility as inflated.
                threePicViewHolder.addtime.setVisibility(View.VISIBLE);

                if (m_newsItemList.get(position).getTopicid() != null && m_newsItemList.get(position).getTopicid() > 0) {
                    threePicViewHolder.m_label.setVisibility(View.VISIBLE);
                } else {
                    threePicViewHolder.m_label.setVisibility(View.GONE);
                }

                // The three slots load picUrl, picUrl2 and picUrl3 in that order, each with the
                // same placeholder.
                Glide.with(m_context).load(m_newsItemList.get(pos).getPicUrl()) // 图片地址
                        .placeholder(R.drawable.ic_thumb) // 加载中显示的图片
                        .crossFade() // CPU花费较少、平滑过渡
                        .into(threePicViewHolder.m_picurl1);
                Glide.with(m_context).load(m_newsItemList.get(pos).getPicUrl2()) // 图片地址
                        .placeholder(R.drawable.ic_thumb) // 加载中显示的图片
                        .crossFade() // CPU花费较少、平滑过渡
                        .into(threePicViewHolder.m_picurl2);
                Glide.with(m_context).load(m_newsItemList.get(pos).getPicUrl3()) // 图片地址
                        .placeholder(R.drawable.ic_thumb) // 加载中显示的图片
                        .crossFade() // CPU花费较少、平滑过渡
                        .into(threePicViewHolder.m_picurl3);
                if (mLeftListener != null) {
                    threePicViewHolder.item_left
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mLeftListener != null) {
                                        mLeftListener.onLeftItemClick(v, pos);
                                    }
                                }
                            });
                }
                break;
            case TYPE_BIGPIC:
                // Big-picture rows bind only the image, with no placeholder, title or time.
                Glide.with(m_context).load(m_newsItemList.get(pos).getPicUrl()) // 图片地址
                        .crossFade() // CPU花费较少、平滑过渡
                        .into(bigPicViewHolder.m_bigpic);
                if (mLeftListener != null) {
                    bigPicViewHolder.item_left
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mLeftListener != null) {
                                        mLeftListener.onLeftItemClick(v, pos);
                                    }
                                }
                            });
                }
                break;
            case TYPE_VIDEO:
                // Video rows load their cover image with no placeholder and also bind title and
                // time.
                Glide.with(m_context).load(m_newsItemList.get(pos).getPicUrl()) // 图片地址
                        .crossFade() // CPU花费较少、平滑过渡
                        .into(videoViewHolder.m_bigpic);
                videoViewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
                videoViewHolder.addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));

                if (mLeftListener != null) {
                    videoViewHolder.item_left
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mLeftListener != null) {
                                        mLeftListener.onLeftItemClick(v, pos);
                                    }
                                }
                            });
                }
                break;
            case TYPE_LEADER:
                // Leader rows have no text; the two images report to separate callbacks,
                // onLeftImgClick and onRightImgClick, with the same position.
                if (mLeftListener != null) {
                    leaderViewHolder.m_iv_sjsy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mLeftListener != null) {
                                mLeftListener.onLeftImgClick(v, pos);
                            }
                        }
                    });
                    leaderViewHolder.m_iv_szsy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mLeftListener != null) {
                                mLeftListener.onRightImgClick(v, pos);
                            }
                        }
                    });
                }
                break;
        }
        // The view returned here is either freshly inflated or recycled, and its holder tag
        // matches the type bound above.
        return convertView;
    }

    /**
     * Holder for the one-picture layout (TYPE_NORMAL); getView fills m_title, addtime, m_picurl,
     * m_label and item_left from item_newsnormal.
     */
    private class ThumbViewHolderNormal {
        TextView m_title;
        TextView addtime;
        ImageView m_picurl;
        ImageView m_label;    // 新闻热点TOPIC
        ImageView m_hitlabel;
        RelativeLayout rl_tips;
        RelativeLayout item_left;
        RelativeLayout item_right;
        LinearLayout m_ll_tag;
    }

    /**
     * Holder for video rows; all four fields are looked up from item_videonews.
     */
    private class ThumbViewHolderVideo {
        ImageView m_bigpic;

        TextView m_title;
        TextView addtime;

        RelativeLayout item_left;
    }

    /**
     * Holder for leader rows; it keeps only the two tappable images from item_leader.
     */
    private class ThumbViewHolderLeader {
        ImageView m_iv_sjsy;
        ImageView m_iv_szsy;

    }

    /**
     * Holder for big-picture rows; it keeps only the image and the tappable left area.
     */
    private class ThumbViewHolderBigPic {
        ImageView m_bigpic;
        RelativeLayout item_left;
    }

    /**
     * Holder for three-picture rows; getView fills the title, time, three images, badge and left
     * area from item_newsthreepic.
     */
    private class ThumbViewHolderThreePic {
        TextView m_title;
        TextView addtime;
        ImageView m_picurl1;
        ImageView m_picurl2;
        ImageView m_picurl3;
        ImageView m_label;  // 新闻热点TOPIC
        ImageView m_hitlabel;
        RelativeLayout rl_tips;
        RelativeLayout item_left;
        RelativeLayout item_right;
        LinearLayout m_ll_tag;
    }

    /**
     * Holder for text-only rows, which also covers any typeid outside 0 to 5; getView fills title,
     * time, badge and left area.
     */
    private class ThumbViewHolderNoPic {
        TextView m_title;
        TextView addtime;
        ImageView m_label;   // 新闻热点TOPIC
        ImageView m_hitlabel;
        RelativeLayout rl_tips;
        RelativeLayout item_left;
        RelativeLayout item_right;
        LinearLayout m_ll_tag;
    }

    /**
     * Tap callbacks, each given the tapped view and the adapter position. Row taps on every layout
     * except the leader row go to onLeftItemClick, and the two leader images go to onLeftImgClick
     * and onRightImgClick.
     */
    public interface onLeftItemClickListener {
        void onLeftItemClick(View v, int pos);
        void onLeftImgClick(View v, int pos);
        void onRightImgClick(View v, int pos);
    }

    /**
     * Only rows bound after this call get click handlers attached, since getView skips attaching
     * them while the listener is null.
     */
    public void setOnLeftItemClickListener(onLeftItemClickListener listener) {
        mLeftListener = listener;
    }

    public void setScreenWidth(int width) {
        screenWidth = width;
    }
}
