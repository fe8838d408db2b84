/*
 * Gathers file, download and preference helpers behind one lazily created shared instance, which
 * needs setContext before any method that reads assets, resources or SharedPreferences. Files live
 * under one app folder on external storage: bundled PDFs are copied there on demand, spec feeds
 * and the store list are downloaded or written there, and vCards are generated from store records.
 * prepareSaveSpecData chains two forced downloads into a per-id folder before handing parsing to
 * RSSReader. getCachedStoreList parses the saved store file once, then keeps the filtered, sorted
 * list in memory until SaveStoresContent clears it. The download methods catch their own errors
 * and report failure through return values.
 */
package com.evtanor.rents.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.evtanor.rents.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class IOHelper {

	public static final String FILE_NAME_EULA = "BlueLine Rental Privacy Policy.pdf";
	public static final String TITLE_NAME_EULA = "BlueLine Rental Privacy Policy";
	
	public static final String FILE_NAME_SIGNATURE = "Signature_BL.pdf";
	
	public static final String TITLE_NAME_LINE_CARD_ENG = "Linecard";
	public static final String FILE_NAME_LINE_CARD_US = "Linecard_BL_US.pdf";
	public static final String FILE_NAME_LINE_CARD_Spanish = "Linecard_BL_Spanish.pdf";
	public static final String FILE_NAME_LINE_CARD_Canada = "Linecard_BL_Canada.pdf";
	
	public static final String FILE_NAME_DAMAGE_WAIVER = "DamageWaiver_BL.pdf";
	public static final String TITLE_NAME_DAMAGE_WAIVER = "Damage Waiver";
	
	public static final String FILE_NAME_CREDIT_US = "CreditApplication-BL-US.pdf";
	public static final String TITLE_NAME_CREDIT_US = "Credit Application US";
	
	public static final String FILE_NAME_CREDIT_CANADA = "CreditApplication-BL-CANADA.pdf";
	public static final String TITLE_NAME_CREDIT_CANADA = "Credit Application Canada";
	
	/**
	 * Shared pool of seven threads that callers can submit background work to; nothing in this
	 * class submits to it.
	 */
	public static ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(7);
	private Context mContext;
	private static IOHelper mSharedInstance = null;
	/**
	 * Relative to the external storage root, and the trailing slash lets file names be appended
	 * directly, so "stores.xml" gives Android/data/com.evtanor.rents/stores.xml.
	 */
	private static final String FILE_PATH = "Android/data/com.evtanor.rents/";
	/**
	 * Memo of the parsed, filtered and sorted store list; null means it has not been built yet or
	 * was invalidated by SaveStoresContent.
	 */
	private Vector<StoreNode> mCachedStoreList = null;
	
	/**
	 * Creates the one instance on the first call; its context stays null until setContext runs.
	 */
	public static IOHelper sharedInstance() {
		if (mSharedInstance == null)
			mSharedInstance = new IOHelper();
		return mSharedInstance;
	}

	/**
	 * Must be called before the asset, resource and preference methods, which dereference mContext
	 * and throw while it is null.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Opens a bundled asset under the pdf/ asset folder and throws IOException if it is absent;
	 * the caller owns the stream and must close it.
	 */
	public InputStream getPdfStream(String fileName) throws IOException {
		AssetManager assetManager = mContext.getAssets();
		return  assetManager.open("pdf/" + fileName);
	}
	
	/**
	 * Copies the bundled asset on first request and reuses the copy later. On a copy failure the
	 * error is only logged and the partial copy deleted, so the returned File does not exist and
	 * callers check exists(). Without
	 * the FILE_PATH directory (see fileSystemInit) the FileOutputStream throws and nothing is
	 * copied.
	 */
	public File getAbsolutePdfPath(String fileName) {
		File f = new File(Environment.getExternalStorageDirectory(), FILE_PATH + fileName);
		// An existing file is returned as it is, with no check that it still matches the asset.
		if(!f.exists()) {
			InputStream in = null;
			FileOutputStream out = null;
			try { 
				AssetManager assetManager = mContext.getAssets();
				in = assetManager.open("pdf/" + fileName);
				
				f = new File(Environment.getExternalStorageDirectory(), FILE_PATH + fileName);
				out = new FileOutputStream(f);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch(IOException e) {
				Log.e("tag", "Failed to copy asset file: " + fileName, e);
				closeQuietly(in);
				closeQuietly(out);
				f.delete();
			}      	
		}
		return f;
	}
	
	/**
	 * Builds the path only; nothing is created or checked.
	 */
	public File getAbsolutePath(String fileName) {			
		return new File(Environment.getExternalStorageDirectory(), FILE_PATH + fileName);
	}
	
	public Context getContext() {
		return mContext;
	}	
	
	/**
	 * Returns false when external storage is not mounted, or when mkdirs cannot create the app
	 * folder; a folder that already exists gives true.
	 */
	public boolean fileSystemInit() {
		boolean isSDPresent = android.os.Environment.getExternalStorageState()
			.equals(android.os.Environment.MEDIA_MOUNTED);

			if(isSDPresent) {
			File path = new File(Environment.getExternalStorageDirectory(), FILE_PATH);
				if (!path.exists()) {
					return path.mkdirs();
				}
				return true;
			} else {
				return false;
			}	
		} 

		private void copyFile(InputStream in, OutputStream out) throws IOException {
			// Copies in 1 KB chunks, writing only the bytes each read returned; neither stream is
			// closed here.
			byte[] buffer = new byte[1024];
			int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}	 

	/**
	 * Closes a stream that may be null or already closed, on a path that is already failing.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes a vCard 3.0 for a store into the Contacts subfolder, named after the store key. An
	 * existing card is returned unchanged, so later changes to the store reach the card only after
	 * its file is deleted.
	 */
	public File createVCFFile(StoreNode storeNode) {
		File path = new File(Environment.getExternalStorageDirectory(), FILE_PATH + "Contacts/");
		if (!path.exists())
			path.mkdirs();
		
		// Wrapping the name in File(...).getName() keeps only its last path segment, so a key such
		// as "a/b" yields b.vcf inside Contacts instead of a subfolder.
		File vcffile = new File(path, new File(storeNode.getStoreKey() + ".vcf").getName());

		// If createNewFile fails, the FileWriter below still tries to open the file.
		if (!vcffile.exists()) {
			try {
	            vcffile.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
	        FileWriter fw = null;
	        try {
	        	fw = new FileWriter(vcffile);
				// Every line ends in CRLF, as the vCard format requires.
				fw.write("BEGIN:VCARD\r\n");
				fw.write("VERSION:3.0\r\n");
				// Uses the store key, the text after the first " - ": "12 - Main St" gives "Main St"
				// and "A - B - C" gives "B". A name without " - " is used whole.
				fw.write("N:;" + storeNode.getStoreKey() + ";;;\r\n");
				fw.write("FN:" + storeNode.getStoreKey() + "\r\n");
				fw.write("ORG:" + storeNode.getVendorName() + " Store;\r\n");
				fw.write("item1.TEL;type=pref:" + storeNode.getBusinessPhone() + "\r\n");
				fw.write("item1.X-ABLabel:Phone\r\n");
				fw.write("item2.TEL:" + storeNode.getBusinessFax() + "\r\n");
				fw.write("item2.X-ABLabel:Fax\r\n");
				// ADR fields run post-office box, extended address, street, city, region, postal
				// code, country; the two leading empty fields fill the first two.
				fw.write("item3.ADR;type=WORK;type=pref:;;"
						+ storeNode.getStreet() + ";" + storeNode.getCity() + ";"
						+ storeNode.getProvince() + ";" 
						+ storeNode.getPostalCode() + ";"
						+ storeNode.getCountry() + "\r\n");
				// Embeds the app's contact icon, re-encoded as a JPEG at quality 100.
				Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext
						.getResources(), R.drawable.ic_contact);
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				bitmapOrg.compress(Bitmap.CompressFormat.JPEG,	100, bao);
				byte[] ba = bao.toByteArray();
				// One unbroken line: a bare line break inside a vCard value would end the property.
				String photoBase64 = Base64.encodeToString(ba, Base64.NO_WRAP);
				
				fw.write("PHOTO;ENCODING=b;TYPE=JPEG:" + photoBase64 + "\r\n");
				
				 
				fw.write("END:VCARD\r\n");
				fw.close();
			} catch (IOException e) {
			    e.printStackTrace();
			    // A half-written card is not kept, so the next call writes it again.
			    closeQuietly(fw);
			    vcffile.delete();
			}
		}
		return vcffile;	    	 
	}
	
	/**
	 * Returns the absolute path of the saved store list, or null when it has not been saved;
	 * getCachedStoreList takes null to mean there is no store data.
	 */
	public String GetStoresPath() {
		String path = Environment.getExternalStorageDirectory() + "/" + FILE_PATH + "stores.xml";
		File f = new File(path);
		if (f.exists()) {
			return path;
		}
		return null;
	}
	
	public void SaveStoresContent(String strContent) {
		// clean cache & save content to file
		mCachedStoreList = null;
		// write only logs a failure, so a caller cannot tell whether the content reached the file.
		write(FILE_PATH + "stores.xml", strContent);
	}
	
	/**
	 * Reads a flag from the private "pref" file, where an absent key means not agreed.
	 * setEULAAgreed stores it with commit, which writes synchronously.
	 */
	public boolean isEULAAgreed() {
		SharedPreferences pref =mContext.getSharedPreferences("pref",
				mContext.MODE_PRIVATE);
		boolean isAgreed = pref.getBoolean("EULAAgreed_BlueLine", false);		
		return isAgreed;
	}
	
	public void setEULAAgreed() {
		SharedPreferences pref =mContext.getSharedPreferences("pref",
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean("EULAAgreed_BlueLine", true);
		editor.commit();
	}
	
	/**
	 * Each id has its own flag under "saved" + id, so id "7" uses key "saved7"; it defaults to
	 * false.
	 */
	public boolean isSavedSpecData(String id) {
		SharedPreferences pref =mContext.getSharedPreferences("pref",
				mContext.MODE_PRIVATE);
		return pref.getBoolean("saved" + id, false);
	}
	
	public void savedSpecData(String id) {
		SharedPreferences pref =mContext.getSharedPreferences("pref",
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean("saved" + id, true);
		editor.commit();
	}
	
	/**
	 * Returns null when RSSReader throws, and otherwise whatever parseMap returns.
	 */
	public Vector<SpecCategory> getCategory(String specId) {
		Vector<SpecCategory> category = null;
		try {
			category = RSSReader.sharedInstance().parseMap(specId);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return category;
	}
	
	/**
	 * Creates the per-id folder, then force-downloads the equipment feed as feed.xml and the
	 * category image map as map.xml; either failure returns null before any parsing. The folder
	 * has to exist first, because downloadFileFromUrl opens its output file directly.
	 */
	public Vector<SpecModel> prepareSaveSpecData(String strId) {
		File f = new File(Environment.getExternalStorageDirectory(), FILE_PATH + strId + "/");
		if (!f.exists())
			f.mkdirs();
		
		Boolean result = IOHelper.sharedInstance().downloadFileFromUrl("http://www.rental-host.example/equipment-list-by-manufacturer/" + strId, getSpecPath(strId, "feed.xml"), true);
		if (!result)
			return null;
		
		result = IOHelper.sharedInstance().downloadFileFromUrl("http://www.rental-host.example/api/iphone/category-image", getSpecPath(strId, "map.xml"), true);
		if (!result)
			return null;
		
		Vector<SpecModel> model = null;
		// The cat_images, model_images and pdf subfolders are created only when parseSpec does not
		// throw; any exception makes the result null.
		try {
			model = RSSReader.sharedInstance().parseSpec(strId);
			
			// create category image, model_image directory
			f = new File(Environment.getExternalStorageDirectory(), FILE_PATH + strId + "/cat_images/");
			if (!f.exists())
				f.mkdirs();
			f = new File(Environment.getExternalStorageDirectory(), FILE_PATH + strId + "/model_images/");
			if (!f.exists())
				f.mkdirs();
			f = new File(Environment.getExternalStorageDirectory(), FILE_PATH + strId + "/pdf/");
			if (!f.exists())
				f.mkdirs();
			
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	model = null;
	    }
	    return model;
	}
	
	public String getImagePath(String strId, String name) {
		// For example, strId "7" and name "a" gives
		// <storage>/Android/data/com.evtanor.rents/7/a.jpg.
		return Environment.getExternalStorageDirectory() + "/" + FILE_PATH + strId + "/" + name + ".jpg";
	}
	
	/**
	 * getPdfPath and getPdfFile name the same spot in the per-id pdf subfolder, one as a String
	 * and one as a File.
	 */
	public String getPdfPath(String strId, String name) {
		return Environment.getExternalStorageDirectory() + "/" + FILE_PATH + strId + "/pdf/" + name + ".pdf";
	}
	
	public File getPdfFile(String strId, String name) {
		return new File(Environment.getExternalStorageDirectory(), FILE_PATH + strId + "/pdf/" + name + ".pdf");
	}
	
    public String getSpecPath(String strId, String strFile) {
		return Environment.getExternalStorageDirectory() + "/" + FILE_PATH + strId + "/" + strFile;
	}  

    public String getNewsReadPath() {
		return Environment.getExternalStorageDirectory() + "/" + FILE_PATH + "news.list";
	}  
    
    /**
     * fileName is relative to the external storage root, and FileWriter replaces any existing
     * content; failures are logged, not thrown.
     */
    private void write(String fileName, String data){
    	File root = Environment.getExternalStorageDirectory();
    	BufferedWriter buf = null;
    	try {
    		File file = new File(root, fileName);
    		buf = new BufferedWriter(new FileWriter(file));          

    		buf.write(data);
    		buf.close();
    	} catch (IOException e) {
    		Log.w("eztt", e.getMessage(), e);
    		closeQuietly(buf);
    	}

    }
    
    /**
     * Returns true at once when the file exists and isForce is false. A non-200 status returns
     * false without touching the file. Any exception deletes the file, even one that existed
     * before the call, so a partial download is never left behind.
     */
    public Boolean downloadFileFromUrl(final String DownloadUrl, final String strPath, final Boolean isForce) {
    	File file = null;    	
    	InputStream is = null;
    	FileOutputStream fos = null;
    	try {
    		
    		file = new File(strPath);
    		if (!isForce && file.exists())
    			return true;
    		
			long startTime = System.currentTimeMillis();
		    Log.d("DownloadManager", "download url:" + DownloadUrl + " filename:" + strPath);
		    /* making HTTP connection */
		    HttpParams httpParameters = new BasicHttpParams();
		    // 60 s to connect, and 180 s allowed between received packets.
		    int timeoutConnection = 60000;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    int timeoutSocket = 180000;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		    HttpClient client = new DefaultHttpClient(httpParameters);
		    	String DownloadUrlNew = DownloadUrl;
		    	// Only spaces are escaped, so "a b" becomes "a%20b"; other characters are passed
		    	// to HttpGet as they are.
		    	if(DownloadUrl.contains(" "))
		    	{
		    		DownloadUrlNew = DownloadUrl.replace(" ", "%20");
		    		Log.d("Error", "url " + DownloadUrl + " has space new url:" + DownloadUrlNew);
		    	}
			    HttpGet getRequest = new HttpGet(DownloadUrlNew);
			    HttpResponse getResponse = client.execute(getRequest);
			    final int statusCode = getResponse.getStatusLine().getStatusCode();
			    if (statusCode == HttpStatus.SC_OK) {
			    	HttpEntity e = getResponse.getEntity();
			    	is = e.getContent();
			    	BufferedInputStream bis = new BufferedInputStream(is);
			    
			    	// Opening the stream truncates the file, so the old copy is lost as soon as a
			    	// 200 response arrives.
			    	fos = new FileOutputStream(file);
			    
			    	byte data[] = new byte[4096];//buffersize
			    	int count;
			    	while ((count = bis.read(data)) != -1) {
			    		fos.write(data, 0, count);
			    	} 
			    	fos.flush();
			    	fos.close();
			    	is.close();
			    
			    	Log.d("DownloadManager", "download ready in " + (System.currentTimeMillis() - startTime) + " ms");
			    	return true;
			    }
			    else
			    {
			    	return false;
			    }
			} catch (Exception e) {
				Log.d("DownloadManager", "Error: " + e + " url:" + DownloadUrl);
				closeQuietly(is);
				closeQuietly(fos);
				if (file != null) {
					file.delete();
				}
			}
    	
			return false;

    }

    /**
     * Fetches the body as a UTF-8 string, with 30-second connect and read timeouts. It returns ""
     * for a non-200 status and for any exception, so a caller cannot tell an empty body from a
     * failure.
     */
    public String downloadFileFromUrl(final String DownloadUrl) {
		URL url = null;

		try {
			// new URL checks the string's form; a malformed URL throws and the method returns "".
			url = new URL(DownloadUrl);
			long startTime = System.currentTimeMillis();

			Log.d("DownloadManager", "download url:" + url);

			HttpClient client = new DefaultHttpClient();
	        HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); //Timeout Limit
	        HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
			final HttpGet getRequest = new HttpGet(DownloadUrl);
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity e = response.getEntity();
				InputStream is = e.getContent();
				final BufferedInputStream bis = new BufferedInputStream(is);
				final StringWriter writer = new StringWriter();
				if (is != null) {
					char[] buffer = new char[1024];
					try {
						Reader reader = new BufferedReader(new InputStreamReader(
								bis, "UTF-8"));
						int n;
						while ((n = reader.read(buffer)) != -1) {
							writer.write(buffer, 0, n);
						}
					} finally {
						bis.close();
						is.close();
					}

					Log.d("DownloadManager", "download ready in "
							+ (System.currentTimeMillis() - startTime)
							+ " ms");
					return writer.toString();

				}
				return "";
			}
		} catch (IOException e) {
			Log.d("DownloadManager", "Error: " + e + " url:" + DownloadUrl);
		} catch (Exception e) {
			Log.d("DownloadManager", "Error: " + e + " url:" + DownloadUrl);
		}
		return "";
	}
    
    /**
     * Deletes the tree depth-first and then path itself. The result reflects only whether path was
     * deleted, since failures on children are ignored. When listFiles returns null, as for a plain
     * file, it returns true without deleting path.
     */
    public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				}
				else {
					file.delete();
				}
			}
		}
		return (path.delete());
	}
    
    /**
     * Returns null while stores.xml is absent. Otherwise the list is parsed once and kept; if
     * parseStore returns null, nothing is cached and null is returned, so the next call tries
     * again.
     */
    public Vector<StoreNode> getCachedStoreList() {
    	// 已经下载好xml
    	if (GetStoresPath() != null){
    		
    		if (mCachedStoreList == null) {
    			
				Vector<StoreNode> storeList = RSSReader.sharedInstance().parseStore();
				if (storeList != null) {
					mCachedStoreList = sortedStoreListWithList(storeList);
				}
    		}
    		
			return mCachedStoreList;
		} else {
			return null;
		}
    }
    
    /**
     * Gives every node, including those that getDisplayInApp filters out, the sort key "country -
     * province", such as "Canada - Ontario".
     */
    public Vector<StoreNode> sortedStoreListWithList(Vector<StoreNode> storeList) {
		Vector<StoreNode> nodeList = new Vector<StoreNode>();
		for(int idx = 0; idx < storeList.size(); ++idx) {
			StoreNode node = storeList.get(idx);
			node.setSortKeyString(node.getCountry() + " - " + node.getProvince());
			if(node.getDisplayInApp()){
				nodeList.add(node);
			}
		}
		
		// Orders the kept nodes by province, country and store key joined with no separator, so
		// province is compared first.
		Collections.sort(nodeList, new Comparator<StoreNode>() {
			@Override			
			public int compare(StoreNode obj1, StoreNode obj2) {
				return (obj1.getProvince() + obj1.getCountry() + obj1.getStoreKey()).compareTo((obj2.getProvince() + obj2.getCountry() + obj2.getStoreKey()));					
			}
		});	
		
		return nodeList;		
	}
}
