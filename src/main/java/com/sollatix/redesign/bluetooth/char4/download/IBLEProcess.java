package com.sollatix.redesign.bluetooth.char4.download;

/**
 * 心电数据解析，计算，分段保存
 */

public interface IBLEProcess {


    /**
     * Zero means the data was saved, positive one means storing failed, and each negative value
     * names a reason the data was not saved.
     */
    int SAVE_STATUS_SUCCESS = 0;
    //存储失败
    int SAVE_STATUS_FAILED = 1;
    //数据已经被记录过
    int  SAVE_STATUS_RECORDED = -3;
    //传递的用户为空
    int SAVE_STATUS_USER_NULL = -1;
    //传递的蓝牙设备为空
    int SAVE_STATUS_BLEDEDIVCE_NULL = -2;
    //用户选择放弃这段数据
    int SAVE_STATUS_GIVEUP = -4;
    //用户解绑或注销
    int SAVE_UNBIND_DEVICE = -5;
    //用户开始驾驶行为
    int SAVE_USERDRIVE = -6;




    /**
     * 保存一分钟数据
     * @param segmentId
     * @param currentPointer
     * @param timestamp
     * @param data
     * @return
     */
    long[] saveOneMinuteData(int segmentId, int currentPointer, int timestamp, short[] data);

    /**
     * 将指针移至某个位置进行解析
     */
    void moveReadPointer(int headerPointer,long[] result);

    /**
     * 将指针移到指定索引位置开始解析(软件记录的指针)
     * @param valuablePackage 人工可识别的一分钟数据字节
     */
    void moveSpecifiedPointToRead(final byte[] valuablePackage);


    /**
     * 解析心电数据
     * @param val
     */
    void parseECGByteData(byte[] val);

    /**
     * 清空所有配置
     */
    void reset();
}
