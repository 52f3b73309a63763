/*
 * Draws a full-view mask with a transparent circle cut out near the top center and a ring just
 * outside it. onLayout works out the circle's center and radius from the view size and stores them
 * in fields, and onDraw reads those fields on each frame, so the hole only has its real size after
 * the first layout. The paints and the dash pattern are built once in init; only the dashed flag
 * changes later.
 */
package com.meltelor.didi.ui.activity.loan.web.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Draws the face-detection overlay: a filled color mask over the whole screen
 * with a clear circular hole in the middle, surrounded by a dashed ring.
 *
 * When [dashed] is true the ring is rendered as a dashed stroke, otherwise as a
 * solid one. [faceRoundRect] exposes the bounding box of the circular hole.
 */
class RoundView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /** Bounding rectangle of the transparent circular "face hole". */
    var faceRoundRect: Rect? = null
        /**
         * Assigned only in onLayout, from the same center and radius that onDraw uses for the
         * hole, so it reads null until the view has been laid out.
         */
        private set

    /** Radius of the circular hole in pixels (available after layout). */
    var round: Float = 0f
        private set

    private var ringRect: Rect? = null

    private var centerX = 0f
    private var centerY = 0f

    /** Toggles the dashed vs solid ring. Triggers a redraw when changed. */
    var dashed: Boolean = true
        set(value) {
            field = value
            postInvalidate()
        }

    private val dashEffect: PathEffect
    private val fillPaint: Paint
    private val strokePaint: Paint
    private val outlinePaint: Paint
    private val clearPaint: Paint

    init {
        // A software layer gives the view its own bitmap, so the CLEAR paint in onDraw wipes this
        // view's pixels to transparency and whatever lies beneath shows through.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        val dm = context.resources.displayMetrics
        val dashLengthPx = dpToPx(context, dashLength.toFloat()).toFloat()
        val shortDashGapPx = dpToPx(context, shortDashGap.toFloat()).toFloat()
        val strokeWidthPx = dpToPx(context, ringWidth.toFloat()).toFloat()

        // On short screens the gap between dashes is smaller.
        val spacing = if (dm.heightPixels < heightThreshold) shortDashGapPx else dashLengthPx
        dashEffect = DashPathEffect(floatArrayOf(dashLengthPx, spacing), 1f)

        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = fillColor
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
        }

        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = primaryColor
            strokeWidth = strokeWidthPx
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
        }

        outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = strokeColor
            strokeWidth = strokeWidthPx
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
        }

        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = primaryColor
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            isAntiAlias = true
            isDither = true
        }
    }

    /** Converts device-independent pixels to actual pixels using the current display density. */
    private fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 12 dp at density 2.625 is
        // 31.5 + 0.5 = 32 px.
        return (dp * getDensity(context) + 0.5f).toInt()
    }

    private fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    /** Calculates the circle geometry from the view's size, again whenever it changes. */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val halfWidth = (r - l) / 2f
        val halfHeight = (b - t) / 2f

        // The circle sits slightly above the vertical center
        val circleY = halfHeight - (verticalRatio * halfHeight)
        val circleX = halfWidth
        // For a 1080x1920 view, halfWidth is 540 and halfHeight is 960. circleY moves up by a
        // tenth of halfHeight to 960 - 96 = 864, and the radius is 540 - 0.33 * 540 = 361.8.
        val radius = halfWidth - (horizontalRatio * halfWidth)

        // The rects are rebuilt only on the first layout or when the bounds changed, but the
        // center and radius below are reassigned on every pass. With the numbers above,
        // faceRoundRect truncates to (178, 502, 901, 1225).
        if (faceRoundRect == null || changed) {
            faceRoundRect = Rect(
                (circleX - radius).toInt(),
                (circleY - radius).toInt(),
                (circleX + radius).toInt(),
                (circleY + radius).toInt(),
            )
        }

        if (ringRect == null || changed) {
            // This rect is taller than the hole by ringRatio of the radius on each side: 0.2 *
            // 361.8 + 361.8 = 434.16, so it spans 429 to 1298 vertically at the same width.
            val ringHalfHeight = ringRatio * radius + radius
            ringRect = Rect(
                (circleX - radius).toInt(),
                (circleY - ringHalfHeight).toInt(),
                (circleX + radius).toInt(),
                (ringHalfHeight + circleY).toInt(),
            )
        }

        centerX = halfWidth
        centerY = circleY
        round = radius
    }

    /** Paints the colored mask, then cuts the circular hole and draws the ring. */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)

        // 1. Fill the whole view with the mask color
        canvas.drawPaint(fillPaint)

        // 2. Draw the ring just outside the clear circle, dashed or solid
        strokePaint.pathEffect = if (dashed) dashEffect else null
        // ringOffset is added as raw pixels, not dp. The stroke is centered on round + 5, so any
        // part of its width that falls inside round is erased by the clearing step that follows.
        canvas.drawCircle(centerX, centerY, round + ringOffset, strokePaint)

        // 3. Clear the inside of the circle so what lies beneath shows through
        canvas.drawCircle(centerX, centerY, round, clearPaint)

    }

    companion object {

        val horizontalRatio = 0.33f
        val ringOffset = 5

        val ringRatio = 0.2f

        val heightThreshold = 1000f
        val verticalRatio = 0.1f
        val ringWidth = 4
        private const val defaultScale = 0.75f
        val dashLength = 16
        val shortDashGap = 12
        val fillColor = Color.parseColor("#FFFFFF")
        val strokeColor = Color.parseColor("#FFFFFF")
        val primaryColor = Color.parseColor("#698BF6")
    }
}
