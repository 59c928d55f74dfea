/*
 * Connects a NewsReplyNewsDetailDialog to its layout. The constructor looks up each view by id,
 * casts it to the field's type and stores it on the target. It also sends clicks on the submit and
 * rtv_AIGet buttons to target.onClick through debouncing listeners. unbind undoes all of this, and
 * a second call throws.
 */
package com.pribevan.xsb_news.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_news.R;

public class NewsReplyNewsDetailDialog_ViewBinding implements Unbinder {
    private NewsReplyNewsDetailDialog target;

    /**
     * These two references are kept only so unbind can remove the click listeners.
     */
    private View rtvSubmitView;

    private View rtvAIGetView;

    @UiThread
    public NewsReplyNewsDetailDialog_ViewBinding(final NewsReplyNewsDetailDialog target, View source) {
        this.target = target;

        View view;
        target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", EditText.class);
        // findRequiredView throws if the id is missing from the layout, naming the field in the
        // message, so a layout that lacks a bound view fails here.
        view = Utils.findRequiredView(source, R.id.rtv_submit, "field 'rtv_submit' and method 'onClick'");
        target.rtv_submit = Utils.castView(view, R.id.rtv_submit, "field 'rtv_submit'", RoundTextView.class);
        rtvSubmitView = view;
        // The debouncing listener drops rapid repeat clicks, so one tap produces a single onClick
        // on the dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rtv_AIGet, "field 'rtv_AIGet' and method 'onClick'");
        target.rtv_AIGet = Utils.castView(view, R.id.rtv_AIGet, "field 'rtv_AIGet'", RoundTextView.class);
        rtvAIGetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.rtv_textCount = Utils.findRequiredViewAsType(source, R.id.rtv_textCount, "field 'rtv_textCount'", RoundTextView.class);
        target.rtv_hasInput_textCount = Utils.findRequiredViewAsType(source, R.id.rtv_hasInput_textCount, "field 'rtv_hasInput_textCount'", RoundTextView.class);
        target.imgOpenEmoji = Utils.findRequiredViewAsType(source, R.id.imgOpenEmoji, "field 'imgOpenEmoji'", ImageView.class);
        target.flEmojiContain = Utils.findRequiredViewAsType(source, R.id.flEmojiContain, "field 'flEmojiContain'", FrameLayout.class);
        // dialogView is bound as a plain View from the v_viewDrag id, so no cast is applied.
        target.dialogView = Utils.findRequiredView(source, R.id.v_viewDrag, "field 'dialogView'");
        target.mSelectImageRv = Utils.findRequiredViewAsType(source, R.id.rcv_select_image, "field 'mSelectImageRv'", RecyclerView.class);
        target.mSelectImageIv = Utils.findRequiredViewAsType(source, R.id.img_select_image, "field 'mSelectImageIv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewsReplyNewsDetailDialog target = this.target;
        // Clearing target first makes unbind run only once; calling it again throws instead of
        // nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_content = null;
        target.rtv_submit = null;
        target.rtv_AIGet = null;
        target.rtv_textCount = null;
        target.rtv_hasInput_textCount = null;
        target.imgOpenEmoji = null;
        target.flEmojiContain = null;
        target.dialogView = null;
        target.mSelectImageRv = null;
        target.mSelectImageIv = null;

        // The listeners are removed from the views before the references are dropped, so the views
        // no longer point back at the dialog.
        rtvSubmitView.setOnClickListener(null);
        rtvSubmitView = null;
        rtvAIGetView.setOnClickListener(null);
        rtvAIGetView = null;
    }
}
