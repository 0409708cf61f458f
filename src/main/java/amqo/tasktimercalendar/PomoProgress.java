/*
 * Draws a horizontal progress bar with a text label centred over it. setText stores the label and
 * invalidates the view so onDraw paints it on top of the bar; both are synchronized on the view,
 * so a draw never runs while the label is being swapped.
 */
package amqo.tasktimercalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar (0 to 1000) with a text drawn centred over it.
 */
public class PomoProgress extends ProgressBar
{
	private String text = "";
	private Paint text_paint;

	public PomoProgress(Context context) 
	{
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		init();
	}

	public PomoProgress(Context context, AttributeSet attrs) 
	{
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		init();
	}

	private void init()
	{
		setMax(1000);
		text_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		text_paint.setColor(Color.BLACK);
		// 12sp
		text_paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public synchronized void setText(String in_text)
	{
		text = in_text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		Rect bounds = new Rect();
		text_paint.getTextBounds(text, 0, text.length(), bounds);
		// The label's measured box is centred: in a 200×20 bar, text 60 wide and 10 high gets x =
		// 70 and baseline y = 15, so the glyphs span about 5 to 15.
		float x = (getWidth() - bounds.width()) / 2f;
		float y = (getHeight() + bounds.height()) / 2f;
		canvas.drawText(text, x, y, text_paint);
	}
}
