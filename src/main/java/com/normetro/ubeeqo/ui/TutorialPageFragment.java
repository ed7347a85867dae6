/*
 * Builds one tutorial page from the fragment arguments "locale", "position" and "nbPages". The
 * locale picks both the set of partner logos and the sequence of layouts, and the position picks
 * the layout within that sequence. Only the page whose 1-based number equals nbPages gets a taller
 * footer filled with the locale's logos.
 */
package com.normetro.ubeeqo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.normetro.ubeeqo.R;

public final class TutorialPageFragment extends Fragment {

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // This starting value is kept only for NL at position 2, whose case assigns nothing, so that
      // page shows the vtc layout.
      int layoutResId = R.layout.didactitiel_vtc;
      int displayedPosition = 0;
      int logo3ResId = 0;
      int logo2ResId = 0;
      int logo1ResId = 0;
      // The locale argument must be set, because the equals calls below are made on it directly.
      String locale = this.getArguments().getString("locale");
      int position = this.getArguments().getInt("position", 0);
      int pages = this.getArguments().getInt("nbPages", 0);
      // FR fills three logo slots, EN two, and DE and NL one each. Any other locale leaves all
      // three at 0.
      if(locale.equals("FR")) {
         logo3ResId = R.drawable.logo_lecab;
         logo2ResId = R.drawable.logo_g7;
         logo1ResId = R.drawable.logo_allocab;
      } else if(locale.equals("EN")) {
         logo2ResId = R.drawable.logo_chauffeurservice;
         logo1ResId = R.drawable.logo_adissonlee;
      } else if(locale.equals("DE")) {
         logo1ResId = R.drawable.logo_bettertaxi;
      } else if(locale.equals("NL")) {
         logo1ResId = R.drawable.logo_carasap;
      }

      // FR, DE and EN share four pages: intro, sharing, lcd and vtc at positions 0 to 3. NL has
      // three: intro, lcd and vtc. Any other position, or any other locale, yields 0.
      if(!locale.equals("FR") && !locale.equals("DE") && !locale.equals("EN")) {
         if(locale.equals("NL")) {
            switch(position) {
            case 0:
               layoutResId = R.layout.didactitiel_intro;
               break;
            case 1:
               layoutResId = R.layout.didactitiel_lcd;
               break;
            case 2:
               break;
            default:
               layoutResId = 0;
               break;
            }
         } else {
            layoutResId = 0;
         }
      } else {
         switch(position) {
         case 0:
            layoutResId = R.layout.didactitiel_intro;
            break;
         case 1:
            layoutResId = R.layout.didactitiel_sharing;
            break;
         case 2:
            layoutResId = R.layout.didactitiel_lcd;
            break;
         case 3:
            layoutResId = R.layout.didactitiel_vtc;
            break;
         default:
            layoutResId = 0;
            break;
         }
      }

      ViewGroup view = (ViewGroup)inflater.inflate(layoutResId, container, false);
      // Positions are 0-based, so with nbPages 4 the page at position 3 has displayedPosition 4
      // and is treated as the last page.
      displayedPosition = position  + 1;
      if(displayedPosition == pages) {
         LinearLayout footer = (LinearLayout)view.findViewById(R.id.didactitiel_footer);
         int heightInDp = 165;
         // Converts 165 dp to pixels for this screen; at a density of 2.0 that is 330 px.
         int heightInPixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, this.getResources().getDisplayMetrics());
         ViewGroup.LayoutParams param = footer.getLayoutParams();
         // The cast holds only if the footer's parent is a RelativeLayout. The height is changed
         // on the params object the footer already holds, so it applies when the new view is first
         // laid out.
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)param;
         params.height = heightInPixel;
         ImageView logo1 = (ImageView)view.findViewById(R.id.logo_vtc);
         ImageView logo2 = (ImageView)view.findViewById(R.id.logo_vtc2);
         ImageView logo3 = (ImageView)view.findViewById(R.id.logo_vtc3);
         // logo_vtc takes logo1ResId, which every listed locale sets, and is never removed.
         // The other two slots are removed when their logo is 0.
         if(logo1ResId != 0) {
            logo1.setImageResource(logo1ResId);
         }

         // A missing second or third logo removes its ImageView from the parent, instead of
         // leaving an empty image in place.
         if(logo2ResId != 0) {
            logo2.setImageResource(logo2ResId);
         } else {
            ((ViewGroup)logo2.getParent()).removeView(logo2);
         }

         if(logo3ResId != 0) {
            logo3.setImageResource(logo3ResId);
         } else {
            ((ViewGroup)logo3.getParent()).removeView(logo3);
         }
      }

      return view;
   }
}
