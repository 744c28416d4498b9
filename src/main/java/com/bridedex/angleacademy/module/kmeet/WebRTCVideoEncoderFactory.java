/*
 * Picks a WebRTC video encoder by codec name: H264 goes to the hardware encoder factory, built
 * with the given EGL context, and all other codecs go to the software factory. getSupportedCodecs
 * lists H264 baseline first, then VP8, VP9 and AV1, in that order.
 */
package com.bridedex.angleacademy.module.kmeet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoEncoder;
import org.webrtc.VideoEncoderFactory;

public class WebRTCVideoEncoderFactory implements VideoEncoderFactory {
    private final VideoEncoderFactory softwareVideoEncoderFactory = new SoftwareVideoEncoderFactory();
    private final VideoEncoderFactory hardwareVideoEncoderFactory;

    public WebRTCVideoEncoderFactory(EglBase.Context context) {
        // The two false flags turn off the Intel VP8 hardware encoder and H264 High Profile, so
        // hardware encoding stays with the baseline profile that is advertised below.
        hardwareVideoEncoderFactory = new HardwareVideoEncoderFactory(context,false,false);
    }

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        // The comparison ignores case, so "h264" also gets the hardware encoder, while VP8, VP9,
        // AV1 or any other name uses software.
        if (info.name.equalsIgnoreCase(VideoCodecMimeType.H264.name())) {
            return hardwareVideoEncoderFactory.createEncoder(info);
        }
        return softwareVideoEncoderFactory.createEncoder(info);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> supportedCodecInfos = new ArrayList<>();

        // Prefer H264 codecs
        supportedCodecInfos.add(H264Utils.DEFAULT_H264_BASELINE_PROFILE_CODEC);

        // Add other codecs supported by the software factory
        supportedCodecInfos.add(new VideoCodecInfo(VideoCodecMimeType.VP8.name(), new HashMap<String, String>()));
        // VP9 and AV1, like VP8, carry empty parameter maps.
        supportedCodecInfos.add(new VideoCodecInfo(VideoCodecMimeType.VP9.name(), new HashMap<String, String>()));
        supportedCodecInfos.add(new VideoCodecInfo(VideoCodecMimeType.AV1.name(), new HashMap<String, String>()));

        // A new list and array are built on every call.
        return supportedCodecInfos.toArray(new VideoCodecInfo[0]);
    }
}
