/*
 * Displays scrolling wish comments, delegating drawing, layout and touch handling to a
 * DanmakuController it owns. At construction it configures the scroll area, registers
 * WishDanmakuFactory and subscribes to the DanmakuViewModel of the hosting AppCompatActivity, so
 * the context must be such an activity or the cast fails. Each list from danmakuLiveData goes
 * through handleDanmaku, which builds WishDanmakuData items and starts the controller. Setting
 * changes are acted on only after the first list has arrived. Item clicks reported by the
 * controller are filtered before the comment id reaches the callback from registerClickListener.
 */
package com.pribevan.xsb_live.widget.danmaku.engine

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pribevan.xsb_live.R
import com.pribevan.xsb_live.mvvm.model.bean.DanmakuBean
import com.pribevan.xsb_live.mvvm.model.bean.DanmakuSettingBean
import com.pribevan.xsb_live.mvvm.vm.DanmakuViewModel
import com.pribevan.xsb_live.widget.danmaku.engine.control.DanmakuController
import com.pribevan.xsb_live.widget.danmaku.engine.data.DanmakuData
import com.pribevan.xsb_live.widget.danmaku.engine.data.WishDanmakuData
import com.pribevan.xsb_live.widget.danmaku.engine.data.WishDanmakuFactory
import com.pribevan.xsb_live.widget.danmaku.engine.render.draw.bitmap.BitmapData
import com.pribevan.xsb_live.widget.danmaku.engine.render.draw.text.GradientColors
import com.pribevan.xsb_live.widget.danmaku.engine.render.draw.text.TextData
import com.pribevan.xsb_live.widget.danmaku.engine.touch.IItemClickListener
import com.pribevan.xsb_live.widget.danmaku.engine.utils.getDp

class DanmakuView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    val controller = DanmakuController(this)
    /**
     * Its second character is a full-width space, and its length of 2 counts in the span offsets
     * in handleDanmaku.
     */
    private val sep = ":　"
    private var isFullScreen = false
    private val danmakuViewModel by lazy {
        ViewModelProvider(context as AppCompatActivity).get(DanmakuViewModel::class.java)
    }
    private var onClick: ((Long) -> Unit)? = null
    private var wishName = ""
    private var count = 0
    private var liveId: Long = 0
    private var hasData = false
    /**
     * Holds the last applied setting; its defaults supply the initial line count and are what the
     * first incoming setting is compared against.
     */
    private var oldSetting: DanmakuSettingBean = DanmakuSettingBean()
    private var lastClickTime = 0L
    private val CLICK_INTERVAL = 500L

    init {
        controller.registerDrawItemFactory(WishDanmakuFactory())
        controller.config.scroll.marginTop = getDp(11)
        controller.config.scroll.lineCount = oldSetting.lineCount()
        controller.config.scroll.lineMargin = getDp(15)
        controller.config.scroll.bufferSize = 3000
        controller.config.scroll.bufferMaxTime = 20_000L

        val activity = context as AppCompatActivity
        danmakuViewModel.let { l ->
            l.danmakuLiveData.observe(activity) {
                hasData = true
                handleDanmaku(it)
            }

            //收到弹幕数据后才响应开关设置的变化
            l.settingLiveData.observe(activity) {
                // Settings that arrive before any danmaku list are dropped, not stored, so
                // oldSetting keeps its defaults until a setting comes after data.
                if (hasData) {
                    if (oldSetting == it) {
                        return@observe
                    }
                    // A flip of isOpen only starts or pauses the controller and shows or hides the
                    // view. The new lineCount is pushed to the scroll config only when isOpen is
                    // unchanged.
                    if (oldSetting.isOpen != it.isOpen) {
                        if (it.isOpen) {
                            controller.start()
                            visibility = VISIBLE
                        } else {
                            controller.pause()
                            visibility = GONE
                        }
                        oldSetting = it
                    } else {
                        oldSetting = it
                        //开关不变时候，只需要配置就行
                        controller.config.scroll.lineCount = oldSetting.lineCount()
                    }
                }
            }
        }
        controller.setItemClickListener(object : IItemClickListener {
            override fun onDanmakuClick(
                data: DanmakuData,
                itemRect: RectF,
                clickPoint: PointF
            ) {
                "name=${data.wishData?.accountName}, area=${itemRect}"
                if (isFullScreen) return  // 全屏时不响应点击
                val currentTime = System.currentTimeMillis()
                // This is a 500 ms debounce. After an accepted click at t=1000, a click at t=1300
                // is dropped and leaves lastClickTime at 1000, so a click at t=1600 passes. The
                // time is stored before the commentId and hit-area checks, so a click rejected by
                // those still opens a new window.
                if (currentTime - lastClickTime < CLICK_INTERVAL) return
                lastClickTime = currentTime
                val commentId = data.wishData?.commentId ?: 0L
                if(commentId<=0) return
                if(!isClickInDanmaku(itemRect, clickPoint)) return
                onClick?.invoke(commentId)
            }
        })

        // The height is lineCount times lineHeight, plus the gaps between lines, plus marginTop;
        // for 3 lines that is 3·lineHeight + 2·lineMargin + marginTop. It is computed once here,
        // so later lineCount changes from settings do not alter it.
        val height =
            controller.config.scroll.lineHeight * controller.config.scroll.lineCount +
                    controller.config.scroll.lineMargin * (controller.config.scroll.lineCount - 1) +
                    controller.config.scroll.marginTop
        // 按行数计算弹幕View的最小高度
        minimumHeight = height.toInt()
    }

    private fun handleDanmaku(danmakuList: List<DanmakuBean>) {
        count = 0
        val data = danmakuList.map {
            val danmakuData = WishDanmakuData()
            danmakuData.layerType = 1001
            danmakuData.wishData = it
            val textData = TextData()
            textData.textSize = getDp(12)
            val accountName = it.commentText
            // Types 2 and 3 are shown as the user's own wish, with the prefix "我的" plus wishName
            // and gradient text instead of colour spans.
            val full = it.type == 2 || it.type == 3
            val left = (if (full) "我的$wishName" else it.accountName)
            val text = left + sep + accountName
            textData.text = text
            if (full) {
                val gradient = GradientColors(
                        intArrayOf(Color.parseColor("#FF49E4"), Color.parseColor("#FAB0AA"), Color.parseColor("#FCE183")),
                        floatArrayOf(0f, .5f, 1f),
                        Color.parseColor("#FA1B64")
                )
                textData.gradient = gradient
            } else {
                // The first colour span covers the name plus separator. For the name "Ann",
                // leftLength is 3+2=5, so chars 0–4 get the first colour and chars 5 to the end
                // get white.
                val leftLength = (left + sep).length
                val spannableString = SpannableString(text)
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#EEE2A8")), 0, leftLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.WHITE), leftLength, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                textData.spannedString = spannableString
            }
            danmakuData.textData = textData
            val iconSize = 16
            val iconData = BitmapData()
            iconData.width = getDp(iconSize)
            iconData.height = getDp(iconSize)
            iconData.imageUrl = it.commentIconUrl
            danmakuData.leftBitmap = iconData
            // Types 1 and 3 get the top badge bitmap, so type 3 carries both gradient text and the
            // badge.
            if (it.type == 1 || it.type == 3) {
                val staticData = BitmapData()
                staticData.width = getDp(30)
                staticData.height = getDp(22)
                staticData.bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_wish_top)
                danmakuData.topBitmap = staticData
            }

            danmakuData
        }.toList()
        // start is called on every incoming list, whatever the last isOpen value was.
        controller.setData(data)
        controller.start()
    }

    /**
     * Used after the controller reports a hit item; the horizontal bounds stay those of the item
     * and only the vertical range grows.
     */
    private fun isClickInDanmaku(itemRect: RectF, clickPoint: PointF): Boolean {
        // 以弹幕上下各扩展5dp的区域为触发区域
        val area = RectF(itemRect.left, itemRect.top - getDp(5),
                        itemRect.right, itemRect.bottom + getDp(5))
        return area.contains(clickPoint.x, clickPoint.y)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Drawing after super.draw puts the danmaku over the view's own background.
        controller.draw(this, canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Each layout passes the current width and height to the controller.
        controller.onLayoutSizeChanged(right - left, bottom - top)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minHeight = minimumHeight
        val specMode = MeasureSpec.getMode(heightMeasureSpec)
        val specSize = MeasureSpec.getSize(heightMeasureSpec)
        var finalHeight = minHeight
        // EXACTLY uses the given size, and AT_MOST caps the minimum at the limit (minimum 300 with
        // limit 200 gives 200). UNSPECIFIED keeps the minimum.
        when (specMode) {
            MeasureSpec.EXACTLY -> {
                finalHeight = specSize
            }
            MeasureSpec.AT_MOST -> {
                finalHeight = Math.min(minHeight, specSize)
            }
            MeasureSpec.UNSPECIFIED -> {
            }
        }
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), finalHeight)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        "DanmakuView, onTouchEvent: x=${event.x}, y=${event.y}, action=${event.action}"
        // The controller sees each event first; only events it does not consume fall through to
        // the default View handling.
        if (controller.onTouchEvent(event)) return true
        return super.onTouchEvent(event)
    }

    fun registerClickListener(block: (Long) -> Unit) {
        onClick = block
    }

    fun setFullscreen(fullscreen: Boolean) {
        // While true, item clicks return before the debounce time is touched.
        isFullScreen = fullscreen
    }

    fun setLiveId(liveId: Long) {
        this.liveId = liveId
    }

    fun setWishName(wishName: String) {
        // wishName is read only when the next list is built, so items already handed to the
        // controller keep the old prefix.
        this.wishName = wishName
    }
}
