/*
 * Reads metadata and embedded pictures from audio files with MediaMetadataRetriever, looks up
 * album art and image thumbnails through MediaStore, downsamples image files, and uploads decoded
 * bitmaps into OpenGL ES textures. The MediaStore lookups read the Context stored by setContext.
 * Decoded images pass through the shared volatile fields m_bitmap and mState. TextureDecodingStart
 * sets Process and starts a loader thread that fills m_bitmap and then sets Ready. The caller
 * polls isReady_TD, then uploads with getTextureID_TD or updateTexture on a thread with a current
 * GL context. LoadImagebyIDTexture runs the same kind of load as an AsyncTask whose result
 * callback uploads into the caller's texture and sets _isAlbumArt.
 */
package com.example.musictrack_plugin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class Thumbnail
{
    /**
     * Gates every Log.d call in the class; while it is false, no debug string is built.
     */
    private boolean DEBUG = false;
    private String LOGTAG = "UnityPlug";
    MediaMetadataRetriever metaRetriever;
    byte art[];
    /**
     * Get_AlbumInfo and Get_AlbumArt overwrite these fields, and the getters return what the last
     * call stored. A field is null before any call, or when the file lacks that tag.
     */
    String title;
    String album;
    String artist;
    String genre;
    String duration;
    
    Context context;
    
    /**
     * It must run before any method that queries the content resolver, since those read this
     * context.
     */
    public void setContext(Context context)
    {
    	this.context = context;
    }

    /**
     * Opens the URI string through the content resolver and decodes the stream into a bitmap. A
     * missing file is only printed, and any other exception yields null.
     */
    private Bitmap createBitmap(String path)
    {
        try {
            ContentResolver cr = context.getContentResolver();
            InputStream in = null;
            try {
                in = cr.openInputStream(Uri.parse(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Each call replaces all five metadata fields. Duration is the retriever's string in
     * milliseconds. An invalid path makes setDataSource throw, and that exception reaches the
     * caller.
     */
    public void Get_AlbumInfo(String mp3Path)
    {
    	metaRetriever = new MediaMetadataRetriever();
    	metaRetriever.setDataSource(mp3Path);
    	title = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    	album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
    	artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    	genre = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
    	duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    	// release is declared to throw IOException, so it is wrapped, and the fields are already
    	// set before it runs.
    	try { metaRetriever.release(); } catch (IOException e) { }
    }
    
    public String Get_title()
    {
    	return title;
    }
    
    public String  Get_album()
    {
    	return album;
    }
    
    public String Get_artist()
    {
    	return artist;
    }
    
    public String Get_genre()
    {
    	return genre;
    }
    
    public String Get_duration()
    {
    	return duration;
    }

    /****************************************
     *  Get_AlbumArt 
     *  Album Art, Album , Artist, Genre 
    ****************************************/
    public Bitmap Get_AlbumArt(String mp3Path)
    {
    	metaRetriever = new MediaMetadataRetriever();
    	metaRetriever.setDataSource(mp3Path);
    	if(DEBUG) Log.d(LOGTAG, "AlbumArt 0");
    	art = metaRetriever.getEmbeddedPicture();
    	if(DEBUG) Log.d(LOGTAG, "AlbumArt 1"+art.length);
    	Bitmap songImage = (art == null) ? null : BitmapFactory
    	        .decodeByteArray(art, 0, art.length);
    	if(DEBUG) Log.d(LOGTAG, "AlbumArt 2");
    	album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
    	artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    	genre = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
    	try { metaRetriever.release(); } catch (IOException e) { }
    	if(DEBUG) Log.d(LOGTAG, "AlbumArt 3");
    	return songImage;
    }

        public Bitmap getArtWork(String path)
        {      
        	Bitmap albumArt = null;

        	String[] cursor_cols =
               { MediaStore.Audio.Media.ALBUM_ID };

            String where = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " +
                           MediaStore.Audio.Media.DATA + " = ?";
            
            if(DEBUG) Log.d(LOGTAG, "Where :"+where);

            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    cursor_cols, where, new String[] { String.valueOf(path) }, null);
            
            if(DEBUG) Log.d(LOGTAG, "Cursor count:"+cursor.getCount());

            if ((cursor != null) && (cursor.getCount() > 0))
            {
            	if(DEBUG) Log.d(LOGTAG, "AlbumArt 0");
                cursor.moveToFirst();
                if(DEBUG) Log.d(LOGTAG, "AlbumArt 1");
                Long album_id =
                        cursor.getLong(cursor.getColumnIndexOrThrow
                                (MediaStore.Audio.Media.ALBUM_ID));
                if(DEBUG) Log.d(LOGTAG, "AlbumArt 2");
                Uri sArtworkUri =
                        Uri.parse("content://media/external/audio/albumart");
                if(DEBUG) Log.d(LOGTAG, "AlbumArt 3");
                Uri albumArtUri =
                        ContentUris.withAppendedId(sArtworkUri,
                                album_id);
                if(DEBUG) Log.d(LOGTAG, "AlbumArt 4");
                // The cursor is closed as soon as the id has been read; the else branch closes it
                // when it is empty.
                cursor.close();
                if(DEBUG) Log.d(LOGTAG, "AlbumArt 5");
                ContentResolver res = context.getContentResolver();
                if(DEBUG) Log.d(LOGTAG, "AlbumArt 6");
                InputStream in;
                try {
                    in = res.openInputStream(albumArtUri);
                    if(DEBUG) Log.d(LOGTAG, "AlbumArt 7");
                    albumArt = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (cursor != null)
            {
            	cursor.close();
            }
            return albumArt;
        }

    /**
     * Uses LIKE with the path as the pattern, so % and _ in a path act as wildcards. The _ID of
     * the first matching audio row is returned.
     */
    private long getAudioIdFromFilePath(String filePath) 
    {
        long audioId;
        if(DEBUG) Log.d(LOGTAG,"Loading file " + filePath);

        Uri audiosUri = MediaStore.Audio.Media.getContentUri("external");
        if(DEBUG) Log.d(LOGTAG,"audiosUri = " + audiosUri.toString());

        String[] projection = {MediaStore.Audio.Media._ID};
        
        Cursor cursor = context.getContentResolver().query(audiosUri,
         projection, MediaStore.Audio.Media.DATA + " LIKE ?", new String[] { filePath }, null);
        
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);

        audioId = cursor.getLong(columnIndex);
        if(DEBUG) Log.d(LOGTAG,"Video ID is " + audioId);

        cursor.close();
        return audioId;
    } 
    
    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with a sample
     * size of longest side divided by pi_iSize. For example, 4000x3000 with pi_iSize 500 gives
     * 4000/500 = 8, so each side shrinks to about 500x375.
     */
    Bitmap getPreviewFromPath(String pi_strPath, int pi_iSize)
    {
        File oPath = new File( pi_strPath );

        Bitmap oRet = null;
        BitmapFactory.Options oOpts = null;

        if (oPath != null)
        {
            // Fill input bitmap criteria
            oOpts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating pixels. Both stay -1 when the file is not a decodable image.
            oOpts.inJustDecodeBounds = true;

            // Get input size
            BitmapFactory.decodeFile( 
                oPath.getPath( ), oOpts );

            // Checks if we have a valid size, i.e. a picture
            if( (oOpts.outWidth == -1) ||
                (oOpts.outHeight == -1) )
            {
                // No picture, return
                return ( oRet );
            }

            // Calculate longest size
            int iBiggestSize = oOpts.outHeight > 
                oOpts.outWidth ? oOpts.outHeight : oOpts.outWidth;

            // Calculate sample size
            int iSampleSize = iBiggestSize / pi_iSize;

            // Fill conversion criteria
            oOpts = new BitmapFactory.Options( );
            // A fresh Options object leaves inJustDecodeBounds false, so this decode returns
            // pixels. The sample comes from integer division, so a longest side of 1000 with size
            // 96 gives 10.
            oOpts.inSampleSize = iSampleSize;

            // Perform sample conversion
            oRet = BitmapFactory.decodeFile( 
                oPath.getPath( ), oOpts );
        }
        return( oRet );
    }

    /**
     * Works like getPreviewFromPath, but takes a file: URI and targets THUMBNAIL_SIZE. new
     * File(URI) throws IllegalArgumentException for a URI that is not an absolute file: URI.
     */
    Bitmap getPreviewFromUri(URI pi_oUri)
    {
        File oPath = new File( pi_oUri );

        Bitmap oRet = null;
        BitmapFactory.Options oOpts = null;

        if (oPath != null)
        {
            // Fill input bitmap criteria
            oOpts = new BitmapFactory.Options();
            oOpts.inJustDecodeBounds = true;

            // Get input size
            BitmapFactory.decodeFile( 
                oPath.getPath( ), oOpts );

            // Checks if we have a valid size, i.e. a picture
            if( (oOpts.outWidth == -1) ||
                (oOpts.outHeight == -1) )
            {
                // No picture, return
                return ( oRet );
            }

            // Calculate longest size
            int iBiggestSize = oOpts.outHeight > 
                oOpts.outWidth ? oOpts.outHeight : oOpts.outWidth;

            // Calculate sample size
            int iSampleSize = iBiggestSize / THUMBNAIL_SIZE;

            // Fill conversion criteria
            oOpts = new BitmapFactory.Options( );
            oOpts.inSampleSize = iSampleSize;

            // Perform sample conversion
            oRet = BitmapFactory.decodeFile( 
            		oPath.getPath( ), oOpts );
        }

        return( oRet );
    }
    
    // Takes the numeric image id as a string, not a file path.
    Bitmap getThumbnailFromPath(String pi_strImageId, int pi_iSize)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inDither = true;
        // Uses a fixed sample of 6 and 16-bit RGB_565 pixels for the request.
        opts.inSampleSize = 6;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        
        // parseInt throws NumberFormatException for non-numeric text or values outside int range,
        // and the result is widened to long for the MediaStore call.
        long id = Integer.parseInt(pi_strImageId);

        ContentResolver crThumb = context.getContentResolver();
        return MediaStore.Images.Thumbnails.getThumbnail(crThumb, id,
                MediaStore.Images.Thumbnails.MICRO_KIND, opts);
    }

    /**
     * Looks up the image row whose DATA column equals the path exactly and returns its MICRO_KIND
     * thumbnail. It returns null when no row matches. The cursor is closed on both branches.
     */
    private Bitmap getThumbnail(String path) 
    {
        long imageId = 0L;
        Bitmap bit=null;

        Cursor cursor =  context.getContentResolver().query( 
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=?",  
                new String[] {path}, null);  
        
        if (cursor!=null&&cursor.moveToFirst()) 
        { 
            imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            bit = MediaStore.Images.Thumbnails.getThumbnail( 
            		context.getContentResolver(), imageId,
                MediaStore.Images.Thumbnails.MICRO_KIND, null); 
        } 
        else if (cursor != null)
        {       
        	cursor.close();
        }
        return bit;
    } 

    public void createThumbnailByteT(String strPath, int TSize)
    {
    	if(DEBUG) Log.d(LOGTAG, "THUMB : create Test ");

    }
    
    /**
     * Returns the micro thumbnail of the image at strPath as JPEG bytes, or null when MediaStore
     * has no row for that path.
     */
    public byte[] createThumbnailByte(String strPath, int TSize)
    {
    	if(DEBUG) Log.d(LOGTAG, "THUMB : create 0 ");
        if(DEBUG) Log.d(LOGTAG, "THUMB : create 1 ");
        Bitmap bitmap = getThumbnail(strPath);
        if(DEBUG) Log.d(LOGTAG, "THUMB : create 2 ");
        // A path with no image row has no thumbnail to compress.
        if (bitmap == null) return null;
                   
     
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if(DEBUG) Log.d(LOGTAG, "THUMB : create 3 ");
        // Quality 100 keeps the JPEG re-encode as close as the format allows to the decoded
        // thumbnail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);       
        if(DEBUG) Log.d(LOGTAG, "THUMB : create 4 ");
        return stream.toByteArray();
    }
    
    /**
     * Sample size used by loadSongArtWorkLocal. TextureDecodingStart sets it; 1 decodes at full
     * size and 2 halves each side.
     */
    int inSamples = 1;
    /**
     * Returns the smallest power of two that brings both sides within the request. For example,
     * 3000x2000 with 500x500 tries 1, 2 and 4, where 3000/4 = 750 is still too tall, then stops at
     * 8 (375x250). If the bounds decode failed, the sides are -1, the loop never runs and the
     * result is 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Double the sample size until both sides fit the requested size
            while ((height / inSampleSize) > reqHeight
                    || (width / inSampleSize) > reqWidth) 
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Bounds-only pass first, then a full decode at the power-of-two sample, so neither side
     * exceeds reqSide. A 3000x2000 file with reqSide 500 comes back at 375x250.
     */
    public Bitmap decodeFile(String filePath, int reqSide) {
     BitmapFactory.Options opt = new BitmapFactory.Options();

     opt.inJustDecodeBounds = true;
     BitmapFactory.decodeFile(filePath, opt);

     int sampleSize = calculateInSampleSize(opt, reqSide, reqSide);

     opt = new BitmapFactory.Options();

     opt.inSampleSize = sampleSize;

     return BitmapFactory.decodeFile(filePath, opt);
    }
    
    // Longest side for getPreviewFromUri, that of MediaStore's MICRO_KIND thumbnails.
    private int THUMBNAIL_SIZE = 96;
    
    /**
     * Ready means idle or finished, and Process means a load is running.
     */
    public enum State {Ready, Process, ProcessEnd};
    /**
     * Written by loader threads and read by pollers on other threads, so it is volatile.
     */
    volatile State mState = State.Ready;
    
    public boolean isReady_TD()
    {
    	return (mState == State.Ready);
    }
    
    public boolean isProcessEnd_TD()
    {
    	return (mState == State.ProcessEnd);
    }
    
    /**
     * When a bitmap is present, each call generates a new texture name, binds it on unit 0 and
     * uploads m_bitmap into it; otherwise it returns -1. GL calls only work on a thread with a
     * current GL context.
     */
    public int getTextureID_TD()
    {
    	
        if(m_bitmap == null)
        {
        	m_textureId = -1;
        }else
        {
            int[] textures = new int[1];
            if(DEBUG) Log.d(LOGTAG, "Bitmap copy buffer2");
            GLES20.glGenTextures(1,textures, 0);
            if(DEBUG) Log.d(LOGTAG, "Bitmap copy buffer3");
            m_textureId = textures[0];
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_textureId); 
        
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m_bitmap, 0);
        
            if(DEBUG) Log.d(LOGTAG, "texture id returned: " + m_textureId);
        }
       
        return m_textureId;
    }
    
    public void setStateReady_TD()
    {
    	mState = State.Ready;
    	
    }

    /**
     * Sets Process before anything else, so a poll right after this call cannot see the previous
     * Ready. It records the sample size and whether imagePath is a URL, then returns once the
     * loader thread has started.
     */
    public void TextureDecodingStart(int ID, String imagePath, int inS, boolean b_url )
    {
    	mState = State.Process;
    	inSamples = inS;
    	textureID = ID;
    	is_url = b_url;
    	try {
			// TextureDecodingProcess declares IOException, so the call is wrapped; the exception
			// is only printed.
			TextureDecodingProcess(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}	
    }

      /**
       * Written by the starting thread before the loader thread starts, and read by that loader
       * thread.
       */
      String m_imagePath;
      /**
       * Set by loader threads and read by GL upload calls on other threads, so it is volatile.
       */
      volatile Bitmap m_bitmap;
      int textureID;
      int m_width, m_height;
      int m_textureId;
      boolean is_url = false;
      /**
       * Starts a maximum-priority thread that decodes m_imagePath into m_bitmap and finally sets
       * mState to Ready.
       */
      public void TextureDecodingProcess(String strPath) throws IOException
      {
  	    m_imagePath = strPath;
  	    Thread loaderThread;
  	  	 loaderThread = new Thread(new Runnable(){
  			            public void run() {
  			            	loadImageReturnTexturePtr();
  			            }
  			        });
  		loaderThread.setPriority(Thread.MAX_PRIORITY);
  		loaderThread.start();
      }
      /**
       * Same decode, run on the calling thread; it leaves mState at Ready when it returns.
       */
      public void TextureDecoding(String strPath)
      {
  	    m_imagePath = strPath;

  	  	loadImageReturnTexturePtr();
      }
      
      /**
       * Downloads and decodes an image over HTTP, blocking until done. MalformedURLException and
       * connection failures are IOExceptions, so both yield null.
       */
      public Bitmap getBitmapFromURL(String src) {
          try {
              URL url = new URL(src);
              HttpURLConnection connection = (HttpURLConnection) url.openConnection();
              connection.setDoInput(true);
              connection.connect(); 
              InputStream input = connection.getInputStream();
              Bitmap myBitmap = BitmapFactory.decodeStream(input);
              input.close();
              connection.disconnect();
              return myBitmap;

          } catch (IOException e) {
              return null;
          }
      }

      /**
       * Picks the network or embedded-art decode from is_url and stores the result in m_bitmap,
       * null on failure.
       */
      public void loadImageReturnTexturePtr()
      {
		  Bitmap bitmap;	
		  if(is_url)
			  bitmap = getBitmapFromURL(m_imagePath);
		  else
  				bitmap = loadSongArtWorkLocal(m_imagePath);

		  if(bitmap == null)
	      { 
			  m_bitmap = null;
	      } else
		  {  
		   m_bitmap = bitmap;	
		  }
  	
		  // Ready is written after m_bitmap, so a thread that sees Ready through the volatile
		  // field also sees the new bitmap.
		  mState = State.Ready;
      }

      /**
       * Uploads m_bitmap into the texture name the caller already owns. It returns 0 on upload and
       * -1 when there is no bitmap.
       */
      public int updateTexture(int textureId)
      {
    	int l_ret = 0;
    	  
      	if(DEBUG) Log.d("Unity", "-->updateTexture in ");
    	if(m_bitmap != null)
		{
	      	if(DEBUG) Log.d("Unity", "-->updateTexture "+textureId);
	  		
	  		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m_bitmap, 0);
		    
		}else{
			l_ret = -1;
		}
    			    	
	    return l_ret;
      }

      /**
       * Bundles the texture name, audio path and sample size handed to LoadImage.
       */
      class arg
      {
    	  int ID;
    	  String path;
    	  int inS;
      };
      
      /**
       * -1 while a LoadImage task is running or after one found no art, and 0 once its art has
       * been uploaded.
       */
      int _isAlbumArt;
      
      /**
       * Sets Process and -1 before starting the task, so pollers wait for onPostExecute.
       * AsyncTask.execute is meant to be called from the main thread.
       */
      public void LoadImagebyIDTexture(int ID, String path, int inS)
      {
    	if(DEBUG) Log.d("Unity", "-->LoadImagebyIDTexture ");
    	mState = State.Process;
      	_isAlbumArt = -1;
      	arg l_arg =  new arg();
      	l_arg.ID = ID;
      	l_arg.path =  path;
      	l_arg.inS =  inS;
      	new LoadImage().execute(l_arg);
      	
      	if(DEBUG) Log.d("Unity", "-->LoadImagebyIDTexture end ");
      }

      /**
       * Reports from m_bitmap, not _isAlbumArt: 0 when a decoded bitmap is held, -1 otherwise.
       */
      public int existAlbumArt()
      {
    	if(DEBUG) Log.d("Unity", "-->exitAlbumArt ");
        return (m_bitmap == null) ? -1 : 0;

      }
      
      /**
       * doInBackground runs on a worker thread and onPostExecute on the main thread, which
       * receives its returned bitmap.
       */
      class LoadImage extends AsyncTask<Object, Void, Bitmap> {
    	  arg m_arg;

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			byte[] l_art=null;
			m_arg = (arg)params[0];
			// A load that finds no picture keeps no image from an earlier one.
			m_bitmap = null;
			if(DEBUG) Log.d("Unity", "-->doInBackground "+m_arg.path);
      	    MediaMetadataRetriever l_metaRetriever = new MediaMetadataRetriever();
      	    // An unreadable path ends the task with no picture, so onPostExecute still runs.
      	    try {
      	    l_metaRetriever.setDataSource(m_arg.path);
      	    } catch (Exception e) {
      	    	try { l_metaRetriever.release(); } catch (IOException e2) { }
      	    	return bitmap;
      	    }
      	    l_art = l_metaRetriever.getEmbeddedPicture();
      	    try { l_metaRetriever.release(); } catch (IOException e) { }
      	    if(l_art != null)
         	{
      		  BitmapFactory.Options options = new BitmapFactory.Options();
                 // For example, inS 2 halves each side of the embedded picture, giving a quarter
                 // of the pixels.
                 options.inSampleSize = m_arg.inS;
                 m_bitmap = BitmapFactory.decodeByteArray(l_art, 0, l_art.length, options);
      			 bitmap = m_bitmap;
         	}
      		
			return bitmap;
		}
		 @Override
		    protected void onPostExecute(Bitmap result) {
			 if(DEBUG) Log.d("Unity", "-->onPostExecute bitmap "+result);
		         if(result != null)
		         {
		        	 if(DEBUG) Log.d("Unity", "-->onPostExecute bitmap "+m_arg.ID);
		      		// Uploads into the caller's texture name, which requires a current GL context
		      		// on the thread running this callback.
		      		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_arg.ID);
				    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m_bitmap, 0);
				    _isAlbumArt= 0;
		         }else
		         {
		        	 _isAlbumArt = -1;
		         }
				// Set last, so a poller that sees Ready also sees the final _isAlbumArt.
				mState = State.Ready;
				 if(DEBUG) Log.d("Unity", "-->onPostExecute bitmap end");
		     }
	}
 
      /**
       * Decodes the embedded picture of the audio file at the inSamples sample size. It returns
       * null for a null path, an unreadable file or a file without a picture.
       */
      public Bitmap loadSongArtWorkLocal(String path)
      {
    	  if(DEBUG) Log.d(LOGTAG, "DSM AlbumArt 1"+path);
    	  Bitmap bitmap = null;
    	  if(path != null)
    	  { 
	    	  byte[] l_art=null;
	  		  BitmapFactory.Options options = new BitmapFactory.Options();
	          MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
	          try{
	        	    mediaRetriever.setDataSource(path);
	        	  
	          }catch(Exception e)
	          {
	        	  if(DEBUG) Log.d("Unity", "DSM Extractor file open error");
        		  try { mediaRetriever.release(); } catch (IOException e2) { }
        		  return bitmap;
	          }
      	    
	    	  l_art = mediaRetriever.getEmbeddedPicture();
	         try { mediaRetriever.release(); } catch (IOException e) { }
	    	    if(l_art != null)
	        	{
		           options.inSampleSize = inSamples;
		           bitmap = BitmapFactory.decodeByteArray(l_art, 0, l_art.length, options);
	        	} 
    	    }
    	   return bitmap;
    	  
      }

    /**
     * Returns the external storage directory when it is mounted, and the system root directory
     * otherwise.
     */
    public String GetExternalRootPath( )
    {
        String      l_strExternalStorageDirectory = "";
        
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))    
        
        {
        	if(DEBUG) Log.d("mstag", "sdcard unmounted");
        	
        	l_strExternalStorageDirectory += android.os.Environment.getRootDirectory().getAbsolutePath();
        }else
        {		
        	if(DEBUG) Log.d("mstag", "sdcard mounted");
        	l_strExternalStorageDirectory += android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        
        return( l_strExternalStorageDirectory );
    }

	/**
	 * Reads the DATA path of the image row with id 1 and turns it into a file Uri.
	 */
	void UriToPath() {
		Cursor c = context.getContentResolver().query(Uri.parse("content://media/external/images/media/1"), null,
				null, null, null);

		// A new cursor starts before the first row, so moveToNext lands on the first row.
		c.moveToNext();

		String path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));

		Uri u = Uri.fromFile(new File(path));
		c.close();
	}

	void PathToUri(String path) {
		Uri uri = Uri.parse(path);
		String filePath = uri.getPath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + " = ?", new String[] { String.valueOf(filePath) }, null);
		cursor.moveToNext();
		int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		cursor.close();

		Uri uri2 = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}
}
