/*
 * Holds every persisted SDK value as one serializable object that SharedData writes whole with
 * ObjectOutputStream and reads back whole in loadStoredConfig. Boxed field types let null mean a
 * value was never set. setToDefaults fills only the first six fields, so the date, the three flags
 * after it, the compliance level and the package name stay null until set. The later accessors are
 * package-private, so only code in this package, such as SharedData's wrappers, can reach them.
 */
package com.velteno.libterms.config;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * Internal object contained by {@link SharedData} to enable storage and retrieval from the 
 * underlying Java object store.
 * </p>
 * <p>
 * It is a straightforward container for the data that is stored by {@link SharedData}.
 * </p>
 *
 */
final class StoredConfig
implements Serializable
{
	/**
	 * Must stay unchanged for existing files to load: if it differs from the stored value,
	 * readObject throws InvalidClassException, readConfig returns null and loadStoredConfig resets
	 * everything to defaults.
	 */
	private static final long serialVersionUID = -428688729257548307L;
	
	
	private String countryCode;    
	private Integer versionUserAccepted;
	private Boolean hasAcceptedOnFirstRun;
	private Boolean reacceptIsPending;
	private Integer ageOfUserOnAccept;
    /**
     * Serialized with the other fields, so the whole TermsConfig object graph must be
     * serializable; otherwise writeObject throws an IOException, the write fails, and writeConfig
     * only prints the exception.
     */
    private TermsConfig lastTermsConfig;

	/**
	 * Null until first set; SharedData.getMillisSinceLastCheckedDate returns -1 in that case.
	 */
	private Date dateLastCheckedDate;
	private Boolean termAcceptanceRequired;
	private Boolean ageGateRequired;
	private Boolean canPassUnderAge;
	private Terms.TermsComplianceLevel previousTermsComplianceLevel;
	/**
	 * Null means unset; getResourcePackageNameOrDefault then falls back to the context's package
	 * name.
	 */
	private String resourcePackageName;

	public String getCountryCode()
    {
	    return countryCode;
    }

	public void setCountryCode(String countryCode)
    {
	    this.countryCode = countryCode;
    }

	public Integer getVersionUserAccepted()
    {
	    return versionUserAccepted;
    }

	public void setVersionUserAccepted(Integer versionUserAccepted)
    {
	    this.versionUserAccepted = versionUserAccepted;
    }

	public Boolean getHasAcceptedOnFirstRun()
    {
	    return hasAcceptedOnFirstRun;
    }

	public void setHasAcceptedOnFirstRun(Boolean hasAcceptedOnFirstRun)
    {
	    this.hasAcceptedOnFirstRun = hasAcceptedOnFirstRun;
    }

	public Boolean getReacceptIsPending()
    {
	    return reacceptIsPending;
    }

	public void setReacceptIsPending(Boolean reacceptIsPending)
    {
	    this.reacceptIsPending = reacceptIsPending;
    }

	public Integer getAgeOfUserOnAccept()
    {
	    return ageOfUserOnAccept;
    }

	public void setAgeOfUserOnAccept(Integer ageOfUserOnAccept)
    {
	    this.ageOfUserOnAccept = ageOfUserOnAccept;
    }

    public TermsConfig getLastTermsConfig()
    {
        return lastTermsConfig;
    }

    public void setLastTermsConfig(TermsConfig config)
    {
        this.lastTermsConfig = config;
    }

	Date getDateLastCheckedDate()
    {
	    return dateLastCheckedDate;
    }

	void setDateLastCheckedDate(Date dateLastCheckedDate)
    {
	    this.dateLastCheckedDate = dateLastCheckedDate;
    }

	Boolean getTermAcceptanceRequired()
    {
	    return termAcceptanceRequired;
    }

	void setTermAcceptanceRequired(Boolean termAcceptanceRequired)
    {
	    this.termAcceptanceRequired = termAcceptanceRequired;
    }

	Boolean getAgeGateRequired()
    {
	    return ageGateRequired;
    }

	void setAgeGateRequired(Boolean ageGateRequired)
    {
	    this.ageGateRequired = ageGateRequired;
    }

	Boolean getCanPassUnderAge()
    {
	    return canPassUnderAge;
    }

	void setCanPassUnderAge(Boolean canPassUnderAge)
    {
	    this.canPassUnderAge = canPassUnderAge;
    }

	Terms.TermsComplianceLevel getPreviousTermsComplianceLevel()
    {
	    return previousTermsComplianceLevel;
    }

	void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel previousTermsComplianceLevel)
    {
	    this.previousTermsComplianceLevel = previousTermsComplianceLevel;
    }

    String getResourcePackageName()
    {
        return resourcePackageName;
    }

    void setResourcePackageName(String resourcePackageName)
    {
        this.resourcePackageName = resourcePackageName;
    }

}
