/*
 * Base fragment that inflates the layout from getLayoutId, hands the view to subclasses through
 * onbind and unbind, and turns visibility signals (user visible hint, hidden changes, resume and
 * pause) into onLoad the first time it is visible with a view and onMoreWork after that. When the
 * view is destroyed or instance state is saved, it stores a state bundle in the fragment arguments
 * under one key. The next time the fragment becomes visible with a view, it replays that bundle to
 * onResetBeforeState and removes it. It also replaces a container with another fragment on the
 * back stack and maps open and close transitions to four overridable animation hooks.
 */
package com.sollatix.redesign.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.sollatix.demo.R;

/**
 * 改进的Fragment
 */
public abstract class AbsFragment extends Fragment {

    /**
     * Set in onAttach and checked for null by showToast before a toast is shown.
     */
    public Activity mActivity;

    public abstract int getLayoutId();

    public abstract void onbind(View view);

    public abstract void unbind();

    public abstract void onLoad();

    // 和Activity通信时使用，data数据可以为空，不建议传递一个activity中过多的数据
    public void calledFromHost(Bundle data) {
    }

    /**
     * True from onCreateView until onDestroyView; it gates onLoad and onMoreWork, the replay of
     * saved state, and toasts.
     */
    private boolean isViewCreated = false;

    /**
     * Cleared the first time onUIVisible runs while a view exists, so onLoad runs at most once per
     * instance and later visible events go to onMoreWork.
     */
    private boolean isFirstLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Saved state is replayed before the visible callbacks, so restored data is in place
        // before onLoad or onMoreWork run.
        if (getUserVisibleHint()) {
            resetState();
            onUIVisible();
        } else {
            onUIInVisivle();
        }
    }

    /**
     * Read only by onResume, so a hidden fragment is not reported visible when its activity
     * resumes.
     */
    private boolean isHiden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiden = hidden;
        if (hidden) {
            onUIInVisivle();
        } else {
            resetState();
            onUIVisible();
        }
    }

    /**
     * onUIVisible sets it even before a view exists; onPause uses it to report invisibility only
     * once.
     */
    public boolean isVisible = false;//对用户是否可见

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Set before onbind, so showToast can already work inside onbind.
        isViewCreated = true;
        onbind(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the hint was true before the view existed, the earlier resetState call skipped the
        // replay for lack of a view; this retries it now that the view is created.
        if (getUserVisibleHint()) {
            resetState();
        }
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        unbind();
        // Runs after unbind, so the snapshot is taken when the subclass has released its view
        // references.
        saveState();
        super.onDestroyView();
    }

    // 进行状态保存，默认不保存任何数据
    public void onSaveCurrentState(Bundle data) {

    }

    // 进行恢复，默认不进行任何操作
    public void onResetBeforeState(Bundle data) {
        // 针对于第一次进行数据设置等操作
    }

    // 保存状态的时候强制保存，不能取消
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 当Fragment被回收的时候，自己保存状态和数据 ，设置的手动保存在ondestoryView保存
        // 此时DataSave没有保存，就证明用户没有手动保存，所以此时保存状态，并且设置DataSave
        saveState();
    }

    private Bundle origin = new Bundle();

    private static final String DATA_SAVE = "data_save";

    // 进行保存，并且生成一个标记，下次进行直接恢复就行
    private void saveState() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return; // 没有传递恢复所需的数据
        }
        // Only the first snapshot is kept until it is consumed: after onDestroyView stores one, a
        // following onSaveInstanceState finds the key and leaves it untouched.
        if (null == bundle.getBundle(DATA_SAVE)) { // 如果没有必要恢复的
            Bundle data = (Bundle) origin.clone();
            onSaveCurrentState(data);
            bundle.putBundle(DATA_SAVE, data);
        }
    }

    // 在onActivityCreated、setUserVisibleHint和onHiddenChanged中调用，进行数据设置等操作
    private void resetState() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return; // 没有传递恢复所需的数据
        }
        Bundle dataSave = bundle.getBundle(DATA_SAVE);
        // 有必要恢复的数据
        if (dataSave != null && isViewCreated) {
            onResetBeforeState(dataSave);
            bundle.remove(DATA_SAVE); // 进行清除
        }
    }

    // do something when fragment is hide
    public void onUIInVisivle() {
        isVisible = false;
    }

    // do something when fragment is show
    public void onUIVisible() {
        isVisible = true;
        // For example, with a hint of true before inflation, this does nothing; the later
        // onResume, with a view present, then runs onLoad.
        if (isViewCreated) {
            if (isFirstLoad) {
                isFirstLoad = false;
                onLoad();
            } else {
                onMoreWork();
            }
        }
    }

    // do more work
    public void onMoreWork() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The user visible hint, hidden state and view existence are checked here.
        if (!isHiden && getUserVisibleHint()) {
            // Every resume after the first load calls onMoreWork again.
            if (isViewCreated) {
                onUIVisible();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible) {
            onUIInVisivle();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public void showToast(CharSequence s) {
        if (isViewCreated && mActivity != null) {
            Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用新的Fragment替换容器中的内容，并加入返回堆栈
     *
     * @param activity    宿主Activity
     * @param layoutResId 容器id
     * @param fragment    新的Fragment
     */
    public void startToFragment(Activity activity, int layoutResId, Fragment fragment) {
        // The host must be an AppCompatActivity, or this cast throws.
        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(layoutResId, fragment);
        // The back stack entry is named after the host activity's class.
        ft.addToBackStack(activity.getClass().getName());
        ft.commit();
    }

    /**
     * 打开时：进入的Fragment使用getEnterAnim，被压入堆栈的使用getPushStackAnim
     * 关闭时：从堆栈弹出的使用getPopStackAnim，离开的使用getExitAnim
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return getEnterAnim();
            } else {
                return getPushStackAnim();
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return getPopStackAnim();
            } else {
                return getExitAnim();
            }
        }
        // Transitions other than open and close keep the default behaviour.
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * 进入当前Fragment的动画
     */
    public Animation getEnterAnim() {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_enter);
    }

    /**
     * 离开当前Fragment的动画
     */
    public Animation getExitAnim() {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_exit);
    }

    /**
     * 当前Fragment被压入返回堆栈时的动画，通常为null
     */
    public Animation getPushStackAnim() {
        return null;
    }

    /**
     * 当前Fragment从返回堆栈弹出时的动画，通常为null
     */
    public Animation getPopStackAnim() {
        return null;
    }
}
