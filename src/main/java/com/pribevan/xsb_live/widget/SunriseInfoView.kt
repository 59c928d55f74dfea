/*
 * Shows one line of sunrise text from an inflated layout and keeps it current while attached.
 * setData stores today's and tomorrow's sunrise timestamps and renders them. It then starts a
 * timer that posts updateSunriseText to the UI thread every 30 seconds, and onDetachedFromWindow
 * cancels that timer. showBackground switches between two background and text styles independently
 * of the data.
 */
package com.pribevan.xsb_live.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.pribevan.view.RoundTextView
import com.pribevan.xsb_live.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * 日出信息控件，可切换背景样式
 */
class SunriseInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val path = Path()
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var conorRadius = 0
    private var timer: Timer? = null
    private var todaySunRaiseTimestamp: Long? = null
    private var tomorrowSunRaiseTimestamp: Long? = null
    private var sunriseText: RoundTextView? = null

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view, so
        // initView must run after it to find the text view.
        LayoutInflater.from(context).inflate(R.layout.view_sunrise_info, this, true)
        initView()
    }

    /**
     * 单位是毫秒，返回HH:mm:ss格式的字符串，不大于0时返回00:00:00
     */
    private fun displayTimeByHHMMSS(timeDiff: Long): String {
        // Callers pass absolute epoch timestamps, so this yields the local clock time of that
        // instant in the default time zone rather than a duration; zero or negative gives
        // "00:00:00".
        if (timeDiff > 0) {
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            return simpleDateFormat.format(timeDiff)
        }
        return "00:00:00"
    }

    private fun initView() {
        this.sunriseText = findViewById<RoundTextView>(R.id.tv_sunrise_time)
    }

    private fun startTimer() {
        // Cancelling the earlier timer first keeps repeated setData calls from stacking several
        // update timers.
        timer?.cancel()
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // The TimerTask runs on the timer's background thread, so the text update is
                // posted to the UI thread.
                post {
                    updateSunriseText()
                }
            }
        }, 0, 30 * 1000)
    }

    private fun updateSunriseText() {
        val currentTime = System.currentTimeMillis()
        // With no today value, tomorrow's time is shown; setData rules out both being null. With
        // no tomorrow value, today's time shows only before sunrise and the text is empty
        // afterwards. With both values, today's time shows before sunrise and tomorrow's after it.
        val text = if (todaySunRaiseTimestamp == null) {
            "明日日出时间:　${
                displayTimeByHHMMSS(tomorrowSunRaiseTimestamp!!)
            }"
        } else if (tomorrowSunRaiseTimestamp == null) {
            if (currentTime < todaySunRaiseTimestamp!!) {
                "今日日出时间:　${
                    displayTimeByHHMMSS(todaySunRaiseTimestamp!!)
                }"
            } else {
                ""
            }
        } else {
            if (currentTime < todaySunRaiseTimestamp!!) {
                "今日日出时间:　${
                    displayTimeByHHMMSS(todaySunRaiseTimestamp!!)
                }"
            } else {
                "今日已日出，明日日出时间:　${
                    displayTimeByHHMMSS(tomorrowSunRaiseTimestamp!!)
                }"
            }
        }
        sunriseText?.text = text
        //启用跑马灯
        sunriseText?.isSelected = true
        // The text is empty only when tomorrow's timestamp is null and today's sunrise has passed.
        if (text.isEmpty()) {
            visibility = GONE
        }
    }

    fun setConorRadius(radius: Int) {
        this.conorRadius = radius
        invalidate()
    }

    fun setData(todayTimestamp: Long?, tomorrowTimestamp: Long?) {
        // With neither timestamp there is nothing to show, so the view is hidden and no timer
        // starts.
        if (todayTimestamp == null && tomorrowTimestamp == null) {
            visibility = GONE
            return
        }
        this.todaySunRaiseTimestamp = todayTimestamp
        this.tomorrowSunRaiseTimestamp = tomorrowTimestamp
        updateSunriseText()
        startTimer()
    }

    fun showBackground(show: Boolean, bgRes: Int = R.drawable.image_sun_raise_bg) {
        // true gives the half-white background with black bold text; false gives bgRes with white
        // normal text.
        if (show) {
            setBackgroundResource(R.drawable.bg_12dp_half_white)
            sunriseText?.setTextColor(Color.BLACK)
            sunriseText?.setTypeface(sunriseText?.typeface, Typeface.BOLD)
        } else {
            setBackgroundResource(bgRes)
            sunriseText?.setTextColor(Color.WHITE)
            sunriseText?.setTypeface(sunriseText?.typeface, Typeface.NORMAL)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        timer = null
    }
}
