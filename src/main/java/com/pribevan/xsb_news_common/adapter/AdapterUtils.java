/*
 * Picks which video holder or banner holder in a RecyclerView should autoplay, with one static
 * scan for each kind. Each scan walks the attached child views, takes the matching holder from
 * each row and releases playback when a holder cannot play and shows less than 100px. Among the
 * playable holders it keeps the one with the largest visible height above 300px. The scans write
 * the adapter's mCurrentPlayingHolder or newsBannerViewPager2ViewHolder field, which is playback
 * state shared with the adapter. When no holder qualifies they return null.
 */
package com.pribevan.xsb_news_common.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.utils.LogUtils;
import com.pribevan.xsb_news_common.VideoPlayerViewManager;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsBannerViewPager2ViewHolder;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsBeanListAdapter;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsRecommendNewsVerticalViewHolder;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsVideoSinglePicViewHolder;

/**
 * des:
 * 自动播放功能在多个adapter中共用，提取出来作为公共工具方法
 */
public class AdapterUtils {
    /**
     * 在可见项中找出可播放且可见高度最大（超过300）的视频item
     *
     * @param layoutManager          列表管理器
     * @param rv                     列表
     * @param newsBeanListAdapter    adapter
     * @return 返回需要自动播放的item
     */
    public static NewsVideoSinglePicViewHolder findVideoItem(LinearLayoutManager layoutManager, RecyclerView rv, NewsBeanListAdapter newsBeanListAdapter) {
        // The positions are used only to count the visible rows. With an empty list both are
        // NO_POSITION (-1), which gives a count of 1, so getChildAt(0) returns null and the method
        // returns null.
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        //获取当前屏幕最后一个可见位置
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        NewsVideoSinglePicViewHolder autoPlayPresent = null, present;
        // 遍历可见项
        for (int i = 0; i < lastPosition - firstPosition + 1; i++) {
            View view = layoutManager.getChildAt(i);
            // A missing child ends the whole scan with null and drops any candidate already found,
            // instead of skipping that row.
            if (view == null) return null;
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(view);
            //对象可能是多个holder类型，先取出视频holder
            if (holder instanceof NewsVideoSinglePicViewHolder) {
                present = (NewsVideoSinglePicViewHolder) holder;
            } else if (holder instanceof NewsRecommendNewsVerticalViewHolder) {
                // A vertical recommended-news row holds its own video holder, which then competes
                // like a top-level video row.
                present = ((NewsRecommendNewsVerticalViewHolder) holder).getVideoHolder();
            } else {
                present = null;
            }
            // 不可播放且可见高度小于100，释放当前正在播放的holder
            if (present != null && !present.canPlay() && present.getVisibleHeight(rv) < 100) {
                LogUtils.log("-----------findVideoItem---------->");
                // This releases whatever video the singleton manager is playing, even if this row
                // is not the one playing it. The adapter's reference is then cleared so it does
                // not point at a released holder.
                VideoPlayerViewManager.getInstance().releaseCurrentVideo();
                newsBeanListAdapter.mCurrentPlayingHolder = null;
            }
            //判断holder是否可播放
            if (present != null && present.canPlay()) {
                int visibleHeight = present.getVisibleHeight(rv);
                // The best height is read again from the current winner on each pass. For example,
                // with visible heights 250, 400 and 350, the 250 row fails the 300 cutoff, 400
                // wins, and 350 does not beat 400.
                int largestHeight = autoPlayPresent != null ? autoPlayPresent.getVisibleHeight(rv) : 0;
                //判断holder中最大的可见高度
                if (visibleHeight > largestHeight) {
                    // 可见高度超过300才有效
                    if (visibleHeight > 300) {
                        autoPlayPresent = present;
                    }
                }
            }
        }
        // Returns null when no playable row shows more than 300px.
        return autoPlayPresent;
    }

    /**
     * 在可见项中找出可播放且可见高度最大（超过300）的轮播item
     *
     * @param layoutManager          列表管理器
     * @param rv                     列表
     * @param newsBeanListAdapter    adapter
     * @return 返回需要自动播放的item
     */
    public static NewsBannerViewPager2ViewHolder findBannerItem(LinearLayoutManager layoutManager, RecyclerView rv, NewsBeanListAdapter newsBeanListAdapter) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        //获取当前屏幕最后一个可见位置
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        NewsBannerViewPager2ViewHolder autoPlayPresent = null, present;
        // 遍历可见项
        for (int i = 0; i < lastPosition - firstPosition + 1; i++) {
            View view = layoutManager.getChildAt(i);
            // As in findVideoItem, a missing child returns null and drops any banner already
            // chosen.
            if (view == null) return null;
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(view);
            if (holder instanceof NewsBannerViewPager2ViewHolder) {
                present = (NewsBannerViewPager2ViewHolder) holder;
            } else {
                present = null;
            }

            // 不可播放且可见高度小于100，释放当前正在播放的holder
            if (present != null && !present.canPlay() && present.getVisibleHeight(rv) < 100) {
                // The release goes through the banner stored in the adapter, not through this
                // row's holder, and the stored field is then cleared.
                if (newsBeanListAdapter.newsBannerViewPager2ViewHolder != null) {
                    newsBeanListAdapter.newsBannerViewPager2ViewHolder.releaseCurrentVideo();
                }
                newsBeanListAdapter.newsBannerViewPager2ViewHolder = null;
            }

            //判断holder是否可播放
            if (present != null && present.canPlay() && present.canPlayCurrent()) {
                // A banner must also pass canPlayCurrent, so a banner whose current page cannot
                // play is never chosen, however much of it is visible.
                int visibleHeight = present.getVisibleHeight(rv);
                int largestHeight = autoPlayPresent != null ? autoPlayPresent.getVisibleHeight(rv) : 0;
                //判断holder中最大的可见高度
                if (visibleHeight > largestHeight) {
                    // 可见高度超过300才有效
                    if (visibleHeight > 300) {
                        autoPlayPresent = present;
                    }
                }
            }
        }
        // Returns null when no playable banner shows more than 300px.
        return autoPlayPresent;
    }
}
