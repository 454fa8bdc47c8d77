/*
 * Plain data holder for a doctor offered as a transfer target, with id, name, room name and
 * host_name set through setters.
 */
package com.velleto.gyy.im.bean;

/**
 * 转接时可选的医生
 */
public class DoctorBean {
	private String id;
	private String host_name;
	private String roomName;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHost_name(String host_name) {
		this.host_name = host_name;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
