/*
 * Holds four speed settings, each a Java byte and so limited to -128 to 127; a larger value cast
 * in wraps, for example (byte) 200 is stored and read back as -56. The getters and setters do no
 * range checks.
 */
package com.tallefen.car.model;

/**
 * 速度参数
 */
public class SuduParams {
	//限速速度值
	private byte xiansusudu;
	//离车速度
	private byte tuichesudu;
	//到车速度
	private byte daochesudu;
	//修复速度
	private byte xiufusudu;

	public byte getXiansusudu() {
		return xiansusudu;
	}

	public void setXiansusudu(byte xiansusudu) {
		this.xiansusudu = xiansusudu;
	}

	public byte getTuichesudu() {
		return tuichesudu;
	}

	public void setTuichesudu(byte tuichesudu) {
		this.tuichesudu = tuichesudu;
	}

	public byte getDaochesudu() {
		return daochesudu;
	}

	public void setDaochesudu(byte daochesudu) {
		this.daochesudu = daochesudu;
	}

	public byte getXiufusudu() {
		return xiufusudu;
	}

	public void setXiufusudu(byte xiufusudu) {
		this.xiufusudu = xiufusudu;
	}

}
