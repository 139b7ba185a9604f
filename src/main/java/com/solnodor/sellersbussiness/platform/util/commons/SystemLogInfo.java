/*
 * Plain mutable holder of string fields for a log record. Every field starts as null and is read
 * and written only through its own getter and setter, with no validation, conversion or derived
 * values, so whatever a caller sets is returned unchanged.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

public class SystemLogInfo {
    private String imei;
    private String asv;
    private String asm;

    private String loid;
    private String lgit;
    private String lait;
    private String loaddr;
    private String loprov;
    private String locity;

    private String userId;
    private String cname;
    private String version;
    private String sid;

    /**
     * Held as a String, so the initial value noted here is the text "0"; this class never sets it,
     * and a new instance holds null until setAuid is called.
     */
    private String auid;//用户逻辑ID   0为初始化
    private String dimension;

    /**
     * Any string is accepted; the listed channel values are not enforced here.
     */
    private String af;//渠道来源          fyb    jtfb    other
    private String abt;
    private String produceversion;
    private String groupcode;

    /**
     * Like auid, "0" is only a convention of callers; a new instance holds null.
     */
    private String asid;//用户会话ID   0为初始化


	/**
	 * The setter for sid sits further down beside setAbt; the two read and write the same field.
	 */
	public String getSid() {
		return sid;
	}


	public String getDimension() {
		return dimension;
	}
	/**
	 * Setters store the reference as given, null included, and return nothing, so calls cannot be
	 * chained.
	 */
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
    public String getAuid() {
		return auid;
	}
	public void setAuid(String auid) {
		this.auid = auid;
	}
	public String getAf() {
		return af;
	}
	public void setAf(String af) {
		this.af = af;
	}
	public String getProduceversion() {
		return produceversion;
	}
	public void setProduceversion(String produceversion) {
		this.produceversion = produceversion;
	}
	public String getGroupcode() {
		return groupcode;
	}
	public void setGroupcode(String groupcode) {
		this.groupcode = groupcode;
	}
    public String getAsid() {
		return asid;
	}
	public void setAsid(String asid) {
		this.asid = asid;
	}

	/**
     * ABTest号
     * @return
     */
    public String getAbt() {
		return abt;
	}
	public void setAbt(String abt) {
		this.abt = abt;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
		this.version = version;
	}

    public String getAsv() {
        return asv;
    }

    public void setAsv(String asv) {
        this.asv = asv;
    }

    public String getAsm() {
        return asm;
    }

    public void setAsm(String asm) {
        this.asm = asm;
    }

    public String getLoid() {
        return loid;
    }

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public String getLgit() {
        return lgit;
    }

    public void setLgit(String lgit) {
        this.lgit = lgit;
    }

    public String getLait() {
        return lait;
    }

    public void setLait(String lait) {
        this.lait = lait;
    }

    public String getLoaddr() {
        return loaddr;
    }

    public void setLoaddr(String loaddr) {
        this.loaddr = loaddr;
    }

    public String getLoprov() {
        return loprov;
    }

    public void setLoprov(String loprov) {
        this.loprov = loprov;
    }

    public String getLocity() {
        return locity;
    }

    public void setLocity(String locity) {
        this.locity = locity;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

}
