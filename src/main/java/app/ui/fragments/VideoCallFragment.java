/*
 * Runs a simulated video call screen with a live front-camera preview, a looping dial tone and a
 * delayed looping video. onCreateView requests the camera permission, and either that call or
 * onRequestPermissionsResult runs startCameraIfPermitted, which binds the preview once CameraX's
 * provider future completes on the main executor. Tapping the call icon starts the ripple, tone
 * and a worker thread that waits a random delay and then posts startVideoPlayback to the UI
 * thread. The end icon undoes this. The callActive, ringThread and dialingPlayer fields are shared
 * between the two handlers, the worker's posted runnable and onDetach.
 */
package app.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.skyfishjy.library.RippleBackground;

import app.crypto.AesDecryptor;
import app.util.AppUtils;
import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import java.util.Random;
import java.util.concurrent.ExecutionException;

public class VideoCallFragment extends Fragment implements SurfaceHolder.Callback {

    private View rootView;
    private MainActivity activity;

    private PreviewView cameraPreview;
    private VideoView videoView;

    private ImageView noCallIcon;
    private ImageView callIcon;

    private TextView makeCallText;
    private TextView callingText;
    private RippleBackground rippleBackground;

    private AudioManager audioManager;
    private MediaPlayer dialingPlayer;

    /**
     * Set true only by a started call and false only by the end-call tap, so the end icon does
     * nothing until a call has begun.
     */
    private boolean callActive = false;
    private boolean cameraPermissionGranted = false;

    /**
     * Written by each scheduleVideoStart and read by that call's worker thread; with the added
     * random offset it ranges from 6000 to 10999 ms.
     */
    private int ringDelayMillis;
    /**
     * Identifies the newest scheduled ring thread. It is replaced by each new call and nulled when
     * a call ends, and the posted runnable compares itself against it before starting the video.
     */
    private Thread ringThread;

    /**
     * If the permission is already held, the preview starts at once; otherwise the answer arrives
     * later in onRequestPermissionsResult under the same request code 2909.
     */
    public void requestCameraPermission() {
        // Check whether the camera permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // No permission granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2909);
        } else {
            // There is permissions allowed.
            cameraPermissionGranted = true;
            startCameraIfPermitted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 2909:

                // An empty result array, as when the request is cancelled, counts as a denial. A
                // denial leaves the flag false, so the following startCameraIfPermitted binds
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera Permissions is granted
                    Log.e("Permission", "Granted");
                    cameraPermissionGranted = true;
                    startCameraIfPermitted();

                } else {

                    // Permission denied
                    cameraPermissionGranted = false;
                    startCameraIfPermitted();
                }
                break;
            default:
                // Any other request code enables the camera preview.
                cameraPermissionGranted = true;
                startCameraIfPermitted();
                break;
        }
    }

    /**
     * Binds a single Preview use case for the front lens, cropped to the PreviewView's viewport.
     * If the view has no viewport yet, for example before layout, nothing is bound and nothing
     * here retries.
     */
    private void bindCamera(@NonNull ProcessCameraProvider cameraProvider){

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();

        // Preview
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());

        ViewPort viewPort = cameraPreview.getViewPort();

        if (viewPort != null) {

            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .setViewPort(viewPort)
                    .build();

            // Clears use cases bound earlier through this provider, so a repeated bind starts from
            // none; bindToLifecycle then ties the camera to this fragment's lifecycle.
            cameraProvider.unbindAll();
            Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);
            // Apply a slight linear zoom
            camera.getCameraControl().setLinearZoom(0.3f);
        }

    }

    /**
     * Called from the future's listener, so get() returns without blocking. A failed future is
     * only printed and the preview stays empty.
     */
    private void bindCameraWhenReady(@NonNull ListenableFuture<ProcessCameraProvider>cameraProviderFuture){
        try {
            bindCamera(cameraProviderFuture.get());
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless content is selected, a network is connected or connecting, and no tun0
     * or ppp0 interface is up. The download URL is stored encrypted and is decrypted with a key
     * taken from a string resource before being parsed.
     */
    private void startVideoPlayback(){

        if (activity.selectedContent != null
                && AppUtils.isNetworkConnected(activity)
                && !AppUtils.isVpnActive()) {

            AesDecryptor decryptor = new AesDecryptor(getString(R.string.unity_ads));
            Uri uri = Uri.parse(decryptor.decryptToString(activity.selectedContent.getDownloadUrl()));
            // Show the video

            videoView.setMediaController(null);
            videoView.setVideoURI(uri);
            videoView.setVisibility(View.VISIBLE);

            callingText.setText(activity.selectedContent.getTitle());
            // The tone stops as soon as the URI is set, before the video is prepared, so the
            // ripple alone covers the buffering time.
            stopDialingSound();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The MediaPlayer handed to onPrepared is the VideoView's own player, so
                    // looping is set there rather than on the view.
                    mp.setLooping(true);
                    videoView.start();
                    rippleBackground.stopRippleAnimation();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Hides the video and restores the default calling label before telling the
                    // activity that the call has ended.
                    videoView.setVisibility(View.INVISIBLE);
                    callingText.setText(getString(R.string.calling));
                    callingText.setVisibility(View.INVISIBLE);
                    activity.onCallEnded();
                }
            });
        }

    }

    /**
     * Any failure is printed and leaves no tone. MediaPlayer.create returns null when the resource
     * cannot be prepared, and the exception that follows is caught here.
     */
    private void startDialingSound(){

        try {

            // release() stops and frees the previous player before a new one replaces the field, so
            // a second call does not leave two tones playing.
            if (dialingPlayer != null) {
                dialingPlayer.release();
            }

            dialingPlayer = MediaPlayer.create(activity, R.raw.dialing);
            // Plays the tone on the music stream at its volume, not on the in-call stream that
            // onCreateView switches the audio mode to.
            dialingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            dialingPlayer.setLooping(true);
            dialingPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up both views and then waits for CameraX's process-wide provider. The listener runs on
     * the main executor, because binding use cases must happen on the main thread.
     */
    private void initCameraPreview() {

        videoView = rootView.findViewById(R.id.videoView);

        cameraPreview = rootView.findViewById(R.id.cameraPreview);
        // COMPATIBLE mode makes PreviewView render through a TextureView instead of a SurfaceView.
        cameraPreview.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext());

        cameraProviderFuture.addListener(()->bindCameraWhenReady(cameraProviderFuture), ContextCompat.getMainExecutor(requireContext()));
    }

    private void startCameraIfPermitted(){

        if (cameraPermissionGranted) {
            initCameraPreview();
        }
    }

    /**
     * The delay is 6000 ms plus nextInt(5000), which gives 0 to 4999; for example, a draw of 2500
     * gives 8500 ms of ringing before the video is attempted.
     */
    private void scheduleVideoStart(){

        Random r = new Random();
        int randomDelayMs = r.nextInt(5000);

        this.ringDelayMillis =  6000 + randomDelayMs;

        // Run in the background thread. Only the latest call's thread starts the video, and none
        // does once the call is ended.
        ringThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // An interrupted or failed sleep is printed and the thread goes straight on to
                    // posting the UI task.
                    Thread.sleep(ringDelayMillis);
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Captured on the worker thread so that the UI-thread runnable can tell whether
                // this thread is still the one stored in ringThread.
                final Thread self = Thread.currentThread();

                // Run in the UI thread:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // ringThread is only written on the UI thread, by a new call or by the
                            // end tap, so this comparison sees the latest value. A superseded or
                            // ended call skips playback here instead of being interrupted.
                            if (ringThread == self) {
                                startVideoPlayback();
                            }
                        } catch (IllegalStateException e) {
                            // Fragment.getString throws IllegalStateException once the fragment is
                            // detached, so a video that would start after the screen is gone is
                            // logged rather than crashing.
                            Log.e("VIDEOCALL", "Error loading video call: " + e.getMessage());
                        }
                    }
                });

            }
        });
        ringThread.start();

    }

    /**
     * Only stops the player and keeps it, so startDialingSound or onDetach can release it later.
     * Exceptions from a player in a bad state are printed.
     */
    private void stopDialingSound(){

        try {

            if (dialingPlayer != null && dialingPlayer.isPlaying()) {
                dialingPlayer.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_videocall, container, false);
        activity = (MainActivity) getActivity();

        // Without selected content, the screen cannot play anything, so MainActivity is relaunched
        // and the current activity finished, and the view is returned with no listeners wired.
        if (activity == null || activity.selectedContent == null) {
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
            return rootView;
        }

        makeCallText = rootView.findViewById(R.id.textViewMakeCall);
        callingText = rootView.findViewById(R.id.textViewCalling);
        callIcon = rootView.findViewById(R.id.imageViewCallIcon);
        noCallIcon = rootView.findViewById(R.id.imageViewNoCallIcon);

        Typeface thinTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/thin.ttf");
        Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/light.ttf");

        makeCallText.setTypeface(lightTypeface);
        callingText.setTypeface(thinTypeface);

        // Requested before the audio setup, so an already granted permission starts the preview
        // during onCreateView.
        requestCameraPermission();

        try {

            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Switches the device to in-call audio mode with speakerphone off. Failures, such as a
            // missing service, are printed and the screen goes on without them.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            rippleBackground = rootView.findViewById(R.id.rippleLayout);
            ImageView imageView = rootView.findViewById(R.id.centerImage);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Premium content starts a call only when the activity's isPremium flag is set, and
        // non-premium content always starts one. A started call runs the ripple, the label, the
        // flag, the tone and the scheduled video, in that order.
        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isPremium = activity.selectedContent.isPremium();
                boolean isSubscriber = activity.isPremium;

                if (isPremium) {

                    if (isSubscriber) {

                        rippleBackground.startRippleAnimation();
                        callingText.setVisibility(View.VISIBLE);
                        callActive = true;
                        startDialingSound();
                        scheduleVideoStart();

                    } else {
                        // If user is not a subscriber:
                        // Select Subscription Fragment:
                        activity.replaceFragment(new SubscriptionFragment(), false);

                        Toast.makeText(activity, "This is a premium content. You can try the premium subscription for FREE", Toast.LENGTH_LONG).show();

                    }

                } else {

                    rippleBackground.startRippleAnimation();
                    callingText.setVisibility(View.VISIBLE);
                    callActive = true;
                    startDialingSound();
                    scheduleVideoStart();
                }

            }

        });

        // Undoes a started call: it tells the activity, clears the flag and thread reference,
        // stops the animation and tone, restores the label, and stops any video.
        noCallIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (callActive) {

                    activity.onCallEnded();
                    callActive = false;
                    // The sleeping worker thread is not interrupted; it runs out its delay, but
                    // its identity check then fails, so no video starts.
                    ringThread = null;

                    rippleBackground.stopRippleAnimation();
                    callingText.setVisibility(View.INVISIBLE);
                    callingText.setText(getString(R.string.calling));
                    stopDialingSound();

                    videoView.setVisibility(View.INVISIBLE);
                    videoView.stopPlayback();
                }

            }

        });

        return rootView;
    }

    /**
     * Release happens after stop, and the field keeps the released player. activity is the
     * reference cached in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // The dial tone loops, so it is stopped and released here to keep it from sounding after
        // the fragment leaves the activity, and the audio mode is put back.
        stopDialingSound();
        if (dialingPlayer != null) {
            dialingPlayer.release();
        }
        activity.onCallEnded();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

    }
}
