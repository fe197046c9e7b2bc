/*
 * Shows a modal prompt with optional title, message, custom view and up to three buttons,
 * configured through a fluent Builder. The Builder's fields are copied through the long
 * constructor into the dialog's fields, and onCreate later pushes them into the views of
 * R.layout.dialog_prompt_layout. Every button shares one click listener that calls the matching
 * callback and then cancels the dialog. Most public setters write straight to views, so they only
 * work once onCreate has run; before that the view fields are still null.
 */
package com.obdero.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdero.custom.R;

/**
 * Display options are kept as plain fields because the views do not exist until onCreate; each
 * field is applied there once.
 */
public class PromptDialog extends Dialog {
    private final Context mContext;
    private CharSequence mPrompt;
    private DialogInterface.OnPositiveButtonListener mConfirmListener;
    private DialogInterface.OnNegativeButtonListener mCancleListener;

    private TextView contentTv;
    private TextView titleTv;
    private Button positiveBtn;
    private Button negativeBtn;
    private LinearLayout btnGroup;

    private CharSequence positiveText;
    private CharSequence negativeText;

    private boolean positiveBtnEnable;
    private boolean negativeBtnEnable;
    private int contentGravity;
    private CharSequence titleStr;
    private Drawable positiveBtnBg;
    private Drawable negativeBtnBg;
    private ColorStateList positiveBtnTextColor;
    private ColorStateList negativeBtnTextColor;
    private int titleColor;
    private int contentTextSize;
    private int titleTextSize;
    private DialogInterface.OnNeutralButtonListener mNeutralListener;
    private Button neutralBtn;
    private CharSequence neutralText;
    private boolean neutralBtnEnable;

    private View customView;

    /**
     * Listener fields are read at click time, so replacing a listener after show takes effect on
     * the next click.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dispatch uses the layout's view ids, so a button id renamed in the layout would
            // only reach the cancel below.
            int viewId = v.getId();
            if (viewId == R.id.confirm_btn) {
                if (mConfirmListener != null) {
                    mConfirmListener.onClickListener(v);
                }
            } else if (viewId == R.id.cancle_btn) {
                if (mCancleListener != null) {
                    mCancleListener.onClickListener(v);
                }
            } else if (viewId == R.id.neutral_btn) {
                if (mNeutralListener != null) {
                    mNeutralListener.onClickListener(v);
                }
            }

            // Runs after whichever callback fired, or none if that listener is null, so every
            // button click closes the dialog. Dialog.cancel also notifies any OnCancelListener.
            cancel();
        }
    };

    /**
     * Delegates to the full constructor with every Builder field. builder.context must be set or
     * the Dialog superclass has no context.
     */
    public PromptDialog(Builder builder) {
        this(builder.context, builder.promptInfo, builder.mPositiveListener,
                builder.mNegativeListener, builder.mNeutralListener, builder.positiveText,
                builder.negativeText, builder.neutralText, builder.positiveBtnEnable,
                builder.negativeBtnEnable, builder.neutralBtnEnable, builder.contentGravity, builder.titleStr,
                builder.positiveBtnBg, builder.negativeBtnBg, builder.positiveBtnTextColor,
                builder.negativeBtnTextColor, builder.customView, builder.titleColor, builder.contentTextSize, builder.titleTextSize);
        // Overwrites what the delegated constructor stored, so the Builder's title color is used
        // exactly as given, without the -1 to black mapping.
        this.titleColor = builder.titleColor;
    }

    public PromptDialog(Context context, CharSequence prompt,
                        DialogInterface.OnPositiveButtonListener positiveListener,
                        DialogInterface.OnNegativeButtonListener negativeListener,
                        DialogInterface.OnNeutralButtonListener neutralListener,
                        CharSequence positiveText, CharSequence negativeText, CharSequence neutralText,
                        boolean positiveBtnEnable, boolean negativeBtnEnable, boolean neutralBtnEnable,
                        int contentGravity, CharSequence titleStr, Drawable positiveBtnBg, Drawable negativeBtnBg,
                        ColorStateList positiveBtnTextColor, ColorStateList negativeBtnTextColor, View customView,
                        int titleColor, int contentTextSize, int titleTextSize) {

        // Must run first: it applies the dialog style and sets mContext, which setVisiblity needs
        // for loading drawables.
        this(context);
        mPrompt = prompt;
        mConfirmListener = positiveListener;
        mCancleListener = negativeListener;
        mNeutralListener = neutralListener;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
        this.positiveBtnEnable = positiveBtnEnable;
        this.negativeBtnEnable = negativeBtnEnable;
        this.neutralBtnEnable = neutralBtnEnable;
        this.contentGravity = contentGravity;
        this.titleStr = titleStr;
        this.positiveBtnBg = positiveBtnBg;
        this.negativeBtnBg = negativeBtnBg;
        this.positiveBtnTextColor = positiveBtnTextColor;
        this.negativeBtnTextColor = negativeBtnTextColor;
        this.customView = customView;
        // -1 is the "not set" value for the title color here, and it falls back to black.
        this.titleColor = titleColor == -1 ? Color.BLACK : titleColor;
        this.contentTextSize = contentTextSize;
        this.titleTextSize = titleTextSize;
    }

    public PromptDialog(Context context) {
        super(context, R.style.dialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first created or shown, which is the first point where
        // findViewById can return these views.
        setContentView(R.layout.dialog_prompt_layout);
        contentTv = (TextView) findViewById(R.id.content);
        titleTv = (TextView) findViewById(R.id.title);
        positiveBtn = (Button) findViewById(R.id.confirm_btn);
        negativeBtn = (Button) findViewById(R.id.cancle_btn);
        neutralBtn = (Button) findViewById(R.id.neutral_btn);

        // Size is in sp; for example 18 gives 18sp, while -1 keeps the size from the layout XML.
        if (titleTextSize != -1) {
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        }

        positiveBtn.setOnClickListener(clickListener);
        negativeBtn.setOnClickListener(clickListener);
        neutralBtn.setOnClickListener(clickListener);
        // A null text leaves the button blank; the neutral text stays null unless the Builder set
        // it.
        positiveBtn.setText(positiveText);
        negativeBtn.setText(negativeText);
        neutralBtn.setText(neutralText);
        contentTv.setGravity(contentGravity);
        // The int is widened to float, and the -1 check inside still matches.
        setPromptInfoTextSize(contentTextSize);

        btnGroup = (LinearLayout) findViewById(R.id.btn_group);

        // Both calls need contentTv and titleTv, so they come after the lookups above.
        setPromptInfoText(mPrompt);
        setTitle();

        // Consume the back key so it does not close the dialog
        setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {

                // A back press sends a down and an up event, each with repeat count 0, so both are
                // consumed and the dialog stays open. Only repeats from a held key return false
                // and get normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }

                return false;
            }
        });

        // Sets the default bottom drawables, so the custom backgrounds below must come after it or
        // they would be replaced.
        setVisiblity();

        // A null drawable keeps whatever setVisiblity just chose.
        if (positiveBtnBg != null) {
            positiveBtn.setBackground(positiveBtnBg);
        }
        if (negativeBtnBg != null) {
            negativeBtn.setBackground(negativeBtnBg);

        }

        if (positiveBtnTextColor != null) {
            positiveBtn.setTextColor(positiveBtnTextColor);
        }

        if (negativeBtnTextColor != null){
            negativeBtn.setTextColor(negativeBtnTextColor);
        }

        if (customView != null) {
            // The custom view goes in at child index 2 of the root, so its place depends on the
            // layout's child order. addView requires that the view has no parent yet.
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.dialog_prompt_layout);
            viewGroup.addView(customView,2);
        }
    }

    /**
     * Only swaps the field; no view is touched, so this is usable before or after show.
     */
    public void setOnNegativeClickListener(
            DialogInterface.OnNegativeButtonListener listener) {
        mCancleListener = listener;
    }

    public void setOnPositiveClickListener(
            DialogInterface.OnPositiveButtonListener listener) {
        mConfirmListener = listener;
    }

    public void setOnNeutralListener(DialogInterface.OnNeutralButtonListener neutralListener) {
        this.mNeutralListener = neutralListener;
    }

    /**
     * Calls setVisiblity, which uses the buttons, so this needs onCreate to have run. It also
     * reapplies the default backgrounds, which replaces any custom positive or negative
     * background.
     */
    public void setPositiveBtnEnable(boolean positiveBtnEnable) {
        this.positiveBtnEnable = positiveBtnEnable;
        setVisiblity();
    }

    public void setNegativeBtnEnable(boolean negativeBtnEnable) {
        this.negativeBtnEnable = negativeBtnEnable;
        setVisiblity();
    }

    /**
     * The null check allows a call before onCreate; the stored flag is applied later when onCreate
     * calls setVisiblity.
     */
    public void setNeutralBtnEnable(boolean neutralBtnEnable){
        this.neutralBtnEnable = neutralBtnEnable;
        if (neutralBtn != null) {
            neutralBtn.setVisibility(neutralBtnEnable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * setTitle reads titleTv, so call this only after the dialog has been created.
     */
    public void setTitleStr(String title) {
        this.titleStr = title;
        setTitle();
    }

    /**
     * Null or empty text hides the title entirely; otherwise text and the stored color are applied
     * on every call.
     */
    private void setTitle() {
        if (!TextUtils.isEmpty(titleStr)) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(titleStr);
            titleTv.setTextColor(titleColor);
        } else {
            titleTv.setVisibility(View.GONE);
        }
    }

    /**
     * Button backgrounds are chosen by which of the positive and negative buttons show; the
     * neutral flag affects only its own visibility.
     */
    private void setVisiblity() {

        positiveBtn.setVisibility(positiveBtnEnable ? View.VISIBLE : View.GONE);
        negativeBtn.setVisibility(negativeBtnEnable ? View.VISIBLE : View.GONE);
        neutralBtn.setVisibility(neutralBtnEnable ? View.VISIBLE : View.GONE);
        // The group is hidden only when both positive and negative are off; the neutral flag is
        // not checked here.
        btnGroup.setVisibility(!positiveBtnEnable && !negativeBtnEnable ? View.GONE
                : View.VISIBLE);

        // Only positive shown: it gets the full-width bottom shape. Only negative: the same shape.
        // Both: positive gets the right-bottom shape and negative the left-bottom one. Neither:
        // backgrounds are left as they were.
        if (positiveBtnEnable && !negativeBtnEnable) {
            positiveBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_btn_match_bottom));
        } else if (!positiveBtnEnable && negativeBtnEnable) {
            negativeBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_btn_match_bottom));
        } else if (positiveBtnEnable && negativeBtnEnable) {
            positiveBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_btn_match_rightbottom));
            negativeBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_btn_match_leftbottom));
        }
    }

    /**
     * These view setters write to views directly and need onCreate to have run; values set here
     * are not kept in fields and are not reapplied.
     */
    public void setPromptInfoText(CharSequence str) {
        contentTv.setText(str);
    }

    public void setPromptInfoGravity(int gravity) {
        contentTv.setGravity(gravity);
    }

    public void setPositivityBtnText(CharSequence str) {
        positiveBtn.setText(str);
    }

    public void setNegativeText(CharSequence str) {
        negativeBtn.setText(str);
    }

    public void setNeutralText(CharSequence str) {
        neutralBtn.setText(str);
    }

    public void setPromptInfoTextSize(float size) {
        // The -1 value means keep the current size; any other value, such as 14f, becomes 14sp.
        if (size != -1) {
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

    }

    /**
     * Defaults are positive and negative buttons on, neutral off, content centered, and no title.
     * Sizes use -1 to mean "keep the layout's value", and the title color defaults to black.
     */
    public static class Builder {

        private Context context;
        private CharSequence promptInfo;
        private DialogInterface.OnPositiveButtonListener mPositiveListener;
        private DialogInterface.OnNegativeButtonListener mNegativeListener;

        private CharSequence positiveText;
        private CharSequence negativeText;

        private DialogInterface.OnNeutralButtonListener mNeutralListener;
        private CharSequence neutralText;

        /**
         * Unlike positive and negative, the neutral button is off unless enabled.
         */
        private boolean neutralBtnEnable = false;

        private int titleColor = Color.BLACK;
        private int contentTextSize = -1;
        private int titleTextSize = -1;
        private boolean positiveBtnEnable = true;
        private boolean negativeBtnEnable = true;
        private int contentGravity = Gravity.CENTER;
        private CharSequence titleStr = null;
        private Drawable positiveBtnBg;
        private Drawable negativeBtnBg;
        private ColorStateList positiveBtnTextColor;
        private ColorStateList negativeBtnTextColor;

        private View customView;

        /**
         * Call this first: it also resets positiveText and negativeText to the ok and cancel
         * strings, which would overwrite texts set earlier. It needs a non-null context.
         */
        public Builder setContext(Context context) {
            this.context = context;
            positiveText = context.getString(R.string.ok);
            negativeText = context.getString(R.string.cancel);
            return this;
        }

        /**
         * Passed through unchanged, because the Builder constructor path reassigns titleColor
         * after the -1 check.
         */
        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * Use -1 to keep the layout's title size; other values are in sp.
         */
        public Builder setTitleTextSize(int titleSize) {
            this.titleTextSize = titleSize;
            return this;
        }

        public Builder setContentTextSize(int textSize) {
            this.contentTextSize = textSize;
            return this;
        }

        public Builder setOnNegativeClickListener(DialogInterface.OnNegativeButtonListener listener) {
            mNegativeListener = listener;
            return this;
        }

        public Builder setOnPositiveClickListener(DialogInterface.OnPositiveButtonListener listener) {
            mPositiveListener = listener;
            return this;
        }

        public Builder setPromptInfoText(CharSequence str) {
            promptInfo = str;
            return this;
        }

        public Builder setPositiveText(CharSequence str) {
            this.positiveText = str;
            return this;
        }

        public Builder setNegativeText(CharSequence str) {
            this.negativeText = str;
            return this;
        }

        /**
         * With both this and the negative button disabled, the whole button group is hidden.
         */
        public Builder setPositiveBtnEnable(boolean enable) {
            positiveBtnEnable = enable;
            return this;
        }

        public Builder setNegativeBtnEnable(boolean enable) {
            negativeBtnEnable = enable;
            return this;
        }

        /**
         * Takes Gravity constants; the default Gravity.CENTER centers the message both ways.
         */
        public Builder setContentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder setTitleStr(CharSequence title) {
            this.titleStr = title;
            return this;
        }

        /**
         * A non-null drawable here replaces the default shape chosen in setVisiblity, but only
         * when onCreate applies it.
         */
        public Builder setPositiveBtnBg(Drawable drawable) {
            this.positiveBtnBg = drawable;
            return this;
        }

        public Builder setNegativeBtnBg(Drawable drawable) {
            this.negativeBtnBg = drawable;
            return this;
        }

        public Builder setPositiveBtnTextColor(ColorStateList color) {
            this.positiveBtnTextColor = color;
            return this;
        }

        public Builder setNegativeBtnTextColor(ColorStateList color) {
            this.negativeBtnTextColor = color;
            return this;
        }

        public Builder setOnNeutralListener(DialogInterface.OnNeutralButtonListener listener){
            this.mNeutralListener = listener;
            return this;
        }

        public Builder setNeutralText(CharSequence neutralText){
            this.neutralText = neutralText;
            return this;
        }

        public Builder setNeutralBtnEnable(boolean enable){
            this.neutralBtnEnable = enable;
            return this;
        }

        /**
         * The view must not already have a parent when the dialog is first shown.
         */
        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        /**
         * The dialog copies the Builder's fields here, so later Builder changes do not reach it;
         * it still needs show() before its views exist.
         */
        public PromptDialog create() {
            return new PromptDialog(this);
        }

    }

    /**
     * Positive-button listener with a named callback; usable wherever a
     * DialogInterface.OnPositiveButtonListener is taken.
     */
    public abstract static class OnPositiveClickListener implements DialogInterface.OnPositiveButtonListener {
        /**
         * Subclasses implement only this; the final onClickListener below forwards the click view
         * to it.
         */
        public abstract void onPositiveClick(View view);

        @Override
        public final void onClickListener(View v) {
            onPositiveClick(v);
        }
    }

    /**
     * Negative-button listener with a named callback; usable wherever a
     * DialogInterface.OnNegativeButtonListener is taken.
     */
    public abstract static class OnNegativeClickListener implements DialogInterface.OnNegativeButtonListener {
        /**
         * Subclasses implement only this; it gets the view of the negative button that was
         * clicked.
         */
        public abstract void onNegativeClick(View view);

        @Override
        public final void onClickListener(View v) {
            onNegativeClick(v);
        }
    }
}
