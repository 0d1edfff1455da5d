package com.u2.util.logging;

import com.u2.util.LogUtil;

/**
 * 定义基本的Log接口.
 * 
 */
public interface LogService {
	/**
	 * 运行时日志.
	 * 
	 * @param headName
	 *            模块名
	 * @param logLevel
	 *            日志等级
	 * @param bizOp
	 *            业务流
	 * @param logMsg
	 *            日志信息
	 */
	public void log(String headName, LogUtil.LogLevel logLevel, String bizOp, String logMsg);

	/**
	 * 业务日志.
	 * 
	 * @param headName
	 *            模块名
	 * @param logLevel
	 *            日志等级
	 * @param bizOp
	 *            业务流
	 * @param serial
	 *            流水号
	 * @param logMsg
	 *            日志信息.
	 */
	public void log(String headName, LogUtil.LogLevel logLevel, String bizOp, String serial, String logMsg);

	/**
	 * 错误日志.
	 * 
	 * @param headName
	 *            模块名
	 * @param logLevel
	 *            日志等级
	 * @param bizOp
	 *            业务流
	 * @param logMsg
	 *            日志信息
	 * @param error
	 *            错误对象
	 */
	public void logError(String headName, LogUtil.LogLevel logLevel, String bizOp, String logMsg, Throwable error);

	/**
	 * 错误日志.
	 * 
	 * @param headName
	 *            模块名
	 * @param logLevel
	 *            日志等级
	 * @param bizOp
	 *            业务流
	 * @param serial
	 *            流水号
	 * @param logMsg
	 *            日志信息
	 * @param error
	 *            异常对象
	 */
	public void logError(String headName, LogUtil.LogLevel logLevel, String bizOp, String serial, String logMsg,
			Throwable error);

	/**
	 * 统计日志.
	 * 
	 * @param headName
	 *            统计
	 * @param statTotal
	 *            总量
	 * @param statType
	 *            统计对象
	 * @param statInfo
	 *            统计信息
	 */
	public void logStat(String headName, int statTotal, String statType, String statInfo);

	/**
	 * 链路监控日志.
	 * 
	 * @param headName
	 *            定义的类型
	 * @param reportInfo
	 *            信息.
	 */
	public void logReport(String headName, String reportInfo);

	/**
	 * 告警日志.
	 * 
	 * @param headName
	 *            定义的类型
	 * @param reportInfo
	 *            信息.
	 */
	public void logAlarm(String headName, String reportInfo);
}
