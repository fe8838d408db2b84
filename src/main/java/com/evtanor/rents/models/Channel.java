package com.evtanor.rents.models;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The Class Channel.
 */
public class Channel {

/** The m title. */
private String mTitle;

    /** The m description. */
    private String mDescription;

    /** The m link. */
    private String mLink;

    /** The m pub date. */
    private String mPubDate;
    
    /** The m items. */
    private Vector<News> mItems = new Vector<News>();
    
	/** The m item reads. */
	private TreeSet<String> mItemReads;
   
	/**
	 * Load reads.
	 */
	public void loadReads() 
	{	
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(IOHelper.sharedInstance().getNewsReadPath());
			ObjectInputStream ois = new ObjectInputStream(fin);
			Object read = ois.readObject();
			
			// Only a TreeSet is accepted; its element type is not checked, so the cast is
			// unchecked.
			if (read instanceof TreeSet<?>) {
				@SuppressWarnings("unchecked")
				TreeSet<String> readLinks = (TreeSet<String>) read;
				mItemReads = new TreeSet<String>(readLinks);
			}
			fin.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOHelper.closeQuietly(fin);
		}
		// Any failure, such as no file yet or unreadable data, leaves an empty set. loadReads must
		// run before isNewsRead, setNewsRead or clear, which would otherwise hit a null set.
		if (mItemReads == null) {
			mItemReads = new TreeSet<String>();
		}
		
	}
	
	/**
	 * Save reads.
	 */
	public void saveReads()
	{
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(IOHelper.sharedInstance().getNewsReadPath());
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			// The whole set is written each time, replacing the file's contents.
			oos.writeObject(mItemReads);
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		} finally {
			IOHelper.closeQuietly(fout);
		}
	}
	
    /**
	 * Sets the title.
	 *
	 * @param pTitle the new title
	 */
	public void setTitle (String pTitle)
    {
        mTitle = pTitle;
    }

    /**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle ()
    {
        return mTitle;
    }

    /**
	 * Sets the description.
	 *
	 * @param pDescription the new description
	 */
	public void setDescription (String pDescription)
    {
        mDescription = pDescription;
    }

    /**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription ()
    {
        return mDescription;
    }

    /**
	 * Sets the link.
	 *
	 * @param pLink the new link
	 */
	public void setLink (String pLink)
    {
        mLink = pLink;
    }

    /**
	 * Gets the link.
	 *
	 * @return the link
	 */
	public String getLink ()
    {
        return mLink;
    }

    /**
	 * Sets the items.
	 *
	 * @param pItems the new items
	 */
	public void setItems (Vector<News> pItems)
    {
        mItems = pItems;
    }

    /**
	 * Gets the items.
	 *
	 * @return the items
	 */
	public Vector<News> getItems ()
    {
        return mItems;
    }

    /**
	 * Sets the pub date.
	 *
	 * @param mPubDate the new pub date
	 */
	public void setPubDate(String mPubDate) {
		this.mPubDate = mPubDate;
	}

	/**
	 * Gets the pub date.
	 *
	 * @return the pub date
	 */
	public String getPubDate() {
		return mPubDate;
	}
		
	/**
	 * Checks if is news read.
	 *
	 * @param pNews the news
	 * @return the boolean
	 */
	public Boolean isNewsRead (News pNews) {
		// Read state is keyed by link, so items sharing a link share their read state.
		return mItemReads.contains(pNews.getLink());
	}
	
	/**
	 * Sets the news read.
	 *
	 * @param pNews the news
	 */
	public void setNewsRead (News pNews) {
		mItemReads.add(pNews.getLink());
		// Every mark is saved at once, rewriting the whole file.
		saveReads();
	}

	/**
	 * Clear.
	 */
	public void clear() {
		
		mItems.clear();
		
		// Read marks are cleared only in memory; the file keeps them until the next saveReads.
		mItemReads.clear();
	}
	
	/**
	 * Sorts the news by date, newest first.
	 */
	public void sortNews() {
		Collections.sort(mItems, new Comparator<News>() {
		    public int compare(News o1, News o2) {
		    	// A date before the other sorts after it, giving newest first.
		    	return o2.getDate().compareTo(o1.getDate());
		    }
		});
	}
	
	/**
	 * Keeps the first item for each link in list order, so after sortNews the newest copy stays.
	 * mItems is replaced, not edited, so a vector obtained earlier from getItems keeps its
	 * duplicates.
	 */
	public void clearDuplicates() {
		TreeSet<String> uniqueLinks = new TreeSet<String>();
		Vector<News> newItems = new Vector<News>();
		for (News news : mItems) {
			if (!uniqueLinks.contains(news.getLink())) {
				newItems.add(news);
				uniqueLinks.add(news.getLink());
			}
		}
		mItems = newItems;
	}
}
