/*
 * Picks a WebRTC video decoder by codec name: H264 goes to the hardware decoder factory, built
 * with the given EGL context, and every other codec goes to the software factory.
 * getSupportedCodecs advertises H264 baseline first, then VP8, VP9 and AV1, in that order.
 */
package com.bridedex.angleacademy.module.kmeet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.HardwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoDecoder;
import org.webrtc.VideoDecoderFactory;

public class WebRTCVideoDecoderFactory implements VideoDecoderFactory {
    private final VideoDecoderFactory softwareVideoDecoderFactory = new SoftwareVideoDecoderFactory();
    private final VideoDecoderFactory hardwareVideoDecoderFactory;

    public WebRTCVideoDecoderFactory(EglBase.Context context) {
        // Only the hardware factory takes the EGL context; the software factory is built without
        // one.
        hardwareVideoDecoderFactory = new HardwareVideoDecoderFactory(context);
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        // The match ignores case, so "h264" and "H264" both take the hardware path, while VP8,
        // VP9, AV1 or any other name falls through to software.
        if (info.name.equalsIgnoreCase(VideoCodecMimeType.H264.name())) {
            return hardwareVideoDecoderFactory.createDecoder(info);
        }
        return softwareVideoDecoderFactory.createDecoder(info);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> supportedCodecInfos = new ArrayList<>();

        // Prefer H264 codecs
        supportedCodecInfos.add(H264Utils.DEFAULT_H264_BASELINE_PROFILE_CODEC);

        // Add other codecs supported by the software factory
        supportedCodecInfos.add(new VideoCodecInfo(VideoCodecMimeType.VP8.name(), new HashMap<String, String>()));
        // VP8, VP9 and AV1 get empty parameter maps, unlike the H264 entry, which carries its
        // profile parameters.
        supportedCodecInfos.add(new VideoCodecInfo(VideoCodecMimeType.VP9.name(), new HashMap<String, String>()));
        supportedCodecInfos.add(new VideoCodecInfo(VideoCodecMimeType.AV1.name(), new HashMap<String, String>()));

        // The list is rebuilt on every call and handed back as a new array.
        return supportedCodecInfos.toArray(new VideoCodecInfo[0]);
    }
}
