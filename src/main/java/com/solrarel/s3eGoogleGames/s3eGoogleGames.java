/*
 * Connects a native host app to Google Play Games. The public s3eGoogleGames_ methods are the
 * entry points, and results go back through the native Callback methods. Each entry point forwards
 * to a GameHelper and GamesClient owned by a view-less HelperFragment. The static LOCK guards
 * sInstance, mFragment and the fragment's pending-request collections, which are touched from the
 * calling thread, the UI thread and the Play services callbacks. Call s3eGoogleGames_setup first,
 * because most entry points dereference mFragment. The fragment's onCreate builds the helper and
 * client only after the fragment transaction has run.
 */
package com.solrarel.s3eGoogleGames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.example.games.basegameutils.GameHelper;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements the image listener so that player photos requested through the shared ImageManager
 * arrive at onImageLoaded.
 */
public class s3eGoogleGames implements ImageManager.OnImageLoadedListener {
	private static final String TAG = "s3eGoogleGames";

	private static final Object LOCK = new Object();

	/**
	 * Holds the most recently constructed bridge. Static code and fragment callbacks reach it
	 * through this field, and a fragment that attaches while it is null removes itself.
	 */
	private static s3eGoogleGames sInstance = null;

	/**
	 * Counts constructions and is only logged.
	 */
	private static int sInitCounter = 0;

	/**
	 * Created once, from the application context, by the first fragment onCreate, and then reused
	 * by every later fragment.
	 */
	private static ImageManager sImageManager = null;

	/**
	 * Assigned by setup and again in the fragment's onCreate, and cleared in onDestroy. Callers
	 * must not use the bridge while it is null, since most methods dereference it without a check.
	 */
	HelperFragment mFragment = null;

	/**
	 * Registers itself as sInstance under LOCK, so a second construction replaces the first
	 * bridge.
	 */
	public s3eGoogleGames() {
		Log.d(TAG, "s3eGoogleGames() begin");
		synchronized (LOCK) {
			Log.d(TAG, "ctor begin sInitCounter=" + sInitCounter);
			sInstance = this;
			++sInitCounter;
			Log.d(TAG, "ctor end");
		}
		Log.d(TAG, "s3eGoogleGames() end");
	}

	/**
	 * The fragment transaction is committed asynchronously, so mHelper and mGamesClient stay null
	 * until the fragment's onCreate runs later on the UI thread.
	 */
	public void s3eGoogleGames_setup() {
		Log.d(TAG, "s3eGoogleGames_setup, GOOGLE_PLAY_SERVICES_VERSION_CODE 4030500");
		FragmentActivity activity = LoaderActivity.m_Activity;
		
		mFragment = new HelperFragment();
		activity.getSupportFragmentManager().beginTransaction().add(mFragment, null).commit();
	}

	/**
	 * Throws NullPointerException explicitly when setup has never been called.
	 */
	public boolean s3eGoogleGames_isSignedIn() {
		synchronized (LOCK) {
			if (mFragment == null) {
				throw new NullPointerException();
			}
			Log.d(TAG, "s3eGoogleGames_isSignedIn " + mFragment.mHelper.isSignedIn());
			return mFragment.mHelper.isSignedIn();
		}
	}

	/**
	 * Posts the sign-in to the activity's UI thread. The null check on mHelper covers the window
	 * before the fragment's onCreate has built it.
	 */
	public void s3eGoogleGames_beginUserInitiatedSignIn() {
		Log.d(TAG, "s3eGoogleGames_beginUserInitiatedSignIn");
		synchronized (LOCK) {
			mFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (LOCK) {
						if (mFragment.mHelper != null) {
							mFragment.mHelper.beginUserInitiatedSignIn();
						}
					}
				}
			});
		}
	}

	/**
	 * Clearing the pending leaderboard ids stops the next onConnected from retrying loads that
	 * were requested in the signed-out session.
	 */
	public void s3eGoogleGames_signOut() {
		Log.d(TAG, "s3eGoogleGames_signOut");
		synchronized (LOCK) {
			mFragment.mHelper.signOut();
			mFragment.mLoadingScoresForLeaderboardIds.clear();
		}
	}

	/**
	 * When the player is not signed in, the unlock is dropped and nothing is queued for later.
	 */
	public void s3eGoogleGames_unlockAchievement(final String id) {
		Log.d(TAG, "s3eGoogleGames_unlockAchievement " + id);
		synchronized (LOCK) {
			if (mFragment.mHelper != null && mFragment.mHelper.isSignedIn()) {
				mFragment.mGamesClient.unlockAchievement(id);
			}
		}
	}

	/**
	 * Uses RC_UNUSED, so the static onActivityResult reports the result as handled.
	 */
	public void s3eGoogleGames_displayAchievements() {
		Log.d(TAG, "s3eGoogleGames_displayAchievements");
		synchronized (LOCK) {
			if (mFragment.mHelper != null && mFragment.mHelper.isSignedIn()) {
				mFragment.startActivityForResult(mFragment.mGamesClient.getAchievementsIntent(), RC_UNUSED);
			}
		}
	}

	/**
	 * Reads the account name and scopes under LOCK on the calling thread. It then creates and
	 * executes the AsyncTask on the UI thread, as AsyncTask requires.
	 */
	public void s3eGoogleGames_resetAchievements() {
		Log.d(TAG, "s3eGoogleGames_resetAchievements");
		synchronized (LOCK) {
			if (mFragment.mHelper != null && mFragment.mHelper.isSignedIn()) {
				final String accountName = mFragment.mGamesClient.getCurrentAccountName();
				final String scopes = mFragment.mHelper.getScopes();
				final String url = "https://www.googleapis.com/games/v1management/achievements/reset";
				mFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new ResetterTask(mFragment.getActivity(), accountName, scopes, url).execute((Void)null);
					}
				});
			}
		}
	}

	public void s3eGoogleGames_submitScore(String id, long score) {
		Log.d(TAG, "s3eGoogleGames_submitScore id " + id + " score " + score);
		synchronized (LOCK) {
			if (mFragment.mHelper != null && mFragment.mHelper.isSignedIn()) {
				mFragment.mGamesClient.submitScore(id, score);
			}
		}
	}

	/**
	 * Checks only sign-in state. The result comes back under RC_UNUSED.
	 */
	public void s3eGoogleGames_displayAllLeaderboards() {
		Log.d(TAG, "s3eGoogleGames_displayAllLeaderboards");
		if (mFragment.mHelper.isSignedIn()) {
			mFragment.startActivityForResult(mFragment.mGamesClient.getAllLeaderboardsIntent(), RC_UNUSED);
		}
	}

	public void s3eGoogleGames_displayLeaderboard(String id) {
		Log.d(TAG, "s3eGoogleGames_displayLeaderboard " + id);
		if (mFragment.mHelper.isSignedIn()) {
			mFragment.startActivityForResult(mFragment
					.mGamesClient.getLeaderboardIntent(id), RC_UNUSED);
		}
	}

	/**
	 * Inserts the leaderboard id into the path; for example, id "abc" gives
	 * .../leaderboards/abc/scores/reset.
	 */
	public void s3eGoogleGames_resetScores(final String id) {
		Log.d(TAG, "s3eGoogleGames_resetScore id " + id);
		if (mFragment.mHelper.isSignedIn()) {
			final String accountName = mFragment.mGamesClient.getCurrentAccountName();
			final String scopes = mFragment.mHelper.getScopes();
			mFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String url = "https://www.googleapis.com/games/v1management/leaderboards/" + id + "/scores/reset";
					new ResetterTask(mFragment.getActivity(), accountName, scopes, url).execute((Void) null);
				}
			});
		}
	}

	/**
	 * Returns null when not signed in, so callers must check before using the player getters.
	 */
	public Player s3eGoogleGames_getCurrentPlayer() {
		if (mFragment.mHelper.isSignedIn()) {
			return mFragment.mGamesClient.getCurrentPlayer();
		}
		return null;
	}

	/**
	 * Passing forceReload false lets cached data be used. The result arrives at the fragment's
	 * onAchievementsLoaded.
	 */
	public void s3eGoogleGames_loadUnlockedAchievements() {
		Log.d(TAG, "s3eGoogleGames_loadUnlockedAchievements");
		if (mFragment.mHelper.isSignedIn()) {
			mFragment.mGamesClient.loadAchievements(mFragment, false);
		}
	}

	/**
	 * Set.add returns false for an id that is already pending, so a repeat request for the same
	 * leaderboard is dropped until onLeaderboardScoresLoaded removes the id. Because of the
	 * short-circuit, nothing is recorded while signed out.
	 */
	public void s3eGoogleGames_loadTopScoresSocial(final String leaderboardId) {
		Log.d(TAG, "s3eGoogleGames_loadTopScoresSocial id " + leaderboardId);
		synchronized (LOCK) {
			if (mFragment.mHelper.isSignedIn() && mFragment.mLoadingScoresForLeaderboardIds.add(leaderboardId)) {
				// all-time span, social collection, up to 25 results
				mFragment.mGamesClient.loadTopScores(mFragment, leaderboardId,
						2, 1, 25);
			}
		}
	}

	public String s3eGoogleGames_playerGetDisplayName(Player player) {
		return player.getDisplayName();
	}

	public String s3eGoogleGames_playerGetId(Player player) {
		return player.getPlayerId();
	}

	/**
	 * A player with an icon is loaded asynchronously and reported from onImageLoaded. A player
	 * without one is reported at once, with no error and no image.
	 */
	public void s3eGoogleGames_playerLoadPhoto(Player player) {
		Log.d(TAG, "s3eGoogleGames_playerLoadPhoto");

		final String playerId = player.getPlayerId();
		if (player.hasIconImage()) {
			final Uri uri = player.getIconImageUri();

			mFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The map is keyed by URI, so while a load for a URI is pending, another
					// request for the same URI is ignored.
					if (!mFragment.mLoadingImageUrisForPlayerIds.containsKey(uri)) {
						mFragment.mLoadingImageUrisForPlayerIds.put(uri, playerId);
						Log.d(TAG, "calling mImageManager.loadImage");
						sImageManager.loadImage(s3eGoogleGames.this, uri);
						Log.d(TAG, "called mImageManager.loadImage");
					}
				}
			});
		} else {
			CallbackPlayerPhotoLoaded(playerId, false, false, 0, null);
		}

		Log.d(TAG, "s3eGoogleGames_playerLoadPhoto done");
	}

	// Request codes for the UIs that we show with startActivityForResult:
	private static final int RC_RESOLVE = 9001;
	/**
	 * Both codes make the static onActivityResult return true; any other code returns false.
	 */
	private static final int RC_UNUSED = 9002;

	/**
	 * Bundle key under which the pending leaderboard ids survive a save and restore.
	 */
	private static final String STATE_LOADING_LB_SCORES = "mLoadingScoresForLeaderboardIds";

	/**
	 * Every result is first forwarded to the fragment and so to GameHelper, whatever its code. The
	 * return value then tells the host whether the code was one of the two used here. It returns
	 * false when no bridge exists.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		synchronized (LOCK) {
			if (sInstance == null) {
				return false;
			}

			Log.d(TAG, "onActivityResult begin");
			sInstance.mFragment.onActivityResult(requestCode, resultCode, data);
			
			boolean handled = false;
			switch (requestCode) {
				case RC_RESOLVE:
					Log.d(TAG, "onActivityResult handled RC_RESOLVE");
					handled = true;
					break;
				case RC_UNUSED:
					Log.d(TAG, "onActivityResult handled RC_UNUSED");
					handled = true;
					break;
			}
			
			Log.d(TAG, "onActivityResult end");
			return handled;
		}
	}
	
	/**
	 * Owns the Play Games helper and client for the bridge. It is retained across activity
	 * recreation and receives the sign-in, connection, achievement and leaderboard callbacks.
	 */
	public static class HelperFragment extends Fragment 
		implements GameHelper.GameHelperListener, GooglePlayServicesClient.ConnectionCallbacks, OnAchievementsLoadedListener, OnLeaderboardScoresLoadedListener {

		private GameHelper mHelper = null;

		private GamesClient mGamesClient = null;

		// The ids of leaderboards for which high scores are still loading
		private Set<String> mLoadingScoresForLeaderboardIds = new HashSet<String>();

		/**
		 * Maps each image URI being loaded to the player id that asked for it, so onImageLoaded
		 * can tell which player a photo belongs to.
		 */
		private Map<Uri, String> mLoadingImageUrisForPlayerIds = new HashMap<Uri, String>();  

		public HelperFragment() {
			Log.d(TAG, "HelperFragment()");
		}

		/**
		 * A fragment attaching while no bridge instance exists schedules its own removal, and
		 * onCreate then skips all setup.
		 */
		@Override
		public void onAttach(Activity activity) {
			Log.d(TAG, "onAttach " + activity);
			super.onAttach(activity);
			synchronized (LOCK) {
				if (sInstance == null) {
					Log.w(TAG, "onAttach, removing old fragment");
					getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
				}
			}
		}

		/**
		 * Re-points the bridge at this fragment instance, then builds the helper and client. It
		 * registers the connection callbacks so onConnected can retry loads, and restores any
		 * pending leaderboard ids from saved state.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			synchronized (LOCK) {
				if (sInstance == null) {
					return;
				}
				
				Log.d(TAG, "onCreate begin " + savedInstanceState);
				
				sInstance.mFragment = this;
				if (sImageManager == null) {
					sImageManager = ImageManager.create(getActivity().getApplicationContext());
				}

				mHelper = new GameHelper(getActivity());
				mHelper.enableDebugLog(true, "GoogleGameHelper");
				mHelper.setup(this);

				mGamesClient = mHelper.getGamesClient();
				mGamesClient.registerConnectionCallbacks(this);

				if (savedInstanceState != null) {
					String[] loadingLbIds = savedInstanceState.getStringArray(STATE_LOADING_LB_SCORES);
					if (loadingLbIds != null) {
						mLoadingScoresForLeaderboardIds.addAll(Arrays.asList(loadingLbIds));
						Log.d(TAG, "onCreate, restored state");
					}
				}

				Log.d(TAG, "onCreate end");
			}
		}

		/**
		 * Drops the helper and client and clears both pending collections. It then nulls the
		 * bridge's mFragment so that a later ResetterTask or image callback finds nothing and
		 * returns.
		 */
		@Override
		public void onDestroy() {
			Log.d(TAG, "onDestroy begin");
			synchronized (LOCK) {
				if (sInstance != null) {
					mHelper = null;
					if (mGamesClient != null) {
						mGamesClient.unregisterConnectionCallbacks(this);
						mGamesClient = null;
					}
					mLoadingScoresForLeaderboardIds.clear();
					mLoadingImageUrisForPlayerIds.clear();
					sInstance.mFragment = null;
				}
			}
			super.onDestroy();
			Log.d(TAG, "onDestroy end");
		}

		/**
		 * Returns no view, so the fragment has no UI.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Log.d(TAG, "onCreateView");
			return null;
		}

		@Override
		public void onDetach() {
			Log.d(TAG, "onDetach");
			super.onDetach();
		}

		@Override
		public void onActivityCreated (Bundle savedInstanceState) {
			Log.d(TAG, "onActivityCreated " + savedInstanceState);
			super.onActivityCreated(savedInstanceState);
			// A retained instance keeps its fields across activity recreation, so onCreate and
			// onDestroy do not run again for configuration changes.
			setRetainInstance(true);
		}

		/**
		 * Saves the pending leaderboard ids so that onCreate can restore them and onConnected can
		 * retry them.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
			Log.d(TAG, "onSaveInstanceState");
			super.onSaveInstanceState(outState);
			synchronized (LOCK) {
				outState.putStringArray(STATE_LOADING_LB_SCORES,
						mLoadingScoresForLeaderboardIds.toArray(new String[mLoadingScoresForLeaderboardIds.size()]));
			}
		}

		@Override
		public void onStart() {
			Log.d(TAG, "onStart begin");
			super.onStart();
			synchronized (LOCK) {
				// Assumes mHelper exists, which holds only when onCreate completed its setup.
				mHelper.onStart(getActivity());
			}
			Log.d(TAG, "onStart end");
		}
			
		@Override
		public void onStop() {
			Log.d(TAG, "onStop begin");
			synchronized (LOCK) {
				mHelper.onStop();
			}
			super.onStop();
			Log.d(TAG, "onStop end");
		}

		@Override
		public void onActivityResult(int requestCode, int responseCode, Intent intent) {
			Log.d(TAG, "onActivityResult begin");
			super.onActivityResult(requestCode, responseCode, intent);
			// Hands results from activities the helper started back to GameHelper.
			mHelper.onActivityResult(requestCode, responseCode, intent);
			Log.d(TAG, "onActivityResult end");
		}

		@Override
		public void onSignInSucceeded() {
			Log.d(TAG, "onSignInSucceeded");
			sInstance.CallbackSignInSucceded();
		}

		@Override
		public void onSignInFailed() {
			Log.d(TAG, "onSignInFailed");
			sInstance.CallbackSignInFailed();
		}

		// ConnectionCallbacks
		@Override
		public void onConnected(Bundle connectionHint) {
			Log.d(TAG, "onConnected");

			synchronized (LOCK) {
				if (!mLoadingScoresForLeaderboardIds.isEmpty()) {
					Set<String> loadingLbIds = mLoadingScoresForLeaderboardIds;
					mLoadingScoresForLeaderboardIds = new HashSet<String>();
					Log.d(TAG, "retrying requests to load scores " + loadingLbIds);
					for (String lbId : loadingLbIds) {
						sInstance.s3eGoogleGames_loadTopScoresSocial(lbId);
					}
				}
			}
		}

		@Override
		public void onDisconnected() {
			Log.d(TAG, "onDisconnected");
		}

		/**
		 * Reports only unlocked ids. For example, 5 loaded with 2 unlocked gives
		 * CallbackAchievementsLoaded(2, [id1, id2]). A failed status or no unlocked achievements
		 * gives (0, null). The buffer is closed before the callback; only the id strings are
		 * passed on.
		 */
		@Override
		public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
			int achsCount = buffer.getCount();
			Log.d(TAG, "onAchievementsLoaded statusCode=" + statusCode + ", achsCount=" + achsCount);
			List<String> unlockedAchIds = new ArrayList<String>();
			if (statusCode == GamesClient.STATUS_OK) {
				// successfully loaded achievement
				if (achsCount > 0) {
					// find out unlocked achievement
					for (int i = 0; i < achsCount; i++) {
						Achievement ach = buffer.get(i);
						if (ach.getState() == Achievement.STATE_UNLOCKED) {
							unlockedAchIds.add(ach.getAchievementId());
						}
					}
				}
			}
			buffer.close();
			int unlockedCount = unlockedAchIds.size();
			if (unlockedCount > 0) {
				Log.d(TAG, "unlocked achs: " + unlockedAchIds);
				String[] ids = unlockedAchIds.toArray(new String[unlockedAchIds.size()]);
				sInstance.CallbackAchievementsLoaded(unlockedCount, ids);
			} else {
				Log.d(TAG, "no unlocked achs");
				sInstance.CallbackAchievementsLoaded(0, null);
			}
		}

		/**
		 * Sends the callback even on failure. The leaderboard id is removed from the pending set
		 * whatever the status, so failed loads are not retried on reconnect. If the buffer does
		 * not hold exactly one leaderboard, the callback receives a null id and a count of 0.
		 */
		@Override
		public void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer lbBuffer,
				LeaderboardScoreBuffer scoreBuffer) {
			Log.d(TAG, "onLeaderboardScoresLoaded statusCode=" + statusCode
					+ ", lbCount=" + lbBuffer.getCount() + ", scoresCount=" + scoreBuffer.getCount());
			long[] scores = null;
			Player[] players = null;
			String leaderboardId = null;
			int scoresCount = 0;
			if (lbBuffer.getCount() == 1) {
				// currently, only requested one leaderboard's scores at a time
				leaderboardId = lbBuffer.get(0).getLeaderboardId();
				synchronized (LOCK) {
					mLoadingScoresForLeaderboardIds.remove(leaderboardId);
				}
				if (statusCode == GamesClient.STATUS_OK) {
					scoresCount = scoreBuffer.getCount();
					scores = new long[scoresCount];
					players = new Player[scoresCount];
					for (int i = 0; i < scoresCount; ++i) {
						LeaderboardScore lbScore = scoreBuffer.get(i);
						scores[i] = lbScore.getRawScore();
						// freeze copies the player out of the buffer so it stays usable after
						// scoreBuffer is closed below.
						players[i] = lbScore.getScoreHolder().freeze();
					}
				}
			}
			lbBuffer.close();
			scoreBuffer.close();
			sInstance.CallbackScoresLoaded(leaderboardId, scoresCount, scores, players);
		}
	}
	
	/**
	 * Shows a toast, then POSTs to a management URL on a background thread with an OAuth token as
	 * a query parameter. On success it opens the application details screen for Google Play
	 * services.
	 */
	private class ResetterTask extends AsyncTask<Void, Void, Boolean> {
	    public Context mContext;
	    public String mAccountName;
	    public String mScopes;
	    public String mUrl;

	    public ResetterTask(Context context, String accountName, String scopes, String url) {
	        mContext = context;
	        mAccountName = accountName;
	        mScopes = scopes;
	        mUrl = url;
	    }

	    @Override
	    protected void onPreExecute() {
	        Toast t = Toast.makeText(mContext, "Resetting...", Toast.LENGTH_SHORT);
	        t.show();
	    }

	    /**
	     * Any exception, such as a token or network failure, yields false, and so does any status
	     * other than 200. The response body is read and logged in either case.
	     */
	    @Override
	    protected Boolean doInBackground(Void... params) {
	        boolean ok = false;
	        try {
	            String token = GoogleAuthUtil.getToken(mContext, mAccountName, mScopes);
	            HttpClient client = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(mUrl + "?access_token=" + token);
	            HttpResponse response = client.execute(httppost);
	            ByteArrayOutputStream out = new ByteArrayOutputStream();
	            response.getEntity().writeTo(out);
	            String responseBody = out.toString();
	            Log.d(TAG, "Response: " + responseBody);
	            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                ok = true;
	            }
	        } catch (Exception e) {
	            Log.e(TAG, "Failed to reset: " + e.getMessage(), e);
	            ok = false;
	        }
	        return ok;
	    }

	    @Override
	    protected void onPostExecute(Boolean ok) {
			// Returns without UI when the fragment was destroyed while the request ran.
			synchronized (LOCK) {
				if (mFragment == null) {
					return;
				}
				
		        if (ok) {
		            Toast t = Toast.makeText(mContext,
		                    "Force stop and clear cache for Google Play services app", Toast.LENGTH_LONG);
		            t.show();
		            Uri packageURI = Uri.parse("package:com.google.android.gms");
		            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		            mFragment.getActivity().startActivityForResult(intent, RC_UNUSED);
		        } else {
		            Toast t = Toast.makeText(mContext, "Failed to reset", Toast.LENGTH_LONG);
		            t.show();
		        }
			}
	    }
	}

	@Override
	public void onImageLoaded(Uri uri, Drawable drawable) {
		Log.d(TAG, "onImageLoaded uri=" + uri + " drawable=" + drawable);
		String playerId = null;
		synchronized (LOCK) {
			if (mFragment != null) {
				playerId = mFragment.mLoadingImageUrisForPlayerIds.remove(uri);
			}
		}

		if (playerId != null) {
			Bitmap bmp = null;
			int imgLen = 0;
			byte[] imageData = null;

			// The drawable is cast to BitmapDrawable, and the bitmap is re-encoded as PNG for the
			// native side; PNG is lossless, so the quality argument of 100 has no effect.
			if (drawable != null) {
				bmp = ((BitmapDrawable) drawable).getBitmap();
				if (bmp != null) {
					Log.d(TAG, "loaded photo " + bmp.getWidth() + "x" + bmp.getHeight() + ", player id " + playerId);
					ByteArrayOutputStream imgBaos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, imgBaos);
					imageData = imgBaos.toByteArray();
					imgLen = imageData.length;
				}
			}

			// When the drawable or its bitmap is null, the callback reports error true and
			// attaches no image.
			if (imageData != null) {
				sInstance.CallbackPlayerPhotoLoaded(playerId, false, true, imgLen, imageData);
			} else {
				sInstance.CallbackPlayerPhotoLoaded(playerId, true, false, 0, null);
			}
		}
	 }

	/**
	 * Declared native; these deliver the asynchronous results back to the host's native code.
	 */
	private native void CallbackAchievementsLoaded(int len, String[] idArray);

	private native void CallbackScoresLoaded(String id, int len, long[] scores, Player[] players);

	private native void CallbackSignInFailed();

	private native void CallbackSignInSucceded();

	private native void CallbackPlayerPhotoLoaded(String playerId, boolean error, boolean isImageAttached, int imageLength, byte[] imageData);
}
