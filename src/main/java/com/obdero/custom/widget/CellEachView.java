/*
 * Builds a horizontal, settings-style row from XML attributes: an optional leading icon, a
 * single-line core text, and one trailing part chosen by the cellSubType attribute (text, arrow,
 * switch, spinner, edit box with button, checkbox or arrow with progress indicator). The
 * constructors call setAttrs once, and it creates the child views in left-to-right order and keeps
 * them in fields. Fields for the other types stay null, which is why each public setter and getter
 * checks for null first. Switch and checkbox changes pass through a 500 ms debounce listener
 * before reaching the single OnCheckedChangeListener registered on the row.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.obdero.custom.R;
import com.obdero.custom.spinner.NiceSpinner;
import com.obdero.custom.spinner.OnSpinnerItemSelectedListener;
import com.obdero.custom.spinner.SpinnerTextFormatter;

import java.util.List;

/**
 * Children are only ever added, never removed or swapped, so the layout chosen at inflation stays
 * fixed for the life of the view.
 */
public class CellEachView extends LinearLayout {

    /**
     * 自定义类型，不处理
     */
    private static final int TYPE_CUSTOM = 0;
    /**
     * 文字类型
     */
    private static final int TYPE_TEXT = 1;
    /**
     * 箭头类型
     */
    private static final int TYPE_ARROW = 2;
    /**
     * Switch类型
     */
    private static final int TYPE_SWITCH = 3;
    /**
     * 箭头+文字类型
     */
    private static final int TYPE_TEXT_ARROW = 4;
    /**
     * 下拉列表
     */
    private static final int TYPE_SPINNER = 5;
    /**
     * 输入类型
     */
    private static final int TYPE_EDIT = 6;
    /**
     * 复选框类型
     */
    private static final int TYPE_CHECKBOX = 7;
    /**
     * 进度条类型
     */
    private static final int TYPE_PROGRESS = 8;
    /**
     * 图标+文字类型
     */
    private static final int TYPE_ICON_TEXT = 9;

    /**
     * Default colour for both core and sub text; the edit box and its button fall back to their
     * own colours instead.
     */
    private static final int DEFAULT_TEXTCOLOR = Color.parseColor("#5a5a5a");

    /**
     * 控件类型
     */
    private int mType;

    private Context mContext;
    /**
     * Taken from the system resources rather than from mContext; only applyDimension reads it, to
     * turn dp defaults into pixels.
     */
    private DisplayMetrics mDisplayMetrics;

    private Drawable cellIconSrc;
    private int cellIconHeight;
    private int cellIconWidth;
    private int cellIconMarginEnd;

    private String cellCoreText;
    private int cellCoreTextColor;
    private int cellCoreTextSize;
    /**
     * Only compared against -1 in addCellCoreTextView; any other value, such as 2, still gives the
     * core text a layout weight of 1.
     */
    private int cellCoreTextWeight;
    private int cellCoreTextMarginEnd;

    private String cellSubText;
    private int cellSubTextColor;
    private int cellSubTextSize;
    private String cellSubTextHint;//提示文字
    private int cellSubArrowWidth;
    private int cellSubArrowHeight;
    private Drawable cellSubArrowSrc;
    private boolean cellSubBtnVisibility;//按钮是否可见
    private String cellSubBtnText;
    /**
     * One listener serves both the switch and the checkbox paths; the wrappers read this field
     * when the callback fires, so it can be set at any time after inflation.
     */
    private OnCheckedChangeListener mListener;

    /**
     * Each of the child view fields below is non-null only when the sub type that creates it was
     * chosen; for example, cellSwitch exists only for TYPE_SWITCH and checkBox only for
     * TYPE_CHECKBOX.
     */
    private Switch cellSwitch;
    private int cellSubSwitchWidth;
    private int cellSubSwitchHeight;
    private Drawable cellSubSwitchThump;
    private String cellSubSwitchTextOn;
    private String cellSubSwitchTextOff;
    private Drawable cellSubSwitchTrack;
    private CheckBox checkBox;
    private ImageView cellArrow;
    private TextView cellSubTextView;
    private TextView cellCoreTextView;
    private EditText cellEditText;
    private String cellSubEditHintText;
    private Button cellSubBtn;
    private NiceSpinner niceSpinner;
    private AppCompatSpinner cellSpinner;

    public CellEachView(Context context) {
        // Chains to the three-argument constructor with defStyleAttr 0, which then passes
        // defStyleRes 0 to setAttrs.
        this(context, null);
    }

    public CellEachView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellEachView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Runs last, after orientation and gravity are set, because it adds every child view.
        setAttrs(attrs, defStyleAttr, 0);
    }

    public CellEachView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setAttrs(attrs, defStyleAttr, defStyleRes);
    }

    private void setAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Resolves the attributes against the theme and the given default style attribute and
        // resource, so styles can supply values that the layout XML leaves out.
        TypedArray array = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.CellEachView, defStyleAttr, defStyleRes);
        if (array != null) {
            try {
                cellIconSrc = array.getDrawable(R.styleable.CellEachView_cellIconSrc);
                // The icon is added first so that it is leftmost, and only when a drawable was
                // supplied; without one, no icon slot takes up space.
                if (cellIconSrc != null) {//布局左侧icon
                    cellIconWidth = array.getDimensionPixelSize(R.styleable.CellEachView_cellIconWidth, LayoutParams.WRAP_CONTENT);
                    cellIconHeight = array.getDimensionPixelSize(R.styleable.CellEachView_cellIconHeight, LayoutParams.WRAP_CONTENT);
                    cellIconMarginEnd = array.getDimensionPixelSize(R.styleable.CellEachView_cellIconMarginEnd, applyDimension(16));
                    addCellIcon();
                }
                cellCoreText = array.getString(R.styleable.CellEachView_cellCoreText);
                cellCoreTextColor = array.getColor(R.styleable.CellEachView_cellCoreTextColor, DEFAULT_TEXTCOLOR);
                cellCoreTextSize = array.getDimensionPixelSize(R.styleable.CellEachView_cellCoreTextSize, applyDimension(21));
                cellCoreTextMarginEnd = array.getDimensionPixelSize(R.styleable.CellEachView_cellCoreTextMarginEnd, 0);
                cellCoreTextWeight = array.getInt(R.styleable.CellEachView_cellCoreTextWeight, 1);
                // The core text view is always added, even when the text is empty, and before the
                // sub type is read; addCellEdit depends on cellCoreTextView already existing.
                addCellCoreTextView();
                // A value that matches no case falls through to default, leaving only the icon and
                // the core text, just as TYPE_CUSTOM does.
                mType = array.getInt(R.styleable.CellEachView_cellSubType, TYPE_CUSTOM);
                switch (mType) {
                    case TYPE_CUSTOM:
                        break;
                    case TYPE_TEXT://文字类型
                        addCellSubTextView(array);
                        break;
                    case TYPE_ARROW://箭头类型
                        addCellSubArrow(array);
                        break;
                    case TYPE_SWITCH://开关类型
                        addCellSubSwitch(array);
                        break;
                    case TYPE_TEXT_ARROW://文字+箭头类型
                        // Text is added before the arrow, so the arrow ends up rightmost.
                        addCellSubTextView(array);
                        addCellSubArrow(array);
                        break;
                    case TYPE_SPINNER://下拉列表
                        // Chooses between the NiceSpinner and the AppCompatSpinner; the setters
                        // for each one do nothing when the other was built.
                        boolean cellSubNiceSpinner = array.getBoolean(R.styleable.CellEachView_cellSubNiceSpinner, false);
                        if (cellSubNiceSpinner) {
                            addNiceSpinner();
                        } else {
                            addCellSpinner(array);
                        }
                        break;
                    case TYPE_EDIT://输入框类型
                        addCellEdit(array);
                        break;
                    case TYPE_PROGRESS://箭头+进度条
                        // The arrow is added first and stays visible, while the progress view is
                        // added hidden; progress() then swaps the two.
                        addCellSubArrow(array);
                        addProgressView(array);
                        break;
                    case TYPE_CHECKBOX://复选框类型
                        addCellCheckBox(array);
                        break;
                    case TYPE_ICON_TEXT://图标+文字类型
                        // Here the image comes before the text, the reverse of TYPE_TEXT_ARROW.
                        addCellSubArrow(array);
                        addCellSubTextView(array);
                        break;
                    default:
                        break;
                }
            } finally {
                // Recycled in finally, even if a builder throws, so every builder must read its
                // attributes during this call; none of them keeps the TypedArray.
                array.recycle();
            }
        }
    }

    private void addCellIcon() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageDrawable(cellIconSrc);
        // An unset width or height comes back as the WRAP_CONTENT default (-2), so it passes
        // straight through as wrap content; the end margin defaults to 16 dp, which is 32 px at
        // density 2.
        LayoutParams params = new LayoutParams(cellIconWidth, cellIconHeight);
        params.setMarginEnd(cellIconMarginEnd);
        addView(imageView, params);
    }

    private void addCellCoreTextView() {
        cellCoreTextView = new TextView(mContext);
        cellCoreTextView.setTextColor(cellCoreTextColor);
        // The size is set on the paint directly in pixels, which skips TextView's unit scaling;
        // the default is 21 dp converted by applyDimension.
        cellCoreTextView.getPaint().setTextSize(cellCoreTextSize);
        cellCoreTextView.setText(cellCoreText);
        cellCoreTextView.setMaxLines(1);
        cellCoreTextView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params;
        // With -1 the core text keeps its natural width; otherwise a zero width plus weight 1
        // makes it fill the remaining space and push the sub views to the right edge.
        if (cellCoreTextWeight == -1) {//宽度自适应
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        }
        params.setMarginEnd(cellCoreTextMarginEnd);
        addView(cellCoreTextView, params);
    }

    private void addCellSubTextView(TypedArray array) {
        cellSubText = array.getString(R.styleable.CellEachView_cellSubText);
        cellSubTextColor = array.getColor(R.styleable.CellEachView_cellSubTextColor, DEFAULT_TEXTCOLOR);
        cellSubTextSize = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubTextSize, applyDimension(16));
        cellSubTextHint = array.getString(R.styleable.CellEachView_cellSubTextHint);
        cellSubTextView = new TextView(mContext);
        cellSubTextView.setTextColor(cellSubTextColor);
        cellSubTextView.setHintTextColor(Color.parseColor("#88898b"));
        cellSubTextView.getPaint().setTextSize(cellSubTextSize);
        // Hint and text are set only when non-empty, so a missing attribute leaves the TextView's
        // own defaults untouched.
        if (!TextUtils.isEmpty(cellSubTextHint)) {
            cellSubTextView.setHint(cellSubTextHint);
        }
        if (!TextUtils.isEmpty(cellSubText)) {
            cellSubTextView.setText(cellSubText);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Set as absolute right and left margins, unlike the icon and core text, which use
        // setMarginEnd.
        params.rightMargin = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubTextMarginEnd, 0);
        params.leftMargin = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubTextMarginStart, 0);
        addView(cellSubTextView, params);
    }

    private void addCellSubArrow(TypedArray array) {
        // May be null when no drawable was given, in which case an empty ImageView of the given or
        // wrap-content size is still added.
        cellSubArrowSrc = array.getDrawable(R.styleable.CellEachView_cellSubArrowSrc);
        cellSubArrowWidth = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubArrowWidth, LayoutParams.WRAP_CONTENT);
        cellSubArrowHeight = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubArrowHeight, LayoutParams.WRAP_CONTENT);
        cellArrow = new ImageView(mContext);
        cellArrow.setImageDrawable(cellSubArrowSrc);
        LayoutParams params = new LayoutParams(cellSubArrowWidth, cellSubArrowHeight);
        addView(cellArrow, params);
    }

    private void addCellSubSwitch(TypedArray array) {
        cellSubSwitchWidth = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubSwitchWidth, LayoutParams.WRAP_CONTENT);
        cellSubSwitchHeight = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubSwitchHeight, LayoutParams.WRAP_CONTENT);
        cellSubSwitchTrack = array.getDrawable(R.styleable.CellEachView_cellSubSwitchTrack);
        cellSubSwitchThump = array.getDrawable(R.styleable.CellEachView_cellSubSwitchThump);
        cellSubSwitchTextOn = array.getString(R.styleable.CellEachView_cellSubSwitchTextOn);
        cellSubSwitchTextOff = array.getString(R.styleable.CellEachView_cellSubSwitchTextOff);
        cellSwitch = new Switch(mContext);
        // The track and thumb are replaced only when supplied, so the platform Switch look remains
        // otherwise; the on and off texts are assigned even when null.
        if (cellSubSwitchTrack != null) {
            cellSwitch.setTrackDrawable(cellSubSwitchTrack);
        }
        if (cellSubSwitchThump != null) {
            cellSwitch.setThumbDrawable(cellSubSwitchThump);
        }
        cellSwitch.setTextOn(cellSubSwitchTextOn);
        cellSwitch.setTextOff(cellSubSwitchTextOff);
        LayoutParams params = new LayoutParams(cellSubSwitchWidth, cellSubSwitchHeight);
        addView(cellSwitch, params);
        // Every change goes through the 500 ms debounce before it is forwarded; isPressed() is
        // passed as isOperate, so listeners can tell a change made while the switch is pressed
        // from one set through setChecked.
        cellSwitch.setOnCheckedChangeListener(new OnMultiOnCheckedChangeListener() {
            @Override
            public void onMultiCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    mListener.onCheckedChanged(CellEachView.this, isChecked, buttonView.isPressed());
                }
            }
        });
    }

    public void addCellEdit(TypedArray array) {
        // Hides the core label when it has no text, so the edit box can take its space; this
        // relies on setAttrs having created cellCoreTextView first.
        if (TextUtils.isEmpty(cellCoreText)) {
            cellCoreTextView.setVisibility(View.GONE);
        }
        cellEditText = new EditText(mContext);
        // When the box gains focus and holds text, the cursor moves to the end; for example, with
        // "abc" the selection is set to 3.
        cellEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String oldText = cellEditText.getText().toString();
                    if (!TextUtils.isEmpty(oldText)) {
                        cellEditText.setSelection(oldText.length());
                    }
                }
            }
        });
        cellEditText.setSingleLine(true);
        // Defaults to true, giving a Done action on the keyboard; false clears the IME action with
        // IME_NULL.
        boolean doneTag = array.getBoolean(R.styleable.CellEachView_cellSubEditDone, true);
        if (!doneTag) {
            cellEditText.setImeOptions(EditorInfo.IME_NULL);
        } else {
            cellEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        boolean phoneTag = array.getBoolean(R.styleable.CellEachView_cellSubEditIsPhoneInputType, false);
        if (phoneTag) {
            cellEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // Removing the background drops the default EditText decoration so the box blends into the
        // row.
        cellEditText.setBackground(null);
        // Reuses the sub text size and colour attributes, but its colour default differs from
        // DEFAULT_TEXTCOLOR.
        int editSize = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubTextSize, applyDimension(16));
        cellEditText.getPaint().setTextSize(editSize);
        int editColor = array.getColor(R.styleable.CellEachView_cellSubTextColor, Color.parseColor("#333333"));
        cellEditText.setTextColor(editColor);
        if (array.hasValue(R.styleable.CellEachView_cellSubEditHintText)) {
            cellSubEditHintText = array.getString(R.styleable.CellEachView_cellSubEditHintText);
            cellEditText.setHint(cellSubEditHintText);
            cellEditText.setHintTextColor(Color.parseColor("#88898b"));
        }
        if (array.hasValue(R.styleable.CellEachView_cellSubEditTextGravity)) {
            // The Gravity.START fallback is never used, because this line runs only when the
            // attribute is present.
            int gravity = array.getInt(R.styleable.CellEachView_cellSubEditTextGravity, Gravity.START);
            cellEditText.setGravity(gravity);
        }
        if (array.hasValue(R.styleable.CellEachView_cellSubEditIdCardType)) {
            boolean isIDCard = array.getBoolean(R.styleable.CellEachView_cellSubEditIdCardType, false);
            if (isIDCard) {
                // Restricts typing to the characters listed below; a lowercase 'x' is rejected
                // because only uppercase 'X' is accepted.
                cellEditText.setKeyListener(new NumberKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        char[] idChar = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X'};
                        return idChar;
                    }

                    @Override
                    public int getInputType() {
                        // Reporting the phone class makes the soft keyboard show a phone-style
                        // pad, while the accepted characters still decide what gets in.
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            }
        }
        // Zero width with weight 1 lets the edit box share the free width with a weighted core
        // label and leaves room for the button on its right.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(cellEditText, params);
        // The button is shown by default; it must be switched off explicitly with
        // cellSubBtnVisibility false.
        cellSubBtnVisibility = array.getBoolean(R.styleable.CellEachView_cellSubBtnVisibility, true);
        if (cellSubBtnVisibility) {
            cellSubBtn = new Button(mContext);
            cellSubBtn.setGravity(Gravity.CENTER);
            cellSubBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (array.hasValue(R.styleable.CellEachView_cellSubBtnText)) {
                cellSubBtnText = array.getString(R.styleable.CellEachView_cellSubBtnText);
                cellSubBtn.setText(cellSubBtnText);
            }
            if (array.hasValue(R.styleable.CellEachView_cellSubBtnBack)) {
                Drawable btnDrawable = array.getDrawable(R.styleable.CellEachView_cellSubBtnBack);
                cellSubBtn.setBackground(btnDrawable);
            }
            if (array.hasValue(R.styleable.CellEachView_cellSubBtnTextColor)) {
                int textColor = array.getColor(R.styleable.CellEachView_cellSubBtnTextColor, Color.parseColor("#5A5A5A"));
                cellSubBtn.setTextColor(textColor);
            }
            // -2 equals LayoutParams.WRAP_CONTENT, so without sizes the button wraps its text.
            int width = -2;
            int height = -2;
            // A custom size applies only when both width and height are given; if only one is set,
            // both stay wrap content.
            if (array.hasValue(R.styleable.CellEachView_cellSubBtnWidth) && array.hasValue(R.styleable.CellEachView_cellSubBtnHeight)) {
                width = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubBtnWidth, width);
                height = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubBtnHeight, height);
            }
            LayoutParams btnParams = new LayoutParams(width, height);
            addView(cellSubBtn, btnParams);
        }
    }

    private void addCellCheckBox(TypedArray array) {
        checkBox = new CheckBox(mContext);
        boolean cellSubCheckBoxChecked = array.getBoolean(R.styleable.CellEachView_cellSubCheckBoxChecked, false);
        // The initial state is applied before the listener is attached, so inflation never fires
        // the debounce or mListener.
        checkBox.setChecked(cellSubCheckBoxChecked);
        int width = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubCheckBoxWidth, applyDimension(20));
        int height = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubCheckBoxHeight, applyDimension(20));
        LayoutParams params = new LayoutParams(width, height);
        Drawable bgDrawable = array.getDrawable(R.styleable.CellEachView_cellSubCheckBoxBg);
        checkBox.setBackground(bgDrawable);
        // With the button drawable removed, the checkbox's whole look comes from
        // cellSubCheckBoxBg, at a default size of 20 by 20 dp.
        checkBox.setButtonDrawable(null);
        checkBox.setOnCheckedChangeListener(new OnMultiOnCheckedChangeListener() {
            @Override
            public void onMultiCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    mListener.onCheckedChanged(CellEachView.this, isChecked, buttonView.isPressed());
                }
            }
        });
        addView(checkBox, params);
    }

    private void addProgressView(TypedArray array) {
        progressView = new ProgressView(mContext);
        // One size is used for both sides, so the progress view is always square, 25 dp by
        // default.
        int pWidth = array.getDimensionPixelSize(R.styleable.CellEachView_cellSubProgressViewSize, applyDimension(25));
        LayoutParams params = new LayoutParams(pWidth, pWidth);
        addView(progressView, params);
        progressView.setVisibility(GONE);
    }

    /**
     * progressView exists only for TYPE_PROGRESS, so this needs that type; true hides the arrow
     * and shows progress, and false restores the arrow.
     */
    public void progress(boolean isStart) {
        if (isStart) {
            progressView.setVisibility(View.VISIBLE);
            cellArrow.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            cellArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts at most one change every 500 ms; lastClickTime starts at 0, so the first change is
     * always accepted.
     */
    public static abstract class OnMultiOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private long lastClickTime = 0;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            long time = System.currentTimeMillis();
            // Only accepted changes move lastClickTime. For example, if a change is accepted at
            // 1000 ms, one at 1300 ms (300 ms later) is rejected, and one at 1600 ms (600 ms after
            // 1000) is accepted.
            if ((time - lastClickTime) >= 500) {
                lastClickTime = time;
                onMultiCheckedChanged(buttonView, isChecked);
            } else {
                // A rejected change is undone by flipping the button back, and
                // onMultiCheckedChanged is not called for it.
                buttonView.setChecked(!isChecked);
            }
        }

        public abstract void onMultiCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    public void setArrowImageDrawable(Drawable drawable) {
        if (cellArrow != null) {
            cellArrow.setImageDrawable(drawable);
        }
    }

    public String getEditTextContent() {
        // Returns "" when no edit box exists; otherwise it returns the text with leading and
        // trailing whitespace trimmed.
        if (cellEditText == null) return "";
        return cellEditText.getText().toString().trim();
    }

    public EditText getEditText() {
        return cellEditText;
    }

    /**
     * Clears focus as well as the text, so the focus listener's cursor handling runs again on the
     * next focus.
     */
    public void clearEdit() {
        if (cellEditText != null) {
            cellEditText.setText("");
            cellEditText.clearFocus();
        }
    }

    public void setHint(String hint) {
        if (cellEditText != null) {
            cellEditText.setHint(hint);
        }
    }

    public void setCellEditText(String value) {
        if (cellEditText != null) {
            cellEditText.setText(value);
        }
    }

    /**
     * Watchers accumulate; each call adds another one and none are removed here.
     */
    public void addCellEditTextWatcher(TextWatcher watcher) {
        if (cellEditText != null) {
            cellEditText.addTextChangedListener(watcher);
        }
    }

    /**
     * Disabling the box blocks both focus and typing, but the text stays readable through
     * getEditTextContent.
     */
    public void setCellEditable(boolean editable) {
        if (cellEditText != null) {
            cellEditText.setEnabled(editable);
        }
    }

    public void setBtnListener(OnClickListener listener) {
        if (cellSubBtn != null) {
            cellSubBtn.setOnClickListener(listener);
        }
    }

    public void setBtnText(String text) {
        if (cellSubBtn != null) {
            cellSubBtn.setText(text);
        }
    }

    public Button getCellSubBtn() {
        return cellSubBtn;
    }

    /**
     * Uses fixed colours and a 16 sp size instead of reading attributes, and fills the parent's
     * width.
     */
    private void addNiceSpinner() {
        niceSpinner = new NiceSpinner(mContext);
        niceSpinner.setTextColor(Color.parseColor("#333333"));
        niceSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        niceSpinner.setHintTextColor(Color.parseColor("#88898b"));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(niceSpinner, params);
    }

    public void setNiceSpinnerHintText(String hintText) {
        if (niceSpinner != null) {
            niceSpinner.setHint(hintText);
        }
    }

    /**
     * Applies the same formatter both to the drop-down items and to the selected text shown in the
     * row.
     */
    public void setNiceSpinnerTextFormatter(SpinnerTextFormatter spinnerTextFormatter) {
        if (niceSpinner != null) {
            niceSpinner.setSpinnerTextFormatter(spinnerTextFormatter);
            niceSpinner.setSelectedTextFormatter(spinnerTextFormatter);
        }
    }

    /**
     * Only toggles clickability, so the spinner still looks enabled but ignores taps.
     */
    public void setNiceSpinnerEnable(boolean enable) {
        if (niceSpinner != null) {
            niceSpinner.setClickable(enable);
        }
    }

    public void setNiceSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        if (niceSpinner != null) {
            niceSpinner.setOnSpinnerItemSelectedListener(listener);
        }
    }

    /**
     * Does nothing unless the cell was built with cellSubNiceSpinner true.
     */
    public <T> void niceSpinnerAttachDataSource(List<T> data) {
        if (niceSpinner != null) {
            niceSpinner.attachDataSource(data);
        }
    }

    public void setNiceSpinnerSelectedIndex(int index) {
        if (niceSpinner != null) {
            niceSpinner.setSelectedIndex(index);
        }
    }

    /**
     * Returns "" when no NiceSpinner exists, so callers never receive null.
     */
    public String getCellNiceSpinnerText() {
        if (niceSpinner != null) {
            return niceSpinner.getText().toString();
        }
        return "";
    }

    public void addCellSpinner(TypedArray array) {
        cellSpinner = new AppCompatSpinner(mContext);
        // Moves the drop-down 40 dp down from the spinner; the TypedArray parameter is not read.
        cellSpinner.setDropDownVerticalOffset(applyDimension(40));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(cellSpinner, params);
    }

    /**
     * Sets the adapter first, then the listener; does nothing unless the AppCompatSpinner variant
     * was built.
     */
    public void setCellSpinnerData(SpinnerAdapter adapter, AdapterView.OnItemSelectedListener listener) {
        if (cellSpinner != null) {
            cellSpinner.setAdapter(adapter);
            cellSpinner.setOnItemSelectedListener(listener);
        }
    }

    public void setSpinnerSelection(int position) {
        if (cellSpinner != null) {
            cellSpinner.setSelection(position);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Prefers the switch over the checkbox; only one of them is ever created. The change still
     * passes through the debounce, so it can be reverted if it comes within 500 ms of the last
     * accepted change.
     */
    public void setChecked(boolean isChecked) {
        if (cellSwitch != null) {
            cellSwitch.setChecked(isChecked);
        } else if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
    }

    /**
     * Returns false when the cell has neither a switch nor a checkbox.
     */
    public boolean isChecked() {
        if (cellSwitch != null) {
            return cellSwitch.isChecked();
        } else if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    public void setCoreText(CharSequence coreText) {
        if (cellCoreTextView != null) {
            cellCoreTextView.setText(coreText);
        }
    }

    /**
     * A disabled switch is also made INVISIBLE, which keeps its space in the row; the row itself
     * is shown pressed while disabled.
     */
    public void setEnable(boolean enable) {
        if (checkBox != null) {
            checkBox.setEnabled(enable);
        }
        if (cellSwitch != null) {
            cellSwitch.setEnabled(enable);
            cellSwitch.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
        setPressed(!enable);
    }

    /**
     * isOperate carries the button's pressed state at the time of the change, as passed by the
     * debounce wrappers.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CellEachView buttonView, boolean isChecked, boolean isOperate);
    }

    /**
     * Appends to the current label; it does not replace cellCoreText, which keeps its inflated
     * value.
     */
    public void appendCoreText(CharSequence text) {
        if (cellCoreTextView != null) {
            cellCoreTextView.append(text);
        }
    }

    /**
     * Null or empty input is stored as "", so getCellSubText returns "" rather than null after any
     * call here.
     */
    public void setSubText(CharSequence text) {
        if (cellSubTextView != null) {
            if (TextUtils.isEmpty(text)) {
                cellSubText = "";
            } else {
                cellSubText = text.toString();
            }
            cellSubTextView.setText(text);
        }
    }

    public void setSubTextColor(int color) {
        if (cellSubTextView != null) {
            cellSubTextView.setTextColor(color);
        }
    }

    public void setSubHintText(CharSequence text) {
        if (cellSubTextView != null) {
            cellSubTextView.setHint(text);
        }
    }

    public TextView getCellSubTextView() {
        return cellSubTextView;
    }

    public Switch getCellSwitch() {
        return cellSwitch;
    }

    private ProgressView progressView;

    /**
     * Converts dp to pixels with the system display metrics, and the cast truncates; for example,
     * 16 dp at density 1.5 gives exactly 24 px.
     */
    private int applyDimension(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mDisplayMetrics);
    }

    /**
     * Reflects only the inflated value or the last setSubText call; it can be null if neither
     * supplied text, and changes made directly through getCellSubTextView are not seen here.
     */
    public String getCellSubText() {
        return cellSubText;
    }
}
