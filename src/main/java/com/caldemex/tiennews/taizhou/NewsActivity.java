/*
 * Shows one news article and its actions. onCreate builds the view only when a connection is
 * reported, then bindData fetches the article JSON on a background thread, stores each value in
 * the activity's fields and posts message 1 to the main-thread Handler, which fills in the title,
 * WebView body, video thumbnail, favourite icon, ad block, counters and author and editor rows.
 * Liking and favouriting follow the same path: a worker thread calls the server, updates a field,
 * then sends a Handler code (7 for likes, 4 or 5 for favourite off or on). The thumbnail and the
 * nested image getter instead load pictures with AsyncTasks and apply them in onPostExecute.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.caldemex.tiennews.adapter.RelativeNewsAdapter;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background threads write the article fields before sending their Handler message, and the
 * Handler reads them only when that message is handled on the main thread.
 */
public class NewsActivity extends Activity {

    /**
     * Set by getScreenWidth in onCreate before any image is sized; inline images use this width
     * minus 16 pixels.
     */
    private int screenWidth;

    private NetworkDetector cd;

    private int sortId;
    /**
     * Parsed on bindData's thread from the "newsId" string extra and stays 0 if the extra is
     * missing or not a number, which leads to message 2. Liking, favouriting and sharing all send
     * this value.
     */
    private int newsId;

    private Handler handler;
    private LinearLayout ll_editor;
    private LinearLayout ll_author;

    private LayoutInflater inflater;
    private View view;
    WebView news_content;
    TextView news_title;
    TextView news_source;
    private RelativeLayout player_video;
    private ImageView video_image;
    TextView tv_comment;
    private LinearLayout ll_adv;
    TextView tv_advtitle;
    TextView tv_editor;
    TextView tv_author;

    private ImageView iv_fav;
    private ImageView iv_zan;

    /**
     * Current favourite state. Message 1 sets it when the server says "1", messages 4 and 5 flip
     * it, and the favourite thread reads it to choose which of those two messages to send.
     */
    private boolean isCollect = false;
    private ImageView iv_advpic;
    private ScrollView scrollView;
    private LinearLayout loading;

    /**
     * The empty defaults let the Handler's null-or-empty checks treat values the server never sent
     * as absent.
     */
    String title = "";
    String source = "";
    String modtime = "";
    String content = "";
    String collect = "";
    private ImageView btn_comment;
    String iscomment = "";
    private LinearLayout ll_bottom;
    String videourl = "";
    String imgurl = "";
    String advtitle = "";
    String advlinkurl = "";
    private Bitmap advImage;
    private ImageView iv_share;

    /**
     * Has no initializer, so it stays null unless the JSON carries "adsurl"; the Handler checks
     * for both null and empty.
     */
    String advpicurl;
    String editor = "";
    String author = "";

    private Boolean isConnection = false;

    private int likes;
    TextView tv_zan;
    /**
     * Comment count from the server, shown in tv_comment and passed to the comment screen as
     * "comment_record"; it is 0 until message 1 is handled.
     */
    private int comments;
    private RelativeNewsAdapter adapter;

    /**
     * One-slot cache for the video thumbnail at index 0. ImgUrlLoadTask fills it, so a later
     * message 1 reuses the bitmap instead of downloading it again.
     */
    private Bitmap[] m_caches = new Bitmap[1];

    /**
     * Carries the target ImageView into ImgUrlLoadTask, which touches the view only in
     * onPostExecute on the main thread.
     */
    private class ImgUrlHolder {
        ImageView m_videoimage;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cd = new NetworkDetector(this);
        isConnection = cd.isConnectingToInternet();
        // Without a connection the activity shows a toast and finishes without ever setting a
        // content view.
        if (isConnection) {
            inflater = getLayoutInflater();

            Intent intent = getIntent();
            sortId = intent.getIntExtra("sortId", 0);

            // Inflated with no parent; every listener is wired on this view before setContentView
            // installs it at the end of this branch.
            view = inflater.inflate(R.layout.layout_news, null);
            news_title = (TextView) view.findViewById(R.id.news_title);
            news_source = (TextView) view.findViewById(R.id.news_source);
            news_content = (WebView) view.findViewById(R.id.news_content);
            tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            // The comment counter, comment button, author and editor rows and the bottom bar start
            // hidden; message 1 decides which of them to show.
            tv_comment.setVisibility(View.GONE);
            tv_author = (TextView) view.findViewById(R.id.tv_author);
            tv_editor = (TextView) view.findViewById(R.id.tv_editor);
            ll_editor = (LinearLayout) view.findViewById(R.id.ll_editor);
            ll_author = (LinearLayout) view.findViewById(R.id.ll_author);
            ll_editor.setVisibility(View.GONE);
            ll_author.setVisibility(View.GONE);
            ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
            ll_bottom.setVisibility(View.GONE);
            ll_adv = (LinearLayout) view.findViewById(R.id.ll_adv);

            // Base font size for the article HTML rendered in the WebView.
            news_content.getSettings().setDefaultFontSize(20);

            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            tv_zan = (TextView) view.findViewById(R.id.tv_zan);

            iv_zan = (ImageView) view.findViewById(R.id.btn_zan);
            iv_zan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LikeNews();
                }
            });

            loading = (LinearLayout) view.findViewById(R.id.list_loading);
            iv_advpic = (ImageView) view.findViewById(R.id.iv_advpic);
            tv_advtitle = (TextView) view.findViewById(R.id.tv_advtitle);

            iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
            iv_fav.setOnClickListener(mCollect);

            player_video = (RelativeLayout) view.findViewById(R.id.player_video);
            video_image = (ImageView) view.findViewById(R.id.video_image);
            RelativeLayout btn_back = (RelativeLayout) view.findViewById(R.id.btn_back);
            btn_back.setOnClickListener(mGoBack);

            btn_comment = (ImageView) view.findViewById(R.id.btn_comment);

            iv_share = (ImageView) view.findViewById(R.id.iv_share);
            iv_share.setOnClickListener(mGoShareSDK);

            btn_comment.setVisibility(View.GONE);
            btn_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Forwards the original "newsId" string extra, not the parsed int field.
                    intent.putExtra("newsId", getIntent().getStringExtra("newsId"));
                    intent.putExtra("newsTitle", news_title.getText());
                    // Sends the count held at click time, which is 0 if the article has not loaded
                    // yet.
                    intent.putExtra("comment_record", comments);
                    intent.setClass(NewsActivity.this, NewsCommentActivity.class);
                    startActivity(intent);
                }
            });

            // Order matters: the width must be known before images are sized, and the Handler must
            // exist before bindData's thread calls getHandler().
            getScreenWidth();
            handler = createHandler();
            bindData();

            setContentView(view);
        } else {
            Toast.makeText(NewsActivity.this, getString(R.string.not_connect),
                    Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    public Handler getHandler() {
        return handler;
    }

    @SuppressLint("HandlerLeak")
    private Handler createHandler() {
        // Created during onCreate on the main thread, so handleMessage runs there and may touch
        // views; worker threads only send codes.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1:
                        news_title.setText(title);
                        // The modification time and the source are separated by two full-width
                        // spaces (U+3000).
                        news_source.setText(modtime + "　　" + source);
                        // No base URL is given, and the inline CSS forces every img in the article
                        // to 320px wide whatever the screen width.
                        news_content.loadDataWithBaseURL(null,
                                "<head><style>img{width:320px !important;}</style></head>"
                                        + content, "text/html", "utf-8", null);
                        scrollView.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);

                        // No video URL hides the player. Otherwise the player is shown, and if a
                        // thumbnail URL exists the cached bitmap from slot 0 is used, or a task is
                        // started to download it into that slot.
                        if (videourl == null || "".equals(videourl)) {
                            player_video.setVisibility(View.GONE);
                        } else {
                            player_video.setVisibility(View.VISIBLE);

                            if (imgurl != null && !"".equals(imgurl)) {
                                final ImgUrlHolder viewHolder = new ImgUrlHolder();
                                viewHolder.m_videoimage = video_image;
                                final Bitmap cache = getImage(0);
                                if (cache != null) {
                                    viewHolder.m_videoimage.setImageDrawable(combineBitmap(cache));
                                } else {
                                    final ImgUrlLoadTask task = new ImgUrlLoadTask();
                                    task.execute(viewHolder, imgurl, 0);
                                }
                            }

                            // Playback goes through mGoPlay, which checks the network type when
                            // tapped.
                            player_video.setOnClickListener(mGoPlay);
                        }

                        // A value of "1" shows the already-collected icon and sets isCollect. Any
                        // other non-empty value shows the active icon and leaves isCollect
                        // unchanged. An empty value keeps the icon from the layout.
                        if (collect != null && !"".equals(collect)) {
                            if ("1".equals(collect)) {
                                iv_fav.setImageResource(R.drawable.icon_collect_already);
                                isCollect = true;
                            } else {
                                iv_fav.setImageResource(R.drawable.icon_collect_active);
                            }
                        }

                        // The comment button and counter appear only when the server sends exactly
                        // "1".
                        if (iscomment != null && !"".equals(iscomment) && "1".equals(iscomment)) {
                            btn_comment.setVisibility(View.VISIBLE);
                            tv_comment.setVisibility(View.VISIBLE);
                        }

                        // The ad block is shown only when a picture URL was given and bindData
                        // managed to decode its bitmap; if either is missing, the whole block is
                        // hidden.
                        if (advpicurl != null && !"".equals(advpicurl)) {
                            if (advImage != null) {
                                iv_advpic.setImageBitmap(advImage);
                                // Tapping the ad opens AdvActivity with the link URL and the
                                // title.
                                iv_advpic.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.putExtra("linkurl", advlinkurl);
                                        intent.putExtra("title", advtitle);
                                        intent.setClass(NewsActivity.this, AdvActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                ll_adv.setVisibility(View.GONE);
                            }

                        } else {
                            ll_adv.setVisibility(View.GONE);
                        }

                        // A missing ad title hides only the title text, not the picture.
                        if (advtitle != null && !"".equals(advtitle)) {
                            tv_advtitle.setText(advtitle);
                        } else {
                            tv_advtitle.setVisibility(View.GONE);
                        }

                        tv_zan.setText(Integer.toString(likes));
                        tv_comment.setText(Integer.toString(comments));

                        // The bottom bar becomes visible only once an article has loaded; the
                        // not-found path (message 2) never shows it.
                        ll_bottom.setVisibility(View.VISIBLE);

                        if (author != null && !"".equals(author)) {
                            tv_author.setText(author);
                            ll_author.setVisibility(View.VISIBLE);
                        }

                        if (editor != null && !"".equals(editor)) {
                            tv_editor.setText(editor);
                            ll_editor.setVisibility(View.VISIBLE);
                        }

                        break;
                    // Message 2 means there is no article, either because ret was 2 or because
                    // newsId was not positive. The content and spinner are hidden and a toast is
                    // shown.
                    case 2:
                        scrollView.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        Toast.makeText(NewsActivity.this, getString(R.string.no_news),
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Messages 4 and 5 apply the result of a successful favourite toggle: 4 shows
                    // the active icon and clears isCollect, 5 shows the already-collected icon and
                    // sets it.
                    case 4:
                        iv_fav.setImageResource(R.drawable.icon_collect_active);
                        isCollect = false;
                        break;
                    case 5:
                        iv_fav.setImageResource(R.drawable.icon_collect_already);
                        isCollect = true;
                        break;
                    // Message 7 shows the like count that LikeNews just stored in the likes field.
                    case 7:
                        tv_zan.setText(Integer.toString(likes));
                        break;
                    case 8:
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };
        return handler;
    }

    /**
     * Downloads the video thumbnail. Its parameters are the holder, the URL and an Integer cache
     * position, in that order, matching the execute call in the Handler.
     */
    class ImgUrlLoadTask extends AsyncTask<Object, Void, Bitmap> {
        ImgUrlHolder mHolder;
        int position;

        @Override
        protected Bitmap doInBackground(Object... params) {
            if (isCancelled()) {
                return null;
            }
            mHolder = (ImgUrlHolder) params[0];
            String url = (String) params[1];
            // The Integer is unboxed into the position, and that same index is used by cacheImage;
            // the Handler always passes 0.
            position = (Integer) params[2];
            Bitmap bitmap = null;
            // Rechecks connectivity on the worker thread and stores the result in the shared
            // activity field; if there is no connection the result is null.
            isConnection = cd.isConnectingToInternet();
            if (isConnection) {
                bitmap = Utils.getHttpBitmap(url, false);
            }
            return bitmap;
        }

        private void cacheImage(int position, Bitmap bitmap) {
            m_caches[position] = bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves both the layout image and the cache empty, so the next message
            // 1 tries the download again.
            if (bitmap != null) {
                mHolder.m_videoimage.setImageDrawable(combineBitmap(bitmap));
                cacheImage(position, bitmap);
            }
        }

    }

    /**
     * Only index 0 is valid, because m_caches has length 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private Bitmap getImage(int position) {
        return m_caches[position];
    }

    /**
     * Decodes the play icon from raw resources on every call and passes both bitmaps to
     * Utils.combineBitmap, then wraps the result as a Drawable.
     */
    private Drawable combineBitmap(Bitmap bitmap) {
        Resources res = getResources();
        InputStream is = res.openRawResource(R.drawable.ic_player);
        BitmapDrawable bmpDraw = new BitmapDrawable(res, is);
        Bitmap ic_player = bmpDraw.getBitmap();

        return new BitmapDrawable(res, Utils.combineBitmap(bitmap, ic_player));

    }

    /**
     * Stores the default display's width in pixels. For example, a width of 720 makes the inline
     * images 704 pixels wide.
     */
    private void getScreenWidth() {
        Point size = new Point();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
    }

    /**
     * Fetches the article on a new thread. A ret of 1 fills the fields and sends message 1, and a
     * ret of 2 sends message 2. A null or empty response, a JSON error or any other ret sends
     * nothing, so the loading view stays as it is.
     */
    private void bindData() {
        new Thread(new Runnable() {
            public void run() {
                Intent intent = getIntent();
                try {
                    // A missing or non-numeric extra is swallowed here, leaving newsId at its
                    // current value, which is 0 on first load.
                    newsId = Integer.parseInt(intent.getStringExtra("newsId"));
                } catch (Exception ex) {

                }

                if (newsId > 0) {
                    String result = "";
                    SharedPreferences preference = getSharedPreferences("User", Context.MODE_PRIVATE);
                    Map<String, ?> userMap = preference.getAll();
                    // The "userid" preference is read as a String and later parsed with
                    // Integer.parseInt. When it is present, the request variant that also returns
                    // the favourite state is used.
                    String userid = (String) userMap.get("userid");

                    JsonHttp jsonHttp = new JsonHttp();

                    if (userid == null || "".equals(userid)) {
                        result = jsonHttp.GetNewsDetail("GetNewsDetail", newsId);
                    } else {
                        result = jsonHttp.GetNewsDetailWithCollect("GetNewsDetailWithCollect",
                                newsId, Integer.parseInt(userid));
                    }

                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int retCode = jsonObject.getInt("ret");

                            if (retCode == 1) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // getString and getInt throw JSONException when a key is missing,
                                // which abandons the whole parse without sending a message; only
                                // the keys checked with has() are optional.
                                title = dataObject.getString("title");
                                source = dataObject.getString("source");
                                modtime = dataObject.getString("modtime");
                                // The content arrives entity-encoded and is decoded once here
                                // before it goes to the WebView.
                                content = outHtml(dataObject.getString("content"));
                                collect = dataObject.getString("collect");
                                likes = dataObject.getInt("likes");
                                videourl = dataObject.getString("videourl");

                                // The ad picture is downloaded synchronously on this same thread
                                // before message 1 is sent, so the Handler can use advImage
                                // directly; a failed download leaves it null, and the Handler then
                                // hides the ad.
                                if (dataObject.has("adsurl")) {
                                    advpicurl = dataObject.getString("adsurl");
                                    try
                                    {
                                        URL url = new URL(advpicurl);
                                        HttpURLConnection conn =(HttpURLConnection)url.openConnection();
                                        InputStream is = conn.getInputStream();

                                        advImage = BitmapFactory.decodeStream(is);
                                    }
                                    catch (MalformedURLException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                if (dataObject.has("adslink")) {
                                    advlinkurl = dataObject.getString("adslink");
                                }

                                if (dataObject.has("adstitle")) {
                                    advtitle = dataObject.getString("adstitle");
                                }

                                iscomment = dataObject.getString("iscomment");
                                comments = dataObject.getInt("comments");
                                imgurl = dataObject.getString("imgurl");

                                if (dataObject.has("editor")) {
                                    editor = dataObject.getString("editor");
                                }

                                if (dataObject.has("author")) {
                                    author = dataObject.getString("author");
                                }

                                try {
                                    // Waits one second after parsing before notifying the Handler.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                Message message = new Message();
                                message.what = 1;
                                getHandler().sendMessage(message);
                            } else if (retCode == 2) {
                                Message message = new Message();
                                message.what = 2;
                                getHandler().sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Message message = new Message();
                    message.what = 2;
                    getHandler().sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Sends a like for newsId on a new thread. When the reply has ret 1 and data.likes, it stores
     * the count the server returned and sends message 7, so the display follows the server rather
     * than a local increment.
     */
    private void LikeNews() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                JsonHttp jsonHttp = new JsonHttp();
                String result = jsonHttp.LikeNews("LikeNews", newsId);

                // Only a null response is skipped here; a non-JSON reply is caught as
                // JSONException and ignores the tap.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("ret") && jsonObject.getInt("ret") == 1) {
                            if (jsonObject.has("data")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                if (dataObject.has("likes")) {
                                    likes = dataObject.getInt("likes");
                                    handler.sendEmptyMessage(7);
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Decodes only these three entities. "&amp;" is replaced last so that an encoded entity is
     * decoded only once. For example, "&amp;lt;" passes the first two replacements unchanged and
     * becomes "&lt;", not "<". An empty string is returned as is.
     */
    private static String outHtml(String str) {
        // str must not be null, because length() is called on it before any replacement.
        if (str.length() > 0) {
            str = str.replace("&lt;", "<");
            str = str.replace("&gt;", ">");
            str = str.replace("&amp;", "&");
        }

        return str;
    }

    /**
     * Initialises ShareSDK on each call and builds a one-key share using the article title and a
     * page link built from newsId. The image is the app logo unless the article supplied imgurl.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        String newsurl = "http://app.news.example/news.aspx?newsid=" + newsId;
        String imageurl = "http://app.news.example/images/applogo.png";

        // imgurl starts as "" and is set by getString after parsing, so it is a string here either
        // way, and the length check picks the article image only when one was sent.
        if (imgurl.length() > 0) {
            imageurl = imgurl;
        }

        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));

        oks.setText(getString(R.string.news_share));
        oks.setTitle(title);
        oks.setTitleUrl(newsurl);
        oks.setImageUrl(imageurl);

        oks.setUrl(newsurl);
        oks.setComment(title);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(newsurl);
        oks.show(this);
    }


    private OnClickListener mGoBack = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // With a "type" extra of 1 the back button starts MainActivity and leaves this
            // activity running. Any other value just finishes it.
            int intType = getIntent().getIntExtra("type", 0);
            if(intType == 1) {
                Intent intent = new Intent();
                intent.setClass(NewsActivity.this, MainActivity.class);
                startActivity(intent);   
            } else {
                finish();
            }
        }
    };

    private OnClickListener mGoShareSDK = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showShare();
        }
    };

    /**
     * Favourite toggle. Without a stored userid, a dialog offers to log in: confirm opens
     * UserLoginActivity with "isOpen" set to true, and cancel does nothing. With a userid, a
     * thread sends SetCollect. The same request is used to add and to remove, and on ret 1 the
     * client picks message 4 or 5 from its own isCollect.
     */
    private OnClickListener mCollect = new OnClickListener() {

        @Override
        public void onClick(View v) {

            SharedPreferences preference = getSharedPreferences("User", Context.MODE_PRIVATE);
            Map<String, ?> userMap = preference.getAll();
            final String userid = (String) userMap.get("userid");
            if (userid == null || "".equals(userid)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
                builder.setMessage("登录后才能收藏，是否登录？");
                builder.setTitle("提示");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("isOpen", true);
                        intent.setClass(NewsActivity.this, UserLoginActivity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

            } else {
                final JsonHttp jsonHttp = new JsonHttp();
                new Thread() {
                    @Override
                    public void run() {
                        String collectresult = jsonHttp.SetCollect("SetCollect",
                                newsId, Integer.parseInt(userid));
                        try {
                            JSONObject jsonObject = new JSONObject(collectresult);
                            int retCode = jsonObject.getInt("ret");
                            Message msg = new Message();

                            // Any ret other than 1 sends no message, so the icon and isCollect
                            // stay unchanged.
                            if (retCode == 1) {
                                if (isCollect) {
                                    msg.what = 4;
                                    handler.sendMessage(msg);
                                } else {
                                    msg.what = 5;
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * Rechecks the connection at tap time. On a non-WiFi network it asks first through playAlert,
     * on WiFi it plays at once, and when offline it shows a toast.
     */
    private OnClickListener mGoPlay = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = getApplicationContext();
            isConnection = cd.isConnectingToInternet();
            if(isConnection)
            {
                if (!Utils.isWiFi(context)) {
                    playAlert();
                }
                else
                {
                    popPlay();
                }

            }
            else
            {
                Toast.makeText(context, "当前网络已断开，请先连接到网络！",
                        Toast.LENGTH_SHORT).show();
            }

        }

    };
    /**
     * Hands the video URL to an external player through ACTION_VIEW with the MIME type fixed to
     * video/mp4.
     */
    private void popPlay()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(videourl);
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
    }

    /**
     * Confirming calls popPlay, and cancelling closes the dialog without playing.
     */
    public void playAlert()
    {
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("由于视频文件较大，建议在WiFi网络环境下播放；是否继续播放？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("继续播放",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popPlay();
                    }
                })
                .setNegativeButton("取消播放", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    protected void onPause() {
        // The WebView reloads its article content each time the activity pauses, before
        // super.onPause runs.
        news_content.reload();
        super.onPause();
    }

    /**
     * One-slot hand-off between threads, where flag true means empty. setDrawable waits while a
     * value is still pending, then stores it, clears flag and notifies. getDrawable waits while
     * the slot is empty, then sets flag and notifies before returning the value. Both lock on this
     * instance, and super.wait and super.notify are Object's methods on it.
     */
    class TextViewInfo {
        private boolean flag = true;
        private Drawable drawable = null;

        public synchronized void setDrawable(Drawable drawable) {
            if (!flag) {
                try {
                    super.wait();
                } catch (Exception e) {

                }
            }
            this.drawable = drawable;
            this.flag = false;
            super.notify();
        }

        public synchronized Drawable getDrawable() {
            if (flag) {
                try {
                    super.wait();
                } catch (Exception e) {

                }
            }
            this.flag = true;
            super.notify();
            return drawable;
        }

        public boolean getFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * Html.ImageGetter that caches each image in the app's files directory. A cached file is
     * returned at once, sized to the screen. Otherwise a placeholder is returned and ImageAsync
     * fills it in later, then refreshes tv.
     */
    public class MyImageGetter implements Html.ImageGetter {

        private Context context;
        private TextView tv;

        public MyImageGetter(Context context, TextView tv) {
            this.context = context;
            this.tv = tv;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Builds the cache name by replacing "/" with "z" and appending the text after the
            // last dot. For example, "a/b.png" gives "azb.png" plus "." plus "png", so the file is
            // filesDir/azb.png.png.
            String imageName = source.replace("/", "z");

            Drawable drawable;

            String[] ss = source.split("\\.");
            String ext = ss[ss.length - 1];
            String savePath = context.getFilesDir() + "/" + imageName + "." + ext;
            File file = new File(savePath);
            if (file.exists()) {
                drawable = Drawable.createFromPath(savePath);
                // Keeps the aspect ratio at screenWidth minus 16. For example, a 400x300 image on
                // a 720-pixel screen gives width 704 and height 300/400*704 = 528.
                int width = screenWidth - 16;
                int height = (int) ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * width);
                drawable.setBounds(0, 0, width, height);
            } else {
                Resources res = context.getResources();
                // The ic_thumb placeholder is returned at once so the HTML can lay out while the
                // download runs.
                drawable = new URLDrawable(res.getDrawable(R.drawable.ic_thumb));
                // The cache path goes first and the URL second, which is the order doInBackground
                // reads them in.
                new ImageAsync((URLDrawable) drawable).execute(savePath, source);
            }

            return drawable;
        }

        private class ImageAsync extends
                AsyncTask<String, Integer, Drawable> {
            private URLDrawable drawable;

            public ImageAsync(URLDrawable drawable) {
                this.drawable = drawable;
            }

            /**
             * params are the cache path followed by the URL, the same order ImageAsync is executed
             * with. Any failure returns null, so the placeholder stays.
             */
            @Override
            protected Drawable doInBackground(String... params) {
                String savePath = params[0];
                String url = params[1];

                InputStream in = null;
                try {
                    // The Apache client fetches the URL, and BufferedHttpEntity reads the whole
                    // body into memory before the stream is copied to the file.
                    HttpGet http = new HttpGet(url);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(http);
                    BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(response.getEntity());
                    in = bufferedHttpEntity.getContent();
                } catch (Exception e) {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e1) {

                        }
                    }
                }
                if (in == null)
                    return null;

                try {
                    File file = new File(savePath);

                    // Creates the parent directory if it is missing, before the file is created.
                    File basePathFile = new File(file.getParent());
                    if (!basePathFile.exists()) {
                        basePathFile.mkdirs();
                    }

                    file.createNewFile();

                    FileOutputStream fileout = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];

                    int len;
                    // Copies the body in 4096-byte chunks until read returns -1.
                    while ((len = in.read(buffer)) != -1) {
                        fileout.write(buffer, 0, len);
                    }
                    fileout.flush();
                } catch (Exception e) {
                    return null;
                }
                // Decodes from the saved file, so a later getDrawable for the same source takes
                // the file-exists branch.
                return Drawable.createFromPath(savePath);
            }

            @Override
            protected void onPostExecute(Drawable result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Swaps the inner drawable and resizes both it and the wrapper to the
                    // screen-width bounds.
                    drawable.setDrawable(result);
                    // re-set the text so the view redraws with the loaded image
                    tv.setText(tv.getText());
                }
            }
        }


        /**
         * Wrapper that the TextView lays out and draws. draw delegates to the inner drawable, so
         * replacing that inner drawable changes the picture without handing the TextView a new
         * object.
         */
        public class URLDrawable extends BitmapDrawable {
            private Drawable drawable;

            @SuppressWarnings("deprecation")
            public URLDrawable(Drawable defaultDraw) {
                // The implicit super() call is the deprecated no-argument BitmapDrawable
                // constructor, hence the suppression.
                setDrawable(defaultDraw);
            }

            /**
             * The wrapper's own bounds are set as well, because the TextView sizes the image from
             * the wrapper rather than from the inner drawable.
             */
            private void setDrawable(Drawable nDrawable) {
                this.drawable = nDrawable;
                int width = screenWidth - 16;
                int height = (int) ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * width);
                drawable.setBounds(0, 0, width, height);
                setBounds(0, 0, width, height);
            }

            @Override
            public void draw(Canvas canvas) {
                // Draws only the inner drawable; the wrapper's own bitmap is never drawn.
                drawable.draw(canvas);
            }
        }

    }
}
