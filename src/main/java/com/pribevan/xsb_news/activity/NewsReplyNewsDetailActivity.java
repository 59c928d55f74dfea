/*
 * Collects a comment or a reply in a text box, checks its length and submits it through the
 * presenter, either as a community comment (type 1) or as a news comment. initView reads the
 * intent extras, builds one of the two request objects and adds a text watcher. The watcher cuts
 * input to the maximum length and enables submit only once the minimum is reached. onClick fills
 * that request with the editor's content and passes it to presenter.submitNewsComment. The reply
 * comes back through commentSuccess or commentFail, both tied to request code 1. An emoji panel,
 * built from stored JSON or JSON fetched over the network, writes into the same editor, and the
 * background fades in on entry and is hidden on finish.
 */
package com.pribevan.xsb_news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.daily.news.analytics.Analytics;

import com.pribevan.application.NewsApplication;
import com.pribevan.commone.listener.SimpleOnTextWatchListener;
import com.pribevan.community.presenter.CommunityVideoFragmentPresenter;
import com.pribevan.community.request.CommunityCommentRequest;
import com.pribevan.mvp.BaseActivity;
import com.pribevan.mvp.utils.ClickTracker;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.StatusBarUtils;
import com.pribevan.utils.DensityUtil;
import com.pribevan.utils.EmojiUtils;
import com.pribevan.utils.KeyBoartUtils;
import com.pribevan.utils.ToastUtils;
import com.pribevan.utils.Utils;
import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_core_net.annotation.MvpNetResult;
import com.pribevan.xsb_core_net.basebean.BaseResponse;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.presenter.NewsCommentPresenter;
import com.pribevan.xsb_news.request.GetNewsCommentRequest;
import com.pribevan.xsb_news_common.bean.NewsBean;
import com.pribevan.xsb_statistics.SWUtil;

import java.util.Locale;

/**
 * 新闻回复界面
 *
 * @params IS_COMMENT_TO_REPLAY  是否 评论列表 跳转到该 回复界面的标志
 */
@Deprecated
public class NewsReplyNewsDetailActivity extends BaseActivity<NewsCommentPresenter>
    implements KeyBoartUtils.InitKeyboardListener {
    /**
     * 提交评论内容限制字数
     */
    int maxInputLength = 200;
    /**
     * 最少可以输入的字符数
     */
    int minInputLength = 5;

    /**
     * Injected by Butter Knife by resource id; the text watcher, the emoji panel callbacks and the
     * submit handler all read or write et_content.
     */
    @BindView(R.id.et_content)
    EditText et_content;
    @BindView(R.id.rtv_submit)
    RoundTextView rtv_submit;
    @BindView(R.id.rtv_textCount)
    RoundTextView rtv_textCount;
    @BindView(R.id.rtv_hasInput_textCount)
    RoundTextView rtv_hasInput_textCount;
    @BindView(R.id.imgOpenEmoji)
    ImageView imgOpenEmoji;
    @BindView(R.id.flEmojiContain)
    FrameLayout flEmojiContain;
    @BindView(R.id.vdv_drag)
    FrameLayout vdv_drag;

    /**
     * Only one of these two is created, chosen by type: request on the news path and
     * communityCommentRequest when type is 1, so the other stays null.
     */
    public GetNewsCommentRequest request;
    public CommunityCommentRequest communityCommentRequest;
    /**
     * Written by setKeyboardHeight and returned unchanged by getKeyboardHeight for the keyboard
     * listener interface.
     */
    public int keyboardHeight;
    int type;//1：社区评论，其他：新闻评论
    /**
     * Read from the "video_rel_id" extra and copied into the news request in initView when it is
     * not empty.
     */
    String video_rel_id;

    View emojiView;
    /**
     * Set from the "newStyle" extra; when true, showSuccessMsg returns without a toast.
     */
    private boolean useNewSuccessStyle = false;

    /**
     * 显示系统键盘
     */
    public static void showSoftInputFromWindow(final Activity activity, final EditText editText) {
        // The view must be made focusable before requestFocus, because Android refuses focus to a
        // view that cannot take it and the keyboard would then have no target.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        EmojiUtils.Companion.showKeyboard(editText);
    }

    @MvpNetResult(isSuccess = false, netRequestCode = 1)
    public void commentFail(String msg, int errorCode) {
        // Handles a failed result for request code 1: the button gets back its enabled state and
        // normal label, so the user can send again.
        setSubmitTextEnable(true);
        ToastUtils.h(this, msg);
    }

    @MvpNetResult(netRequestCode = 1)
    public void commentSuccess(BaseResponse baseResponse) {
        Utils.R(this);
        CommunityVideoFragmentPresenter.communityTaskToast(baseResponse);
        // Statistics are sent only on the news path, only when the intent holds a news bean, and
        // only when parent_id is empty, which marks a comment on the article rather than a reply
        // to a comment.
        if (type != 1) {
            NewsBean news_detail = NewsCommentPresenter.getNewsDetailBean(getIntent());
            boolean toNewsDetail = TextUtils.isEmpty(request.parent_id);//null:针对新闻的回复，!null:针对某个评论的回复
            if (news_detail != null && toNewsDetail) {
                //统计
                int comment_to_replay = JumpUtils.getInt("IS_COMMENT_TO_REPLAY", getIntent());
                if (request != null) {
                    SWUtil.f(SWUtil.p("news_comment")
                            .b("comment", request.content)
                            .b("news_id", news_detail.id_2)
                            .b("page_type", comment_to_replay == 1 ? "评论页" : "新闻详情")
                    );
                }
                // The analytics event takes its ids, channel, title and URL from the news bean
                // read from the intent.
                Analytics.create(getApplicationContext(), "A0023", "新闻详情页", false)
                        .name(comment_to_replay == 1 ? "发表评论成功" : "文章评论成功")
                        .objectID(news_detail.mlf_id)
                        .selfObjectID(news_detail.id_2)
                        .classID(news_detail.channel_id)
                        .classShortName(news_detail.channel_name)
                        .objectShortName(news_detail.doc_title)
                        .ilurl(news_detail.url)
                        .objectType("C01")
                        .build()
                        .send();
            }
        }
        //回复成功
        setSubmitTextEnable(true);
        // The toast is shown, then RESULT_OK is set before finish, so the calling screen receives
        // the success result.
        showSuccessMsg();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void initView(NewsCommentPresenter presenter) {
        // Runs first so the background starts transparent before the delayed fade-in.
        setView_bg();
        // type must be read before initView(false), which uses it to decide which request class to
        // build.
        type = JumpUtils.getInt("TYPE_KEY", getIntent());
        video_rel_id = JumpUtils.getString("video_rel_id", getIntent());
        // Replaces the defaults of 200 and 5 with the resource integers before the text watcher
        // starts comparing against them.
        initCommentLength();
        Utils.w0(cv_card,View.GONE);
        NewsCommentPresenter.initNewsTitleAndCommentNun(getIntent(), tv_tag, rtv_title, null);
        // Called with false, so neither parent_id nor reply_comment_id is copied from the intent
        // on this path.
        initView(false);
        showSoftInputFromWindow(this, et_content);
        ClickTracker.setComment_long_word(et_content);
        initEmoji();
        Intent intent = getIntent();
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            if(bundle!=null){
                // Stays false when the intent, its extras or the "newStyle" key is missing.
                useNewSuccessStyle = bundle.getBoolean("newStyle", false);
            }
        }
    }



    public void initCommentLength() {
        maxInputLength = getResources().getInteger(R.integer.maxInputLength);
        minInputLength = getResources().getInteger(R.integer.minInputLength);
        // Shows a slash and the limit, for example "/200", next to the live count.
        rtv_textCount.setText(String.format(Locale.CHINA, "/%d", maxInputLength));
    }

    @BindView(R.id.cv_card)
    View cv_card;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
    @BindView(R.id.rtv_title)
    TextView rtv_title;

    /**
     * 初始化评论请求及输入监听
     *
     * @param isReply true: 回复某条评论（携带 parent_id）
     *                false: 直接评论新闻
     */
    public void initView(boolean isReply) {
        // Both request types are keyed by the "id" extra; only the class depends on type.
        if (type == 1) {
            communityCommentRequest = new CommunityCommentRequest(JumpUtils.getString("id", getIntent()));
        } else {
            request = new GetNewsCommentRequest(JumpUtils.getString("id", getIntent()));
        }
        if (isReply) {
            if (type == 1) {
                communityCommentRequest.reply_comment_id = JumpUtils.getString("parent_id", getIntent());
            } else {
                request.parent_id = JumpUtils.getString("parent_id", getIntent());
            }
        }
        // video_rel_id only applies to the news request, and request is null on the community
        // path, hence the null check.
        if (request != null && !TextUtils.isEmpty(video_rel_id)) {
            request.video_rel_id = video_rel_id;
        }
        Utils.w0(titleView.getView_statusBar(), View.GONE);
        et_content.addTextChangedListener(new SimpleOnTextWatchListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // setText inside afterTextChanged triggers the watcher again. For example, pasting
                // 250 characters with a limit of 200 cuts the text to 200 and puts the cursor at
                // the end. The second pass sees exactly 200, takes the else branch, enables submit
                // and shows 200 in the theme color.
                if (s.length() > maxInputLength) {
                    et_content.setText(s.toString().substring(0, maxInputLength));
                    et_content.setSelection(maxInputLength);
                } else {
                    String s1 = s.toString();
                    boolean canSubmit = isCanSubmit(s1);
                    rtv_submit.setEnabled(canSubmit);
                    //动态监听评论字数
                    int length = s.length();
                    rtv_hasInput_textCount.setText(String.valueOf(length));
                    // The counter switches to the theme color only when the length equals the
                    // limit exactly.
                    rtv_hasInput_textCount.setTextColor(length == maxInputLength ?
                        getResources().getColor(R.color.color_normal_theme) : getResources().getColor(R.color.color_text_color_support));
                }
            }
        });
    }

    /**
     * 在提交前检查用户评论内容的合法性
     */
    public boolean isCanSubmit(String s1) {
        // A null string counts as length 0. With a minimum of 5, "abcd" keeps submit disabled and
        // "abcde" enables it; length counts the editable's characters, including any text used for
        // inserted emoji.
        return (s1 == null ? 0 : s1.length()) >= minInputLength;
    }

    /**
     * Left empty, so no finishing animation runs from this class.
     */
    @Override
    public void finishAnim() {

    }

    @OnClick({R.id.rtv_submit, R.id.close})
    public void onClick(View view) {
        // Close only finishes; nothing is submitted and no result is set.
        if (view.getId() == R.id.close) {
            finish();
            return;
        }
        // On the news path, a request with no channel_article_id is refused with a toast before
        // the button is disabled, so the button stays usable.
        if (type != 1 && TextUtils.isEmpty(request.channel_article_id)) {
            ToastUtils.h(this, "稿件不存在");
            return;
        }
        // Disabling here blocks a second tap while the request is pending; commentSuccess and
        // commentFail turn the button back on.
        setSubmitTextEnable(false);
        if (type == 1) {
            // The content sent is the HTML that EmojiUtils builds from the editable, not the plain
            // string the length check used.
            communityCommentRequest.content = EmojiUtils.Companion.getHtml(et_content.getEditableText());
        } else {
            request.content = EmojiUtils.Companion.getHtml(et_content.getEditableText());
        }
        // The request matching type is passed through the application instance before the
        // presenter submits it.
        presenter.submitNewsComment(type == 1 ? NewsApplication.d().l(communityCommentRequest) : NewsApplication.d().H(request));
    }


    public void setSubmitTextEnable(boolean enable) {
        rtv_submit.setEnabled(enable);
        // The label follows the state: the submit text when enabled, the submitting text while a
        // request is pending.
        rtv_submit.setText(enable ? R.string.news_submit : R.string.news_submiting);
    }

    public void showSuccessMsg() {
        if(useNewSuccessStyle){
            return;
        }
        ToastUtils.d(this, "评论成功");
    }

    /**
     * 透明状态栏
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate, once the base setup for the window is done.
        convertActivityToTranslucent();
    }

    @Override
    public void convertActivityToTranslucent() {
        // Skipped when the activity is already finishing.
        if (!isFinishing()) {
            StatusBarUtils.convertActivityToTranslucent(this);
        }
    }

    //背景，进入时渐显
    @BindView(R.id.view_bg)
    View view_bg;

    /**
     * 进入动画
     */
    public void setView_bg() {
        // Starts fully transparent; after a 280 ms delay it animates to opaque, unless the view is
        // gone or the activity is finishing by then.
        view_bg.setAlpha(0);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (view_bg != null && !isFinishing()) {
                    view_bg.animate().alpha(1).start();
                }
            }
        }, 280);
    }


    @Override
    public void finish() {
        // The background is hidden at once so it does not stay visible while the screen closes.
        view_bg.setAlpha(0);
        super.finish();
    }

    @Override
    public void setKeyboardHeight(int height) {
        this.keyboardHeight = height;
    }

    @Override
    public int getKeyboardHeight() {
        return keyboardHeight;
    }


    @Override
    public void onPanelSlide(View view, float slideOffset) {
        KeyBoartUtils.a(this);
    }



    public void initEmoji(){
        // Stored emoji JSON is used right away. Otherwise the JSON is fetched over the network and
        // the panel is built in the callback; return null satisfies the callback's return type.
        String emojiJson = EmojiUtils.Companion.hasEmoji(this);
        if(!TextUtils.isEmpty(emojiJson)){
            initEmojiJson(emojiJson);
            return;
        }
        EmojiUtils.Companion.getNetJson(this, json -> {
            initEmojiJson(json);
            return null;
        });
    }

    public void initEmojiJson(String emojiJson){
        if(!TextUtils.isEmpty(emojiJson)){
            // The panel's callbacks insert the chosen emoji at et_content or delete one from it.
            emojiView =(EmojiUtils.Companion.initEmojiPanel(NewsReplyNewsDetailActivity.this, emojiJson, (emoji, emojiName, itemView, raw, legacy) -> {
                EmojiUtils.Companion.insertEmojiIntoEdittext(et_content, emoji, emojiName, legacy);
                return null;
            }, emojiDeleteView -> {
                EmojiUtils.Companion.delEmoji(et_content);
                return null;
            }));
        }
        // The emoji toggle is hidden when no panel could be built, for example when the JSON was
        // empty.
        Utils.w0(imgOpenEmoji,emojiView==null?View.GONE:View.VISIBLE);
        if(emojiView!=null){
            KeyBoartUtils.g(this);
            EmojiUtils.Companion.onOpenEmojiImageView(imgOpenEmoji,et_content,emojiView,flEmojiContain,null);
            // When the panel is showing, a tap on the editor clicks the toggle to switch back.
            // Otherwise the toggle is cleared and the container emptied.
            et_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(emojiView.getParent()!=null) {
                        //表情面板已显示
                        imgOpenEmoji.performClick();
                    }else{
                        imgOpenEmoji.setSelected(false);
                        flEmojiContain.removeAllViews();
                    }
                }
            });
        }
    }


    @Override
    public void initEmojiPanelHeight(int panelHeight) {
        // A height of 0 or a missing panel changes nothing, so the check below only catches
        // negative heights, which fall back to a value based on 320.
        if(emojiView==null||panelHeight==0) return;
        if(panelHeight<=0){
            panelHeight = DensityUtil.a(this,320);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.c(this),panelHeight);
        emojiView.setLayoutParams(layoutParams);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK return for request code 1002 submits again, exactly as a tap on the submit
        // button would.
        if(resultCode == RESULT_OK&&requestCode == 1002){
            onClick(rtv_submit);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Pausing closes the emoji panel and clears the toggle, so the panel is not left open when
        // the user comes back.
        if(emojiView!=null&&flEmojiContain!=null){
            imgOpenEmoji.setSelected(false);
            flEmojiContain.removeAllViews();
        }
    }
}
