package com.bridedex.angleacademy.module.kmeet;

/**
 * The video codecs that the WebRTC factories name; WebRTC holds its own copy package-private.
 */
enum VideoCodecMimeType {
    VP8,
    VP9,
    H264,
    AV1
}
