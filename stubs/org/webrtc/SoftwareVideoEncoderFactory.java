// Stand-in for WebRTC's org.webrtc.SoftwareVideoEncoderFactory
// (WebRTC's built-in software codecs): the encoder it makes does
// no work and names this factory and the codec.
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    return () -> "SoftwareVideoEncoderFactory " + info.name;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return new VideoCodecInfo[0];
  }
}
