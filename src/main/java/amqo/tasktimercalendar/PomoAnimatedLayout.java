package amqo.tasktimercalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * LinearLayout that fades in on show and out on hide. Hidden means INVISIBLE, so the layout keeps
 * its space.
 */
public class PomoAnimatedLayout extends LinearLayout
{
	public PomoAnimatedLayout(Context context) 
	{
		super(context);
	}

	/**
	 * Used when the layout is inflated from XML.
	 */
	public PomoAnimatedLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Fades by default.
	 */
	public void show()
	{
		show(true);
	}

	// The visibility changes at once; the animation only draws the change.
	public void show(boolean animated)
	{
		setVisibility(View.VISIBLE);
		
		if (animated)
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_animation));
	}

	/**
	 * Fades by default.
	 */
	public void hide()
	{
		hide(true);
	}

	public void hide(boolean animated)
	{
		// The fade-out starts first; a view with a running animation is still drawn after
		// INVISIBLE, so the fade shows.
		if (animated)
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.out_animation));
		
		setVisibility(View.INVISIBLE);
	}
}
