/*
 * Holds a recording's length in seconds and its file path, both set only once in the constructor.
 */
package com.velleto.gyy.im.bean;

/**
 * 一段录音：时长（秒）和文件路径
 */
public class Recorder {
	private float time;
	private String filePath;

	public Recorder(float time, String filePath) {
		this.time = time;
		this.filePath = filePath;
	}

	public float getTime() {
		return time;
	}

	public String getFilePath() {
		return filePath;
	}
}
