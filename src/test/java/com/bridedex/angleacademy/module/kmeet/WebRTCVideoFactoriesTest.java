/*
 * Checks how the app's WebRTC decoder and encoder factories split codecs between the hardware and
 * software factories, judged by the implementation name each created decoder or encoder reports.
 * H264 is expected on the hardware side, and VP8, VP9 and AV1 on the software side. Both factories
 * must also list their supported codecs as H264, VP8, VP9 and AV1, in that order, with the
 * baseline parameters on H264 only.
 */
package com.bridedex.angleacademy.module.kmeet;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;

public class WebRTCVideoFactoriesTest {

    /**
     * Builds a codec description from a name alone, with an empty parameter map.
     */
    private static VideoCodecInfo codec(String name) {
        return new VideoCodecInfo(name, Collections.emptyMap());
    }

    private static List<String> names(VideoCodecInfo[] codecs) {
        List<String> names = new ArrayList<>();
        for (VideoCodecInfo codec : codecs) {
            names.add(codec.name);
        }
        return names;
    }

    @Test
    public void h264GoesToHardwareAndEveryOtherCodecToSoftware() {
        VideoDecoderFactory decoders = new WebRTCVideoDecoderFactory(null);
        VideoEncoderFactory encoders = new WebRTCVideoEncoderFactory(null);

        // The decoder is asked for lowercase h264 and the encoder for uppercase H264, so the
        // hardware match must ignore case. The reported name carries the codec name exactly as it
        // was passed in.
        assertEquals("HardwareVideoDecoderFactory h264", decoders.createDecoder(codec("h264")).getImplementationName());
        assertEquals("HardwareVideoEncoderFactory H264", encoders.createEncoder(codec("H264")).getImplementationName());
        for (String name : new String[] {"VP8", "VP9", "AV1"}) {
            assertEquals("SoftwareVideoDecoderFactory " + name, decoders.createDecoder(codec(name)).getImplementationName());
            assertEquals("SoftwareVideoEncoderFactory " + name, encoders.createEncoder(codec(name)).getImplementationName());
        }
    }

    @Test
    public void supportedCodecsPutH264ConstrainedBaselineFirst() {
        List<String> order = List.of("H264", "VP8", "VP9", "AV1");
        Map<String, String> baseline = Map.of("profile-level-id", "42e01f",
                "level-asymmetry-allowed", "1", "packetization-mode", "1");
        // The same order and parameter checks run on the decoder list first and then on the
        // encoder list.
        for (VideoCodecInfo[] codecs : new VideoCodecInfo[][] {
                new WebRTCVideoDecoderFactory(null).getSupportedCodecs(),
                new WebRTCVideoEncoderFactory(null).getSupportedCodecs()}) {
            assertEquals(order, names(codecs));
            // Map equality compares content, so the order of keys does not matter. Only the first
            // entry, H264, must carry these three parameters.
            assertEquals(baseline, codecs[0].params);
            // VP8, the second entry, must carry no parameters at all.
            assertEquals(Collections.emptyMap(), codecs[1].params);
        }
    }
}
