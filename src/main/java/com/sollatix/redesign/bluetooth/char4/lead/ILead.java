package com.sollatix.redesign.bluetooth.char4.lead;

/**
 * 数据策略类
 * 检测数据的完整性和数据解压缩
 */

public interface ILead extends DataParseTag{
    

    /**
     * 检测数据完整性
     * @param compressData 压缩数据
     * @return 0成功，负数，检测失败，正数存放数据不足，可用值为数据是否足够
     */
    int isCompressedDataValuable(byte[] compressData);

    /**
     * 解压缩数据
     * @param compressData
     * @return
     */
    ParseResult decompressData(byte[] compressData);
    
}
