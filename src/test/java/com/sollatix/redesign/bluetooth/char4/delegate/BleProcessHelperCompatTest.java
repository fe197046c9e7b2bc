/*
 * Checks that saving an analysed minute folds that minute into its recording's average rate. A
 * segment and a section that points at it are stored through the local SQL managers. The section
 * is then marked analysed with 70 beats, and updateAnalyzedResult must leave the segment's average
 * at 70.
 */
package com.sollatix.redesign.bluetooth.char4.delegate;

import static org.junit.Assert.assertEquals;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.db.local.LocalECGSectionDataSQLManger;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Saving a minute's analysis result: the record's average rate counts the minute just analysed.
 */
@RunWith(RobolectricTestRunner.class)
public class BleProcessHelperCompatTest {

    @Test
    public void theAverageCountsTheMinuteJustAnalysed() throws Exception {
        AppHost.phone();
        ECGSegmentData segment = new ECGSegmentData();
        segment.setUserId(10201L);
        segment.setDeviceSn("S100000201");
        // The row id returned by insert is set back on the segment so that the section can refer
        // to it through setEmpId; the section's own id comes from its insert the same way.
        segment.setId(LocalECGSegmentDataSQLManger.getInstance().insert(segment, true));
        ECGSectionData section = new ECGSectionData();
        section.setEmpId(segment.getId());
        section.setId(LocalECGSectionDataSQLManger.getInstance().insert(section, true));

        // This is the segment's only analysed minute, so its average has to equal that minute's
        // count: 70 in gives 70 out.
        section.setHeartBeatNum(70);
        section.setHasAnalyzed(1);
        BleProcessHelperCompat.updateAnalyzedResult(segment, section);
        assertEquals(70, segment.getAvgBpm());
    }
}
