/*
 * An EditText whose left and right compound drawables respond to the user. On a focus change it
 * can swap the left icon, and a tap inside the right icon can flip it between two images and
 * notify listeners. A tap inside the left icon only notifies listeners. Image ids and the two swap
 * switches come from XML attributes read by name in init, or from the setters, which resolve
 * resource names through DrawableResolver. A touch is claimed on ACTION_DOWN by setting
 * isClickRight or isClickLeft, and the next ACTION_UP reads that flag to swap the icon and fire
 * callbacks.
 */
package com.renrolix.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.renrolix.sdk.DrawableResolver;

public class Yx3xDrawableEditText extends EditText {

	/**
	 * Indices into the four-element array returned by getCompoundDrawables(), which is ordered
	 * left, top, right, bottom.
	 */
	final int DRAWABLE_LEFT = 0;//按DRAWABLE的上下左右位置来定义DRAWABLE_XXXX的值
	final int DRAWABLE_TOP = 1;
	final int DRAWABLE_RIGHT = 2;
	final int DRAWABLE_BOTTOM = 3;

	private boolean DLOnFocusEven = false;//开启或关闭获取焦点时切换左侧图标
	private boolean DROnClickEven = false;//开启或关闭点击右侧图标时切换右侧图标

	/**
	 * -1 means no image is set; the change methods skip loading while an id is -1 and leave the
	 * current drawable in place.
	 */
	private int DLImgOnFocusId = -1;//获取焦点时显示的左侧图标
	private int DLImgDefaultId = -1;//失去焦点时显示的默认左侧图标
	private int DRImgOnClickId = -1;//点击后切换显示的右侧图标
	private int DRImgDefaultId = -1;//再次点击后切换回的默认右侧图标

	private RightClickListener mRightListener;
	private LeftClickListener mLeftListener;
	//右图标
	private boolean showDefaultDR = true;//右侧当前是否为默认图标，下次点击时据此切换
	/**
	 * Set on ACTION_DOWN inside an icon and cleared on the following ACTION_UP or ACTION_CANCEL,
	 * so the UP knows which side was pressed.
	 */
	private boolean isClickRight = false;
	private boolean isClickLeft = false;

	private DrawableClickListener drawableListener;

	/**
	 * This constructor never calls init, so both switches stay off and all ids stay -1 until the
	 * setters are used.
	 */
	public Yx3xDrawableEditText(Context context) {
		super(context);
	}

	public Yx3xDrawableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public Yx3xDrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public Yx3xDrawableEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	/**
	 * Picks the focus or default left id by hasFocus and loads it. It is sized to its minimum
	 * width and height because setCompoundDrawables uses the bounds already set on a drawable. The
	 * current right drawable is passed back in, and top and bottom are cleared.
	 */
	private void changeDL(boolean hasFocus) {
		if (this.DLOnFocusEven) {
			if (hasFocus) {
				if (this.getDLImgOnFocusId() != -1) {

					Drawable drawableLeft = getResources().getDrawable(this.getDLImgOnFocusId());
					drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
					setCompoundDrawables(drawableLeft, null, getCompoundDrawables()[DRAWABLE_RIGHT], null);

				}
			} else {
				if (this.getDLImgDefaultId() != -1) {

					Drawable drawableLeft = getResources().getDrawable(this.getDLImgDefaultId());
					drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
					setCompoundDrawables(drawableLeft, null, getCompoundDrawables()[DRAWABLE_RIGHT], null);

				}
			}
		}
	}

	/**
	 * Mirrors changeDL for the right side and keeps the current left drawable. The flag flips
	 * whenever the switch is on, even if the chosen id is -1 and the image does not change.
	 */
	private void changeDR() {
		if (this.DROnClickEven) {
			if (showDefaultDR) {
				if (this.getDRImgOnClickId() != -1) {

					Drawable drawableRight = getResources().getDrawable(this.getDRImgOnClickId());
					drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
					setCompoundDrawables(getCompoundDrawables()[DRAWABLE_LEFT], null, drawableRight, null);

				}
			} else {
				if (this.getDRImgDefaultId() != -1) {

					Drawable drawableRight = getResources().getDrawable(this.getDRImgDefaultId());
					drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
					setCompoundDrawables(getCompoundDrawables()[DRAWABLE_LEFT], null, drawableRight, null);

				}
			}
			showDefaultDR = !showDefaultDR;
		}
	}

	/**
	 * Matches attributes by bare name with no namespace check. Booleans default to false, and ids
	 * default to -1 when the value is not a resource reference. A repeated name overwrites the
	 * earlier value.
	 */
	private void init(AttributeSet attr) {
		int attrsCount = attr.getAttributeCount();
		String at;
		for (int i = 0; i < attrsCount; i++) {
			at = attr.getAttributeName(i);
			if ("DLOnFocusEven".equals(at)) {
				this.DLOnFocusEven = attr.getAttributeBooleanValue(i, false);
			}
			if ("DROnClickEven".equals(at)) {
				this.DROnClickEven = attr.getAttributeBooleanValue(i, false);
			}
			if ("DLImgOnFocusId".equals(at)) {
				this.DLImgOnFocusId = attr.getAttributeResourceValue(i, -1);
			}
			if ("DLImgDefaultId".equals(at)) {
				this.DLImgDefaultId = attr.getAttributeResourceValue(i, -1);
			}
			if ("DRImgOnClickId".equals(at)) {
				this.DRImgOnClickId = attr.getAttributeResourceValue(i, -1);
			}
			if ("DRImgDefaultId".equals(at)) {
				this.DRImgDefaultId = attr.getAttributeResourceValue(i, -1);
			}
		}
	}

	public int getDLImgDefaultId() {
		return DLImgDefaultId;
	}

	public int getDLImgOnFocusId() {
		return DLImgOnFocusId;
	}

	public int getDRImgDefaultId() {
		return DRImgDefaultId;
	}

	public int getDRImgOnClickId() {
		return DRImgOnClickId;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// The framework's focus handling runs first, then the left icon is updated to match the
		// new state.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		changeDL(focused);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The right side is hit-tested only if something would react to it: the swap
				// switch or a listener. Example: with a width of 600 and a right drawable 48 wide,
				// any x from 552 up counts. Returning true claims the gesture so the matching
				// ACTION_UP comes back here.
				if (this.DROnClickEven || (this.drawableListener != null || this.mRightListener != null)) {
					//获取离最右端的图片
					Drawable rightDrawable = getCompoundDrawables()[DRAWABLE_RIGHT];

					if (rightDrawable != null && event.getX() >= (this.getWidth() - rightDrawable.getBounds().width())) {
						isClickRight = true;
						return true;
					}
				}
				// The left test runs only when the right icon did not take the press and a
				// listener exists. x is compared with the left drawable's width, so width 48
				// accepts x up to 48.
				if (!isClickRight && (drawableListener != null || mLeftListener != null)) {
					Drawable leftDrawable = getCompoundDrawables()[DRAWABLE_LEFT];
					if (leftDrawable != null && event.getX() <= leftDrawable.getBounds().width()) {
						isClickLeft = true;
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// The icon is swapped before the listeners run, so a callback sees the new
				// drawable, and both listener kinds fire when both are set. Returning true keeps
				// the tap from reaching EditText's own handling.
				if (isClickRight) {
					changeDR();
					if (mRightListener != null) {
						mRightListener.onClick(this);
					}
					if (drawableListener != null) {
						drawableListener.onRightClick(this);
					}
					isClickRight = false;
					return true;
				} else if (isClickLeft) {
					if (mLeftListener != null) {
						mLeftListener.onClick(this);
					}
					if (drawableListener != null) {
						drawableListener.onLeftClick(this);
					}
					isClickLeft = false;
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				isClickRight = false;
				isClickLeft = false;
				break;
			default:
				break;
		}
		// Touches outside the icons, and an ACTION_UP with no flag set, fall through to EditText
		// for normal cursor and focus handling.
		return super.onTouchEvent(event);
	}

	/**
	 * 设置左侧默认图标和获取焦点时的图标---使用drawable自带文件时调用
	 *
	 * @param dlDrawableName 默认左侧图标的名字
	 * @param dlFDrawableName 获取焦点时左侧图标的名字
	 */
	public void setDLDrawableImgName(String dlDrawableName, String dlFDrawableName) {
		// Only the ids are stored; the visible left icon changes at the next focus change.
		this.DLImgDefaultId = DrawableResolver.getResourceId(getContext(), "drawable", dlDrawableName);
		this.DLImgOnFocusId = DrawableResolver.getResourceId(getContext(), "drawable", dlFDrawableName);

	}

	/**
	 * 设置左侧默认图标和获取焦点时的图标---使用mipmap自带文件时调用
	 *
	 * @param dlMipmapName 默认左侧图标的名字
	 * @param dlFMipmapName 获取焦点时左侧图标的名字
	 */
	public void setDLMipmapImgName(String dlMipmapName, String dlFMipmapName) {
		this.DLImgDefaultId = DrawableResolver.getResourceId(getContext(), "mipmap", dlMipmapName);
		this.DLImgOnFocusId = DrawableResolver.getResourceId(getContext(), "mipmap", dlFMipmapName);
	}

	/**
	 * 设置获取焦点时是否切换左侧图标
	 *
	 * @param dlOnFocusEven 获取焦点时切换左侧图标的开关
	 */
	public void setDLOnFocusEven(boolean dlOnFocusEven) {
		this.DLOnFocusEven = dlOnFocusEven;
	}

	/**
	 * 设置右侧默认图标和点击后的图标--使用drawable自带文件时调用
	 *
	 * @param drDrawableName 默认右侧图标的名字
	 * @param drFDrawableName 点击后右侧图标的名字
	 */
	public void setDRDrawableImgName(String drDrawableName, String drFDrawableName) {
		// Only the ids are stored; the visible right icon changes at the next right-icon tap while
		// DROnClickEven is on.
		this.DRImgDefaultId = DrawableResolver.getResourceId(getContext(), "drawable", drDrawableName);
		this.DRImgOnClickId = DrawableResolver.getResourceId(getContext(), "drawable", drFDrawableName);
	}

	/**
	 * 设置右侧默认图标和点击后的图标--使用mipmap自带文件时调用
	 *
	 * @param drMipmapName 默认右侧图标的名字
	 * @param drFMipmapName 点击后右侧图标的名字
	 */

	public void setDRMipmapImgName(String drMipmapName, String drFMipmapName) {
		this.DRImgDefaultId = DrawableResolver.getResourceId(getContext(), "mipmap", drMipmapName);
		this.DRImgOnClickId = DrawableResolver.getResourceId(getContext(), "mipmap", drFMipmapName);
	}

	/**
	 * 设置点击右侧图标时是否切换右侧图标
	 *
	 * @param dROnClickEven 点击右侧图标时切换图标的开关
	 */
	public void setDROnClickEven(boolean dROnClickEven) {
		this.DROnClickEven = dROnClickEven;
	}

	/**
	 * This listener is called after the matching single-side listener when both are set.
	 */
	public void setOnDrawableClickListener(DrawableClickListener listener) {
		this.drawableListener = listener;
	}

	/**
	 * 设置左侧图标监听
	 */
	public void setOnDrawableLeftListener(LeftClickListener listener) {
		this.mLeftListener = listener;
	}

	/**
	 * 设置右侧图标监听
	 */
	public void setOnDrawableRightListener(RightClickListener listener) {
		this.mRightListener = listener;
	}


	//左右图标都添加监听
	public interface DrawableClickListener {
		void onLeftClick(View v);

		void onRightClick(View v);
	}

	//添加左图标监听
	public interface LeftClickListener {
		void onClick(View v);
	}
	//添加右图标监听
	public interface RightClickListener {
		void onClick(View view);
	}

}
