/*
 * Counts a TextView up from zero to a given number with a ValueAnimator, as a BigDecimal or as an
 * int. Styled attributes set the duration, the mode, thresholds below which text is set at once,
 * and duplicate filtering; setContent filters the input and updateText picks the mode.
 */
package com.meltelor.didi.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.meltelor.didi.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * TestLimitTextView
 */

public class LimitView extends AppCompatTextView {
  /**
   * Groups digits in threes and shows no fraction digits, so animated values are rounded to whole
   * numbers.
   */
  private DecimalFormat formatter = new DecimalFormat(",###,###");
  private String content;
  private int duration;
  private int animationMode;
  private boolean dedupeContent;
  private boolean separateThousands;
  private int intThreshold;
  private float decimalThreshold;

  public LimitView(Context context) {
    this(context, null);
  }

  public LimitView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public LimitView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Attributes are read by position in the TestLimitTextView styleable, so these indices must
    // follow its declared order.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TestLimitTextView);
    duration = a.getInt(0, 2000);
    animationMode = a.getInt(4, 0);
    separateThousands = a.getBoolean(5, true);
    dedupeContent = a.getBoolean(3, true);
    intThreshold = a.getInt(2, 3);
    decimalThreshold = a.getFloat(1, 0.1f);
    a.recycle();
  }

  /**
   * @param content the text content
   */
  public void setContent(String content) {
    // With dedupe on, an empty stored value always accepts the new text and identical text is
    // skipped; with it off, content is never stored and every call animates again.
    if (dedupeContent) {
      if (TextUtils.isEmpty(this.content)) {
        this.content = content;
        updateText(content);
        return;
      } else if (this.content.equals(content)) {
        return;
      }
      this.content = content;
    }
    updateText(content);
  }

  private void updateText(String content) {
    // Any mode other than 0 or 1 leaves the text unchanged.
    if (animationMode == 0) {
      animateDecimal(content);
    } else if (animationMode == 1) {
      animateInteger(content);
    }
  }

  public void animateDecimal(String content) {
    // Commas and minus signs are removed before parsing, so "-1,250.5" counts up to 1250.5; the
    // original text is shown only below the threshold or when parsing fails.
    String number = content.replace(",", "").replace("-", "");
    try {
      BigDecimal from = new BigDecimal(number);
      if (from.floatValue() < decimalThreshold) {
        setText(content);
      } else {
        ValueAnimator animator = ValueAnimator.ofObject(new BigDecimalEvaluator(), new BigDecimal(0), from);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator valueAnimator) {
            BigDecimal value = (BigDecimal) valueAnimator.getAnimatedValue();
            // The pattern drops fractions and groups by thousands, then commas become dots. For
            // example, 1234567.0 becomes "1.234.567", already separated, so it is not grouped again.
            String format = formatter.format(Double.parseDouble(value.toString())).replaceAll(",", ".");
            if (separateThousands) {
              setText(format);
            } else {
              setText(format);
            }
          }
        });
        animator.start();
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
      setText(content);
    }

  }

  public void animateInteger(String content) {
    String digits = content.replace(",", "").replace("-", "");
    try {
      // Decimals and values beyond the int range throw here and fall back to the raw text.
      int number = Integer.parseInt(digits);
      if (number < intThreshold) {
        this.setText(content);
      } else {
        ValueAnimator animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int value = (int) valueAnimator.getAnimatedValue();
            setText(String.valueOf(value));
          }
        });
        animator.start();
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
      setText(content);
    }

  }

  /**
   * Reverses the digits, joins three-character chunks with commas, reverses back, then deletes
   * only the last comma: "1234567" becomes "765,432,1", then "1,234,567", then "1,234567".
   */
  public static String groupThousands(String number) {
    String reverse = new StringBuilder(number).reverse().toString();
    if (reverse.equals("0")) {
      return reverse;
    }
    String temp = "";
    for (int i = 0; i < reverse.length(); i++) {
      // The first chunk that would run past the end takes the 0 to 2 leftover characters and ends
      // the loop.
      if (i * 3 + 3 > reverse.length()) {
        temp += reverse.substring(i * 3, reverse.length());
        break;
      }
      temp += reverse.substring(i * 3, i * 3 + 3) + ",";
    }
    // A length that is a multiple of three leaves a trailing comma, as in "321," for "123".
    if (temp.endsWith(",")) {
      temp = temp.substring(0, temp.length() - 1);
    }
    String last = new StringBuilder(temp).reverse().toString();
    // short values get no comma at all, so there is nothing to remove
    if (last.lastIndexOf(",") < 0) {
      return last;
    }
    return last.substring(0, last.lastIndexOf(",")) + last.substring(last.lastIndexOf(",") + 1, last.length());
  }

  class BigDecimalEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
      // Interpolates start + (end - start) * fraction exactly, with the float passed in through
      // its string form; fraction 0.5 from 0 to 1000 yields 500.0.
      BigDecimal startBigDecimal = (BigDecimal) startValue;
      BigDecimal endBigDecimal = (BigDecimal) endValue;
      return endBigDecimal.subtract(startBigDecimal)
        .multiply(new BigDecimal("" + fraction))
        .add(startBigDecimal);
    }
  }
}
