/* The TRTC stand-in's own helper (not part of the real SDK): what the stand-in TRTCCloud was asked
 * (Record, written by TRTCCloud), and the other side of the room: a remote user (the patient)
 * entering or leaving. Like the SDK's callbacks, the listener calls are posted to the main looper,
 * in order, so a Robolectric test idles the main looper before looking at their effect. */
package com.tencent.trtc.standin;

import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TrtcStandIn {

    /** Error code reported (onError and onEnterRoom) when enterRoom gets unusable params. */
    public static final int ERR_ENTER_ROOM_FAILED = -3301;

    /** What the stand-in TRTCCloud was asked, kept until reset(). Written by TRTCCloud only. */
    public static final class Record {
        /** The listener of the current shared instance (null after destroySharedInstance). */
        public TRTCCloudListener listener;
        /** Last params and scene given to enterRoom (kept after exitRoom). */
        public TRTCCloudDef.TRTCParams enterRoomParams;
        public int appScene;
        public boolean inRoom;
        public int enterRoomCount;
        public int exitRoomCount;
        /** The view local preview renders into (null when stopped). */
        public TXCloudVideoView localPreviewView;
        public boolean frontCamera;
        public boolean localAudioStarted;
        /** Remote user id -> the view its video renders into (started and not stopped). */
        public final Map<String, TXCloudVideoView> remoteViews = new LinkedHashMap<>();
        public final Set<String> mutedRemoteAudio = new HashSet<>();
        /** Remote users in the room (entered through remoteUserEnter). */
        public final Set<String> remoteUsers = new LinkedHashSet<>();
        public TRTCCloudDef.TRTCVideoEncParam videoEncoderParam;
        public TRTCCloudDef.TRTCNetworkQosParam networkQosParam;
        public TRTCCloudDef.TRTCTranscodingConfig mixTranscodingConfig;
        /** Every call made on TRTCCloud, in order, as "name(arg, ...)". */
        public final List<String> calls = new ArrayList<>();
    }

    private static Record record = new Record();
    private static Handler mainHandler;

    private TrtcStandIn() {
    }

    public static Record record() {
        return record;
    }

    public static TRTCCloudDef.TRTCParams lastEnterRoomParams() {
        return record.enterRoomParams;
    }

    public static int lastAppScene() {
        return record.appScene;
    }

    public static boolean isInRoom() {
        return record.inRoom;
    }

    /**
     * The remote user (the patient) enters the room with camera and microphone on: the listener
     * hears onUserEnter, onUserVideoAvailable(true) and onUserAudioAvailable(true). Throws unless
     * in a room.
     */
    public static void remoteUserEnter(final String userId) {
        if (!record.inRoom) {
            throw new IllegalStateException("not in a TRTC room");
        }
        record.remoteUsers.add(userId);
        post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener listener = record.listener;
                if (listener != null) {
                    listener.onUserEnter(userId);
                    listener.onUserVideoAvailable(userId, true);
                    listener.onUserAudioAvailable(userId, true);
                }
            }
        });
    }

    /**
     * The remote user leaves: the listener hears onUserVideoAvailable(false),
     * onUserAudioAvailable(false) and onUserExit(userId, 0). Throws unless that user is in the room.
     */
    public static void remoteUserLeave(final String userId) {
        if (!record.inRoom || !record.remoteUsers.remove(userId)) {
            throw new IllegalStateException(userId + " is not in the TRTC room");
        }
        post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener listener = record.listener;
                if (listener != null) {
                    listener.onUserVideoAvailable(userId, false);
                    listener.onUserAudioAvailable(userId, false);
                    listener.onUserExit(userId, 0);
                }
            }
        });
    }

    /** Destroys the shared TRTCCloud and forgets everything recorded. */
    public static void reset() {
        TRTCCloud.destroySharedInstance();
        record = new Record();
    }

    /** Posts to the main looper (used by TRTCCloud too, so all callbacks keep their order). */
    public static void post(Runnable runnable) {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
