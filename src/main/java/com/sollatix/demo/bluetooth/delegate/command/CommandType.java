package com.sollatix.demo.bluetooth.delegate.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>心电仪协议指令类型
 * <p>心电仪常用常量--指令
 * @Title: CommandType
 * 
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CommandType {

	/**空命令**/
	byte EMPTY = 0x20;

	/**密码验证**/
	byte PASSWORD_VERIFY = 0x00;

	/**PhonId查询**/
	byte PHONEID_QUERY = 0x01;

	/**PhonId写入**/
	byte PHONEID_WRITE = 0x02;

	/**时间查询**/
	byte TIME_CHECK = 0x03;

	/**时间校正**/
	byte TIME_CORRECT = 0x04;

	/**FLASH 存储量查询**/
	int FALSH_STORAGE = 0x05;

	/**实时模式**/
	byte REALTIME_MODE = 0x06;

	/**存储模式**/
	byte STORAGE_MODE = 0x07;

	/**查询写移动指针**/
	byte QUERY_WRITER_POINTER = 0x08;

	/**查询读移动指针**/
	byte QUERY_READ_POINTER = 0x09;

	/**
	 * 更新FLASH内部的读指针  只是这一次更新当前本地的读指针  
	 * <p> 发送上次数据包所写的0x12指令
	 * */
	byte UPDATE_READPOINTER = 0x12;

	/**下一个数据包ID**/
	byte NEXTPACKAGE_POINTER = 0x11;

	/**设置FLASH数据读取指针范围,写好后，外设继续发送下一个数据包**/
	byte DOWNLOADED_POINTER = 0x10;

	/**在实时模式之前,提示发UserId，若已发,会回复TRUE**/
	byte QUERY_USERID = 0x16;

	/**在实时模式之前,设置发UserId，成功会回复TRUE**/
	byte SET_USERID = 0x15;

	/**升级**/
	byte UPGRADE_DEVICE = 0x14;

	/**清除心点仪数据**/
	byte CLEAR_DATA = 0x13;

	/**
	 *  根据电话保存手机IMEI 映射
	 */
	byte SET_PHONENUMID = 0x17;

	/**
	 *  电话号码，询问是否存在IMEI
	 */
	byte QUERY_PHONENUMID = 0x18;

	/**
	 * 外设查询  MAC地址
	 */
	byte QUERY_MACADDRESS = 0x19;

	/**连接参数设置*/
	byte CONNECTPARAMS_SETTER = 0x22;

	/**连接参数查询*/
	byte QUERY_CONNECT_PARAMS = 0x21;


	/**设置每个数据包传输的数据量**/
	byte SET_PKTS_PER_CONN = 0x28;

	/**查询每个数据包传输的数据量**/
	byte QUERY_PKTS_PER_CONN = 0x29;
	
	/**通过BLE对心电仪进行使能指示灯**/
	byte LED_SETTING_WRITE = 0x26;
	
	/**读取心电仪指示灯定时设置（单位秒）**/
	byte LED_SETTING_READ = 0x27;
	
	/**删除所有日志文件**/
	byte LOG_CLEAR = 0x23;
	
	/**查询日志：（true，true）（日志均存在）（true，false）（日志1存在）（false，true）（日志2存在）（false，false）（日志均不存在）**/
	byte LOG_COUNT_QUERY = 0x24;
	
	/**从外设下载日志**/
	byte LOG_DOWNLOAD = 0x25;
}
