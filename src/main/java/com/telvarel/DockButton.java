package com.telvarel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Simple layout consisting of a centered image and a text below it.
 */
public class DockButton extends LinearLayout implements View.OnClickListener {
  /**
   * Image over a caption that runs an action on click. The action can be gated by a condition that
   * shows an explanation instead.
   */
  private static final Logger logger = Logger.getLogger(DockButton.class);

  private AppCompatImageView imageView;
  private TextView textView;
  private ActionBoutonTelvarel action;
  private ConditionBoutonTelvarel condition;
  private boolean textNotVisible;
  private String urlDoc;

  /**
   * This constructor runs init without attributes, so the default image and an empty caption are
   * used.
   */
  public DockButton(Context context) {
    super(context);
    init(context, null);
  }

  /** AttributeSet: image=drawable_resource_id text=string free_id */
  public DockButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    inflate(context, R.layout.dock_button, this);

    imageView = (AppCompatImageView)findViewById(R.id.image);
    textView = (TextView)findViewById(R.id.caption);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DockButton);

    imageView.setImageResource(a.getResourceId(R.styleable.DockButton_image, R.drawable.menu_button));
    textView.setText(a.getString(R.styleable.DockButton_text));
    // When this attribute is absent the caption stays shown.
    textNotVisible = a.getBoolean(R.styleable.DockButton_notTextVisible, false);

    // The TypedArray must be recycled once read; it is not touched after this.
    a.recycle();
  }

  public DockButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }


  void setAction(ActionBoutonTelvarel action){
    this.action = action;
    condition = null;
    setOnClickListener(this);
  }

  /**
   * The help text is not used.
   */
  void setAction(ActionBoutonTelvarel action, String help){
    this.action = action;
    condition = null;
    setOnClickListener(this);
  }

  void setAction(ActionBoutonTelvarel action, String help, ConditionBoutonTelvarel condition, String urlDoc){
    this.action = action;
    this.condition = condition;
    this.urlDoc = urlDoc;
    setOnClickListener(this);
  }


  /**
   * Sets the drawable id to the resource id of a drawable.
   *
   * @param drawableResourceId Drawable id of the image we want to change
   */
  public void setImage(int drawableResourceId) {
    imageView.setImageResource(drawableResourceId);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // A disabled button stays visible but faded to a quarter opacity; onClick also ignores it.
    if (enabled) {
      this.setAlpha(1.0f);
    } else {
      this.setAlpha(0.25f);
    }
  }

  /**
   * Sets the text on the button from a string resource id.
   *
   * @param textResourceId Resource id of the string resource we want to
   *     set the text to
   */
  public void setText(int textResourceId) {
    textView.setText(textResourceId);
  }


  /**
   * Sets the text on the button from a string.
   */
  public void setText(String text) {
    //if no text given, don't take space
    if (text==null || text.isEmpty()) {
      textView.setVisibility(GONE);
    }
    else {
      textView.setVisibility(VISIBLE);
      textView.setText(text);
    }
  }

  /**
   * Does nothing without an action or while disabled. When a condition exists and fails, its
   * message and doc link are shown instead of running the action.
   */
  @Override
  public void onClick(View v) {
    if (action != null) {
        if (isEnabled()) {
          if (condition == null) action.exec();
          else if (condition.isValide()) action.exec();
          else TelvarelActivity.telvarelActivity.alertBox.showMessage(condition.message, urlDoc);
        }
    }
  }
}
