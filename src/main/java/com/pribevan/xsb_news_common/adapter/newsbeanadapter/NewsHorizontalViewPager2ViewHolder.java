/*
 * Shows one news item's column_news_list as horizontally swiped pages in a ViewPager2, each page a
 * grid RecyclerView, with a row of radio-button indicators that follows the selected page.
 * bindData splits the list into pages of itemSize * displayMode items, resets the pager to
 * wrap-content height, hands the pages to the inner ViewPagerAdapter and rebuilds one indicator
 * per page. In mode 2 the page adapter measures a page's grid height once after layout, and
 * onPageScrolled then moves the pager height between that height and half of it as pages with two
 * rows or one row are swiped. A grid click passes through a double-click guard to the listener
 * from setItemClickListener, then to the static tracking helpers that send analytics events.
 * setDisplayMode must be called before bindData, because the mode fixes both page size and column
 * count.
 */
package com.pribevan.xsb_news_common.adapter.newsbeanadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.daily.news.analytics.Analytics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.Lists;
import com.pribevan.adapter.BaseRecycleViewHolder;
import com.pribevan.adapter.BaseRecyclerAdapter;
import com.pribevan.listener.OnItemClickListener;
import com.pribevan.mvp.BaseFragment;
import com.pribevan.mvp.BaseTitleFragment;
import com.pribevan.mvp.news_title.MainTabBean;
import com.pribevan.mvp.utils.ClickTracker;
import com.pribevan.utils.DensityUtil;
import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_news_common.R;
import com.pribevan.xsb_news_common.bean.NewsBean;
import com.pribevan.xsb_news_common.bean.NewsTab;
import com.pribevan.xsb_news_common.utils.GlideAppUtils;
import com.pribevan.xsb_news_common.utils.NewsCommonUtils;

import java.util.List;

/**
 * 描 述：从上往下，从左到右摆放item的ViewHolder
 */
public class NewsHorizontalViewPager2ViewHolder extends NewsNoPicViewHolder {
    private final ViewPager2 viewPager;
    private final RadioGroup pointGroup;
    private final int pointStyle;
    private OnItemClickListener<NewsBean> itemClickListener;
    public int itemSize;//每行呈现的item数量
    /**
     * Read by bindData, the page adapter and the item decoration; bindData also multiplies
     * itemSize by it, so a mode 2 page holds up to two rows.
     */
    private int displayMode = 1;// 1、每页一行 2、每页最多两行，每行custom_show_num个
    ViewPagerAdapter pagerAdapter;
    /**
     * Pixel height of a two-row page, or -1 until it is known; bindData sets it back to -1, and
     * the post in onBindViewHolder fills it only in mode 2 with more than one page.
     */
    int measuredHeight = -1;
    int lastPosition = -1;
    /**
     * Span count of the grid bound last; every page writes this single holder field.
     */
    int currentShowNum;
    RoundedCorners roundedCorners;
    /**
     * Title length above which the two-argument RoundTextView setText overload receives this
     * limit.
     */
    int textLength;

    NewsHorizontalViewPager2ViewHolder(View view, int adapterStyle) {
        super(view, adapterStyle);
        textLength = view.getResources().getInteger(R.integer.NewsHorizontalViewPagerViewHolder_textLength);
        viewPager = view.findViewById(R.id.mvp_horizontal);
        // Turns off nested scrolling on the pager's own inner RecyclerView (child 0) and on the
        // pager, so vertical scrolling goes to the outer list; these calls need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewPager.getChildAt(0).setNestedScrollingEnabled(false);
            viewPager.setNestedScrollingEnabled(false);
        }
        pointGroup = view.findViewById(R.id.ll_point);
        pointStyle = resources.getInteger(R.integer.news_NewsHorizontalViewPager2ViewHolder_point_style);
        itemSize = resources.getInteger(R.integer.NewsHorizontalViewPagerViewHolder_ItemSize);
        int custom = (int) view.getResources().getDimension(R.dimen.new_news_list_img_radios);
        // Glide's RoundedCorners rejects a radius that is not positive, so a zero or negative
        // dimension falls back to 1 pixel.
        roundedCorners = new RoundedCorners(custom > 0 ? custom : 1);
        viewPager.setAdapter(pagerAdapter = new ViewPagerAdapter());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A positionOffset of 0 means the swipe has settled, so the height changes only
                // mid-swipe and only after measuredHeight is known.
                if (measuredHeight != -1 && displayMode == 2 && pagerAdapter.getItemCount() > 1 && positionOffset != 0) {//判断不等于0是为了判断是否结束
                    int nextPosition = position + 1;//将要初始化化的位置
                    if (nextPosition < pagerAdapter.pages.size()) {
                        int currentTotalSize = pagerAdapter.pages.get(position).size();
                        // A page with more than custom_show_num items has two rows and gets the
                        // full height, otherwise half; e.g. custom_show_num 4 and measuredHeight
                        // 400 give 400 for 6 items and 200 for 3, and at offset 0.25 from the
                        // first page to the second the height is 400*0.75 + 200*0.25 = 350.
                        int currentHeight = currentTotalSize > pagerAdapter.bean.custom_show_num ? measuredHeight : measuredHeight / 2;
                        int nextTotalSize = pagerAdapter.pages.get(nextPosition).size();
                        int nextHeight = nextTotalSize > pagerAdapter.bean.custom_show_num ? measuredHeight : measuredHeight / 2;
                        int finalHeight = (int) (currentHeight * 1f * (1 - positionOffset) + nextHeight * positionOffset);
                        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                        layoutParams.height = finalHeight;
                        viewPager.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Index check, since the selected page can outrun the indicator count while a
                // rebind is in progress.
                if (pointGroup.getChildCount() > 0 && position < pointGroup.getChildCount()) {
                    View childAt = pointGroup.getChildAt(position);
                    if (childAt instanceof RadioButton) {
                        ((RadioButton) childAt).setChecked(true);
                    }
                }
            }
        });
    }

    @Override
    public void bindData(int position, NewsBean item) {
        super.bindData(position, item);
        pagerAdapter.setBean(item);
        // In mode 2 the row width comes from the item itself; otherwise it comes from the
        // resource.
        itemSize = displayMode == 2 ? item.custom_show_num : resources.getInteger(R.integer.NewsHorizontalViewPagerViewHolder_ItemSize);
        // Guava gives consecutive views of the list; e.g. 10 items, custom_show_num 4 and mode 2
        // give pages of 8 and 2, and a size that is not positive throws IllegalArgumentException.
        List<List<NewsBean>> listList = item.column_news_list == null ? null : Lists.partition(item.column_news_list, itemSize * displayMode);
        // Clears the old measurement and height so a recycled holder is measured again for the new
        // item.
        measuredHeight = -1;
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewPager.setLayoutParams(layoutParams);
        pagerAdapter.setPageList(listList);
        pointGroup.removeAllViews();
        int size = listList == null ? 0 : listList.size();

        if (size > 0) {
            int i1 = 0;
            while (i1 < size) {
                // One indicator per page; pointStyle 0 picks the line layout, and any other value
                // picks the point layout.
                View inflate = LayoutInflater.from(itemView.getContext()).inflate(pointStyle == 0 ?
                        R.layout.news_item_viewpager_item_point_line_no_radius : R.layout.news_item_viewpager_item_point_line_point, pointGroup, false);
                pointGroup.addView(inflate);
                i1++;
            }
            // getChildAt returns null when the kept current page is past the new count, and the
            // instanceof check then skips it.
            View childAt = pointGroup.getChildAt(viewPager.getCurrentItem());
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setChecked(true);
            }
        }
        // A single page shows no indicators.
        NewsCommonUtils.setVisibility(pointGroup, pointGroup.getChildCount() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isShowLl_zanGone(NewsBean item) {
        return false;
    }

    void loadImage(ViewGroup parent, ImageView ivThumbnail, String url) {
        if (ivThumbnail == null) return;
        GlideAppUtils.disPlay(ivThumbnail.getContext(), url, ivThumbnail);
    }

    /**
     * Returns this for chaining; call it before bindData.
     */
    public NewsHorizontalViewPager2ViewHolder setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    public NewsHorizontalViewPager2ViewHolder setItemClickListener(OnItemClickListener<NewsBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {
        /**
         * Both are set by bindData before notifyDataSetChanged, and every page reads them.
         */
        List<List<NewsBean>> pages;
        NewsBean bean;

        public class ViewHolder extends RecyclerView.ViewHolder {
            RecyclerView recyclerView;
            GridLayoutAdapter adapter;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                recyclerView = itemView.findViewById(R.id.rlvContent);
                recyclerView.setNestedScrollingEnabled(false);
                // Despite its name, this holds a 15dp vertical gap in pixels.
                int color = DensityUtil.dp2px(itemView.getContext(), 15);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int childAdapterPosition = parent.getChildAdapterPosition(view);
                        if (displayMode == 2) {
                            // In mode 2 positions from custom_show_num on are in the second row,
                            // so only they get the top gap; the outer bean is read at layout time.
                            if (childAdapterPosition >= bean.custom_show_num) {
                                outRect.set(0, color, 0, 0);
                            } else {
                                outRect.set(0, 0, 0, 0);
                            }
                        } else {
                            outRect.set(0, 0, 0, 0);
                        }
                    }
                });
                adapter = new GridLayoutAdapter();
                // Runs only when a listener is set and the click is not a double click; this is
                // the page holder, so tracking gets the outer row position and the page index.
                adapter.setOnItemClickListener((v, newsBean, position) -> {
                    if (itemClickListener != null) {
                        if (ClickTracker.isDoubleClick()) return;
                        itemClickListener.onItemClick(v, newsBean, position);
                        trackRecommendClick(NewsHorizontalViewPager2ViewHolder.this, this, newsBean, v);
                    }
                });
            }
        }

        public class GridLayoutAdapter extends BaseRecyclerAdapter<NewsBean, BaseRecycleViewHolder> {
            /**
             * Separate from the pager adapter's bean; onBindViewHolder copies it in before
             * setData, and setViewData needs it for the title colour.
             */
            NewsBean bean;
            public GridLayoutAdapter() {
                super(R.layout.news_layout_news_list_horizontal_viewpager2_img_text);
            }

            @Override
            protected void setViewData(BaseRecycleViewHolder holder, NewsBean item, int position) {
                ImageView civ_horizontal = (ImageView) holder.getView(R.id.civ_horizontal);
                Glide.with(civ_horizontal.getContext()).load(item.getImagePic())
                        .error(R.mipmap.topic_defalut_pic)
                        .placeholder(R.mipmap.topic_defalut_pic)
                        .apply(RequestOptions.bitmapTransform(roundedCorners))
                        .into(civ_horizontal);
                //解决图片描述中如果包含\n字符，在textView中不换行问题
                String title = item.list_title;
                // Turns a literal backslash-n sequence in the title into a real line break.
                if (title.contains("\\n")) {
                    title = title.replace("\\n", "\n");
                }
                RoundTextView tv_horizontalTitle = (RoundTextView) holder.getView(R.id.tv_horizontalTitle);
                // list_title_color_style 1 uses the list title colour; any other value uses white.
                tv_horizontalTitle.setTextColor(ResourcesCompat.getColor(holder.itemView.getResources(),this.bean.list_title_color_style==1 ? R.color.news_listTitleTextColor:R.color.white,null));
                // Measured with the inherited stringLength and compared against textLength.
                int stringLength = stringLength(title);
                if (stringLength > textLength) {
                    tv_horizontalTitle.setText(title, textLength);
                } else {
                    tv_horizontalTitle.setText(title);
                }
                item.isUseSelfChannelId = true;// 设置为使用自身的频道id
            }

            public void setBean(NewsBean bean) {
                this.bean = bean;
            }
        }


        public ViewPagerAdapter() {

        }

        @Override
        public int getItemCount() {
            // Null pages count as zero pages.
            return pages == null ? 0 : pages.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.news_item_news_list_horizontal_layout_viewpager2_item_recyclerview, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            List<NewsBean> newsBeans = pages.get(position);
            holder.adapter.setBean(bean);
            holder.adapter.setData(newsBeans);
            if (displayMode == 2) {
                // Mode 2 uses custom_show_num columns; otherwise a lone page shrinks to its item
                // count, e.g. 2 items with itemSize 4 give 2 columns that share the width, while
                // several pages keep itemSize so columns line up across pages.
                currentShowNum = bean.custom_show_num;
            } else {
                currentShowNum = getItemCount() > 1 ? itemSize : Math.min(newsBeans.size(), itemSize);
            }
            // A new layout manager on each bind lets the span count change between pages.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(NewsHorizontalViewPager2ViewHolder.this.itemView.getContext(),
                    currentShowNum);
            holder.recyclerView.setLayoutManager(gridLayoutManager);
            holder.recyclerView.setAdapter(holder.adapter);
            // Posted so the grid has been laid out before it is measured; the -1 check means only
            // the first page laid out after bindData sets the value.
            holder.recyclerView.post(() -> {
                if (measuredHeight == -1 && displayMode == 2 && getItemCount() > 1) {
                    measuredHeight = holder.recyclerView.getMeasuredHeight();
                    // A one-row page measures half the two-row height, so it is doubled; e.g. 3
                    // items with custom_show_num 4 measuring 200 give 400.
                    if (newsBeans.size() <= bean.custom_show_num) {
                        measuredHeight *= 2;
                    }
                }
            });
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setPageList(List<List<NewsBean>> pages) {
            this.pages = pages;
            notifyDataSetChanged();
        }

        public void setBean(NewsBean bean) {
            this.bean = bean;
        }

    }

    public static void trackServiceClick(Context context, NewsBean bean, String channel_id_self) {
        // Sends only when the application tag stored under recommended_track_point_by_service is
        // the Integer 1.
        Object tag = XSBCoreApplication.getInstance().getTag(R.id.recommended_track_point_by_service, false);
        if (tag instanceof Integer && (int) tag == 1) {
            Analytics.create(context, "30001", channel_id_self, false).name("点击服务")
                    .selfObjectID(bean.id_2)
                    .objectID(bean.mlf_id)

                    .serviceID(bean.id_2)
                    .serviceName(bean.list_title)
                    .build().send();
        }
    }

    /**
     * 在fragment无tab时也能上报埋点
     */
    public static void trackRecommendClick(RecyclerView.ViewHolder parent, RecyclerView.ViewHolder holder, Object itemData, View view) {
        // Any other item type sends nothing.
        if (itemData instanceof NewsBean) {
            NewsBean newsBean = (NewsBean) itemData;
            // Looks for a BaseTitleFragment with a tab bean on the attached fragment, then its
            // parent, then its grandparent, and stops at the first non-null result.
            Fragment findAttachFragmentByView = BaseFragment.findAttachFragmentByView(view);
            MainTabBean mainTabBean = null;
            if (findAttachFragmentByView instanceof BaseTitleFragment) {
                mainTabBean = ((BaseTitleFragment) findAttachFragmentByView).getMainTabBean();
            }
            if (mainTabBean == null && findAttachFragmentByView != null) {
                if (findAttachFragmentByView.getParentFragment() instanceof BaseTitleFragment) {
                    mainTabBean = ((BaseTitleFragment) findAttachFragmentByView.getParentFragment()).getMainTabBean();
                }
            }

            if (mainTabBean == null && findAttachFragmentByView != null
                    && findAttachFragmentByView.getParentFragment() != null) {
                if (findAttachFragmentByView.getParentFragment().getParentFragment() instanceof BaseTitleFragment) {
                    mainTabBean = ((BaseTitleFragment) findAttachFragmentByView.getParentFragment().getParentFragment()).getMainTabBean();
                }
            }


            // With no tab found, a fixed home-page label is used as the channel.
            String channel_id_self = mainTabBean == null ? "首页" : mainTabBean.tabName;
            //埋点
            Analytics.create(view.getContext(), "C0001", channel_id_self, false)
                    .name("推荐位点击")
                    .objectID(newsBean.mlf_id)
                    .selfObjectID(newsBean.id_2)
                    .classID(newsBean.channel_id)
                    .classShortName(newsBean.channel_name)
                    .objectShortName(newsBean.list_title)
                    .ilurl(newsBean.url)
                    .build().send();
            // Joins channel name, outer list position and page index, e.g. "name-3-1"; the last
            // part is the page, not the item within the grid.
            String positionDescribe = ((NewsBean) itemData).channel_name + "-" + parent.getAdapterPosition() + "-" + holder.getAdapterPosition();
            NewsTab newsTab = new NewsTab();
            newsTab.id = newsBean.channel_id;
            newsTab.name = newsBean.channel_name;
            NewsBeanListAdapter.recommendDataStatisticsNew(view.getContext(), "普通推荐位", positionDescribe, channel_id_self, newsBean, newsTab);

            // Also sends the service event, subject to the application tag check.
            trackServiceClick(view.getContext(), newsBean, channel_id_self);
        }
    }
}
