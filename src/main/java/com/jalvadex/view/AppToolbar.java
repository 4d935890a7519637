/*
 * Builds a toolbar with a row of tabs that scrolls sideways and has a white underline beneath it.
 * The first addTab call lazily builds the view tree: a HorizontalScrollView holding a vertical
 * LinearLayout, which stacks the horizontal row of tab buttons above a container for the underline
 * view. highlightTab relies on that tree, and clearTabs relies on the tab row. So addTab must run
 * before either of them, since their fields stay null until then.
 */
package com.jalvadex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavex.R;

public class AppToolbar extends Toolbar {

    /**
     * Created only by prepareTabs; the null check in addTab uses it to tell whether the tab views
     * already exist.
     */
    private HorizontalScrollView scroll;
    private LinearLayout tabContainer;
    /**
     * White strip whose width and x position are set by highlightTab so that it underlines the
     * selected tab.
     */
    private View          bottom;

    public AppToolbar(Context context) {
        super(context);
    }

    public AppToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The outer container is vertical so that the underline sits directly below the tab row and
     * scrolls along with it.
     */
    private void prepareTabs() {
        scroll = new HorizontalScrollView(getContext());
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(container);
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(tabContainer);
        LinearLayout bottomContainer = new LinearLayout(getContext());
        container.addView(bottomContainer);
        bottom = new TextView(getContext());
        bottom.setBackgroundColor(Color.WHITE);
        bottomContainer.addView(bottom);
        scroll.setHorizontalScrollBarEnabled(false);
        addView(scroll);
    }

    /**
     * The id passed in is later used by highlightTab to find this button, so each tab should get a
     * distinct id.
     */
    public void addTab(int id, String title, View.OnClickListener listener) {
        if(scroll == null) {
            prepareTabs();
        }
        Button button = new Button(getContext());
        // Clearing the transformation method stops the button from changing the case of the title,
        // so the text shows as given.
        button.setTransformationMethod(null);
        button.setTypeface(Typeface.DEFAULT);
        button.setText(Html.fromHtml(title));
        button.setId(id);
        button.setOnClickListener(listener);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.WHITE);
        // The same resource padding goes on the left and right of every tab, with no vertical
        // padding.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.tab_padding);
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(Gravity.CENTER);
        tabContainer.addView(button);
    }

    /**
     * buttonX adds up the widths of the buttons before the matching one. For example, with widths
     * 100 and 80 ahead of the target, the underline moves to x = 180. Every button is also
     * un-pressed on the way through.
     */
    public void highlightTab(int tabId) {
        int buttonX = 0;
        boolean visible = false;
        for(int i=0; i<tabContainer.getChildCount(); i++) {
            View button = tabContainer.getChildAt(i);
            button.setPressed(false);
            if(button.getId() == tabId) {
                visible = true;
                scroll.smoothScrollTo((int)button.getX(), 0);
            }
            if(!visible) {
                buttonX += button.getWidth();
            }
        }
        View button = tabContainer.findViewById(tabId);
        scroll.smoothScrollTo((int)button.getX(), 0);
        // The underline takes the target button's width and a fixed height of 5 pixels.
        bottom.setLayoutParams(new LinearLayout.LayoutParams(button.getWidth(), 5));
        // View.animate is only used from Ice Cream Sandwich on; older versions jump straight to
        // the position.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bottom.animate().x(buttonX).start();
        }
        else {
            bottom.setX(buttonX);
        }
    }

    public void clearTabs() {
        tabContainer.removeAllViews();
    }
}
