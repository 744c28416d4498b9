// Stand-in for WebRTC's org.webrtc.VideoEncoderFactory.
package org.webrtc;

public interface VideoEncoderFactory {
  VideoEncoder createEncoder(VideoCodecInfo info);

  VideoCodecInfo[] getSupportedCodecs();
}
