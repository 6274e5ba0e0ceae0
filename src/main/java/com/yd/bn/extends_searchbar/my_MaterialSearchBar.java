/*
 * Extends the library's MaterialSearchBar and overrides OnItemDeleteListener without calling
 * super, so a suggestion delete runs none of the base class's handling.
 */
package com.yd.bn.extends_searchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mancj.materialsearchbar.MaterialSearchBar;

public class my_MaterialSearchBar  extends MaterialSearchBar {

    public my_MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void OnItemDeleteListener(int position, View v) {
        if (v.getTag() instanceof String ){

        }
    }
}
