/*
 * Stand-in for the PingAn face-liveness SDK, which no registry serves: the listener with the
 * four callbacks FaceActivity overrides. All of them are called on the thread that passed the
 * preview frame to PaFaceDetectorManager.detectPreviewFrame.
 */
package com.pingan.ai.face.manager.impl;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

public interface OnPaFaceDetectorListener {
    /** A tip code; the stand-in sends 1001 (face detected). */
    void onDetectTips(int code);

    /** Per-frame face information; the frame may be null. */
    void onDetectFaceInfo(int code, PaFaceDetectFrame frame);

    /** A motion was seen: 2000 + the number of blinks so far (2001, 2002, 2003). */
    void onDetectMotionType(int motionType);

    /** Detection finished; 3001 means a live face, and frame is the captured frame (not null). */
    void onDetectComplete(int code, PaFaceDetectFrame frame);
}
