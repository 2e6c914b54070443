/*
 * Holds the terms configuration the server returns: document texts, the version, re-acceptance and
 * age rules, the country and a wait time. Every field is a boxed type, so any of them can be null
 * when never set, and unboxing such a getter's result throws NullPointerException.
 */
package com.velteno.libterms.model;

import java.io.Serializable;

import org.codegist.common.lang.ToStringBuilder;

public final class TermsConfig implements Serializable {
	/**
	 * The field names differ from the accessor names; toString labels follow the fields, with
	 * version shown as ver.
	 */
	private Integer version;
	private String tos;
	private String eula;
	private String priv;
	private Boolean reqReacc;
	private Integer ageReq;
	private String country;
	private Boolean requiresTermsAccept;
	private Integer ageFailureWaitTime;

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("tos", tos)
				.append("eula", eula)
				.append("priv", priv)
				.append("ver", version)
				.append("reqReacc", reqReacc)
				.append("ageReq", ageReq)
				.append("country", country)
				.append("requiresTermsAccept", requiresTermsAccept)
				.append("ageFailureWaitTime", ageFailureWaitTime)
				.toString()
		;
	}

	/**
	 * Reads the tos field; the accessors below map the same way onto eula, priv, reqReacc, ageReq
	 * and country.
	 */
	public String getTermsOfService() {
		return tos;
	}

	public void setTermsOfService(String termsOfService) {
		this.tos = termsOfService;
	}

	public String getEula() {
		return eula;
	}

	public void setEula(String eula) {
		this.eula = eula;
	}

	public String getPrivacyPolicy() {
		return priv;
	}

	public void setPrivacyPolicy(String privacyPolicy) {
		this.priv = privacyPolicy;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	/**
	 * Null here means the value was never set, which differs from false.
	 */
	public Boolean getRequiresReaccept() {
		return this.reqReacc;
	}

	public void setRequiresReaccept(Boolean requiresReaccept) {
		this.reqReacc = requiresReaccept;
	}

	public Integer getAgeRequired() {
		return this.ageReq;
	}

	public void setAgeRequired(Integer ageRequired) {
		this.ageReq = ageRequired;
	}

	public String getCountryCode() {
		return this.country;
	}

	public void setCountryCode(String countryCode) {
		this.country = countryCode;
	}

	public Boolean getRequiresTermsAccept() {
		return requiresTermsAccept;
	}

	public void setRequiresTermsAccept(Boolean requiresTermsAccept) {
		this.requiresTermsAccept = requiresTermsAccept;
	}

	/**
	 * Like the other getters, this returns null until the value is set.
	 */
	public Integer getAgeFailureWaitTime() {
		return ageFailureWaitTime;
	}

	public void setAgeFailureWaitTime(Integer ageFailureWaitTime) {
		this.ageFailureWaitTime = ageFailureWaitTime;
	}

}
