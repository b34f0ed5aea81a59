/*
 * A Builder collects title-bar settings, and build applies them to views found by id under the
 * given root. Zero for the drawable or the color means the layout's own value stays. The split and
 * title lines are always set, and they are visible unless hidden.
 */
package com.lanrifen.ecpaysdk.weight.commonTitle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrifen.ecpaysdk.R;

/**
 * Fills the included m_pay_common_title_bar of a screen.
 */
public class CommonTitleBarManager {
    public static class Builder {
        View root, middle;
        int leftDrawable, bgColor;
        boolean hideSplit, hideTitleLine;
        View.OnClickListener leftClick;

        public Builder(View root) {
            this.root = root;
        }

        public Builder setLeftDrawable(int res) {
            leftDrawable = res;
            return this;
        }

        public Builder setBackgroundColor(int colorRes) {
            bgColor = colorRes;
            return this;
        }

        public Builder hidenSpliteLine() {
            hideSplit = true;
            return this;
        }

        public Builder hidenTitleLine() {
            hideTitleLine = true;
            return this;
        }

        public Builder setMiddlerView(View view) {
            middle = view;
            return this;
        }

        public Builder setLeftClickListener(View.OnClickListener listener) {
            leftClick = listener;
            return this;
        }

        public void build() {
            ImageView left = root.findViewById(R.id.m_pay_title_left);
            if (leftDrawable != 0) left.setImageResource(leftDrawable);
            // Set even when null, which clears any listener the layout had.
            left.setOnClickListener(leftClick);
            // bgColor is a color resource id, resolved here to a color value.
            if (bgColor != 0) root.findViewById(R.id.m_pay_title_bar).setBackgroundColor(root.getResources().getColor(bgColor));
            root.findViewById(R.id.m_pay_title_split).setVisibility(hideSplit ? View.GONE : View.VISIBLE);
            root.findViewById(R.id.m_pay_title_line).setVisibility(hideTitleLine ? View.GONE : View.VISIBLE);
            // The middle view is added, not swapped, so a second build with the same view fails
            // because that view already has a parent.
            if (middle != null) ((ViewGroup) root.findViewById(R.id.m_pay_title_middle)).addView(middle);
        }
    }
}
