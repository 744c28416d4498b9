// Stand-in for WebRTC's org.webrtc.VideoDecoder: no decoding here, only which implementation it is.
package org.webrtc;

public interface VideoDecoder {
  String getImplementationName();
}
