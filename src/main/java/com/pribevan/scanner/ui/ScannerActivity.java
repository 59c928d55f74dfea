/*
 * Runs a camera code scanner with three ways to get a result: live decoding through a
 * CaptureActivityHandler and DecodeThread, decoding an image picked from the gallery, and
 * uploading a cropped photo to a remote recognition service. onResume waits for the preview
 * surface before initCamera builds the handler and decode thread, and onPause drops the handler so
 * the next resume rebuilds it. Decoded text either goes back to the caller as the activity result
 * or is routed inside the app, depending on handlerResultType. The remote path shares aiimg,
 * camera and isAIget between the click handler, the picture callback, a worker thread and OkHttp
 * callbacks, and resets them on the UI thread.
 */
package com.pribevan.scanner.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import cn.daily.router.Router;

import com.google.zxing.Result;
import com.xsb.xsb_permissions.PermissionsUtils;
import com.pribevan.mvp.BaseActivity;
import com.pribevan.mvp.presenter.IBasePresenter;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.StatusBarUtils;
import com.pribevan.scanner.CameraConfigurationManager;
import com.pribevan.scanner.CameraManager;
import com.pribevan.scanner.CaptureActivityHandler;
import com.pribevan.scanner.DecodeThread;
import com.pribevan.scanner.R;
import com.pribevan.scanner.api.XSBScannerApi;
import com.pribevan.scanner.bean.GetScannerResultResultRequest;
import com.pribevan.scanner.bean.GetScannerResultResultResponse;
import com.pribevan.scanner.decoding.InactivityTimer;
import com.pribevan.scanner.interfaces.OnScanerListener;
import com.pribevan.scanner.interfaces.OnWindowFocusListener;
import com.pribevan.scanner.ui.dialog.ScanerErrorDialog;
import com.pribevan.scanner.utils.AnimationToolUtils;
import com.pribevan.scanner.utils.QrBarToolUtils;
import com.pribevan.scanner.utils.ScannerResultHandlerUtils;
import com.pribevan.utils.DensityUtil;
import com.pribevan.utils.LogUtils;
import com.pribevan.utils.ToastUtils;
import com.pribevan.xsb_core_net.annotation.MvpNetResult;
import com.pribevan.xsb_core_net.factory.CreateTaskFactory;

import io.reactivex.annotations.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Gets decode outcomes through onSuccess and onFail, error-dialog button callbacks through
 * onOkClick and onCancel, and view taps through onClick.
 */
public class ScannerActivity extends BaseActivity
        implements OnScanerListener, ScanerErrorDialog.OnClickCallback, OnWindowFocusListener, View.OnClickListener {
    public static final int REQUEST_CODE_SCAN_GALLERY = 101;
    /**
     * 内容解析后作为Intent返回时RESULTKEY
     */
    public final static String SCANNER_RESULT_KEY = "SCANNER_RESULT_KEY";

    /**
     * 内容解析处理方式
     */
    public final static String handlerResultTypeKey = "handlerResultTypeKey";
    /**
     * iv_AIScaner starts the photo-recognition flow when tapped.
     */
    ImageView iv_AIScaner, iv_imgtest;
    /**
     * Its icon switches between the fill and line versions so that it matches hasClosed, both in
     * toggleLight and in onPause.
     */
    ImageView iv_FLASHLIGHT;
    /**
     * 屏幕效果，所有View都放于其中
     */
    RelativeLayout mCropLayout;
    /**
     * 扫描动效线
     */
    ImageView mQrLineView;
    /**
     * 加载动画
     */
    RelativeLayout mContainerOver;
    /**
     * Icon inside mContainerOver that spins while work is pending.
     */
    ImageView mIcon;
    /**
     * 扫描处理
     */
    private CaptureActivityHandler handler;
    /**
     * 扫描区域的宽
     */
    private int mCropWidth = 0;
    /**
     * 扫描区域的高
     */
    private int mCropHeight = 0;
    /**
     * 获取相机摄像头射图区域
     */
    SurfaceView surfaceView;
    /**
     * True once the preview surface exists. onResume reads it to choose between calling initCamera
     * directly and waiting for surfaceCreated, and surfaceDestroyed sets it back to false.
     */
    boolean hasSurface = false;
    /**
     * Holds the outcome of the camera permission request. A denial also finishes the activity.
     */
    private boolean isHasGranted = false;
    /**
     * 扫描结束后,声音播放和震动的控制
     */
    private InactivityTimer inactivityTimer;
    View iv_ChoosePic;
    /**
     * onRequestPermissionsResult branches on these two codes: 100 for the camera and 101 for
     * storage.
     */
    int requestPermissionsCode = 100, requestSDCardPermissionsCode = 101;
    /**
     * 内容解析结束后处理方式  0: 将解码内容作为结果返回 ;  其他: 本地处理并跳转
     */
    int handlerResultType = -1;
    /**
     * 选取媒体文件时返回参数
     */
    int select_mediaJumpCode;
    /**
     * Created and started in initCamera together with a new handler, and only when no handler
     * exists yet.
     */
    private DecodeThread decodeThread;

    /**
     * Binds the views, reads the result mode from the launch intent, starts the scan-line
     * animation and asks for the camera permission if it is missing. The camera itself is set up
     * later, from onResume.
     */
    @Override
    public void initView(IBasePresenter presenter) {
        iv_AIScaner = findViewById(R.id.iv_AIScaner);
        iv_AIScaner.setOnClickListener(this);
        iv_FLASHLIGHT = findViewById(R.id.iv_FLASHLIGHT);
        iv_FLASHLIGHT.setOnClickListener(this);
        // Read here, before any decode result can arrive, because handlerSuccess branches on this
        // value.
        handlerResultType = JumpUtils.getInt(handlerResultTypeKey, getIntent());
        surfaceView = findViewById(R.id.capture_preview);
        mQrLineView = findViewById(R.id.capture_scan_line);
        mCropLayout = findViewById(R.id.capture_crop_layout);
        mContainerOver = findViewById(R.id.ry_over);
        mIcon = findViewById(R.id.iv_loading);

        findViewById(R.id.iv_close).setOnClickListener(this);
        iv_ChoosePic = findViewById(R.id.iv_ChoosePic);
        iv_ChoosePic.setOnClickListener(this);
        //是否显示相册选取图片
        boolean showChoosePic = getResources().getBoolean(R.bool.xsb_scanner_TitleShowChoosePic);
        iv_ChoosePic.setVisibility(showChoosePic ? View.VISIBLE : View.GONE);

        //扫描动画
        AnimationToolUtils.a(mQrLineView);
        CameraManager.k(this.getApplicationContext());
        // Reset so that onResume registers a surface callback instead of setting up the camera on
        // a surface that does not exist yet.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // When the permission is missing, the answer comes back in onRequestPermissionsResult
        // under requestPermissionsCode.
        if (PermissionsUtils.g(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionsUtils.n(this, getString(R.string.permissions_camera_explain), requestPermissionsCode, Manifest.permission.CAMERA);
        }
    }

    /**
     * Failure callback for the network parse started in onSuccess with request code 0. It passes
     * the error message through handlerSuccess, so the message is returned or routed just like
     * decoded text.
     */
    @MvpNetResult(isSuccess = false, netRequestCode = 0)
    public void fail(String tag, int code, String msg) {
        handlerSuccess(msg);
        disMissProgress();
    }
    /**
     * Success callback for the same code-0 request. The server's text field is then handled as the
     * scan result.
     */
    @MvpNetResult(isSuccess = true, netRequestCode = 0)
    public void success(GetScannerResultResultResponse response, String tag) {
        handlerSuccess(response.text);
        disMissProgress();
    }
    /**
     * With handlerResultType 0 the text is set as a RESULT_OK extra under SCANNER_RESULT_KEY. Any
     * other value routes the text inside the app: first as a web-details link, then through
     * Router, and finally to the plain result page. Every path ends with finish().
     */
    public void handlerSuccess(String text) {
        if (handlerResultType == 0) {//抛出---将解码内容返回结果
            Intent intent = new Intent();
            intent.putExtra(SCANNER_RESULT_KEY, text);
            setResult(RESULT_OK, intent);
        } else {
            if (text.startsWith("\uFEFF")) {  //去除开头的BOM字符
                text = text.replace("\uFEFF", "");
            }
            // A non-empty value from ScannerResultHandlerUtils.b selects the web-details route,
            // with that value appended as the url query parameter.
            String url = ScannerResultHandlerUtils.b(text);
            if (!TextUtils.isEmpty(url)) {//Text  是可执行的QR码
                JumpUtils.activityJump(this, "/webDetails/integral?url=" + url);
                finish();
            } else {
                // Router reports whether it could handle the text. A false result falls back to
                // the result page, which receives the text under ScannerResultActivityKey.
                boolean isJump = Router.with(this).to(text);
                LogUtils.d("imgai", "Text=" + text + "isJump=" + isJump);
                if (!isJump) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ScannerResultActivityKey", text);
                    JumpUtils.activityJump(this, R.string.ScannerResultActivityPath, bundle);
                }
            }
        }
        // Reached on every branch, so the result mode also closes the scanner once the result is
        // set.
        finish();
    }

    /**
     * Asks the live decoder to restart the preview. It does nothing after onPause, because the
     * handler is null until initCamera runs again.
     */
    private void onReScaner() {
        if (handler != null) handler.sendEmptyMessage(R.id.restart_preview);
    }

    /**
     * 查找可处理该Intent的Activity，本应用中的优先
     */
    protected Intent queryIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_ALL asks for every matching activity, not only the default ones, so activities
        // from other packages are candidates too.
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        try {
            // The thrown exception is caught just below, so an intent that nothing can handle
            // yields null rather than a crash.
            if (resolves == null || resolves.size() == 0) {
                throw new ActivityNotFoundException("Not match any Activity:" + intent.toString());
            } else {
                // Starts with the first match, then takes the first entry from this app's own
                // package if there is one. With two matches where the second belongs to this
                // package, the second is pinned as the explicit component.
                ActivityInfo activityInfo = resolves.get(0).activityInfo;
                for (int i = 0; i < resolves.size(); i++) {
                    if (resolves.get(i).activityInfo.packageName.equals(context.getPackageName())) {//自身库中的Activity信息优先匹配
                        activityInfo = resolves.get(i).activityInfo;
                        break;
                    }
                }
                intent.setClassName(activityInfo.packageName, activityInfo.name); //设置className标志使用的Activity
            }
            return intent;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The picker result comes back through onActivityResult, which compares the request code
     * against the same select_mediaJumpCode field.
     */
    public void choosePic() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, select_mediaJumpCode);
    }

    /**
     * Acts only on RESULT_OK with the picker's request code. The image is decoded locally first. A
     * null result or any exception goes to onFail, which can then try remote recognition using
     * aiimg.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == select_mediaJumpCode) {
                startLoadingAnim();
                // A picker that returns no URI just hides the loading overlay.
                Uri uri = data.getData();
                try {
                    if (uri == null) {
                        stopLoadingAnim();
                        return;
                    }
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    //判断图片是否超过最大值，
                    aiimg = compressBitmap(bitmap);
                    // Local decoding runs on the full-size bitmap, not on the scaled copy.
                    Result result = QrBarToolUtils.a(bitmap);
                    if (result != null) {
                        onSuccess(result);
                    } else {
                        onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFail();
                }
            }
        }
    }

    //Bitmap 缩小到 6000000 字节以下
    private Bitmap compressBitmap(Bitmap AIBmp) {
        // Halves both sides until the byte count drops below 6,000,000, so each round cuts it to
        // about a quarter. For example, a 4000x3000 ARGB_8888 bitmap of 48,000,000 bytes becomes
        // 2000x1500 (12,000,000 bytes) and then 1000x750 (3,000,000 bytes), after which the loop
        // stops. A bitmap already under the limit is returned as is.
        Bitmap am = AIBmp;
        while (am.getByteCount() >= 6000000) {
            am = Bitmap.createScaledBitmap(am, am.getWidth() / 2, am.getHeight() / 2, false);
        }
        return am;
    }

    /**
     * When aiimg is set, a local failure falls through to remote recognition. Because getAIScanner
     * clears aiimg afterwards, a later failure shows the error dialog instead, and its buttons
     * restart scanning through onOkClick or onCancel.
     */
    @Override
    public void onFail() {
        //相册抠图检索
        if (aiimg != null) {
            getAIScanner();
        } else {
            stopLoadingAnim();
            //弹出失败提示dialog
            errDialog = new ScanerErrorDialog(this);
            errDialog.d(this);
            errDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_close) {
            finish();
        } else if (i == R.id.iv_ChoosePic) {
            //            判断有没有权限
            if (PermissionsUtils.g(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                choosePic();
            } else {
                //没有权限就去申请权限
                PermissionsUtils.n(this, getString(R.string.permissions_external_explain), requestSDCardPermissionsCode, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else if (i == R.id.iv_FLASHLIGHT) {
            // Passes the current state: true (torch off) turns the light on.
            toggleLight(hasClosed);
        } else if (i == R.id.iv_AIScaner) {//AI识别
            //判断SDK版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 判断相机实例是否可用
                if (CameraManager.c().e() != null) {
                    // isAIget blocks a second capture while one is in flight. It is cleared on the
                    // UI thread once getAIScanner has queued its request or failed.
                    if (!isAIget) {
                        isAIget = true;
                        takePhoto();
                    } else {
                        ToastUtils.h(this, "正在识别中……");
                    }
                } else {
                    ToastUtils.h(this, "摄像头初始化失败，请退出后重试");
                }
            }
            Log.e("imgai", "iv_AIScaner，click");
        }
    }

    /**
     * AI摄像Start
     */
    final String DEXKEY = "CHANGEME";
    /**
     * Filled from the remote JSON reply. Only url_ai decides where the user goes next.
     */
    String id_ai, url_ai, img_ai, distance_ai;
    /**
     * Image to upload. It comes either from the gallery (size-capped) or from takePhoto (cropped),
     * and it is recycled and set to null on the UI thread after each remote attempt.
     */
    Bitmap aiimg;
    /**
     * Raw JPEG bytes from the last capture. The upload encodes its own bytes from aiimg.
     */
    byte[] aibyte;

    /**
     * 拍照时的相机实例，识别结束后用于恢复预览
     */
    private Camera camera;
    /**
     * hasClosed true means the torch is off. It starts true and onPause sets it back to true.
     */
    boolean isAIget = false, hasClosed = true;


    /**
     * Called from onDestroy so that a dialog still showing is dismissed along with the activity.
     */
    private void dismissDialog() {
        if (errDialog != null && errDialog.isShowing()) {
            errDialog.dismiss();
        }
    }

    /**
     * Enciphers the timestamp string with DEXKEY. The result is sent as the ciphertext form field
     * next to the plain timestamp.
     */
    private String getCiphertext(String timestamp) throws Exception {
        String str1 = "" + timestamp;
        String desEncrypt = desEncrypt(str1, DEXKEY);
        return desEncrypt;
    }

    /**
     * Encrypts with DES in ECB mode with PKCS7 padding. The key's UTF-8 bytes must number exactly
     * 8, otherwise an IllegalArgumentException is thrown, which getAIScanner catches as a failed
     * attempt. A 10-digit timestamp is 10 bytes, padded to 16, which Base64 turns into 24
     * characters.
     */
    public static String desEncrypt(String encryptString, String encryptKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");

        byte[] keyBytes = encryptKey.getBytes("UTF-8");
        if (keyBytes.length != 8) {
            throw new IllegalArgumentException("密钥必须为8字节（UTF-8编码）");
        }

        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
        IvParameterSpec iv = new IvParameterSpec(encryptKey.getBytes("UTF-8"));

        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedBytes = cipher.doFinal(encryptString.getBytes());
        String data = new String(Base64.encode(encryptedBytes,
                Base64.DEFAULT));

        // trim removes the trailing newline that Base64.DEFAULT adds.
        return data.trim();
    }

    /****
     * 拍摄并根据仅保留用户截取的图片
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void takePhoto() {
        // Only the JPEG callback is supplied. Taking a picture stops the camera preview, which is
        // why the callback keeps the Camera so that the preview can be restarted after
        // recognition.
        CameraManager.c().e().takePicture(null, null, new Camera.PictureCallback() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                isAIget = true;
                startLoadingAnim();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half the width and height, which is a quarter of the pixels, before
                // rotating and cropping.
                options.inSampleSize = 2;
                ScannerActivity.this.camera = camera;
                //拍摄后
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // Rotation comes first so that the bitmap's axes line up with the screen
                // coordinates used for the crop.
                bitmap = getRotationBitmap(bitmap);
                int[] location = new int[2];
                mQrLineView.getLocationOnScreen(location);
                int imgHeight = bitmap.getHeight();
                int imgWidth = bitmap.getWidth();
                int screenHeight = surfaceView.getHeight();
                int screenWidth = surfaceView.getWidth();
                Log.e("imgai", "takePicture，croppedBitmap--->imgHeight=" + imgHeight + "screenHeight=" + screenHeight);
                Log.e("imgai", "takePicture，croppedBitmap--->location0=" + location[0] + "location1=" + location[1]);
                // Scale factors are in thousandths, with the surface size taken as the screen
                // extent. For example, a 2000-pixel-high image on a 1600-pixel-high surface gives
                // convertedY 1250. A scan line at screen y 400 then maps to y 500, and a height of
                // 600 maps to 750.
                int convertedY = (int) (imgHeight / (float) screenHeight * 1000);
                int convertedX = (int) (imgWidth / (float) screenWidth * 1000);

                // 校正Y和X的值
                int y = (int) (location[1] * convertedY / 1000);
                int x = (int) (location[0] * convertedX / 1000);

                // 校正width和height的值
                int height = (int) (mQrLineView.getHeight() * convertedY / 1000);
                int width = (int) (mQrLineView.getWidth() * convertedX / 1000);
                Log.e("imgai", "takePicture，croppedBitmap--->scaleX=" + convertedX + "scaleY=" + convertedY + "x=" + x + "y=" + y + "width=" + width + "height=" + height);
                // Keeps only the pixels under the scan-line view, which is the area that is
                // uploaded.
                Bitmap croppedBitmap = Bitmap.createBitmap(
                        bitmap,
                        x,
                        y,
                        width,
                        height
                );
                Log.e("imgai", "takePicture，croppedBitmap--->" + croppedBitmap.getByteCount());
                aiimg = croppedBitmap;
                aibyte = data;
                Log.e("imgai", "takePicture，aibyte--->" + aibyte.length);
                getAIScanner();
            }
        });
    }

    /***
     * 按摄像头方向和屏幕方向旋转图片
     */
    private Bitmap getRotationBitmap(Bitmap bitmap) {
        try {
            int rotation;
            //摄像头 0 的信息
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            int orientation = info.orientation;
            boolean mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            int degrees = 0;
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (orientation + degrees) % 360;
                rotation = (360 - rotation) % 360;  // compensate the mirror
            } else {  // back-facing
                rotation = (orientation - degrees + 360) % 360;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            //图像翻转
            if (mirror) matrix.postScale(-1, 1);
            //重新创建
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Endpoint that receives the multipart upload in getAIScanner.
     */
    String url_ai_base = "https://scanner-ai.example/articles/api/";

    /***
     * 解码远端AI识别数据
     */
    private void getAIScanner() {
        // Shows the loading overlay on the calling thread. A worker thread then encodes aiimg and
        // builds a multipart POST with timestamp, ciphertext and image, then queues it
        // asynchronously on OkHttp.
        startLoadingAnim();
        //aiimg转码byte[]
        new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 100 JPEG. The local aibyte shadows the field of the same name.
                    aiimg.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] aibyte = byteArrayOutputStream.toByteArray();
                    Log.e("imgai", "takePicture，aiimg--->" + aiimg.getByteCount());
                    // Seconds since the epoch, by integer division. For example, 12,345 ms gives
                    // "12".
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    String ciphertext = getCiphertext(timestamp);
                    OkHttpClient client = new OkHttpClient();
                    URL baseUrl = new URL(url_ai_base);
                    RequestBody requestBody = (new MultipartBody.Builder().setType(MultipartBody.FORM))
                            .addFormDataPart("timestamp", timestamp)
                            .addFormDataPart("ciphertext", ciphertext)
                            .addFormDataPart("image", "image", RequestBody.create(aibyte, MediaType.parse("image/jpeg")))
                            .build();
                    Request request = new Request.Builder()
                            .url(baseUrl)
                            .post(requestBody)
                            .build();
                    Log.e("imgai", "正在请求，baseUrl--->" + baseUrl + "?timestamp=" + timestamp);
                    Log.e("imgai", "正在请求，requestBody--->" + requestBody.contentLength());
                    // 发送请求并获取响应
                    Call call = client.newCall(request);
                    // The callbacks run on an OkHttp thread, which is why view changes are posted
                    // with runOnUiThread.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                            // 处理请求失败的情况
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoadingAnim();
                                }
                            });
                            ToastUtils.h(getMyContext(), "没找到相关新闻");
                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                            // 处理请求成功的情况
                            try {
                                String jsonString = response.body().string();
                                Log.e("imgai", "请求成功，jsonString--->" + jsonString);
                                // Drops the first and last character, so a reply such as "[{...}]"
                                // is parsed as the single object inside. Missing keys, or an id or
                                // distance that is not an int, throw and take the catch path
                                // below.
                                JSONObject jsonObject = new JSONObject(jsonString.substring(1, jsonString.length() - 1));
                                id_ai = jsonObject.getInt("id") + "";
                                url_ai = jsonObject.getString("url");
                                img_ai = jsonObject.getString("image");
                                distance_ai = jsonObject.getInt("distance") + "";
                                // A URL containing "http" is handed to Router. Anything else opens
                                // the result page with url_ai as the text.
                                if (url_ai.contains("http")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Restarts the preview that the capture stopped. After
                                            // a gallery pick camera is null, so this step is
                                            // skipped.
                                            if (camera != null) {
                                                camera.startPreview();
                                                camera = null;
                                                isAIget = false;
                                            }
                                            if (aiimg != null) {
                                                aiimg.recycle();
                                            }
                                            aiimg = null;
                                            isAIget = false;
                                            stopLoadingAnim();
                                        }
                                    });

                                    Router.with(getMyContext()).to(url_ai);

                                } else {
                                    //跳转到搜索结果页面
                                    ToastUtils.h(getMyContext(), "没找到相关新闻");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ScannerResultActivityKey", url_ai);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (camera != null) {
                                                camera.startPreview();
                                                camera = null;
                                                isAIget = false;
                                            }
                                            if (aiimg != null) {
                                                aiimg.recycle();
                                            }
                                            aiimg = null;
                                            isAIget = false;
                                            stopLoadingAnim();
                                        }
                                    });
                                    JumpUtils.activityJump(getMyContext(), R.string.ScannerResultActivityPath, bundle);
                                }
                            } catch (Exception e) {
                                Log.e("imgai", "请求失败" + e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoadingAnim();
                                    }
                                });
                                ToastUtils.h(getMyContext(), "没找到相关新闻");
                            }
                        }

                    });
                } catch (Exception e) {
                    Log.e("imgai", "请求失败" + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoadingAnim();
                        }
                    });
                    ToastUtils.h(getMyContext(), "识别失败,请确认网络后重试");
                }
                // Runs as soon as the request is queued or setup fails, without waiting for the
                // reply. It restarts the preview, frees aiimg (whose bytes are already in the
                // request) and clears isAIget so that another capture can begin.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (camera != null) {
                            camera.startPreview();
                            camera = null;
                            isAIget = false;
                        }
                        if (aiimg != null) {
                            aiimg.recycle();
                        }
                        aiimg = null;
                        isAIget = false;
                    }
                });
            }
        }).start();


    }
    /**
     * AI摄像 End
     */

    @Override
    protected void onDestroy() {
        // Any exception during teardown is swallowed, so destruction always completes.
        super.onDestroy();
        try {
            if (handler != null) {
                handler.a();
                handler = null;
            }
            inactivityTimer.c();
            dismissDialog();
            CameraManager.c().b();
        } catch (Exception e) {
        }
    }

    /**
     * Hides the loading overlay if it is still showing, then resumes live scanning.
     */
    @Override
    public void onOkClick(View view) {
        if (mContainerOver.getVisibility() == View.VISIBLE) {
            mContainerOver.setVisibility(View.GONE);
        }
        onReScaner();
    }

    @Override
    public void onCancel() {
        onReScaner();
    }

    /**
     * Dropping the handler here makes initCamera build a fresh handler and decode thread on the
     * next resume. The torch icon and hasClosed are reset to off.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.a();
            handler = null;
        }
        iv_FLASHLIGHT.setImageResource(R.mipmap.flashlight_line);
        hasClosed = true;
        CameraManager.c().b();
    }

    private ScanerErrorDialog errDialog;

    /**
     * The argument is the current state. True turns the light on, shows the fill icon and sets
     * hasClosed to false; false does the reverse.
     */
    public void toggleLight(boolean hasClosed) {
        if (hasClosed) {
            CameraManager.c().q();
            iv_FLASHLIGHT.setImageResource(R.mipmap.flashlight_fill);
            this.hasClosed = false;
        } else {
            CameraManager.c().o();
            iv_FLASHLIGHT.setImageResource(R.mipmap.flashlight_line);
            this.hasClosed = true;
        }
    }

    @Override
    public void setStatusBarTextColor() {
        StatusBarUtils.setAndroidNativeLightStatusBar(this, true);
    }

    /**
     * If the surface already exists, the camera is set up at once. Otherwise a callback waits for
     * surfaceCreated, and the !hasSurface guard keeps a repeated callback from setting it up
     * twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    hasSurface = false;
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }
            });

            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Widens surfaceView to the camera's aspect ratio, attaches the holder to CameraManager,
     * derives the crop size and creates the decode pipeline once. Any exception is ignored.
     */
    private void initCamera(SurfaceHolder holder) {
        try {

            if (holder != null) {
                int deviceWidth = DensityUtil.b(this);
                int deviceHeight = DensityUtil.c(this);
                int orignalHeight = deviceHeight;
                int orignalWidth = deviceWidth;

                // Built with x from the height and y from the width, then swapped when x is
                // smaller, so x always ends up as the longer side. For example, a 1080x2340
                // portrait screen gives (2340, 1080).
                Point screenResolution = new Point(orignalHeight, orignalWidth);
                if (screenResolution.x < screenResolution.y) {
                    screenResolution.x = deviceWidth;
                    screenResolution.y = deviceHeight;
                }
                if (screenResolution.x > 1 && screenResolution.y > 1) {
                    // The camera is opened only to read its parameters and is released right away,
                    // before CameraManager uses it.
                    Camera openCamera = Camera.open();
                    Camera.Parameters parameters = openCamera.getParameters();
                    openCamera.release();
                    Point cameraResolution = CameraConfigurationManager.d(parameters, screenResolution);
                    if (cameraResolution.y > 1 && cameraResolution.x > 1) {
                        // With deviceWidth 1080 and a 1920x1080 camera resolution, 1080 * 1080 /
                        // 1920 = 607. That is less than a deviceHeight of 2340, so lp.width
                        // becomes 2340; the width is never set below deviceHeight.
                        int resultWidth = (int) (orignalWidth * cameraResolution.y * 1.0f / cameraResolution.x);
                        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                        lp.width = resultWidth < deviceHeight ? deviceHeight : resultWidth;
                        surfaceView.setLayoutParams(lp);
                    }
                }

            }

            CameraManager.c().p(holder);
            Point point = CameraManager.c().f();
            // The axes of point are swapped: width uses point.y and height uses point.x. Each
            // scales mCropLayout's measured size against the device dimension.
            AtomicInteger width = new AtomicInteger(point.y);
            AtomicInteger height = new AtomicInteger(point.x);
            int x = (mCropLayout.getWidth() * width.get()) / DensityUtil.c(this);
            int y = (mCropLayout.getHeight() * height.get()) / DensityUtil.b(this);
            setCropWidth(x);
            setCropHeight(y);
            // Creates the handler only when none exists, so repeated calls while resumed reuse the
            // running decode thread.
            if (handler == null) {
                handler = new CaptureActivityHandler(this);
                handler.e(this);
                handler.d(this.inactivityTimer);
                decodeThread = new DecodeThread(handler);
                decodeThread.start();
                handler.c(decodeThread);
            }
        } catch (Exception e) {
        }

    }

    /**
     * A null result fails outright. Empty text fails and restarts scanning. Otherwise a resource
     * flag decides whether the server parses the text (answers arrive in success or fail under
     * code 0) or handlerSuccess handles it locally. The loading overlay is hidden in every case.
     */
    @Override
    public void onSuccess(Result result) {
        LogUtils.m("-------------onSuccess------>" + result);
        if (result == null) {
            onFail();
        } else {
            String text = result.getText();
            if (TextUtils.isEmpty(text)) {
                onFail();
                onReScaner();
            } else {
                //去网上爬取 基于 Test的解析内容
                if (getResources().getBoolean(R.bool.xsb_scanner_result_net)) {
                    showProgressDialog("正在解析...");
                    CreateTaskFactory.createTask(this, text, CreateTaskFactory.createService(XSBScannerApi.class).a(new GetScannerResultResultRequest(text)), 0);
                } else {//本地ProcceText   Test结果数据，不向服务器爬取
                    handlerSuccess(text);
                }
            }
        }
        stopLoadingAnim();
    }

    /**
     * Also writes a static field on CameraManager, so the crop size is shared beyond this
     * activity.
     */
    private void setCropWidth(int cropWidth) {
        mCropWidth = cropWidth;
        CameraManager.n = cropWidth;
    }

    private void setCropHeight(int cropHeight) {
        mCropHeight = cropHeight;

        CameraManager.o = cropHeight;
    }

    /**
     * Shows the overlay if it is hidden and starts the rotate animation on the icon.
     */
    private void startLoadingAnim() {
        if (mContainerOver.getVisibility() == View.GONE) {
            mContainerOver.setVisibility(View.VISIBLE);
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.module_scaner_loading_rotate);
        if (anim != null) {
            mIcon.startAnimation(anim);
        } else {
            mIcon.setAnimation(anim);
            mIcon.startAnimation(anim);
        }

    }

    /**
     * Stops the spin and hides the overlay. Calling it while already hidden does nothing.
     */
    private void stopLoadingAnim() {
        mIcon.clearAnimation();
        if (mContainerOver.getVisibility() == View.VISIBLE) {
            mContainerOver.setVisibility(View.GONE);
        }

    }

    /**
     * Results go to PermissionsUtils first. An empty grant array means the request was cancelled
     * and is ignored. Each request asks for a single permission, so only the first entry is
     * checked. A camera denial shows a toast if the message is non-empty and then finishes, while
     * a storage grant opens the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsUtils.m(this, requestCode, permissions, grantResults);
        if (grantResults.length == 0) return;
        if (requestCode == requestPermissionsCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户点击同意
                //具体操作即可
                isHasGranted = true;
            } else {
                //相机权限无法申请，直接finish
                isHasGranted = false;
                String str = getString(R.string.xsb_scanner_cameraPermissions);
                if (!TextUtils.isEmpty(str)) {
                    ToastUtils.d(this, str);
                }
                finish();
            }
        }
        if (requestCode == requestSDCardPermissionsCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户点击同意
                //具体操作即可
                choosePic();
            } else {
                //存储权限被拒绝，提示用户
                String str = getString(R.string.xsb_scanner_sdCardPermissions);
                if (!TextUtils.isEmpty(str)) {
                    ToastUtils.d(this, str);
                }
            }
        }
    }
}
