package com.sollatix.redesign.bluetooth.char3;

import static org.junit.Assert.assertEquals;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.jni.model.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The heart rate the real-time parser reports for each detected beat (calculateHeartBeat through onBPM). */
@RunWith(RobolectricTestRunner.class)
public class DataParserImplTest {

    private RealTimeHelper helper;

    @Before
    public void setUp() {
        helper = RealTimeHelper.getInstance();
        helper.clear(true);
    }

    /** One detected beat: the R-R interval (samples at 250 Hz) and the number of peaks learnt so far. */
    private int beat(int rr, int peaks) {
        RealtimeDataParserImpl parser = RealtimeDataParserImpl.newInstance(AppContext.mAppContext, new byte[0], 0, null);
        parser.onPrepare();
        Record record = helper.record;
        record.prerrRecord = rr;
        record.rrRecord = rr;
        record.qpkcnt = peaks;
        record.delayrecord = 1; // the peak lies before the (empty) draw buffer
        parser.onBPM(helper.obtainIdel(), 1);
        return parser.intent.getIntExtra("realTime_heartRate", -2);
    }

    @Test
    public void reportsTheMeanOfTheRecentBeats() {
        assertEquals(60, beat(250, 10));
        assertEquals(67, beat(200, 10)); // (60 + 75) / 2, truncated
        assertEquals(70, beat(200, 10)); // (60 + 75 + 75) / 3
    }

    @Test
    public void dropsAFastBeatWhileLearningAndTheBeatAfterIt() {
        assertEquals(-1, beat(100, 5));  // 150 bpm before 8 peaks are learnt
        assertEquals(-1, beat(250, 6));  // the next beat is ignored too
        assertEquals(60, beat(250, 7));  // then beats count again; the dropped ones are not in the mean
    }
}
