package com.bridedex.angleacademy.module.kmeet;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.VideoCodecInfo;

/**
 * H264 parameters for the WebRTC factories; WebRTC holds its own copy package-private.
 */
class H264Utils {
    /** Constrained baseline profile, level 3.1, non-interleaved packetization. */
    static final VideoCodecInfo DEFAULT_H264_BASELINE_PROFILE_CODEC =
            new VideoCodecInfo(VideoCodecMimeType.H264.name(), baselineParams());

    private static Map<String, String> baselineParams() {
        Map<String, String> params = new HashMap<>();
        params.put("profile-level-id", "42e01f");
        params.put("level-asymmetry-allowed", "1");
        params.put("packetization-mode", "1");
        return params;
    }
}
