// Stand-in for WebRTC's org.webrtc.HardwareVideoDecoderFactory
// (the device's MediaCodec): the decoder it makes does
// no work and names this factory and the codec.
package org.webrtc;

public class HardwareVideoDecoderFactory implements VideoDecoderFactory {
  public HardwareVideoDecoderFactory(EglBase.Context sharedContext) {
  }

  @Override
  public VideoDecoder createDecoder(VideoCodecInfo info) {
    return () -> "HardwareVideoDecoderFactory " + info.name;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return new VideoCodecInfo[0];
  }
}
