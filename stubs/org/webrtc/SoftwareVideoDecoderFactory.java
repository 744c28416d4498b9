// Stand-in for WebRTC's org.webrtc.SoftwareVideoDecoderFactory
// (WebRTC's built-in software codecs): the decoder it makes does
// no work and names this factory and the codec.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
  @Override
  public VideoDecoder createDecoder(VideoCodecInfo info) {
    return () -> "SoftwareVideoDecoderFactory " + info.name;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return new VideoCodecInfo[0];
  }
}
