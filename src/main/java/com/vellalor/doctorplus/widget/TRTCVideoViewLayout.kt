package com.vellalor.doctorplus.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * The video area of a TRTC call: a full-screen view (index 0, the doctor's own camera) and small
 * views stacked on the right for the members of the room. Views are keyed by the user id that the
 * screen gives them (TXCloudVideoView.userId, "" while free); each shows the member's microphone
 * volume and network quality over the picture.
 */
class TRTCVideoViewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    companion object {
        /**
         * One full-screen view plus six small ones.
         */
        const val MAX_USER = 7
    }

    private val mVideoViewList = ArrayList<TXCloudVideoView>()
    /**
     * Each view has exactly one volume bar and one quality text, found through these maps.
     */
    private val mVolumeBars = HashMap<TXCloudVideoView, ProgressBar>()
    private val mQualityTexts = HashMap<TXCloudVideoView, TextView>()
    private var mSelfUserId = ""
    private var mListener: ITRTCVideoViewLayoutListener? = null

    init {
        for (i in 0 until MAX_USER) {
            val videoView = TXCloudVideoView(context)
            videoView.setBackgroundColor(Color.BLACK)
            videoView.visibility = View.GONE
            // Index 0 is added first, so the small views added after it are drawn over it.
            val params = if (i == 0) {
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            } else {
                LayoutParams(dp(90f), dp(160f)).apply {
                    addRule(ALIGN_PARENT_END)
                    // The small views stack downward 170dp apart: i = 1 at 60dp, i = 2 at 230dp,
                    // and so on down to i = 6 at 910dp.
                    topMargin = dp(60f) + (i - 1) * dp(170f)
                    marginEnd = dp(10f)
                }
            }
            val volume = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            volume.max = 100
            videoView.addView(volume, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(4f), Gravity.BOTTOM))
            val quality = TextView(context)
            quality.setTextColor(Color.WHITE)
            quality.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            videoView.addView(quality, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
            mVolumeBars[videoView] = volume
            mQualityTexts[videoView] = quality
            addView(videoView, params)
            mVideoViewList.add(videoView)
        }
    }

    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    /** The doctor's own user id (the TRTC user id of this side). */
    fun setUserId(userId: String) {
        mSelfUserId = userId
    }

    fun setListener(listener: ITRTCVideoViewLayoutListener) {
        mListener = listener
    }

    /**
     * An index outside 0 until MAX_USER throws.
     */
    fun getCloudVideoViewByIndex(index: Int): TXCloudVideoView = mVideoViewList[index]

    /** The view keyed by [userId]; for an empty or unknown id, the full-screen view (index 0). */
    fun getCloudVideoViewByUseId(userId: String?): TXCloudVideoView {
        // Null, empty and unknown ids all get the full-screen view, never null.
        if (!userId.isNullOrEmpty()) {
            mVideoViewList.firstOrNull { it.userId == userId }?.let { return it }
        }
        return mVideoViewList[0]
    }

    /** The doctor entered the room: the own view shows. */
    fun onRoomEnter() {
        // Falls back to index 0 when no view carries the own id.
        val selfView = mVideoViewList.firstOrNull { it.userId == mSelfUserId } ?: mVideoViewList[0]
        selfView.visibility = View.VISIBLE
    }

    /**
     * A member's view under the key [userId]: the one it already has, or a free small view that
     * it gets now; null for no id or when all views are taken.
     */
    fun onMemberEnter(userId: String?): TXCloudVideoView? {
        if (userId.isNullOrEmpty()) return null
        // A member already keyed keeps its view, so a repeated enter never takes a second one. New
        // members only get views from index 1 on; index 0 is never handed out here.
        val videoView = mVideoViewList.firstOrNull { it.userId == userId }
            ?: mVideoViewList.drop(1).firstOrNull { it.userId.isEmpty() }?.also { it.setUserId(userId) }
            ?: return null
        videoView.visibility = View.VISIBLE
        return videoView
    }

    /** Frees the view keyed by [userId] and hides it. */
    fun onMemberLeave(userId: String?) {
        if (userId.isNullOrEmpty()) return
        // drop(1): the full-screen view is never freed by a leave.
        mVideoViewList.drop(1).firstOrNull { it.userId == userId }?.let {
            it.setUserId("")
            it.visibility = View.GONE
            mVolumeBars[it]?.progress = 0
            mQualityTexts[it]?.text = ""
        }
    }

    /** Shows or hides the picture of user [userId] (its view stays, for the sound). */
    fun updateVideoStatus(userId: String?, available: Boolean) {
        viewsOf(userId).forEach { it.videoView?.visibility = if (available) View.VISIBLE else View.INVISIBLE }
    }

    /** The microphone volume (0-100) of user [userId]. */
    fun updateAudioVolume(userId: String?, volume: Int) {
        viewsOf(userId).forEach { mVolumeBars[it]?.progress = volume }
    }

    /** The network quality (TRTCCloudDef.TRTC_QUALITY_*) of user [userId]. */
    fun updateNetworkQuality(userId: String?, quality: Int) {
        // Codes 1-2, 3-4 and 5-6 share a label. Any other value clears the text.
        val text = when (quality) {
            1, 2 -> "网络良好"
            3, 4 -> "网络一般"
            5, 6 -> "网络较差"
            else -> ""
        }
        viewsOf(userId).forEach { mQualityTexts[it]?.text = text }
    }

    /** Resets the volume and quality shown over the views of user [userId] when it (re)joins. */
    fun freshToolbarLayoutOnMemberEnter(userId: String?) {
        viewsOf(userId).forEach {
            mVolumeBars[it]?.progress = 0
            mQualityTexts[it]?.text = ""
        }
    }

    /**
     * The views of a TRTC user: its own (the doctor, or "" for the local user) or those keyed by
     * the id itself or with its stream suffix ("0" main, "2" sub).
     */
    private fun viewsOf(userId: String?): List<TXCloudVideoView> {
        // Null or empty means the own user. Before setUserId this matches nothing and nothing is
        // updated.
        val id = if (userId.isNullOrEmpty()) mSelfUserId else userId
        if (id.isEmpty()) return emptyList()
        // One user may hold several views (the plain id and the "0" and "2" suffixed ids), and all
        // of them are updated.
        return mVideoViewList.filter { it.userId == id || it.userId == id + "0" || it.userId == id + "2" }
    }

    interface ITRTCVideoViewLayoutListener {
        fun onEnableRemoteVideo(userId: String?, enable: Boolean)

        fun onEnableRemoteAudio(userId: String?, enable: Boolean)

        fun onChangeVideoFillMode(userId: String?, adjustMode: Boolean)
    }
}
