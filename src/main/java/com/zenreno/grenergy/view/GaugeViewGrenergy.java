/*
 * Draws a speedometer-style gauge: a 270° track arc with a foreground band filled by mPercent, a
 * ring of ticks and a needle at the same angle, a central number with unit, and a capacity arc in
 * the gap at the bottom. The constructor reads PanelView styled attributes once. onMeasure fixes
 * mWidth and mHeight, which onDraw and its helpers use for geometry, taking mWidth/2 as the centre
 * on both axes for ticks, needle, text and gradients. Each setter stores values and calls
 * invalidate, so everything is rebuilt in the next onDraw with one fresh Paint passed to
 * drawArcText and then drawCapacityFG.
 */
package com.zenreno.grenergy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.util.DimenUtils;
import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.LogUtils;

public class GaugeViewGrenergy extends View {


    private static final String TAG = GaugeViewGrenergy.class.getName();

    private int startAngle = -45;
    private int endAngle = 225;
    private int mWidth;
    private int mHeight;
    private int mainArcColor;
    private int mainArcWidth = 10;

    /**
     * Width of the foreground band, also the inset of every arc rectangle and the stroke of the
     * solid capacity arcs.
     */
    private int mainArcFgWidth = 30;
    private int mainArcFgColor;


    private float mTickWidth;
    /**
     * Number of steps of 270/tickNum degrees; onDraw draws tickNum+1 ticks so both ends of the arc
     * get one.
     */
    private int tickNum = 135;
    /**
     * Radial length of each tick; together with tickArcPadding it is also the width of the
     * capacity gradient band.
     */
    private int tickLen = 200;
    private int tickArcPadding = 20;
    private int mTextColor;

    /**
     * Needle length, measured inward from the view's edge.
     */
    private int fingerLen = 40;
    private int fingerWidth = 10;
    private int fingerColor;

    private int mRectWidth, mRectHeight;
    private int mMinCircleRadius;
    /**
     * Fill of the main band where 100 maps to the full 270°.
     */
    private int mPercent;

    private float progress;

    private int fontSize;
    private int decimalSize;
    private int warnPercent;
    private int warnStartColor;
    private int warnEndColor;
    /**
     * Percent of the capacity arc filled; 0 or less turns the unfilled part red, and
     * capacityWarnPercent or less turns the filled part red.
     */
    private int capacityPercent;

    private int capacityBgColor;
    private int capacityFgColor;


    private int capacityFontSize;
    private int capacityFontColor;

    private int capacityFontVoffset = -40;
    private int capacityWarnPercent = 25;

    /**
     * In canvas angles (0 at three o'clock, clockwise) 47 to 133 sits inside the bottom gap of the
     * main arc, which runs from 135 round to 45, leaving 2° on each side.
     */
    private int capacityArcStartAngle = 47;
    private int capacityArcSweepAngle = 86;

    private String unit;
    private int unitSize;
    private int unitColor;
    /**
     * Speed text; drawArcText overwrites it with its formatted form.
     */
    private String mText = "";
    private int mArcColor;
    private int mMinCircleColor;
    private int mTickCount;
    private int mTextSize;
    private boolean isShowArcText = true;
    private int mSecondArcWidth;
    private Context mContext;

    public GaugeViewGrenergy(Context context) {
        this(context, null);
    }

    public GaugeViewGrenergy(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 获取自定义属性的参数值
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */

    public GaugeViewGrenergy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Every value read here replaces the field initialiser, so the defaults that take effect
        // are the fallbacks passed below, given in sp and converted to px.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PanelView, defStyleAttr, 0);


        mainArcWidth = ta.getDimensionPixelSize(R.styleable.PanelView_mainArcWidth,
                DimenUtils.sp2px(mContext, 3f));
        mainArcColor = ta.getColor(R.styleable.PanelView_mainArcColor, Color.parseColor("#7AC5CD"));
        mainArcFgWidth = ta.getDimensionPixelSize(R.styleable.PanelView_mainArcFgWidth,
                DimenUtils.sp2px(mContext, 10f));
        mainArcFgColor = ta.getColor(R.styleable.PanelView_mainArcFgColor, Color.parseColor("#00FFFF"));
        // 360 / 8 * 3 is 135 in integer arithmetic, giving 2° between ticks.
        tickNum = ta.getInteger(R.styleable.PanelView_tickNum, 360 / 8 * 3);
        tickLen = ta.getDimensionPixelSize(R.styleable.PanelView_tickLen,
                DimenUtils.sp2px(mContext, 20f));
        tickArcPadding = ta.getDimensionPixelSize(R.styleable.PanelView_tickArcPadding,
                DimenUtils.sp2px(mContext, 3f));

        fingerLen = ta.getDimensionPixelSize(R.styleable.PanelView_fingerLen,
                DimenUtils.sp2px(mContext, 60f));
        fingerWidth = ta.getDimensionPixelSize(R.styleable.PanelView_fingerWidth,
                DimenUtils.sp2px(mContext, 3f));
        fingerColor = ta.getColor(R.styleable.PanelView_fingerColor, Color.parseColor("#00BFFF"));


        progress = ta.getFloat(R.styleable.PanelView_progress, 0);


        fontSize = ta.getDimensionPixelSize(R.styleable.PanelView_fontSize,
                DimenUtils.sp2px(mContext, 70f));


        decimalSize = ta.getDimensionPixelSize(R.styleable.PanelView_decimalSize,
                DimenUtils.sp2px(mContext, 40f));

        unit = ta.getString(R.styleable.PanelView_unit);
        unitSize = ta.getDimensionPixelSize(R.styleable.PanelView_unitSize,
                DimenUtils.sp2px(mContext, 18f));
        unitColor = ta.getColor(R.styleable.PanelView_unitColor, Color.parseColor("#ffffff"));

        warnPercent = ta.getInteger(R.styleable.PanelView_warnPercent, 60);
        warnStartColor = ta.getColor(R.styleable.PanelView_warnStartColor, Color.parseColor("#FFA500"));
        warnEndColor = ta.getColor(R.styleable.PanelView_warnEndColor, Color.parseColor("#FF0000"));

        capacityPercent = ta.getInteger(R.styleable.PanelView_capacityPercent, 0);
        capacityBgColor = ta.getColor(R.styleable.PanelView_capacityBgColor, Color.parseColor("#FF87CEEB"));
        capacityFgColor = ta.getColor(R.styleable.PanelView_capacityFgColor, Color.parseColor("#7CFC00"));
        capacityFontSize = ta.getDimensionPixelSize(R.styleable.PanelView_capacityFontSize,
                DimenUtils.sp2px(mContext, 12f));
        capacityFontColor = ta.getColor(R.styleable.PanelView_capacityFontColor, Color.parseColor("#FFFFFF"));

        mArcColor = ta.getColor(R.styleable.PanelView_arcColor, Color.parseColor("#5FB1ED"));
        mMinCircleColor = ta.getColor(R.styleable.PanelView_pointerColor, Color.parseColor("#C9DEEE"));
        mTickCount = ta.getInt(R.styleable.PanelView_tikeCount, 180);
        mTextSize = ta.getDimensionPixelSize(R.styleable.PanelView_android_textSize, 24);
        // Null when android:text is not set; drawArcText then substitutes "00.0".
        mText = ta.getString(R.styleable.PanelView_android_text);
        mSecondArcWidth = 50;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only EXACTLY (fixed size or match_parent) uses the given size; wrap_content and
        // unspecified fall back to 200dp on that axis.
        if (widthMode == MeasureSpec.EXACTLY) {
            //match_parent,accurate
            mWidth = widthSize;
        } else {
            mWidth = DimenUtils.dip2px(mContext, 200);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            //match_parent,accurate
            mHeight = heightSize;
        } else {
            mHeight = DimenUtils.dip2px(mContext, 200);
        }
        Log.e("wing", "" + mWidth);
        setMeasuredDimension(mWidth, mHeight);
    }


    /**
     * Angles here start left of the centre and go clockwise through the top, i.e. the canvas angle
     * minus 180; for the -45 to 225 range onDraw uses, the result is oriX - radius·cos(angle).
     * Example: -45 gives oriX - 0.707·radius, the lower-left start of the main arc.
     */
    private float getXByAngle(float oriX, float radius, float angle) {
        float finalAngle = angle % 360;
        // Taking |cos| and picking the sign by range gives the same value as subtracting the
        // signed cosine for angles from -270 up to 270.
        if (finalAngle >= -90 && finalAngle < 90) {
            return oriX - GrenergyCommonUtil.doubleToFloat(Math.abs(Math.cos((finalAngle / 180) * Math.PI) * radius), 2);
        }
        return oriX + GrenergyCommonUtil.doubleToFloat(Math.abs(Math.cos((finalAngle / 180) * Math.PI) * radius), 2);
    }

    /**
     * Returns oriY - radius·sin(angle) for angles above -180 and below 360, so 90 gives the top,
     * and -45 or 225 land 0.707·radius below the centre.
     */
    private float getYByAngle(float oriY, float radius, float angle) {
        float finalAngle = angle % 360;
        if (finalAngle <= 0 || finalAngle > 180) {
            return oriY + GrenergyCommonUtil.doubleToFloat(Math.abs(Math.sin((finalAngle / 180) * Math.PI) * radius), 2);
        }
        return oriY - GrenergyCommonUtil.doubleToFloat(Math.abs(Math.sin((finalAngle / 180) * Math.PI) * radius), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Created each frame and shared with the helpers, which change its style, shader and text
        // settings, so nothing carries over to the next frame.
        Paint cPaint = new Paint();
        cPaint.setStrokeWidth(mainArcWidth);
        cPaint.setAntiAlias(true);
        cPaint.setStyle(Paint.Style.STROKE);
        cPaint.setColor(mainArcColor);

        //draw main darr
        canvas.drawArc(new RectF(mainArcFgWidth - mainArcWidth / 2, mainArcFgWidth - mainArcWidth / 2, mWidth - mainArcFgWidth + mainArcWidth / 2, mHeight - mainArcFgWidth + mainArcWidth / 2), 135, 270, false, cPaint);

        //draw main darr fg
        cPaint.setStrokeWidth(mainArcFgWidth);
        cPaint.setColor(mainArcFgColor);
        // Inset by half the stroke so the band's outer edge touches the view's edge.
        RectF r = new RectF(mainArcFgWidth / 2, mainArcFgWidth / 2, mWidth - mainArcFgWidth / 2, mHeight - mainArcFgWidth / 2);

        // Example: mPercent 50 gives 135°, reaching the top at canvas angle 270.
        float fgSweep = (mPercent / 100f) * 270;
        // A zero or negative percentage leaves the band empty.
        if (fgSweep > 0) {
            canvas.drawArc(r, 135, fgSweep, false, cPaint);
        }

        //draw tics
        cPaint.setColor(mainArcColor);
        cPaint.setStrokeWidth(3);
        // innerR sits inside the band and tickArcPadding. outerR is tickLen further in, so ticks
        // run inward from the band whatever the names say.
        int innerR = mWidth / 2 - mainArcFgWidth - tickArcPadding;
        int outerR = innerR - tickLen;
        // Example: tickNum 135 gives 2° per step.
        float degAdd = (float) 270 / tickNum;
        float x, y;
        for (int i = 0; i <= tickNum; i++) {

            float curPos = degAdd * i;
            // Converts the canvas angle 135 + curPos into the helpers' angle, which is 180 less.
            float degree = 135 + curPos - 180;
            // Ticks before the end of the foreground sweep take its colour; with mPercent 50
            // (135°) and 2° steps, ticks 0 to 67 are highlighted.
            if (curPos < fgSweep) {
                cPaint.setColor(mainArcFgColor);
            } else {
                cPaint.setColor(mainArcColor);
            }

            // mWidth/2 also serves as the y centre, so ticks line up with the arcs only when the
            // view is square.
            x = getXByAngle(mWidth / 2, outerR, degree);
            y = getYByAngle(mWidth / 2, outerR, degree);

            float x1 = getXByAngle(mWidth / 2, innerR, degree);
            float y1 = getYByAngle(mWidth / 2, innerR, degree);

            canvas.drawLine(x, y, x1, y1, cPaint);
        }

        //draw indicator line
        cPaint.setColor(fingerColor);
        cPaint.setStrokeWidth(fingerWidth);
        // Same angle system as the ticks: 0% points to -45 (lower left), 100% to 225 (lower
        // right).
        float addDeg = fgSweep - 45;

        // The needle runs from fingerLen inside the rim out to the rim itself, across the
        // foreground band.
        float x_o = getXByAngle(mWidth / 2, mWidth / 2 - fingerLen, addDeg);
        float y_o = getYByAngle(mWidth / 2, mWidth / 2 - fingerLen, addDeg);
        float x_1 = getXByAngle(mWidth / 2, mWidth / 2, addDeg);
        float y_1 = getYByAngle(mWidth / 2, mWidth / 2, addDeg);

        canvas.drawLine(x_o, y_o, x_1, y_1, cPaint);

        if (isShowArcText) {
            drawArcText(canvas, cPaint);
        }
        // Drawn after the text; drawArcText leaves the paint in STROKE style, which the capacity
        // arcs need.
        drawCapacityFG(canvas, cPaint);
        super.onDraw(canvas);
    }

    /**
     * Draws the integer part at fontSize, the decimals at decimalSize right after it, and the unit
     * centred one line below, all with a -0.25 skew that is never reset.
     */
    private void drawArcText(Canvas canvas, Paint cPaint) {
        cPaint.setStyle(Paint.Style.FILL);
        cPaint.setTextSize(fontSize);
        cPaint.setTextSkewX(-0.25f);

        mTextColor = Color.WHITE;

        cPaint.setColor(mTextColor);

        // Spacing of the large font; the baseline drops a fifth of it below the centre.
        float height = cPaint.getFontSpacing();

        if (mText == null || mText.equals("")) {
            mText = "00.0";
        }

        // A comma-decimal string such as "12,5" becomes "12.5" before parsing; text that still
        // does not parse makes Float.valueOf throw NumberFormatException during drawing.
        if (!GrenergyCommonUtil.isNumeric(mText)) {
            mText = mText.replace(',', '.');
        }

        // mText keeps the formatted value, so later draws start from it.
        mText = GrenergyCommonUtil.formatFloat(Float.valueOf(mText), 1);

        LogUtils.i(TAG, "mTxt:" + mText);
        // Splitting on '.' gives integer and decimal parts; with no '.' only one part comes back
        // and ".0" is drawn instead.
        String[] subText = mText.split("\\.");
        float width1 = cPaint.measureText(subText[0]);
        // Starting 0.7 of the integer width left of centre shifts the number left to leave room
        // for the decimals on the right.
        float startx = mWidth / 2 - width1 * 0.7f;
        float starty = mWidth / 2 + height / 5;
        canvas.drawText(subText[0], startx, starty, cPaint);

        cPaint.setTextSize(decimalSize);
        cPaint.setTextSkewX(-0.25f);
        if (subText.length < 2) {
            canvas.drawText(".0", startx + width1, starty, cPaint);
        } else {
            canvas.drawText("." + subText[1], startx + width1, starty, cPaint);
        }

        // The default is written back to the field, so it persists until a setter changes it.
        if (unit == null || unit.equals("")) {
            unit = "km/h";
        }
        cPaint.setTextSize(unitSize);
        cPaint.setColor(unitColor);
        startx = mWidth / 2 - cPaint.measureText(unit) / 2;
        // The next baseline is one unitSize line below the number's baseline.
        starty = starty + cPaint.getFontSpacing();

        canvas.drawText(unit, startx, starty, cPaint);
        // Restores STROKE for the arcs drawn by drawCapacityFG.
        cPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws the capacity gauge in layers, in order: the unfilled solid arc on the band, its
     * gradient over the tick band, the filled part the same two ways, and then the 0%, 100% and
     * current-percent labels on a circle at the view's edge.
     */
    private void drawCapacityFG(Canvas canvas, Paint cPaint) {
        int strokeColor = capacityBgColor;
        if (capacityPercent <= 0) {
            strokeColor = Color.RED;
        }
        cPaint.setStrokeWidth(mainArcFgWidth);
        cPaint.setColor(strokeColor);

        int fillStartAngle;
        int fillSweep;
        int fillColor;
        // Integer arithmetic: capacity 50 gives fillSweep 43 and fillStartAngle 90, so the fill
        // covers 90 to 133, growing from the lower-left end, and the background covers 47 to 90.
        fillSweep = capacityArcSweepAngle * capacityPercent / 100;
        fillStartAngle = capacityArcStartAngle + capacityArcSweepAngle - fillSweep;
        RectF outerRect = new RectF(mainArcFgWidth / 2, mainArcFgWidth / 2, mWidth - mainArcFgWidth / 2, mHeight - mainArcFgWidth / 2);
        canvas.drawArc(outerRect, capacityArcStartAngle, capacityArcSweepAngle - fillSweep, false, cPaint);

        // Transparent up to 60% of the radius, faint white at 75%, full background colour from 90%
        // outward (CLAMP holds it beyond), so the glow brightens toward the rim.
        int[] colors = new int[]{0x00000000, 0x09ffffff, capacityBgColor};
        float[] positions = new float[]{0.6f, 0.75f, 0.9f};
        Shader shader = new RadialGradient(mWidth / 2, mWidth / 2, mWidth / 2, colors, positions, Shader.TileMode.CLAMP);
        cPaint.setShader(shader);

        cPaint.setStrokeWidth(tickLen+tickArcPadding);
        // Stroke width and inset together cover the ring from mainArcFgWidth to mainArcFgWidth +
        // tickLen + tickArcPadding in from the edge, the tick band.
        float innerPadding = (tickLen+tickArcPadding)/2f;
        RectF innerRect = new RectF(innerPadding+mainArcFgWidth, innerPadding+mainArcFgWidth, mWidth-innerPadding-mainArcFgWidth, mHeight-innerPadding-mainArcFgWidth);
        canvas.drawArc(innerRect, capacityArcStartAngle, capacityArcSweepAngle, false, cPaint);


        // With <=, a capacity of exactly capacityWarnPercent (25) is already red.
        if (capacityPercent <= capacityWarnPercent) {
            fillColor = Color.RED;
        } else {
            fillColor = capacityFgColor;
        }
        LogUtils.i(TAG, "startX:" + startAngle + "  sweep:" + fillSweep);

        cPaint.setColor(fillColor);
        cPaint.setStrokeWidth(mainArcFgWidth);
        // The shader must be cleared, or the solid arc would take the earlier gradient instead of
        // fillColor.
        cPaint.setShader(null);
        canvas.drawArc(outerRect, fillStartAngle, fillSweep, false, cPaint);

        int[] fillColors = new int[]{0x00000000, 0x09ffffff, fillColor};
        Shader fillShader = new RadialGradient(mWidth / 2, mWidth / 2, mWidth / 2, fillColors, positions, Shader.TileMode.CLAMP);
        cPaint.setShader(fillShader);
        cPaint.setStrokeWidth(tickLen+tickArcPadding);
        // Same band as the background gradient, limited to the filled sweep.
        canvas.drawArc(innerRect, fillStartAngle, fillSweep, false, cPaint);

        //labels are placed along the outer circle, offsets are fractions of its circumference
        Path p = new Path();
        // Radius mWidth/2 around the shared centre, so the path is the view's outer edge and its
        // length is π·mWidth, which the offsets below multiply.
        p.addCircle(mWidth/2, mWidth/2, mWidth/2, Path.Direction.CCW);
        cPaint.setShader(null);
        cPaint.setColor(unitColor);
        cPaint.setStyle(Paint.Style.FILL);
        cPaint.setTextAlign(Paint.Align.LEFT);
        cPaint.setTextSize(capacityFontSize);
        // 0.8277778 of the circumference is 298° along the path.
        float x = (float) (mWidth*0.8277778f * Math.PI);
        LogUtils.i(TAG, "x:"+x);
        // capacityFontVoffset shifts each label 40 px off the circle.
        canvas.drawTextOnPath("100%", p, x, capacityFontVoffset, cPaint);
        // 0.6388889 of the circumference is 230° along the path.
        x = (float) (mWidth*0.6388889f * Math.PI);
        canvas.drawTextOnPath("0%", p, x, capacityFontVoffset, cPaint);
        // 0.73888886 of the circumference is 266°, between the two end labels.
        x = (float) (mWidth*0.73888886f * Math.PI);
        canvas.drawTextOnPath(capacityPercent+"%", p, x, capacityFontVoffset, cPaint);


    }

    /**
     * 100 fills the full 270° and moves the needle to the lower right.
     */
    public void setPercent(int percent) {
        this.mPercent = percent;
        invalidate();
    }

    /**
     * Sets band, capacity, speed text and unit with one redraw; a null or empty speed or unit
     * falls back to "00.0" and "km/h" when drawn.
     */
    public void setUpdateInfo(int percent, int capacity, String speed, String unit) {
        this.mPercent = percent;
        this.capacityPercent = capacity;
        this.mText = speed;
        this.unit = unit;
        invalidate();
    }

    /**
     * The text must parse as a float once ',' becomes '.', or drawing throws.
     */
    public void setText(String text) {
        this.mText = text;
        invalidate();
    }

    public void setArcColor(int color) {
        this.mArcColor = color;
        invalidate();
    }

    public void setPointerColor(int color) {
        this.mMinCircleColor = color;
        invalidate();
    }

    public void setTextSize(int sizeValue) {
        this.mTextSize = sizeValue;
        invalidate();
    }

    public void setArcWidth(int width) {
        this.mSecondArcWidth = width;
        invalidate();
    }

    public void setArcTextShow() {
        this.isShowArcText = true;
        invalidate();
    }

    /**
     * Hides only the speed and unit text; band, ticks, needle and capacity still draw.
     */
    public void setArcTextHide() {
        this.isShowArcText = false;
        invalidate();
    }
}
