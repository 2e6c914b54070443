package com.ideaworks3d.marmalade;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Marmalade engine's host activity: the engine itself is not rebuilt here.
 * It only publishes the running activity to the extensions, as the engine does.
 */
public class LoaderActivity extends FragmentActivity
{
	public static LoaderActivity m_Activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_Activity = this;
	}
}
