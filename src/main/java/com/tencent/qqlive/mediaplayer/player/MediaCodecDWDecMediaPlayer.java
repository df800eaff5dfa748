/*
 * Plays video through the platform MediaCodec decoder, which renders straight into a Surface taken
 * from the view, while a native player (decPlayer) supplies stream parameters and codec config
 * data and paces each frame. Compressed frames arrive through onVideoStreamDataV2 on the caller's
 * thread and pass to dealVideoStreamData, which queues each frame into the codec and drains one
 * output buffer. Before rendering that buffer, it asks native code how long to wait. Decoder
 * failures are not handled inline: they set decoderError and post a message to a private
 * HandlerThread, which reports to decoderCallback and stops playback. View swaps and stops
 * coordinate with the decode path through two one-element boolean arrays, viewChanging and
 * videoRendering, that serve as both flags and monitors. Native events arrive in onEvent, which
 * moves playerState and forwards them to the callback.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.utils.CpuUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.wrapper.DebugConfig;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * The static decoderErrorCount is shared by every instance, so timeout failures in one session can
 * block hardware decoding in later ones until completions lower it again.
 */
public class MediaCodecDWDecMediaPlayer extends BaseMediaPlayer
{
    /**
     * Runs on decodeThread's looper, so error reporting and teardown happen off the thread that
     * feeds frames into dealVideoStreamData.
     */
    private class InternalHandler extends Handler
    {
        public InternalHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) 
        {
            switch(msg.what)
            {
                case INTERNAL_MSG_EXC_CAUGHT:
                // A report that arrives after a stop is dropped, so a late error from the data
                // thread cannot stop twice or fire the callback again.
                if (playerState == PlayerState.STOPPED)
                {
                    Logger.log(FILE_NAME, 0, 20, CLOGTAG, "msg coming: INTERNAL_MSG_EXC_CAUGHT, state error: "+playerState);
                    break;
                }
			
                    Logger.log(FILE_NAME, 0, 20, CLOGTAG, "msg coming: INTERNAL_MSG_EXC_CAUGHT...");
			
                    // Only arg2 values 8 (input dequeue timeouts) and 9 (output dequeue timeouts)
                    // raise the shared counter. Exception-driven reports (arg2 1 and 4 to 7) do
                    // not. clamp keeps the counter in 0..3, and initDecoder refuses with -9 once
                    // it reaches 3; for example, three timeout sessions in a row disable this
                    // player until EV 1 completions bring the count down.
                    if(8 == msg.arg2||9 == msg.arg2)
                    {
                        decoderErrorCount++;
                        decoderErrorCount = clamp(0, 3, decoderErrorCount);
                    }
			
                    if(decoderCallback != null)  
                    {  
                        // arg1 (57 or 58 as posted here) is forwarded as the event code and arg2
                        // as its detail; the position is read before stopInternal changes any
                        // state.
                        decoderCallback.onEvent(msg.arg1, null, getCurrentPosition(), msg.arg2);
                    }
			
                    // stopInternal sets STOPPED, which makes later frames return -6 and breaks the
                    // input retry loop in dealVideoStreamData.
                    stopInternal(); 
                    break;
                case INTERNAL_MSG_RELEASE_VIDEO:
                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "msg coming: INTERNAL_MSG_RELEASE_VIDEO...");
                    // Releases the codec and clears timestampQueue on the decode thread.
                    releaseCodec();
                    break;
                    
                case INTERNAL_MSG_STOP_VIDEO:
                    releaseAudioDecoder();
                    releaseDecoderResources();
                    releaseSurface();
                    break;
                default:
                    Logger.log(FILE_NAME, 0, 20, CLOGTAG, "msg coming: unknown="+msg.what);
                    break;
            }
        }
    }
	
    private static final String             FILE_NAME                      = "MediaCodecDWDecMediaPlayer.java";

    private static final String             CLOGTAG                        = "HA_MediaCodec_Video";

    private static final String             DEGTAG                     = "MediaPlayerMgr";

    /**
     * Dequeue timeouts in microseconds: 10 ms as the base, raised to 200 ms once consecutive
     * timeouts pass half of their limit.
     */
    private static final int                OUTPUT_TIMEOUT_US = 10000;
    private static final int                INPUT_TIMEOUT_US = 10000; 

    /**
     * Message codes private to InternalHandler; they only need to differ from each other.
     */
    private static final int                INTERNAL_MSG_EXC_CAUGHT = 4660;
    private static final int                INTERNAL_MSG_RELEASE_VIDEO = 4661;
    private static final int                INTERNAL_MSG_STOP_VIDEO = 4662;
	
    /**
     * Raised by timeout errors (EXC_CAUGHT with arg2 8 or 9), lowered by one on each completion
     * event (1), and clamped to 0..3.
     */
    public static int                          decoderErrorCount   = 0;
    private Handler           handler                      = null;

    private MediaCodec                      codec                              = null;
    private ByteBuffer[]                    inputBuffers                 = null;        
    /**
     * Stays true until the first buffer is queued. Until then, a failed input dequeue does not try
     * to drain output, and a frame carrying flag 0x10 does not flush the codec.
     */
    private Boolean                        firstInputPending     = true;
    /**
     * Set again by each successful createDecoder, so every new codec instance goes through the
     * key-frame gate in dealVideoStreamData.
     */
    private Boolean                        waitingForKeyFrame  = true;

    /**
     * Holds the pts of each frame queued into the codec. drainOutputBuffer pops entries by output
     * presentation time, renderFrame routes skipped frames through it, and it is cleared on flush,
     * release and codec rebuild.
     */
    private TimestampQueue    timestampQueue    = new TimestampQueue(); 	

    private Surface                          videoSurface                 =  null;   
    /**
     * Set before each error message is posted. While it is true, dealVideoStreamData returns -5
     * without touching the codec; stop and stopInternal clear it.
     */
    private Boolean                        decoderError          =   false;                      
    /**
     * Written by updateVideoView under the object lock and consumed by dealVideoStreamData, which
     * rebuilds or destroys the codec on a later frame.
     */
    private Boolean                        needChangeView        =   false;
    private HandlerThread              decodeThread                  = null;
    /**
     * These adaptive timeouts and their consecutive-failure counters are reset when a codec is
     * rebuilt, flushed or recreated inside dealVideoStreamData.
     */
    private long               inputTimeoutUs                       =   INPUT_TIMEOUT_US;
    private long               outputTimeoutUs                      =   OUTPUT_TIMEOUT_US;
    private int                             inputTimeoutCount       =   0; 
    private int                             outputTimeoutCount    =   0;  

    /**
     * Each array acts both as a flag and as the monitor guarding it. viewChanging holds incoming
     * frames while updateVideoView swaps the surface; videoRendering lets stop wait until a frame
     * already in flight finishes.
     */
    private boolean[]                viewChanging             = new boolean[]{false};
    private boolean[]                videoRendering             = new boolean[]{false};

    public MediaCodecDWDecMediaPlayer(Context context, int playerHandle, IVideoViewBase view,
            DecoderCallBack decoderCallback, int deviceLevel, int decodeFormats) 
    {
        super(context, playerHandle, decoderCallback, deviceLevel, decodeFormats); 
        // The thread is started here and quit by reset or by the release runnable, so after a
        // reset this instance has no live looper for handler.
        decodeThread = new HandlerThread("TxVMediaCodecIntern");
        decodeThread.start(); 

        videoView = view;

        // Messages sent from the data thread are handled in order on decodeThread.
        handler = new InternalHandler(decodeThread.getLooper());
    }

    /**
     * Returns -7 for no view or no valid surface, -8 below 320x240, -9 after three counted errors,
     * -3 if the view throws, -2 if MediaCodec is absent, -5 if the codec cannot be built, and -1
     * on native or unknown failures. On success it returns 4 whenever super.initDecoder is
     * non-negative; otherwise it returns super's negative code.
     */
    @Override
    public int initDecoder()
    {
        int ret = 0;
        if(null == videoView)
        {
            Logger.log(FILE_NAME, 0, 40,
                    DEGTAG,
                    "initDecoder view is null ");

            return -7;
        }

        // The gate is on pixel count, 76800: 480x160 passes, while 320x180 (57600) returns -8.
        if((videoWidth * videoHeight < 320 * 240))
        {
            Logger.log(FILE_NAME, 0, 20, CLOGTAG, "Not HD movie!! no need use HA :) w="+videoWidth+", h="+videoHeight);
            return -8;
        }

        if(decoderErrorCount >= 3)
        {
            Logger.log(FILE_NAME, 0, 20, CLOGTAG, "Too many buffer errors!! No more HW try...");
            return -9;
        }

        int viewWidth = 0;
        int viewHeight = 0;
        try {

            videoView.chooseDisplayView(2);

            viewWidth = videoView.getViewWidth();
            viewHeight = videoView.getViewHeight();

            // Three render object kinds are accepted, and a SurfaceTexture is wrapped in a new
            // Surface. Any other object leaves videoSurface unchanged, and the validity check
            // below then decides.
            Object obj = videoView.getRenderObject();
            if((obj!=null) && (obj instanceof SurfaceHolder))
            {
                SurfaceHolder surfaceHolder = (SurfaceHolder)obj;
                videoSurface = surfaceHolder.getSurface();
            }else if((obj!=null) && (obj instanceof SurfaceTexture))
            {
                SurfaceTexture surfaceTexture = (SurfaceTexture)obj;
                videoSurface = new Surface(surfaceTexture);			
            }else if((obj!=null) && (obj instanceof Surface))
            {
                videoSurface = (Surface)obj;			
            }

        } 
        catch (Exception e) 
        {
            Logger.log(DEGTAG, e);	
            return -3;	
        }

        Logger.log(FILE_NAME, 0, 40, DEGTAG, "initDecoder "
                + "width: " + videoWidth
                + ", height: " + videoHeight
                + ", viewWidth: " +viewWidth 
                + ", viewHeight: " + viewHeight 
                + ", mVideoSurface is null:" + (videoSurface == null));

        // A surface that is null or no longer valid is rejected with the same -7 as a missing
        // view.
        if(videoSurface == null || !videoSurface.isValid())
        {
            Logger.log(FILE_NAME, 0, 10, CLOGTAG, "mVideoSurface is invalid");
            return -7;
        }

        try {
            // Probes for the class so that platforms without MediaCodec return -2 before
            // createDecoder touches it.
            Class.forName("android.media.MediaCodec");
        } catch (ClassNotFoundException e) {
            Logger.log(FILE_NAME, 0, 10, CLOGTAG, "android.media.MediaCodec NOT FOUND!!");
            return -2;
        } catch (Exception e) {
            Logger.log(FILE_NAME, 0, 10, CLOGTAG, "unknown exception for Class_forName()!!");
            return -1;
        }

        // Must run after videoSurface is set, because createDecoder configures the codec to render
        // into it.
        if(!createDecoder())
        {
            Logger.log(FILE_NAME, 0, 10, CLOGTAG, "Failed to create video decoder!!");
            return -5;
        }

        // params[2] and params[3] stay 0.
        int[] params = new int[4];
        params[0] = 2;
        params[1] = -1;

        // Passes the surface, the mode params and the view size (given twice) to native, with the
        // CPU core count last; -1 aborts with -1.
        ret = decPlayer.setDecoderMode( playerHandle,    
                videoSurface,  
                params,  
                viewWidth, viewHeight, 
                viewWidth, viewHeight, 
                0,
                CpuUtils.getCoreCount() );  

        if( -1 == ret )
            return -1;

        // setFixedSize is skipped while the video size is still unknown (either side 0).
        if(videoWidth != 0 && videoHeight != 0)
        {
            videoView.setFixedSize(videoWidth, videoHeight);
        }

        // Any non-negative result from the base is mapped to 4.
        ret = super.initDecoder();
        if (ret >= 0)
            ret = 4; 

        return ret;
    }

    /**
     * May run on another thread while the data thread is inside dealVideoStreamData. It swaps the
     * surface and sets needChangeView, and the codec itself is rebuilt or destroyed lazily on a
     * later frame.
     */
    @Override
    public void updateVideoView(IVideoViewBase dispView)
    {
        Logger.log(FILE_NAME, 0, 40,
                DEGTAG,
                "updateVideoView, dispView is null: "+(dispView == null)
                );

        // Set before taking the lock: a frame blocked in sleepForDuration sees it, cuts its sleep
        // short and releases the monitor sooner, and new frames wait in onVideoStreamDataV2 until
        // it clears.
        viewChanging[0] = true;

        try 
        {
            // Same monitor as the synchronized dealVideoStreamData, so the surface and
            // needChangeView never change in the middle of a frame.
            synchronized (this) {
                videoView = dispView;
                if(videoView != null)
                {		
                    videoView.chooseDisplayView(2);

                    Object obj = videoView.getRenderObject();
                    if((obj!=null) && (obj instanceof SurfaceHolder))
                    {
                        SurfaceHolder surfaceHolder = (SurfaceHolder)obj;
                        videoSurface = surfaceHolder.getSurface();
                    }else if((obj!=null) && (obj instanceof SurfaceTexture))
                    {
                        SurfaceTexture surfaceTexture = (SurfaceTexture)obj;
                        videoSurface = new Surface(surfaceTexture);			
                    }	
                    else if((obj!=null) && (obj instanceof Surface))
                    {
                        videoSurface = (Surface)obj;			
                    }

                    // Only a request. The decode path rebuilds the codec at the next frame with
                    // flag 0x200, or tears it down if the surface is null.
                    needChangeView = true;
                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "About to change display view!! surface is null:" +(videoSurface == null));

                    if(videoWidth != 0 && videoHeight != 0)
                    {
                        videoView.setFixedSize(videoWidth, videoHeight);
                    }

                    // An invalid surface is only logged here. The later createDecoder fails, which
                    // leaves needChangeView true, so the data thread retries at the next 0x200
                    // frame.
                    if(videoSurface != null && !videoSurface.isValid())
                    {
                        Logger.log(FILE_NAME, 0, 10, DEGTAG, "mVideoSurface is invalid");
                    }
                }else
                {
                    // A null view means the next frame destroys the codec, and after that frames
                    // are only paced, not decoded.
                    videoSurface = null;
                    needChangeView = true;
                    Logger.log(FILE_NAME, 0, 40, DEGTAG, "updateVideoView, set view to null");
                }
            }			
        } catch (Exception e) 
        {
            Logger.log(DEGTAG, e);	
        }

        // Runs even when the swap threw, because the catch above swallows the exception; otherwise
        // onVideoStreamDataV2 would wait forever.
        synchronized (viewChanging) 
        {
            viewChanging[0] = false;
            viewChanging.notify();
        }
    }

    /**
     * Tears down any existing codec, then builds, configures and starts a new one from parameters
     * read from native. It returns false on any exception (logged) instead of throwing, and true
     * only after getInputBuffers succeeds.
     */
    private boolean createDecoder()
    {
        boolean ret = false;
        try
        {
            // Errors from the old instance are logged, and creation still proceeds.
            if(codec != null)
            {
               codec.stop();
               codec.release(); 
               codec = null;
            }
        }catch (Exception e) {
            Logger.log(CLOGTAG, e);	
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Ignore this, still try to create new one...");
        }
		
        try
        {
            // Native parameter ids 9, 15 and 16 are read as vdec and the decode width and height
            // used below.
            final int param_videoDec = 9;     
            final int param_videoDecW = 15;     
            final int param_videoDecH = 16;  

            int vdec = decPlayer.getIntParam(playerHandle, param_videoDec);
            int videoDecW = decPlayer.getIntParam(playerHandle,  param_videoDecW );
            int videoDecH = decPlayer.getIntParam(playerHandle,  param_videoDecH);

            // vdec is mapped to a type string; an empty result throws, so createDecoder returns
            // false for that format.
            String codecName = describeDecoder(decoderTypes, vdec);
            if(TextUtils.isEmpty(codecName))
            {    	
               throw new Exception("Unsupported video format: "+vdec) ;	
            }
            
            supportedFormats.contains(vdec);
            // Checks hardware support for this type at the decode dimensions; false throws and
            // createDecoder returns false.
            boolean supportHW = checkDecoderSupport(codecName, true, videoDecW, videoDecH);
            
            if(!supportHW)
            {
                throw new Exception("This device has no codec="+codecName);
            }

            // The width in the format below is rounded up: 1916 gives (1915/16+1)*16 = 1920, and
            // 1080 gives 1088. The height is passed unchanged.
            codec = MediaCodec.createDecoderByType(codecName); 

            // Width is rounded up to a multiple of 16
            MediaFormat VideoMediaFormat = MediaFormat.createVideoFormat(codecName, ((videoDecW-1)/16+1)*16, videoDecH);

            // For vdec 1 and 3, config blobs come from native getUserData (types 1 and 2, or 5, 6
            // and 7) and are attached as csd-0 to csd-2. Missing blobs are simply not set, and
            // other vdec values get no csd entries.
            if(1 == vdec)  // H264
            {
                byte[] SPS = decPlayer.getUserData(playerHandle, 1);
                if(SPS != null)
                {    
                    ByteBuffer bb = ByteBuffer.wrap(SPS);
                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "set SPS="+bb);
                    VideoMediaFormat.setByteBuffer("csd-0", bb);
                }

                byte[] PPS = decPlayer.getUserData(playerHandle, 2);
                if(PPS != null)
                {    
                    ByteBuffer pb = ByteBuffer.wrap(PPS);
                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "set PPS="+pb);
                    VideoMediaFormat.setByteBuffer("csd-1", pb);
                }
            }
            else if(3 == vdec)  // HEVC
            {
                byte[] HEVCVPS = decPlayer.getUserData(playerHandle, 5);
                if(HEVCVPS != null)
                {    
                    ByteBuffer bb = ByteBuffer.wrap(HEVCVPS);
                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "set HEVC_VPS="+bb);
                    VideoMediaFormat.setByteBuffer("csd-0", bb);
                }

                byte[] HEVCSPS = decPlayer.getUserData(playerHandle, 6);
                if(HEVCSPS != null)
                {    
                    ByteBuffer pb = ByteBuffer.wrap(HEVCSPS);
                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "set HEVC_SPS="+pb);
                    VideoMediaFormat.setByteBuffer("csd-1", pb);
                }
                
                byte[] HEVCPPS = decPlayer.getUserData(playerHandle, 7);
                if(HEVCPPS != null)
                {    
                    ByteBuffer pb = ByteBuffer.wrap(HEVCPPS);
                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "set HEVC_PPS="+pb);
                    VideoMediaFormat.setByteBuffer("csd-2", pb);
                }
            }

            // One device model, matched exactly against Build.MODEL, forces the max input size
            // setting even when the config flag is off.
            boolean whiteListForInputSize = false;
            final String whiteModelName = Build.MODEL;
            if( !android.text.TextUtils.isEmpty(whiteModelName)  &&
                    (whiteModelName.equals("vivo X5L")) ) 
            {
                whiteListForInputSize = true;
                Logger.log(FILE_NAME, 0, 40, CLOGTAG, "WhiteList for KEY_MAX_INPUT_SIZE!! val="+whiteModelName);
            }

            // The limit uses the display size fields, not the decode size: 1280x720 gives 921600
            // bytes.
            if(MediaPlayerConfig.PlayerConfig.mediacodec_set_input_buffer_size || whiteListForInputSize)
            {
                Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Set max input buffer size:"+videoWidth*videoHeight);
                VideoMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, videoWidth*videoHeight);
            }
            // getDuration is in milliseconds and the format expects microseconds, hence the factor
            // of 1000.
            VideoMediaFormat.setLong("durationUs", getDuration() * 1000L);
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "VideoMediaFormat="+VideoMediaFormat);

            // Giving the surface to configure makes decoded frames render directly into it; there
            // is no crypto, and flags 0 configure a decoder.
            codec.configure(VideoMediaFormat, videoSurface, null, 0); 
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Configure done. start...");  

            codec.start();
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Start done. getInputBuffers...");  

            // Fetched after start; dealVideoStreamData indexes this array with dequeueInputBuffer
            // results.
            inputBuffers = codec.getInputBuffers();    
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "getInputBuffers done");       

            waitingForKeyFrame = true;
            ret = true;
        }
        catch (Exception e) {
            Logger.log(CLOGTAG, e);	
        }
        return ret;
    }

    /**
     * Nothing is added here; the codec is already started by createDecoder during initDecoder.
     */
    @Override
    public void start() throws Exception
    {
        super.start();
    }

    @Override
    public void seekTo(int msec, int seekFlag) throws IllegalStateException, IllegalArgumentException, IllegalAccessException
    {
        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "PlayerOperation##SeekTo is coming...");
        super.seekTo(msec, seekFlag);
    }

    /**
     * Throws if already stopped. The state is set first so the decode path stops, then rendering
     * is stopped, any frame in flight is awaited, and the video codec, audio and native player are
     * stopped in that order. reset then releases everything and quits the thread. A native stop
     * failure is thrown only after all cleanup.
     */
    @Override
    public void stop() throws IllegalStateException, IllegalArgumentException, IllegalAccessException
    {
        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "PlayerOperation##stop is coming...");
        if(playerState == PlayerState.STOPPED)
        {
            throw new IllegalStateException("error state: "+playerState);
        }

        // Setting STOPPED first makes new frames return -6, ends the input retry loop and cuts
        // short any sleepForDuration.
        playerState = PlayerState.STOPPED; 

        if (null != videoView)
        {
            videoView.stopRender();
        }

        if(frameRenderer != null)
        {
            frameRenderer.release();
        }

        // Waits in a loop until the data thread clears videoRendering, so the codec is not stopped
        // under a frame being decoded; the loop also guards against spurious wakeups.
        synchronized (videoRendering) 
        {
            while(videoRendering[0])
            {
                try {
                    videoRendering.wait();
                } catch (Exception e) {
                    Logger.log(DEGTAG, e);
                }
            }
        }

        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Stop video decoder...");  	
        stopVideoDecoder();

        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Video decoder stopped. Stop audio decoder..."); 
        stopAudioDecoder();

        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Audio decoder stopped. Stop native decoder");  
        int result = decPlayer.stop(playerHandle);

        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Native decoder stopped");  

        reset(true, true);

        decoderError = false;
        isPrepared = false;

        if (result != 0)
        {
            throw new IllegalAccessException("Stop Failed!!");
        }

        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Stop done.");  	
    }

    /**
     * The error-path stop run by InternalHandler: it returns silently if already stopped, only
     * logs a native stop failure, and leaves isPrepared as it is.
     */
    private void stopInternal()
    {
        Logger.log(FILE_NAME, 0, 40, DEGTAG, "PlayerOperation##stopInternal is coming...");

        if(playerState == PlayerState.STOPPED)
        {
            return;
        }

        playerState = PlayerState.STOPPED;

        if (null != videoView)
        {
            videoView.stopRender();
        }
        // releaseDecoderResources runs here only when frameRenderer exists; reset below calls it
        // again in every case.
        if(frameRenderer != null)
        {
            frameRenderer.release();
            releaseDecoderResources();
        }
        synchronized (videoRendering) 
        {
            while(videoRendering[0])
            {
                try {
                    videoRendering.wait();
                } catch (Exception e) {
                    Logger.log(DEGTAG, e);
                }
            }
            Logger.log(FILE_NAME, 0, 40, DEGTAG, "stop#isVideoRendering, real do");
        }	

        // codec.stop is optional here; reset releases the codec whether or not it was stopped.
        if(MediaPlayerConfig.PlayerConfig.is_need_stop_on_dec_err)
        {
            stopVideoDecoder();
        }

        stopAudioDecoder();

        int result = decPlayer.stop(playerHandle);
        if (result != 0)
        {
            Logger.log(FILE_NAME, 0, 20, CLOGTAG, "Failed to call native stop!!");
        }

        // reset sets the state to IDLE, so after an internal stop the player reads IDLE rather
        // than STOPPED.
        reset(false, false);

        decoderError = false;
    }

    /**
     * With a live handler and codec, native uninit runs right away on the caller's thread. The
     * codec and surface teardown is posted to decodeThread, behind any error messages already
     * queued. Without a codec, everything is torn down synchronously through reset.
     */
    @Override
    public void release(){ 
        if(handler != null && codec != null)
        {
            decPlayer.unInitPlayer(playerHandle);

            handler.post(new Runnable() {	
                @Override
                public void run() {				
                    playerState = PlayerState.IDLE;
                    releaseCodec();
                    releaseAudioDecoder();
                    releaseDecoderResources();
                    releaseSurface();

                    // quit runs from inside the runnable, so the looper finishes this task and
                    // then exits.
                    if (null != decodeThread) {
                        decodeThread.quit();
                        decodeThread = null;
                    }
                }
            });			
        }else
        {
            reset(true, true);
        }
    }

    /**
     * Sets IDLE, uninits native, releases codec, audio, decoder resources and surface, and quits
     * decodeThread. Callers in the error paths set STOPPED just before, and this overrides it.
     */
    protected void reset(boolean needStopPlayer, boolean needStopView){
        Logger.log(FILE_NAME, 0, 40, DEGTAG, "Reset ");
        playerState = PlayerState.IDLE;

        decPlayer.unInitPlayer(playerHandle);

        releaseCodec();
        releaseAudioDecoder();
        releaseDecoderResources();
        releaseSurface();

        if (null != decodeThread) {
            decodeThread.quit();
            decodeThread = null;
        }
    }   

    /**
     * stop leaves the codec allocated; releaseCodec must still run. Any exception is logged, not
     * thrown.
     */
    private void stopVideoDecoder() {
        try
        {
            if (codec != null) {
                codec.stop();
            }
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Successfully stopped video decoder!!");
        }catch(Exception e)
        {
            Logger.log(FILE_NAME, 0, 20, CLOGTAG, "Exception when stopping video decoder!!");
            Logger.log(CLOGTAG, e);
        }
    }

    /**
     * Also clears timestampQueue, because pts queued for a released codec can never be matched.
     * The success line is logged even when codec was already null.
     */
    private void releaseCodec() {
        try
        {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Successfully released media codec instance!!");

            if (timestampQueue != null) {
                timestampQueue.clear();
            }
        }catch(Exception e)
        {
            Logger.log(FILE_NAME, 0, 20, CLOGTAG, "Exception when clear MediaCodec resource!!");
            Logger.log(CLOGTAG, e);
        }
    }

    /**
     * The queue is cleared before the flush so that no stale pts can match output from frames
     * queued after it. The flush keeps the codec configured, so waitingForKeyFrame is not set
     * again.
     */
    private void flushCodec() {
        try
        {
            if(timestampQueue != null)
            {
                timestampQueue.clear();
            }
            if (codec != null) {	
                codec.flush();
            }
        }
        catch(Exception e)
        {
            Logger.log(CLOGTAG, e);
        }
    }

    /**
     * duration is in microseconds and is slept in milliseconds. Waits of 100 ms or less take one
     * slice, longer ones 50 ms slices, and each slice checks for STOPPED and viewChanging.
     * Example: 30000 becomes one 30 ms sleep, while 230000 becomes five 50 ms sleeps, 250 ms in
     * total. Zero or negative values skip the loop.
     */
    private void sleepForDuration(long duration) {
        Logger.log(FILE_NAME, 0, 50, "Player_AVSync", "Wanna sleep="+duration/1000);
		
        long outWait = duration/1000;
        long curWait = 0;
        long eachWait = outWait<=100?outWait:50;
        try{
            while((curWait < outWait)
                    && (playerState != PlayerState.STOPPED)
                    && (!viewChanging[0]))
            {
                Thread.sleep(eachWait);
                curWait += eachWait;
            }
        }
        catch(Exception e)
        {
            Logger.log(CLOGTAG, e);
        }			
    }

    /**
     * Entry point for each compressed frame from native. It rejects IDLE, INITIALIZED and STOPPED
     * with -6, waits out any view swap, then returns the result of dealVideoStreamData: 0, 12 for
     * a frame dropped or skipped until a key frame, -5 while in error, or -25 after too many input
     * timeouts.
     */
    @Override
    public int onVideoStreamDataV2(byte[] buff, int idx, int size, long pts, long dts, int flag, long duration) 
    {  
        int ret = 0;
        if( (playerState != PlayerState.IDLE) && (playerState != PlayerState.INITIALIZED) && (playerState != PlayerState.STOPPED) )
        {   
            // Set before waiting on viewChanging, so stop sees a frame in progress even while this
            // thread is blocked on a view swap.
            videoRendering[0] = true;

            synchronized (viewChanging) 
            {
                while(viewChanging[0])
                {
                    try {
                        viewChanging.wait();
                    } catch (Exception e) {
                        Logger.log(DEGTAG, e);
                    }
                }
            }

            // 开始解码数据
            ret = dealVideoStreamData(buff, idx, size, pts, dts, flag, duration);
            // Wakes a stop or stopInternal blocked on videoRendering.
            synchronized (videoRendering) 
            {
                videoRendering[0] = false;
                videoRendering.notify();
            }		
        }
        else{
            Logger.log(FILE_NAME, 0, 10, DEGTAG, "onVideoStreamDataV2, video cannot render because state error : "+playerState);
            ret = -6;
        }
		
        return ret; 
    }

    /**
     * Paces a frame that is not sent to the codec. Its pts goes through the same queue, and the
     * popped value is handed to native output, which returns a wait in microseconds that is then
     * slept. Exceptions are only logged.
     */
    private void renderFrame(long pts, long duration)
    {
        try
        {
            timestampQueue.push(pts);
            pts = timestampQueue.pop(-1);    

            long rst = decPlayer.onVideoFrameOutputV3(playerHandle, pts, duration);  

            sleepForDuration(rst);  

        }
        catch (Exception e) {
            Logger.log(CLOGTAG, e);
        }
    }

    /**
     * Synchronized on this, so it cannot interleave with updateVideoView. It handles any pending
     * view change, applies the stream flag bits, gates on a key frame, feeds one input buffer and
     * drains one output buffer. Decoder failures are posted to InternalHandler, and the method
     * still returns 0 in those cases.
     */
    private synchronized int dealVideoStreamData(byte[] buff, int idx, int size, long pts, long dts, int flag, long duration) 
    {
        int ret = 0;   
        if( (playerState != PlayerState.IDLE) && (playerState != PlayerState.INITIALIZED) && (playerState != PlayerState.STOPPED) )
        {
            // After a posted error, frames are discarded until a stop clears decoderError.
            if(decoderError)
            {
                ret = -5;
                Logger.log(FILE_NAME, 0, 20, CLOGTAG, "Dealing with decoder errors, skip video data...");

            }
            else
            {
                // A pending view change is resolved here on the data thread, either by destroying
                // the codec or by rebuilding it on the new surface.
                if(needChangeView) 
                {
			 
			 	// No surface: the codec is stopped and released, and the request is cleared. From
			 	// then on frames take the videoSurface == null branch below and are only paced.
			 	if(videoSurface == null)
			 	{
                        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "We need to close decoder, so no picture any more... "
                            + "flag=" + flag + ", need_change_view=" + needChangeView + ", surface=" + videoSurface);    
			 	
                        if (codec != null) {
                            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "To destroy decoder, for view empty!!");    
                            codec.stop();
                            codec.release();
                            codec = null;
                        }
					
                        needChangeView = false;

                        renderFrame(pts, duration);
				 return 0;
			 }	
				 
                    // Surface change
                    if((flag&0x200) == 0)
                    {  
                        Logger.log(FILE_NAME, 0, 50, CLOGTAG, "To change display view, Skip non-I-Frames... "
                            + "flag=" + flag + ", need_change_view=" + needChangeView + ", surface=" + videoSurface);
                        // Frames without bit 0x200 are paced but not decoded, and needChangeView
                        // stays true until a frame with that bit arrives.
                        renderFrame(pts, duration);
                        return 0;
                    }	

                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "We need new decoder, to show pictures now... "
                        + "flag=" + flag + ", need_change_view=" + needChangeView + ", surface=" + videoSurface);

                    // A new codec starts with fresh timeout counters and an empty pts queue.
                    inputTimeoutCount = 0;
                    outputTimeoutCount = 0;

                    if(null != timestampQueue)  {		
                        timestampQueue.clear() ;
                    }

                    // needChangeView is kept true, so every later 0x200 frame retries the rebuild;
                    // frames in between pass through the 0x200 check above.
                    if(!createDecoder()) {
                        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "Failed to create decoder, try next GOP!!");	      
                        needChangeView                     = true; 
                        return 12;
                    }

                    needChangeView = false;
                }else if (videoSurface == null)
                {
                    Logger.log(FILE_NAME, 0, 50, CLOGTAG, "empty surface, keep away from decoder!! "
                        + "flag=" + flag + ", need_change_view=" + needChangeView + ", surface=" + videoSurface);
                    renderFrame(pts, duration);
                    return 0;
                }

                // Of the stream flags only 0x100 reaches the codec, as flag 4; all other bits are
                // handled in this method.
                int newFlag = 0;
                if( (flag&0x100) != 0)
                {
                    newFlag = 4;// MediaCodec.BUFFER_FLAG_END_OF_STREAM
                }

                try
                {
                    // A frame with 0x10 flushes the codec only after the first input. A frame with
                    // 0x20 flushes only if pts are still queued, then recreates the codec, which
                    // makes this frame pass the key-frame gate below.
                    if( ((flag&0x10) != 0) && !firstInputPending)
                    {
                        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]Re-SyncFrame is coming!!");	

                        inputTimeoutCount = 0;
                        outputTimeoutCount = 0;

                        flushCodec();
                    }else if ( (flag&0x20) != 0)
                    {
                        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]New-Slice is coming!!");	

                        inputTimeoutCount = 0;
                        outputTimeoutCount = 0;

                        if(!timestampQueue.isEmpty() )
                        {
                            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]Queue state="+timestampQueue);	
                            flushCodec();
                        }

                        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]Ready to create new one...");	
                        createDecoder();
                        Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]Lucky~ Successfully created!!");	
                    }

                    // A freshly created codec must start at a frame with flag 0x200. Earlier frames
                    // are dropped with result 12 before any input buffer is taken, and their first
                    // 50 bytes are logged for diagnosis.
                    if(waitingForKeyFrame)
                    {
                        if( (flag&0x200) == 0)
                        {
                            Logger.log(FILE_NAME, 0, 10, CLOGTAG, "MUST NOT send non-IDR frame into codec at just beginning!!");
                            String bits = "";
                            for(int i=0; ((i<50) && (i<size)); i++)
                            {
                                bits += String.format("0x%x ", buff[idx + i]);
                            }

                            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[Frame_Dump]"+"size="+size+", flag="+flag+", PTS="+pts+", DTS="+dts+". bytes=||"+bits+"||");

                            return 12;
                        }

                        waitingForKeyFrame = false;
                    }

                    // Retries until an input buffer is obtained, the timeout limit posts an error,
                    // or the state becomes STOPPED. In that last case the frame is not queued, and
                    // the method still drains output.
                    while(true)
                    {
                        int bufferIndex = codec.dequeueInputBuffer(inputTimeoutUs);     
                        if (bufferIndex >= 0) 
                        {
                            inputTimeoutCount = 0;

                            if(DebugConfig.isDebug())
                            {
                                Logger.log(FILE_NAME, 0, 50, CLOGTAG, 
                                    "[video][input]" 
                                            +"bufferIndex:" + bufferIndex 
                                            +", size:"+size 
                                            +", PTS:"+pts   
                                            +", DTS:"+dts   
                                            +", flag:"+newFlag
                                            +", inputStreamFlag:"+flag);
                            }

                            // The buffer is cleared before the copy; a frame larger than its
                            // capacity throws BufferOverflowException, which is reported with arg2
                            // 4. The pts is pushed before queueing so that output for this frame
                            // can be matched.
                            ByteBuffer videoInputBuf = inputBuffers[bufferIndex];
                            videoInputBuf.clear();	
                            videoInputBuf.put(buff, idx, size);	
                            timestampQueue.push(pts);		

                            codec.queueInputBuffer(bufferIndex, 0, size, pts, newFlag);       

                            if(firstInputPending)
                            {    
                                firstInputPending = false;
                            }

                            break;
                        }
                        else 
                        { 
                            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]invalid inputBufferIndex="+bufferIndex);	

                            // With no free input buffer, one output buffer is drained to make
                            // room, but not before the first input, when no output can exist.
                            if(!firstInputPending)
                            {
                                drainOutputBuffer(duration);
                            }

                            // With limit L, counts 1 to L/2 keep the 10 ms timeout, counts above
                            // that up to L-1 use 200 ms, and count L posts an error and returns
                            // -25. For L = 10: 1 to 5 use 10 ms, 6 to 9 use 200 ms, and 10 fails.
                            // The new timeout applies to the next dequeue.
                            ++inputTimeoutCount;  
                            if(inputTimeoutCount <= inputTimeoutLimit/2)
                            {
                                inputTimeoutUs = INPUT_TIMEOUT_US;
                            }else 
                            {
                                if(inputTimeoutCount >= inputTimeoutLimit)
                                {
                                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]Too many intput buffer timeout!! val="+inputTimeoutCount);	
                                    decoderError = true;

                                    // arg2 8 makes InternalHandler raise decoderErrorCount.
                                    Message msg=new Message();
                                    msg.what = INTERNAL_MSG_EXC_CAUGHT;	
                                    msg.arg1 = 58;
                                    msg.arg2 = 8;
                                    handler.sendMessage(msg);  

                                    return -25;
                                }else 
                                {
                                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]To increase input buffer timeout");	
                                    inputTimeoutUs = 200 * 1000;
                                }
                            }
                        }

                        if(playerState == PlayerState.STOPPED)
                        {
                             break;
                        }
                    }

                    // One output buffer is drained per input frame. A negative index, including
                    // try-again or a format change, is passed to handleDequeueResult, and the
                    // method returns 12.
                    int outputBufferIndex = drainOutputBuffer(duration);
                    if(outputBufferIndex < 0)
                    {
                        handleDequeueResult(outputBufferIndex);   
                        return 12;//skip to next I   
                    }

                } 
                catch(final BufferOverflowException e) {

                    // Each exception kind posts its own code: overflow 58/4, IllegalState 57/5,
                    // UnsupportedOperation 57/7, IllegalArgument 57/6, anything else 58/1. In
                    // every case decoderError is set first, so later frames return -5 until the
                    // stop.
                    Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video]BufferOverflowException!! videoStreamSize="+size);
                    Logger.log(CLOGTAG, e);

                    decoderError = true;

                    Message msg2=new Message();
                    msg2.what = INTERNAL_MSG_EXC_CAUGHT; 
                    msg2.arg1 = 58;
                    msg2.arg2 = 4;
                    handler.sendMessage(msg2);  
                }
                catch(IllegalStateException e) {
                    Logger.log(CLOGTAG, e);

                    decoderError = true;

                    Message msg2=new Message();
                    msg2.what = INTERNAL_MSG_EXC_CAUGHT;	
                    msg2.arg1 = 57;
                    msg2.arg2 = 5;
                    handler.sendMessage(msg2);  
                }
                catch(UnsupportedOperationException e) {
                    Logger.log(CLOGTAG, e);

                    decoderError = true;

                    Message msg2=new Message();
                    msg2.what = INTERNAL_MSG_EXC_CAUGHT;	
                    msg2.arg1 = 57;
                    msg2.arg2 = 7;
                    handler.sendMessage(msg2);  
                }
                catch(IllegalArgumentException e) {
                    Logger.log(CLOGTAG, e);

                    decoderError = true;

                    Message msg2=new Message();
                    msg2.what = INTERNAL_MSG_EXC_CAUGHT;	
                    msg2.arg1 = 57;
                    msg2.arg2 = 6;
                    handler.sendMessage(msg2);  
                }
                catch (Exception e) {
                    Logger.log(CLOGTAG, e);	

                    decoderError = true;

                    Message msg2=new Message();
                    msg2.what = INTERNAL_MSG_EXC_CAUGHT;	
                    msg2.arg1 = 58;
                    msg2.arg2 = 1;
                    handler.sendMessage(msg2);  
                }
            }
        }
        else{
            Logger.log(FILE_NAME, 0, 10, DEGTAG, "dealVideoStreamDataV2, video cannot render because state error : "+playerState);
            ret = -6;
        }
		
        return ret;
    }

    /**
     * Dequeues at most one output buffer using the adaptive timeout and returns the raw index, so
     * callers can tell a buffer from an INFO_ code. On success it resets the timeout counter and
     * matches the output timestamp against timestampQueue.
     */
    private int drainOutputBuffer(long renderTime) 
    {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputBufferIndex = codec.dequeueOutputBuffer(info, outputTimeoutUs);
		
        if (outputBufferIndex >= 0) 
        {
            outputTimeoutCount = 0;

            if(DebugConfig.isDebug())
            {
                Logger.log(FILE_NAME, 0, 50, CLOGTAG, 
                        "[video][output]" 
                                +"bufferIndex:"+outputBufferIndex
                                +", timestamp:"+info.presentationTimeUs 
                                +", size:"+info.size 
                                +", flag:"+info.flags); //1 keyframe, 2 codec_data, 4 endofstream	
            }

            Boolean doRender = true;     	
            long pop = timestampQueue.pop(info.presentationTimeUs);
		
            // With no match (-1), the buffer is rendered at once without asking native or
            // sleeping.
            if( pop == -1)
            {
                codec.releaseOutputBuffer(outputBufferIndex, true);
            }else
            {
                // Native returns a wait in microseconds. A negative value drops the frame
                // (released without render), and sleepForDuration does nothing for it.
                long rst = decPlayer.onVideoFrameOutputV3(playerHandle, pop, renderTime);  
                if( rst < 0)
                {
                    doRender = false;
                }

                sleepForDuration(rst);
                
                codec.releaseOutputBuffer(outputBufferIndex, doRender);
                
                
            }		
        }		 

        return outputBufferIndex;
    }

    /**
     * Only INFO_TRY_AGAIN_LATER counts toward the output limit L: counts up to L/2 use 10 ms,
     * counts below L use 200 ms, and count L or more posts error 58/9. With L = 8: 1 to 4 use 10
     * ms, 5 to 7 use 200 ms, and 8 fails. The counter resets only on a successful output dequeue
     * or a codec reset in dealVideoStreamData.
     */
    private void handleDequeueResult(int outputBufferIndex)
    {	
        if(MediaCodec.INFO_TRY_AGAIN_LATER==outputBufferIndex) 
        {
            ++outputTimeoutCount;    
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video][DecoderOut] msg=MediaCodec.INFO_TRY_AGAIN_LATER... count="+outputTimeoutCount);

            if(outputTimeoutCount <= (outputTimeoutLimit/2) )
            {
                outputTimeoutUs = OUTPUT_TIMEOUT_US;
            }else if(outputTimeoutCount < outputTimeoutLimit )
            {
                Logger.log(FILE_NAME, 0, 20, CLOGTAG, "[video]To increase output buffer timeout");
                outputTimeoutUs = 200 * 1000;
            }else 
            {

                Logger.log(FILE_NAME, 0, 20, CLOGTAG, "[video]Too many output buffer timeout!! val="+outputTimeoutCount);	
                decoderError = true;

                Message msg2=new Message();
                msg2.what = INTERNAL_MSG_EXC_CAUGHT;
                msg2.arg1 = 58;
                msg2.arg2 = 9;
                handler.sendMessage(msg2);  
            }

        } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == outputBufferIndex)
        {
            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");

        }else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outputBufferIndex)
        {			

            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:"  );
        }else
        {

            Logger.log(FILE_NAME, 0, 40, CLOGTAG, "[video][DecoderOut] unknown msg="+outputBufferIndex);		
        }
    }
    
    /**
     * Ignored; codec config data is pulled with getUserData in createDecoder instead.
     */
    @Override
    public void onUserData(int type, byte[] buf, int dataLen) {

    }

    /**
     * Handles native event codes. Terminal errors (50, 51, 52, 53, 54, 56, and 10 unless already
     * stopped) set STOPPED, stop codec and audio, reset, which leaves the state IDLE, and then
     * notify the callback. Informational events are only forwarded.
     */
    @Override
    public void onEvent(int event, byte[] msg,long arg1, long arg2)
    {
        switch(event)	{

            case 0:
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_PREPARED");

                // Prepared is accepted only from PREPARING. The size stored here feeds the 320x240
                // gate and setFixedSize in initDecoder.
                if( (PlayerState.PREPARING != playerState) )	
                {
                    Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_PREPARED state error : "+playerState);
                    break;

                }
			
                playerState = PlayerState.PREPARED;

                videoWidth         = (int)arg1;
                videoHeight        = (int)arg2;

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(0,null, arg1, arg2);
                }

                break;

            case 11:
            {
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_SWITCH_URL ");

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(11,msg, arg1, arg2);
                }                        
            }				
                break;

            case 9:
            {
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_REDIRECT_ADDR ");

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(9,msg, arg1, arg2);
                }                        
            }				
                break;
			
            case 51:
            {
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_URL_ERROR ");

                // URL and open failures are ignored outside PREPARING, so a late report cannot
                // tear down a playing session.
                if( (PlayerState.PREPARING != playerState) )	
                {
                    Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_URL_ERROR state error : "+playerState);
                    break;
                }
			
                playerState = PlayerState.STOPPED;
                stopVideoDecoder();
                stopAudioDecoder();
                reset(false, false);
                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(51,null, arg1, arg2);
                }     
            }
                break;

            case 52:
            {
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_NET_ERROR ");

                playerState = PlayerState.STOPPED;
                stopVideoDecoder();
                stopAudioDecoder();
                reset(false, false);
                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(52,null, arg1, arg2);
                }     
            }
                break;
			
            case 53:
            {
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_OPEN_FAILED ");

                if( (PlayerState.PREPARING != playerState) )	
                {
                    Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_OPEN_FAILED state error : "+playerState);
                    break;
                }
			
                playerState = PlayerState.STOPPED;
                stopVideoDecoder();
                stopAudioDecoder();
                reset(false, false);
                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(53,null, arg1, arg2);
                }   
            }
                break;
                
            case 10:{
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_PERISSION_TIMEOUT");

                if( (PlayerState.STOPPED != playerState) )	
                {
                    playerState = PlayerState.STOPPED;
                    stopVideoDecoder();
                    stopAudioDecoder();
                    reset(false, false);
                    if(decoderCallback != null)
                    {
                        decoderCallback.onEvent(10,null, arg1, arg2);
                    }
                }
                break;
            }
                
            case 54:{
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_ERR_TIMEOUT ");

                playerState = PlayerState.STOPPED;
                stopVideoDecoder();
                stopAudioDecoder();
                reset(false, false);
                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(54,null, arg1, arg2);
                }
                break;
            }

            // Unlike the other error cases, playerState is not set to STOPPED first; reset still
            // sets it to IDLE.
            case 55:
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_HW_DEC_FAIL ");
                stopVideoDecoder();
                stopAudioDecoder();
                reset(false, false);

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(55,null,arg1, arg2);
                }                    
                break;
                
            case 56:{
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_STREAM_ERR ");

                playerState = PlayerState.STOPPED;
                
                stopVideoDecoder();
                stopAudioDecoder();
                reset(false, false);
                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(56, null, arg1, arg2);
                }
                break;
            }

            case 15:
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_SKIP_LOTS_OF_FRAMES ");

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(15,null, arg1, arg2);
                }
                break;

            case 50:
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_ERR_UNKNOW ");	
                playerState = PlayerState.STOPPED;
                stopVideoDecoder();
                stopAudioDecoder();
                reset(false, false);
                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(50,null, arg1, arg2);
                }
                break;
                
            case 1:
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_COMPLETED");
                // Each completion lowers decoderErrorCount by one whatever the state, for example
                // from 3 to 2, which lets initDecoder try hardware again.
                decoderErrorCount -=1;
                decoderErrorCount = clamp(0, 3, decoderErrorCount);

                if( (PlayerState.STOPPED != playerState) )	
                {
                    playerState = PlayerState.STOPPED;

                    stopVideoDecoder();
                    stopAudioDecoder();
                    reset(true, true);
					
                    if(decoderCallback != null)
                    {
                        decoderCallback.onEvent(1,null, arg1, arg2);
                    }
                }
                break;

            case 2:
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_SEEK_COMPLETED");

                // Only a seeking state is resolved, to the matching STARTED or PAUSED; any other
                // state skips the callback.
                if ((playerState == PlayerState.STARTED_SEEKING) ||(playerState == PlayerState.PAUSED_SEEKING))
                {
                    if(playerState == PlayerState.STARTED_SEEKING)   playerState =  PlayerState.STARTED ;
                    else if(playerState == PlayerState.PAUSED_SEEKING)   playerState =  PlayerState.PAUSED ;
                }else
                {
                    Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_SEEK_COMPLETED state error : "+playerState);
                    break;
                }

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(2,null, arg1, arg2);
                }		

                break;

            case 3:  // for video size change.
                // The new size is only stored and forwarded. The codec is not rebuilt here; the
                // size affects KEY_MAX_INPUT_SIZE and setFixedSize the next time a codec is
                // created or the view is updated.
                videoWidth         	= (int)arg1;
                videoHeight        	= (int)arg2;

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(3,null, arg1, arg2);
                }
                break;

            case 6:
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_START_BUFFERING ");

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(6,null, arg1, arg2);
                }
                break;

            case 7:
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_ENDOF_BUFFERING ");

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(7,null, arg1, arg2);
                }
                break;
			
            case 8:
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_NOMORE_DATA ");

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(8,null, arg1, arg2);
                }
                break;			

            case 13:
            {
                Logger.log(FILE_NAME, 0, 40, DEGTAG, "handle EV_PLAYER_SUB_FINISH ");

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(13,msg, arg1, arg2);
                }                       
            }                
                break;		

            case 14:
            {
                Logger.log(FILE_NAME, 0, 10, DEGTAG, "handle EV_PLAYER_SUB_ERROR ");

                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(14,msg, arg1, arg2);
                }                        
            }                
                break;		

            case 12:
            {
                // Forwarded as is, with no state change and no log.
                if(decoderCallback != null)
                {
                    decoderCallback.onEvent(12,msg, arg1,arg2);
                }
                break;
            }

            default: 
            break;
        }
		
    }

    /**
     * Clamps value x to a given interval [startValue, endValue].
     * 
     * <br>It's short-hand analog for <code>startValue > x ? startValue : (x < endValue) ? x : endValue</code>
     * 
     * @param startValue interval start
     * @param endValue interval end
     * @param x value to be clamped
     * 
     * @return clamped value
     */
    public static int clamp(int startValue, int endValue, int x) {
        // Assumes startValue <= endValue: clamp(0, 3, 4) is 3 and clamp(0, 3, -1) is 0.
        int largerX = Math.max(startValue, x);
        return Math.min(largerX, endValue);
    }
}
