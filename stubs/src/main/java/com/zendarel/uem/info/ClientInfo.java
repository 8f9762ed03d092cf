package com.zendarel.uem.info;

import android.os.Build;

/**
 * Stand-in for the "UEM" monitoring SDK's client info (not served): the fields AgentService saves
 * and restores. Brand, model, system version and API level start from the device; the
 * others start empty.
 */
public class ClientInfo {

	private static ClientInfo sInstance;

	private String sn = "";
	private String di = "";
	private String mac = "";
	private String db = Build.BRAND;
	private String dm = Build.MODEL;
	private String sv = Build.VERSION.RELEASE;
	private String avc = "";
	private String apn = "";
	private String an = "";
	private String ak = "";
	private String ac = "";
	private String sdkv = "";
	private String apil = "" + Build.VERSION.SDK_INT;
	private String mo = "";

	public static synchronized ClientInfo getInstance() {
		if (sInstance == null) {
			sInstance = new ClientInfo();
		}
		return sInstance;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getDi() {
		return di;
	}

	public void setDi(String di) {
		this.di = di;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getDb() {
		return db;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getSv() {
		return sv;
	}

	public void setSv(String sv) {
		this.sv = sv;
	}

	public String getAvc() {
		return avc;
	}

	public void setAvc(String avc) {
		this.avc = avc;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getAn() {
		return an;
	}

	public void setAn(String an) {
		this.an = an;
	}

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public String getSdkv() {
		return sdkv;
	}

	public void setSdkv(String sdkv) {
		this.sdkv = sdkv;
	}

	public String getApil() {
		return apil;
	}

	public void setApil(String apil) {
		this.apil = apil;
	}

	public String getMo() {
		return mo;
	}

	public void setMo(String mo) {
		this.mo = mo;
	}
}
