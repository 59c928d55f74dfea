/*
 * Runs a bottom-anchored dialog for writing a comment, which can carry up to three images, and
 * sends it as a network task. The task's outcome comes back through the methods annotated with
 * netRequestCode 1. initView is called from onViewCreated after ButterKnife binds the views. It
 * reads the comment type and ids from argumentIntent, sets the length limits, builds the request
 * object for that type and prefills text and images from values returned by NewsApplication. A
 * background thread fetches a suggested comment, whose id is kept in remoteCommentId and later
 * sent by updateCommentStatus. On submit, picked images are compressed one at a time, uploaded,
 * and the returned URLs go into the request.
 */
package com.pribevan.xsb_news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.daily.news.analytics.Analytics;

import com.core.network.BaseTask;
import com.xsb.xsb_permissions.PermissionsUtils;
import com.pribevan.application.NewsApplication;
import com.pribevan.commone.listener.SimpleOnTextWatchListener;
import com.pribevan.community.presenter.CommunityVideoFragmentPresenter;
import com.pribevan.community.request.CommunityCommentRequest;
import com.pribevan.mvp.utils.ClickTracker;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.ProgressDialogUtils;
import com.pribevan.mvp.widget.CustomProgressDialog;
import com.pribevan.utils.DensityUtil;
import com.pribevan.utils.EmojiUtils;
import com.pribevan.utils.LogUtils;
import com.pribevan.utils.ToastUtils;
import com.pribevan.utils.Utils;
import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_core_net.annotation.MvpNetResult;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_core_net.factory.CreateTaskFactory;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.R2;
import com.pribevan.xsb_news.adapter.SelectedImageAdapter;
import com.pribevan.xsb_news.presenter.NewsCommentPresenter;
import com.pribevan.xsb_news.request.QkCommentRequest;
import com.pribevan.xsb_news.request.SubmitCommentRequest;
import com.pribevan.xsb_news.response.CommentResponse;
import com.pribevan.xsb_news.response.MsgResponse;
import com.pribevan.xsb_news_common.bean.CommentLink;
import com.pribevan.xsb_news_common.bean.NewsBean;
import com.pribevan.xsb_news_common.itemDecoration.ItemSpacingDecoration;
import com.pribevan.xsb_news_common.utils.NewsCommonUtils;
import com.pribevan.xsb_statistics.SWUtil;
import com.pribevan.xsb_uploader_media.IMediaUploadListener;
import com.pribevan.xsb_uploader_media.MediaUploader;
import com.pribevan.xsb_uploader_video.bean.UploadedVideo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class NewsReplyNewsDetailDialog extends DialogFragment {

   /* =================UI控件相关=========================*/
    @BindView(R2.id.et_content)
    EditText et_content;
    @BindView(R2.id.img_openEmoji)
    ImageView imgOpenEmoji;
    /**
     * Updated by the text watcher with the current length; it switches to the theme color exactly
     * when the length equals maxInputLength.
     */
    @BindView(R2.id.rtv_hasInput_textCount) //已输入字数
            RoundTextView rtv_hasInput_textCount;
    /**
     * Shows "/" followed by maxInputLength, set once in initInputLimits; for example "/100" for
     * types 6 and 7.
     */
    @BindView(R2.id.rtv_textCount)  //最大允许输入的字数
            RoundTextView rtv_textCount;
    @BindView(R2.id.rtv_submit)
    RoundTextView rtv_submit;
    /**
     * Enabled or disabled only from requestAiComment's UI-thread callbacks; a click starts a fetch
     * with isAi 1.
     */
    @BindView(R2.id.rtv_AIGet)
    RoundTextView rtv_AIGet;
    @BindView(R2.id.mSelectImageIv)
    ImageView mSelectImageIv;
    @BindView(R2.id.mSelectImageRv)
    RecyclerView mSelectImageRv;
    /**
     * Hosts the emoji panel; the text field's click handler empties it when the panel is not
     * attached.
     */
    @BindView(R2.id.flEmojiContain)
    FrameLayout flEmojiContain ;

    /**
     * 输入约束相关
     */
    int maxInputLength = 200;
    /**
     * Both defaults are replaced in initInputLimits: the maximum by 100 for types 6 and 7 or by
     * the maxInputLength resource otherwise, and the minimum by the minInputLength resource.
     */
    int minInputLength = 5;

    /*========评论内容===========*/
    public SubmitCommentRequest newsCommentRequest;
    /**
     * Created only when commentType is 1; newsCommentRequest is created for every other type,
     * including 6 and 7, which additionally get qkCommentRequest.
     */
    public CommunityCommentRequest communityCommentRequest;
    /*微课网评论请求*/
    private QkCommentRequest qkCommentRequest;
    /**
     * The code also handles 6 and 7, which send qkCommentRequest; any value other than 1, 6 and 7
     * takes the news path.
     */
    int commentType = 0; //评论类型   1 是 社区  0是 新闻
    /**
     * Has the same value as REQUEST_CODE_GALLERY; onRequestPermissionsResult depends on that
     * equality.
     */
    private static final int REQUEST_CODE_STORAGE = 1010; // 文件存储权限请求标记
    @BindView(R2.id.dialogView) View dialogView;
    private static final int REQUEST_CODE_GALLERY = 1010;
    /**
     * openGallery asks the picker only for the slots left under this cap, and onActivityResult
     * trims any excess.
     */
    private static final int MAX_SELECT_IMAGES = 3;
    /*已选取的图片*/
    private ArrayList<String> selectedImages = new ArrayList<>();
    /*已经压缩好的图片缓存地址（入参图片的缩略图）*/
    private List<String> compressedImages = new ArrayList<>();
    /**
     * Stays null when images are disabled, because initSelectedImages returns before creating it;
     * canSubmit checks imageEnabled before touching it.
     */
    private SelectedImageAdapter imageAdapter;
    private static final int COMPRESS_IGNORE_SIZE = 500;
    /**
     * Prefix given to compressed file names by the rename listener in compressImage.
     */
    private static final String COMPRESS_FILE_PREFIX = "temp_compress_";
    private boolean hasPendingLoad = false;
    /**
     * Shown while uploading and closed in every upload callback.
     */
    private CustomProgressDialog progressDialog;
    /*弹窗关闭回调*/
    private DismissListener dismissListener;
    /**
     * emoji面板
     */
    View emojiPanel;
    /**
     * Set true only when a prefetch (isAi 0) succeeds; every failure path sets rtv_AIGet to this
     * value, so a later failure leaves an earlier success's enabled button as it was.
     */
    boolean aiReady = false;
    /**
     * Position in selectedImages being compressed; onClick resets it to 0 and prepareNextCompress
     * advances it.
     */
    private int compressIndex = 0;
    //跳转参数
    Intent argumentIntent;
    private boolean imageEnabled = false;
    private boolean uploading = false;

    /**
     * 视频评论相关
     */
    String videoRelId;
    /**
     * Allows one automatic retry of requestAiComment; initView resets it to 0.
     */
    int aiRetryCount;
    String aiCommentText;
    /**
     * isAi 0 is the silent prefetch from initView and 1 is a click on rtv_AIGet. The HTTP call
     * runs on a new thread, and UI changes go through runOnUiThread. It reads newsCommentRequest,
     * so initInputState must run first. Example: a click (1) whose fetch fails starts one retry
     * with 0; if that retry succeeds, the button is enabled but the text field stays as it was.
     */
    final void requestAiComment(int isAi){
        Activity activity = getActivity();
        // Captured before the thread starts, so all callbacks use this same activity; without an
        // activity nothing is fetched.
        if (null == activity) return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pathUrl = "https://comment.example/comment/get_comment/?id=" +newsCommentRequest.channel_article_id;
                    // 新建一个URL对象
                    URL url = new URL(pathUrl);
                    // 打开一个HttpURLConnection连接
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    // 设置连接超时时间
                    urlConn.setConnectTimeout(5 * 1000);
                    //设置从主机读取数据超时
                    urlConn.setReadTimeout(5 * 1000);
                    // 设置是否使用缓存
                    urlConn.setUseCaches(true);
                    // 设置为Get请求
                    urlConn.setRequestMethod("GET");
                    //设置请求头中的Content-Type,指明发送数据的格式为json，utf-8编码
                    urlConn.setRequestProperty("Content-Type", "application/json");
                    //设置请求头中的Connection,打开长连接
                    urlConn.addRequestProperty("Connection", "Keep-Alive");
                    urlConn.setRequestProperty("Charset", "UTF-8");
                    urlConn.connect();
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) { //如果返回值正常，数据在网络中是以流的形式得到服务端返回的数据
                        String result = readStreamToString(urlConn.getInputStream());     //读流操作，读取服务端返回的json字符串数据
                        JSONObject resultStr = new JSONObject(result);
                        // The server's code field is compared as the string "200"; any other value
                        // takes the failure branch. Only the first element of data is used, and an
                        // empty array throws into the catch block.
                        if (resultStr.getString("code").equals("200")) { //获取响应体的数据
                            JSONArray dataArray = resultStr.getJSONArray("data");
                            JSONObject data = dataArray.getJSONObject(0);
                            aiCommentText = data.getString("content");
                            // This id is what updateCommentStatus later reports; each failure path
                            // sets it back to 0, so an old id is not reported after a failed
                            // fetch.
                            remoteCommentId = data.getInt("id");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a click replaces the editor text. setText fires the
                                    // text watcher, which re-checks the submit button, and the
                                    // next line then enables submit regardless of minInputLength.
                                    if (isAi == 1){
                                        et_content.setText(aiCommentText);
                                        rtv_submit.setEnabled(true);
                                    }else {
                                        if (isAi == 0){
                                            aiReady = true;
                                            rtv_AIGet.setEnabled(true);
                                        }else {
                                            rtv_AIGet.setEnabled(false);
                                        }
                                    }
                                }
                            });
                        } else {
                            remoteCommentId = 0;
                            // The single retry always runs as a prefetch (0), and its thread is
                            // started before the counter is increased.
                            if (aiRetryCount == 0){
                                requestAiComment(0);
                                aiRetryCount++;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rtv_AIGet.setEnabled(aiReady);
                                }
                            });
                        }
                    } else {
                        remoteCommentId = 0;
                        if (aiRetryCount == 0){
                            requestAiComment(0);
                            aiRetryCount++;
                        }
                        if (isAi == 0){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rtv_AIGet.setEnabled(aiReady);
                                }
                            });
                            Log.e("lzaiComment", "请求失败");
                        }else {
                            remoteCommentId = 0;
                            Log.e("lzaiComment", "请求失败");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rtv_AIGet.setEnabled(aiReady);
                                }
                            });
                        }
                    }
                    urlConn.disconnect();
                } catch (Exception e) {
                    // Network, parsing and null-access errors all land here and get the same
                    // single retry as a non-200 response. For a click, the message passed to
                    // ToastUtils.h asks the user to try again later.
                    remoteCommentId = 0;
                    if (aiRetryCount == 0){
                        requestAiComment(0);
                        aiRetryCount++;
                    }
                    if (isAi == 0){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rtv_AIGet.setEnabled(aiReady);
                            }
                        });
                        Log.e("lzaiComment", "请求失败" + e.toString());
                    }else {
                        remoteCommentId = 0;
                        ToastUtils.h(activity,"AI评论生成中……请稍后重试");
                        Log.e("lzaiComment", "请求失败" + e.toString());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rtv_AIGet.setEnabled(aiReady);
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 上报评论状态，失败时重试
     */
    int remoteCommentId = 0;
    int statusRetryCount;
    /**
     * Sends the held suggestion id to the status endpoint on a new thread. commentSuccess calls it
     * only for top-level news comments.
     */
    private void updateCommentStatus(){
        // Nothing is sent unless a fetch succeeded and no failure has reset the id since.
        if (remoteCommentId == 0)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pathUrl = "https://comment.example//comment/update_status/?id=" +remoteCommentId;
                    // 新建一个URL对象
                    URL url = new URL(pathUrl);
                    // 打开一个HttpURLConnection连接
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    // 设置连接超时时间
                    urlConn.setConnectTimeout(5 * 1000);
                    //设置从主机读取数据超时
                    urlConn.setReadTimeout(5 * 1000);
                    // 设置是否使用缓存
                    urlConn.setUseCaches(true);
                    // 设置为Get请求
                    urlConn.setRequestMethod("GET");
                    //设置请求头中的Content-Type,指明发送数据的格式为json，utf-8编码
                    urlConn.setRequestProperty("Content-Type", "application/json");
                    //设置请求头中的Connection,打开长连接
                    urlConn.addRequestProperty("Connection", "Keep-Alive");
                    urlConn.setRequestProperty("Charset", "UTF-8");
                    urlConn.connect();
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) { //如果返回值正常，读取服务端返回的数据
                        // The body is read and discarded.
                        readStreamToString(urlConn.getInputStream());
                    } else {
                        Log.e("lzaiCommentStatus", "请求失败");
                    }
                    urlConn.disconnect();
                } catch (Exception e) {
                    // The first exception repeats the whole report once with the same id; later
                    // ones wait until initView resets statusRetryCount. A non-200 response is only
                    // logged and is not repeated.
                    if (statusRetryCount == 0){
                        statusRetryCount++;
                        updateCommentStatus();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 触摸空白或者dialog区域隐藏键盘监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchToHideKeyboard() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().getDecorView().setOnTouchListener((view, motion)->{
                    if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                        hideKeyboard(dialog);
                    }
                    // Returning false leaves the touch unconsumed, so the views inside the dialog
                    // still receive it.
                    return false;
                });
            }
        }
    }

    private Boolean isTouchWithinDialog(MotionEvent motion) {
        int dialogEndY = dialogView == null ? 0 : dialogView.getMeasuredHeight();
        float touchY = motion.getY();
        return touchY <= 0 || touchY <= dialogEndY ;
    }

    /**
     * 让输入框获取焦点并弹出键盘
     */
    public static void focusAndShowKeyboard(Activity activity, EditText et_content) {
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        EmojiUtils.Companion.showKeyboard(et_content);
    }

    /**
     * 提交新闻评论
     *
     * @param selectedImgs 图片链接
     */
    private void submitComment(List<String> selectedImgs) {
        // For types 6 and 7 this else branch also fills newsCommentRequest.content, which is not
        // passed to their tasks.
        if (commentType == 1) { //社区
            communityCommentRequest.content = EmojiUtils.Companion.getHtml(et_content.getEditableText());
        } else {//新闻
            newsCommentRequest.content = EmojiUtils.Companion.getHtml(et_content.getEditableText());
        }
        BaseTask task ;
        if (commentType ==6){ //微课网评论
            qkCommentRequest.msg = EmojiUtils.Companion.getHtml(et_content.getEditableText());
            task = NewsApplication.d().a0(qkCommentRequest);
        }else if (commentType ==7){ //微课网 课程评论
            qkCommentRequest.msg = EmojiUtils.Companion.getHtml(et_content.getEditableText());
            task = NewsApplication.d().K(qkCommentRequest);
        }else if (commentType == 1) { //社区
            task = NewsApplication.d().l( communityCommentRequest);
        } else {
            // Links are attached only on the news path, and each uploaded URL becomes a
            // CommentLink with url_type 1. When Utils.a0 returns true for the list, links is left
            // unset.
            if (!Utils.a0(selectedImgs)) {
                List<CommentLink> links = new ArrayList<>(selectedImgs.size());
                for (String url : selectedImgs) {
                    CommentLink link = new CommentLink();
                    link.url_type = 1;
                    link.url = url;
                    links.add(link);
                }
                newsCommentRequest.links = links;
            }
            task = NewsApplication.d().Y(newsCommentRequest);
        }
        // The request code 1 is the same netRequestCode carried by commentSuccess,
        // liveCommentSuccess and commentFail.
        CreateTaskFactory.createTask(this, task, 1);
    }

    /**
     * Builds <external cache>/images/compress, creating it when missing, and returns its absolute
     * path with no trailing separator. Any exception, for example from a null external cache
     * directory, yields "".
     */
    private String getCompressDir() {
        String dir = "";
        try {
            dir = XSBCoreApplication.getInstance().getExternalCacheDir().getAbsolutePath() + File.separator + "images" + File.separator + "compress" + File.separator;
            File parent = new File(dir);
            if (!parent.exists()) {
                parent.mkdirs();
            }
            dir = parent.getAbsolutePath();
        } catch (Exception compress_file) {
            compress_file.printStackTrace();
            dir = "";
        }
        return dir;
    }

    /**
     * 初始化图片选择控件和已选图片列表
     */
    private void initSelectedImages() {
        Intent intent = getArgumentIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                imageEnabled = bundle.getBoolean("enableImage");
        }
        //不支持图片的上传
        if (!imageEnabled){
            mSelectImageIv.setVisibility(View.GONE);
            return;
        }
        mSelectImageIv.setVisibility(View.VISIBLE);
        mSelectImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At three images a limit message is passed to ToastUtils.h instead of opening the
                // picker.
                if (selectedImages.size() >= MAX_SELECT_IMAGES) {
                    Activity riseActivity = getActivity();
                    if (null != riseActivity) {
                        ToastUtils.h(riseActivity, riseActivity.getString(R.string.news_max_select_images_tip));
                    }
                } else {
                    tryOpenGallery();
                }
            }
        });
        imageAdapter = new SelectedImageAdapter(selectedImages, R.layout.item_select_images);
        imageAdapter.setImageListener(new SelectedImageAdapter.ImageListener() {

            @Override
            public void onImageClick(int position) {
                List<String> photos = imageAdapter.getData();
                if (photos.size() == 0 || photos.size() == 0) {
                    return;
                }

                // The browser receives a copy of every current path plus the clicked one, with
                // STRING_SAVE_IMG_KEY set to 1.
                String currentPhoto = photos.get(position);
                Bundle data = new Bundle();
                data.putStringArrayList("STRING_ARRAY_LIST_KEY", new ArrayList<>(photos));
                data.putString("STRING_KEY", currentPhoto);
                data.putInt("STRING_SAVE_IMG_KEY", 1);
                JumpUtils.activityJump(getContext(), "/NewsPicBrowseActivity", data);
            }

            @Override
            public void onImageDelete(@NonNull String path) {    //选取的图片
                // The remaining list goes to NewsApplication.i, and the submit button is
                // re-checked, because removing the last image can make canSubmit false when the
                // text is short.
                if (imageEnabled) {    //支持图片时才保留图片到全局变量中
                    NewsApplication.i(imageAdapter.getData());
                    refreshSubmitButton();
                }
            }
        });
        mSelectImageRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 6 dp is passed as the right value of the spacing Rect for the horizontal strip.
        mSelectImageRv.addItemDecoration(new ItemSpacingDecoration(new Rect(0, 0, NewsCommonUtils.dp2px(6), 0)));
        mSelectImageRv.setAdapter(imageAdapter);
        // A list from NewsApplication.e() for which Utils.a0 returns false replaces the current
        // selection and re-checks the submit button.
        List<String> localCachedImages = NewsApplication.e();
        if (!Utils.a0(localCachedImages)) {
            selectedImages.clear();
            selectedImages.addAll(localCachedImages);
            imageAdapter.setData(selectedImages);
            refreshSubmitButton();
        }
    }

    /**
     * Reads commentType, so initView must set it first.
     */
    public void initInputLimits() {
        if (commentType == 6 || commentType == 7) {
            maxInputLength = 100;
        } else {
            // Resources come from getContext(), which is attached here because this runs from
            // onViewCreated.
            maxInputLength = getContext().getResources().getInteger(R.integer.maxInputLength);
        }
        minInputLength = getContext().getResources().getInteger(R.integer.minInputLength);
        rtv_textCount.setText(String.format(Locale.CHINA, "/%d", maxInputLength));
    }

    /**
     * initView passes false for checkReply, so on that path parent_id is read from the intent only
     * for types 6 and 7.
     */
    public void initInputState(boolean checkReply) {
        if (commentType == 1) { //社区
            communityCommentRequest = new CommunityCommentRequest(JumpUtils.getString("id", getArgumentIntent()));
        } else {//新闻
            newsCommentRequest = new SubmitCommentRequest();
            newsCommentRequest.channel_article_id = JumpUtils.getString("id", getArgumentIntent());
        }
        if (checkReply) {
            if (commentType == 1) { //社区
                communityCommentRequest.reply_comment_id = JumpUtils.getString("parent_id", getArgumentIntent());
            } else { //新闻
                newsCommentRequest.parent_id = JumpUtils.getString("parent_id", getArgumentIntent());
            }
        }

        if (commentType == 6 || commentType == 7) {  // 6是微课网评论   7是微课网课程内容
            qkCommentRequest = new QkCommentRequest();
            qkCommentRequest.commentId = JumpUtils.getString("parent_id", getArgumentIntent());
            qkCommentRequest.h5Id = JumpUtils.getString("id", getArgumentIntent());
        }
        /*在此初始化关联视频id*/
        if (commentType != 1 && !TextUtils.isEmpty(videoRelId)){
            newsCommentRequest.video_rel_id = videoRelId;
        }
        /*输入字数限制及计数*/
        et_content.addTextChangedListener(new SimpleOnTextWatchListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example with a maximum of 200: a paste that reaches 230 is cut to 200 and the
                // cursor moved to the end. setText re-runs this watcher, and that second pass
                // takes the else branch, shows 200 in the theme color and re-checks submit.
                if (s.length() > maxInputLength) {
                    et_content.setText((s.toString()).substring(0, maxInputLength));
                    et_content.setSelection(maxInputLength);
                } else {
                    String text = s.toString();
                    refreshSubmitButton();
                    int textLength = text.length();
                    rtv_hasInput_textCount.setText(String.valueOf(textLength));
                    rtv_hasInput_textCount.setTextColor(textLength == maxInputLength ? getContext().getResources().getColor(R.color.color_normal_theme) : getContext().getResources().getColor(R.color.color_text_color_support));
                }
                // Runs on both passes, so NewsApplication.j receives the truncated text last.
                NewsApplication.j(et_content.getText());
            }
        });
        /*提前输入一些文字*/
        Editable cachedInput = NewsApplication.f();
        if (!TextUtils.isEmpty(cachedInput)) {
            et_content.setText(cachedInput);
            et_content.setSelection(cachedInput.length());
            // On a fresh instance this runs before initSelectedImages sets imageEnabled, so only
            // text length counts here; the refreshSubmitButton call there re-checks with images.
            rtv_submit.setEnabled(canSubmit(cachedInput.toString()));
        }
        initSelectedImages();
    }

    /**
     * Text of at least minInputLength characters is enough on its own. Shorter text, including
     * none, passes only when images are enabled and Utils.a0 returns false for the adapter's data.
     * Example with a minimum of 5: "hello" passes, while "hi" needs an image as well.
     */
    public boolean canSubmit(String commentContent) {
        boolean canSubmit = false;
        // null counts as length 0, and length is String.length(), which counts UTF-16 units.
        int commentLength = commentContent == null ? 0 : commentContent.length();
        if (commentLength >= minInputLength) {
            return true;
        }
        if (!imageEnabled)
            return false;
        if (imageAdapter != null && !Utils.a0(imageAdapter.getData())) {
            canSubmit = true;
        }
        return canSubmit;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public Intent getArgumentIntent() {
        return this.argumentIntent;
    }

    public void setArgumentIntent(Intent intent) {
        this.argumentIntent = intent;
    }

    /**
     * Also switches the label between the submit and in-progress strings. onClick disables it, and
     * each result handler and upload-failure callback enables it again.
     */
    public void setSubmitEnabled(boolean isEnabeld) {
        rtv_submit.setEnabled(isEnabeld);
        rtv_submit.setText(isEnabeld ? R.string.news_submit : R.string.news_submiting);
    }

    public void showCommentSuccessToast() {
        ToastUtils.d(getContext(), "评论成功");
    }

    /**
     * 读取输入流为字符串
     */
    public String readStreamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            baos.close();
            is.close();
            byte[] result = baos.toByteArray();
            String str = new String(result);
            return str;
        } catch (Exception e) {
            Log.e("", "" + e.toString());
        }
        return null;
    }

    /**
     * 新闻评论提交成功
     */
    @MvpNetResult(netRequestCode = 1)
    public void commentSuccess(CommentResponse result) {
        NewsApplication.b();
        CommunityVideoFragmentPresenter.communityTaskToast(result);
        // Statistics and the status report apply only to the news path. A non-empty parent_id
        // marks a reply, which is neither counted nor reported.
        if (commentType != 1 && commentType != 6 && commentType != 7) {
            NewsBean data = NewsCommentPresenter.getNewsDetailBean(getArgumentIntent());
            if (TextUtils.isEmpty(newsCommentRequest.parent_id)) {    //只上报评论，不上报回复
                // An IS_COMMENT_TO_REPLAY value of 1 tags the statistics page as the comment page;
                // any other value tags it as the news detail page.
                int is_comment = JumpUtils.getInt("IS_COMMENT_TO_REPLAY", getArgumentIntent());
                if (newsCommentRequest != null) {
                    SWUtil.f(SWUtil.p("news_comment")
                            .b("comment", newsCommentRequest.content)
                            .b("news_id", data.id_2)
                            .b("page_type", is_comment == 1 ? "评论页" : "新闻详情"));
                }
                LogUtils.m("---commentSuccess----->" + is_comment);
                Analytics.create(XSBCoreApplication.getInstance(), "A0023", "新闻详情页", false)
                        .name("文章评论成功")
                        .objectID(data.mlf_id)
                        .selfObjectID(data.id_2)
                        .classID(data.channel_id)
                        .classShortName(data.channel_name)
                        .objectShortName(data.doc_title)
                        .ilurl(data.url)
                        .objectType("C01")
                        .build()
                        .send();
                // Reports the suggestion id, if one is held, after the comment has been accepted.
                updateCommentStatus();
            }
        }
        setSubmitEnabled(true);
        // A NewsDetailActivity host using the new style gets no success message; every other host
        // gets one.
        if (getActivity() instanceof NewsDetailActivity) {
            // 使用新样式时不弹提示
            if (!((NewsDetailActivity) getActivity()).useNewStyle()) {
                showCommentSuccessToast();
            }
        } else {
            showCommentSuccessToast();
        }
        /*刷新评论列表的结果处理*/
        resultCode = Activity.RESULT_OK;
        // Callers read the outcome through getResultCode and getResultIntent; the comment is added
        // only when result is non-null.
        if (result != null) {
            resultIntent.putExtra(KEY_COMMENT_BEAN, result.comment);
        }
        dismiss();
    }

    /**
     * Key under which commentSuccess stores result.comment in resultIntent.
     */
    public static final String KEY_COMMENT_BEAN = "key_comment_bean";

    /**
     * Stays RESULT_CANCELED unless commentSuccess or liveCommentSuccess runs.
     */
    int resultCode = Activity.RESULT_CANCELED;
    Intent resultIntent = new Intent();

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard while the dialog still has its focused view, before super.dismiss
        // closes it.
        hideKeyboard(getDialog());
        super.dismiss();
    }

    /**
     * 初始化emoji
     */
    public void initEmoji() {
        // A non-empty JSON string from EmojiUtils.hasEmoji is used directly; otherwise the result
        // handed to getNetJson's callback is used.
        String hasmoji = EmojiUtils.Companion.hasEmoji(getContext());
        if (!TextUtils.isEmpty(hasmoji)) {
            initEmojiJson(hasmoji);
        } else {
            EmojiUtils.Companion.getNetJson(getActivity(), (result) -> {
                initEmojiJson(result);
                return null;
            });
        }
    }

    /**
     * With empty input emojiPanel keeps its earlier value, which is null on first use, and
     * Utils.w0 gets View.GONE for the emoji button. Emoji picks go to insertEmojiIntoEdittext and
     * the delete callback to delEmoji, both acting on et_content.
     */
    public void initEmojiJson(String considerEmoji) {
        if (!TextUtils.isEmpty(considerEmoji)) {
            emojiPanel = EmojiUtils.Companion.initEmojiPanel(getContext(), considerEmoji, (emoji, name, isDelEmoji, drawable, position) -> {
                EmojiUtils.Companion.insertEmojiIntoEdittext(et_content, emoji, name, position);
                return null;
            }, (imageView) -> {
                EmojiUtils.Companion.delEmoji(et_content);
                return null;
            });
        }
        Utils.w0(imgOpenEmoji, emojiPanel == null ? View.GONE : View.VISIBLE);
        if (emojiPanel != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DensityUtil.c(getContext()),
                    DensityUtil.a(getContext(), 320)
            );
            emojiPanel.setLayoutParams(params);
            EmojiUtils.Companion.onOpenEmojiImageView(imgOpenEmoji, et_content, emojiPanel, flEmojiContain, null);
            // Clicking the field while the panel is attached re-runs the emoji button's click
            // handler; otherwise the button is deselected and the container emptied.
            et_content.setOnClickListener(v -> {
                if (emojiPanel.getParent() != null) {
                    imgOpenEmoji.performClick();
                } else {
                    imgOpenEmoji.setSelected(false);
                    flEmojiContain.removeAllViews();
                }
            });
        }
    }

    /**
     * 初始化一些状态及监听
     */
    public void initView() {
        commentType = JumpUtils.getInt("TYPE_KEY", getArgumentIntent());
        videoRelId = JumpUtils.getString("video_rel_id", getArgumentIntent());
        initInputLimits();
        initInputState(false);
        ClickTracker.setComment_long_word(et_content);
        /*初始化表情*/
        initEmoji();
        //自动请求AI评论，之后可以通过点击按钮重新获取
        aiRetryCount = 0;
        // Both counters reset here, so each created view allows one automatic retry of the fetch
        // and one of the status report.
        statusRetryCount = 0;
        requestAiComment(0);
        // The keyboard is shown 210 ms later on the main thread rather than at once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            LogUtils.m("-----postDelayed------->");
            EmojiUtils.Companion.showKeyboard(et_content);
        }, 210);

    }

    /**
     * Protected, so a subclass can change the fallback text used by liveCommentSuccess.
     */
    protected String getSuccessMessage() {
        return "评论成功";
    }

    /**
     * 评论提交成功，优先展示服务端返回的提示
     */
    @MvpNetResult(netRequestCode = 1)
    public void liveCommentSuccess(MsgResponse result) {
        NewsApplication.b();
        setSubmitEnabled(true);
        resultCode = Activity.RESULT_OK;
        /*评论成功提示toast*/
        String successMessage = getSuccessMessage();
        // A response whose getMsg() is empty falls back to getSuccessMessage(); a non-empty
        // message is used instead.
        if (result != null && !TextUtils.isEmpty(result.getMsg())) {
            successMessage = result.getMsg();
        }
        ToastUtils.d(getContext(), successMessage);
        dismiss();
    }

    @MvpNetResult(isSuccess = false, netRequestCode = 1)
    public void commentFail(String errMsg, int code) {
        setSubmitEnabled(true);
        ToastUtils.h(getContext(), errMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra("extra_result_selection_path");
            // Nothing changes when Utils.a0 returns true for the returned list.
            if (Utils.a0(selected)) return;
            selectedImages.addAll(selected);
            int i = selectedImages.size();
            int len = i;
            // Example: 2 already selected plus 2 returned gives 4, so 4 - 3 = 1 entry is removed
            // from the end, keeping the 3 earliest. The literal 3 equals MAX_SELECT_IMAGES.
            if (len > MAX_SELECT_IMAGES) {
                for (i = 0; i < len - 3; i++) {
                    selectedImages.remove(selectedImages.size() - 1);
                }
            }
            imageAdapter.setData(selectedImages);
            NewsApplication.i(imageAdapter.getData());
            refreshSubmitButton();
        }
    }

    @OnClick({R2.id.rtv_submit,R2.id.rtv_AIGet})
    public void onClick(View v) {
        int id = v.getId();
        if (id  == R.id.rtv_AIGet){
            //请求大模型评论
            requestAiComment(1);
            return;
        }
        // On every type but 1, an empty article id stops here, before the button is disabled.
        if (commentType != 1 && TextUtils.isEmpty(newsCommentRequest.channel_article_id)){
            ToastUtils.h(getContext(),"稿件不存在");
            return;
        }
        // Disabled while sending to block a second submit. commentSuccess, liveCommentSuccess,
        // commentFail and a failed or cancelled image upload enable it again.
        setSubmitEnabled(false);
        // With images, the path is compress, then upload, then submitComment; without them the
        // comment is sent at once with an empty list.
        if (imageEnabled) {
            if (Utils.a0(selectedImages)) {
                submitComment(new ArrayList<>());
            } else {
                compressIndex = 0;
                compressImage();
            }
        } else {
            submitComment(new ArrayList<>());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a style without a title bar and the dialog_show_input theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_show_input);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside or pressing back closes the dialog, which leads to onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_activity_replay_comment_dialog, container, false);
        // Binding must come before onViewCreated runs initView, since every @BindView field is
        // null until this call.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        hideKeyboard(getDialog());
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks REQUEST_CODE_GALLERY, which equals REQUEST_CODE_STORAGE used by tryOpenGallery
        // (both 1010), so a grant opens the picker. Only the first grant result is examined.
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            bindTouchToHideKeyboard();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        argumentIntent = new Intent();
        if (args != null) {
            argumentIntent.putExtras(args);
        }
        super.setArguments(args);
    }

    /**
     * Does nothing before rtv_submit is bound; an unbound et_content counts as empty text.
     */
    private void refreshSubmitButton() {
        if (rtv_submit != null) {
            String editable = et_content == null ? "" : et_content.getText().toString();
            rtv_submit.setEnabled(canSubmit(editable));
        }
    }

    /**
     * Uploads compressedImages with no videos. Callback a deletes the temporary files and submits
     * with the returned image list; b and c delete them and re-enable submit without sending.
     */
    private void uploadSelectedImages() {
        MediaUploader uploader = new MediaUploader();
        progressDialog = ProgressDialogUtils.showProgressDialog(getActivity(), progressDialog, XSBCoreApplication.getInstance().getString(R.string.news_uploading), false);
        uploader.j(compressedImages, new ArrayList<>(), new IMediaUploadListener() {
            @Override
            public void a(List<String> imgList, List<UploadedVideo> videoList) {
                deleteCompressImages();
                ProgressDialogUtils.disProgressDialog(progressDialog);
                submitComment(imgList);
            }

            @Override
            public void b() {
                ProgressDialogUtils.disProgressDialog(progressDialog);
                deleteCompressImages();
                uploading = false;
                setSubmitEnabled(true);
            }

            @Override
            public void c(int errCode, String errMsg) {
                ProgressDialogUtils.disProgressDialog(progressDialog);
                deleteCompressImages();
                uploading = false;
                setSubmitEnabled(true);
            }
        }, 1);
    }

    /**
     * 打开图片选择器
     */
    private void openGallery() {
        Activity activity = getActivity();
        if (null == activity) return;
        // Example: with one image already picked, the picker may return at most 2.
        int maxCount = MAX_SELECT_IMAGES - selectedImages.size();
        if (maxCount <= 0) {
            ToastUtils.h(activity, activity.getString(R.string.news_max_select_images_tip));
            return;
        }
        Bundle data = new Bundle();
        data.putBoolean("ShowSingleMediaType", true);
        data.putBoolean("MediaTypeExclusive", true);
        data.putBoolean("Countable", true);
        data.putBoolean("Capture", true);
        data.putInt("MaxSelectable", maxCount);
        data.putInt("SpanCount", 3);
        data.putBoolean("IsCrop", false);
        // 10 * 1024 * 1024 = 10485760 bytes.
        data.putInt("MaxImageSize", 10 * 1024 * 1024);
        // The result returns to onActivityResult under REQUEST_CODE_GALLERY.
        JumpUtils.activityObjectJump(this, activity.getString(R.string.imagepicker_path_main), data, REQUEST_CODE_GALLERY);
    }

    private void prepareNextCompress() {
        compressIndex++;
        // Compression is chained: the next image starts only from the previous callback, so
        // entries in compressedImages line up with selectedImages by index.
        if (compressIndex < selectedImages.size()) {
            compressImage();
        } else {
            try {
                /* 压缩失败的图片使用原图 */
                int size = compressedImages.size();
                for (int index = 0; index < size; index++) {
                    if (TextUtils.isEmpty(compressedImages.get(index))) {
                        compressedImages.set(index, selectedImages.get(index));
                    }
                }
                uploadSelectedImages();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compresses selectedImages at compressIndex into getCompressDir(); the predicate excludes
     * empty paths and .gif files from compression.
     */
    private void compressImage() {
        Luban.n(XSBCoreApplication.getInstance())
                .w(getCompressDir())
                .l(COMPRESS_IGNORE_SIZE)
                .p(selectedImages.get(compressIndex))
                .i(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }

                })
                .v(new OnRenameListener() {
                    @Override
                    public String a(String filePath) {
                        // The extension is taken from the last dot; for example "/x/pic.jpg"
                        // becomes "temp_compress_" plus the current milliseconds plus ".jpg".
                        final String suffix = filePath.substring(filePath.lastIndexOf("."));
                        return (COMPRESS_FILE_PREFIX + System.currentTimeMillis()) + suffix;
                    }
                })
                .t(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure still adds one entry, an empty string, which keeps indexes
                        // aligned and later makes prepareNextCompress use the original.
                        compressedImages.add("");
                        prepareNextCompress();
                    }

                    @Override
                    public void onSuccess(File file) {
                        try {
                            compressedImages.add(file.getAbsolutePath());
                        } catch (Exception e) {
                        } finally {
                            // The finally block keeps the chain moving even if adding the path
                            // throws.
                            prepareNextCompress();
                        }
                    }
                }).m();
    }

    /**
     * Called from every upload callback. Only paths that start with getCompressDir() are deleted
     * from disk, and the list is then emptied for the next submit.
     */
    private void deleteCompressImages() {
        if (compressedImages.isEmpty()) {
            return;
        }

        try {
            for (String path : compressedImages) {
                if (path.startsWith(getCompressDir())) {
                    File file = new File(path);
                    file.delete();
                }
            }
            compressedImages.clear();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.c("delete cached images exception, errorMsg=" + e.getLocalizedMessage());
        }
    }


    /**
     * The picker opens here only when PermissionsUtils.d returns true; a grant that reaches
     * onRequestPermissionsResult opens it there.
     */
    private void tryOpenGallery() {
        if (PermissionsUtils.d(NewsReplyNewsDetailDialog.this.getActivity(),
                "",
                REQUEST_CODE_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openGallery();
        }
    }

    /**
     * Set through setDismissListener and run once from onDismiss.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Hides the input method using the window token of the dialog's focused view, and does nothing
     * without a dialog, activity or focused view. HIDE_NOT_ALWAYS leaves a keyboard shown with
     * SHOW_FORCED open.
     */
    public void hideKeyboard(Dialog dialog) {
        if (dialog == null || getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (dialog.getCurrentFocus() != null && dialog.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
