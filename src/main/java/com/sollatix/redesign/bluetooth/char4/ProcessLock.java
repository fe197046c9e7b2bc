/*
 * Shared fair ReentrantLocks that separate threads use to serialise the download,
 * algorithm-analysis, BDAC-upgrade and CID-upload steps. ALGANALYZE_CONDITION belongs to
 * ALGANALYZE_LOCK, so it may be awaited or signalled only while that lock is held.
 */
package com.sollatix.redesign.bluetooth.char4;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description:过程锁池,这些锁都是在多线程中才会用到,为了使过程同步
 */

public class ProcessLock {

    public final static ReentrantLock DOWNLOADING_LOCK = new ReentrantLock(true);

    public final static ReentrantLock ALGANALYZE_LOCK = new ReentrantLock(true);
    public final static Condition ALGANALYZE_CONDITION = ALGANALYZE_LOCK.newCondition();

    public final static ReentrantLock BDAC_UPGRADE_LOCK = new ReentrantLock(true);

    public final static ReentrantLock UPLOAD_CID_LOCK = new ReentrantLock(true);

}
