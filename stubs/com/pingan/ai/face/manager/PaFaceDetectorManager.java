/*
 * Stand-in for the PingAn face-liveness SDK, which no registry serves: only the members
 * FaceActivity calls. It cannot detect faces; it walks a fixed script over the preview frames
 * handed to detectPreviewFrame between startFaceDetect and stopFaceDetect/relase:
 *   1st frame: onDetectTips(1001)  (face detected)
 *   2nd-4th:   onDetectMotionType(2001), (2002), (2003)  (blinks)
 *   5th:       onDetectComplete(3001, that frame), after which detection stops until the next
 *              startFaceDetect.
 * Every counted frame is also reported through onDetectFaceInfo(1001, frame). Frames outside a
 * start/stop window are ignored. Callbacks run on the calling thread.
 */
package com.pingan.ai.face.manager;

import android.content.Context;

import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;

public class PaFaceDetectorManager {
    private static final int TIP_FACE_DETECTED = 1001;
    private static final int MOTION_BASE = 2000;
    private static final int BLINKS_NEEDED = 3;
    private static final int COMPLETE_ALIVE = 3001;

    private static PaFaceDetectorManager instance;

    private OnPaFaceDetectorListener listener;
    private boolean detecting;
    private boolean faceFound;
    private int blinks;

    private PaFaceDetectorManager() {
    }

    public static synchronized PaFaceDetectorManager getInstance() {
        if (instance == null) {
            instance = new PaFaceDetectorManager();
        }
        return instance;
    }

    /** Prepares the detector; detection starts with startFaceDetect. */
    public synchronized void initFaceDetector(Context context) {
        detecting = false;
        faceFound = false;
        blinks = 0;
    }

    public synchronized void setOnFaceDetectorListener(OnPaFaceDetectorListener listener) {
        this.listener = listener;
    }

    /** Starts (or restarts) detection from the beginning of the script. */
    public synchronized void startFaceDetect() {
        detecting = true;
        faceFound = false;
        blinks = 0;
    }

    /** Stops detection; later frames are ignored until startFaceDetect. */
    public synchronized void stopFaceDetect() {
        detecting = false;
    }

    /** Clears the blink progress; the next counted frames report blinks from 2001 again. */
    public synchronized void resetBlinkState() {
        blinks = 0;
    }

    /** Stops detection and drops the listener. */
    public synchronized void relase() {
        detecting = false;
        listener = null;
    }

    /**
     * Feeds one preview frame. orientation (the display orientation in degrees) is reported in
     * PaFaceDetectFrame.frmaeOri as the detector's code that FaceActivity reads: 0 for 90, 1 for
     * 180, 2 for 270 and -1 for 0 (upright). frameIndex and cameraId are not used.
     */
    public void detectPreviewFrame(int frameIndex, byte[] data, int cameraId, int orientation,
                                   int width, int height) {
        OnPaFaceDetectorListener l;
        int step; // 0 = face found, 1 = blink, 2 = complete
        int blinkCount;
        synchronized (this) {
            if (!detecting || data == null || listener == null) {
                return;
            }
            l = listener;
            if (!faceFound) {
                faceFound = true;
                step = 0;
            } else if (blinks < BLINKS_NEEDED) {
                blinks++;
                step = 1;
            } else {
                detecting = false;
                step = 2;
            }
            blinkCount = blinks;
        }
        PaFaceDetectFrame frame = new PaFaceDetectFrame();
        frame.frame = data;
        frame.frmaeWidth = width;
        frame.frameHeight = height;
        frame.frmaeOri = orientation / 90 - 1;
        l.onDetectFaceInfo(TIP_FACE_DETECTED, frame);
        if (step == 0) {
            l.onDetectTips(TIP_FACE_DETECTED);
        } else if (step == 1) {
            l.onDetectMotionType(MOTION_BASE + blinkCount);
        } else {
            l.onDetectComplete(COMPLETE_ALIVE, frame);
        }
    }
}
