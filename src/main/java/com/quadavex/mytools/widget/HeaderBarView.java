/*
 * Inflates the header layout as this view's single child and exposes its title text, left button,
 * two right buttons and refresh progress bar, passing button clicks to one listener. Both
 * constructors run initHeaderBarView, which inflates, looks up the child views, makes this view
 * their click handler and then calls the attribute hook, which does nothing. onClick picks the
 * callback by comparing the clicked view with each stored button. The getters hand out the inner
 * views so callers can change them directly.
 */
package com.quadavex.mytools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadavex.mytools.R;
import com.quadavex.mytools.widget.button.DrawableCenterButton;

public class HeaderBarView extends LinearLayout implements View.OnClickListener{

    private View contentView;
    private DrawableCenterButton buttonLeft;
    private DrawableCenterButton buttonRight;
    private DrawableCenterButton buttonRightPlus;
    private TextView textViewName;
    private ProgressBar progressBarRefresh;
    private HeaderBarListener headerBarListener;

    public HeaderBarView(Context context) {
        super(context);
        initHeaderBarView(null);
    }

    public HeaderBarView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initHeaderBarView(attrs);
    }

    private void initHeaderBarView(AttributeSet attrs){
        removeAllViews();
        // Inflating with a null root drops the layout params declared on the layout's root
        // element, so the next line sets full width and wrap-content height itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.header, null);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentView);

        textViewName = (TextView) contentView.findViewById(R.id.textview_name_header);
        // Each id must exist in the header layout with the cast type; a missing id leaves the
        // field null and the setOnClickListener calls below throw.
        buttonLeft = (DrawableCenterButton) contentView.findViewById(R.id.button_left_header);
        buttonRight = (DrawableCenterButton) contentView.findViewById(R.id.button_right_header);
        buttonRightPlus = (DrawableCenterButton) contentView.findViewById(R.id.button_right_plus_header);
        progressBarRefresh = (ProgressBar) contentView.findViewById(R.id.pb_refresh_header);

        // All three buttons report to this view, so onClick must tell them apart by reference.
        buttonLeft.setOnClickListener(this);
        buttonRight.setOnClickListener(this);
        buttonRightPlus.setOnClickListener(this);

        initAttrs(attrs);

    }

    private void initAttrs(AttributeSet attrs) {
    }

    public void setTitle(String titleName){
        textViewName.setText(titleName);
    }
    public void setTitle(int resId) {
        textViewName.setText(resId);
    }

    /**
     * Clicks that arrive before a listener is set are dropped. Both right-hand buttons go to
     * rightButtonClick, so a listener that must tell them apart compares v with getButtonRight or
     * getButtonRightPlus.
     */
    @Override
    public void onClick(View v) {
        if(headerBarListener!=null){
            if(v==buttonLeft)
                headerBarListener.leftButtonClick(v);
            else if(v==buttonRight)
                headerBarListener.rightButtonClick(v);
            else if(v==buttonRightPlus)
                headerBarListener.rightButtonClick(v);
        }
    }

    /**
     * Passing null stops forwarding; onClick checks for it on each click.
     */
    public void setHeaderBarListener(HeaderBarListener headerBarListener) {
        this.headerBarListener = headerBarListener;
    }

    public TextView getTextViewName() {
        return textViewName;
    }

    public ProgressBar getProgressBarRefresh() {
        return progressBarRefresh;
    }

    public View getContentView() {
        return contentView;
    }

    public DrawableCenterButton getButtonLeft() {
        return buttonLeft;
    }

    public DrawableCenterButton getButtonRight() {
        return buttonRight;
    }

    public DrawableCenterButton getButtonRightPlus() {
        return buttonRightPlus;
    }

    /**
     * The callback receives the clicked button itself, not an index.
     */
    public interface HeaderBarListener{
        public void leftButtonClick(View v);
        public void rightButtonClick(View v);
    }
}
