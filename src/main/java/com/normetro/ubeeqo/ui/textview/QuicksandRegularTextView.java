/*
 * A TextView that renders in the Quicksand regular font, applied from each of its three
 * constructors.
 */
package com.normetro.ubeeqo.ui.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.normetro.ubeeqo.auth.FontCache;

public class QuicksandRegularTextView extends TextView {
   public QuicksandRegularTextView(Context context) {
      super(context);
      // Runs after super, so it overrides any typeface or textStyle given in XML attributes.
      this.applyTypeface();
   }

   public QuicksandRegularTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.applyTypeface();
   }

   public QuicksandRegularTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.applyTypeface();
   }

   /**
    * With Typeface.NORMAL, setTypeface clears any synthetic bold or skew that an earlier style
    * might have requested.
    */
   private void applyTypeface() {
      // Same as the bold view but with the regular font file.
      this.setTypeface(FontCache.getTypeface("fonts/Quicksand-Regular.otf", this.getContext()), Typeface.NORMAL);
   }
}
