/*
 * Hosts a single fragment whose class, title and optional overflow label arrive in the launching
 * intent. The static launchers pack a FragmentEntity, a light-mode flag and an optional argument
 * bundle into the extras. onBeforeSetContentLayout reads the light-mode flag into a field that
 * setToolbarColor, setBackButtonDrawableId and the title colour all consult. findView then
 * rebuilds the fragment from the entity by reflection and places it in the common container. If
 * the intent has no extras, lightMode stays false and no fragment is added.
 */
package com.sollatix.redesign.base.container;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.base.BaseActivity;

import java.util.Objects;

/**
 * Works with the FragmentEntity, AbsFragment and BaseActivity hooks in this package. The public
 * key constants are shared with callers that build the intent by hand.
 */
public class CMFragmentActivity extends BaseActivity {
    public static final String TAG = "CMFragmentActivity";
    public static final String FRAGMENT_ENTITY = "FragmentEntity";
    public static final String FRAGMENT_ARGUMENT = "FragmentArgument";
    public static final String ACTIVITY_LIGHTMODE = "activity_lightMode";

    /**
     * Stays false unless the launching extras set ACTIVITY_LIGHTMODE. Each toolbar, back-icon and
     * title-colour choice branches on it, so it must be read before those are used.
     */
    private boolean lightMode = false;

    public static void addFragmentToActivity(@NonNull Context context, @NonNull FragmentEntity fragmentEntity) {
        addFragmentToActivity(context, fragmentEntity, false);
    }

    /**
     * Launches without a fragment argument bundle.
     */
    public static void addFragmentToActivity(@NonNull Context context, @NonNull FragmentEntity fragmentEntity, boolean lightMode) {
        addFragmentToActivity(context, fragmentEntity, null, lightMode);
    }

    /**
     * Writes the flag and the entity into every intent, but writes FRAGMENT_ARGUMENT only when
     * argument is non-null. processExtras relies on this and skips setArguments when that key is
     * absent.
     */
    public static void addFragmentToActivity(@NonNull Context context, @NonNull FragmentEntity fragmentEntity,
                                             @Nullable Bundle argument,
                                             boolean lightMode) {
        Intent intent = new Intent(context, CMFragmentActivity.class);
        Bundle args = new Bundle();
        args.putBoolean(ACTIVITY_LIGHTMODE, lightMode);
        args.putParcelable(FRAGMENT_ENTITY, fragmentEntity);
        if (argument != null) {
            args.putBundle(FRAGMENT_ARGUMENT, argument);
        }
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * The flag is read in this pre-layout hook, not in findView, so light-mode status bar and
     * colour values are already known when the layout is built.
     */
    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                processLightMode(extras);
            }
        }
    }

    /**
     * Switching the status bar to light mode only happens for true. For false the status bar is
     * left as BaseActivity configured it.
     */
    private void processLightMode(Bundle bundle) {
        lightMode = bundle.getBoolean(ACTIVITY_LIGHTMODE, false);
        if (lightMode) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
    }

    @Override
    public int setToolbarColor() {
        if (lightMode) {
            return ContextCompat.getColor(this, R.color.white);
        }
        return super.setToolbarColor();
    }

    /**
     * Light mode uses the black back arrow so it stays visible on the white toolbar that
     * setToolbarColor returns.
     */
    @Override
    protected int setBackButtonDrawableId() {
        if (lightMode) {
            return R.drawable.abc_ic_ab_back_material_black;
        }
        return R.drawable.abc_ic_ab_back_material_white;
    }

    /**
     * Returns silently with no intent or no extras, so the container stays empty. A missing
     * entity, however, fails in processExtras.
     */
    @Override
    public void findView() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        processExtras(extras);
    }

    private void processExtras(@NonNull Bundle extras) {
        FragmentEntity fragmentEntity = extras.getParcelable(FRAGMENT_ENTITY);
        // Runs before the try block, so a missing entity surfaces as a NullPointerException with
        // this message rather than as an IllegalStateException.
        Objects.requireNonNull(fragmentEntity, "no find any fragment added!");
        Logger.v(TAG, "processExtras()called:" + fragmentEntity.toString());
        try {
            Class fragmentClass = fragmentEntity.getFragmentClass();
            Bundle args = extras.getBundle(FRAGMENT_ARGUMENT);
            // The fragment class needs an accessible no-argument constructor and must extend
            // AbsFragment. Otherwise newInstance or the cast throws, and the catch below rethrows
            // it.
            AbsFragment fragment = (AbsFragment) fragmentClass.newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            // Tags the fragment with its class name and uses replace, so a repeated findView swaps
            // the fragment rather than stacking another in R.id.common_container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.common_container, fragment, fragmentClass.getName())
                    .commit();
            // White suits the default toolbar. Light mode switches to one_level_color, because
            // white text would vanish on the white toolbar.
            int titleColor = Color.WHITE;
            if (lightMode) {
                titleColor = ContextCompat.getColor(this, R.color.one_level_color);
            }
            setTopTitleWithColor(fragmentEntity.getTitle(), titleColor);
            String subOverflow = fragmentEntity.getSubOverflow();
            if (!TextUtils.isEmpty(subOverflow)) {
                // The overflow is shown only for a non-empty label. A click forwards to the hosted
                // fragment via calledFromHost with a null payload.
                setOverflow(subOverflow, titleColor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.calledFromHost(null);
                    }
                });
            }
        } catch (Exception e) {
            // Wraps any reflective or transaction failure in an unchecked exception, so a bad
            // entity stops the activity instead of leaving an empty screen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pops fragments the hosted fragment pushed onto the back stack one at a time. Only when none
     * remain does Back fall through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Logger.v(TAG, "fragment_count = "+count);
        if (count == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }


    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_common_layout;
    }

    @Override
    public void startWork() {

    }
}
