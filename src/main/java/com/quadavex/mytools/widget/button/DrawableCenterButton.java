/*
 * A Button that scales each compound drawable by its own factor and, unless isNeedCenter is false,
 * translates the canvas so the drawable and text are drawn as a centered group; it can also draw a
 * red dot. The constructors read XML attributes first and then init sets the gravity that the
 * centering math expects. On each draw adjustDrawableSize resets the drawable bounds, the
 * horizontal and vertical helpers measure the content and shift the canvas by half the spare
 * space, and super.onDraw then draws text and drawables on that shifted canvas.
 */
package com.quadavex.mytools.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.quadavex.mytools.R;
import com.quadavex.mytools.utils.DisplayUtils;

/**
 * 可以使drawable居中
 */
public class DrawableCenterButton extends Button {
    /**
     * Per-side scale factors where 1 means intrinsic size; they are read from XML or set through
     * the setters and applied on the next draw.
     */
    private float leftDrawableSize=1;
    private float rightDrawableSize=1;
    private float topDrawableSize=1;
    private float bottomDrawableSize=1;
    /**
     * When false, onDraw only resizes the drawables and draws as a plain Button; init also leaves
     * the gravity alone.
     */
    private boolean isNeedCenter =true;
    private boolean isDot=false;

    public DrawableCenterButton(Context context) {
        super(context);
        init();
    }
    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes must be read before init, because init checks isNeedCenter.
        initAttrs(attrs);
        init();
    }

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
        init();
    }

    private void init(){
        if(isNeedCenter){
            // Array indexes are left, top, right, bottom.
            Drawable[] composedDrawables=getCompoundDrawables();
            if(composedDrawables!=null){
                if(composedDrawables[0]!=null || composedDrawables[2]!=null){
                    // Content starts at the left edge, so the shift in ajustDrawableHorizontal
                    // centers it.
                    setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                if(composedDrawables[1]!=null || composedDrawables[3]!=null){
                    // Runs after the side check, so when both side and top or bottom drawables
                    // exist, this gravity wins.
                    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                }
            }
        }
    }

    private void adjustDrawableSize(){
        Drawable[] drawables=getCompoundDrawables();
        for(int i=0;i<drawables.length;i++){
            Drawable drawable=drawables[i];
            if(drawable==null)
                continue;
            float size=1;
            switch (i){
                case 0:
                    size=leftDrawableSize;
                    break;
                case 1:
                    size=topDrawableSize;
                    break;
                case 2:
                    size=rightDrawableSize;
                    break;
                case 3:
                    size=bottomDrawableSize;
                    break;
            }
            // Bounds come from the intrinsic size each time, so factors never compound: a 48x48
            // drawable with factor 0.5 gets 24x24 bounds on every draw.
            drawable.setBounds(0, 0,(int)(drawable.getIntrinsicWidth()*size),(int)(drawable.getIntrinsicHeight()*size));
        }
        // setCompoundDrawables keeps the bounds set above, while the intrinsic-bounds variant
        // would reset them.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private void initAttrs(AttributeSet attrs){
        if(attrs!=null){
            // Any attribute left out falls back to factor 1 and centering on; the array is
            // recycled once read.
            TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.MyView);
            leftDrawableSize=typedArray.getFloat(R.styleable.MyView_leftDrawableSize, 1);
            rightDrawableSize=typedArray.getFloat(R.styleable.MyView_rightDrawableSize,1);
            topDrawableSize=typedArray.getFloat(R.styleable.MyView_topDrawableSize, 1);
            bottomDrawableSize=typedArray.getFloat(R.styleable.MyView_bottomDrawableSize,1);
            isNeedCenter =typedArray.getBoolean(R.styleable.MyView_isNeedCenter, true);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resizing on every draw lets a setter's new factor show after its invalidate.
        adjustDrawableSize();
        if(!isNeedCenter){
            super.onDraw(canvas);
            return;
        }
        Drawable[] drawables=getCompoundDrawables();
        if(drawables!=null){
            // Each helper translates the same canvas, so the shifts from all present drawables add
            // together.
            ajustDrawableHorizontal(canvas,drawables[0],leftDrawableSize);
            ajustDrawableHorizontal(canvas,drawables[2],rightDrawableSize);
            ajustDrawableVertical(canvas,drawables[1],topDrawableSize);
            ajustDrawableVertical(canvas,drawables[3],bottomDrawableSize);
        }
        if(isDot){
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.RED));
            paint.setStyle(Paint.Style.FILL);
            // The dot sits 5dp right of and 5dp above the view center, on the already shifted
            // canvas; its radius is 5 raw pixels, and it is drawn before super.onDraw, so text
            // draws over it.
            canvas.drawCircle(getWidth()/2+ DisplayUtils.dp2px(5,getContext()),getHeight()/2-DisplayUtils.dp2px(5,getContext()),5,paint);
        }
        // Text and drawables are drawn here, after the translations.
        super.onDraw(canvas);
    }

    private void ajustDrawableHorizontal(Canvas canvas,Drawable drawable,float size){
        if(drawable==null)
            return ;
        String text = getText().toString();
        float textWidth = 0;
        //获取文字宽度
        if(text.length()>0)
            textWidth = getPaint().measureText(text);
        // The group width is drawable padding, scaled drawable width, text width and a 10dp margin
        // with no text or 5dp with text. With padding 8, a 48-pixel drawable and text 100 wide, it
        // is 156 plus 5dp.
        int drawablePadding = getCompoundDrawablePadding();
        //最终显示的字体宽度和图片宽度
        float bodyWidth =drawablePadding +((int)(drawable.getIntrinsicWidth()*size)+textWidth) +(textWidth==0?DisplayUtils.dp2px(10,getContext()):DisplayUtils.dp2px(5,getContext()));
        //需要右移的宽度，即除去字体和图片的宽度，剩下的就是右移的宽度
        setPadding(0, 0, (int)(getWidth() - bodyWidth), 0);
        // The right padding set above limits the text area to the group width, and half the spare
        // width moves it to the middle; a 300-wide button with a 160-wide group gets right padding
        // 140 and a 70 shift.
        float moveLength = (getWidth() - bodyWidth) / 2;
        canvas.translate(moveLength, 0);
    }

    private void ajustDrawableVertical(Canvas canvas,Drawable drawable,float size){
        if(drawable==null)
            return ;
        String text = getText().toString();
        float textWidth = 0;
        //获取文字平均宽度
        if(text.length()>0)
            textWidth = getPaint().measureText(text)/text.length();
        int drawablePadding = getCompoundDrawablePadding();
        //最终显示的字体高度和图片高度
        float bodyHeight =drawablePadding +((int)(drawable.getIntrinsicHeight()*size)+textWidth) +(textWidth==0?DisplayUtils.dp2px(5,getContext()):DisplayUtils.dp2px(2,getContext()));
        //需要下移的高度
        float moveLength = (getHeight() - bodyHeight) / 2;
        // Half the spare height moves the group down: a 200-high button with a 120-high group
        // shifts by 60. Unlike the horizontal case, no padding changes here.
        canvas.translate(0,moveLength);
    }

    /**
     * Each size setter invalidates so onDraw reapplies the factor.
     */
    public void setLeftDrawableSize(float leftDrawableSize) {
        this.leftDrawableSize = leftDrawableSize;
        invalidate();
    }

    public void setRightDrawableSize(float rightDrawableSize) {
        this.rightDrawableSize = rightDrawableSize;
        invalidate();
    }

    public void setTopDrawableSize(float topDrawableSize) {
        this.topDrawableSize = topDrawableSize;
        invalidate();
    }

    public void setBottomDrawableSize(float bottomDrawableSize) {
        this.bottomDrawableSize = bottomDrawableSize;
        invalidate();
    }

    public boolean isDot() {
        return isDot;
    }

    /**
     * Invalidates so the dot appears or disappears on the next draw.
     */
    public void setDot(boolean isDot) {
        this.isDot = isDot;
        invalidate();
    }
}
