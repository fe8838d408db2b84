package com.evtanor.rents.models;

/**
 * The Class CategoryInfo.
 */
public class CategoryInfo {
	
	/** The m name. */
	private String mName;
	
	/** The m image. */
	private String mImage;
	
	/** The m image thumbnail. */
	public String mImageThumbnail;
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * Sets the name.
	 *
	 * @param mName the new name
	 */
	public void setName(String mName) {
		this.mName = mName;
	}
	/**
	 * Gets the image.
	 *
	 * @return the image
	 */
	public String getImage() {
		return mImage;
	}
	
	/**
	 * Sets the image.
	 *
	 * @param mImageName the new image
	 */
	public void setImage(String mImageName) {
		this.mImage = mImageName;
	}
	/**
	 * Gets the image thumbnail.
	 *
	 * @return the image thumbnail
	 */
	public String getImageThumbnail() {
		return mImageThumbnail;
	}
	
	/**
	 * Sets the image thumbnail.
	 *
	 * @param mImageName the new image thumbnail
	 */
	public void setImageThumbnail(String mImageName) {
		this.mImageThumbnail = mImageName;
	}
	
	/**
	 * Gets the image name.
	 *
	 * @return the image name
	 */
	
	public String getImageName() {
		// Spaces become %20 for use in a URL, e.g. "Scissor Lift" gives "Scissor%20Lift"; no other
		// character is escaped.
		return getName().replaceAll(" ", "%20");
	}
	
	/**
	 * Gets the image thumbnail name.
	 *
	 * @return the image thumbnail name
	 */
	public String getImageThumbnailName() {
		// The suffix is added before escaping: "Scissor Lift" gives "Scissor%20Lift_thumbnail".
		return (getName() + "_thumbnail").replaceAll(" ", "%20");
	}
}
