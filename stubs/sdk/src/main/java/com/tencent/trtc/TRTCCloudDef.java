/* Stand-in for the TRTC SDK: TRTCCloudDef, the constants and parameter classes of TRTCCloud (only
 * those the app uses). */
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
    public static final int TRTC_VIDEO_RENDER_MODE_FIT = 1;

    public static final int TRTC_VIDEO_ROTATION_0 = 0;

    public static final int TRTC_VIDEO_MIRROR_TYPE_AUTO = 0;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;

    public static final int TRTC_GSENSOR_MODE_DISABLE = 0;

    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static final int TRTC_QOS_CONTROL_SERVER = 1;

    public static final int TRTC_VIDEO_QOS_PREFERENCE_CLEAR = 2;

    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;

    /** Who enters which room, and with which sig. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId = "";
        public String userSig = "";
        public int roomId;
        public String privateMapKey = "";
        public String businessInfo = "";

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId,
                          String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }

        @Override
        public String toString() {
            return "TRTCParams{sdkAppId=" + sdkAppId + ", userId=" + userId + ", roomId=" + roomId + "}";
        }
    }

    /**
     * All fields start at 0 here, while the real SDK's constructor fills in usable encoder
     * defaults, so code that sets only some fields sees different values.
     */
    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
        public int controlMode;
    }

    /** One picture in the cloud mix. */
    public static class TRTCMixUser {
        public String userId = "";
        public int zOrder;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /** How the cloud mixes the room's streams. */
    public static class TRTCTranscodingConfig {
        public int appId;
        public int bizId;
        public int videoWidth;
        public int videoHeight;
        public int videoBitrate;
        public int videoFramerate;
        public int videoGOP;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public ArrayList<TRTCMixUser> mixUsers;
    }

    public static class TRTCVolumeInfo {
        public String userId = "";
        public int volume;
    }

    public static class TRTCQuality {
        public String userId = "";
        public int quality;
    }
}
