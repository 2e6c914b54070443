package com.velteno.libterms.config;

import android.content.Context;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Random;

/**
 * <p>
 * Implements the necessary code to save and retrieve SDK configuration data
 * from the Android file system.
 * </p>
 * 
 * <p>
 * This class stores that last known configuration in a file to preserve state between runs.
 * </p>
 * 
 */
public class SharedData
{
	/**
	 * Stays null until loadStoredConfig or setToDefaults runs, so every accessor below throws
	 * NullPointerException when called first.
	 */
	private Context context;
	private boolean useTestFile;
	private StoredConfig config;
	private String testFileName;
	
	public SharedData(Context context)
	{
		this(context,false);
	}
	
	/**
	 * With useTestFile set, loads and saves go to a randomly named file, and the shared file is
	 * never touched.
	 */
	public SharedData(Context context, boolean useTestFile)
	{
		if(context==null)
			throw new IllegalArgumentException("No context supplied");
		
		this.context = context;
		this.useTestFile=useTestFile;
	}
	
    /**
     * <p>
     * Gets the stored country code.
     * </p>
     * <p>
     * This will return {@code null} if the country has not yet been stored. This value should always be checked for {@code null}.
     * </p>
     */
	public String getCountryCode()
	{
		return config.getCountryCode();
	}
	
    /**
     * Sets the country code of the user.
     * @param countryCode
     */
	public void setCountryCode(String countryCode)
	{
		config.setCountryCode(countryCode);
	}
	
	/**
	 * Gets the currently stored ToS version the user has accepted.
	 */
	public Integer getVersionUserAccepted()
	{
		return config.getVersionUserAccepted();
	}
	
	/**
	 * Sets the ToS version the user has accepted.
	 * @param currentVersion
	 */
	public void setVersionUserAccepted(Integer currentVersion)
	{
		config.setVersionUserAccepted(currentVersion);
	}
	
    /**
     * Gets whether the user has accepted on the first run.
     */
	public Boolean getHasAcceptedOnFirstRun()
	{
		return config.getHasAcceptedOnFirstRun();
	}
	
    /**
     * Sets whether the user has accepted on the first run. See {@link #getHasAcceptedOnFirstRun()}.
     * @param hasAcceptedOnFirstRun
     */
	public void setHasAcceptedOnFirstRun(Boolean hasAcceptedOnFirstRun)
	{
		config.setHasAcceptedOnFirstRun(hasAcceptedOnFirstRun);
	}
	
    /**
     * Returns whether a "reaccept required" version of the ToS is pending.
     */
	public Boolean getReacceptIsPending()
	{
		return config.getReacceptIsPending();
	}
	
    /**
     * Sets whether a "reaccept required" version of the ToS is pending.
     * 
     * @param reacceptIsPending
     */
	public void setReacceptIsPending(Boolean reacceptIsPending)
	{
		config.setReacceptIsPending(reacceptIsPending);
	}
	
    /**
     * Gets the age of the user at the point of acceptance of the terms.
     */
	public Integer getAgeOfUserOnAccept()
	{
		return config.getAgeOfUserOnAccept();
	}
	
    /**
     * Sets the age of the user at the point of acceptance of the terms.
     */
	public void setAgeOfUserOnAccept(Integer ageOfUserOnAccept)
	{
		config.setAgeOfUserOnAccept(ageOfUserOnAccept);
	}             
    
    /**
     * Gets the last-known copy of terms
     */  
    public TermsConfig getLastTermsConfig()
    {
        return config.getLastTermsConfig();
    }
    
    /**
     * Sets the last-known copy of terms
     */
    public void setLastTermsConfig(TermsConfig lastTermsConfig)
    {
        config.setLastTermsConfig(lastTermsConfig);
    }         
    
    /**
     * Return the length of time, in milliseconds, that has passed since the last check was
     * performed.
     * 
     * @return The milliseconds passed, or -1 if there is no time available
     */
    public long getMillisSinceLastCheckedDate()
    {
    	Date lastDate = config.getDateLastCheckedDate();

    	if (lastDate == null)
    	{
    		return -1L;
    	}
    	
    	// If the stored date is later than the current clock, for example after the device time
    	// was set back, this is negative rather than -1.
    	return new Date().getTime() - lastDate.getTime();
    }
    
    public Date getDateLastCheckedDate()
    {
    	return config.getDateLastCheckedDate();
    }
    
    public void setDateLastCheckedDate(Date dateLastCheckedDate)
    {
    	config.setDateLastCheckedDate(dateLastCheckedDate);
    }
    
    public Boolean getTermAcceptanceRequired()
    {
        return config.getTermAcceptanceRequired();
    }
    
    public void setTermAcceptanceRequired(Boolean termAcceptanceRequired)
    {
        config.setTermAcceptanceRequired(termAcceptanceRequired);
    }
    
    public Boolean getAgeGateRequired()
    {
        return config.getAgeGateRequired();
    }
    
    public void setAgeGateRequired(Boolean ageGateRequired)
    {
        config.setAgeGateRequired(ageGateRequired);
    }   
    
    public Boolean getCanPassUnderAge()
    {
        return config.getCanPassUnderAge();
    }
    
    public void setCanPassUnderAge(Boolean canPassUnderAge)
    {
        config.setCanPassUnderAge(canPassUnderAge);
    }   

    public Terms.TermsComplianceLevel getPreviousTermsComplianceLevel()
    {
    	return config.getPreviousTermsComplianceLevel();
    }
    
    public void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel complianceLevel)
    {
    	config.setPreviousTermsComplianceLevel(complianceLevel);
    }
    
    public String getResourcePackageName() {
        return config.getResourcePackageName();
    }
    
    public void setResourcePackageName(String resourcePackageName) {
        config.setResourcePackageName(resourcePackageName);
    }
    
    public String getResourcePackageNameOrDefault() {
        // Falls back to the app's own package name when none was stored.
        return config.getResourcePackageName() != null ? config.getResourcePackageName() : context.getPackageName();
    }

    
    /**
     * <p>
     * Internal synchronized method to read the configuration object from the file system.
     * </p>
     * @param context
     * @param fileName
     * @return The read configuration object. May be {@code null} if the object was not found, or there was an error in reading/decoding the object.
     */
    private static synchronized StoredConfig readConfig(Context context, String fileName)
	{
    	
    	// Being static synchronized, this shares the SharedData class lock with writeConfig, so no
    	// instance reads while another writes.
    	ObjectInputStream in = null;
    	FileInputStream fis = null;
    	try
    	{
			// A missing file is the normal first-run case. It falls through to null without a
			// stack trace.
			fis = context.getApplicationContext().openFileInput(fileName);
			in = new ObjectInputStream(fis);
			return (StoredConfig)in.readObject();
    	}
    	catch (FileNotFoundException e)
		{
		}
    	catch (IOException e)
		{
			// Includes InvalidClassException from a serialVersionUID mismatch. Null is returned,
			// so loadStoredConfig resets to defaults.
			e.printStackTrace();
		}
    	catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
    	finally
    	{
    		if (in != null || fis != null)
    		{
    			// Closing the ObjectInputStream also closes the FileInputStream it wraps, so one
    			// close covers both.
    			try
				{
					(in != null ? in : fis).close();
				} catch (IOException e)
				{
				}
    		}
    	}
    	
    	return null;
	}
    
    /**
     * <p>
     * Internal synchronized method to write the configuration object to the file system.
     * </p>
     * @param context
     * @param fileName
     * @param config
     */
    private static synchronized void writeConfig(Context context, String fileName, StoredConfig config)
	{
    	ObjectOutputStream out = null;
    	FileOutputStream fos = null;
    	
		try
		{
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(config);
			// Flush before the sync so the object stream's buffered bytes reach the file
			// descriptor.
			out.flush();
			// Force the written data to the device storage
			fos.getFD().sync();
		} catch (IOException e)
		{
			// Write errors are only printed. The caller keeps its in-memory config, and the file
			// may hold a partial object.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null || fos != null)
					(out != null ? out : fos).close();
			} catch (IOException e)
			{
			}
		}

	}
	
	/**
	 * <p>
	 * Uses the supplied context to read the SDK config from the file system.
	 * </p>
	 */
	public void loadStoredConfig()
	{
		StoredConfig loadedConfig = SharedData.readConfig(context, storageFileName());
		if(loadedConfig!=null)
			config = loadedConfig;
		else
		{
			config = new StoredConfig();
			setToDefaults();
		}
	}
	
	/**
	 * <p>
	 * Uses the supplied context to save the SDK's current configuration to the file system.
	 * </p>
	 */
	public void saveStoredConfig()
	{
		if(config!=null)
		{
			SharedData.writeConfig(context, storageFileName(),config);
		}
	}
	
	/**
	 * <p>
	 * Sets the SDK config to defaults.
	 * </p>
	 */
	public void setToDefaults()
	{
		// Fields not set here stay null. The Boolean and Date getters may return null, and
		// getMillisSinceLastCheckedDate returns -1.
		config = new StoredConfig();
		
		config.setCountryCode(null);
		config.setVersionUserAccepted(0);

		config.setHasAcceptedOnFirstRun(false);

		config.setReacceptIsPending(false);

		config.setAgeOfUserOnAccept(0);

		config.setLastTermsConfig(null);

	}

	/**
	 * <p>
	 * Returns the name of the file to be saved to using the base and testing settings.
	 * </p>
	 */
	private String storageFileName()
	{
		if(useTestFile)
		{
			if(testFileName == null)
			{
				// The name is created once per instance and cached, so save and load on one
				// instance use the same file. nextInt may be negative, giving names like
				// "Velteno-SharedData--42".
				testFileName = "Velteno-SharedData-" + new Random().nextInt();
			}
			
			return testFileName;
		}
		else
		{
			return "Velteno-SharedData"; 
		}
	}

}
