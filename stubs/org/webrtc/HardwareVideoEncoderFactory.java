// Stand-in for WebRTC's org.webrtc.HardwareVideoEncoderFactory
// (the device's MediaCodec): the encoder it makes does
// no work and names this factory and the codec.
package org.webrtc;

public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
  public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
      boolean enableH264HighProfile) {
  }

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    return () -> "HardwareVideoEncoderFactory " + info.name;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return new VideoCodecInfo[0];
  }
}
