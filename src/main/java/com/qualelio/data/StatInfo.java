/*
 * Carries the device and game fields of a click or install statistic as plain strings, changed
 * only through paired setters and read through getters, with no validation or derived values.
 */
package com.qualelio.data;

/**
 * 点击量和安装量统计信息
 */
public class StatInfo {
	/**
	 * Every field starts as an empty string, so a getter returns null only if its setter was given
	 * null.
	 */
	private String carrier = "";
	private String device_type = "";
	private String firmware_version = "";
	private String game_name = "";
	private String game_version = "";
	private String language = "";
	private String region = "";
	private String resolution = "";
	private String os = "";

	/**
	 * Accessor names keep the fields' underscores, as in getDevice_type, so callers must use these
	 * exact spellings.
	 */
	public String getCarrier() { return carrier; }
	public void setCarrier(String carrier) { this.carrier = carrier; }
	public String getDevice_type() { return device_type; }
	public void setDevice_type(String device_type) { this.device_type = device_type; }
	public String getFirmware_version() { return firmware_version; }
	public void setFirmware_version(String firmware_version) { this.firmware_version = firmware_version; }
	public String getGame_name() { return game_name; }
	public void setGame_name(String game_name) { this.game_name = game_name; }
	public String getGame_version() { return game_version; }
	public void setGame_version(String game_version) { this.game_version = game_version; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public String getResolution() { return resolution; }
	public void setResolution(String resolution) { this.resolution = resolution; }
	public String getOs() { return os; }
	public void setOs(String os) { this.os = os; }
}
