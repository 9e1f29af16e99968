/*
 * Bar of three buttons (smiley, tutorial and settings) that reports taps to one
 * OnSideBarBotomButtonsListener. The button containers are looked up and given one shared click
 * handler the first time the bar is laid out.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvevik.android.R;

public class SideBarBottomButtons extends RelativeLayout {
    RelativeLayout buttonSmileyContainer = null;
    RelativeLayout buttonTutorialContainer = null;
    RelativeLayout buttonSettingsContainer = null;

    OnSideBarBotomButtonsListener listener;

    /**
     * A null listener is ignored, so any earlier one stays registered.
     */
    public void setListener(OnSideBarBotomButtonsListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public SideBarBottomButtons(Context context) {
        super(context);
    }

    public SideBarBottomButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // buttonSmileyContainer is set in init, so the lookup and handler setup run only once.
        if (buttonSmileyContainer == null)
            init();

    }

    /**
     * Expects child views with the three ids; each container gets the same handler instance.
     */
    public void init() {
        buttonSettingsContainer = (RelativeLayout) findViewById(R.id.SBBBsettingsContainer);
        buttonSmileyContainer = (RelativeLayout) findViewById(R.id.SBBBsmileyContainer);
        buttonTutorialContainer = (RelativeLayout) findViewById(R.id.SBBBtutorialContainer);
        buttonSettingsContainer.setOnClickListener(onClickListener);
        buttonSmileyContainer.setOnClickListener(onClickListener);
        buttonTutorialContainer.setOnClickListener(onClickListener);

    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's id is compared with each container's id in this order; taps
            // arriving before a listener is set are dropped.
            if (buttonSmileyContainer.getId() == v.getId()) {
                if (listener != null)
                    listener.onSmiley();
            } else if (buttonTutorialContainer.getId() == v.getId()) {
                if (listener != null)
                    listener.onTutorial();

            } else if (buttonSettingsContainer.getId() == v.getId()) {
                if (listener != null)
                    listener.onSettings();
            }
        }
    };

    /**
     * Implement this interface to receive events from class
     * SideBarBottomButtons
     * 
     */
    public static interface OnSideBarBotomButtonsListener {
        public void onSmiley();

        public void onTutorial();

        public void onSettings();

    }

}
