/*
 * Pages one at a time through a shared list of Abr entries, showing each entry's time window, its
 * 1-based position and a snippet image. Other code must fill the static sortedAbr list before
 * onLoad() runs. onbind() wires jump, previous, next and share buttons that move currentIndex and
 * call onLoad(). onLoad() clamps the index, builds a 30-second window from the entry's occurrence
 * time, requests the snippet with a cache-first strategy and loads its image with Glide, keeping
 * the data for sharing.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.AnalyseResult;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.printer.ShareCompat;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.cache.dynamic.LoadStrategy;
import com.obdero.extern.network.RequestExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SnippetFragment extends AbsFragment {
    /**
     * Static, so every instance shares it and it outlives the fragment; entries are paged in list
     * order.
     */
    public static ArrayList<AnalyseResult.Abr> sortedAbr;
    private static final String TAG = "SnippetFragment";
    /**
     * Static formatter shared by all instances, printing hours, minutes and seconds of the window
     * bounds.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    private TextView absSerialNumber, occurTimeTv;
    private EditText inputEdit;
    /**
     * 0-based position in sortedAbr; the screen shows currentIndex + 1.
     */
    private int currentIndex = 0;
    private ImageView snippetImg;
    /**
     * Last snippet returned by a request; null until one succeeds, and share passes it on as it
     * stands.
     */
    private AnalyseResult.SnippetData currentSnippetData;

    @Override
    public void calledFromHost(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_snippet_data_layout;
    }

    @Override
    public void onbind(View rootView) {
        absSerialNumber = rootView.findViewById(R.id.count);
        inputEdit = rootView.findViewById(R.id.input_edit);
        rootView.findViewById(R.id.jump_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = inputEdit.getText().toString();
                if (TextUtils.isEmpty(num)) {
                    return;
                }
                // The field takes digits only; Integer.valueOf still throws past the int range. Zero
                // passes the upper-bound check, and onLoad() clamps the index back to 0.
                int numInt = Integer.valueOf(num);
                if (sortedAbr == null) {
                    return;
                }
                // Input is 1-based: with 5 entries, 5 moves to index 4, and 6 shows a toast naming
                // the size 5.
                if (numInt > sortedAbr.size()) {
                    ToastUtils.makeText(mActivity,StringUtils.getString(R.string.input_serial_number_bigger, sortedAbr.size()) , Toast.LENGTH_SHORT).show();
                } else {
                    currentIndex = numInt - 1;
                    // The field is cleared only after a valid jump, so an out-of-range number
                    // stays for editing.
                    inputEdit.setText("");
                    onLoad();
                }

            }
        });

        rootView.findViewById(R.id.pre_abs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 there is no earlier entry, so a toast is shown instead of moving.
                if (currentIndex - 1 < 0) {
                    ToastUtils.makeText(mActivity, StringUtils.getString(R.string.no_Earlier_data), Toast.LENGTH_SHORT).show();
                } else {
                    --currentIndex;
                    onLoad();
                }
            }
        });

        rootView.findViewById(R.id.after_abs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortedAbr == null) {
                    return;
                }
                // With 5 entries index 4 is the last, so the next button shows a toast instead of
                // moving.
                if (currentIndex + 1 >= sortedAbr.size()) {
                    ToastUtils.makeText(mActivity, StringUtils.getString(R.string.no_later_data), Toast.LENGTH_SHORT).show();
                } else {
                    ++currentIndex;
                    onLoad();
                }
            }
        });

        rootView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareCompat.snippetAbrShare(getActivity(), currentSnippetData);
            }
        });

        occurTimeTv = rootView.findViewById(R.id.occurTime);
        snippetImg = rootView.findViewById(R.id.snippet_img);


    }

    @Override
    public void unbind() {

    }


    @Override
    public void onLoad() {
        if (sortedAbr == null) {
            Logger.e(TAG, "sortedAbr is null");
            ToastUtils.makeText(mActivity, "SortedAbr Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps the index within 0..size-1: with 5 entries, -1 becomes 0 and 7 becomes 4. The list
        // must not be empty, because get() needs a valid index.
        currentIndex = Math.min(sortedAbr.size() - 1, Math.max(0, currentIndex));
        AnalyseResult.Abr abr = sortedAbr.get(currentIndex);

        long[] occurTime = abr.getOccurTime();
        boolean isAF = abr.isAF();
        long absTime;
        // For isAF() entries the window starts at occurTime[1]; for others it starts 15 s earlier,
        // so occurTime[1] is its middle. With occurTime[1] at 10:00:15 the text reads
        // 10:00:15—10:00:45 for isAF() entries and 10:00:00—10:00:30 otherwise.
        if (isAF) {
            absTime = occurTime[1];
        } else {
            absTime = occurTime[1] - 15000L;
        }

        String occurTimeStr = FORMAT.format(new Date(absTime)) + "—" +
                FORMAT.format(new Date(absTime + 30 * 1000L));
        occurTimeTv.setText(occurTimeStr);
        absSerialNumber.setText(String.valueOf(currentIndex + 1));

        // The flag argument is 1 for isAF() entries and 0 otherwise. Each successful response
        // replaces currentSnippetData and the shown image.
        RetrofitManger.loadSnippetEcgData(getContext(), abr, 30, isAF ? 1 : 0, LoadStrategy.get(LoadStrategy.CACHE_FIRST), new HttpResObserver<AnalyseResult.SnippetData>(getActivity(), true) {
            @Override
            public void onRequestResult(AnalyseResult.SnippetData data) {
                currentSnippetData = data;
                Glide.with(mActivity)
                        .load(data.getImgPath())
                        .into(snippetImg);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                // The toast shows the message with the call result in brackets, and the error is
                // also logged.
                ToastUtils.makeText(mActivity, requestThrowable.message + " [ " + requestThrowable.callResult + " ]", Toast.LENGTH_SHORT).show();
                Logger.e(TAG, "handlerError()called:" + requestThrowable);
                return true;
            }
        });
    }
}
