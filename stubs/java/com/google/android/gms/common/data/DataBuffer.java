package com.google.android.gms.common.data;

import java.util.List;

/** Part of the Google Play services stand-in (see com.google.android.gms.games.GamesClient): a result buffer, unusable once closed. */
public abstract class DataBuffer<T>
{
	private final List<T> mItems;
	private boolean mClosed = false;

	protected DataBuffer(List<T> items)
	{
		mItems = items;
	}

	public int getCount() { return mClosed ? 0 : mItems.size(); }

	public T get(int position)
	{
		if (mClosed) throw new IllegalStateException("Buffer is closed");
		return mItems.get(position);
	}

	public void close() { mClosed = true; }
}
