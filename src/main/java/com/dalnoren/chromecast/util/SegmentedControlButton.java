/*
 * Adds no behaviour to RadioButton. Only the two-argument constructor exists, so the button can be
 * inflated from XML but not built in code from a Context alone.
 */
package com.dalnoren.chromecast.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * One button of the website-type pair. Layouts give it a colour state list, so checked and
 * unchecked look different; MainActivity keeps the pair exclusive.
 */
public class SegmentedControlButton extends RadioButton {

  public SegmentedControlButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
