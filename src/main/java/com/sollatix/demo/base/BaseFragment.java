package com.sollatix.demo.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollatix.demo.interf.BaseFragmentInterface;

/**
 * Base of the plain pages: a support Fragment whose subclass builds its view in onCreateView and
 * sets it up in {@link #init(View)}.
 */
public abstract class BaseFragment extends Fragment implements BaseFragmentInterface {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
