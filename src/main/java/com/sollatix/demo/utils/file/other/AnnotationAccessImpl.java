/*
 * Moves an opened group stream forward to the group whose first four bytes hold a given serial, by
 * binary search over the groups left in the stream. Each probe marks the current position, skips
 * ahead, reads groups mid-1 and mid, then resets, so every offset counts from where the search
 * began. Only the final skip leaves the stream moved, and short reads end the search as success
 * with the stream unmoved.
 */
package com.sollatix.demo.utils.file.other;

import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Arrays;

public class AnnotationAccessImpl extends AbstractOtherFileAccess {
    private static final String TAG = "AnnotationAccess";

    public AnnotationAccessImpl(int groupLen) {
        super(groupLen);
    }

    /**@param skipGroups 组数
     */
    @Override
    public boolean skipBytes(int skipGroups) throws IOException {
        Logger.v(TAG, "skipBytes() called with: skipGroups = [" + skipGroups + "]");
        if (readBis == null) return false;
        if(0 == skipGroups) return true;

        int len = readBis.available()/groupLen;
        if(len<=0){
            readBis.close();
            return false;
        }
        //中间值
        int mid = -1;

        int last = len - 1;
        //初始的末尾值
        int initialLast = last;
        int first = 0;

        //上次中间值
        int lastMid = -1;
        //是否需要循环
        boolean needWhile = true;
        //是否成功
        boolean ifSuccess = false;

        // 按每组前4字节的序号二分查找
        while (needWhile) {
            // The mark limit is all remaining bytes, so reset stays valid after skipping and
            // reading anywhere ahead.
            readBis.mark(readBis.available());
            if (first == last) {
                needWhile = false;
                ifSuccess = true;
                skip(readBis, first * groupLen);
                break;
            }
            mid = (first + last) / 2;
            // A midpoint equal to the previous one ends the search as success, with the stream
            // back at its start.
            if (lastMid == mid) {
                needWhile = false;
                ifSuccess = true;
                readBis.reset();
                break;
            }
            lastMid = mid;
            // For mid 0 the skip size is negative and skip does nothing, so preBuf and buf both
            // hold group 0.
            skip(readBis, (mid - 1) * groupLen);
            byte[] preBuf = readFile(1);
            byte[] buf = mid > 0 ? readFile(1) : preBuf;
            if (preBuf == null || buf == null) {
                needWhile = false;
                ifSuccess = true;
                readBis.reset();
                break;
            }
            int preSerial = BasicObjectConver.bytesToInt(Arrays.copyOfRange(preBuf, 0, 4));
            // Example: serials 10 to 14 in groups 0 to 4, target 12. Mid 2 reads serials 11 and
            // 12, which matches, so the stream is skipped 2 groups to group 2.
            int serial = BasicObjectConver.bytesToInt(Arrays.copyOfRange(buf, 0, 4));
            readBis.reset();
            if (serial != skipGroups) {
                if (serial < skipGroups) {
                    first = mid + 1;
                } else if (serial > skipGroups) {
                    if (preSerial > skipGroups) {
						// With last at 0 and both serials above the target, the search succeeds
						// with the stream reset to its start.
						if(last == 0){
							needWhile = false;
							ifSuccess = true;
							break;
						}
                        if (first == initialLast) {//起点已到初始末尾，判定失败
                            needWhile = false;
                            ifSuccess = false;
                            readBis.close();
                            break;
                        }
                        last = Math.max(mid - 1, 0);
                    } else {
                        // The target lies between the previous serial and this one, so the stream
                        // is left at group mid, or at the previous group if its serial matches.
                        needWhile = false;
                        ifSuccess = true;
                        skip(readBis, (preSerial == skipGroups ? mid - 1 : mid) * groupLen);
                    }
                }
            } else {
                needWhile = false;
                ifSuccess = true;
                skip(readBis, mid * groupLen);
            }
        }

        return ifSuccess;
    }


    /**
     * Repeats skip until skipSize bytes are passed, since one call may pass fewer; zero or
     * negative sizes skip nothing.
     */
    private void skip(BufferedInputStream readBis, long skipSize) throws IOException {
        long total = 0;
        long curPos = 0;
        while (total < skipSize) {
            curPos = skipSize - total;
            total += readBis.skip(curPos);
        }
    }


}
