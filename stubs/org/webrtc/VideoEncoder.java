// Stand-in for WebRTC's org.webrtc.VideoEncoder: no encoding here, only which implementation it is.
package org.webrtc;

public interface VideoEncoder {
  String getImplementationName();
}
