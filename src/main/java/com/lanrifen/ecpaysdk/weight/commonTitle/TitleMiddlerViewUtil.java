/*
 * Builds a title TextView at 18sp, the default unit of setTextSize, with colorRes read as a color
 * resource id.
 */
package com.lanrifen.ecpaysdk.weight.commonTitle;

import android.content.Context;
import android.widget.TextView;

public class TitleMiddlerViewUtil {
    public static TextView createTextView(Context context, String text, int colorRes) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(18);
        tv.setTextColor(context.getResources().getColor(colorRes));
        return tv;
    }
}
