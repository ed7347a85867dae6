/*
 * A TextView that draws its text in the Quicksand bold font whichever constructor creates it, so
 * views built from XML and views built in code look the same.
 */
package com.normetro.ubeeqo.ui.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.normetro.ubeeqo.auth.FontCache;

public class QuicksandBoldTextView extends TextView {
   public QuicksandBoldTextView(Context context) {
      super(context);
      // The font is set after super returns, so it replaces any typeface that the XML attributes
      // or style applied.
      this.applyTypeface();
   }

   public QuicksandBoldTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.applyTypeface();
   }

   public QuicksandBoldTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.applyTypeface();
   }

   /**
    * Passing Typeface.NORMAL keeps TextView from faking bold or italic, so the weight comes from
    * the font file alone.
    */
   private void applyTypeface() {
      // The typeface comes from FontCache by asset path.
      this.setTypeface(FontCache.getTypeface("fonts/Quicksand-Bold.otf", this.getContext()), Typeface.NORMAL);
   }
}
