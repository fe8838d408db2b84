/*
 * An AsyncTask that takes spec id strings and, for each in turn, prepares the spec's model and
 * category data, downloads its images and then marks the spec saved through IOHelper. For each
 * spec it builds a list of SpecOneImageDownloader tasks, runs them on
 * IOHelper.LIMITED_TASK_EXECUTOR, and polls every 10 ms until each one has reported success or
 * failure. The tasks' callbacks and the polling loop share two fields: the mDownloaders list and
 * the mDownloaded counter. Progress is shown as a percentage in the title of a ProgressDialog that
 * has only a Cancel button. The outcome goes to the OnAsyncTaskListener, either as onSuccess or as
 * onFailure with a cancelled flag.
 */
package com.evtanor.rents.models;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Vector;

public class SpecsDownloader extends AsyncTask<String, Double, Boolean>
{
	/**
	 * Spec index constants, running 0 to 13 without gaps; GetSpecId and GetSpecName accept only
	 * these.
	 */
	public static final int SPECS_TYPE_Bobcat = 0;
	public static final int SPECS_TYPE_DOOSAN = 1;
	public static final int SPECS_TYPE_edco = 2;
	public static final int SPECS_TYPE_Gehl = 3;
	public static final int SPECS_TYPE_Genie = 4;
	public static final int SPECS_TYPE_Hilti = 5;
	public static final int SPECS_TYPE_JLG = 6;
	public static final int SPECS_TYPE_johndeere = 7;
	public static final int SPECS_TYPE_MagnumProducts = 8;
	public static final int SPECS_TYPE_Mitm = 9;
	public static final int SPECS_TYPE_Multiquip = 10;
	public static final int SPECS_TYPE_Skyjack = 11;
	public static final int SPECS_TYPE_VOLVOCE = 12;
	public static final int SPECS_TYPE_WackerNeuson = 13;	
    
    /**
     * Maps a spec index constant to its spec id. Any index outside 0..13 falls through
     * the switch and returns 0.
     */
    public static int GetSpecId(int i)
    {
    	int type = 0;    	
    	switch(i)
    	{
    		case SPECS_TYPE_Bobcat:
    			type = 6713;
    			break;
    		case SPECS_TYPE_DOOSAN:
    			type = 1907;
    			break;
    		case SPECS_TYPE_edco:
    			type = 1908;
    			break;
    		case SPECS_TYPE_Gehl:
    			type = 70154;
    			break;
    		case SPECS_TYPE_Genie:
    			type = 1910;
    			break;
    		case SPECS_TYPE_Hilti:
    			type = 1914;
    			break;
    		case SPECS_TYPE_JLG:
    			type = 1917;
    			break;
    		case SPECS_TYPE_johndeere:
    			type = 6622;
    			break;			
    		case SPECS_TYPE_MagnumProducts:
    			type = 1918;
    			break;
    		case SPECS_TYPE_Mitm:
    			type = 6456;
    			break;
    		case SPECS_TYPE_Multiquip:
    			type = 1920;
    			break;    		
    		case SPECS_TYPE_Skyjack:
    			type = 1921;
    			break;
    		case SPECS_TYPE_VOLVOCE:
    			type = 1928;
    			break;
    		case SPECS_TYPE_WackerNeuson:
    			type = 6575;
    			break;
    	}
    	return type;
    }
    
    /**
     * Maps a spec index constant to its display name; any index outside 0..13 falls through the
     * switch and returns null.
     */
    public static String GetSpecName(int i)
    {
    	String name = null;    	
    	switch(i)
    	{
    		case SPECS_TYPE_Bobcat:
    			name = "Bobcat";
    			break;
    		case SPECS_TYPE_DOOSAN:
    			name = "Doosan";
    			break;
    		case SPECS_TYPE_edco:
    			name = "EDCO";
    			break;
    		case SPECS_TYPE_Gehl:
    			name = "GEHL";
    			break;
    		case SPECS_TYPE_Genie:
    			name = "Genie";
    			break;
    		case SPECS_TYPE_Hilti:
    			name = "Hilti";
    			break;
    		case SPECS_TYPE_JLG:
    			name = "JLG";
    			break;
    		case SPECS_TYPE_johndeere:
    			name = "John Deere";
    			break;			
    		case SPECS_TYPE_MagnumProducts:
    			name = "Magnum";
    			break;
    		case SPECS_TYPE_Mitm:
    			name = "Mi-T-M";
    			break;
    		case SPECS_TYPE_Multiquip:
    			name = "Multiquip";
    			break;    		
    		case SPECS_TYPE_Skyjack:
    			name = "Skyjack";
    			break;
    		case SPECS_TYPE_VOLVOCE:
    			name = "Volvo";
    			break;
    		case SPECS_TYPE_WackerNeuson:
    			name = "Wackers";
    			break;
    	}
    	return name;
    }

	/**
	 * mDownloaders holds the image tasks of the spec now being processed; it is null before the
	 * first spec and after each spec is saved, and the Cancel button reads it to cancel those
	 * tasks. mDownloaded starts each spec at 2, for the model and category data, and rises by one
	 * for each image that reports.
	 */
	private Activity mContext;
	private ProgressDialog mDialog;
	private Vector<SpecOneImageDownloader> mDownloaders = null;
	private Boolean mRefresh;
	private OnAsyncTaskListener mResponder;
	private int mDownloaded = 0;
	
	/**
	 * mRefresh is passed unchanged to every SpecOneImageDownloader; a null responder means no
	 * outcome is reported.
	 */
	public SpecsDownloader(Activity context, Boolean refresh, OnAsyncTaskListener responder)
	{
		mContext = context;
		mRefresh = refresh;
		mResponder = responder;
	}

	@Override
	protected void onPreExecute()
	{
		// setCancelable(false) keeps the Back key from closing the dialog, so the Cancel button is
		// the only way to stop the run from this UI.
		mDialog = new ProgressDialog(mContext);
		mDialog.setTitle("Downloading...");
		mDialog.setMessage("This may take a few mnutes to complete");
		mDialog.setCancelable(false);
		final SpecsDownloader downloader = this;
		mDialog.setButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// The task is cancelled first so the isCancelled checks in doInBackground end its
				// loop, and then each image task of the current spec is cancelled.
				cancel(true);
				for(int idx = 0; mDownloaders != null && idx < mDownloaders.size(); idx++)
				{
					SpecOneImageDownloader item = mDownloaders.get(idx);
					item.cancel(true);
				}
				
				if(mResponder != null)
				{
					// The cancelled flag is true here; onPostExecute and onCancelled do not report
					// the cancel again.
					mResponder.onFailure(true, downloader);
				}
			}
		});
		
		if(!mContext.isFinishing())
		{
			mDialog.show();
		}
	}

	@Override
	protected void onPostExecute(final Boolean result)
	{
		if(mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
		
		if(mResponder != null)
		{
			if(result)
			{
				mResponder.onSuccess(this);
			}
			else
			{
				// A false result that is not a cancel means prepareSaveSpecData or
				// getMobileCategories returned null, and it is reported with cancelled set to
				// false.
				if (!isCancelled())
				    mResponder.onFailure(false, this);
			}
		}
	}

	@Override
	protected void onCancelled()
	{
		if(mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
		// The Cancel button has already reported the failure, so it is not reported again here.
	}
	
	/**
	 * Specs are processed in order and each one is saved before the next starts. A false return
	 * can therefore leave earlier specs saved. With no params it publishes 0 and returns true.
	 */
	@Override
	protected Boolean doInBackground(final String... params)
	{
		final int totalCount = params.length;
		publishProgress(0.0);
		
		for(int i = 0; i < totalCount; i++)
		{
			final int currentIndex = i;
			final String specId = params[i];
			
			if(isCancelled())
			{
				return false;
			}
			
			final Vector<SpecModel> models = IOHelper.sharedInstance().prepareSaveSpecData(specId);
			if(models == null)
			{
				return false;
			}
			
			final Vector<CategoryInfo> categories = DataManager.sharedInstance().getMobileCategories(specId, models);
			if(categories == null)
			{
				return false;
			}
			
			mDownloaders = new Vector<SpecOneImageDownloader>();
			for(int idx = 0; idx < models.size(); idx++)
			{
				final SpecModel model = models.get(idx);
				
				// At most one large image is queued per model: the first non-empty URL among
				// 640x400, 640x576 and 320x166, all saved under the big image name. If none is
				// set, no large image is queued.
				if(model.mImage640x400.length() > 0)
				{
					mDownloaders.add(new SpecOneImageDownloader(model.mImage640x400, 
							IOHelper.sharedInstance().getImagePath(specId, "model_images/" + model.getBigImageName()), 
							mRefresh));
				}
				else if (model.mImage640x576.length() > 0)
				{
				    mDownloaders.add(new SpecOneImageDownloader(model.mImage640x576, 
                            IOHelper.sharedInstance().getImagePath(specId, "model_images/" + model.getBigImageName()), 
                            mRefresh));
				}
				else if(model.mImage320x166.length() > 0)
				{
				    mDownloaders.add(new SpecOneImageDownloader(model.mImage320x166, 
                            IOHelper.sharedInstance().getImagePath(specId, "model_images/" + model.getBigImageName()), 
                            mRefresh));
				}
				// The thumbnail is queued for every model whatever its URL, and each category adds
				// two more images. For example, 3 models that each have a large image, plus 2
				// categories, give 3*2 + 2*2 = 10 tasks.
				mDownloaders.add(new SpecOneImageDownloader(model.mImage80x80, 
						IOHelper.sharedInstance().getImagePath(specId, "model_images/" + model.getThumbnailImageName()), 
						mRefresh));
			}
			
			for(CategoryInfo category : categories)
			{
				mDownloaders.add(new SpecOneImageDownloader(category.getImage(), 
						IOHelper.sharedInstance().getImagePath(specId, "cat_images/" + category.getImageName()), 
						mRefresh));
				mDownloaders.add(new SpecOneImageDownloader(category.getImageThumbnail(), 
						IOHelper.sharedInstance().getImagePath(specId, "cat_images/" + category.getImageThumbnailName()), 
						mRefresh));
			}
			
			// Cancel may have come before this list existed, so no image download is started then.
			if (isCancelled())
				return false;
			//model and cat data
			mDownloaded = 2;
			// Shows the data step as done before any image finishes; with 10 images this gives
			// 2/12 of the spec's share.
			updateProgress(0, mDownloaded, currentIndex, totalCount);
			
			for(int idx = 0; idx < mDownloaders.size(); idx++)
			{
				final int currentIdx = idx;
				SpecOneImageDownloader item = mDownloaders.get(idx);
				item.mResponder = new OnAsyncTaskListener()
				{
					@Override
					public void onStarted(Object sender)
					{
					}

					@Override
					public void onFailure(Boolean cancelled, Object sender)
					{
						// Failures count the same as successes, so one image that fails still lets
						// the wait end and the spec is saved without it.
						updateProgress(currentIdx, ++mDownloaded, currentIndex, totalCount);
					}

					@Override
					public void onSuccess(Object sender)
					{
						updateProgress(currentIdx, ++mDownloaded, currentIndex, totalCount);
					}

					@Override
					public void onProgress(Double progress, Object sender)
					{
					}
				};
				item.executeOnExecutor(IOHelper.LIMITED_TASK_EXECUTOR);
			}
			
			// Busy-waits on this background thread until the callbacks have raised mDownloaded far
			// enough. An interrupted sleep is ignored and the cancel check below decides.
			while (true)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
				}
				
				// A cancel ends the wait at once, without waiting for the images to report, and leaves
				// the spec unsaved.
				if (isCancelled())
					return false;
				// mDownloaded minus the 2 data steps is the number of images that have reported;
				// with no images the loop ends on its first pass.
				if(mDownloaded - 2 >= mDownloaders.size())
				{
					break;
				}
			}
			
			Log.d("DownloadManager", "specs downloaded:" + specId);
			IOHelper.sharedInstance().savedSpecData(specId);
			// Clearing the list means a later Cancel or progress update does not touch this spec's
			// finished tasks.
			mDownloaders = null;
		}
		return true;
	}
	
	/**
	 * Converts a count of finished steps into overall progress. It takes the fraction of this
	 * spec's images+2 steps that are done, scales it into the spec's 1/totalSpecs slice and
	 * offsets it by the specs already finished. For example, spec index 1 of 2 with 10 images and
	 * 7 steps done gives 7/12 = 0.583, then 0.583/2 + 1/2 = 0.79. currentIdx is only logged.
	 */
	private void updateProgress(final int currentIdx, final int downloads, final int currentSpecIndex, final int totalSpecs)
	{
		double percentage = 0.0;
		
		if(mDownloaders != null)
		{
			percentage = (double)downloads / (mDownloaders.size() + 2);
		}
		percentage = percentage / totalSpecs + (double)currentSpecIndex / totalSpecs;
		publishProgress(percentage);
		Log.d("DownloadManager", "specs downloaded at index " + currentIdx + " progress: " + percentage);
	}

	@Override
	protected void onProgressUpdate(final Double... progress)
	{
		// The fraction is shown as a truncated whole percent: 0.79 becomes "Downloading... 79%".
		mDialog.setTitle("Downloading... " + (int)(progress[0] * 100) + "%");
	}
}
