/*
 * Syncs save files between the local dataPath and an S3 bucket, using the freemium or premium
 * bucket depending on the app version, and deletes old local files. The credentials come from the
 * native library, and the S3 client is built on the first upload or download. A download compares
 * the server time with the local modified time, saves into a temp file, then renames it over the
 * local save. Errors are logged and reported through return values, never thrown to callers.
 */
package com.briderex.skate;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

class SkateDownloadManager {
	
	private final static String saveBucketFreemium = "endless_skater_freemium";
	private final static String saveBucketPremium = "endless_skater_premium";
	private final static int BUFFER_SIZE = 2048;
	private final static int connection_timeout = 7000;
	private final static int socket_timeout = 7000;
	
	private final static String backupFilename = "Backup00.bin";
	private final static String tempFilename = "file.tmp";
	
	/**
	 * Lets getCred fetch credentials and build the client only once per manager.
	 */
	private boolean gotCred = false;
	
	private String dataPath;
	private String ak;
	private String sk;
	private String saveBucket;
	
	private BasicAWSCredentials	credentials;
	private AmazonS3Client s3client;
	
	SkateDownloadManager(String dataDir)
	{
		dataPath = dataDir;
		// The bucket is fixed when the manager is created, so every later call uses the same one.
		if(SkateActivity.sActivity.isFreemiumVersion())
			saveBucket = saveBucketFreemium;
		else
			saveBucket = saveBucketPremium;
	}
	
	private void getCred()
	{
		if(!gotCred)
		{
			ak = SkateJNILib.getak(); 
			sk = SkateJNILib.getsk();
			// The 7000 ms connect and socket timeouts limit how long a failing network call
			// blocks.
			ClientConfiguration config = new ClientConfiguration().withConnectionTimeout(connection_timeout).withSocketTimeout(socket_timeout);
			credentials = new BasicAWSCredentials(ak, sk);
			s3client = new AmazonS3Client(credentials,config);
			gotCred = true;
		}
	}
	
	class DownloadResult
	{
		/**
		 * True only when the renamed file exists at the local path.
		 */
		boolean mDownloaded;
		/**
		 * True when the local copy was kept because the server copy is older.
		 */
		boolean mFileWasOlder;
	}
	
	/**
	 * download a save file from the server unless it is older than the local one; the result tells whether it was downloaded,
	 * calling function needs to handle sync of saves
	 */	
	public DownloadResult DownloadSaveFile(String remoteFilename, String localFilename, boolean test_file_date) {
		getCred();
		
		DownloadResult result=new DownloadResult();
		
		result.mDownloaded = false;
		result.mFileWasOlder = false;
		
		try {
			ObjectMetadata meta = s3client.getObjectMetadata(saveBucket, remoteFilename);
			Date serverFileDate = meta.getLastModified();
			
			File finalSave = new File(dataPath, localFilename);
			
			// lastModified returns 0 for a missing file, so no server date is before it and the
			// download always happens.
			long localModifiedDate = finalSave.lastModified();
			System.out.println("Downloading Save Game : " + remoteFilename);
			System.out.println("localModifiedDate = " + localModifiedDate);
			
			// When test_file_date is false the dates are ignored and the server copy is always
			// fetched.
			if ( test_file_date==true && serverFileDate.before( new Date(localModifiedDate) ) ) {
				// server file is older. do not download
				System.out.println("Server file is older. Using local save file.");
				result.mFileWasOlder = true;
			} else {
				System.out.println("Server file is newer. Using server file.");
				// Server is more up to date, download it.
				
				File tempSave = new File(dataPath, tempFilename);				
				// Downloading into a temp file first means a failed transfer leaves the old local
				// save in place.
				s3client.getObject(new GetObjectRequest(saveBucket, remoteFilename), tempSave);
				if(finalSave.exists()) 
					finalSave.delete();
				tempSave.renameTo(finalSave);				
				
				result.mDownloaded = false;

				if ( finalSave.exists() ) {
					result.mDownloaded = true;
					System.out.println("successfully downloaded file to " + finalSave.getAbsolutePath());
				}
				else
				{
					System.out.println("failed to rename file to " + finalSave.getAbsolutePath());
				}
			}
		} catch (AmazonClientException ace) {
			System.out.println("DownloadSaveFile failed " + ace);
		} catch (Exception e) {
			System.out.println("DownloadSaveFile exception " + e);
			e.printStackTrace();
		}
		
		// When an exception is caught, both flags are false.
		return result;
	}
	
	public boolean UploadSaveFile(String localFilename, String remoteFilename)
	{
		boolean result=false;
		
		getCred();
		
		try
		{
			// check if save file exists
			File saveFile = new File(dataPath, localFilename);
			if (saveFile.exists()){
				System.out.println("File Exists : " + saveFile.getPath());
		  		}else{
		  			System.out.println("File DOESN'T Exist : " + localFilename);
		  	}
			
			// Reached even when the local file is missing; any failure is caught and leaves the
			// result false.
			s3client.putObject(saveBucket, remoteFilename, saveFile);
			
			result=true;
		}
		catch (AmazonClientException ace)
		{
			System.out.println("UploadSaveFile failed " + ace);
		}
		catch(Exception e)
		{
			System.out.println("UploadSaveFile exception " + e);
			e.printStackTrace();
		}
       return result;
	}
	
	public boolean DeleteSaveFile(String filename)
	{
		boolean result=false;
		try
		{
			// The caller passes the name without extension; ".bin" is added here and in
			// CompareSaveFileToModifiedDate.
			String saveFilename = filename +".bin";
			
			// create a save file in the appropriate directory
			File saveFile = new File(dataPath, saveFilename);
			
			// delete the file
			if ( saveFile.exists() )
				saveFile.delete();
			
			result = true;
		}
		catch (AmazonClientException ace)
		{
			System.out.println("DeleteSaveFile failed " + ace);
		}
		catch(Exception e)
		{
			System.out.println("DeleteSaveFile exception " + e);
			e.printStackTrace();
		}
       return result;
	}
	
	/**
	 * Returns Date.compareTo of the local file time against modified_date: negative if older, 0 if
	 * equal, positive if newer. It returns −1 when the file is missing, so a missing file counts
	 * as older.
	 */
	public int CompareSaveFileToModifiedDate(String filename, Date modified_date)
	{
		int result=0;
		String saveFilename = filename +".bin";
		
		// create a save file in the appropriate directory
		File saveFile = new File(dataPath, saveFilename);
		if ( saveFile.exists() ) 
		{
			long savefile_time = saveFile.lastModified();
			Date date = new Date(savefile_time);
			result = date.compareTo(modified_date);
		}
		else
		{
			result=-1;
		}
       return result;
	}

	public void RemoveFilesWithExtOlderThan(String target_ext, int days)
	{
		GenericExtFilter filter = new GenericExtFilter(target_ext);

        File dir = new File(dataPath);

        if (!dir.isDirectory())
        {
            System.out.println("Directory does not exists : " + dataPath);
        }
        else
        {
	        String[] list = dir.list(filter);

	        if (list.length == 0)
	        {
	            System.out.println("no files end with : " + target_ext);            
	        }
	
	        else
	        {
		        for (String file : list)
		        {
		            String temp=new StringBuffer(dataPath).append(File.separator).append(file).toString();
		            System.out.println("file : " + temp);
		            
					File saveFile = new File(temp);
					long savefile_time = saveFile.lastModified();
					Date current_date = new Date();
					// 24L forces long math so large day counts do not overflow int. For example,
					// days = 7 gives a cutoff 604,800,000 ms before now.
					long cutoff_time = current_date.getTime() - 24L * 3600 * 1000 * days;
					
					// Only files modified strictly before the cutoff are deleted.
					if ( cutoff_time > savefile_time )
					{
						saveFile.delete();
					}
		        }
	        }
        }
	}
	public class GenericExtFilter implements FilenameFilter {
		 
	    private String ext;
	 
	    public GenericExtFilter(String ext) {
	        this.ext = ext;
	    }
	 
	    public boolean accept(File dir, String name) {
	        // This is a plain suffix match, so ".bin" also matches "Backup00.bin" and "x.bin", and
	        // matching is case-sensitive.
	        return (name.endsWith(ext));
	    }
	}
}
