/* Stand-in for the TRTC SDK: TRTCCloud, the shared real-time audio/video client. No media flows:
 * it records what it is asked in com.tencent.trtc.standin.TrtcStandIn.record() and reports to its
 * listener on the main looper: enterRoom -> onEnterRoom(elapsed ms > 0) (or onError and a negative
 * onEnterRoom for unusable params), exitRoom -> onExitRoom(0). Starting local preview or a remote
 * view puts a TextureView into the given TXCloudVideoView. Remote users come and go through
 * TrtcStandIn.remoteUserEnter / remoteUserLeave. */
package com.tencent.trtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.TextureView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.standin.TrtcStandIn;

import java.util.Arrays;

public class TRTCCloud {

    private static TRTCCloud sharedInstance;

    private final Context context;

    private TRTCCloud(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud(context);
        }
        return sharedInstance;
    }

    /** Releases the shared instance: leaves the room without a callback and drops the listener. */
    public static synchronized void destroySharedInstance() {
        if (sharedInstance != null) {
            TrtcStandIn.Record r = TrtcStandIn.record();
            r.calls.add("destroySharedInstance()");
            leave(r);
            r.listener = null;
            sharedInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        log("setListener", listener);
        TrtcStandIn.record().listener = listener;
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        log("enterRoom", params, scene);
        final long start = SystemClock.elapsedRealtime();
        TrtcStandIn.Record r = TrtcStandIn.record();
        r.enterRoomCount++;
        r.enterRoomParams = params;
        r.appScene = scene;
        final boolean usable = params != null && params.roomId > 0
                && params.userId != null && !params.userId.isEmpty()
                && params.userSig != null && !params.userSig.isEmpty();
        if (usable) {
            r.inRoom = true;
        }
        TrtcStandIn.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener listener = TrtcStandIn.record().listener;
                if (listener == null) {
                    return;
                }
                if (usable) {
                    listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
                } else {
                    listener.onError(TrtcStandIn.ERR_ENTER_ROOM_FAILED, "enter room failed: bad params " + params, null);
                    listener.onEnterRoom(TrtcStandIn.ERR_ENTER_ROOM_FAILED);
                }
            }
        });
    }

    public void exitRoom() {
        log("exitRoom");
        TrtcStandIn.Record r = TrtcStandIn.record();
        r.exitRoomCount++;
        leave(r);
        TrtcStandIn.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener listener = TrtcStandIn.record().listener;
                if (listener != null) {
                    listener.onExitRoom(0);
                }
            }
        });
    }

    private static void leave(TrtcStandIn.Record r) {
        r.inRoom = false;
        r.remoteUsers.clear();
        r.remoteViews.clear();
        r.localPreviewView = null;
        r.localAudioStarted = false;
    }

    /**
     * Opens no camera: only a blank TextureView goes into the view, while the real SDK captures
     * camera frames and renders them there.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        log("startLocalPreview", frontCamera, view);
        TrtcStandIn.Record r = TrtcStandIn.record();
        r.frontCamera = frontCamera;
        r.localPreviewView = view;
        render(view);
    }

    /**
     * Only sets a flag and starts no microphone capture or upload, unlike the real SDK.
     */
    public void startLocalAudio() {
        log("startLocalAudio");
        TrtcStandIn.record().localAudioStarted = true;
    }

    /**
     * No remote video is decoded or drawn here; the view only gets an empty TextureView, where the
     * real SDK renders that user's frames.
     */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        log("startRemoteView", userId, view);
        TrtcStandIn.record().remoteViews.put(userId, view);
        render(view);
    }

    public void stopRemoteView(String userId) {
        log("stopRemoteView", userId);
        TrtcStandIn.record().remoteViews.remove(userId);
    }

    public void stopRemoteSubStreamView(String userId) {
        log("stopRemoteSubStreamView", userId);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        log("muteRemoteAudio", userId, mute);
        if (mute) {
            TrtcStandIn.record().mutedRemoteAudio.add(userId);
        } else {
            TrtcStandIn.record().mutedRemoteAudio.remove(userId);
        }
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        log("setRemoteViewFillMode", userId, mode);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        log("setVideoEncoderParam", param);
        TrtcStandIn.record().videoEncoderParam = param;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        log("setNetworkQosParam", param);
        TrtcStandIn.record().networkQosParam = param;
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        log("setMixTranscodingConfig", config);
        TrtcStandIn.record().mixTranscodingConfig = config;
    }

    /**
     * This and the setters after it, up to setGSensorMode, are only logged in calls and change
     * nothing, while the real SDK applies them to encoding, capture, beauty filtering or audio
     * routing.
     */
    public void enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        log("enableEncSmallVideoStream", enable, smallVideoEncParam);
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
        log("setPriorRemoteVideoStreamType", streamType);
    }

    public void enableCustomVideoCapture(boolean enable) {
        log("enableCustomVideoCapture", enable);
    }

    public void setBeautyStyle(int style, int beautyLevel, int whitenessLevel, int ruddinessLevel) {
        log("setBeautyStyle", style, beautyLevel, whitenessLevel, ruddinessLevel);
    }

    public void setSystemVolumeType(int type) {
        log("setSystemVolumeType", type);
    }

    public void setLocalViewFillMode(int mode) {
        log("setLocalViewFillMode", mode);
    }

    public void setLocalViewRotation(int rotation) {
        log("setLocalViewRotation", rotation);
    }

    public void setLocalViewMirror(int mirrorType) {
        log("setLocalViewMirror", mirrorType);
    }

    public void setAudioRoute(int route) {
        log("setAudioRoute", route);
    }

    public void setGSensorMode(int mode) {
        log("setGSensorMode", mode);
    }

    /**
     * Only logged, so onUserVoiceVolume is never called, unlike the real SDK, which reports
     * volumes every intervalMs after this call.
     */
    public void enableAudioVolumeEvaluation(int intervalMs) {
        log("enableAudioVolumeEvaluation", intervalMs);
    }

    /** Gives the view a TextureView to render into if it has none yet. */
    private void render(TXCloudVideoView view) {
        if (view != null && view.getVideoView() == null) {
            view.addVideoView(new TextureView(view.getContext() != null ? view.getContext() : context));
        }
    }

    private static void log(String name, Object... args) {
        String call = Arrays.toString(args);
        TrtcStandIn.record().calls.add(name + "(" + call.substring(1, call.length() - 1) + ")");
    }
}
