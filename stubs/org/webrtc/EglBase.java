// Stand-in for WebRTC's org.webrtc.EglBase: only the shared context type the factories take.
package org.webrtc;

public interface EglBase {
  interface Context {
  }
}
