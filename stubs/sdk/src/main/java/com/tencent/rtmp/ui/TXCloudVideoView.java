/* Stand-in for the LiteAV / TRTC SDK: TXCloudVideoView, the FrameLayout that video is rendered
 * into. The stand-in TRTCCloud puts a TextureView into it when local preview or a remote view is
 * started on it; the app can move that TextureView between views with getVideoView() and
 * addVideoView(). */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    private String userId = "";
    private TextureView videoView;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /** The TextureView video is rendered into, or null while nothing was rendered here. */
    public TextureView getVideoView() {
        return videoView;
    }

    /** Makes this TextureView (which must have no parent) the one this view shows, filling it. */
    public void addVideoView(TextureView view) {
        if (videoView != null && videoView != view && videoView.getParent() == this) {
            removeView(videoView);
        }
        videoView = view;
        if (view.getParent() != this) {
            addView(view, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
