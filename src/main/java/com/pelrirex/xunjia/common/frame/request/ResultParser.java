package com.pelrirex.xunjia.common.frame.request;

/**
 * 服务器返回结果解析器接口
 * 
 */
public interface ResultParser<BeanT> {
	/**
	 * 解析结果字符串到Java Bean中
	 * 
	 * @param response
	 *            解析结果目标字符串
	 */
	public void parse(String response);

	/**
	 * 判断解析结果是否成功
	 * 
	 * @return 如果解析成功返回true，失败返回flse
	 */
	public boolean isSuccess();

	/**
	 * 获取错误信息
	 * 
	 * @return 返回当前错误相关的错误信息
	 */
	public String getMessage();

	/**
	 * 获取返回码
	 */
	public int getCode();

	/**
	 * 获取返回数据
	 * 
	 * @return 数据实体
	 */
	public Object getData();

	/**
	 * 解析器是否已经解析过数据
	 * 
	 * @return 是否已经解析过数据
	 */
	public boolean isParsed();
}
