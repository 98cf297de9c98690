/*
 * Holds seven string fields with getters and setters, and bases equality on the pn field alone.
 */
package com.talvifen.media.ad.bean;

public class MyPackageInfo {

	private String an;
	private String pn;
	private String lp;
	private String vs;
	private String si;
	private String it;
	private String lrt;

	public String getAn() {
		return an;
	}

	public void setAn(String an) {
		this.an = an;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getLp() {
		return lp;
	}

	public void setLp(String lp) {
		this.lp = lp;
	}

	public String getVs() {
		return vs;
	}

	public void setVs(String vs) {
		this.vs = vs;
	}

	public String getSi() {
		return si;
	}

	public void setSi(String si) {
		this.si = si;
	}

	public String getIt() {
		return it;
	}

	public void setIt(String it) {
		this.it = it;
	}

	public String getLrt() {
		return lrt;
	}

	public void setLrt(String lrt) {
		this.lrt = lrt;
	}

	/**
	 * Another MyPackageInfo is equal when its pn equals this one's, whatever the other six fields
	 * hold. Its pn must be non-null or getPn().equals throws NullPointerException, while a null
	 * this.pn just gives false. Objects of other types fall back to Object's identity test.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MyPackageInfo))
			return super.equals(o);
		else {
			MyPackageInfo otherInfo = (MyPackageInfo) o;
			return otherInfo.getPn().equals(this.pn);
		}
	}

}
