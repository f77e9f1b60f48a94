/*
 * Draws a circular progress indicator with three parts: a full ring in one color, an arc in
 * another color whose sweep follows progress/max, and, in STROKE style with text enabled, the
 * percentage as an integer, one decimal digit and a trailing "分". The text sits at fixed
 * density-scaled positions. The constructor reads colors, sizes, max, the text flag and the style
 * from XML attributes. setProgress stores a value and requests a redraw, and onDraw recomputes
 * everything from the fields each time. One Paint is reused for every step, so each step sets the
 * properties it needs before drawing.
 */
package org.teldanix.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jalnorio.drawable.Styleable;

import org.jsoup.internal.StringUtil;
import org.teldanix.utils.DensityUtil;

public class RoundProgressBar extends View {

	private Paint paint = new Paint();

	private int roundColor;

	private int roundProgressColor;

	/**
	 * Stroke width in pixels for both the background ring and the progress arc; half of it is also
	 * taken off the radius.
	 */
	private float roundWidth;

	private int textColor;

	private float textSize;

	/**
	 * 当前进度
	 */
	private float progress;

	/**
	 * 最大进度
	 */
	private int max;

	private boolean textIsDisplayable;

	/**
	 * STROKE draws an open arc and FILL a pie wedge; any other value draws no progress arc.
	 */
	private int style;

	public static final int STROKE = 0;

	public static final int FILL = 1;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by index within Styleable.roundBar, so these indices must follow
		// that array's order; absent attributes get the defaults, and sizes are in pixels since
		// getDimension returns pixels.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				Styleable.roundBar);

		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(0, Color.RED);
		roundProgressColor = mTypedArray.getColor(1, Color.GREEN);
		textColor = mTypedArray.getColor(3, Color.GREEN);
		textSize = mTypedArray.getDimension(4, 15);
		roundWidth = mTypedArray.getDimension(2, 5);
		max = mTypedArray.getInteger(5, 100);
		textIsDisplayable = mTypedArray.getBoolean(6, true);
		style = mTypedArray.getInt(7, 0);

		mTypedArray.recycle();
	}

	public int getCricleColor() {
		return roundColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画圆环
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Taking off half the stroke keeps the ring inside the view: width 200 and roundWidth 10
		// give centre 100 and radius 95, so the stroke spans 90 to 100. Both centre coordinates
		// come from the width, so the ring is centred vertically only when height equals width.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径

		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0f);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT); // 设置字体

		// A max of 0 would divide by zero here, giving NaN or Infinity, so the percent is taken
		// as 0 in that case.
		float percent = max == 0 ? 0f : 100f * ((float) progress / (float) max);

		String progressStrs0 = "";
		float width0 = paint.measureText(progressStrs0 + percent); // 测量字体宽度
		String progressStrs = String.valueOf(percent);
		String str = "";
		String str2 = "";
		float text[] = null;

		/** 对百分比样式 进行设计 如 12.3"这样显示 **/

		if (textIsDisplayable && style == STROKE) {
			// For progress 12.34 of max 100 the string is "12.34", so percent becomes 12 and str
			// becomes "3"; whole values such as 100.0 and 0.0 leave str empty, so no decimal digit
			// is drawn.
			if (!progressStrs.contains(".") || "100.0".equals(progressStrs)
					|| "0.0".equals(progressStrs)) {
				str = "";
			} else {
				String[] arr = progressStrs.split("\\.");
				percent = Integer.valueOf(arr[0]);
				str = arr[1].substring(0, 1);
			}

			// drawPosText needs one x,y pair per character, so the array size follows the digit
			// count: one pair below 10, two below 100, three for 100.
			if (percent < 100) {
				if (percent < 10) {
					text = new float[] {
							DensityUtil.dip2px(getContext(), 57),
							DensityUtil.dip2px(getContext(), 85) };
				} else {
					text = new float[] {
							DensityUtil.dip2px(getContext(), 35),
							DensityUtil.dip2px(getContext(), 88),
							DensityUtil.dip2px(getContext(), 74),
							DensityUtil.dip2px(getContext(), 88) };
				}
			} else {
				text = new float[] {
						DensityUtil.dip2px(getContext(), 24),
						DensityUtil.dip2px(getContext(), 85),
						DensityUtil.dip2px(getContext(), 52),
						DensityUtil.dip2px(getContext(), 85),
						DensityUtil.dip2px(getContext(), 91),
						DensityUtil.dip2px(getContext(), 85) };
			}

			canvas.drawPosText(String.valueOf((int) percent), text, paint);
		}

		// str is only filled inside the STROKE branch above, so the decimal digit appears only
		// when the integer part was drawn.
		if (StringUtil.isBlank(str) || "".equals(str)) {

		} else {
			paint.setTextSize(50f);

			if (percent < 10) {
				text = new float[] {
						DensityUtil.dip2px(getContext(), 97),
						DensityUtil.dip2px(getContext(), 85),
						DensityUtil.dip2px(getContext(), 106),
						DensityUtil.dip2px(getContext(), 85) };
			} else {
				text = new float[] {
						DensityUtil.dip2px(getContext(), 115),
						DensityUtil.dip2px(getContext(), 85),
						DensityUtil.dip2px(getContext(), 120),
						DensityUtil.dip2px(getContext(), 85) };
			}

			canvas.drawPosText("." + str, text, paint);

		}

		/** 对 分字 进行设计 如 12.3分"这样显示 **/
		paint.setTextSize(45f);
		str = "分";
		text = new float[] { DensityUtil.dip2px(getContext(), 100),
				DensityUtil.dip2px(getContext(), 108) };
		str2 = "分";
		float[] text2 = new float[] { DensityUtil.dip2px(getContext(), 117),
				DensityUtil.dip2px(getContext(), 108) };

		// Drawn whatever the style or text flag; the x offset follows the integer digit count, and
		// percent is already truncated here when the STROKE branch ran.
		if (percent < 10) {
			canvas.drawPosText(str, text, paint);
		} else if (percent >= 10) {
			canvas.drawPosText(str2, text2, paint);
		}

		// draw progress
		paint.setStrokeWidth(roundWidth); // 设置进度的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 设置所占矩形

		switch (style) {
		case STROKE: // style = 0 = STROKE

		{
			paint.setStyle(Paint.Style.STROKE);
			// Start angle 0 is the three o'clock position and the sweep runs clockwise: progress
			// 25 of max 100 gives 90 degrees.
			canvas.drawArc(oval, 0, 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		}
		case FILL: // style= 1 = FILL
		{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// With the centre included this draws a wedge; zero progress draws nothing.
			if (progress != 0) {
				canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // 根据进度画圆弧
			}
			break;
		}
		default:
			break;
		}

	}

	public int getMax() {
		return max;
	}

	public float getProgress() {
		return progress;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 不断刷新进度
	 * 
	 * @param progress
	 */
	public void setProgress(float progress) {
		// postInvalidate lets this be called off the UI thread; the other setters only store
		// values, which show at the next redraw.
		this.progress = progress;
		postInvalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

}
