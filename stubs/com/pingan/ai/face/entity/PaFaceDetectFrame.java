/*
 * Stand-in for the PingAn face-liveness SDK, which no registry serves: only the members
 * FaceActivity reads. One preview frame as handed to PaFaceDetectorManager.detectPreviewFrame
 * (the field names keep the SDK's spelling that the app uses: frmaeWidth, frmaeOri).
 */
package com.pingan.ai.face.entity;

public class PaFaceDetectFrame {
    /** The preview frame bytes (NV21), as given to detectPreviewFrame. */
    public byte[] frame;
    /** Frame width in pixels. */
    public int frmaeWidth;
    /** Frame height in pixels. */
    public int frameHeight;
    /** Frame orientation code: 0 = 90, 1 = 180, 2 = 270 degrees, -1 = upright. */
    public int frmaeOri;
}
