/*
 * Draws a round coin badge: a filled disc, a coloured ring, a centred coin bitmap and a progress
 * arc that grows clockwise from the top. A separate TextView, given through setCoinsPrompt, shows
 * prompts and floating "+n" rewards. Clicking the badge or the prompt logs a click event, and
 * either opens the benefit web page (when logged in) or starts the login flow. The loggedIn and
 * active flags gate progress updates and prompts. setCoinsPrompt must run before activate,
 * configure or updateLoginState, because showPrompt uses promptView. configure must run before the
 * first draw, because onDraw paints coinBitmap.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ScreenUtils;
import com.evveza.adreader.util.ViewStateConstants;

import java.util.HashMap;

public class FloatCoinView extends View {

	private Paint paint;
	private Bitmap coinBitmap;
	private int ringColor;
	private int textColor;
	private int progressColor;
	private int fillColor;
	private float strokeWidth;
	/**
	 * Current progress, kept between 0 and maxProgress by setProgress.
	 */
	private int progress;
	private int coinType;

	private int maxProgress;
	/**
	 * Selects stroked arc (0) or filled wedge (1) in onDraw. This class only ever sets it to 0.
	 */
	private int drawMode;

	/**
	 * Vertical base for the prompt in showText, copied from ViewStateConstants.visibilityState at
	 * construction.
	 */
	private int topOffset;

	private String coinName;

	private boolean loggedIn;
	/**
	 * Set by activate and cleared by hideAfterDelay. While false, addProgress is ignored and
	 * showPrompt hides the prompt.
	 */
	private boolean active;

	RectF bounds;
	TextView promptView;

	public FloatCoinView(Context context) {
		this(context, null);
	}

	public FloatCoinView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatCoinView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		ringColor = -2763307;
		progressColor = -4934476;
		bounds = new RectF();
		// The 3.4 dp stroke is truncated to whole pixels.
		strokeWidth = (int) ScreenUtils.dpToPx(getContext(), 3.4f);
		maxProgress = 100;
		drawMode = 0;
		topOffset = ViewStateConstants.visibilityState;

		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exceptions, such as a context that is not an Activity or BaseActivity, are
				// printed and swallowed, so a click never crashes the view.
				try {
					HashMap<String, String> map = new HashMap<>();
					map.put("name", coinName);
					// Logged in: logs type "1", dismisses the welfare state and opens the benefit
					// page with request code 23 and a trace key. Otherwise it logs type "2" and
					// asks the hosting activity to log in.
					if (loggedIn) {
						map.put("type", "1");
						AppPrefs.markBookWelfareStateDismissed();
						EvveZaApplication.mIsShowWelfareInfo = false;
						String key = BiLogManager.getInstance().buildTraceWithParams(null, "12-31-1", "0", new HashMap<>());
						WebViewActivity.showForResult((Activity) getContext(), "https://h5.app.example/benefit?YYFullScreen=1", "benefit", "", 23, key);
					} else {
						map.put("type", "2");
						((BaseActivity) getContext()).userLoginEvent();
					}
					BiLogManager.getInstance().saveEvent("12-31-1", "click",
							BiLogManager.getInstance().generateDataFromMap(0, "", map));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The initial login state comes from stored preferences. updateLoginState changes it
		// later.
		loggedIn = AppPrefs.isUserBound();
		active = false;
	}

	/**
	 * Types 1 to 6 map to ring and progress colours. Any other type leaves both fields at their
	 * int default of 0.
	 */
	private GradientColors pickColors(int type) {
		GradientColors colors = new GradientColors();
		if (type == 1) {
			colors.startColor = -6240596;
			colors.endColor = -8674168;
		} else if (type == 2) {
			colors.startColor = -1848439;
			colors.endColor = -2771619;
		} else if (type == 3) {
			colors.startColor = -2302756;
			colors.endColor = -3552823;
		} else if (type == 4) {
			colors.startColor = -2113339;
			colors.endColor = -3235415;
		} else if (type == 5) {
			colors.startColor = -11120565;
			colors.endColor = -10724260;
		} else if (type == 6) {
			colors.startColor = -12040120;
			colors.endColor = -10526881;
		}
		return colors;
	}

	static class GradientColors {
		int startColor;
		int endColor;
	}

	/**
	 * Hides the view after 3000 ms, unless activate sets active again before then.
	 */
	public void hideAfterDelay() {
		active = false;
		postDelayed(() -> {
			try {
				if (!active) {
					setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, 3000);
	}

	/**
	 * The arc shows pre, not cur; cur is only the floating gain. Example: addProgress(40, 5)
	 * floats "+5" and draws 40% of the ring when max is 100. A negative pre makes setProgress
	 * throw, and that is not caught here.
	 */
	public void addProgress(int pre, int cur) {
		if (!loggedIn || !active) {
			return;
		}
		if (cur > 0) {
			showAnimated("+" + cur);
		}
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		setProgress(pre);
	}

	public void activate(String name) {
		coinName = name;
		active = true;
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		setProgress(0);
		showPrompt(name);
	}

	/**
	 * Type 2 replaces the given fill colour. The old bitmap is recycled before a new one is
	 * decoded, and RGB_565 stores it without an alpha channel. setProgress is called again only to
	 * schedule a redraw.
	 */
	public void configure(int type, int color, int textColor, String prompt) {
		try {
			coinType = type;
			this.textColor = textColor;
			this.fillColor = color;
			if (type == 2) {
				this.fillColor = -597068;
			}
			int res = getDrawableRes(coinType);

			if (coinBitmap != null) {
				coinBitmap.recycle();
				coinBitmap = null;
			}
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			coinBitmap = BitmapFactory.decodeResource(getContext().getResources(), res, options);
			GradientColors colors = pickColors(coinType);
			ringColor = colors.startColor;
			progressColor = colors.endColor;
			setProgress(progress);
			showPrompt(prompt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateLoginState(boolean logged, String prompt) {
		loggedIn = logged;
		setProgress(progress);
		showPrompt(prompt);
	}

	/**
	 * Unknown types fall back to the same white drawable as type 3.
	 */
	private int getDrawableRes(int type) {
		int res = R.drawable.rmb_white;
		if (type == 1) {
			res = R.drawable.rmb_green;
		} else if (type == 2) {
			res = R.drawable.rmb_yellow;
		} else if (type == 3) {
			res = R.drawable.rmb_white;
		} else if (type == 4) {
			res = R.drawable.rmb_pink;
		} else if (type == 5) {
			res = R.drawable.rmb_gray;
		} else if (type == 6) {
			res = R.drawable.rmb_black;
		}
		return res;
	}

	/**
	 * Inactive, or logged in: the prompt is hidden. Logged out: the given text is shown 100 ms
	 * later, and only if it is non-empty.
	 */
	private void showPrompt(String prompt) {
		if (!active) {
			if (promptView.getVisibility() == View.VISIBLE) {
				promptView.setVisibility(View.GONE);
			}
			return;
		}
		if (!loggedIn) {
			postDelayed(() -> {
				if (!TextUtils.isEmpty(prompt)) {
					showText(prompt);
				}
			}, 100);
		} else if (promptView.getVisibility() == View.VISIBLE) {
			promptView.setVisibility(View.GONE);
		}
	}

	public void showText(String prompt) {
		promptView.setText(prompt);
		promptView.setTextSize(11.0f);
		promptView.setTextColor(textColor);
		promptView.setAlpha(0.5f);
		// The paint is measured at 11 sp to match the TextView's 11 sp text. The prompt is then
		// right-aligned, 49 dp plus its text width in from the screen's right edge.
		paint.setTextSize(AppHelper.spToPx(getContext(), 11.0f));
		float w = paint.measureText(prompt);
		float sw = ScreenUtils.getScreenWidth(getContext()) - (int) (w + ScreenUtils.dpToPx(getContext(), 49.0f));
		int sh = topOffset + (int) ScreenUtils.dpToPx(getContext(), 12.0f);
		promptView.setX(sw);
		promptView.setY(sh);
		promptView.setVisibility(View.VISIBLE);
		promptView.bringToFront();
	}

	public void showAnimated(String prompt) {
		showText(prompt);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(3000);
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(3000);
		animationSet.addAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				promptView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Moves the prompt upward by the badge's Y plus half its height, minus half the prompt's
		// height. Example: Y 200, height 60 and prompt height 30 give -215 px over 3 s while the
		// prompt fades out.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				-(getY() + getHeight() / 2.0f - promptView.getHeight() / 2.0f));
		translateAnimation.setDuration(3000);
		animationSet.addAnimation(translateAnimation);
		promptView.startAnimation(animationSet);
	}

	@Override
	public void bringToFront() {
		super.bringToFront();
		promptView.bringToFront();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int point = getWidth() / 2;
		// The radius leaves half the stroke inside the view. Example: width 120 and stroke 10 give
		// radius 55 and bounds from 5 to 115. Both axes are centred on half the width.
		int radius = (int) (point - strokeWidth / 2.0f);
		bounds.left = point - radius;
		bounds.top = point - radius;
		bounds.right = point + radius;
		bounds.bottom = point + radius;
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawArc(bounds, 0.0f, 360.0f, true, paint);
		paint.setColor(ringColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle((float) point, (float) point, radius, paint);
		canvas.drawBitmap(coinBitmap, (float) point - coinBitmap.getWidth() / 2.0f,
				(float) point - coinBitmap.getHeight() / 2.0f, null);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(progressColor);
		switch (drawMode) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			// The sweep starts at -90°, the top of the circle. Example: progress 25 of 100 sweeps
			// 90°.
			canvas.drawArc(bounds, -90.0f, 360.0f * progress / maxProgress, false, paint);
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A zero wedge is skipped in fill mode.
			if (progress != 0) {
				canvas.drawArc(bounds, -90.0f, 360.0f * progress / maxProgress, true, paint);
			}
			break;
		default:
			break;
		}
	}

	public void setCoinsPrompt(TextView view) {
		promptView = view;
		// Same behaviour as the badge click, except it opens the page with the label "unknown" and
		// an empty trace key.
		promptView.setOnClickListener(view1 -> {
			try {
				HashMap<String, String> map = new HashMap<>();
				map.put("name", coinName);
				if (loggedIn) {
					map.put("type", "1");
					AppPrefs.markBookWelfareStateDismissed();
					EvveZaApplication.mIsShowWelfareInfo = false;
					WebViewActivity.showForResult((Activity) getContext(), "https://h5.app.example/benefit?YYFullScreen=1",
							"unknown", "", 23, "");
				} else {
					map.put("type", "2");
					((BaseActivity) getContext()).userLoginEvent();
				}
				BiLogManager.getInstance().saveEvent("12-31-1", "click", BiLogManager.getInstance().generateDataFromMap(0, "", map));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Rejects negative values. The current progress is neither re-clamped nor redrawn here.
	 */
	public synchronized void setMaxProgress(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		maxProgress = max;
	}

	/**
	 * Values above maxProgress are clamped, not rejected. postInvalidate can be called from any
	 * thread.
	 */
	private synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > maxProgress) {
			progress = maxProgress;
		}

		this.progress = progress;
		postInvalidate();
	}


	public boolean isLoggedIn() {
		return loggedIn;
	}

}
