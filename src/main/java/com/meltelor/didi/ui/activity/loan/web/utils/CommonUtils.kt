/*
 * Maps face-check result codes to string resource IDs for user messages. Some codes share a
 * message, and any unlisted code yields 0.
 */
package com.meltelor.didi.ui.activity.loan.web.utils

import com.meltelor.didi.R

/**
 * Pairs 1004 with 1006, 1007 with 1005 and 1008 with 1009 on the same resource. The 0 returned for
 * an unknown code is not a valid resource ID, so callers must check for it before looking it up.
 */
fun getFaceErrorRes(code: Int): Int {
    return when (code) {
        1001 -> R.string.fs_face_detection
        1004 -> R.string.fs_face_too_left
        1005 -> R.string.fs_face_too_right
        1006 -> R.string.fs_face_too_left
        1007 -> R.string.fs_face_too_right
        1008 -> R.string.fs_face_phone_screen
        1009 -> R.string.fs_face_phone_screen
        1010 -> R.string.fs_face_too_dark
        1011 -> R.string.fs_face_too_bright
        1012 -> R.string.fs_face_too_blur
        1013 -> R.string.fs_face_too_near
        1014 -> R.string.fs_face_too_small
        1016 -> R.string.fs_face_no_face
        1017 -> R.string.fs_face_mutii_face
        1018 -> R.string.fs_face_change_attack
        3001 -> R.string.fs_face_alive
        3002 -> R.string.fs_face_unalive
        else -> 0
    }
}
