/*
 * Carries the role and session data the game passes in when it opens customer service, as plain
 * strings set one by one. Nothing is checked or defaulted, so every field stays null until its
 * setter runs.
 */
package com.ff.oceanus.cs.entity;

/**
 * 打开客服时游戏传入的角色信息
 */
public class FFRoleInfo {
	private String channelId;
	private String gameId;
	private String lineId;
	private String lineName;
	private String roleId;
	private String roleName;
	private String uuid;
	/**
	 * Token, uuid, server and zone are kept exactly as given; no format is checked, so both "" and
	 * null pass through to whoever reads them.
	 */
	private String token;
	private String serverId;
	private String zoneId;
	/**
	 * =====LanguageUtils 的语言标记(CN, TW, EN, KR, TH)
	 */
	private String language;
	
	public String getGameId() {
		return gameId;
	}
	public String getRoleId() {
		return roleId;
	}
	public String getRoleName() {
		return roleName;
	}
	public String getUuid() {
		return uuid;
	}
	public String getToken() {
		return token;
	}
	public String getServerId() {
		return serverId;
	}
	public String getZoneId() {
		return zoneId;
	}
	public String getLanguage() {
		return language;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	
}
