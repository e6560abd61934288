/*
 * Base of the SDK screens that sit in a centred panel with a title bar: the title (mTxtTitle), a
 * close control that calls onClose, a template strip (mTemplate) and a container
 * (mLayoutContainer) that receives the page's own layout. rootView is the full-screen
 * FrameLayout whose first child is that panel; contentLayout sizes it from getContentWidth and
 * getContentHeight once the layout is inflated.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ToolBarPage extends Page {

    // No field initializers here: initView runs from the Page constructor (through onCreate),
    // before initializers of this class would run, and they would wipe what it set.
    protected TextView mTxtTitle;
    protected View mTemplate;
    protected ViewGroup mLayoutContainer;

    public ToolBarPage(Activity context) {
        super(context);
    }

    public ToolBarPage(Activity context, Page prevPage) {
        super(context, prevPage);
    }

    public ToolBarPage(Activity context, Page prevPage, Bundle b) {
        super(context, prevPage, b);
    }

    /**
     * Inflates the frame into rootView and the page layout into the container, then sizes the
     * panel.
     */
    @Override
    protected void initView(int layoutId) {
        rootView = (ViewGroup) inflater.inflate(findLayoutID("gamesdk_toolbar_page"), null);
        mTxtTitle = (TextView) findViewById("gamesdk_id_toolbar_title");
        mTemplate = findViewById("gamesdk_id_toolbar_template");
        mLayoutContainer = (ViewGroup) findViewById("gamesdk_id_toolbar_container");
        findViewById("gamesdk_id_toolbar_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        inflater.inflate(layoutId, mLayoutContainer, true);
        contentLayout();
    }

    /**
     * Sizes and centres the panel (the first child of rootView).
     */
    protected void contentLayout() {
        View content = rootView.getChildAt(0);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) content.getLayoutParams();
        p.width = getContentWidth();
        p.height = getContentHeight();
        p.gravity = Gravity.CENTER;
        content.setLayoutParams(p);
    }

    /**
     * 90% of the width in portrait, 60% in landscape.
     */
    protected int getContentWidth() {
        if (screenHeight > screenWidth) {
            return (int) (screenWidth * 0.9f);
        } else {
            return (int) (screenWidth * 0.6f);
        }
    }

    /**
     * A positive scale is a share of the screen height; zero or less is taken as a layout size
     * constant (-1 MATCH_PARENT, -2 WRAP_CONTENT).
     */
    protected int getContentHeight() {
        float scale = getScaleHeight();
        if (scale > 0) {
            return (int) (screenHeight * scale);
        }
        return (int) scale;
    }

    protected float getScaleHeight() {
        return 0.8f;
    }
}
