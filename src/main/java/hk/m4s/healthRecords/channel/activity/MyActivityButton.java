/*
 * Holds one custom button's name, plugin name and custom parameter.
 */
package hk.m4s.healthRecords.channel.activity;

public class MyActivityButton {
	
	public String buttonName; // 按钮名称
	public String pluginName; // 渠道插件名称
	public String customParam; // 自定义参数

}
